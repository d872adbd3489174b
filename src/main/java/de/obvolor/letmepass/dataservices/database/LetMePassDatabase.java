package de.obvolor.letmepass.dataservices.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import de.obvolor.letmepass.dataservices.database.dao.CouponDao;
import de.obvolor.letmepass.dataservices.database.dao.EventVisitDao;
import de.obvolor.letmepass.dataservices.database.dao.RapidTestDao;
import de.obvolor.letmepass.dataservices.database.dao.UserDao;

/**
 * The app's Room database. Room finds the checked-in LetMePassDatabase_Impl by its name; it holds
 * the schema. The DAOs are called from the main thread, so main thread queries are allowed.
 */
public abstract class LetMePassDatabase extends RoomDatabase
{
    private static final String DATABASE_NAME = "letmepass_database";

    private static volatile LetMePassDatabase INSTANCE;

    public abstract UserDao userDao();

    public abstract EventVisitDao eventVisitDao();

    public abstract CouponDao couponDao();

    public abstract RapidTestDao rapidTestDao();

    /**
     * Created on first call; every later call returns the same instance.
     */
    public static LetMePassDatabase getDatabase(final Context context)
    {
        if (INSTANCE == null)
        {
            synchronized (LetMePassDatabase.class)
            {
                if (INSTANCE == null)
                {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), LetMePassDatabase.class, DATABASE_NAME)
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
