package de.obvolor.letmepass.dataservices.webservices;

import de.obvolor.letmepass.dataservices.webservices.dtos.CheckInAndOutDto;
import de.obvolor.letmepass.dataservices.webservices.dtos.LocationInfoDto;
import de.obvolor.letmepass.dataservices.webservices.responses.CheckInAndOutResponse;
import de.obvolor.letmepass.dataservices.webservices.responses.LocationCheckResponse;
import de.obvolor.letmepass.dataservices.webservices.responses.TimeResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The IEventEntryWebService interface declares the basic structure
 * of the service class it is used by.
 */
public interface IEventEntryWebService
{
    /**
     * The POST request to get the location restriction specified by the result object of the call.
     * @param locationInfoObject        the location information from the device to check
     * @return                          the call that needs to be executed
     */
    @POST("location.php")
    Call<LocationCheckResponse> checkLocation (@Body LocationInfoDto locationInfoObject);
    
    /**
     * The GET request to get the time restriction specified by the result object of the call.
     * @return      the call that needs to be executed
     */
    @GET("time.php")
    Call<TimeResponse> checkTime();
    
    /**
     * The POST request to send a request to check in or out the user of the app at the event.
     * @param checkInAndOutObject       the data for this request
     * @return                          the call that needs to be executed
     */
    @POST("checkin.php")
    Call<CheckInAndOutResponse> checkInOrOut (@Body CheckInAndOutDto checkInAndOutObject);
}
