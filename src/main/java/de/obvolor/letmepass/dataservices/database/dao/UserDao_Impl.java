/*
 * Maps User objects to table_user rows and back. Insert and update share one binder that fills
 * positions 1 to 18 in column order, and the update adds position 19 for its WHERE clause. Each
 * write runs in a transaction that is committed only when the statement finishes, and the single
 * read builds a User from the first row through the constructor plus setters. Compiled statements
 * are held by the adapters and reused on later calls.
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

import de.obvolor.letmepass.dataservices.database.converters.LocationConverter;
import de.obvolor.letmepass.model.databaseObjects.User;

/**
 * Room DAO implementation for table_user. Every field of User has its column; the last location is
 * stored as JSON text through LocationConverter. Writes run in their own transaction, and reads
 * close their cursor in finally.
 */
@SuppressWarnings("unchecked")
public final class UserDao_Impl implements UserDao {
  private final RoomDatabase __db;

  /**
   * Compiles its INSERT on first use and reuses it for every later insertUser call.
   */
  private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  private final EntityDeletionOrUpdateAdapter<User> __updateAdapterOfUser;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUser;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // With OR REPLACE, inserting a user whose non-zero id already exists replaces that row instead
    // of failing.
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 is bound as NULL through nullif, so the database assigns the key.
        return "INSERT OR REPLACE INTO `table_user` (`id`,`salutation`,`first_name`,`last_name`,`telefon_number`,`email_address`,`country_code`,`zip_code`,`city`,`address`,`fbtoken`,`register_token`,`uid`,`tester_id`,`last_checkin_type`,`testing_status`,`is_validated`,`last_location`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        __bind(stmt, value);
      }
    };
    // OR REPLACE lets the update overwrite a row that would clash on a unique key instead of
    // aborting.
    this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // The row to change is chosen by the 19th placeholder, id.
        return "UPDATE OR REPLACE `table_user` SET `id` = ?,`salutation` = ?,`first_name` = ?,`last_name` = ?,`telefon_number` = ?,`email_address` = ?,`country_code` = ?,`zip_code` = ?,`city` = ?,`address` = ?,`fbtoken` = ?,`register_token` = ?,`uid` = ?,`tester_id` = ?,`last_checkin_type` = ?,`testing_status` = ?,`is_validated` = ?,`last_location` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        __bind(stmt, value);
        // The SET id at position 1 gets the same value, so an update never changes the key.
        stmt.bindLong(19, value.id);
      }
    };
    // Deletes every row; deleteUser relies on this to clear the stored user.
    this.__preparedStmtOfDeleteUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM table_user";
        return _query;
      }
    };
  }

  /**
   * Binds positions 1 to 18 in the column order of both statements. Null texts are stored as NULL.
   */
  private static void __bind(SupportSQLiteStatement stmt, User value) {
    // Position 1 is id; under the insert, 0 becomes NULL and the database assigns a new key.
    stmt.bindLong(1, value.id);
    // Index i binds at position i + 2: salutation (i = 0) lands at 2 and last_checkin_type (i =
    // 13) at 15, matching the column lists of both statements.
    final String[] _texts = {value.getSalutation(), value.getFirstName(), value.getLastName(),
        value.getTelefonNumber(), value.getEmailAddress(), value.getCountryCode(), value.getZipCode(),
        value.getCity(), value.getAddress(), value.getFbtoken(), value.getRegisterToken(), value.getUid(),
        value.getTesterId(), value.getLastCheckinType()};
    for (int i = 0; i < _texts.length; i++) {
      if (_texts[i] == null) {
        stmt.bindNull(i + 2);
      } else {
        stmt.bindString(i + 2, _texts[i]);
      }
    }
    stmt.bindLong(16, value.getTestingStatus());
    // true is stored as 1 and false as 0.
    stmt.bindLong(17, value.getIsValidated() ? 1 : 0);
    // The location is stored as the converter's text; a null result binds NULL.
    final String _tmp = LocationConverter.fromLocation(value.getLastLocation());
    if (_tmp == null) {
      stmt.bindNull(18);
    } else {
      stmt.bindString(18, _tmp);
    }
  }

  @Override
  public void insertUser(final User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUser.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateUser(final User user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Changes only the row whose id equals user.id; with no such row nothing is written and no
      // error is raised.
      __updateAdapterOfUser.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUser() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally, so the shared statement is handed
    // back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUser.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteUser.release(_stmt);
    }
  }

  @Override
  public User getCurrentUserImmediate() {
    final String _sql = "SELECT * FROM table_user LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final User _result;
      // Only the first row returned is read; any further rows are ignored.
      if(_cursor.moveToFirst()) {
        // The constructor takes the twelve texts from salutation to uid; id and the other columns
        // are set afterwards.
        _result = new User(__text(_cursor, "salutation"), __text(_cursor, "first_name"), __text(_cursor, "last_name"),
            __text(_cursor, "telefon_number"), __text(_cursor, "email_address"), __text(_cursor, "country_code"),
            __text(_cursor, "zip_code"), __text(_cursor, "city"), __text(_cursor, "address"), __text(_cursor, "fbtoken"),
            __text(_cursor, "register_token"), __text(_cursor, "uid"));
        _result.id = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id"));
        _result.setTesterId(__text(_cursor, "tester_id"));
        _result.setLastCheckinType(__text(_cursor, "last_checkin_type"));
        _result.setTestingStatus(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "testing_status")));
        // Any non-zero stored value counts as true.
        _result.setIsValidated(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "is_validated")) != 0);
        _result.setLastLocation(LocationConverter.fromString(__text(_cursor, "last_location")));
      } else {
        // An empty table yields null.
        _result = null;
      }
      return _result;
    } finally {
      // Closed and released in finally, so a read that throws does not leak the cursor or the
      // pooled query.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads a text column by name; a missing column throws instead of reading a wrong index.
   */
  private static String __text(Cursor _cursor, String column) {
    // Looking up by name keeps reads correct when SELECT * returns columns in a different order.
    final int _index = CursorUtil.getColumnIndexOrThrow(_cursor, column);
    return _cursor.isNull(_index) ? null : _cursor.getString(_index);
  }
}
