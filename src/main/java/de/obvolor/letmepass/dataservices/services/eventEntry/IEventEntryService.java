/*
 * Declares the operations of the event entry service: refreshing and observing the server date,
 * validating a scanned location with an optional check-in report, running the check-in workflow
 * with the user's answers to requested fields, checking out, and tracking the current location,
 * ticket barcode and a location's rapid test result. Callers read the server date and current
 * location through LiveData, while every other method returns nothing to the caller.
 */
package de.obvolor.letmepass.dataservices.services.eventEntry;

import androidx.lifecycle.LiveData;

import de.obvolor.letmepass.common.utils.enums.EBarcodeFormat;
import de.obvolor.letmepass.common.utils.enums.ECheckMode;
import de.obvolor.letmepass.common.utils.enums.ECheckType;
import de.obvolor.letmepass.dataservices.webservices.dtos.CheckInAndOutDto;
import de.obvolor.letmepass.dataservices.webservices.dtos.LocationInfoDto;
import de.obvolor.letmepass.model.Location;
import de.obvolor.letmepass.model.RapidTestResult;
import de.obvolor.letmepass.model.RequestField;

import java.util.Date;
import java.util.List;

public interface IEventEntryService
{
    void updateServerDate();
    LiveData<Date> getCurrentServerDate();

    void checkIfLocationIsValid(LocationInfoDto locationInfo, boolean sendCheckInReport);
    void makeCheckOutRequest(CheckInAndOutDto checkOut);
    void startCheckinWorkflow(LocationInfoDto locationInfo, List<RequestField> userResponses);
    LiveData<Location> getCurrentLocation();
    void setCurrentLocation(String location, ECheckMode checkMode, ECheckType checkType);
    void setTicketInfo(String _barcode, EBarcodeFormat format);
    void updateLocationWithTestResult(String connectorId, RapidTestResult result);
}
