/*
 * Sends two coupon requests through a CouponService built on the web service's coupon client and
 * the data service manager, then reads the database's coupon DAO. A valid coupon is stored with
 * the validity window from the response. An expired one only raises a toast and stays out of the
 * database. After each reply the manager's loading flag must be false again.
 */
package de.obvolor.letmepass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import de.obvolor.letmepass.common.utils.DateFormatter;
import de.obvolor.letmepass.dataservices.IDataServiceManager;
import de.obvolor.letmepass.dataservices.database.LetMePassDatabase;
import de.obvolor.letmepass.dataservices.database.dao.CouponDao;
import de.obvolor.letmepass.dataservices.provider.DataServiceProvider;
import de.obvolor.letmepass.dataservices.services.coupon.CouponService;
import de.obvolor.letmepass.dataservices.webservices.dtos.CouponDto;
import de.obvolor.letmepass.dataservices.webservices.webServiceProvider.WebserviceProvider;
import de.obvolor.letmepass.model.databaseObjects.Coupon;

/**
 * J18 coupons.
 */
public class CouponTest extends AppTest {

    @Test
    public void validCouponIsKeptAndRefusedOnesAreShown() {
        launch();
        IDataServiceManager manager = DataServiceProvider.Instance().getDataServiceManager(activity);
        CouponService coupons = new CouponService(new WebserviceProvider().getCouponWebService(), manager);
        CouponDao dao = LetMePassDatabase.getDatabase(activity).couponDao();

        coupons.sendCouponRequest(new CouponDto(manager.getUUID(), "FREI2026", "check"));
        // The request completes in the background, so the DAO is polled until the row appears.
        await(() -> dao.getCoupon("FREI2026") != null);
        Coupon coupon = dao.getCoupon("FREI2026");
        // Compared as Date values, so only the instant counts, not the offset written in the
        // string.
        assertEquals(DateFormatter.formatStringToDate("2026-01-01T00:00:00+0100"), coupon.getValidFrom());
        assertEquals(DateFormatter.formatStringToDate("2027-12-31T23:59:59+0100"), coupon.getExpire());
        assertFalse(manager.getIsLoading().getValue());

        coupons.sendCouponRequest(new CouponDto(manager.getUUID(), "SOMMER2020", "check"));
        await(() -> "Der Gutschein ist abgelaufen.".equals(ShadowToast.getTextOfLatestToast()));
        // A refused coupon leaves no row behind.
        assertNull(dao.getCoupon("SOMMER2020"));
        assertFalse(manager.getIsLoading().getValue());
    }
}
