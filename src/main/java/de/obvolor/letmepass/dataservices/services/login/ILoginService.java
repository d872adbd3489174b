package de.obvolor.letmepass.dataservices.services.login;

import de.obvolor.letmepass.dataservices.webservices.dtos.RegisterUserDto;

/**
 * Interface for the implementation of a login service class.
 * The result of a registration is reported through the data service manager.
 */
public interface ILoginService
{
    /**
     * Sends the registration request and, once the server has issued a user code, stores the
     * entered user data together with it.
     * @param dto      the data needed for the registration request
     */
    void sendRegistrationRequest(RegisterUserDto dto, String emailAddress, String telefonNumber, String salutation, String firstName, String lastName, String countryCode, String zipCode, String city, String address);
}
