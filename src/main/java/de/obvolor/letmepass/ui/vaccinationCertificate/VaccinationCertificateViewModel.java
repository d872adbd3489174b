/*
 * Gives the certificate screen read-only access to the stored vaccination certificate bitmap. It
 * uses the storage service that DataServiceProvider supplies for the given context.
 */
package de.obvolor.letmepass.ui.vaccinationCertificate;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.lifecycle.ViewModel;

import de.obvolor.letmepass.dataservices.provider.DataServiceProvider;
import de.obvolor.letmepass.dataservices.services.storage.IStorageService;

public class VaccinationCertificateViewModel extends ViewModel {
    public static String TAG = "VaccinationCertViewModel";
    private final IStorageService _storage;

    public VaccinationCertificateViewModel(Context context) {
        var provider = DataServiceProvider.Instance();
        _storage = provider.getStorageService(context);
    }

    /**
     * Returns the storage result unchanged, which is null when no certificate is stored.
     */
    public Bitmap getCertificate() {
        return _storage.getVaccinationCertificate();
    }
}
