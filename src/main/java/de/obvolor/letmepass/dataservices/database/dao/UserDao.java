/*
 * Declares the Room operations on table_user: insert and update with replace on conflict, delete
 * every row, and read one row with LIMIT 1, which Room returns as null when the table is empty.
 */
package de.obvolor.letmepass.dataservices.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import de.obvolor.letmepass.model.databaseObjects.User;

/**
 * Room Dao for table_user
 */
@Dao
@SuppressWarnings("unused")
public interface UserDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUser(User user);
    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateUser(User user);
    @Query("DELETE FROM table_user")
    void deleteUser();

    @Query("SELECT * FROM table_user LIMIT 1")
    User getCurrentUserImmediate();
}
