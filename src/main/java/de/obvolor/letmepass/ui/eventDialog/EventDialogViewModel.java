/*
 * Drives beacon scanning for the event dialog and turns each newly seen beacon into a location
 * validity check. The beacon service callback forwards missing Bluetooth to the dialog. For each
 * identifier not yet seen in the current scan, it asks the event entry service to validate a
 * beacon-type location. Starting a scan clears both the seen set and the manager's current
 * locations, which the dialog observes through getLocationListLiveData.
 */
package de.obvolor.letmepass.ui.eventDialog;

import android.app.Activity;

import androidx.lifecycle.LiveData;

import de.obvolor.letmepass.common.utils.enums.ECheckType;
import de.obvolor.letmepass.dataservices.IDataServiceManager;
import de.obvolor.letmepass.dataservices.provider.DataServiceProvider;
import de.obvolor.letmepass.dataservices.services.eventEntry.IEventEntryService;
import de.obvolor.letmepass.dataservices.webservices.dtos.LocationInfoDto;
import de.obvolor.letmepass.hardwareservices.HardwareProvider;
import de.obvolor.letmepass.hardwareservices.beaconservice.BeaconServiceCallback;
import de.obvolor.letmepass.hardwareservices.beaconservice.IBeaconService;
import de.obvolor.letmepass.model.Location;

import java.util.HashMap;
import java.util.List;

public class EventDialogViewModel {

    private IEventEntryService _eventEntryService;
    private IDataServiceManager _manager;

    private IBeaconService _beaconService;
    /**
     * Used as a set of seen beacon identifiers; every stored value is null.
     */
    private HashMap<String, Location> _beaconLocations;

    public EventDialogViewModel(Activity activity, EventDialogViewModelCallback callback) {
        _beaconService = HardwareProvider.getInstance().getBeaconService(activity);

        _beaconLocations = new HashMap<>();
        _beaconService.registerCallback(new BeaconServiceCallback() {

            @Override
            public void missingActiveBluetooth() {
                if (callback != null) {
                    callback.activateBluetooth();
                }
            }

            @Override
            public void onNewEntry(String uuid) {
                // Deduplicates within a scan, so a beacon reported repeatedly triggers one
                // validity check until the next startBeaconScan.
                if (!_beaconLocations.containsKey(uuid)) {
                    LocationInfoDto locationDto = new LocationInfoDto(uuid, ECheckType.TYPE_BEACON,"","");
                    // The service field is read when a beacon arrives, not when the callback is
                    // registered.
                    _eventEntryService.checkIfLocationIsValid(locationDto, true);
                    _beaconLocations.put(uuid, null);
                }
            }
        });

        _eventEntryService = DataServiceProvider.Instance().getEventEntryService(activity.getApplicationContext());
        _manager = DataServiceProvider.Instance().getDataServiceManager(activity.getApplicationContext());

    }


    LiveData<List<Location>> getLocationListLiveData() {
        return _manager.getCurrentLocations();
    }

    boolean startBeaconScan() {
        // Clearing first lets beacons seen in an earlier scan be checked again.
        _beaconLocations.clear();
        _manager.resetLocations();
        // Returns the service's result; the dialog ignores it.
        return _beaconService.startScan();
    }

    void stopBeaconScan() {
        _beaconService.stopScan();
    }
}
