/*
 * Lets the view model ask the dialog to request Bluetooth activation.
 */
package de.obvolor.letmepass.ui.eventDialog;

public interface EventDialogViewModelCallback {
    void activateBluetooth();
}
