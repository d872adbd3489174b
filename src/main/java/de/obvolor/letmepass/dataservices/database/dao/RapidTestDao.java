/*
 * Declares the Room operations on table_rapid_tests: insert with replace on key conflict, mark a
 * test as warned by matching its id with LIKE, delete every test, and list all tests with the
 * newest recorded date first.
 */
package de.obvolor.letmepass.dataservices.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import de.obvolor.letmepass.model.databaseObjects.RapidTest;

import java.util.List;

/**
 * Room Dao for table_rapid_tests
 */
@Dao
@SuppressWarnings("unused")
public interface RapidTestDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertNewTest(RapidTest rapidTest);
    @Query("UPDATE table_rapid_tests SET already_warned = 1 WHERE rapid_test_id LIKE :testId")
    void setWarned(String testId);
    @Query("DELETE from table_rapid_tests")
    void deleteAllTests();
    @Query("SELECT * from table_rapid_tests ORDER BY recorded_date DESC")
    List<RapidTest> getAllTests();
}
