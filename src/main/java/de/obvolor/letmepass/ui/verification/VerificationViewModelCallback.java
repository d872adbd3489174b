/*
 * Contract through which the verification view model passes updated users to its screen.
 */
package de.obvolor.letmepass.ui.verification;

import de.obvolor.letmepass.model.databaseObjects.User;

public interface VerificationViewModelCallback {
    void onNewUser(User user);
}
