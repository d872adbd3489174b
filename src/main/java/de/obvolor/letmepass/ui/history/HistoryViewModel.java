/*
 * Gives the history screens access to stored visits and rapid tests through two services from the
 * DataServiceProvider singleton: the data service manager for stored records and the event entry
 * service for the server date. The date-dependent queries read the latest server date from its
 * LiveData and fall back to the device clock while it holds no value. Visits come back ordered
 * with the newest check-in first.
 */
package de.obvolor.letmepass.ui.history;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import de.obvolor.letmepass.dataservices.IDataServiceManager;
import de.obvolor.letmepass.dataservices.provider.DataServiceProvider;
import de.obvolor.letmepass.dataservices.services.eventEntry.IEventEntryService;
import de.obvolor.letmepass.model.Location;
import de.obvolor.letmepass.model.RapidTestData;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * ViewModel for showing event and rapid test history
 */
public class HistoryViewModel extends ViewModel {
    private IEventEntryService _eventService;
    private IDataServiceManager _dataManager;

    public HistoryViewModel(Context context) {
        DataServiceProvider provider = DataServiceProvider.Instance();
        _dataManager = provider.getDataServiceManager(context);
        _eventService = provider.getEventEntryService(context);
    }

    public void updateServerDate() {
        // Only starts the refresh; the new value is read back through getCurrentServerDate, as in
        // getTestHistory and getServerDate.
        _eventService.updateServerDate();
    }

    /**
     * Get sorted (descending by time) locations
     *
     * @return sorted list of locations
     */
    public List<Location> getEventHistory() {
        List<Location> values = _dataManager.getAllVisitedLocations();
        // Sorts the returned list in place. The comparator compares o2 to o1, so the order is
        // descending: check-ins at 10:00 and 12:00 come out as 12:00, then 10:00. Every location
        // needs a check-in time for compareTo to work.
        Collections.sort(values, (o1, o2) -> o2.getCheckinTime().compareTo(o1.getCheckinTime()));
        return values;
    }

    /**
     * Return old rapid test results
     *
     * @return list of test results
     */
    public List<RapidTestData> getTestHistory() {
        // getValue is null until the LiveData has received a date; the current device time then
        // decides which tests count as old.
        Date currentDate = _eventService.getCurrentServerDate().getValue();
        if (currentDate == null) {
            currentDate = new Date();
        }
        return _dataManager.getOldRapidTests(currentDate);
    }

    public RapidTestData getActiveRapidTest() {
        Date currentDate = _eventService.getCurrentServerDate().getValue();
        if (currentDate == null) {
            currentDate = new Date();
        }
        // Uses the same fallback, so the active test and the old tests are split at the same
        // moment.
        return _dataManager.getValidTestResult(currentDate);
    }

    public LiveData<Date> getServerDate() {
        return _eventService.getCurrentServerDate();
    }

    public void storeCustomLocation(Location location) {
        // Used both for new custom visits and for edits; the dialog carries the edited visit's id
        // in the location.
        _dataManager.saveCustomEventVisitInDatabase(location);
    }
}
