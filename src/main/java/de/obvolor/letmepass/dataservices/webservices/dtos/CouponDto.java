/*
 * Coupon request body holding an app code, a coupon code and a mode, each stored as given and
 * written by Gson under the keys app_code, coupon and mode.
 */
package de.obvolor.letmepass.dataservices.webservices.dtos;

import com.google.gson.annotations.SerializedName;

public class CouponDto {

    @SerializedName("app_code")
    private String _appCode;

    @SerializedName("coupon")
    private String _couponCode;

    @SerializedName("mode")
    private String _mode;

    // Data transfer object for the coupon request
    public CouponDto(String appCode, String couponCode, String mode) {
        _appCode = appCode;
        _couponCode = couponCode;
        _mode = mode;
    }

    public String getAppCode() {
        return _appCode;
    }

    public String getCouponCode() {
        return _couponCode;
    }

    public String getMode() {
        return _mode;
    }

}
