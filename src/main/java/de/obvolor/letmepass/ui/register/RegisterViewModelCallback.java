/*
 * Notifies the register screen of a user reported by the view model.
 */
package de.obvolor.letmepass.ui.register;

import de.obvolor.letmepass.model.databaseObjects.User;

public interface RegisterViewModelCallback {
    void onNewUser(User user);
}
