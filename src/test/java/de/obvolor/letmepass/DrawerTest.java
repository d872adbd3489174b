/*
 * Opens screens from the navigation drawer and checks what the server config provides: the web
 * pages it names and the update dialogs its version fields trigger. Tests point the app at a
 * server through WebserviceProvider.SERVER_URL_PROPERTY, using either an unreachable address or a
 * MockWebServer with queued configs. The last test deletes all data from the settings screen and
 * checks both the server's record and the local one.
 */
package de.obvolor.letmepass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import de.obvolor.letmepass.dataservices.provider.DataServiceProvider;
import de.obvolor.letmepass.dataservices.webservices.webServiceProvider.WebserviceProvider;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import java.io.IOException;

/**
 * J15 drawer and update dialogs, with J1's config; J14 settings.
 */
public class DrawerTest extends AppTest {

    @Test
    public void drawerOpensScreensAndTheConfiguredPages() {
        registered();
        selectInDrawer(R.id.faq_item);
        WebView page = activity.findViewById(R.id.webview_content);
        // The FAQ page loads the URL taken from the config.
        assertEquals("https://www.app.example/faq/", shadowOf(page).getLastLoadedUrl());

        selectInDrawer(R.id.history_item);
        assertTrue(shows(R.id.tab_layout));
        selectInDrawer(R.id.entry_item);
        // Returning to the entry screen must hide both the history tabs and the web view.
        assertFalse(shows(R.id.tab_layout));
        assertFalse(shows(R.id.webview_content));
        assertTrue(shows(R.id.btn_enter_event));
    }

    @Test
    public void withoutConfigThePagesAreUnavailable() {
        // Port 1 on localhost is expected to refuse the connection, so the config request fails
        // and no page URLs are known.
        System.setProperty(WebserviceProvider.SERVER_URL_PROPERTY, "http://localhost:1/");
        launch();
        await(() -> activity.getString(R.string.no_connection).equals(ShadowToast.getTextOfLatestToast()));
        // Clears the launch toast, so the next assertion passes only if the drawer selection shows
        // its own toast.
        ShadowToast.reset();
        selectInDrawer(R.id.privacy_item);
        assertEquals(activity.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(shows(R.id.webview_content));
    }

    @Test
    public void configAsksForUpdates() throws IOException {
        try (MockWebServer mock = new MockWebServer()) {
            // MockWebServer answers in enqueue order, one config per launch. The third config
            // differs from the second only in and_expired, lowered by one, which turns the too-old
            // dialog back into the newer-version one.
            mock.enqueue(new MockResponse().setBody("{\"errorcode\":0,\"data\":{\"config\":{\"faq\":\"https://f.example/\",\"and_current\":81,\"and_expired\":0}}}"));
            mock.enqueue(new MockResponse().setBody("{\"errorcode\":0,\"data\":{\"config\":{\"faq\":\"https://f.example/\",\"and_current\":90,\"and_expired\":81}}}"));
            mock.enqueue(new MockResponse().setBody("{\"errorcode\":0,\"data\":{\"config\":{\"faq\":\"https://f.example/\",\"and_current\":90,\"and_expired\":80}}}"));
            mock.start();
            System.setProperty(WebserviceProvider.SERVER_URL_PROPERTY, mock.url("/").toString());

            launch();
            await(() -> activity.getString(R.string.dlg_newer_version_avaiable).equals(latestDialogText()));
            launch();
            await(() -> activity.getString(R.string.dlg_version_too_old).equals(latestDialogText()));
            launch(); // the installed version is the oldest allowed one
            await(() -> activity.getString(R.string.dlg_newer_version_avaiable).equals(latestDialogText()));
        }
    }

    @Test
    public void settingsShowTheUserAndDeleteAllData() {
        String email = registered();
        selectInDrawer(R.id.settings_item);
        assertEquals("Max Mustermann", ((TextView) activity.findViewById(R.id.tv_userinfo_name)).getText().toString());

        click(R.id.btn_delete_data);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Deleting the data returns the app to the terms of service.
        assertTrue(shows(R.id.tv_terms_of_service));
        // Both the server's verification code and the local user disappear asynchronously, so each
        // is polled.
        await(() -> server.verificationCode(email) == null);
        await(() -> DataServiceProvider.Instance().getDataServiceManager(activity).getCurrentUserReadable() == null);
        assertFalse(DataServiceProvider.Instance().getDataServiceManager(activity).isTosAccepted());
    }
}
