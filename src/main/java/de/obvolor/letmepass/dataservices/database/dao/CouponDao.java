/*
 * Room access interface for the coupon table. Room supplies the implementation, which inserts or
 * replaces whole Coupon rows, deletes one coupon by code or all of them, and reads coupons back
 * either all together or by code.
 */
package de.obvolor.letmepass.dataservices.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import de.obvolor.letmepass.model.databaseObjects.Coupon;

import java.util.List;

@Dao
public interface CouponDao
{

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertValidCoupon (Coupon coupons);

    /**
     * LIKE lets % and _ in couponCode act as wildcards, so one call can remove more than one row.
     */
    @Query("DELETE FROM TABLE_COUPONS WHERE code LIKE :couponCode")
    void invalidateCoupon (String couponCode);

    @Query("DELETE from TABLE_COUPONS")
    void deleteAllCoupons ();

    @Query("SELECT * fROM TABLE_COUPONS")
    List<Coupon> getValidCouponCodes ();

    @Query("SELECT * fROM TABLE_COUPONS WHERE code LIKE :couponCode")
    Coupon getCoupon (String couponCode);
}
