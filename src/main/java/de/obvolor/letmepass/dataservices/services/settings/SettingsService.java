package de.obvolor.letmepass.dataservices.services.settings;

import de.obvolor.letmepass.R;
import de.obvolor.letmepass.dataservices.IDataServiceManager;
import de.obvolor.letmepass.dataservices.webservices.ErrorObject;
import de.obvolor.letmepass.dataservices.webservices.ISettingsWebService;
import de.obvolor.letmepass.dataservices.webservices.dtos.VerificationDto;
import de.obvolor.letmepass.dataservices.webservices.responses.VerificationResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The implementation of the ISettingsService class.
 * In this class, methods are implemented that deal with settings requests
 * and use the corresponding interfaces to return the result.
 */
public class SettingsService implements ISettingsService
{
    /**
     * TAG for debugging.
     */
    public static final String TAG = SettingsService.class.getSimpleName();
    
    
    // ------------------------------------------------ Instance variables ----------------------------------------------
    
    /**
     * The settings webservice interface.
     */
    private ISettingsWebService _webservice;
    /**
     * The data service manager interface.
     */
    private IDataServiceManager _manager;
    
    
    // ------------------------------------------------- Public methods -------------------------------------------------
    
    /**
     * Public constructor to instantiate new settings service objects.
     * @param webservice       the webservice interface for the settings requests
     * @param manager          the data service manager interface to pass results to the UI
     */
    public SettingsService(ISettingsWebService webservice, IDataServiceManager manager)
    {
        this._webservice = webservice;
        this._manager = manager;
    }
    
    
    // ------------------------------------------ "ISettingsService" methods --------------------------------------------
    
    @Override
    public void makeDeletingRequest(VerificationDto dto)
    {
        // Loading starts here. Each callback below ends it once, either directly or through the
        // error helper.
        this._manager.notifyLoadingStarted();
        
        // enqueue runs the request asynchronously. On Android, Retrofit delivers both callbacks on
        // the main thread.
        Call<VerificationResponse> call = this._webservice.deleteUserFromServer(dto);
        call.enqueue(new Callback<VerificationResponse>()
        {
            @Override
            public void onResponse(Call<VerificationResponse> call, Response<VerificationResponse> response)
            {
                // notify the manager that the loading has been stopped
                _manager.notifyLoadingStopped();
                
                // Local data is wiped only after the server accepts the request. A non-2xx reply
                // keeps all local data and shows the server's message, or the no-connection text
                // for a body that is empty or no JSON object.
                if (response.isSuccessful())
                {
                    // delete all data that was stored by this app
                    _manager.deleteAllData();
                }
                else
                {
                    ErrorObject error = ErrorObject.fromBody(response.errorBody());
                    if (error == null)
                        _handleSpecialErrorCase();
                    else
                        _manager.handleError(error.getErrorCode(), error.getErrorMessage());
                }
            }
            
            @Override
            public void onFailure(Call<VerificationResponse> call, Throwable t)
            {
                // This is reached when no HTTP reply arrived at all, for example on a network
                // error. The user sees the no-connection text.
                _handleSpecialErrorCase();
            }
        });
    }
    
    
    // --------------------------------------------- Other private methods ----------------------------------------------
    
    /**
     * This method handles the special error case when the webservice call completely failed.
     */
    private void _handleSpecialErrorCase()
    {
        // handle the error by showing a message to the user
        this._manager.handleError(-1, R.string.no_connection);
        
        // notify the manager that the loading has been stopped
        this._manager.notifyLoadingStopped();
    }
}
