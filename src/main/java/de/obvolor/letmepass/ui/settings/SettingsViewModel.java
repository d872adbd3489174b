/*
 * Serves the settings screen by reading the current user and by sending a deletion request for
 * that user's registration. The constructor fetches both collaborators from the
 * DataServiceProvider singleton, using the context supplied by the view model factory.
 */
package de.obvolor.letmepass.ui.settings;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import de.obvolor.letmepass.dataservices.IDataServiceManager;
import de.obvolor.letmepass.dataservices.provider.DataServiceProvider;
import de.obvolor.letmepass.dataservices.services.settings.ISettingsService;
import de.obvolor.letmepass.dataservices.webservices.dtos.VerificationDto;
import de.obvolor.letmepass.model.databaseObjects.User;

public class SettingsViewModel extends ViewModel {
    public static String TAG = "SettingsViewModel";
    private final IDataServiceManager _manager;
    private Context _context;
    private final ISettingsService _settingsService;

    public SettingsViewModel(Context context) {
        _context = context;
        _manager = DataServiceProvider.Instance().getDataServiceManager(_context);
        _settingsService = DataServiceProvider.Instance().getSettingsService(_context);
    }

    public void deleteAllData() {
        var user = _manager.getCurrentUserReadable();
        // Without a stored user there is no registration to delete.
        if (user == null)
            return;
        // The request carries the user's register token, and its second constructor argument is
        // passed empty.
        var dto = new VerificationDto(user.getRegisterToken(), "");
        _settingsService.makeDeletingRequest(dto);
    }

    /**
     * May return null; SettingsFragment checks for that before filling its views.
     */
    public User getCurrentUser() {
        return _manager.getCurrentUserReadable();
    }
}
