/*
 * Room access interface for stored event visits. It lists all visits or only those with validation
 * status 5 to 9, fetches the visit whose isActive column matches the text true, inserts or updates
 * with replace on conflict, and clears the table.
 */
package de.obvolor.letmepass.dataservices.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import de.obvolor.letmepass.model.databaseObjects.EventVisit;

import java.util.List;

@Dao
public interface EventVisitDao
{
    @Query("SELECT * FROM table_visits")
    List<EventVisit> getAllVisitedEvents ();

    @Query("SELECT * FROM table_visits WHERE validation_status = 5 or validation_status = 6 or validation_status = 7 or validation_status = 8 or validation_status = 9")
    List<EventVisit> getAllRapidTestEvents ();

    /**
     * Single-result query: Room returns null when no row matches and the first row when several
     * do.
     */
    @Query("SELECT * FROM table_visits WHERE isActive LIKE 'true'")
    EventVisit getLastEvent ();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertNewVisit (EventVisit item);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void updateVisit (EventVisit item);

    @Query("DELETE from table_visits")
    void deleteAllEvents ();
}
