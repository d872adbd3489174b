/*
 * Reply to the configuration fetch, whose data object Gson maps into a ConfigObject next to the
 * inherited error fields.
 */
package de.obvolor.letmepass.dataservices.webservices.responses;

import com.google.gson.annotations.SerializedName;

import de.obvolor.letmepass.model.ConfigObject;

/**
 * Response for the fetch config request
 */
public class ConfigResponse extends BaseResponse {

    @SerializedName("data")
    private ConfigObject _config;

    public ConfigObject getConfig() {
        return _config;
    }

}
