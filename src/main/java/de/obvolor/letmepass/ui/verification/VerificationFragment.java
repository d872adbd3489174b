/*
 * Shows the code-entry screen for verification, sends the typed code through the view model, and
 * moves to the next screen once a user update reports the account as validated. Clicking verify
 * sets a pending flag. onNewUser acts only while that flag is set and then clears it, so user
 * updates that arrive without a submission do nothing. The view model is assigned in
 * onActivityCreated, and both click handlers use it.
 */
package de.obvolor.letmepass.ui.verification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import de.obvolor.letmepass.R;
import de.obvolor.letmepass.model.databaseObjects.User;
import de.obvolor.letmepass.ui.IViewManager;
import de.obvolor.letmepass.ui.ViewModelFactory;

public class VerificationFragment extends Fragment implements VerificationViewModelCallback {
    private VerificationViewModel _viewModel;
    private IViewManager _viewManager;
    /**
     * True from a code submission until the next user update is handled; it gates the reaction in
     * onNewUser.
     */
    private boolean _verificationPending = false;

    public VerificationFragment(IViewManager viewManager) {
        _viewManager = viewManager;
    }

    public static VerificationFragment newInstance(IViewManager viewManager) {
        return new VerificationFragment(viewManager);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.verification_fragment, container, false);

        Button btnVerify = view.findViewById(R.id.btn_verify);

        // The code is read from the field when the button is clicked, not when the view is built;
        // an empty field shows a toast and sends no request.
        btnVerify.setOnClickListener(btnView -> {
            EditText et = getView().findViewById(R.id.et_verification_code);

            if(!et.getText().toString().isEmpty()) {
                _viewModel.verifyCode(et.getText().toString());
                _verificationPending = true;
            }
            else if(getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    Toast.makeText(getActivity().getBaseContext(), R.string.empty_validation_code, Toast.LENGTH_SHORT).show();
                });
            }
        });

        // Asks for a new code without touching the pending flag, so a user update after a resend
        // alone is ignored.
        Button btnResend = view.findViewById(R.id.btn_resend);

        btnResend.setOnClickListener(btnView -> {
            _viewModel.resendCode();
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This fragment is handed to the factory as the callback, which is how user updates reach
        // onNewUser.
        ViewModelFactory factory = new ViewModelFactory(this.getActivity(), this);
        this._viewModel = ViewModelProviders.of(this, factory).get(VerificationViewModel.class);
    }

    @Override
    public void onNewUser(User user) {
        // Example: after a code is submitted, an update whose user is not validated shows the
        // wrong-code toast; the flag is then reset either way, so a later unrelated update neither
        // navigates nor shows a toast.
        if(_verificationPending) {
            if(user.getIsValidated())
                 _viewManager.nextFragment();
            else
                if(getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        Toast.makeText(getActivity().getBaseContext(), R.string.wrong_validation_code, Toast.LENGTH_SHORT).show();
                    });
                }

            _verificationPending = false;
        }
    }
}
