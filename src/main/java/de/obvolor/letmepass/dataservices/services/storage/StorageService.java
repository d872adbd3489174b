package de.obvolor.letmepass.dataservices.services.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This implementation is the StorageService class following the IStorageService interface.
 */
public class StorageService implements IStorageService
{
    /**
     * TAG for debugging.
     */
    public static final String TAG = StorageService.class.getSimpleName();
    
    /**
     * The name of the file for the vaccination certificate.
     */
    private static final String VAX_CERT_FILENAME = "vaccination_certificate.jpg";
    
    // ------------------------------------------------ Instance variables ----------------------------------------------
    
    private Context _context;
    /**
     * The path to the certificate file.
     */
    private final String _vaxCertPath;
    
    
    // ------------------------------------------------- Public methods -------------------------------------------------
    
    /**
     * Public constructor to instantiate new storage service objects.
     * The context is for the access to the internal storage and meta info of the file's path.
     * @param context   the context of the app
     */
    public StorageService(Context context)
    {
        this._context = context;
        // This is a fixed file in the app's internal files directory, e.g.
        // "<filesDir>/vaccination_certificate.jpg", so there is only ever one certificate on disk.
        this._vaxCertPath = context.getFilesDir().getAbsolutePath() + File.separatorChar + VAX_CERT_FILENAME;
    }
    
    
    // -------------------------------------- "IStorageService" interface methods ---------------------------------------
    
    
    @Override
    public void storeVaccinationCertificate(Bitmap certificate)
    {
        // remove the certificate (if there is one) to always have only one at the internal storage
        removeVaccinationCertificate();
        
        
        // The bitmap is written as JPEG at quality 90 and then recycled, so the caller must not
        // use it after this call. On an IOException the trace is only printed and the caller gets
        // no signal.
        try (FileOutputStream out = new FileOutputStream(this._vaxCertPath))
        {
            // Bitmap is compressed to quality of 90%
            certificate.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // memory is freed
            certificate.recycle();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public Bitmap getVaccinationCertificate()
    {
        // This returns null when no certificate file exists or the file cannot be decoded.
        return BitmapFactory.decodeFile(this._vaxCertPath);
    }
    
    @Override
    public void removeVaccinationCertificate()
    {
        File file = new File(this._vaxCertPath);
        if(file.exists())
        {
            file.delete();
        }
    }
}
