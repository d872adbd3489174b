package de.obvolor.letmepass.dataservices.services.verification;

import android.os.SystemClock;


import de.obvolor.letmepass.R;
import de.obvolor.letmepass.common.utils.enums.EResponseStatusCode;
import de.obvolor.letmepass.dataservices.IDataServiceManager;
import de.obvolor.letmepass.dataservices.webservices.ErrorObject;
import de.obvolor.letmepass.dataservices.webservices.IVerificationWebService;
import de.obvolor.letmepass.dataservices.webservices.dtos.SmsCodeRequestDto;
import de.obvolor.letmepass.dataservices.webservices.dtos.VerificationDto;
import de.obvolor.letmepass.dataservices.webservices.responses.BaseResponse;
import de.obvolor.letmepass.dataservices.webservices.responses.VerificationResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The implementation of the IVerificationService class.
 * In this class, methods are implemented that deal with verification requests
 * and use the corresponding interfaces to return the result.
 */
public class VerificationService implements IVerificationService
{
    /**
     * TAG for debugging.
     */
    public static final String TAG = VerificationService.class.getSimpleName();
    
    
    // ------------------------------------------ Instance variables ----------------------------------------------
    
    /**
     * The verification webservice interface.
     */
    private IVerificationWebService _webservice;
    /**
     * The data service manager interface.
     */
    private IDataServiceManager _manager;
    /**
     * The time of the last code request in milliseconds since device boot
     * to ensure there are not too many code requests.
     */
    private long _lastRequestedCodeTimestamp;
    
    
    // ------------------------------------------------- Public methods -------------------------------------------------
    
    /**
     * Public constructor to instantiate new verification service objects.
     * @param webservice       the webservice interface for the verification requests
     * @param manager          the data service manager interface to pass results to the UI
     */
    public VerificationService(IVerificationWebService webservice, IDataServiceManager manager)
    {
        this._webservice = webservice;
        this._manager = manager;
    }
    
    
    // --------------------------------------- "IVerificationService" methods ------------------------------------------
    
    @Override
    public void sendVerificationRequest(VerificationDto dto)
    {
        // Loading is ended by whichever branch below handles the reply or the failure.
        this._manager.notifyLoadingStarted();
        
        Call<VerificationResponse> call = this._webservice.sendVerificationCode(dto);
        call.enqueue(new Callback<VerificationResponse>()
        {
            @Override
            public void onResponse(Call<VerificationResponse> call, Response<VerificationResponse> response)
            {
                // The server reports its result code in the body even on HTTP success, so the code
                // is checked before the user is validated.
                if (response.isSuccessful() && response.body() != null)
                {
                    // Both SERVICE_NO_ERROR and SERVICE_GENERAL_SUCCESS count as an accepted code.
                    if (response.body().getErrorCode() == EResponseStatusCode.SERVICE_NO_ERROR.getValue()
                            || response.body().getErrorCode() == EResponseStatusCode.SERVICE_GENERAL_SUCCESS.getValue())
                    {
                        // hand the successful validation over to the manager
                        _handleSuccessfulValidation();
                    }
                    else if (response.body().getErrorCode() == EResponseStatusCode.SERVICE_WRONG_CREDENTIALS.getValue())
                    {
                        // A wrong code shows the app's own wrong-code text instead of the server
                        // message. It is passed as -1 together with a string resource.
                        _handleUnsuccessfulValidation();
                    }
                    else
                    {
                        // hand the error over to the manager
                        _manager.handleError(response.body().getErrorCode(), response.body().getErrorMessage());
                        
                        // notify the manager that the loading has been stopped
                        _manager.notifyLoadingStopped();
                    }
                }
                else if (response.errorBody() != null)
                {
                    // parse the error body to an ErrorObject
                    // A non-2xx body is read with Gson as an ErrorObject, through its "errorcode"
                    // and "errormessage" keys. The server's code and message then go to the
                    // manager; a body that is empty or no JSON object shows the no-connection text.
                    ErrorObject obj = ErrorObject.fromBody(response.errorBody());
                    
                    // handle the failed verification request
                    if (obj == null)
                        _handleSpecialError();
                    else
                        _handleFailedVerificationRequest(obj.getErrorCode(), obj.getErrorMessage());
                }
            }
            
            @Override
            public void onFailure(Call<VerificationResponse> call, Throwable t)
            {
                // No HTTP reply arrived at all. This shows the no-connection text and ends
                // loading.
                _handleSpecialError();
            }
        });
    }
    
    
    /**
     * Requests within 10000 ms (10 s) of the last accepted one are dropped without notice: no
     * loading state, no call and no message. The timestamp starts at 0, so the first request
     * passes once the device has been up for at least 10 s.
     */
    @Override
    public void requestNewSMSCode(SmsCodeRequestDto dto)
    {
        // handle how often the user can request a new code
        if (SystemClock.elapsedRealtime() - this._lastRequestedCodeTimestamp >= 10000)
        {
            // The timestamp is taken before the call is sent, so a failed or rejected request also
            // starts the 10 s wait. elapsedRealtime counts from boot, includes deep sleep and is
            // not moved by wall-clock changes.
            this._manager.notifyLoadingStarted();
            
            // intercept the timestamp
            this._lastRequestedCodeTimestamp = SystemClock.elapsedRealtime();
            
            Call<BaseResponse> call = this._webservice.requestNewSMSCode(dto);
            call.enqueue(new Callback<BaseResponse>()
            {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response)
                {
                    if (response.isSuccessful() && response.body() != null)
                    {
                        // The success text is shown through handleError with code -1 and a string
                        // resource, the same path used for messages. Loading is then ended.
                        if (response.body().getErrorCode() == EResponseStatusCode.SERVICE_NO_ERROR.getValue()
                                || response.body().getErrorCode() == EResponseStatusCode.SERVICE_GENERAL_SUCCESS.getValue())
                        {
                            // handle the successful resending of the SMS
                    
                            // hand over a success-message to the manager
                            _manager.handleError(-1, R.string.email_resend_successful);
                    
                            // notify the manager that the loading has been stopped
                            _manager.notifyLoadingStopped();
                        }
                        else
                        {
                            // handle the error from the backend
                            _handleFailedResending(response.body().getErrorCode(), response.body().getErrorMessage());
                        }
                    }
                    else if (response.errorBody() != null)
                    {
                        // parse the error body to an ErrorObject
                        // As in the verification call, the error body is parsed as an ErrorObject.
                        // Its server code and message are handed over as a failed resend.
                        ErrorObject obj = ErrorObject.fromBody(response.errorBody());
                    
                        // handle the failed resending of a new SMS code
                        if (obj == null)
                            _handleSpecialError();
                        else
                            _handleFailedResending(obj.getErrorCode(), obj.getErrorMessage());
                    }
                }
                
                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t)
                {
                    // No HTTP reply arrived at all. This uses the same no-connection handling as
                    // the verification call.
                    _handleSpecialError();
                }
            });
        }
    }
    
    
    // ------------------------------------------ Other private methods --------------------------------------------
    
    /**
     * This method handles the successful validation of the entered code.
     */
    private void _handleSuccessfulValidation()
    {
        // validate the user
        this._manager.validateUser();
        
        // notify the manager that the loading has been stopped
        this._manager.notifyLoadingStopped();
    }
    
    /**
     * This method handles the unsuccessful validation, because the code was wrong.
     */
    private void _handleUnsuccessfulValidation()
    {
        // handle the wrong_credentials error by showing a message to the user
        this._manager.handleError(-1, R.string.wrong_validation_code);
        
        // notify the manager that the loading has been stopped
        this._manager.notifyLoadingStopped();
    }
    
    /**
     * This method handles all the other error cases from where an error message came from the API.
     * @param errorCode             the code of the error
     * @param errorMessage          the error message string
     */
    private void _handleFailedVerificationRequest(int errorCode, String errorMessage)
    {
        // hand the error over to the manager
        this._manager.handleError(errorCode, errorMessage);
        
        // notify the manager that the loading has been stopped
        this._manager.notifyLoadingStopped();
    }
    
    /**
     * This method handles the failed resending of a SMS code to the user to validate his account.
     * @param errorCode             the code of the error
     * @param errorMessage          the error message string
     */
    private void _handleFailedResending(int errorCode, String errorMessage)
    {
        // handle the error from the backend
        this._manager.handleError(errorCode, errorMessage);
        
        // notify the manager that the loading has been stopped
        this._manager.notifyLoadingStopped();
    }
    
    /**
     * This method handles the special error case when the webservice call completely failed.
     */
    private void _handleSpecialError()
    {
        // handle the error by showing a message to the user
        this._manager.handleError(-1, R.string.no_connection);
        
        // notify the manager that the loading has been stopped
        this._manager.notifyLoadingStopped();
    }
}
