/*
 * Runs one asynchronous configuration request and turns every outcome into a manager call. Loading
 * is started before the request is queued and stopped on each callback path. A reply counts as
 * success only when it is HTTP-successful, has a body and carries one of two success codes; in
 * every other case with a usable error code, handleError receives the server's code and message.
 */
package de.obvolor.letmepass.dataservices.services.config;


import de.obvolor.letmepass.R;
import de.obvolor.letmepass.common.utils.enums.EResponseStatusCode;
import de.obvolor.letmepass.dataservices.IDataServiceManager;
import de.obvolor.letmepass.dataservices.webservices.ErrorObject;
import de.obvolor.letmepass.dataservices.webservices.IConfigWebService;
import de.obvolor.letmepass.dataservices.webservices.responses.ConfigResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the app configuration (links and app versions) and hands it to the manager, which
 * passes it on to its config callback.
 */
public class ConfigService implements IConfigService
{
    public static final String TAG = ConfigService.class.getSimpleName();

    private IConfigWebService _webservice;
    private IDataServiceManager _manager;

    public ConfigService(IConfigWebService webservice, IDataServiceManager manager)
    {
        _webservice = webservice;
        _manager = manager;
    }

    @Override
    public void getConfigLinks()
    {
        // Started before enqueue so the indicator is visible while the request runs.
        _manager.notifyLoadingStarted();

        _webservice.getContentLinks().enqueue(new Callback<ConfigResponse>()
        {
            @Override
            public void onResponse(Call<ConfigResponse> call, Response<ConfigResponse> response)
            {
                _manager.notifyLoadingStopped();
                // An unsuccessful reply without an error body only stops the loading state.
                if (response.isSuccessful() && response.body() != null)
                {
                    // Either code counts as success; for example, a 200 reply with any other code
                    // goes to handleError with the body's own code and message.
                    if (response.body().getErrorCode() == EResponseStatusCode.SERVICE_NO_ERROR.getValue()
                            || response.body().getErrorCode() == EResponseStatusCode.SERVICE_GENERAL_SUCCESS.getValue())
                    {
                        _manager._handleConfig(response.body().getConfig());
                    }
                    else
                    {
                        _manager.handleError(response.body().getErrorCode(), response.body().getErrorMessage());
                    }
                }
                else if (response.errorBody() != null)
                {
                    // A body that is empty or no JSON object shows the no-connection text.
                    ErrorObject errorObject = ErrorObject.fromBody(response.errorBody());
                    if (errorObject == null)
                        _manager.handleError(-1, R.string.no_connection);
                    else
                        _manager.handleError(errorObject.getErrorCode(), errorObject.getErrorMessage());
                }
            }

            @Override
            public void onFailure(Call<ConfigResponse> call, Throwable t)
            {
                // No HTTP reply arrived at all; the user sees the no-connection text.
                _manager.handleError(-1, R.string.no_connection);
                // Here the error is reported before loading stops; onResponse stops loading first.
                _manager.notifyLoadingStopped();
            }
        });
    }
}
