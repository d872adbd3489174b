/*
 * Maps EventVisit objects to rows of table_events and back through Room, with every call running
 * synchronously on the caller's thread. The constructor prepares three reusable helpers bound to
 * the given database: an insert-or-replace adapter, an update adapter keyed on visit_id, and a
 * delete-all statement. Each write wraps its statement in a transaction that commits only when the
 * statement finishes without throwing. Each read runs a plain SELECT, looks up the twelve column
 * indexes by name, and rebuilds every row into a new EventVisit through its twelve-argument
 * constructor. Dates travel as Long timestamps through DateConverter, and booleans travel as 1 or
 * 0 integers.
 */
package de.obvolor.letmepass.dataservices.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import de.obvolor.letmepass.dataservices.database.converters.DateConverter;
import de.obvolor.letmepass.model.databaseObjects.EventVisit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unchecked")
public final class EventVisitDao_Impl implements EventVisitDao {
  /**
   * Database that every statement, transaction and query of this DAO runs against; it is shared by
   * the three helpers built in the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement. With REPLACE, inserting a visit whose key already
   * exists deletes the old row and writes the new one, instead of failing on the conflict.
   */
  private final EntityInsertionAdapter<EventVisit> __insertionAdapterOfEventVisit;

  /**
   * Update adapter whose WHERE clause matches on visit_id. Only the row with the same visit_id as
   * the passed object is changed, and no row changes if none has that id.
   */
  private final EntityDeletionOrUpdateAdapter<EventVisit> __updateAdapterOfEventVisit;

  /**
   * Pooled DELETE statement. SharedSQLiteStatement hands out one compiled statement and makes a
   * fresh one while that is in use, so every acquire must be paired with a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllEvents;

  /**
   * Only builds the adapters and statement holders; no SQL runs until one of the DAO methods is
   * called.
   */
  public EventVisitDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEventVisit = new EntityInsertionAdapter<EventVisit>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the bind indexes used in bind below, from 1 for visit_id to 12 for
        // was_uid_required. Adding or reordering a column means renumbering every bind call to
        // match.
        return "INSERT OR REPLACE INTO `table_events` (`visit_id`,`name`,`location_id`,`location_metainfo`,`shake_color`,`checked_in_time`,`checked_out_time`,`expire`,`has_exit`,`is_custom`,`rapid_test_id`,`was_uid_required`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventVisit value) {
        // The key is read from the public field _visitId rather than a getter. A null value is
        // bound as SQL NULL rather than skipped, so each of the twelve placeholders is always
        // filled.
        if (value._visitId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value._visitId);
        }
        if (value.getLocationName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLocationName());
        }
        if (value.getLocationId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLocationId());
        }
        if (value.getMetainfo() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMetainfo());
        }
        // Shake color is a primitive int, so it needs no null check and is widened to long for
        // binding.
        stmt.bindLong(5, value.getShakeColor());
        final Long _tmp;
        // DateConverter turns the Date into a Long timestamp. When it returns null the column gets
        // SQL NULL, which the readers turn back into a null Long before calling
        // DateConverter.fromTimestamp.
        _tmp = DateConverter.dateToTimestamp(value.getCheckinTime());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.dateToTimestamp(value.getCheckoutTime());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = DateConverter.dateToTimestamp(value.getExpireTime());
        if (_tmp_2 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_2);
        }
        final int _tmp_3;
        // SQLite has no boolean type, so each flag is stored as 1 for true and 0 for false. The
        // readers treat any nonzero value as true.
        _tmp_3 = value.getHasExit() ? 1 : 0;
        stmt.bindLong(9, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.getIsCustom() ? 1 : 0;
        stmt.bindLong(10, _tmp_4);
        if (value.getRapidTestId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRapidTestId());
        }
        final int _tmp_5;
        _tmp_5 = value.getWasUidRequired() ? 1 : 0;
        stmt.bindLong(12, _tmp_5);
      }
    };
    this.__updateAdapterOfEventVisit = new EntityDeletionOrUpdateAdapter<EventVisit>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR REPLACE means that if the new values clash with a unique constraint on another
        // row, SQLite deletes that other row instead of aborting. Placeholder 13 is the WHERE key,
        // bound after the twelve SET values.
        return "UPDATE OR REPLACE `table_events` SET `visit_id` = ?,`name` = ?,`location_id` = ?,`location_metainfo` = ?,`shake_color` = ?,`checked_in_time` = ?,`checked_out_time` = ?,`expire` = ?,`has_exit` = ?,`is_custom` = ?,`rapid_test_id` = ?,`was_uid_required` = ? WHERE `visit_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, EventVisit value) {
        if (value._visitId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value._visitId);
        }
        if (value.getLocationName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLocationName());
        }
        if (value.getLocationId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLocationId());
        }
        if (value.getMetainfo() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMetainfo());
        }
        stmt.bindLong(5, value.getShakeColor());
        final Long _tmp;
        _tmp = DateConverter.dateToTimestamp(value.getCheckinTime());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.dateToTimestamp(value.getCheckoutTime());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = DateConverter.dateToTimestamp(value.getExpireTime());
        if (_tmp_2 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_2);
        }
        final int _tmp_3;
        _tmp_3 = value.getHasExit() ? 1 : 0;
        stmt.bindLong(9, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.getIsCustom() ? 1 : 0;
        stmt.bindLong(10, _tmp_4);
        if (value.getRapidTestId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRapidTestId());
        }
        final int _tmp_5;
        _tmp_5 = value.getWasUidRequired() ? 1 : 0;
        stmt.bindLong(12, _tmp_5);
        // The WHERE key takes the same _visitId as the SET value at index 1, so the row is found
        // by its current id and the id itself stays unchanged. A null id binds NULL, and `visit_id
        // = NULL` is never true in SQL, so nothing is updated.
        if (value._visitId == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value._visitId);
        }
      }
    };
    this.__preparedStmtOfDeleteAllEvents = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite table names are case-insensitive, so TABLE_EVENTS is the same table that the
        // adapters address as table_events.
        final String _query = "DELETE from TABLE_EVENTS";
        return _query;
      }
    };
  }

  @Override
  public void insertNewVisit(final EventVisit eventVisit) {
    // Room's guard against running this blocking call inside a suspending transaction; in that
    // case it throws instead of running.
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful is reached only if insert did not throw. On a failure,
    // endTransaction rolls back and the exception reaches the caller.
    __db.beginTransaction();
    try {
      __insertionAdapterOfEventVisit.insert(eventVisit);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateVisit(final EventVisit eventVisit) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the object and runs the UPDATE. The count of changed rows is discarded, so
      // updating a visit that is not in the table finishes silently with nothing changed.
      __updateAdapterOfEventVisit.handle(eventVisit);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllEvents() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction. That way the pooled statement is handed back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllEvents.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllEvents.release(_stmt);
    }
  }

  @Override
  public EventVisit getLastEvent() {
    // Sorts the newest check-in first and keeps only the first row. SQLite ranks NULL below every
    // value, so visits without a check-in time come last. Example: check-ins at 100, 200 and NULL
    // give the row at 200.
    final String _sql = "SELECT * from TABLE_EVENTS ORDER BY checked_in_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow finds each column by name and throws if one is absent, so the
      // mapping does not depend on the column order that SELECT * returns.
      final int _cursorIndexOfVisitId = CursorUtil.getColumnIndexOrThrow(_cursor, "visit_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "location_id");
      final int _cursorIndexOfMetainfo = CursorUtil.getColumnIndexOrThrow(_cursor, "location_metainfo");
      final int _cursorIndexOfShakeColor = CursorUtil.getColumnIndexOrThrow(_cursor, "shake_color");
      final int _cursorIndexOfCheckinTime = CursorUtil.getColumnIndexOrThrow(_cursor, "checked_in_time");
      final int _cursorIndexOfCheckoutTime = CursorUtil.getColumnIndexOrThrow(_cursor, "checked_out_time");
      final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expire");
      final int _cursorIndexOfHasExit = CursorUtil.getColumnIndexOrThrow(_cursor, "has_exit");
      final int _cursorIndexOfIsCustom = CursorUtil.getColumnIndexOrThrow(_cursor, "is_custom");
      final int _cursorIndexOfRapidTestId = CursorUtil.getColumnIndexOrThrow(_cursor, "rapid_test_id");
      final int _cursorIndexOfWasUidRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "was_uid_required");
      final EventVisit _result;
      // Only the first row is read. An empty table yields null, which callers must handle.
      if(_cursor.moveToFirst()) {
        final String _tmpVisitId;
        if (_cursor.isNull(_cursorIndexOfVisitId)) {
          _tmpVisitId = null;
        } else {
          _tmpVisitId = _cursor.getString(_cursorIndexOfVisitId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpLocationId;
        if (_cursor.isNull(_cursorIndexOfLocationId)) {
          _tmpLocationId = null;
        } else {
          _tmpLocationId = _cursor.getString(_cursorIndexOfLocationId);
        }
        final String _tmpMetainfo;
        if (_cursor.isNull(_cursorIndexOfMetainfo)) {
          _tmpMetainfo = null;
        } else {
          _tmpMetainfo = _cursor.getString(_cursorIndexOfMetainfo);
        }
        final int _tmpShakeColor;
        _tmpShakeColor = _cursor.getInt(_cursorIndexOfShakeColor);
        final Date _tmpCheckinTime;
        final Long _tmp;
        // A NULL timestamp stays a null Long rather than becoming 0. This lets
        // DateConverter.fromTimestamp tell a missing date apart from a stored 0.
        if (_cursor.isNull(_cursorIndexOfCheckinTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCheckinTime);
        }
        _tmpCheckinTime = DateConverter.fromTimestamp(_tmp);
        final Date _tmpCheckoutTime;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCheckoutTime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCheckoutTime);
        }
        _tmpCheckoutTime = DateConverter.fromTimestamp(_tmp_1);
        final Date _tmpExpireTime;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfExpireTime)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfExpireTime);
        }
        _tmpExpireTime = DateConverter.fromTimestamp(_tmp_2);
        final boolean _tmpHasExit;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfHasExit);
        // Any nonzero integer counts as true, matching the 1 or 0 written by both adapters.
        _tmpHasExit = _tmp_3 != 0;
        final boolean _tmpIsCustom;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsCustom);
        _tmpIsCustom = _tmp_4 != 0;
        final String _tmpRapidTestId;
        if (_cursor.isNull(_cursorIndexOfRapidTestId)) {
          _tmpRapidTestId = null;
        } else {
          _tmpRapidTestId = _cursor.getString(_cursorIndexOfRapidTestId);
        }
        final boolean _tmpWasUidRequired;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfWasUidRequired);
        _tmpWasUidRequired = _tmp_5 != 0;
        // The argument order follows the INSERT column order: id, name, location id, metainfo,
        // shake color, the three dates, the two flags, rapid test id, then the UID flag.
        _result = new EventVisit(_tmpVisitId,_tmpName,_tmpLocationId,_tmpMetainfo,_tmpShakeColor,_tmpCheckinTime,_tmpCheckoutTime,_tmpExpireTime,_tmpHasExit,_tmpIsCustom,_tmpRapidTestId,_tmpWasUidRequired);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled RoomSQLiteQuery in finally returns both even
      // if a column lookup or a constructor call throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EventVisit> getAllVisitedEvents() {
    // There is no ORDER BY, so the list comes back in whatever order SQLite yields and callers
    // should not rely on it.
    final String _sql = "SELECT * from TABLE_EVENTS";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfVisitId = CursorUtil.getColumnIndexOrThrow(_cursor, "visit_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "location_id");
      final int _cursorIndexOfMetainfo = CursorUtil.getColumnIndexOrThrow(_cursor, "location_metainfo");
      final int _cursorIndexOfShakeColor = CursorUtil.getColumnIndexOrThrow(_cursor, "shake_color");
      final int _cursorIndexOfCheckinTime = CursorUtil.getColumnIndexOrThrow(_cursor, "checked_in_time");
      final int _cursorIndexOfCheckoutTime = CursorUtil.getColumnIndexOrThrow(_cursor, "checked_out_time");
      final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expire");
      final int _cursorIndexOfHasExit = CursorUtil.getColumnIndexOrThrow(_cursor, "has_exit");
      final int _cursorIndexOfIsCustom = CursorUtil.getColumnIndexOrThrow(_cursor, "is_custom");
      final int _cursorIndexOfRapidTestId = CursorUtil.getColumnIndexOrThrow(_cursor, "rapid_test_id");
      final int _cursorIndexOfWasUidRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "was_uid_required");
      // The list is presized with the row count. With no rows the method returns an empty list,
      // never null.
      final List<EventVisit> _result = new ArrayList<EventVisit>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext lands on row one and the
      // loop ends after the last row.
      while(_cursor.moveToNext()) {
        final EventVisit _item;
        final String _tmpVisitId;
        if (_cursor.isNull(_cursorIndexOfVisitId)) {
          _tmpVisitId = null;
        } else {
          _tmpVisitId = _cursor.getString(_cursorIndexOfVisitId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpLocationId;
        if (_cursor.isNull(_cursorIndexOfLocationId)) {
          _tmpLocationId = null;
        } else {
          _tmpLocationId = _cursor.getString(_cursorIndexOfLocationId);
        }
        final String _tmpMetainfo;
        if (_cursor.isNull(_cursorIndexOfMetainfo)) {
          _tmpMetainfo = null;
        } else {
          _tmpMetainfo = _cursor.getString(_cursorIndexOfMetainfo);
        }
        final int _tmpShakeColor;
        _tmpShakeColor = _cursor.getInt(_cursorIndexOfShakeColor);
        final Date _tmpCheckinTime;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCheckinTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCheckinTime);
        }
        _tmpCheckinTime = DateConverter.fromTimestamp(_tmp);
        final Date _tmpCheckoutTime;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCheckoutTime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCheckoutTime);
        }
        _tmpCheckoutTime = DateConverter.fromTimestamp(_tmp_1);
        final Date _tmpExpireTime;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfExpireTime)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfExpireTime);
        }
        _tmpExpireTime = DateConverter.fromTimestamp(_tmp_2);
        final boolean _tmpHasExit;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfHasExit);
        _tmpHasExit = _tmp_3 != 0;
        final boolean _tmpIsCustom;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsCustom);
        _tmpIsCustom = _tmp_4 != 0;
        final String _tmpRapidTestId;
        if (_cursor.isNull(_cursorIndexOfRapidTestId)) {
          _tmpRapidTestId = null;
        } else {
          _tmpRapidTestId = _cursor.getString(_cursorIndexOfRapidTestId);
        }
        final boolean _tmpWasUidRequired;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfWasUidRequired);
        _tmpWasUidRequired = _tmp_5 != 0;
        _item = new EventVisit(_tmpVisitId,_tmpName,_tmpLocationId,_tmpMetainfo,_tmpShakeColor,_tmpCheckinTime,_tmpCheckoutTime,_tmpExpireTime,_tmpHasExit,_tmpIsCustom,_tmpRapidTestId,_tmpWasUidRequired);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EventVisit> getAllRapidTestEvents() {
    // Keeps only visits linked to a rapid test. Visits whose rapid_test_id is NULL are left out,
    // so every returned item carries a non-null rapid test id.
    final String _sql = "SELECT * from TABLE_EVENTS WHERE rapid_test_id IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfVisitId = CursorUtil.getColumnIndexOrThrow(_cursor, "visit_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "location_id");
      final int _cursorIndexOfMetainfo = CursorUtil.getColumnIndexOrThrow(_cursor, "location_metainfo");
      final int _cursorIndexOfShakeColor = CursorUtil.getColumnIndexOrThrow(_cursor, "shake_color");
      final int _cursorIndexOfCheckinTime = CursorUtil.getColumnIndexOrThrow(_cursor, "checked_in_time");
      final int _cursorIndexOfCheckoutTime = CursorUtil.getColumnIndexOrThrow(_cursor, "checked_out_time");
      final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expire");
      final int _cursorIndexOfHasExit = CursorUtil.getColumnIndexOrThrow(_cursor, "has_exit");
      final int _cursorIndexOfIsCustom = CursorUtil.getColumnIndexOrThrow(_cursor, "is_custom");
      final int _cursorIndexOfRapidTestId = CursorUtil.getColumnIndexOrThrow(_cursor, "rapid_test_id");
      final int _cursorIndexOfWasUidRequired = CursorUtil.getColumnIndexOrThrow(_cursor, "was_uid_required");
      // When no visit has a rapid test id, the result is an empty list rather than null.
      final List<EventVisit> _result = new ArrayList<EventVisit>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final EventVisit _item;
        final String _tmpVisitId;
        if (_cursor.isNull(_cursorIndexOfVisitId)) {
          _tmpVisitId = null;
        } else {
          _tmpVisitId = _cursor.getString(_cursorIndexOfVisitId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpLocationId;
        if (_cursor.isNull(_cursorIndexOfLocationId)) {
          _tmpLocationId = null;
        } else {
          _tmpLocationId = _cursor.getString(_cursorIndexOfLocationId);
        }
        final String _tmpMetainfo;
        if (_cursor.isNull(_cursorIndexOfMetainfo)) {
          _tmpMetainfo = null;
        } else {
          _tmpMetainfo = _cursor.getString(_cursorIndexOfMetainfo);
        }
        final int _tmpShakeColor;
        _tmpShakeColor = _cursor.getInt(_cursorIndexOfShakeColor);
        final Date _tmpCheckinTime;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCheckinTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCheckinTime);
        }
        _tmpCheckinTime = DateConverter.fromTimestamp(_tmp);
        final Date _tmpCheckoutTime;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCheckoutTime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCheckoutTime);
        }
        _tmpCheckoutTime = DateConverter.fromTimestamp(_tmp_1);
        final Date _tmpExpireTime;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfExpireTime)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfExpireTime);
        }
        _tmpExpireTime = DateConverter.fromTimestamp(_tmp_2);
        final boolean _tmpHasExit;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfHasExit);
        _tmpHasExit = _tmp_3 != 0;
        final boolean _tmpIsCustom;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsCustom);
        _tmpIsCustom = _tmp_4 != 0;
        final String _tmpRapidTestId;
        if (_cursor.isNull(_cursorIndexOfRapidTestId)) {
          _tmpRapidTestId = null;
        } else {
          _tmpRapidTestId = _cursor.getString(_cursorIndexOfRapidTestId);
        }
        final boolean _tmpWasUidRequired;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfWasUidRequired);
        _tmpWasUidRequired = _tmp_5 != 0;
        // Uses the same argument order as the other two readers. A change to EventVisit's
        // constructor must be made in all three copies of this row mapping.
        _item = new EventVisit(_tmpVisitId,_tmpName,_tmpLocationId,_tmpMetainfo,_tmpShakeColor,_tmpCheckinTime,_tmpCheckoutTime,_tmpExpireTime,_tmpHasExit,_tmpIsCustom,_tmpRapidTestId,_tmpWasUidRequired);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
