/*
 * Creates the app's view models for a ViewModelProvider by matching the requested class exactly
 * and calling the matching constructor. Most view models receive the activity's application
 * context, and AccessViewModel receives the activity itself. Each constructor records the activity
 * plus at most one callback. So a factory passes a non-null callback only to the view model whose
 * callback type it was built with, and any other callback-taking view model gets null. Classes not
 * listed fall through to the default no-argument construction.
 */
package de.obvolor.letmepass.ui;

import android.app.Activity;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import de.obvolor.letmepass.MainActivityCallback;
import de.obvolor.letmepass.MainActivityViewModel;
import de.obvolor.letmepass.ui.access.AccessViewModel;
import de.obvolor.letmepass.ui.access.pending.RapidTestPendingViewModel;
import de.obvolor.letmepass.ui.boarding.BoardingViewModel;
import de.obvolor.letmepass.ui.camera.CameraViewModel;
import de.obvolor.letmepass.ui.camera.CameraViewModelCallback;
import de.obvolor.letmepass.ui.history.HistoryViewModel;
import de.obvolor.letmepass.ui.main.MainViewModel;
import de.obvolor.letmepass.ui.rapidtest.RapidTestStateViewModel;
import de.obvolor.letmepass.ui.rapidtestId.RapidTestIdViewModel;
import de.obvolor.letmepass.ui.register.RegisterViewModel;
import de.obvolor.letmepass.ui.register.RegisterViewModelCallback;
import de.obvolor.letmepass.ui.settings.SettingsViewModel;
import de.obvolor.letmepass.ui.vaccinationCertificate.VaccinationCertificateViewModel;
import de.obvolor.letmepass.ui.vaccinationState.VaccinationStateViewModel;
import de.obvolor.letmepass.ui.verification.VerificationViewModel;
import de.obvolor.letmepass.ui.verification.VerificationViewModelCallback;

public class ViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    /**
     * Every branch of create reads this, so it must not be null.
     */
    private final Activity _activity;

    /**
     * These callbacks stay null unless the matching constructor set them, and create passes them
     * on unchanged.
     */
    private CameraViewModelCallback _scannerVmCallback;
    private RegisterViewModelCallback _registerVmCallback;


    private MainActivityCallback _mainActivityVmCallback;
    private VerificationViewModelCallback _verificationVmCallback;



    //#region ********** constructors ********************************************

    public ViewModelFactory(Activity activity, MainActivityCallback vmCallback) {
        // The overload is chosen by the static type of the second argument. A bare null literal
        // there would be ambiguous among the four two-argument constructors.
        _activity = activity;
        _mainActivityVmCallback = vmCallback;
    }

    public ViewModelFactory(Activity activity) {
        // Leaves every callback null, so MainActivity, Register, Camera and Verification view
        // models built through this factory receive null.
        _activity = activity;
    }


    /**
     * Constructor to use, if scanner view model should be created
     */
    public ViewModelFactory(Activity activity, CameraViewModelCallback scannerVmCallback) {
        _activity = activity;
        _scannerVmCallback = scannerVmCallback;
    }

    /**
     * Constructor to use, if register view model should be created
     */
    public ViewModelFactory(Activity activity, RegisterViewModelCallback registerVmCallback) {
        _activity = activity;
        _registerVmCallback = registerVmCallback;
    }

    /**
     * Constructor to use, if verification view model should be created
     */
    public ViewModelFactory(Activity activity, VerificationViewModelCallback verificationVmCallback) {
        _activity = activity;
        _verificationVmCallback = verificationVmCallback;
    }

    //#endregion

    //#region ********** methods ************************************************

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // The comparison is by class identity, so a subclass of a listed view model does not match
        // and falls through to super.create.
        if (modelClass == MainActivityViewModel.class) {
            // The unchecked cast holds because this branch runs only when modelClass is exactly
            // the class being created.
            return (T) new MainActivityViewModel(_activity.getApplicationContext(), _mainActivityVmCallback);
        } else if (modelClass == MainViewModel.class) {
            return (T) new MainViewModel(_activity.getApplicationContext());
        } else if (modelClass == BoardingViewModel.class) {
            return (T) new BoardingViewModel(_activity.getApplicationContext());
        } else if (modelClass == RegisterViewModel.class) {
            return (T) new RegisterViewModel(_activity.getApplicationContext(), _registerVmCallback);
        } else if (modelClass == CameraViewModel.class) {
            return (T) new CameraViewModel(_activity.getApplicationContext(), _scannerVmCallback);
        } else if (modelClass == HistoryViewModel.class) {
            return (T) new HistoryViewModel(_activity.getApplicationContext());
        } else if (modelClass == SettingsViewModel.class) {
            return (T) new SettingsViewModel(_activity.getApplicationContext());
        } else if (modelClass == VerificationViewModel.class) {
            return (T) new VerificationViewModel(_activity.getApplicationContext(), _verificationVmCallback);
        } else if (modelClass == AccessViewModel.class) {
            // Unlike the other view models, this one keeps a reference to the activity itself
            // rather than the application context, so it holds onto that activity while the view
            // model lives.
            return (T) new AccessViewModel(_activity);
        } else if (modelClass == RapidTestPendingViewModel.class) {
            return (T) new RapidTestPendingViewModel(_activity.getApplicationContext());
        } else if (modelClass == RapidTestStateViewModel.class) {
            return (T) new RapidTestStateViewModel(_activity.getApplicationContext());
        } else if (modelClass == RapidTestIdViewModel.class) {
            return (T) new RapidTestIdViewModel(_activity.getApplicationContext());
        } else if (modelClass == VaccinationStateViewModel.class) {
            return (T) new VaccinationStateViewModel(_activity.getApplicationContext());
        } else if (modelClass == VaccinationCertificateViewModel.class) {
            return (T) new VaccinationCertificateViewModel(_activity.getApplicationContext());
        }

        // NewInstanceFactory instantiates any other class through its no-argument constructor and
        // throws a RuntimeException if that fails.
        return super.create(modelClass);
    }

    //#endregion
}
