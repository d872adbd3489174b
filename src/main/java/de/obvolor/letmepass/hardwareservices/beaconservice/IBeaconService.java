package de.obvolor.letmepass.hardwareservices.beaconservice;

public interface IBeaconService {

    /**
     * Returns false when Bluetooth is unavailable or off; true when already scanning.
     */
    boolean startScan();
    void stopScan();
    void registerCallback(BeaconServiceCallback callback);
}
