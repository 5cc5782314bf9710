/*
 * Tests VelnemexSdk's configuration and its submission-reading calls end to end against the
 * ApiServer started by SdkTestSupport, with a fresh SDK and offer 11 for every test. Calls are
 * made blocking with blockingFirst or blockingGet. Errors are read through materialize, so the
 * exception type and the status code can be checked without a throw. Most tests fetch submissions
 * once first: that call registers the install and logs in, and seedSubmission needs the access
 * token it stores.
 */
package com.velnemex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velnemex.sdk.core.errors.exceptions.ShmFunctionalException;
import com.velnemex.sdk.core.errors.exceptions.ShmMissingCredentialsException;
import com.velnemex.sdk.core.model.sharedentities.ShmCouponStatus;
import com.velnemex.sdk.core.model.sharedentities.ShmEnvironment;
import com.velnemex.sdk.core.model.sharedentities.ShmSubmission;
import com.velnemex.sdk.core.stores.SdkStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Configure, install and session, read and abandon submissions. */
@RunWith(RobolectricTestRunner.class)
public class VelnemexSdkTest {
    private VelnemexSdk sdk;

    @Before
    public void setUp() throws Exception {
        sdk = SdkTestSupport.start();
        // Only offer 11 exists on the server; offer 12 is never added, so queries for 12 must come
        // back empty.
        SdkTestSupport.server.addOffer(11, "3017620422003");
    }

    @After
    public void tearDown() {
        SdkTestSupport.stop();
    }

    @Test
    public void configureKeepsKeyLocaleAndUserAndAnotherKeyOrEnvironmentWipesTheSession() {
        SdkStore store = SdkStore.getInstance();
        assertEquals("api-key", store.getApiKey());
        assertEquals(new Locale("fr", "FR"), store.getLocale());
        assertEquals(ShmEnvironment.DEV, store.getEnvironment());
        assertEquals("user-jwt", store.getJwtToken());

        // Switching environment must drop the user JWT while keeping the API key.
        sdk.setEnvironment(ShmEnvironment.SANDBOX);
        assertNull(store.getJwtToken());
        assertEquals("api-key", store.getApiKey());

        // Initialising again with another key replaces the stored key, and the environment reads
        // RELEASE, not the DEV that start had set.
        VelnemexSdk.init(RuntimeEnvironment.getApplication(), "other-key", "en_US");
        assertEquals("other-key", SdkStore.getInstance().getApiKey());
        assertEquals(ShmEnvironment.RELEASE, SdkStore.getInstance().getEnvironment());
    }

    @Test
    public void firstCallRegistersTheInstallAndLogsInOnce() {
        // The first fetch must create both the install key and the access token; the second fetch
        // must leave the token unchanged, which shows the login is not repeated.
        assertEquals(Collections.emptyList(), sdk.fetchSubmissions(null, null, null, null, null).blockingFirst());
        String accessToken = SdkStore.getInstance().getAccessToken();
        assertNotNull(SdkStore.getInstance().getInstallKey());
        assertNotNull(accessToken);
        assertEquals(Collections.emptyList(), sdk.fetchSubmissions(null, null, null, null, null).blockingFirst());
        assertEquals(accessToken, SdkStore.getInstance().getAccessToken());
    }

    @Test
    public void withoutUserTokenNothingIsAskedOfTheServer() {
        // Keeping only the api_key preference removes the user JWT, so the call must fail with
        // ShmMissingCredentialsException before any install is registered, as the null install key
        // shows.
        SdkStore.getInstance().clearAllPreferencesExcept(Collections.singletonList("api_key"));
        Throwable error = sdk.fetchSubmissions(null, null, null, null, null).materialize().blockingFirst().getError();
        assertTrue(error instanceof ShmMissingCredentialsException);
        assertNull(SdkStore.getInstance().getInstallKey());
    }

    @Test
    public void fetchesOneSubmissionAndAbandonsItsCoupon() throws Exception {
        // Logs in so that seedSubmission has an access token to send.
        sdk.fetchSubmissions(null, null, null, null, null).blockingFirst();
        int id = SdkTestSupport.seedSubmission(11);

        ShmSubmission fetched = sdk.fetchSubmission(id).blockingFirst();
        assertEquals(ShmCouponStatus.USER_SUBMITTED, fetched.getCoupons().get(0).getCouponStatus());
        // The seeded coupon is for offer 11, so filtering by offer 11 finds one submission and
        // offer 12 finds none.
        assertEquals(1, sdk.fetchOfferSubmissions(11L, null, null, null, null, null).blockingFirst().size());
        assertTrue(sdk.fetchOfferSubmissions(12L, null, null, null, null, null).blockingFirst().isEmpty());

        int couponId = fetched.getCoupons().get(0).getId();
        // Abandon takes the ids of the coupons to abandon; here the one coupon of the seeded
        // submission.
        ShmSubmission abandoned = sdk.abandonSubmission(id, Collections.singletonList(couponId)).blockingGet();
        assertEquals(ShmCouponStatus.USER_ABANDONED, abandoned.getCoupons().get(0).getCouponStatus());
    }

    @Test
    public void fetchesSubmissionsOnePerPage() throws Exception {
        sdk.fetchSubmissions(null, null, null, null, null).blockingFirst();
        int first = SdkTestSupport.seedSubmission(11);
        SdkTestSupport.seedSubmission(11);

        // Page 0 with size 1 must hold only the submission seeded first, out of the two.
        List<ShmSubmission> page = sdk.fetchSubmissions(0, 1, null, null, null).blockingFirst();
        assertEquals(1, page.size());
        assertEquals(first, (int) page.get(0).getId());
        assertEquals(1, sdk.fetchOfferSubmissions(11L, 0, 1, null, null, null).blockingFirst().size());
    }

    @Test
    public void unknownSubmissionIsAFunctionalError() {
        sdk.fetchSubmissions(null, null, null, null, null).blockingFirst();
        // Id 404 was never seeded; the server's not found answer must reach the caller as a
        // ShmFunctionalException that carries status 404.
        Throwable error = sdk.fetchSubmission(404).materialize().blockingFirst().getError();
        assertTrue(error instanceof ShmFunctionalException);
        assertEquals(404, ((ShmFunctionalException) error).getStatusCode());
    }
}
