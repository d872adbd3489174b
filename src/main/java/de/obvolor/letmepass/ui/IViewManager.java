/*
 * Navigation contract for a fragment host: step forward or back, reset, and add or remove
 * fragments.
 */
package de.obvolor.letmepass.ui;

import androidx.fragment.app.Fragment;

public interface IViewManager {
    void nextFragment();

    void goBack();

    void resetToStart();

    void optionalFragment(Fragment f);

    void requiredFragment(Fragment f);

    void removeRequiredFragment();
}
