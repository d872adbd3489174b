package de.obvolor.letmepass.dataservices.webservices;

import de.obvolor.letmepass.dataservices.webservices.dtos.RegisterUserDto;
import de.obvolor.letmepass.dataservices.webservices.responses.RegisterResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The ILoginWebService interface defines the requests to the API for the login.
 */
public interface ILoginWebService
{
    /**
     * The POST request to send the form data to the server.
     * @param formData      the data needed in the form
     * @return              the call that needs to be executed
     */
    @POST("formsubmit.php")
    Call<RegisterResponse> sendRegistrationRequest (@Body RegisterUserDto formData);
}
