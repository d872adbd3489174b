/*
 * Single-method contract for submitting a coupon code; it returns nothing.
 */
package de.obvolor.letmepass.dataservices.services.coupon;

import de.obvolor.letmepass.dataservices.webservices.dtos.CouponDto;

public interface ICouponService {

    void sendCouponRequest(CouponDto dto);

}
