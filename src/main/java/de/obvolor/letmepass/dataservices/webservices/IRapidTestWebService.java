package de.obvolor.letmepass.dataservices.webservices;

import de.obvolor.letmepass.dataservices.webservices.dtos.TestingCheckDto;
import de.obvolor.letmepass.dataservices.webservices.responses.CwaLinkResponse;
import de.obvolor.letmepass.dataservices.webservices.responses.TestingCheckResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Streaming;

/**
 * The IRapidTestWebService interface declares
 * the basic structure of the service classes it is used by.
 */
public interface IRapidTestWebService
{
    /**
     * The POST request to send the testing certificate payload object to the backend.
     * @param testingPayload    the data for this request
     * @return                  the call that needs to be executed
     */
    @POST("chkstatus.php")
    Call<TestingCheckResponse> checkStatus(@Body TestingCheckDto testingPayload);
    
    /**
     * The POST request to get the CWA link from the server.
     * @param cwaPayload        the data for this request
     * @return                  the call that needs to be executed
     */
    @POST("cwa.php")
    Call<CwaLinkResponse> getCwaLink(@Body TestingCheckDto cwaPayload);
    
    /**
     * The POST request to get the PDF file from the server.
     * @param pdfPayload        the data for this request
     * @return                  the call that needs to be executed
     */
    @Streaming
    @POST("getpdf.php")
    Call<ResponseBody> getPdf(@Body TestingCheckDto pdfPayload);
}
