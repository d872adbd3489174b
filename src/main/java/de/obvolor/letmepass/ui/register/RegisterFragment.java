/*
 * Collects the user's name, contact and address, validates them, and then either edits the stored
 * user or registers a new one. onActivityCreated builds the view model with this fragment as its
 * callback and pre-fills the form from any stored user. When that user is validated it locks the
 * fields, and in every case it relabels the button to continue. On click, trimmed input passes
 * through _checkInputs. A matching email rewrites the stored record; any other email goes through
 * a confirmation dialog that sends a registration request. The view model reports the resulting
 * user through onNewUser, which moves on to the next fragment.
 */
package de.obvolor.letmepass.ui.register;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.regex.Pattern;

import de.obvolor.letmepass.R;
import de.obvolor.letmepass.model.databaseObjects.User;
import de.obvolor.letmepass.ui.IViewManager;
import de.obvolor.letmepass.ui.ViewModelFactory;

public class RegisterFragment extends Fragment implements RegisterViewModelCallback {

    private EditText _firstNameTextField;
    private EditText _lastNameTextField;
    private EditText _emailTextField;
    private EditText _phonenumberTextField;
    private EditText _cityTextField;
    private EditText _zipCodeTextField;
    private EditText _streetTextField;
    private Button _registerButton;
    private RegisterViewModel _viewModel;
    /**
     * Set in onActivityCreated. While it is null, every valid click takes the confirmation-dialog
     * path.
     */
    private User _lastUser = null;
    private IViewManager _viewManager;

    public RegisterFragment(IViewManager viewManager) {
        _viewManager = viewManager;
    }

    public static RegisterFragment newInstance(IViewManager viewManager) {
        return new RegisterFragment(viewManager);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.register_fragment, container, false);
        _registerButton = v.findViewById(R.id.btn_register);
        // The first-name field is bound to et_surname and the last-name field to et_name; keep
        // this pairing when changing the layout.
        _firstNameTextField = v.findViewById(R.id.et_surname);
        _lastNameTextField = v.findViewById(R.id.et_name);

        _streetTextField = v.findViewById(R.id.et_street);
        _zipCodeTextField = v.findViewById(R.id.et_plz);
        _cityTextField = v.findViewById(R.id.et_city);



        _phonenumberTextField = v.findViewById(R.id.et_number);
        _emailTextField = v.findViewById(R.id.et_mail);

        _registerButton.setOnClickListener(button -> {
            // Values are trimmed so surrounding spaces count neither toward the length checks nor
            // toward the stored data.
            String firstName = _firstNameTextField.getText().toString().trim();
            String lastName = _lastNameTextField.getText().toString().trim();
            String phonenumber = _phonenumberTextField.getText().toString().trim();
            String email = _emailTextField.getText().toString().trim();
            String zipcode = _zipCodeTextField.getText().toString().trim();
            String street = _streetTextField.getText().toString().trim();
            String city = _cityTextField.getText().toString().trim();

            if(_checkInputs( firstName,  lastName,  phonenumber,  email,  zipcode,  street,  city)){
                // _checkInputs strips separators only from its own copy, so they are stripped
                // again before storing; for example "0151 234/56-78" becomes "01512345678".
                phonenumber = phonenumber.replace(" ","");
                phonenumber = phonenumber.replace("/","");
                phonenumber = phonenumber.replace("-","");

                // The same email as the stored user means an edit. The record is rebuilt with the
                // new fields but keeps the salutation, country code, register token and uid from
                // _lastUser. A changed email falls through to a new registration.
                if(_lastUser != null && email.equals(_lastUser.getEmailAddress())){
                    // Deletes the stored user before changeUserData saves the replacement.
                    _viewModel.clearUnverifiedUser();

                    User changedUser = new User(_lastUser.getSalutation(), firstName,
                            lastName, phonenumber, email, _lastUser.getCountryCode(),
                            zipcode, city, street, FirebaseInstanceId.getInstance().getToken()
                            ,_lastUser.getRegisterToken(), _lastUser.getUid());

                    // Carrying the validated flag over makes changeUserData also call
                    // validateUser.
                    if(_lastUser.getIsValidated()){
                        changedUser.setIsValidated(true);
                    }

                    _viewModel.changeUserData(changedUser);

                    // Hides the soft keyboard. getCurrentFocus can return null when no view has
                    // focus, and the resulting exception is swallowed so the edit still counts as
                    // done.
                    try {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                } else {
                    _showConfirmDialog(firstName, lastName, phonenumber, email, zipcode, street, city);
                }
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The factory receives this fragment as callback, so onNewUser fires when the manager
        // reports a new user.
        _viewModel = ViewModelProviders.of(this, new ViewModelFactory(getActivity(), this)).get(RegisterViewModel.class);

        _lastUser = _viewModel.getCurrentUser();
        if(_lastUser != null){
            _firstNameTextField.setText(_lastUser.getFirstName());
            _lastNameTextField.setText(_lastUser.getLastName());
            _streetTextField.setText(_lastUser.getAddress());
            _zipCodeTextField.setText(_lastUser.getZipCode());
            _cityTextField.setText(_lastUser.getCity());
            _phonenumberTextField.setText(_lastUser.getTelefonNumber());
            // The fields are filled before the email watcher is attached, so this prefill does not
            // reset the button label.
            _emailTextField.setText(_lastUser.getEmailAddress());

            // Identity fields of a validated user are locked. Street and city are locked only if
            // they already hold text, so missing address parts can still be entered.
            if(_lastUser.getIsValidated()){
                //set views to not editable
                _firstNameTextField.setEnabled(false);
                _firstNameTextField.setFocusable(false);

                _lastNameTextField.setEnabled(false);
                _zipCodeTextField.setEnabled(false);
                _phonenumberTextField.setEnabled(false);
                _emailTextField.setEnabled(false);

                if(!_streetTextField.getText().toString().isEmpty()){
                    _streetTextField.setEnabled(false);
                }

                if(!_cityTextField.getText().toString().isEmpty()){
                    _cityTextField.setEnabled(false);
                }
            } else {
                //discard the stored unverified user
                _viewModel.clearUnverifiedUser();
            }

            // Any edit to the email turns the label back to register, because a different email
            // leads to a new registration rather than an edit.
            _emailTextField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if(getView() != null){
                        Button button = getView().findViewById(R.id.btn_register);
                        if(button != null){
                            button.setText(R.string.btn_register);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // While a stored user was found, the button reads continue.
            if(getView() != null){
                Button button = getView().findViewById(R.id.btn_register);
                if(button != null){
                    button.setText(R.string.btn_continue);
                }
            }
        }
    }

    @Override
    public void onNewUser(User user) {
        // A null user is ignored and leaves the form on screen.
        if(user != null){
            _viewManager.nextFragment();
        }
    }

    private void _showConfirmDialog(String firstName, String lastName, String phonenumber, String email, String zipcode, String street, String city){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setTitle(R.string.dlg_check_data);

        // The message is formatted with the phone number and email so the user can check them
        // before the request is sent.
        dialogBuilder.setMessage(getString(R.string.dlg_check_data_msg, phonenumber, email));

        // Choosing no just closes the dialog and keeps the form as entered.
        dialogBuilder.setNegativeButton(R.string.dlg_no, null);

        dialogBuilder.setPositiveButton(R.string.dlg_yes, (dialog, which) -> {
            // The salutation is fixed and the country is empty, because the form has no fields for
            // them.
            _viewModel.makeUserRegistrationRequest("Herr/Frau", firstName, lastName, phonenumber, email, "", zipcode, city, street, FirebaseInstanceId.getInstance().getToken());
        });

        dialogBuilder.show();
    }

    private boolean _checkInputs(String firstName, String lastName, String phonenumber, String email, String zipcode, String street, String city){
        // Separators are removed from a local copy only, for the empty and pattern checks below.
        phonenumber = phonenumber.replace(" ","");
        phonenumber = phonenumber.replace("/","");
        phonenumber = phonenumber.replace("-","");

        // Street and city are not required; a value is rejected below only when it is a single
        // character.
        if(firstName.isEmpty() || lastName.isEmpty() || phonenumber.isEmpty() || email.isEmpty() || zipcode.isEmpty()){
            Toast.makeText(getContext(), getString(R.string.information_empty)  , Toast.LENGTH_LONG).show();
            return false;
        }

        if(firstName.length() < 2 || lastName.length() < 2 || email.length() < 2){
            Toast.makeText(getContext(), getString(R.string.no_valid_request_field_input)  , Toast.LENGTH_LONG).show();
            return false;
        }

        if(city.length() == 1){
            Toast.makeText(getContext(), getString(R.string.no_valid_request_field_input)  , Toast.LENGTH_LONG).show();
            return false;
        }

        if(street.length() == 1){
            Toast.makeText(getContext(), getString(R.string.no_valid_request_field_input)  , Toast.LENGTH_LONG).show();
            return false;
        }


        // Requires a leading +, 00 or 0 followed by 8 to 16 digits. For example "01512345678" is 0
        // plus 10 digits and passes, while "0151234" is 0 plus 6 digits and fails.
        String patternString = "^((\\+)|(00)|(0))[0-9]{8,16}$";
        boolean check = Pattern.compile(patternString).matcher(phonenumber).matches();
        if(!check){
            Toast.makeText(getContext(), getString(R.string.information_phone)  , Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }
}
