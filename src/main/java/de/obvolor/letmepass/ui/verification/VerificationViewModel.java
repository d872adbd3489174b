/*
 * Connects the verification screen to the data layer. It gets the verification service and the
 * data service manager from the shared provider, and it builds request objects from the current
 * user's register token. Outcomes are not returned from the request methods; they arrive through
 * the new-user callback registered on the manager, which forwards each user to the screen's
 * handler.
 */
package de.obvolor.letmepass.ui.verification;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import de.obvolor.letmepass.dataservices.IDataServiceManager;
import de.obvolor.letmepass.dataservices.provider.DataServiceProvider;
import de.obvolor.letmepass.dataservices.services.verification.IVerificationService;
import de.obvolor.letmepass.dataservices.webservices.dtos.SmsCodeRequestDto;
import de.obvolor.letmepass.dataservices.webservices.dtos.VerificationDto;
import de.obvolor.letmepass.model.databaseObjects.User;

public class VerificationViewModel extends ViewModel {
    public static String TAG = "VerificationViewModel";

    private Context _context;
    private IVerificationService _verificationService;
    private IDataServiceManager _manager;

    public VerificationViewModel(Context context, VerificationViewModelCallback handler) {
        this._context = context;
        this._verificationService = DataServiceProvider.Instance().getVerificationService(context);
        this._manager = DataServiceProvider.Instance().getDataServiceManager(_context);

        // A null handler is allowed; updates are then dropped instead of forwarded.
        _manager.setNewUserCallback(user -> {
            if(handler != null)
                handler.onNewUser(user);
        });
    }

    public void verifyCode(String code) {
        // The typed code is sent together with the current user's register token, which ties the
        // code to that registration.
        VerificationDto verificationDto = new VerificationDto(_manager.getCurrentUserReadable().getRegisterToken(), code);
        _verificationService.sendVerificationRequest(verificationDto);
    }

    public void resendCode() {
        // A resend carries only the register token.
        SmsCodeRequestDto codeRequest = new SmsCodeRequestDto(_manager.getCurrentUserReadable().getRegisterToken());
        _verificationService.requestNewSMSCode(codeRequest);
    }


}
