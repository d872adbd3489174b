/*
 * Wraps the storage service for the vaccination-state screen, letting it check for, store and
 * remove the certificate bitmap. The service is taken from DataServiceProvider for the given
 * context.
 */
package de.obvolor.letmepass.ui.vaccinationState;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.lifecycle.ViewModel;

import de.obvolor.letmepass.dataservices.provider.DataServiceProvider;
import de.obvolor.letmepass.dataservices.services.storage.IStorageService;

public class VaccinationStateViewModel extends ViewModel {
    public static String TAG = "VaccinationStateViewModel";
    private final IStorageService _storage;

    public VaccinationStateViewModel(Context context) {
        var provider = DataServiceProvider.Instance();
        _storage = provider.getStorageService(context);
    }

    /**
     * A certificate counts as present exactly when storage returns a non-null bitmap, so each
     * check loads the image.
     */
    public boolean hasCertificate() {
        return _storage.getVaccinationCertificate() != null;
    }

    public void storePhoto(Bitmap photo) {
        _storage.storeVaccinationCertificate(photo);
    }

    /**
     * After this call, hasCertificate drives the screen back to its empty state when _setupUi next
     * runs.
     */
    public void removeCertificate() {
        _storage.removeVaccinationCertificate();
    }
}
