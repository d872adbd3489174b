/*
 * Receives the config, error and missing-information events that MainActivityViewModel forwards
 * from the data services.
 */
package de.obvolor.letmepass;

import de.obvolor.letmepass.dataservices.webservices.ErrorObject;
import de.obvolor.letmepass.model.ConfigObject;

public interface MainActivityCallback {
    void onConfig(ConfigObject config);
    void onError(ErrorObject error);
    void onMissingInfo();
}
