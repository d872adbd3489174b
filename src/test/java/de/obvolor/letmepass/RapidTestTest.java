/*
 * Follows a rapid test from the test centre to the access screen, and the push messages that
 * announce results. The test server records a result for the user's test ID. The app picks it up
 * through the recheck button, through the waiting screen's own checks, or when the user taps the
 * notification that DefaultFirebaseMessagingService posts. A negative result turns the status
 * green and counts as a valid test at locations that need one. A positive result denies entry
 * there too, and cancelling stores the error state.
 */
package de.obvolor.letmepass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import de.obvolor.letmepass.common.utils.enums.ERapidTestState;
import de.obvolor.letmepass.dataservices.provider.DataServiceProvider;
import de.obvolor.letmepass.notifications.DefaultFirebaseMessagingService;

import java.util.Date;

/**
 * J9 rapid test at check-in and J17 push messages.
 */
public class RapidTestTest extends AppTest {

    private int statusColour() {
        // The background must be a ColorDrawable for the cast to succeed.
        return ((ColorDrawable) activity.findViewById(R.id.access_color).getBackground()).getColor();
    }

    private static RemoteMessage message(boolean withNotification) {
        Bundle bundle = new Bundle();
        // The event key names the kind of data message; the bundle carries a notification part
        // only when asked to.
        bundle.putString("event", "checkagtestresult");
        if (withNotification) {
            // These gcm.n keys give the message a notification part; its title and body are
            // checked later on the posted notification.
            bundle.putString("gcm.n.e", "1");
            bundle.putString("gcm.n.title", "Testergebnis");
            bundle.putString("gcm.n.body", "Ihr Ergebnis liegt vor.");
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void negativeResultAllowsEntry() {
        registered();
        String uid = testingAtTheTestCentre();
        // While the result is pending, the status stays red.
        assertEquals(activity.getColor(R.color.red), statusColour());

        server.recordTestResult(uid, "negative", "Max Mustermann");
        click(R.id.btn_waiting_recheck);
        // The recheck button disappears once a result has been fetched.
        await(() -> !shows(R.id.btn_waiting_recheck));
        assertEquals(activity.getColor(R.color.green), statusColour());
        assertEquals("Ihr Schnelltest ist negativ.", latestDialogText());
        // The negative result is stored and counts as valid at the current moment.
        assertEquals(ERapidTestState.NEGATIVE, DataServiceProvider.Instance().getDataServiceManager(activity).getValidTestResult(new Date()).getState());
    }

    @Test
    public void positiveResultDeniesEntryHereAndWhereATestIsNeeded() {
        registered();
        testedAtTheTestCentre("positive", "Max Mustermann");
        assertEquals(activity.getColor(R.color.red), statusColour());
        assertEquals("Ihr Schnelltest ist positiv. Bitte begeben Sie sich in häusliche Quarantäne.", text(R.id.tv_errorMessage));

        openLink("https://venue-links.example/qr/fitness");
        await(() -> text(R.id.tv_event_title).equals("Fitnessstudio"));
        // At a location that needs a test, the positive result brings a different message.
        assertEquals(activity.getString(R.string.entry_with_positive_test), text(R.id.tv_errorMessage));
    }

    @Test
    public void negativeResultOpensLocationsThatNeedATest() {
        registered();
        testedAtTheTestCentre("negative", "Max Mustermann");
        openLink("https://venue-links.example/qr/fitness");
        await(() -> text(R.id.tv_event_title).equals("Fitnessstudio"));
        assertEquals(activity.getColor(R.color.green), statusColour());
    }

    @Test
    public void cancelEndsTesting() {
        registered();
        testingAtTheTestCentre();
        click(R.id.btn_checkout);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(shows(R.id.btn_waiting_recheck));
        assertEquals(activity.getString(R.string.test_result_canceled_message), text(R.id.tv_errorMessage));
        // Cancelling stores the ERROR state's raw value as the user's testing status.
        assertEquals(ERapidTestState.ERROR.getRawValue(),
                DataServiceProvider.Instance().getDataServiceManager(activity).getCurrentUserReadable().getTestingStatus());
    }

    @Test
    public void pushMessageNotifiesAndItsTapRechecks() {
        registered();
        String uid = testingAtTheTestCentre();
        pause(); // the waiting screen's first automatic check has run, the next one is a minute away
        try {
            // Lets more than a second of real time pass before the looper is idled.
            Thread.sleep(1200);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        idle();
        // The result is recorded only now, after the automatic check has run, so the notification
        // tap is what fetches it.
        server.recordTestResult(uid, "negative", "Max Mustermann");

        Robolectric.setupService(DefaultFirebaseMessagingService.class).onMessageReceived(message(true));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Testergebnis", shadowOf(notification).getContentTitle());
        assertEquals("Ihr Ergebnis liegt vor.", shadowOf(notification).getContentText());

        // The notification's content intent must target MainActivity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Delivers the tap intent as a paused activity receives it, then resumes, after which the
        // result is fetched.
        controller.pause().newIntent(tap).resume();
        await(() -> !shows(R.id.btn_waiting_recheck));
        assertEquals(activity.getColor(R.color.green), statusColour());
    }

    @Test
    public void dataMessagePostsNothingAndANewTokenUnregisters() {
        launch();
        DefaultFirebaseMessagingService service = Robolectric.setupService(DefaultFirebaseMessagingService.class);
        service.onMessageReceived(message(false));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // A message without the notification keys posts nothing.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("isRegistered", true).apply();
        service.onNewToken("token");
        // Reading with a default of true passes only if false was written, not if the key was
        // merely removed.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isRegistered", true));
    }
}
