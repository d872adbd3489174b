/*
 * Implements CouponDao against a RoomDatabase. Writes bind a Coupon's fields to positional
 * parameters, turning dates into epoch milliseconds through DateConverter. Reads map each cursor
 * row back through the Coupon constructor and then set its id. Write methods run inside a
 * transaction on the shared database, while reads run a pooled query and always close the cursor
 * and release the query in finally. The two delete statements are compiled once in the constructor
 * and shared, so each call must acquire one and release it after use.
 */
package de.obvolor.letmepass.dataservices.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.obvolor.letmepass.dataservices.database.converters.DateConverter;
import de.obvolor.letmepass.model.databaseObjects.Coupon;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unchecked")
public final class CouponDao_Impl implements CouponDao
{

    /**
     * Database every operation runs on; it also owns the transaction that the write methods open
     * and end.
     */
    private final RoomDatabase __db;

    /**
     * Holds the insert SQL and binds one Coupon for each insert call.
     */
    private final EntityInsertionAdapter<Coupon> __insertionAdapterOfCoupon;

    /**
     * Compiled once and reused across calls; acquire hands out the statement, and release must
     * follow so the next call can reuse it.
     */
    private final SharedSQLiteStatement __preparedStmtOfInvalidateCoupon;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAllCoupons;

    public CouponDao_Impl (RoomDatabase database)
    {
        this.__db = database;
        this.__insertionAdapterOfCoupon = new EntityInsertionAdapter<Coupon> (database)
        {
            @Override
            public String createQuery ()
            {
                // nullif turns an id of 0 into NULL, so SQLite assigns a fresh row id. For
                // example, a new Coupon with id 0 gets the next free id, while one with id 7
                // replaces the stored row 7 under OR REPLACE.
                return "INSERT OR REPLACE INTO `table_coupons` (`id`,`code`,`valid_from`,`expire`,`max_checkins`,`used_checkins`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind (SupportSQLiteStatement stmt, Coupon value)
            {
                // Parameter indexes follow the column list in the query above, so reordering one
                // requires reordering the other.
                stmt.bindLong (1, value.id);
                if (value.getCouponCode () == null)
                {
                    stmt.bindNull (2);
                } else
                {
                    stmt.bindString (2, value.getCouponCode ());
                }

                Long _tmp;
                // Dates go in as epoch milliseconds, and a null date becomes NULL in the column
                // instead of a number.
                _tmp = DateConverter.dateToTimestamp (value.getValidFrom ());
                if (_tmp == null)
                {
                    stmt.bindNull (3);
                } else
                {
                    stmt.bindLong (3, _tmp);
                }

                Long _tmp_1;
                _tmp_1 = DateConverter.dateToTimestamp (value.getExpire ());
                if (_tmp_1 == null)
                {
                    stmt.bindNull (4);
                } else
                {
                    stmt.bindLong (4, _tmp_1);
                }

                // Check-in counts are always bound as numbers, so these columns never receive NULL
                // from this path.
                stmt.bindLong (5, value.getMaxCheckins ());
                stmt.bindLong (6, value.getUsedCheckins ());
            }
        };
        this.__preparedStmtOfInvalidateCoupon = new SharedSQLiteStatement (database)
        {
            @Override
            public String createQuery ()
            {
                String _query = "DELETE FROM TABLE_COUPONS WHERE code LIKE ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllCoupons = new SharedSQLiteStatement (database)
        {
            @Override
            public String createQuery ()
            {
                String _query = "DELETE from TABLE_COUPONS";
                return _query;
            }
        };
    }

    @Override
    public void insertValidCoupon (final Coupon coupons)
    {
        // Blocking insert. The transaction is marked successful only after the insert returns, so
        // an exception lets endTransaction roll it back.
        this.__db.assertNotSuspendingTransaction ();
        this.__db.beginTransaction ();
        try
        {
            this.__insertionAdapterOfCoupon.insert (coupons);
            this.__db.setTransactionSuccessful ();
        } finally
        {
            this.__db.endTransaction ();
        }
    }

    @Override
    public void invalidateCoupon (final String couponCode)
    {
        this.__db.assertNotSuspendingTransaction ();
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfInvalidateCoupon.acquire ();
        int _argIndex = 1;
        // A null code binds SQL NULL, and code LIKE NULL matches no row, so nothing is deleted.
        if (couponCode == null)
        {
            _stmt.bindNull (_argIndex);
        } else
        {
            // LIKE makes % and _ in the code act as wildcards and ignores ASCII case, so one call
            // can delete several coupons.
            _stmt.bindString (_argIndex, couponCode);
        }
        // Binding happens before the transaction opens. The finally block ends the transaction and
        // then releases the statement, even when the delete throws.
        this.__db.beginTransaction ();
        try
        {
            _stmt.executeUpdateDelete ();
            this.__db.setTransactionSuccessful ();
        } finally
        {
            this.__db.endTransaction ();
            this.__preparedStmtOfInvalidateCoupon.release (_stmt);
        }
    }

    @Override
    public void deleteAllCoupons ()
    {
        this.__db.assertNotSuspendingTransaction ();
        // Deletes every row with no condition, using the same acquire, transaction and release
        // sequence as invalidateCoupon.
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAllCoupons.acquire ();
        this.__db.beginTransaction ();
        try
        {
            _stmt.executeUpdateDelete ();
            this.__db.setTransactionSuccessful ();
        } finally
        {
            this.__db.endTransaction ();
            this.__preparedStmtOfDeleteAllCoupons.release (_stmt);
        }
    }

    @Override
    public List<Coupon> getValidCouponCodes ()
    {
        // No filter is applied: every stored coupon is returned, whatever its dates or check-in
        // counts.
        final String _sql = "SELECT * fROM TABLE_COUPONS";
        // Pooled query with no arguments; it is released in finally together with the cursor.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire (_sql, 0);
        this.__db.assertNotSuspendingTransaction ();
        // Runs the query without copying the cursor and without a cancellation signal.
        final Cursor _cursor = DBUtil.query (this.__db, _statement, false, null);
        try
        {
            // Columns are looked up by name, so the order SELECT * yields does not matter, and a
            // missing column throws instead of reading the wrong one.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow (_cursor, "id");
            final int _cursorIndexOfCouponCode = CursorUtil.getColumnIndexOrThrow (_cursor, "code");
            final int _cursorIndexOfValidFrom = CursorUtil.getColumnIndexOrThrow (_cursor, "valid_from");
            final int _cursorIndexOfExpire = CursorUtil.getColumnIndexOrThrow (_cursor, "expire");
            final int _cursorIndexOfMaxCheckins = CursorUtil.getColumnIndexOrThrow (_cursor, "max_checkins");
            final int _cursorIndexOfUsedCheckins = CursorUtil.getColumnIndexOrThrow (_cursor, "used_checkins");
            // Pre-sized to the row count; an empty table yields an empty list, never null.
            final List<Coupon> _result = new ArrayList<Coupon> (_cursor.getCount ());
            while (_cursor.moveToNext ())
            {
                final Coupon _item;
                final String _tmpCouponCode;
                _tmpCouponCode = _cursor.getString (_cursorIndexOfCouponCode);
                final Date _tmpValidFrom;
                final Long _tmp;
                // isNull is checked first because getLong on a NULL would give 0, turning a
                // missing date into the epoch instead of null.
                if (_cursor.isNull (_cursorIndexOfValidFrom))
                {
                    _tmp = null;
                } else
                {
                    _tmp = _cursor.getLong (_cursorIndexOfValidFrom);
                }
                _tmpValidFrom = DateConverter.fromTimestamp (_tmp);
                final Date _tmpExpire;
                final Long _tmp_1;
                if (_cursor.isNull (_cursorIndexOfExpire))
                {
                    _tmp_1 = null;
                } else
                {
                    _tmp_1 = _cursor.getLong (_cursorIndexOfExpire);
                }
                _tmpExpire = DateConverter.fromTimestamp (_tmp_1);
                final int _tmpMaxCheckins;
                _tmpMaxCheckins = _cursor.getInt (_cursorIndexOfMaxCheckins);
                final int _tmpUsedCheckins;
                _tmpUsedCheckins = _cursor.getInt (_cursorIndexOfUsedCheckins);
                _item = new Coupon (_tmpCouponCode, _tmpValidFrom, _tmpExpire, _tmpMaxCheckins, _tmpUsedCheckins);
                // The constructor takes no id, so it is set afterwards from the row.
                _item.id = _cursor.getInt (_cursorIndexOfId);
                _result.add (_item);
            }
            return _result;
        } finally
        {
            _cursor.close ();
            _statement.release ();
        }
    }

    @Override
    public Coupon getCoupon (final String couponCode)
    {
        final String _sql = "SELECT * fROM TABLE_COUPONS WHERE code LIKE ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire (_sql, 1);
        int _argIndex = 1;
        // As in invalidateCoupon, a null code binds NULL and the LIKE comparison matches nothing,
        // so the method returns null.
        if (couponCode == null)
        {
            _statement.bindNull (_argIndex);
        } else
        {
            _statement.bindString (_argIndex, couponCode);
        }
        this.__db.assertNotSuspendingTransaction ();
        final Cursor _cursor = DBUtil.query (this.__db, _statement, false, null);
        try
        {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow (_cursor, "id");
            final int _cursorIndexOfCouponCode = CursorUtil.getColumnIndexOrThrow (_cursor, "code");
            final int _cursorIndexOfValidFrom = CursorUtil.getColumnIndexOrThrow (_cursor, "valid_from");
            final int _cursorIndexOfExpire = CursorUtil.getColumnIndexOrThrow (_cursor, "expire");
            final int _cursorIndexOfMaxCheckins = CursorUtil.getColumnIndexOrThrow (_cursor, "max_checkins");
            final int _cursorIndexOfUsedCheckins = CursorUtil.getColumnIndexOrThrow (_cursor, "used_checkins");
            final Coupon _result;
            // Only the first matching row is read. With LIKE several rows may match, and because
            // no ORDER BY is given, SQLite decides which one comes first.
            if (_cursor.moveToFirst ())
            {
                final String _tmpCouponCode;
                _tmpCouponCode = _cursor.getString (_cursorIndexOfCouponCode);
                final Date _tmpValidFrom;
                final Long _tmp;
                if (_cursor.isNull (_cursorIndexOfValidFrom))
                {
                    _tmp = null;
                } else
                {
                    _tmp = _cursor.getLong (_cursorIndexOfValidFrom);
                }
                _tmpValidFrom = DateConverter.fromTimestamp (_tmp);
                final Date _tmpExpire;
                final Long _tmp_1;
                if (_cursor.isNull (_cursorIndexOfExpire))
                {
                    _tmp_1 = null;
                } else
                {
                    _tmp_1 = _cursor.getLong (_cursorIndexOfExpire);
                }
                _tmpExpire = DateConverter.fromTimestamp (_tmp_1);
                final int _tmpMaxCheckins;
                _tmpMaxCheckins = _cursor.getInt (_cursorIndexOfMaxCheckins);
                final int _tmpUsedCheckins;
                _tmpUsedCheckins = _cursor.getInt (_cursorIndexOfUsedCheckins);
                _result = new Coupon (_tmpCouponCode, _tmpValidFrom, _tmpExpire, _tmpMaxCheckins, _tmpUsedCheckins);
                _result.id = _cursor.getInt (_cursorIndexOfId);
            } else
            {
                // No match gives null rather than an exception, so callers must check for it.
                _result = null;
            }
            return _result;
        } finally
        {
            _cursor.close ();
            _statement.release ();
        }
    }
}
