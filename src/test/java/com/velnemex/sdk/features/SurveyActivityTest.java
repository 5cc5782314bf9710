/*
 * Robolectric tests that take a full gallery submission to an offer whose additional step is a
 * survey served by the test server, answer that survey through its views, and read the survey
 * answer the server received. survey() runs the shared path from the host to the survey screen and
 * returns the host, scan and survey screens in that order. submitted() continues from those three
 * screens to the server's first submission. The helpers walk the view tree (collect), poll until
 * something appears (await) and look inside shown fragments (fragment).
 */
package com.velnemex.sdk.features;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velnemex.sdk.R;
import com.velnemex.sdk.SdkTestSupport;
import com.velnemex.sdk.VelnemexSdk;
import com.velnemex.sdk.core.model.IShmSdkListener;
import com.velnemex.sdk.core.model.IShmSdkManager;
import com.velnemex.sdk.core.model.sharedentities.ShmOffer;
import com.velnemex.sdk.core.model.sharedentities.ShmSubmission;
import com.velnemex.sdk.core.model.sharedentities.ShmSubmitMode;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmAdditionalStep;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmProductSelectionConfiguration;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmProductSelectionMethod;
import com.velnemex.sdk.core.model.sharedentities.offer.ShmSubmissionSettings;
import com.velnemex.sdk.core.model.tracking.ShmAnalyticEvent;
import com.velnemex.sdk.core.model.tracking.ShmAnalyticPage;
import com.velnemex.sdk.features.scanner.AdditionalStepsAlert;
import com.velnemex.sdk.features.scanner.fragment.OfferChoiceAlert;
import com.velnemex.sdk.features.survey.view.SurveyBinaryView;
import com.velnemex.sdk.features.survey.view.SurveyOpenView;
import com.velnemex.sdk.features.survey.view.SurveyQuestionView;
import com.velnemex.sdk.features.scanner.model.BarcodeFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import device.CameraStandInKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import io.reactivex.Single;
import io.reactivex.android.plugins.RxAndroidPlugins;

/** The offer's survey, which the server gives, is answered during its submission and its answers are submitted; its pages reach the host. */
@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.start();
        // the flows hand over to the main thread between screens: the main looper runs them
        RxAndroidPlugins.reset();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stop();
    }

    @Test
    public void theOffersSurveyFromTheServerIsAnsweredDuringTheSubmissionAndItsAnswersAreSubmitted() throws Exception {
        VelnemexSdk sdk = (VelnemexSdk) VelnemexSdk.getInstance();
        // Records only the logged pages; events and errors are ignored.
        List<ShmAnalyticPage> pages = new ArrayList<>();
        sdk.setEventListener(new IShmSdkListener.ShmEventListener() {
            @Override public void logEvent(ShmAnalyticEvent event, Map<String, String> eventParams) { }
            @Override public void logPage(ShmAnalyticPage page, Map<String, String> pageParams) { pages.add(page); }
            @Override public void logError(Throwable throwable) { }
        });
        // Survey 7 with two binary questions, ids 21 and 22.
        Activity[] screens = survey(JsonParser.parseString("{\"id\":7,\"title\":\"Tell us\",\"questions\":["
                + "{\"id\":21,\"type\":\"binary\",\"text\":\"Did you like it?\"},"
                + "{\"id\":22,\"type\":\"binary\",\"text\":\"Would you buy it again?\"}]}").getAsJsonObject());
        Activity survey = screens[2];
        // the SDK shuffles the survey's questions (pickRandomQuestions): question 21 gets thumb up on whichever page shows it
        answer(survey, 0);
        answer(survey, 1);
        // The survey_answer object of the first coupon of the first submission.
        JsonObject answer = submitted(screens);
        assertEquals(7, answer.get("survey_id").getAsInt());
        List<String> answers = new ArrayList<>();
        // Flattens each choice to "id=value"; for example, question 21 answered thumb up becomes
        // "21=true".
        answer.getAsJsonArray("choices").forEach(choice -> answers.add(
                choice.getAsJsonObject().get("question_id").getAsInt() + "=" + choice.getAsJsonObject().get("value").getAsString()));
        // Sorting removes the shuffled order, so the comparison is fixed.
        Collections.sort(answers);
        assertEquals(Arrays.asList("21=true", "22=false"), answers);
        // the host's event listener hears each question page
        assertEquals(Arrays.asList(ShmAnalyticPage.SURVEY_BINARY, ShmAnalyticPage.SURVEY_BINARY),
                pages.stream().filter(page -> page == ShmAnalyticPage.SURVEY_BINARY).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    public void anOpenQuestionsTypedAnswerIsSubmittedOnceTheUserTapsNext() throws Exception {
        // Survey 8 with one open question, id 31, which shows a text field and a next button.
        Activity[] screens = survey(JsonParser.parseString("{\"id\":8,\"title\":\"Tell us\",\"questions\":["
                + "{\"id\":31,\"type\":\"open\",\"text\":\"What did you like?\"}]}").getAsJsonObject());
        Activity survey = screens[2];
        // the user types the answer, then taps the question's next button
        List<SurveyOpenView> fields = new ArrayList<>();
        // Walks the whole window so the field is found wherever the survey places it; the first
        // match is used.
        collect(survey.getWindow().getDecorView(), SurveyOpenView.class, fields);
        fields.get(0).setText("The taste");
        // Lets the text change settle before next is tapped.
        ReceiptSubmissionTest.settle();
        survey.findViewById(R.id.surveyQuestionNextButton).performClick();
        ReceiptSubmissionTest.settle();
        JsonObject answer = submitted(screens);
        assertEquals(8, answer.get("survey_id").getAsInt());
        JsonObject choice = answer.getAsJsonArray("choices").get(0).getAsJsonObject();
        // Joined as "id=value", the single choice must read "31=The taste".
        assertEquals("31=The taste", choice.get("question_id").getAsInt() + "=" + choice.get("value").getAsString());
    }

    /** A gallery submission whose one offer has these survey questions as its additional step, up to the survey: the host, scan and survey screens. */
    private static Activity[] survey(JsonObject questions) throws Exception {
        // The server side: offer 11, with the given questions as its survey.
        SdkTestSupport.server.addOffer(11);
        SdkTestSupport.server.addSurvey(11, questions);
        ShmOffer offer = new ShmOffer(11);
        offer.setTitle("Spread");
        // The local offer mirrors it, with no product selection and a single Survey additional
        // step; that step is what makes the scan screen open the additional-steps alert.
        offer.setSubmissionSettings(new ShmSubmissionSettings(true,
                new ShmProductSelectionConfiguration(ShmProductSelectionMethod.NONE, 1, 1, 1, Collections.emptyList(), false),
                Collections.singletonList(new ShmAdditionalStep.Survey("Tell us", "submission"))));
        VelnemexSdk sdk = (VelnemexSdk) VelnemexSdk.getInstance();
        // Only the without-barcode query returns the offer, so it reaches the user through the
        // no-barcode button.
        sdk.setBarcodeManager(new IShmSdkManager.ShmOfferManager() {
            @Override public Single<List<ShmOffer>> getAllOffersNonEligibleToMultiSubmit() { return Single.just(Collections.emptyList()); }
            @Override public Single<List<ShmOffer>> getAllOffersWithoutBarcode(boolean eligibleOnly) { return Single.just(Collections.singletonList(offer)); }
            @Override public Single<List<ShmOffer>> getOffersForBarcode(String barcode, BarcodeFormat format, boolean eligibleOnly) { return Single.just(Collections.emptyList()); }
        });
        // Granting camera and storage and reporting a camera keeps permission screens out of this
        // flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        CameraStandInKt.deviceGallery();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Any submit error fails the test from inside the listener.
        sdk.startSubmissionProcess(host, ShmSubmitMode.GALLERY, "user-1", null, new IShmSdkListener.ShmSubmitListener() {
            @Override public void onSubmitCompleted(ShmSubmission submission) { }
            @Override public void onSubmitError(Throwable t) { throw new AssertionError(t); }
        });
        Activity interstitial = ReceiptSubmissionTest.nextScreen(host);
        interstitial.findViewById(R.id.interstitial_with_gallery_receipt_button).performClick();
        Activity gallery = ReceiptSubmissionTest.forwardedScreen(interstitial);
        ReceiptSubmissionTest.pickFromGallery(gallery, 1);
        // After one picture is picked, the submit button ends the gallery; its result goes back to
        // the host, which then opens the scan screen.
        gallery.findViewById(R.id.camera_toolbar_submit_image_button).performClick();
        ReceiptSubmissionTest.returnResult(gallery);
        Activity scan = ReceiptSubmissionTest.nextScreen(host);
        View withoutBarcode = scan.findViewById(R.id.scannerOffersNoBarcodeButton);
        // Polls until the no-barcode button is shown, since it only becomes visible after pending
        // work runs.
        await(() -> withoutBarcode.isShown() ? withoutBarcode : null).performClick();
        // fragment returns null until the offer choice alert has a view, so await keeps settling;
        // the first row is the only offer.
        ViewGroup choices = await(() -> fragment(scan, OfferChoiceAlert.class, R.id.alert_list_choice_scroll_container));
        choices.getChildAt(0).performClick();
        // the offer's additional step: its survey, fetched from the server
        await(() -> SurveyActivityTest.<View>fragment(scan, AdditionalStepsAlert.class, R.id.alert_additional_steps_submit_button)).performClick();
        // The survey screen is started by the scan screen, so it is read from the scan screen's
        // recorded intents.
        Activity survey = ReceiptSubmissionTest.nextScreen(scan);
        return new Activity[] {host, scan, survey};
    }

    /** The answered survey closes, the scan screen's submit sends the submission: the survey answer the server got. */
    private static JsonObject submitted(Activity[] screens) throws InterruptedException {
        // The array order that survey sets: host, scan, survey.
        Activity host = screens[0], scan = screens[1], survey = screens[2];
        // Finishing the survey hands its result back to the scan screen, which then shows its
        // submit button.
        ReceiptSubmissionTest.returnResult(survey);
        View submit = scan.findViewById(R.id.multi_scan_submit_button);
        await(() -> submit.isShown() ? submit : null).performClick();
        // The scan screen's result goes back to the host, and the host's next screen is forwarded
        // once more before the server is polled.
        ReceiptSubmissionTest.returnResult(scan);
        ReceiptSubmissionTest.forwardedScreen(ReceiptSubmissionTest.nextScreen(host));

        // Polls until the server has received a submission, then digs out the first coupon's
        // survey answer.
        return await(() -> SdkTestSupport.server.submissions().isEmpty() ? null : SdkTestSupport.server.submissions().get(0))
                .getAsJsonArray("coupons").get(0).getAsJsonObject().getAsJsonObject("survey_answer");
    }

    /**
     * Depth-first, parent before children, so matches are appended to views in layout order.
     */
    private static <V extends View> void collect(View view, Class<V> type, List<V> views) {
        if (type.isInstance(view)) views.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, views);
        }
    }

    /**
     * Up to 200 attempts, with a settle between them; a null from find means not yet, and running
     * out fails the test with "not shown".
     */
    private static <T> T await(Supplier<T> find) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            T found = find.get();
            if (found != null) return found;
            ReceiptSubmissionTest.settle();
        }
        throw new AssertionError("not shown");
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V fragment(Activity activity, Class<? extends Fragment> type, int view) {
        for (Fragment fragment : ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) return (V) fragment.getView().findViewById(view);
        }
        return null;
    }

    /** Taps thumb up (first image) on the page if it asks question 21, else thumb down (second). */
    private static void answer(Activity activity, int page) throws InterruptedException {
        List<SurveyBinaryView> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        // From the binary view at that index, the loop climbs parents until it reaches the
        // enclosing question view, which must exist.
        View question = views.get(page);
        while (!(question instanceof SurveyQuestionView)) question = (View) question.getParent();
        // Child 0 is thumb up and child 1 thumb down; for example, question 21 gets child 0 and is
        // later read as "21=true".
        views.get(page).getChildAt(((SurveyQuestionView) question).question.getId() == 21 ? 0 : 1).performClick();
        ReceiptSubmissionTest.settle();
    }

    /**
     * The same depth-first walk as the generic collect, fixed to SurveyBinaryView.
     */
    private static void collect(View view, List<SurveyBinaryView> views) {
        if (view instanceof SurveyBinaryView) views.add((SurveyBinaryView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), views);
        }
    }
}
