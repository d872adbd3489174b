package de.obvolor.letmepass.dataservices.services.storage;

import android.graphics.Bitmap;

/**
 * The IStorageService is defining the interface for the storage of the vaccination certificate file.
 * There is only one file saved on the internal storage of the User
 * and the filename of the image is defined in the implementation.
 */
public interface IStorageService
{
    /**
     * Stores the given bitmap on the internal storage.
     * @param certificate      the bitmap of the vaccination certificate to save
     */
    void storeVaccinationCertificate(Bitmap certificate);
    
    /**
     * Reads the vaccination certificate from the internal storage.
     * @return      the bitmap of the certain vaccination certificate
     */
    Bitmap getVaccinationCertificate();
    
    /**
     * Removes the vaccination certificate from the internal storage.
     * Deletes the certificate file.
     */
    void removeVaccinationCertificate();
}
