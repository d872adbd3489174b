/*
 * Stores RapidTest objects in table_rapid_tests and reads them back through Room. The constructor
 * prepares an insert-or-replace adapter and two pooled statements, one that sets already_warned
 * and one that deletes every row. Each write runs its statement inside a transaction that commits
 * only if the statement finishes without throwing. getAllTests rebuilds every row into a new
 * RapidTest, converting timestamps with DateConverter and the stored 1 or 0 flag back into a
 * boolean.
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
import de.obvolor.letmepass.model.databaseObjects.RapidTest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unchecked")
public final class RapidTestDao_Impl implements RapidTestDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RapidTest> __insertionAdapterOfRapidTest;

  private final SharedSQLiteStatement __preparedStmtOfSetWarned;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllTests;

  public RapidTestDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRapidTest = new EntityInsertionAdapter<RapidTest>(__db) {
      @Override
      public String createQuery() {
        // Bind indexes follow this column list, from 1 for rapid_test_id to 7 for already_warned.
        // The status value is stored in the column named result.
        return "INSERT OR REPLACE INTO `table_rapid_tests` (`rapid_test_id`,`recorded_date`,`expire_date`,`result`,`summary`,`value`,`already_warned`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RapidTest value) {
        if (value.getTestId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTestId());
        }
        final Long _tmp;
        _tmp = DateConverter.dateToTimestamp(value.getRecordedDate());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = DateConverter.dateToTimestamp(value.getExpireDate());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        // getStatus returns a primitive int, so it needs no null check. It goes into the result
        // column, which getAllTests reads back as the status.
        stmt.bindLong(4, value.getStatus());
        if (value.getSummary() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSummary());
        }
        if (value.getValue() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getValue());
        }
        final int _tmp_2;
        // The flag is stored as 1 or 0, and getAllTests treats any nonzero value as true.
        _tmp_2 = value.getAlreadyWarned() ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
      }
    };
    this.__preparedStmtOfSetWarned = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // In SQLite, LIKE ignores case for ASCII letters by default, and % or _ inside testId act
        // as wildcards, so one call can mark several rows. Example: the pattern "ab%" marks every
        // test whose id starts with ab or AB.
        final String _query = "UPDATE table_rapid_tests SET already_warned = 1 WHERE rapid_test_id LIKE ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllTests = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from table_rapid_tests";
        return _query;
      }
    };
  }

  @Override
  public void insertNewTest(final RapidTest rapidTest) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRapidTest.insert(rapidTest);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void setWarned(final String testId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetWarned.acquire();
    int _argIndex = 1;
    // A null testId binds NULL, and NULL LIKE anything is never true, so no row gets marked.
    if (testId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, testId);
    }
    // The argument is bound before the transaction begins. The release in finally hands the pooled
    // statement back even if the update throws.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetWarned.release(_stmt);
    }
  }

  @Override
  public void deleteAllTests() {
    // Same pattern as setWarned: acquire, run inside a transaction, then release in finally after
    // endTransaction so the pooled statement is always returned.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTests.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllTests.release(_stmt);
    }
  }

  @Override
  public List<RapidTest> getAllTests() {
    // Newest recorded date comes first. SQLite ranks NULL below every value, so tests with no
    // recorded date come last.
    final String _sql = "SELECT * from table_rapid_tests ORDER BY recorded_date DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTestId = CursorUtil.getColumnIndexOrThrow(_cursor, "rapid_test_id");
      final int _cursorIndexOfRecordedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "recorded_date");
      final int _cursorIndexOfExpireDate = CursorUtil.getColumnIndexOrThrow(_cursor, "expire_date");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfAlreadyWarned = CursorUtil.getColumnIndexOrThrow(_cursor, "already_warned");
      // The list is presized with the row count. An empty table gives an empty list, never null.
      final List<RapidTest> _result = new ArrayList<RapidTest>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RapidTest _item;
        final String _tmpTestId;
        if (_cursor.isNull(_cursorIndexOfTestId)) {
          _tmpTestId = null;
        } else {
          _tmpTestId = _cursor.getString(_cursorIndexOfTestId);
        }
        final Date _tmpRecordedDate;
        final Long _tmp;
        // A NULL timestamp stays a null Long, so DateConverter.fromTimestamp can tell a missing
        // date apart from a stored 0.
        if (_cursor.isNull(_cursorIndexOfRecordedDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfRecordedDate);
        }
        _tmpRecordedDate = DateConverter.fromTimestamp(_tmp);
        final Date _tmpExpireDate;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfExpireDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfExpireDate);
        }
        _tmpExpireDate = DateConverter.fromTimestamp(_tmp_1);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final String _tmpSummary;
        if (_cursor.isNull(_cursorIndexOfSummary)) {
          _tmpSummary = null;
        } else {
          _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
        }
        final String _tmpValue;
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmpValue = null;
        } else {
          _tmpValue = _cursor.getString(_cursorIndexOfValue);
        }
        final boolean _tmpAlreadyWarned;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAlreadyWarned);
        _tmpAlreadyWarned = _tmp_2 != 0;
        // The constructor takes the expire date before the recorded date, the reverse of the
        // column order. The two Date arguments must stay in this order if this call changes.
        _item = new RapidTest(_tmpTestId,_tmpExpireDate,_tmpRecordedDate,_tmpStatus,_tmpSummary,_tmpValue,_tmpAlreadyWarned);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled query are both returned in finally, even when a column lookup
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
