/*
 * Builds a full-screen dialog whose single button, once a continue listener is set, saves whether
 * the advice should appear again and then hands over to the listener before closing. When location
 * permission is not yet granted, the button gets a different label. setOnContinueListener has to
 * be called before the user taps, since without a listener the button does nothing.
 */
package de.obvolor.letmepass.ui.permissionExDialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.obvolor.letmepass.R;
import de.obvolor.letmepass.common.utils.PermissionChecker;
import de.obvolor.letmepass.dataservices.IDataServiceManager;
import de.obvolor.letmepass.dataservices.provider.DataServiceProvider;
import de.obvolor.letmepass.ui.IViewManager;

public class PermissionExDialog extends DialogFragment {
    private IViewManager _viewManager;
    private CheckBox _cbDoNotShowAgain;
    private Button _requestPermissionsButton;
    /**
     * Stays null until setOnContinueListener runs; the click handler checks it before doing
     * anything.
     */
    private OnContinueListener _callback = null;

    /**
     * Set callback for requesting user permissions
     */
    public void setOnContinueListener(OnContinueListener callback){
        _callback = callback;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return _buildDlg();
    }

    private Dialog _buildDlg(){
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen );

        LayoutInflater inflater = requireActivity().getLayoutInflater();
        // Inflated without a parent because the AlertDialog takes the view through setView.
        View dlgView = inflater.inflate(R.layout.permission_ex_dlg, null);

        _requestPermissionsButton = dlgView.findViewById(R.id.btn_wants_permssions);
        _cbDoNotShowAgain = dlgView.findViewById(R.id.cb_read);

        // 1. check for location permission and rename "Allow" button
        if(!PermissionChecker.checkForLocationPermission(getContext())){
            _requestPermissionsButton.setText(R.string.btn_give_permission);
        }

        _requestPermissionsButton.setOnClickListener((View v) -> {
            if (_callback != null) {
                IDataServiceManager manager = DataServiceProvider.Instance().getDataServiceManager(getContext());
                if(manager != null) {
                    // A ticked box stores false, so the advice is not shown again; if no manager
                    // is available the choice is not stored but the listener still runs.
                    manager.setShowBtAdvice( !_cbDoNotShowAgain.isChecked() );
                }
                _callback.onPermissionRequesting();
                this.dismiss();
            }
        });

        builder.setView(dlgView);

        return builder.create();
    }

    public interface OnContinueListener{
        void onPermissionRequesting();
    }
}
