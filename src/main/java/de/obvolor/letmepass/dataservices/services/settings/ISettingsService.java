package de.obvolor.letmepass.dataservices.services.settings;

import de.obvolor.letmepass.dataservices.webservices.dtos.VerificationDto;

/**
 * Interface for the implementation of a settings service class.
 * The methods in this interface define the tasks that an settings service class
 * should be able to do.
 */
public interface ISettingsService
{
    /**
     * Makes the server delete the stored data from this user.
     * @param dto      the data needed for the request
     */
    void makeDeletingRequest(VerificationDto dto);
}
