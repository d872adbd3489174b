package de.obvolor.letmepass.dataservices.services.verification;

import de.obvolor.letmepass.dataservices.webservices.dtos.SmsCodeRequestDto;
import de.obvolor.letmepass.dataservices.webservices.dtos.VerificationDto;

/**
 * Interface for the implementation of a verification service class.
 * The methods in this interface define the tasks that a verification service class
 * should be able to do.
 */
public interface IVerificationService
{
    /**
     * Sends a verification request to the server with the given verification data.
     * @param dto      the data needed for the verification request
     */
    void sendVerificationRequest(VerificationDto dto);
    
    /**
     * Sends a request to retrieve a new verification code.
     * The methods prevents opportunities to spam the request.
     * @param dto      the data needed for the request of a new verification code
     */
    void requestNewSMSCode(SmsCodeRequestDto dto);
}
