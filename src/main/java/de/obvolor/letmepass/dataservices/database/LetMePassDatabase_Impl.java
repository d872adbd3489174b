/*
 * Builds and opens the app's SQLite file at schema version 1 through RoomOpenHelper, which creates
 * the user, event, coupon and rapid-test tables on a new file and stores IDENTITY_HASH beside
 * them. On every open, the handle is stored and change tracking starts for the same four tables.
 * The four DAO implementations are created once per database object, all bound to it, and the
 * getters return those same objects. clearAllTables empties every table inside one transaction.
 */
package de.obvolor.letmepass.dataservices.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import de.obvolor.letmepass.dataservices.database.dao.CouponDao;
import de.obvolor.letmepass.dataservices.database.dao.CouponDao_Impl;
import de.obvolor.letmepass.dataservices.database.dao.EventVisitDao;
import de.obvolor.letmepass.dataservices.database.dao.EventVisitDao_Impl;
import de.obvolor.letmepass.dataservices.database.dao.RapidTestDao;
import de.obvolor.letmepass.dataservices.database.dao.RapidTestDao_Impl;
import de.obvolor.letmepass.dataservices.database.dao.UserDao;
import de.obvolor.letmepass.dataservices.database.dao.UserDao_Impl;

/**
 * Room implementation of LetMePassDatabase, schema version 1. The column lists match the DAO
 * implementations; dates are stored as epoch milliseconds and the last location as JSON text.
 */
@SuppressWarnings("unchecked")
public final class LetMePassDatabase_Impl extends LetMePassDatabase {
  /**
   * Written into room_master_table on creation and passed to RoomOpenHelper as both the identity
   * and the legacy hash, so a file whose stored hash differs is refused rather than read with a
   * mismatched schema.
   */
  private static final String IDENTITY_HASH = "5f0c6a3e8d2b4c1a9e7f3b6d2a8c4e10";

  /**
   * Built while this object is constructed, with this database; userDao() and the other getters
   * always hand out these instances.
   */
  private final UserDao _userDao = new UserDao_Impl(this);

  private final EventVisitDao _eventVisitDao = new EventVisitDao_Impl(this);

  private final CouponDao _couponDao = new CouponDao_Impl(this);

  private final RapidTestDao _rapidTestDao = new RapidTestDao_Impl(this);

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1; RoomOpenHelper calls createAllTables only for a new
    // file and onOpen after each open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column order of table_user matches bind positions 1 to 18 in UserDao_Impl; booleans
        // are INTEGER NOT NULL, and nullable INTEGER columns hold the dates.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_user` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `salutation` TEXT, `first_name` TEXT, `last_name` TEXT, `telefon_number` TEXT, `email_address` TEXT, `country_code` TEXT, `zip_code` TEXT, `city` TEXT, `address` TEXT, `fbtoken` TEXT, `register_token` TEXT, `uid` TEXT, `tester_id` TEXT, `last_checkin_type` TEXT, `testing_status` INTEGER NOT NULL, `is_validated` INTEGER NOT NULL, `last_location` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_events` (`visit_id` TEXT NOT NULL, `name` TEXT, `location_id` TEXT, `location_metainfo` TEXT, `shake_color` INTEGER NOT NULL, `checked_in_time` INTEGER, `checked_out_time` INTEGER, `expire` INTEGER, `has_exit` INTEGER NOT NULL, `is_custom` INTEGER NOT NULL, `rapid_test_id` TEXT, `was_uid_required` INTEGER NOT NULL, PRIMARY KEY(`visit_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_coupons` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `code` TEXT, `valid_from` INTEGER, `expire` INTEGER, `max_checkins` INTEGER NOT NULL, `used_checkins` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_rapid_tests` (`rapid_test_id` TEXT NOT NULL, `recorded_date` INTEGER, `expire_date` INTEGER, `result` INTEGER NOT NULL, `summary` TEXT, `value` TEXT, `already_warned` INTEGER NOT NULL, PRIMARY KEY(`rapid_test_id`))");
        _db.execSQL(RoomMasterTable.CREATE_QUERY);
        // INSERT OR REPLACE keeps a single hash row even if creation runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)", new Object[]{IDENTITY_HASH});
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the four entity tables are dropped; room_master_table stays.
        _db.execSQL("DROP TABLE IF EXISTS `table_user`");
        _db.execSQL("DROP TABLE IF EXISTS `table_events`");
        _db.execSQL("DROP TABLE IF EXISTS `table_coupons`");
        _db.execSQL("DROP TABLE IF EXISTS `table_rapid_tests`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the open handle for RoomDatabase and starts invalidation tracking; without this,
        // observers of these tables are not told of writes.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // The file name comes from the builder configuration, that is letmepass_database when built by
    // LetMePassDatabase.getDatabase.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Names must match the CREATE statements; a table left out here would not notify its
    // observers.
    return new InvalidationTracker(this, "table_user", "table_events", "table_coupons", "table_rapid_tests");
  }

  @Override
  public void clearAllTables() {
    // If any DELETE throws, setTransactionSuccessful is skipped and endTransaction rolls back, so
    // all four tables are emptied or none is; the table definitions stay.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    super.beginTransaction();
    try {
      _db.execSQL("DELETE FROM `table_user`");
      _db.execSQL("DELETE FROM `table_events`");
      _db.execSQL("DELETE FROM `table_coupons`");
      _db.execSQL("DELETE FROM `table_rapid_tests`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public UserDao userDao() {
    return _userDao;
  }

  @Override
  public EventVisitDao eventVisitDao() {
    return _eventVisitDao;
  }

  @Override
  public CouponDao couponDao() {
    return _couponDao;
  }

  @Override
  public RapidTestDao rapidTestDao() {
    return _rapidTestDao;
  }
}
