/*
 * Scans for Bluetooth LE devices and reports each one whose name contains "BLUEUP" or "BEACON"
 * through a registered callback. startScan starts a batched low-latency scan. Batches go through
 * detect, which resolves a name and records the address so each device is reported at most once
 * per scan. stopScan ends the scan and forgets the devices it found.
 */
package de.obvolor.letmepass.hardwareservices.beaconservice;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import de.obvolor.letmepass.common.utils.BleUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BeaconService implements IBeaconService {

    private boolean _scanning = false;
    private BeaconServiceCallback _callback;
    /**
     * Keyed by device address, so a device reported once is skipped for the rest of this scan. It
     * is cleared in stopScan, so a later scan reports it again.
     */
    private HashMap<String, BluetoothDevice> _foundBeacons = new HashMap<>();

    /**
     * The activity argument is not stored or used.
     */
    public BeaconService(Activity app) {
    }

    @Override
    public void registerCallback(BeaconServiceCallback callback) {
        _callback = callback;
    }

    @Override
    public boolean startScan() {

        if (!_scanning) {

            if (!isBluetoothEnabled())
                return false;
            else {

                BluetoothLeScanner scanner = BluetoothAdapter
                        .getDefaultAdapter().getBluetoothLeScanner();

                // No name criterion is set, so the filter matches any advertisement and detect
                // does the filtering.
                ScanFilter scanFilter = new ScanFilter.Builder()
                        .setDeviceName(null)
                        .build();

                List<ScanFilter> filters = new ArrayList<>();
                filters.add(scanFilter);

                // A non-zero report delay makes the scanner deliver results in batches through
                // onBatchScanResults, which is why that is the only result callback overridden.
                ScanSettings scanSettings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .setMatchMode(ScanSettings.MATCH_MODE_STICKY)
                        .setReportDelay(30)
                        .build();

                scanner.startScan(filters, scanSettings, _scanCallback);

                _scanning = true;
                return true;
            }
        }

        return true;
    }

    @Override
    public void stopScan() {

        if (_scanning) {

            BluetoothLeScanner scanner = BluetoothAdapter
                    .getDefaultAdapter().getBluetoothLeScanner();

            if (scanner != null && _scanCallback != null) {
                scanner.stopScan(_scanCallback);
                scanner.flushPendingScanResults(_scanCallback);
            }

            // Forgetting the found devices lets the next scan report the same beacons again.
            _foundBeacons.clear();
            _scanning = false;
        }
    }

    private boolean isBluetoothEnabled() {

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter == null)
            return false;

        // The callback hears about a switched-off adapter, but a device with no adapter at all
        // just gets false.
        if(!bluetoothAdapter.isEnabled()) {

            if (_callback != null)
                _callback.missingActiveBluetooth();

            return false;
        }

        return true;
    }

    private final static String BLUEUP = "BLUEUP";
    private final static String BEACON = "BEACON";

    /**
     * Returns the name of a newly seen matching device, or null for known, unnamed or non-matching
     * ones. The name is taken from the device, then from the scan record, then by parsing the raw
     * advertisement bytes.
     */
    private String detect(ScanResult result) {

        BluetoothDevice device = result.getDevice();

        if (_foundBeacons.containsKey(device.getAddress()))
            return null;

        String deviceName;

        deviceName = device.getName();

        if (deviceName == null) {

            deviceName = result.getScanRecord().getDeviceName();

            if (deviceName == null)
                deviceName = BleUtil.parseAdvertisement(result.getScanRecord().getBytes());

            if (deviceName == null)
                return null;
        }

        // Matching ignores case. For example, "MyBeacon-12" becomes "MYBEACON-12", contains
        // "BEACON", and is stored and returned once.
        if (deviceName.toUpperCase().contains(BLUEUP) ||
            deviceName.toUpperCase().contains(BEACON)) {

            _foundBeacons.put(device.getAddress(), device);
            return deviceName;
        }

        return null;
    }


    private ScanCallback _scanCallback = new ScanCallback() {

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {

            for (ScanResult sr : results) {
                // detect reads the scan record without a null check, so results without one are
                // skipped here.
                if (sr.getScanRecord() != null) {
                    String deviceName = detect(sr);
                    if (deviceName != null && _callback != null)
                        _callback.onNewEntry(deviceName);
                }
            }

            super.onBatchScanResults(results);
        }
    };

}
