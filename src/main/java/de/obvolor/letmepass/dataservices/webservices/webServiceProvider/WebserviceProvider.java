/*
 * Builds one Retrofit instance that parses JSON with Gson and posts every callback to the main
 * looper, then creates a client for each backend interface on demand. The base URL is chosen once,
 * in the constructor, from the system property or else the build's server URL.
 */
package de.obvolor.letmepass.dataservices.webservices.webServiceProvider;

import android.os.Handler;
import android.os.Looper;

import de.obvolor.letmepass.BuildConfig;
import de.obvolor.letmepass.dataservices.webservices.IConfigWebService;
import de.obvolor.letmepass.dataservices.webservices.ICouponWebService;
import de.obvolor.letmepass.dataservices.webservices.IEventEntryWebService;
import de.obvolor.letmepass.dataservices.webservices.ILoginWebService;
import de.obvolor.letmepass.dataservices.webservices.IRapidTestWebService;
import de.obvolor.letmepass.dataservices.webservices.ISettingsWebService;
import de.obvolor.letmepass.dataservices.webservices.IVerificationWebService;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Creates the Retrofit clients for the backend at BuildConfig.PASS4ALL_SERVER_URL, or at the URL
 * of the system property letmepass.server.url when it is set. Callbacks are delivered on the main
 * thread.
 */
public class WebserviceProvider implements IWebserviceProvider {

    /**
     * Read only in the constructor; setting it after a provider exists leaves that provider's URL
     * unchanged.
     */
    public static final String SERVER_URL_PROPERTY = "letmepass.server.url";

    private final Retrofit _retrofit;

    public WebserviceProvider() {
        // Retrofit runs the callbacks through mainHandler.post, so onResponse and onFailure run on
        // the main thread, where services update the manager and the UI.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Retrofit rejects a base URL whose path does not end with a slash, so both sources must
        // end with one.
        _retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty(SERVER_URL_PROPERTY, BuildConfig.PASS4ALL_SERVER_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
    }

    @Override
    public IConfigWebService getConfigWebService() {
        // Each call creates a new proxy; DataServiceProvider keeps the one it gets for each
        // service it builds.
        return _retrofit.create(IConfigWebService.class);
    }

    @Override
    public ISettingsWebService getSettingsWebService() {
        return _retrofit.create(ISettingsWebService.class);
    }

    @Override
    public ICouponWebService getCouponWebService() {
        return _retrofit.create(ICouponWebService.class);
    }

    @Override
    public ILoginWebService getLoginWebService() {
        return _retrofit.create(ILoginWebService.class);
    }

    @Override
    public IVerificationWebService getVerificationWebService() {
        return _retrofit.create(IVerificationWebService.class);
    }

    @Override
    public IEventEntryWebService getEventEntryWebService() {
        return _retrofit.create(IEventEntryWebService.class);
    }

    @Override
    public IRapidTestWebService getRapidTestWebService() {
        return _retrofit.create(IRapidTestWebService.class);
    }
}
