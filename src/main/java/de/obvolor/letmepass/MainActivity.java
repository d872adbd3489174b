/*
 * Hosts the app's single-activity UI: a navigation drawer over one container, whose base screen is
 * chosen by a small state machine held in _fragState. nextFragment moves that state from terms of
 * service through registration and verification to the main and access screens. State screens
 * replace the container after the back stack is cleared, while drawer pages and other extra
 * screens are stacked on top and removed by back presses. The view model supplies the user, config
 * and services, and reports config, errors and missing data back through the callback methods.
 * Each resume handles a pending deep link or notification event and re-checks the app version
 * against the stored config.
 */
package de.obvolor.letmepass;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.navigation.NavigationView;

import de.obvolor.letmepass.common.utils.enums.ENotificationEvent;
import de.obvolor.letmepass.common.utils.enums.EResponseStatusCode;
import de.obvolor.letmepass.dataservices.webservices.ErrorObject;
import de.obvolor.letmepass.model.ConfigObject;
import de.obvolor.letmepass.model.databaseObjects.User;
import de.obvolor.letmepass.ui.IViewManager;
import de.obvolor.letmepass.ui.ViewModelFactory;
import de.obvolor.letmepass.ui.access.AccessFragment;
import de.obvolor.letmepass.ui.boarding.BoardingFragment;
import de.obvolor.letmepass.ui.history.HistoryFragment;
import de.obvolor.letmepass.ui.main.MainFragment;
import de.obvolor.letmepass.ui.progressDialog.ProgressDialog;
import de.obvolor.letmepass.ui.rapidtestId.RapidTestIdFragment;
import de.obvolor.letmepass.ui.register.RegisterFragment;
import de.obvolor.letmepass.ui.settings.SettingsFragment;
import de.obvolor.letmepass.ui.vaccinationState.VaccinationStateFragment;
import de.obvolor.letmepass.ui.verification.VerificationFragment;
import de.obvolor.letmepass.ui.webview.WebFragment;

import java.util.List;

/**
 * Serves both as the view manager the fragments drive and as the callback the view model reports
 * to; this activity is passed to the ViewModelFactory twice.
 */
public class MainActivity extends AppCompatActivity implements IViewManager, MainActivityCallback {

    /**
     * Steps of the onboarding flow. INIT exists only before the first nextFragment call, and no
     * later transition returns to it.
     */
    enum FragmentState{
        TERMSOFSERVICE,
        REGISTER,
        VERIFY,
        MAIN,
        ACCESS,
        INIT
    }

    /**
     * Current base screen. nextFragment and goBack read it to pick the next screen, and
     * _updateDrawer reads it to lock or unlock the drawer.
     */
    private FragmentState _fragState = FragmentState.INIT;

    /**
     * the drawer
     */
    private DrawerLayout _drawer;


    /**
     * Fragment shown through requiredFragment, if any. goBack uses it so a back press does not pop
     * that fragment, and removeRequiredFragment resets it to null.
     */
    private Fragment _requiredFragment = null;

    public static String TAG = MainActivity.class.getSimpleName();
    private MainActivityViewModel _viewModel;
    private ProgressDialog _progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState stops the fragment manager from restoring
        // earlier fragments, so after a recreation the flow restarts from INIT and nextFragment
        // builds the screen again.
        super.onCreate(null);

        // FLAG_SECURE keeps the window out of screenshots, screen recordings and non-secure
        // displays.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // The view model is created before the layout is inflated, so the data services are
        // available when the first screen is chosen below.
        _viewModel = ViewModelProviders.of(this, new ViewModelFactory(this,this)).get(MainActivityViewModel.class);
        _progressDialog = new ProgressDialog(this);
        // Shows the progress dialog while the data service manager reports loading and hides it
        // otherwise. The Boolean is unboxed, so the observer expects a non-null value.
        _viewModel.getDataServiceManager().getIsLoading().observe(this, state -> {
                    if (state) {
                        _progressDialog.show();
                    } else {
                        _progressDialog.dismiss();
                    }
                });

        // The theme is set before setContentView so the inflated layout uses it.
        this.setTheme(R.style.AppTheme);
        setContentView(R.layout.main_activity);
        _drawer = findViewById(R.id.drawer_layout);
        NavigationView nav = findViewById(R.id.nav_view);


        nav.setNavigationItemSelectedListener(menuItem -> {
            return _handleNavigationDrawerMenu(menuItem);
        });
        // _fragState is still INIT here, so the drawer starts locked closed until the main screen
        // is reached.
        _updateDrawer(_fragState);

        // From INIT this shows boarding when the terms are not accepted; otherwise it shows the
        // screen that matches the stored user.
        nextFragment(); // show the first page
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // save the fresh intent to access it afterwards
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        _checkForAppUpdates();
        Intent intent = getIntent();

        if (intent != null) {

            if (intent.getData() != null) { // deep link: qr check-in or uid update
                // The data string is split on '/'. The second-last part selects the action and the
                // last part is its value. For a string ending in /qr/abc, indicator is "qr" and
                // abc is passed on as the location uuid. At least two parts are expected.
                String [] slices = intent.getDataString().split("/");
                String indicator = slices[slices.length - 2];
                switch (indicator){
                    case "qr":
                        String locationUuid = slices[slices.length - 1];
                        _viewModel.checkinViaIntent(locationUuid);
                        break;
                    case "uid":
                        User currentUser = _viewModel.getCurrentUser();
                        // A uid link is ignored while no user is stored.
                        if ( currentUser != null) {
                            String uid = slices[slices.length - 1];
                            if (uid.equals("x")) // "x" stands for an empty uid
                                uid = "";
                            _viewModel.storeUid(uid);
                            Toast.makeText(getBaseContext(), this.getString(R.string.toast_uid_updated), Toast.LENGTH_LONG).show();
                        }
                        break;
                }
                // onResume reads the same intent again on later resumes, so clearing the data
                // stops the link from being handled twice.
                intent.setData(null);
            }

            if (intent.hasExtra("event")) {
                // Any event other than RECHECK_RAPID_TEST is consumed without action.
                ENotificationEvent event = ENotificationEvent.fromString(intent.getStringExtra("event"));
                switch (event) {
                    case RECHECK_RAPID_TEST:
                        _viewModel.recheckRapidTest();
                        break;
                    default:
                        break;
                }
                // handled once, so a later resume does not recheck again
                intent.removeExtra("event");
            }

        }
    }

    @Override
    public void onBackPressed() {
        // close drawer if open, otherwise process back press
        if (_drawer.isDrawerOpen(GravityCompat.START))
            _drawer.closeDrawer(GravityCompat.START);
        else
            this.goBack();

    }

    @Override
    public void optionalFragment(Fragment frag) {
        // The screen is added over the current one with an unnamed back-stack entry, so a back
        // press removes it. commitAllowingStateLoss lets this run even after the state is saved,
        // but the transaction is then not part of the saved state.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        transaction.add(R.id.container, frag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void requiredFragment(Fragment frag) {
        // Any earlier required fragment is popped first, so at most one is tracked at a time. The
        // back-stack entry is named after the fragment's class, which goBack compares to detect it
        // on top. Unlike optionalFragment, this uses plain commit, which throws if the state is
        // already saved.
        removeRequiredFragment();
        _requiredFragment = frag;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(frag.getClass().getName());
        transaction.add(R.id.container, frag);
        transaction.commit();
    }

    @Override
    public void removeRequiredFragment() {
        if ( _requiredFragment != null) {
            // pop the required fragment and every fragment after it
            boolean foundRequiredFragment = false;
            List<Fragment> list = getSupportFragmentManager().getFragments();
            // One pop is queued for each fragment from the required one to the end of the list.
            // popBackStack is asynchronous, so the list does not change while it is walked. For
            // example, if the required fragment has one fragment after it, two pops are queued and
            // the two newest entries are removed.
            for ( Fragment fragment : list) {
                if (fragment == _requiredFragment)
                    foundRequiredFragment = true;
                if(foundRequiredFragment) {
                    getSupportFragmentManager().popBackStack();
                }
            }
            _requiredFragment = null;
        }
    }

    @Override
    public void resetToStart() {
        // Shows boarding directly and sets TERMSOFSERVICE, so the next nextFragment call continues
        // with user selection.
        _showStateFragment(BoardingFragment.newInstance(this));
        _fragState = FragmentState.TERMSOFSERVICE;

    }

    @Override
    public void nextFragment() {
        // Each call advances one step. INIT goes to boarding or user selection; TERMSOFSERVICE and
        // REGISTER re-evaluate the stored user; VERIFY goes to MAIN; MAIN and ACCESS toggle each
        // other. For example, after a successful verification VERIFY becomes MAIN and the rapid
        // test advice is offered unforced.
        switch (_fragState){
            case INIT:
                if (!_viewModel.getDataServiceManager().isTosAccepted()) { // terms of service not accepted yet
                    _showStateFragment(BoardingFragment.newInstance(this));
                    _fragState = FragmentState.TERMSOFSERVICE;
                }else
                    _decideUserFragment();
                break;
            case TERMSOFSERVICE:
                _decideUserFragment();
                break;
            case REGISTER:
                _decideUserFragment();
                break;
            case VERIFY:
                _showStateFragment(MainFragment.newInstance(this));
                // runOnUiThread runs the dialog and the drawer update at once when called on the
                // UI thread and queues them otherwise, so nextFragment can be called from any
                // thread.
                runOnUiThread(() -> {
                    _showRapidTestAdvice(false);
                });
                _fragState = FragmentState.MAIN;
                break;
            case MAIN:
                _showStateFragment(AccessFragment.newInstance(this));
                _fragState = FragmentState.ACCESS;
                break;
            case ACCESS:
                _showStateFragment(MainFragment.newInstance(this));
                _fragState = FragmentState.MAIN;
                break;
            default:
                break;
        }
        runOnUiThread(() -> _updateDrawer(_fragState));
    }

    private void _showStateFragment(Fragment fragment) {

        // Does nothing when the state is already saved or the manager is destroyed, because commit
        // would then throw.
        if ( !getSupportFragmentManager().isStateSaved() && !getSupportFragmentManager().isDestroyed()) {
            //TODO pop backstack at once
            for ( int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); ++i) {
                // popBackStack only queues the pop, so the count stays the same during the loop
                // and one pop is queued per entry. The queued pops run before the replace below.
                getSupportFragmentManager().popBackStack();
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            // replace removes whatever the container holds and installs the new state fragment
            // without a back-stack entry, so back cannot return to the previous state screen.
            transaction.replace(R.id.container, fragment);
            transaction.commit();
        }
    }

    private void _updateDrawer(FragmentState state) {
        // Only MAIN lets the drawer be opened. Every other state, ACCESS included, locks it
        // closed.
        if (state == FragmentState.MAIN)
            _drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        else {
            _drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    private void _decideUserFragment() {
        // With no stored user this shows registration. An unvalidated user goes to verification,
        // and a validated user goes to the main screen with the unforced rapid test advice.
        if (_viewModel.getCurrentUser() != null) {
            if (_viewModel.getCurrentUser().getIsValidated()) {
                _showStateFragment(MainFragment.newInstance(this));
                _fragState = FragmentState.MAIN;
                _showRapidTestAdvice(false);
            } else {
                _showStateFragment(VerificationFragment.newInstance(this));
                _fragState = FragmentState.VERIFY;
            }
        } else {
            _showStateFragment(RegisterFragment.newInstance(this));
            _fragState = FragmentState.REGISTER;
        }
    }

    @Override
    public synchronized void goBack() {
        runOnUiThread(() -> {
            FragmentManager fragmentManager = getSupportFragmentManager();
            boolean popLast = false;
            // When a required fragment is tracked, the name of the newest back-stack entry is
            // compared with its class name. A match sets popLast, which skips the normal pop so
            // the required fragment stays. If reading the entry throws
            // ArrayIndexOutOfBoundsException, the back press is dropped after logging.
            if (_requiredFragment != null) {
                try {
                    String tag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
                    // tag of last fragment in back stack
                    if (tag != null && tag.equals(_requiredFragment.getClass().getName())) {
                        popLast = true;
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                    return;
                }
            }
            // With entries left and no required fragment on top, the newest entry is popped
            // immediately. Otherwise back acts as on a root screen: from VERIFY it returns to
            // registration, and from any other state it asks whether to close the app. For
            // example, a required fragment on top in MAIN leads to the close dialog.
            if (fragmentManager.getBackStackEntryCount() > 0 && !popLast) {
                getSupportFragmentManager().popBackStackImmediate();
            } else {
                if ( _fragState == FragmentState.VERIFY ) {
                    _showStateFragment(RegisterFragment.newInstance(this));
                    _fragState = FragmentState.REGISTER;
                } else {
                    _closeApp();
                }
            }
        });

    }

    @Override
    public void onConfig(ConfigObject config) {
        // save config
        _viewModel.setConfigObject(config);
        // The config can arrive after onResume has already run its check, so the update check is
        // repeated once the config is stored.
        _checkForAppUpdates();
    }

    @Override
    public void onError(ErrorObject error) {
        if(error != null) {

            // A missing-uid error forces the rapid test advice even if the user chose to hide it.
            // Every other error shows its message as a toast. Both are posted with runOnUiThread,
            // so this may be called from any thread.
            if (EResponseStatusCode.fromInteger(error.getErrorCode()).equals(EResponseStatusCode.CUSTOM_MISSING_UID)) {
                runOnUiThread(() ->
                        _showRapidTestAdvice(true));
            } else {
                runOnUiThread(() ->
                        Toast.makeText(this, error.getErrorMessage(), Toast.LENGTH_LONG).show()
                );
            }
        }
    }

    @Override
    public void onMissingInfo() {
        _showEnterMoreInformationDialog();
    }

    public void onOpenDrawerDesired(View view) {
        if (!_drawer.isDrawerOpen(Gravity.START)) {
            _drawer.openDrawer(Gravity.START);
        } else {
            _drawer.closeDrawer(Gravity.START);
        }
    }

    public void onOpenQrDesired(View view) {
        // The id screen opens when the user is checked in or has no uid yet. Only a user who has a
        // uid and is not checked in gets the already-registered dialog instead.
        if(_viewModel.isCheckedIn() || !_viewModel.hasUid()) {
            this.optionalFragment(RapidTestIdFragment.newInstance(this));
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dlg_uid_registered_title);
            builder.setMessage(R.string.dlg_uid_registered);
            builder.setCancelable(true);

            builder.setPositiveButton(
                    R.string.dlg_okay,
                    null);

            builder.show();
        }
    }

    private Fragment _createWebView(String url) {
        // The url travels in the fragment's arguments under WebFragment.linkKey.
        Fragment fragment = WebFragment.newInstance();
        Bundle extras = new Bundle();
        extras.putString(WebFragment.linkKey, url);
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * Asks the user if he desires to close the app
     */
    private void _closeApp() {
        // Yes finishes the activity and then ends the process with System.exit(0). No only
        // dismisses the dialog.
        runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.dlg_close_app);
            builder.setNegativeButton(
                    R.string.dlg_no,
                    null);
            builder.setPositiveButton(
                    R.string.dlg_yes,
                    (dialog, which) -> {
                        finish();
                        System.exit(0);
                    });

            builder.show();
        });
    }

    private void _showNoConnectionToast() {
        Toast.makeText(this, R.string.no_connection, Toast.LENGTH_LONG).show();
    }

    private void _checkForAppUpdates() {
        if (_viewModel.getConfig() != null) {
            // A version of 0 means the config sets no limit. A minimum above this build's
            // VERSION_CODE shows a dialog that cannot be dismissed by back or an outside tap, and
            // its button opens the download page. Otherwise, a newest version above VERSION_CODE
            // offers an optional update. For example, with VERSION_CODE 80, a minimum of 85 forces
            // the dialog, while a minimum of 0 and a newest of 82 offers the optional one.
            if (_viewModel.getConfig().config.getMinimalAllowedAppVersion() !=0 && _viewModel.getConfig().config.getMinimalAllowedAppVersion() > BuildConfig.VERSION_CODE) {
                runOnUiThread(() -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.dlg_version_too_old);
                    builder.setCancelable(false);

                    builder.setPositiveButton(
                            R.string.dlg_okay,
                            (dialog, which) -> {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/download/"));
                                startActivity(browserIntent);
                            });

                    builder.show();
                });
            } else if (_viewModel.getConfig().config.getNewestAppVersion() != 0 && _viewModel.getConfig().config.getNewestAppVersion() > BuildConfig.VERSION_CODE) {
                runOnUiThread(() -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.dlg_newer_version_avaiable);
                    builder.setCancelable(true);
                    builder.setNegativeButton(R.string.dlg_no, (dialog, which) -> dialog.cancel());
                    builder.setPositiveButton(
                            R.string.dlg_yes,
                            (dialog, which) -> {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/download/"));
                                startActivity(browserIntent);
                            });
                    builder.show();
                });
            }
        }
    }

    private void _showEnterMoreInformationDialog()
    {
        runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.postal_address_required);
            builder.setCancelable(true);
            builder.setPositiveButton(
                    R.string.btn_continue,
                    (dialog, which) -> {

                        // Continue clears the stack and shows registration so the missing data can
                        // be entered. It sets REGISTER, so the next nextFragment call re-evaluates
                        // the user.
                        _showStateFragment(RegisterFragment.newInstance(this));
                        _fragState = FragmentState.REGISTER;
                    });

            builder.show();
        });
    }

    private boolean _handleNavigationDrawerMenu(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.entry_item:
                // Pops every entry immediately, leaving only the current state fragment in the
                // container.
                while ( getSupportFragmentManager().getBackStackEntryCount() > 0 ) {
                    getSupportFragmentManager().popBackStackImmediate();
                }
                break;
            case R.id.vaccinated_item:
                this.optionalFragment(VaccinationStateFragment.newInstance(this));
                break;
            case R.id.history_item:
                this.optionalFragment(HistoryFragment.newInstance(this));
                break;
            case R.id.faq_item:
                // The four web pages take their urls from the server config. While no config is
                // stored, a no-connection toast is shown instead.
                if (_viewModel.getConfig() != null) {
                    this.optionalFragment(_createWebView(_viewModel.getConfig().config.getFaq()));
                } else {
                    _showNoConnectionToast();
                }
                break;
            case R.id.privacy_item:
                if (_viewModel.getConfig() != null) {
                    this.optionalFragment(_createWebView(_viewModel.getConfig().config.getDataPolicyLink()));
                } else {
                    _showNoConnectionToast();
                }
                break;
            case R.id.impressum_item:
                if (_viewModel.getConfig() != null) {
                    this.optionalFragment(_createWebView(_viewModel.getConfig().config.getImpressumLink()));
                } else {
                    _showNoConnectionToast();
                }
                break;
            case R.id.contact_item:
                if (_viewModel.getConfig() != null) {
                    this.optionalFragment(_createWebView(_viewModel.getConfig().config.getContact()));
                } else {
                    _showNoConnectionToast();
                }
                break;
            case R.id.settings_item:
                this.optionalFragment(SettingsFragment.newInstance(this));
                break;
            default:
                break;
        }

        // close drawer when item is tapped
        _drawer.closeDrawers();

        // Returning false leaves the tapped item unmarked as selected in the navigation view.
        return false;
    }

    private void _showRapidTestAdvice(boolean force) {
        // The advice shows when the stored flag asks for it and the user has no uid, or whenever
        // force is set. Unforced, each of the three buttons clears the flag so the advice is not
        // repeated; forced, the flag is left unchanged. Register opens the registration page, skip
        // only closes the dialog, and already-received asks whether to open a mail app.
        if ( _viewModel.shouldShowRapidTestAdvice() || force ) {
            new android.app.AlertDialog.Builder(this)
                    .setTitle(R.string.dlg_initial_uid_title)
                    .setMessage(R.string.dlg_initial_uid_message)
                    .setPositiveButton(R.string.dlg_initial_uid_register, (dialog, which) -> {

                        if ( !force)
                            _viewModel.hideRapidTestAdviceNextTime();

                        // The registration page url comes from a string resource and opens in
                        // whatever app handles ACTION_VIEW for it.
                        String url = getString(R.string.url_register_rapidtest_id);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    })
                    .setNeutralButton(R.string.dlg_initial_uid_skip, (dialog, which) -> {
                        if ( !force)
                            _viewModel.hideRapidTestAdviceNextTime();
                    })
                    .setNegativeButton(R.string.dlg_initial_uid_already_received, (dialog, which) -> {

                        if ( !force)
                            _viewModel.hideRapidTestAdviceNextTime();

                        new android.app.AlertDialog.Builder(this)
                                .setTitle(R.string.dlg_initial_uid_title)
                                .setMessage(R.string.dlg_initial_uid_check_mail)
                                .setPositiveButton(R.string.dlg_yes, (innerDialog, innerWhich) -> {
                                    // ACTION_MAIN with CATEGORY_APP_EMAIL opens a mail app's main
                                    // screen, picked through a chooser, rather than a new message.
                                    Intent intent = new Intent(Intent.ACTION_MAIN);
                                    intent.addCategory(Intent.CATEGORY_APP_EMAIL);
                                    startActivity(Intent.createChooser(intent, getString(R.string.dlg_initial_uid_mail_intent)));
                                })
                                .setNegativeButton(R.string.dlg_no, null)
                                .show();
                    })
                    .show();
        }
    }

}
