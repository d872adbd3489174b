package de.obvolor.letmepass.hardwareservices.beaconservice;

/**
 * onNewEntry fires at most once per device address per scan session.
 */
public interface BeaconServiceCallback {

    void onNewEntry(String beaconName);
    void missingActiveBluetooth();
}
