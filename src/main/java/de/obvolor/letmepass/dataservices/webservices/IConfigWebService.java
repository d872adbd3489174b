package de.obvolor.letmepass.dataservices.webservices;

import de.obvolor.letmepass.dataservices.webservices.responses.ConfigResponse;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The interface for the requests for app specific configurations.
 */
public interface IConfigWebService
{
    /**
     * The GET request to fetch the app configurations.
     * @return      the call that needs to be executed
     */
    @GET("config.php")
    Call<ConfigResponse> getContentLinks();
}
