/*
 * Contract for one access point to the app's web-service clients: configuration, settings,
 * coupons, login, verification, event entries and rapid tests.
 */
package de.obvolor.letmepass.dataservices.webservices.webServiceProvider;

import de.obvolor.letmepass.dataservices.webservices.IConfigWebService;
import de.obvolor.letmepass.dataservices.webservices.ICouponWebService;
import de.obvolor.letmepass.dataservices.webservices.IEventEntryWebService;
import de.obvolor.letmepass.dataservices.webservices.ILoginWebService;
import de.obvolor.letmepass.dataservices.webservices.IRapidTestWebService;
import de.obvolor.letmepass.dataservices.webservices.ISettingsWebService;
import de.obvolor.letmepass.dataservices.webservices.IVerificationWebService;

/**
 * Callers depend only on these seven getters. Whether an implementation creates a client per call
 * or reuses one is not fixed here.
 */
public interface IWebserviceProvider {

    IConfigWebService getConfigWebService();
    ISettingsWebService getSettingsWebService();
    ICouponWebService getCouponWebService();
    ILoginWebService getLoginWebService();
    IVerificationWebService getVerificationWebService();
    IEventEntryWebService getEventEntryWebService();
    IRapidTestWebService getRapidTestWebService();
}
