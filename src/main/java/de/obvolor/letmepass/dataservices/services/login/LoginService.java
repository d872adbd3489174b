/*
 * Sends a user registration to the server and, once it succeeds, stores the user's entered details
 * together with the user code issued by the server. sendRegistrationRequest signals loading to the
 * data service manager, enqueues the request asynchronously, and the callback routes every outcome
 * into one of three private handlers. Each handler ends by signalling that loading stopped, so the
 * loading start at the beginning is paired with exactly one stop on every response or failure
 * path.
 */
package de.obvolor.letmepass.dataservices.services.login;


import de.obvolor.letmepass.R;
import de.obvolor.letmepass.common.utils.enums.EResponseStatusCode;
import de.obvolor.letmepass.dataservices.IDataServiceManager;
import de.obvolor.letmepass.dataservices.webservices.ErrorObject;
import de.obvolor.letmepass.dataservices.webservices.ILoginWebService;
import de.obvolor.letmepass.dataservices.webservices.dtos.RegisterUserDto;
import de.obvolor.letmepass.dataservices.webservices.responses.RegisterResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no state beyond its two collaborators, so one instance can serve repeated registration
 * requests.
 */
public class LoginService implements ILoginService
{
    public static final String TAG = LoginService.class.getSimpleName();

    private ILoginWebService _webservice;
    private IDataServiceManager _manager;

    public LoginService(ILoginWebService webservice,
                        IDataServiceManager manager)
    {
        _webservice = webservice;
        _manager = manager;
    }

    @Override
    public void sendRegistrationRequest(RegisterUserDto dto, String emailAddress, String telefonNumber, String salutation, String firstName, String lastName, String countryCode, String zipCode, String city, String address)
    {
        // Stopped only inside the private handlers below; a new branch in the callback has to end
        // in one of them or the loading indicator stays on.
        _manager.notifyLoadingStarted();

        _webservice.sendRegistrationRequest(dto).enqueue(new Callback<RegisterResponse>()
        {
            @Override
            public void onResponse(Call<RegisterResponse> call, Response<RegisterResponse> response)
            {
                // A 2xx response with a body is judged by the errorCode inside the body, not by
                // the HTTP status alone.
                if (response.isSuccessful() && response.body() != null)
                {
                    // check if errorcode signals success, then the usercode is set
                    if(response.body().getErrorCode() == EResponseStatusCode.SERVICE_NO_ERROR.getValue()
                            || response.body().getErrorCode() == EResponseStatusCode.SERVICE_GENERAL_SUCCESS.getValue())
                    {
                        // if registered user doesn't come with a user code then we need to output an error
                        if(response.body().getUsercode() != null && !response.body().getUsercode().isEmpty())
                        {
                            // Only this path saves the user; the entered details are passed
                            // through unchanged and only the user code comes from the response.
                            _handleSuccessfulRegistration(emailAddress, telefonNumber, response.body().getUsercode(), salutation, firstName, lastName, countryCode, zipCode, city, address);
                        }
                        else
                        {
                            // A success code without a user code is reported through handleError
                            // with the body's own code and message.
                            _handleUnsuccessfulRegistration(response.body().getErrorCode(), response.body().getErrorMessage());
                        }
                    }
                    else if(response.body().getErrorCode() == EResponseStatusCode.SERVICE_INVALID_DATA.getValue())
                    {
                        // The invalid-data case and every other code take the same path as the
                        // missing user code case.
                        _handleUnsuccessfulRegistration(response.body().getErrorCode(), response.body().getErrorMessage());
                    }
                    else
                    {
                        _handleUnsuccessfulRegistration(response.body().getErrorCode(), response.body().getErrorMessage());
                    }
                }
                else {
                    // A non-2xx response carries its error as an ErrorObject JSON body, which is
                    // parsed here to get the code and message. No body, an empty one or one that
                    // is no JSON object shows the no-connection text.
                    ErrorObject errorObject = ErrorObject.fromBody(response.errorBody());
                    if (errorObject == null)
                        _handleSpecialErrorCase();
                    else
                        _handleUnsuccessfulRegistration(errorObject.getErrorCode(), errorObject.getErrorMessage());
                }
            }

            @Override
            public void onFailure(Call<RegisterResponse> call, Throwable t)
            {
                // Network errors and other failures to produce a response end here and report the
                // no-connection text.
                _handleSpecialErrorCase();
            }
        });
    }

    private void _handleSuccessfulRegistration(String emailAddress, String telefonNumber, String userCode, String salutation, String firstName, String lastName, String countryCode, String zipCode, String city, String address)
    {
        // The last two arguments are fixed as null and true for every registration.
        _manager.saveUserInDatabase(emailAddress, telefonNumber, userCode, salutation, firstName, lastName, countryCode, zipCode, city, address, null, true);
        _manager.notifyLoadingStopped();
    }

    private void _handleUnsuccessfulRegistration(int errorCode, String errorMessage)
    {
        _manager.handleError(errorCode, errorMessage);
        _manager.notifyLoadingStopped();
    }

    private void _handleSpecialErrorCase()
    {
        // Uses the handleError variant that takes a string resource, with -1 in place of a server
        // code.
        _manager.handleError(-1, R.string.no_connection);
        _manager.notifyLoadingStopped();
    }
}
