/*
 * Lets the user pick a location found by beacon scanning, or switch to QR scanning, in a dialog
 * whose content depends on device state. onCreateDialog builds one of three dialogs: a
 * missing-permission prompt, a prompt to enable location services, or the event list. Only the
 * event list arms a beacon scan. onResume starts that scan after creating the view model and
 * observing its location list, on the first resume after each onStart. Observed locations replace
 * the adapter's items and toggle the list header. onStop and onCancel stop scanning, and when the
 * user agrees to a Bluetooth enable request the scan restarts.
 */
package de.obvolor.letmepass.ui.eventDialog;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.obvolor.letmepass.R;
import de.obvolor.letmepass.common.utils.PermissionChecker;
import de.obvolor.letmepass.common.utils.enums.EPermissionRequest;
import de.obvolor.letmepass.model.Location;

public class EventDialog extends DialogFragment implements EventDialogViewModelCallback {


    /**
     * Implemented by the host to learn which list position was chosen, that QR scanning was
     * requested, or that the dialog was cancelled.
     */
    public interface OnClickListener {
        void onItemClicked(int position);
        void onQrRequested();
        void onDismissed();
    }


    private EventDialogViewModel _viewModel;
    private OnClickListener _callback = null;

    private TextView _tvRecognizedBeacons = null;

    /**
     * The adapter is created together with the dialog, so getData can resolve positions reported
     * to onItemClicked.
     */
    private EventDialogAdapter _adapter = new EventDialogAdapter();
    private View _firstLineView;
    private boolean _startScanning;
    private boolean _coldStart;
    private boolean _isForCheckout;

    public EventDialog(boolean forCheckout) {
        // Item clicks are forwarded only after a listener has been set through setOnClickListener.
        _adapter.setOnItemClickListener(position -> {
            if (_callback != null)
                _callback.onItemClicked(position);
        });
        _isForCheckout = forCheckout;
    }


    public void setOnClickListener(OnClickListener callback) {
        _callback = callback;
    }

    public Location getData(int position) {
        return _adapter.getItem(position);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reset before building, so only the event list dialog sets it back to true.
        _startScanning = false;
        return _buildDlg();
    }

    @Override
    public void onStart() {
        // Marks that the next onResume must set up the view model and observer; a resume without a
        // preceding start skips that setup.
        _coldStart = true;
        super.onStart();
    }

    @Override
    public void onResume() {
        if (_coldStart) {
            _viewModel = new EventDialogViewModel(getActivity(), this);
            // The observer is tied to the parent fragment's view lifecycle, so the parent fragment
            // must have a view while the dialog is shown.
            _viewModel.getLocationListLiveData().observe(getParentFragment().getViewLifecycleOwner(), locations -> {
                _adapter.setItems(locations.toArray(new Location[0]));
                if (getActivity() != null) {
                    // The adapter gets the new array first; the notify call is posted to the UI
                    // thread so the list redraws there.
                    getActivity().runOnUiThread(() -> _adapter.notifyDataSetChanged());
                }
                // The header views exist only when the event list dialog was built; in the two
                // prompt dialogs they stay null and this block is skipped.
                if (_tvRecognizedBeacons != null && _firstLineView != null) {
                    // An empty list hides the recognised-beacons label and its separator line.
                    if (locations.size() > 0) {
                        _tvRecognizedBeacons.setVisibility(View.VISIBLE);
                        _firstLineView.setVisibility(View.VISIBLE);

                    } else {
                        _tvRecognizedBeacons.setVisibility(View.GONE);
                        _firstLineView.setVisibility(View.GONE);
                    }
                }
            });

            if (_startScanning) {
                _viewModel.startBeaconScan();
            }

            // Cleared so that later resumes within the same start create no second view model or
            // observer.
            _coldStart = false;
        }

        super.onResume();
    }

    @Override
    public void onStop() {
        if (_viewModel != null) {
            // Null when the dialog stops before its first resume.
            _viewModel.stopBeaconScan();
        }
        super.onStop();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Removing by owner detaches every observer tied to the parent's view lifecycle on this
        // LiveData.
        _viewModel.getLocationListLiveData().removeObservers(getParentFragment().getViewLifecycleOwner());
        _viewModel.stopBeaconScan();
        if (_callback != null) {
            _callback.onDismissed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the request code used by activateBluetooth; other codes and a refusal cause no
        // action here.
        if (requestCode == EPermissionRequest.PERMISSION_BLUETOOTH.getValue()) {
            if (resultCode == Activity.RESULT_OK) {
                _viewModel.startBeaconScan();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void activateBluetooth() {
        // Launches the system prompt to switch Bluetooth on; its result arrives in
        // onActivityResult.
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(intent, EPermissionRequest.PERMISSION_BLUETOOTH.getValue());
    }

    private Dialog _buildDlg() {
        // Location permission is checked before location services, so a device lacking both sees
        // only the permission prompt.
        if (!PermissionChecker.checkForLocationPermission(this.getContext())) {
            AlertDialog.Builder missingPermissionDialog = new AlertDialog.Builder(getContext());
            missingPermissionDialog.setMessage(R.string.dlg_missing_permission)
                    .setCancelable(true)
                    .setPositiveButton(R.string.btn_qr_scan, (dialog, id) -> {
                        dismiss();
                        if (_callback != null) {
                            _callback.onQrRequested();
                        }
                    })
                    .setNegativeButton(R.string.dlg_cancel,
                            (dialog, id) -> {
                                dialog.cancel();
                                dismiss();
                            })
                    .setOnDismissListener(dialog -> {
                        dismiss();
                    });
            return missingPermissionDialog.create();
        }

        if (!PermissionChecker.checkForLocationServices(this.getContext())) {
            AlertDialog.Builder missingLocationDialog = new AlertDialog.Builder(getContext());
            missingLocationDialog.setMessage(R.string.dlg_activate_gps)
                    .setCancelable(true)
                    .setPositiveButton(R.string.dlg_to_Settings, (dialog, id) -> {
                        dialog.dismiss();
                        // Opens the system location settings screen after closing the prompt.
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    })
                    .setNegativeButton(R.string.btn_qr_scan, (dialog, id) -> {
                        dismiss();
                        if (_callback != null) {
                            _callback.onQrRequested();
                        }
                    })
                    .setOnCancelListener(dialog -> {
                        dismiss();
                    });
            return missingLocationDialog.create();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Checkout mode changes only the message text.
        if (_isForCheckout){
            builder.setMessage(R.string.dlg_selectEventOrExit);
        } else {
            builder.setMessage(R.string.dlg_selectEvent);
        }

        // Inflated with no parent because the AlertDialog supplies the container through setView.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.event_dlg, null);

        builder.setView(view);

        _tvRecognizedBeacons = view.findViewById(R.id.recognized_beacons);
        _firstLineView = view.findViewById(R.id.first_line_view);

        AlertDialog dlg = builder.create();
        // A touch outside cancels the dialog, which reaches onCancel and stops the scan.
        dlg.setCanceledOnTouchOutside(true);
        RecyclerView rv = view.findViewById(R.id.rv_events);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(_adapter);

        // The QR button notifies the host and then cancels, so onCancel also stops scanning and
        // reports onDismissed; with no listener set, the click does nothing.
        view.findViewById(R.id.btn_qr_scanning).setOnClickListener(v ->{
            if (_callback != null){
                _callback.onQrRequested();
                dlg.cancel();
            }
        });

        // Set only on this path, after the list dialog is fully built, so onResume scans only when
        // permission and location services are present.
        _startScanning = true;

        return dlg;
    }
}
