/*
 * Links the register screen to the login service and the data service manager, both obtained from
 * DataServiceProvider with the given context. The constructor subscribes to the manager's new-user
 * notification and forwards each user to the screen's callback. New registrations go to the login
 * service, while local edits are saved through the manager.
 */
package de.obvolor.letmepass.ui.register;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import de.obvolor.letmepass.dataservices.IDataServiceManager;
import de.obvolor.letmepass.dataservices.provider.DataServiceProvider;
import de.obvolor.letmepass.dataservices.services.login.ILoginService;
import de.obvolor.letmepass.dataservices.webservices.dtos.RegisterUserDto;
import de.obvolor.letmepass.model.databaseObjects.User;

public class RegisterViewModel extends ViewModel {
    public static String TAG = "RegisterViewModel";

    private IDataServiceManager _manager;
    private ILoginService _loginService;
    private Context _context;


    public RegisterViewModel(Context context, RegisterViewModelCallback callback) {
        _context = context;
        _loginService = DataServiceProvider.Instance().getLoginService(_context);
        _manager = DataServiceProvider.Instance().getDataServiceManager(_context);
        // When no callback was given, the notification is dropped.
        _manager.setNewUserCallback(user -> {
            if(callback != null){
                callback.onNewUser(user);
            }
        });
    }

    User getCurrentUser(){
        return _manager.getCurrentUserReadable();
    }

    void makeUserRegistrationRequest(String salutation, String firstname, String lastname, String phonenumber, String emailAddress,
                                     String country, String zipCode, String city, String address, String fbToken) {
        // The DTO carries only phone and email; the other details reach the login service as
        // separate arguments.
        RegisterUserDto dto = new RegisterUserDto(phonenumber, emailAddress);
        _loginService.sendRegistrationRequest(dto, emailAddress, phonenumber, salutation, firstname, lastname, country, zipCode, city, address);
    }

    void clearUnverifiedUser(){
        _manager.deleteUser();
    }

    void changeUserData(User userData){
        // The last argument is the inverse of the validated flag.
        _manager.saveUserInDatabase(userData.getEmailAddress(), userData.getTelefonNumber(), userData.getRegisterToken(),
                userData.getSalutation(),userData.getFirstName(), userData.getLastName(), userData.getCountryCode(),
                userData.getZipCode(), userData.getCity(), userData.getAddress(), userData.getUid(), !userData.getIsValidated());

        // A validated user is also marked validated again after the save.
        if(userData.getIsValidated()){
            _manager.validateUser();
        }
    }
}
