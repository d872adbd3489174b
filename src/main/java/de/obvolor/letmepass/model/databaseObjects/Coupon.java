package de.obvolor.letmepass.model.databaseObjects;

import java.util.Date;

/**
 * database object to store coupons
 */
public class Coupon {

    /**
     * Public for the database layer. No constructor sets it, so it stays 0 until assigned.
     */
    public int id;
    private String _couponCode;
    private Date _validFrom;
    private Date _expire;
    private int _maxCheckins;
    private int _usedCheckins;

    /**
     * constructor without maximal and used checkins
     * @param couponCode  code of the coupon
     * @param expire date of the time this coupon expires
     * @param validFrom date of the time this coupon is first valid
     */
    public Coupon(String couponCode, Date validFrom, Date expire)
    {
        // Maximum and used checkins both start at 0 in this form.
        this(couponCode, validFrom, expire, 0, 0);
    }
    /**
     * constructor which sets the maximal checkins of the coupon at runtime
     * @param couponCode  code of the coupon
     * @param expire date of the time this coupon expires
     * @param validFrom date of the time this coupon is first valid
     * @param max maximal usage amount of the coupon
     */
    public Coupon(String couponCode, Date validFrom, Date expire, int max)
    {
        // A coupon built here starts with 0 used checkins.
        this(couponCode, validFrom, expire, max, 0);
    }
    /**
     * constructor which sets the maximal and the used checkins of the coupon at runtime
     * @param couponCode  code of the coupon
     * @param expire date of the time this coupon expires
     * @param validFrom date of the time this coupon is first valid
     * @param max maximal usage amount of the coupon
     * @param used usage amount of the coupon
     */
    public Coupon(String couponCode, Date validFrom, Date expire, int max, int used)
    {
        // All values are stored as given, with no range check. The dates are kept by reference.
        _couponCode = couponCode;
        _validFrom = validFrom;
        _expire = expire;
        _maxCheckins = max;
        _usedCheckins = used;
    }

    // getter

    /**
     * @return code of the coupon
     */
    public String getCouponCode() { return _couponCode; }
    /**
     * @return date of the time this coupon starts
     */
    public Date getValidFrom() { return _validFrom; }
    /**
     * @return date of the time this coupon expires
     */
    public Date getExpire() { return _expire; }
    /**
     * @return maximal usage amount of the coupon
     */
    public int getMaxCheckins() { return _maxCheckins; }
    /**
     * @return usage amount of the coupon
     */
    public int getUsedCheckins() { return _usedCheckins; }

    //setter

    /**
     * Sets the date of the time this coupon starts
     * @param value set the Date
     */
    public void setValidFrom(Date value){_validFrom = value;}
    /**
     * Sets the usage amount of the coupon
     * @param value set the usage amount
     */
    public void setUsedCheckins(int value){ _usedCheckins = value;}
}
