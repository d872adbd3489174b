/*
 * Shows the stored user's profile details and a shortened UID, and offers a confirmed action that
 * sends a request to delete the user's data and then returns the app to its start screen.
 * onCreateView inflates the layout, wires the delete button to a yes/no dialog and caches the text
 * views. onActivityCreated then obtains the SettingsViewModel and fills those cached views from
 * the current user. The order matters: the fields written in onActivityCreated are only set in
 * onCreateView.
 */
package de.obvolor.letmepass.ui.settings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import de.obvolor.letmepass.R;
import de.obvolor.letmepass.model.databaseObjects.User;
import de.obvolor.letmepass.ui.IViewManager;
import de.obvolor.letmepass.ui.ViewModelFactory;

public class SettingsFragment extends Fragment {
    private IViewManager _viewManager;
    private TextView _uidTv;

    /**
     * Instances are created only through newInstance, which hands over the view manager used for
     * navigation after deletion.
     */
    private SettingsFragment(IViewManager viewManager) {
        _viewManager = viewManager;
    }

    /**
     * Assigned in onActivityCreated, so the delete dialog's yes handler depends on that callback
     * having run before the button is tapped.
     */
    private SettingsViewModel _viewModel;
    private TextView _nameTv;
    private TextView _phoneTv;
    private TextView _emailTv;
    private TextView _addressTv;
    private TextView _zipTv;

    public static SettingsFragment newInstance(IViewManager vm) {
        return new SettingsFragment(vm);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstance) {
        //build the view
        var view = inflater.inflate(R.layout.settings_fragment, container, false);

        Button btnDeleteData = view.findViewById(R.id.btn_delete_data);

        // The click only opens a confirmation dialog, and nothing is deleted until the positive
        // button is pressed.
        btnDeleteData.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.dlg_delete_data)
                    .setCancelable(true)
                    .setPositiveButton(R.string.dlg_yes, (dialog, id) -> {
                        // The dialog is closed first, then the deletion request goes out through
                        // the view model, and only then does the view manager reset navigation to
                        // the start screen.
                        dialog.cancel();
                        _viewModel.deleteAllData();
                        _viewManager.resetToStart();
                    })
                    .setNegativeButton(R.string.dlg_no, (dialog, id) -> {
                        dialog.cancel();
                    });

            AlertDialog alert = builder.create();
            alert.show();
        });

        _nameTv = view.findViewById(R.id.tv_userinfo_name);
        _phoneTv = view.findViewById(R.id.tv_userinfo_phone);
        _emailTv = view.findViewById(R.id.tv_userinfo_email);
        _zipTv = view.findViewById(R.id.tv_userinfo_zip);
        _addressTv = view.findViewById(R.id.tv_userinfo_adress);
        _uidTv = view.findViewById(R.id.tv_uid);

        TextView versionTv = view.findViewById(R.id.tv_app_version);
        versionTv.setText("App-Version: 2.3.2 (80)");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //connect with viewmodel
        var context = getActivity();
        // The model is scoped to this fragment, and the factory receives the hosting activity as
        // its context.
        _viewModel = ViewModelProviders.of(this, new ViewModelFactory(context)).get(SettingsViewModel.class);

        //init the screen
        var user = _viewModel.getCurrentUser();
        // With no stored user, every text view keeps whatever the layout defines.
        if (user != null) {
            _nameTv.setText(user.getFirstName() + " " + user.getLastName());
            _phoneTv.setText(user.getTelefonNumber());
            _emailTv.setText(user.getEmailAddress());
            _zipTv.setText(user.getZipCode() + " " + user.getCity());
            _addressTv.setText(user.getAddress());

            // An empty address hides its row instead of leaving a blank line.
            if (user.getAddress().isEmpty())
                _addressTv.setVisibility(View.GONE);

            // Show the shortened UID if present
            if (user.getUid() != null && !user.getUid().isEmpty()) {
                _uidTv.setVisibility(View.VISIBLE);
                String uid = user.getUid();
                // Only the first five characters are shown, so "abcdefgh" appears as the label
                // followed by "abcde...". A UID of five characters or fewer is shown whole, still
                // followed by "...".
                if (uid.length() > 5)
                    uid = uid.substring(0, 5);
                String tv_uid_text = getString(R.string.tv_settings_uid);
                _uidTv.setText(tv_uid_text + " " + uid + "...");
            } else {
                // A missing or empty UID hides the row entirely.
                _uidTv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
