package de.obvolor.letmepass.dataservices.webservices;

import de.obvolor.letmepass.dataservices.webservices.dtos.SmsCodeRequestDto;
import de.obvolor.letmepass.dataservices.webservices.dtos.VerificationDto;
import de.obvolor.letmepass.dataservices.webservices.responses.BaseResponse;
import de.obvolor.letmepass.dataservices.webservices.responses.VerificationResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The IVerificationWebService interface defines the requests to the API for the verification.
 */
public interface IVerificationWebService
{
    /**
     * The POST request to send the verification code to the server.
     * @param verificationData      the data needed in the form
     * @return                      the call that needs to be executed
     */
    @POST("verify.php")
    Call<VerificationResponse> sendVerificationCode (@Body VerificationDto verificationData);
    
    /**
     * The POST request to get a new SMS with the verification code from the server.
     * @param smsCodeRequestData    the data needed for this request
     * @return                      the call that needs to be executed
     */
    @POST("sendcode.php")
    Call<BaseResponse> requestNewSMSCode (@Body SmsCodeRequestDto smsCodeRequestData);
}
