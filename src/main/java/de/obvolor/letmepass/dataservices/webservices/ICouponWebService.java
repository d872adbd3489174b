package de.obvolor.letmepass.dataservices.webservices;

import de.obvolor.letmepass.dataservices.webservices.dtos.CouponDto;
import de.obvolor.letmepass.dataservices.webservices.responses.CouponResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The ICouponWebService interface declares the basic structure
 * of the service class it is used by.
 */
public interface ICouponWebService
{
    /**
     * The POST request to send the coupon code to the backend.
     * @param couponData        the data for this request
     * @return                  the call that needs to be executed
     */
    @POST("coupon.php")
    Call<CouponResponse> sendCouponCode(@Body CouponDto couponData);
}
