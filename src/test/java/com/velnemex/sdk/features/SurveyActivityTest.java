package com.velnemex.sdk.features;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.velnemex.sdk.SdkTestSupport;
import com.velnemex.sdk.VelnemexSdk;
import com.velnemex.sdk.core.model.IShmSdkListener;
import com.velnemex.sdk.core.model.tracking.ShmAnalyticEvent;
import com.velnemex.sdk.core.model.tracking.ShmAnalyticPage;
import com.velnemex.sdk.features.survey.activity.SurveyActivity;
import com.velnemex.sdk.features.survey.model.SurveyData;
import com.velnemex.sdk.features.survey.model.SurveyResult;
import com.velnemex.sdk.features.survey.view.SurveyBinaryView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** V9: a survey is answered question by question and its answers are the activity's result; V11: its pages reach the host. */
@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.start();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stop();
    }

    @Test
    public void answeredBinaryQuestionsComeBackAsTheSurveyResult() {
        SurveyData survey = new SurveyData(7, "Tell us", Arrays.asList(
                new SurveyData.Question.Binary(21, "Did you like it?", null),
                new SurveyData.Question.Binary(22, "Would you buy it again?", null)));
        List<ShmAnalyticPage> pages = new ArrayList<>();
        ((VelnemexSdk) VelnemexSdk.getInstance()).setEventListener(new IShmSdkListener.ShmEventListener() {
            @Override public void logEvent(ShmAnalyticEvent event, Map<String, String> eventParams) { }
            @Override public void logPage(ShmAnalyticPage page, Map<String, String> pageParams) { pages.add(page); }
            @Override public void logError(Throwable throwable) { }
        });
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = SurveyActivity.newIntent(host, survey, null);
        ActivityController<SurveyActivity> controller = Robolectric.buildActivity(SurveyActivity.class, intent).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();

        answer(controller.get(), 0, true);
        answer(controller.get(), 1, false);

        SurveyActivity activity = controller.get();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SurveyResult result = shadowOf(activity).getResultIntent().getParcelableExtra("RESULT_DATA_ANSWER");
        assertEquals(7, result.getSurveyId());
        assertEquals(Arrays.asList(new SurveyResult.Answer.Binary(21, true), new SurveyResult.Answer.Binary(22, false)), result.getAnswers());
        // V11: the host's event listener hears each question page
        assertEquals(Arrays.asList(ShmAnalyticPage.SURVEY_BINARY, ShmAnalyticPage.SURVEY_BINARY), pages);
    }

    /** Taps thumb up (first image) or thumb down (second) on the question's page. */
    private static void answer(Activity activity, int question, boolean positive) {
        List<SurveyBinaryView> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        views.get(question).getChildAt(positive ? 0 : 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View view, List<SurveyBinaryView> views) {
        if (view instanceof SurveyBinaryView) views.add((SurveyBinaryView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), views);
        }
    }
}
