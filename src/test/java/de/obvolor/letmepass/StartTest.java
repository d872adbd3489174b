/*
 * Checks the first screens: a first launch shows the terms, accepting them opens the registration
 * form and is remembered for a later launch, and skipping unread terms only warns.
 */
package de.obvolor.letmepass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * J1 start and J2 terms.
 */
public class StartTest extends AppTest {

    @Test
    public void firstStartShowsTheTerms() {
        launch();
        assertTrue(shows(R.id.tv_terms_of_service));
        assertFalse(shows(R.id.btn_register));
    }

    @Test
    public void acceptedTermsLeadToRegistrationAndStayAccepted() {
        launch();
        acceptTerms();
        assertTrue(shows(R.id.btn_register));

        // a later start goes straight to the registration
        launch();
        assertTrue(shows(R.id.btn_register));
        assertFalse(shows(R.id.tv_terms_of_service));
    }

    @Test
    public void unreadTermsOnlyWarn() {
        launch();
        click(R.id.btn_boarding_skip);
        // The toast is read right after the click, so the warning is shown synchronously.
        assertEquals(activity.getString(R.string.not_read_warning), ShadowToast.getTextOfLatestToast());
        assertTrue(shows(R.id.tv_terms_of_service));
    }
}
