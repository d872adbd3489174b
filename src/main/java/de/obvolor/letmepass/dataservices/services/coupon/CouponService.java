/*
 * Submits a coupon code to the web service through an asynchronous Retrofit call and reports the
 * outcome to the data service manager. sendCouponRequest marks loading as started and enqueues the
 * call. The callback sorts the result into one of three handlers: a usable coupon with dates, an
 * error the server reported, or a transport or unreadable failure. Every handler reports through
 * the manager and then stops loading, so each start is paired with exactly one stop.
 */
package de.obvolor.letmepass.dataservices.services.coupon;


import de.obvolor.letmepass.R;
import de.obvolor.letmepass.common.utils.DateFormatter;
import de.obvolor.letmepass.common.utils.enums.EResponseStatusCode;
import de.obvolor.letmepass.dataservices.IDataServiceManager;
import de.obvolor.letmepass.dataservices.webservices.ErrorObject;
import de.obvolor.letmepass.dataservices.webservices.ICouponWebService;
import de.obvolor.letmepass.dataservices.webservices.dtos.CouponDto;
import de.obvolor.letmepass.dataservices.webservices.responses.CouponResponse;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CouponService implements ICouponService {

    public static final String TAG = "CouponService";

    private ICouponWebService _webservice;
    private IDataServiceManager _manager;

    public CouponService(ICouponWebService service,
                         IDataServiceManager manager){
        _webservice = service;
        _manager = manager;
    }

    @Override
    public void sendCouponRequest(final CouponDto dto) {

        // Loading is flagged before the request is enqueued; every handler below clears it with
        // notifyLoadingStopped.
        _manager.notifyLoadingStarted();
        _webservice
                .sendCouponCode(dto)
                .enqueue(new Callback<CouponResponse>() {
                    @Override
                    public void onResponse(Call<CouponResponse> call, Response<CouponResponse> response) {
                        // A non-2xx status, or a 2xx response with no body, goes to the error-body
                        // branch below.
                        if(response.isSuccessful() && response.body() != null){

                            // Both NO_ERROR and GENERAL_SUCCESS count as success; any other code
                            // in a 2xx body is reported as a failure at the else branch.
                            if(response.body().getErrorCode() == EResponseStatusCode.SERVICE_NO_ERROR.getValue()
                                || response.body().getErrorCode() == EResponseStatusCode.SERVICE_GENERAL_SUCCESS.getValue()){

                                // A success code still fails if either validity date is null or
                                // empty, because the coupon cannot be stored without both dates.
                                // The body's own code and message are forwarded.
                                if(response.body().getValidFrom() == null
                                        || response.body().getValidFrom().isEmpty()
                                        || response.body().getExpirationDate() == null
                                        || response.body().getExpirationDate().isEmpty()) {

                                    _handleFailedCouponRequest(response.body().getErrorCode(), response.body().getErrorMessage());

                                } else {
                                    // The dates are parsed only here, after the emptiness checks,
                                    // so DateFormatter never receives a null or empty string.
                                    _handleSuccessfulCouponRequest(response.body().getIsValid(), dto.getCouponCode(),
                                            DateFormatter.formatStringToDate(response.body().getValidFrom()),
                                            DateFormatter.formatStringToDate(response.body().getExpirationDate()));
                                }
                            } else {
                                _handleFailedCouponRequest(response.body().getErrorCode(), response.body().getErrorMessage());
                            }
                        } else {
                            // The error body is parsed as JSON into ErrorObject; a null result,
                            // such as from no body, an empty one or one that is no JSON object,
                            // falls back to the generic connection error.
                            ErrorObject obj = ErrorObject.fromBody(response.errorBody());

                            if(obj != null){
                                _handleFailedCouponRequest(obj.getErrorCode(), obj.getErrorMessage());
                            } else {
                                _handleSpecialError();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CouponResponse> call, Throwable t) {
                        // Retrofit calls this when no HTTP response was obtained, for example on a
                        // network error, so it gets the same generic error as an unreadable error
                        // body.
                        _handleSpecialError();
                    }
                });
    }

    /**
     * Keeps a valid coupon, then ends the loading state.
     */
    private void _handleSuccessfulCouponRequest(boolean isValid, String code, Date from, Date to){

        // An invalid coupon with dates is neither saved nor reported as an error; only loading
        // stops.
        if(isValid){
            _manager.saveCouponInDatabase(code, from, to);
        }
        _manager.notifyLoadingStopped();

    }

    private void _handleFailedCouponRequest(int errorCode, String errorMessage){

        _manager.handleError(errorCode, errorMessage);
        _manager.notifyLoadingStopped();

    }

    private void _handleSpecialError(){

        // The -1 code is paired with a string resource id rather than a server message, using the
        // manager's resource-based handleError.
        _manager.handleError(-1, R.string.no_connection);
        _manager.notifyLoadingStopped();

    }
}
