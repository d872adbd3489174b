/*
 * Lazily creates and caches one instance of each data service, plus the shared data service
 * manager and web service provider they depend on. Every public getter is synchronized on the
 * single provider, so concurrent first requests cannot build two copies. Each service that needs
 * one receives the same manager and a web service built by the same WebserviceProvider, so
 * responses from all of them are reported through one manager.
 */
package de.obvolor.letmepass.dataservices.provider;

import android.content.Context;

import de.obvolor.letmepass.dataservices.DataServiceManager;
import de.obvolor.letmepass.dataservices.IDataServiceManager;
import de.obvolor.letmepass.dataservices.services.config.ConfigService;
import de.obvolor.letmepass.dataservices.services.config.IConfigService;
import de.obvolor.letmepass.dataservices.services.eventEntry.EventEntryService;
import de.obvolor.letmepass.dataservices.services.eventEntry.IEventEntryService;
import de.obvolor.letmepass.dataservices.services.login.ILoginService;
import de.obvolor.letmepass.dataservices.services.login.LoginService;
import de.obvolor.letmepass.dataservices.services.rapidTest.IRapidTestService;
import de.obvolor.letmepass.dataservices.services.rapidTest.RapidTestService;
import de.obvolor.letmepass.dataservices.services.settings.ISettingsService;
import de.obvolor.letmepass.dataservices.services.settings.SettingsService;
import de.obvolor.letmepass.dataservices.services.storage.IStorageService;
import de.obvolor.letmepass.dataservices.services.storage.StorageService;
import de.obvolor.letmepass.dataservices.services.verification.IVerificationService;
import de.obvolor.letmepass.dataservices.services.verification.VerificationService;
import de.obvolor.letmepass.dataservices.webservices.webServiceProvider.IWebserviceProvider;
import de.obvolor.letmepass.dataservices.webservices.webServiceProvider.WebserviceProvider;

/**
 * Holds the app-wide data services. Each one is created on its first request, with the
 * application context, and shared afterwards; the context of later calls is ignored.
 */
public class DataServiceProvider {

    /**
     * Guarded by the class lock of the synchronized Instance().
     */
    private static DataServiceProvider _instance = null;

    /**
     * Shared by all backend services; created on the first request for any of them.
     */
    private IWebserviceProvider _webserviceProvider;
    private IDataServiceManager _dataServiceManager;
    private IConfigService _configService;
    private IEventEntryService _eventEntryService;
    private ILoginService _loginService;
    private IRapidTestService _rapidTestService;
    private ISettingsService _settingsService;
    private IStorageService _storageService;
    private IVerificationService _verificationService;

    private DataServiceProvider() { }

    public static synchronized DataServiceProvider Instance() {
        if (_instance == null)
            _instance = new DataServiceProvider();

        return _instance;
    }

    /**
     * Called by each getter that needs a manager, so whichever of them runs first also creates the
     * manager with its context.
     */
    public synchronized IDataServiceManager getDataServiceManager(Context context) {
        if (_dataServiceManager == null)
            _dataServiceManager = new DataServiceManager(context.getApplicationContext());

        return _dataServiceManager;
    }

    public synchronized IConfigService getConfigService(Context context) {
        if (_configService == null)
            _configService = new ConfigService(_getWebserviceProvider().getConfigWebService(), getDataServiceManager(context));

        return _configService;
    }

    public synchronized IEventEntryService getEventEntryService(Context context) {
        if (_eventEntryService == null)
            _eventEntryService = new EventEntryService(_getWebserviceProvider().getEventEntryWebService(), getDataServiceManager(context));

        return _eventEntryService;
    }

    public synchronized ILoginService getLoginService(Context context) {
        if (_loginService == null)
            _loginService = new LoginService(_getWebserviceProvider().getLoginWebService(), getDataServiceManager(context));

        return _loginService;
    }

    /**
     * Unlike the others, it also receives the application context, and its arguments come in a
     * different order.
     */
    public synchronized IRapidTestService getRapidTestService(Context context) {
        if (_rapidTestService == null)
            _rapidTestService = new RapidTestService(context.getApplicationContext(), getDataServiceManager(context), _getWebserviceProvider().getRapidTestWebService());

        return _rapidTestService;
    }

    public synchronized ISettingsService getSettingsService(Context context) {
        if (_settingsService == null)
            _settingsService = new SettingsService(_getWebserviceProvider().getSettingsWebService(), getDataServiceManager(context));

        return _settingsService;
    }

    /**
     * Built from the context alone, with neither the manager nor a web service.
     */
    public synchronized IStorageService getStorageService(Context context) {
        if (_storageService == null)
            _storageService = new StorageService(context.getApplicationContext());

        return _storageService;
    }

    public synchronized IVerificationService getVerificationService(Context context) {
        if (_verificationService == null)
            _verificationService = new VerificationService(_getWebserviceProvider().getVerificationWebService(), getDataServiceManager(context));

        return _verificationService;
    }

    /**
     * Not synchronized itself, but only called from the synchronized getters, which already hold
     * the provider's lock.
     */
    private IWebserviceProvider _getWebserviceProvider() {
        if (_webserviceProvider == null)
            _webserviceProvider = new WebserviceProvider();

        return _webserviceProvider;
    }
}
