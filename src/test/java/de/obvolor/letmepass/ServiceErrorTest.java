/*
 * Checks the loading dialog and the error paths of the web services, using MockWebServer instances
 * or an address that refuses connections. Each mock answers by request path without its leading
 * slash, records every path in calls, and falls back to a success body with an empty config. Its
 * URL goes into the system property named by WebserviceProvider.SERVER_URL_PROPERTY before
 * launch(). Tests then drive registration, verification, resend, a coupon request or deletion and
 * wait for a toast. That toast is either the server's errormessage or the no-connection text,
 * shown for a refused connection or an error page that is not an error object.
 */
package de.obvolor.letmepass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.obvolor.letmepass.dataservices.IDataServiceManager;
import de.obvolor.letmepass.dataservices.provider.DataServiceProvider;
import de.obvolor.letmepass.dataservices.services.coupon.CouponService;
import de.obvolor.letmepass.dataservices.webservices.dtos.CouponDto;
import de.obvolor.letmepass.dataservices.webservices.webServiceProvider.WebserviceProvider;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Loading, and how the services report what goes wrong: no connection, an error code in the body,
 * an error body.
 */
public class ServiceErrorTest extends AppTest {

    /**
     * A CopyOnWriteArrayList, because the dispatcher adds from server threads while the test
     * thread reads it inside await.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    /**
     * Returns false while no toast exists, since equals with null is false.
     */
    private boolean toasted(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * A server that answers each call with the given response, and config.php with an empty config.
     */
    private MockWebServer mock(Map<String, MockResponse> responses) throws IOException {
        MockWebServer mock = new MockWebServer();
        mock.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // "/verify.php" becomes the key "verify.php"; a query string would stay part of
                // the key and miss the map.
                String call = request.getPath().substring(1);
                calls.add(call);
                // Any path not in the map, config.php included, gets errorcode 0 with an empty
                // config.
                return responses.getOrDefault(call, new MockResponse().setBody("{\"errorcode\":0,\"data\":{\"config\":{}}}"));
            }
        });
        mock.start();
        // Must be set before launch(), as the app reads the server address when it starts.
        System.setProperty(WebserviceProvider.SERVER_URL_PROPERTY, mock.url("/").toString());
        return mock;
    }

    /**
     * Accepts the terms and sends the registration form; the no-connection text shows and the form
     * stays.
     */
    private void registrationShowsNoConnection() {
        acceptTerms();
        fillRegistration("Max", "Mustermann", "12345", "", "", "+491701234567", "max@example.org");
        click(R.id.btn_register);
        // The positive button confirms the dialog that follows the register click; only then is
        // the form sent.
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        await(() -> toasted(activity.getString(R.string.no_connection)));
        assertTrue(shows(R.id.btn_register));
    }

    @Test
    public void loadingShowsWhileARequestRuns() throws IOException, InterruptedException {
        // The latch holds every request inside the dispatcher until countDown, so the loading
        // dialog is still up when it is checked.
        CountDownLatch answer = new CountDownLatch(1);
        try (MockWebServer mock = new MockWebServer()) {
            mock.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                    answer.await();
                    return new MockResponse().setBody("{\"errorcode\":0,\"data\":{\"config\":{}}}");
                }
            });
            mock.start();
            System.setProperty(WebserviceProvider.SERVER_URL_PROPERTY, mock.url("/").toString());
            launch();
            // launch() already starts a request, and the dialog it opens is the latest one.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // Releasing the latch lets the held answer return, after which the dialog must close.
            answer.countDown();
            await(() -> !loading.isShowing());
        }
    }

    @Test
    public void registrationWithoutConnectionStaysOnTheForm() {
        // Nothing listens on port 1 of localhost, so every call fails with a refused connection.
        System.setProperty(WebserviceProvider.SERVER_URL_PROPERTY, "http://localhost:1/");
        launch();
        // launch() also fails to reach the server; clearing its toast keeps that toast from
        // satisfying the await in the helper.
        ShadowToast.reset();
        registrationShowsNoConnection();
    }

    @Test
    public void errorCodeInTheBodyIsShown() {
        launch();
        acceptTerms();
        // The email value is not an address, and the expected text below is compared literally
        // rather than taken from a string resource.
        fillRegistration("Max", "Mustermann", "12345", "", "", "+491701234567", "keine-adresse");
        click(R.id.btn_register);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        await(() -> toasted("Bitte geben Sie eine gültige E-Mail-Adresse an."));
        assertTrue(shows(R.id.btn_register));
    }

    @Test
    public void errorBodyIsShown() throws IOException {
        // formsubmit.php succeeds with a user_code so register() reaches the verification screen,
        // while verify.php answers 503 with an errormessage.
        try (MockWebServer mock = mock(Map.of(
                "formsubmit.php", new MockResponse().setBody("{\"errorcode\":0,\"user_code\":\"u1\"}"),
                "verify.php", new MockResponse().setResponseCode(503).setBody("{\"errorcode\":503,\"errormessage\":\"Wartung\"}")))) {
            launch();
            register("max@example.org");
            type(R.id.et_verification_code, "123456");
            click(R.id.btn_verify);
            await(() -> toasted("Wartung"));
            // The failed verification must leave the user on the code entry screen.
            assertTrue(shows(R.id.et_verification_code));
        }
    }

    @Test
    public void errorPageWithoutAnErrorObjectShowsNoConnection() throws IOException {
        MockResponse page = new MockResponse().setResponseCode(502).setBody("<html>Bad Gateway</html>");
        // A ConcurrentHashMap, because the test replaces entries while dispatcher threads read
        // them; the Map.of result cannot be changed.
        Map<String, MockResponse> responses = new ConcurrentHashMap<>(Map.of("formsubmit.php", page));
        try (MockWebServer mock = mock(responses)) {
            launch();
            registrationShowsNoConnection();

            // Registration now succeeds, while verify, resend and coupon calls all get the HTML
            // 502 page.
            responses.put("formsubmit.php", new MockResponse().setBody("{\"errorcode\":0,\"user_code\":\"u1\"}"));
            responses.put("verify.php", page);
            responses.put("sendcode.php", page);
            responses.put("coupon.php", page);
            // The form from the failed attempt still holds its values, so clicking again resends
            // them.
            click(R.id.btn_register);
            pressDialogButton(DialogInterface.BUTTON_POSITIVE);
            await(() -> shows(R.id.et_verification_code));
            ShadowToast.reset();
            type(R.id.et_verification_code, "123456");
            click(R.id.btn_verify);
            await(() -> toasted(activity.getString(R.string.no_connection)));

            ShadowToast.reset();
            // Ten seconds of looper time keep the resend from being held back by its interval.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            click(R.id.btn_resend);
            await(() -> toasted(activity.getString(R.string.no_connection)));

            ShadowToast.reset();
            IDataServiceManager manager = DataServiceProvider.Instance().getDataServiceManager(activity);
            // The coupon service is built directly with a fresh WebserviceProvider, so its call
            // also goes to the mock's URL from the system property.
            new CouponService(new WebserviceProvider().getCouponWebService(), manager)
                    .sendCouponRequest(new CouponDto(manager.getUUID(), "FREI2026", "check"));
            await(() -> toasted(activity.getString(R.string.no_connection)));
            // None of the three failures may move the app away from the verification screen.
            assertTrue(shows(R.id.et_verification_code));
        }
    }

    @Test
    public void refusedDeletionKeepsTheData() throws IOException {
        // Registration and verification succeed, so the settings screen is reachable, and only the
        // deletion request is answered with 500.
        try (MockWebServer mock = mock(Map.of(
                "formsubmit.php", new MockResponse().setBody("{\"errorcode\":0,\"user_code\":\"u1\"}"),
                "verify.php", new MockResponse().setBody("{\"errorcode\":0,\"confirmed\":true}"),
                "del_req.php", new MockResponse().setResponseCode(500).setBody("{\"errorcode\":500,\"errormessage\":\"Fehler\"}")))) {
            launch();
            register("max@example.org");
            verify("123456");
            selectInDrawer(R.id.settings_item);
            click(R.id.btn_delete_data);
            pressDialogButton(DialogInterface.BUTTON_POSITIVE);
            // The await waits until del_req.php has arrived; the pause then gives the app time to
            // handle its answer.
            await(() -> calls.contains("del_req.php"));
            pause();
            assertNotNull(DataServiceProvider.Instance().getDataServiceManager(activity).getCurrentUserReadable());
            // The token is still "u1" from formsubmit.php, so the user row was neither deleted nor
            // replaced.
            assertEquals("u1", DataServiceProvider.Instance().getDataServiceManager(activity).getCurrentUserReadable().getRegisterToken());
        }
    }
}
