package de.obvolor.letmepass.dataservices.webservices;

import de.obvolor.letmepass.dataservices.webservices.dtos.VerificationDto;
import de.obvolor.letmepass.dataservices.webservices.responses.VerificationResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The interface for the requests for the settings.
 */
public interface ISettingsWebService
{
    /**
     * The POST request to submit a deleting request to the API.
     * @param deletingRequest       the object for this request
     * @return                      the call that needs to be executed
     */
    @POST("del_req.php")
    Call<VerificationResponse> deleteUserFromServer(@Body VerificationDto deletingRequest);
}
