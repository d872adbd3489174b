/*
 * Shows the user's current check-in and is driven by the view model's location LiveData. Each
 * update sets the event title, time, a green or red status with a check or cross, and an optional
 * ticket barcode drawer. When the location asks for extra data, a requested-fields overlay
 * replaces the status view. A second LiveData for the rapid test state pushes or removes a pending
 * screen through the view manager. Checkout goes through a confirm dialog and then, depending on
 * the location, the event dialog, a local leave or a server checkout request. A shake detector,
 * started with the view, swaps the status colour with the location colour; `_shakeBlocked` gates
 * it.
 */
package de.obvolor.letmepass.ui.access;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.squareup.seismic.ShakeDetector;

import de.obvolor.letmepass.R;
import de.obvolor.letmepass.common.utils.DateFormatter;
import de.obvolor.letmepass.common.utils.PermissionChecker;
import de.obvolor.letmepass.common.utils.enums.ECheckType;
import de.obvolor.letmepass.common.utils.enums.EPermissionRequest;
import de.obvolor.letmepass.model.Location;
import de.obvolor.letmepass.model.databaseObjects.User;
import de.obvolor.letmepass.ui.IViewManager;
import de.obvolor.letmepass.ui.ViewModelFactory;
import de.obvolor.letmepass.ui.access.pending.RapidTestPendingFragment;
import de.obvolor.letmepass.ui.access.requestedFields.RequestedFieldsView;
import de.obvolor.letmepass.ui.camera.CameraFragment;
import de.obvolor.letmepass.ui.eventDialog.EventDialog;
import de.obvolor.letmepass.ui.rapidtest.RapidTestStateFragment;
import de.obvolor.letmepass.ui.vaccinationCertificate.VaccinationCertificateFragment;

/**
 * Serves as its own shake listener and as the click listener for the checkout button, the name
 * label and the info card.
 */
public class AccessFragment extends Fragment implements ShakeDetector.Listener, View.OnClickListener {
    private AccessViewModel _viewModel;
    private IViewManager _viewManager;
    private ImageButton _checkoutBtn;
    private View _infoCard;
    /**
     * Colour currently painted on the status view; a shake animates from it to `_locationColor`,
     * and then the two are swapped so the next shake goes back.
     */
    private int _standardColor;
    /**
     * Colour a shake switches to; -1 means the user has no last location and shakes do nothing.
     */
    private int _locationColor;
    /**
     * While true, shakes are ignored; it is cleared only when an enterable location is shown
     * without requested fields, or when a colour animation ends.
     */
    private boolean _shakeBlocked;
    private EventDialog _eventDialog;
    /**
     * True only when the location has an exit and can be entered; a confirmed checkout then opens
     * the event dialog instead of checking out directly.
     */
    private boolean _eventHasExit;
    /**
     * Non-null while the requested-fields overlay is attached to the root layout; a confirmed
     * checkout then leaves locally instead of sending a server checkout.
     */
    private RequestedFieldsView _requestedFieldsView;
    /**
     * Set while the rapid test is TESTING, so the pending screen is pushed once per run instead of
     * on every repeated TESTING value.
     */
    private boolean _isWaiting;
    /**
     * Open state of the ticket drawer after the latest toggle; `_toggleTicketBarcode` flips it
     * before applying it.
     */
    private boolean _showsTicket;
    private ShakeDetector _shakeDetector;

    private AccessFragment(IViewManager viewManager) {
        _viewManager = viewManager;
    }

    public static AccessFragment newInstance(IViewManager viewManager) {
        return new AccessFragment(viewManager);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.access_fragment, container, false);
        SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        _shakeDetector = new ShakeDetector(this);
        _shakeDetector.start(sensorManager);
        _startAnimation(view);
        _isWaiting = false;
        // Shakes stay ignored until `_updateInfo` shows a location that can be entered.
        _shakeBlocked = true;

        _checkoutBtn = view.findViewById(R.id.btn_checkout);
        _infoCard = view.findViewById(R.id.info_card);
        _infoCard.setOnClickListener(this);
        // Hidden until the name label is tapped, which slides it in.
        _infoCard.setVisibility(View.INVISIBLE);
        _checkoutBtn.setOnClickListener(this);

        _eventDialog = new EventDialog(true);
        _eventDialog.setOnClickListener(new EventDialog.OnClickListener() {
            @Override
            public void onDismissed() {
            }

            @Override
            public void onItemClicked(int pos) {
                // Picking an event in the dialog cancels it by its location code as a beacon
                // check.
                String locationCode = _eventDialog.getData(pos).getLocationCode();
                _viewModel.cancelEvent(locationCode, ECheckType.TYPE_BEACON);
            }
            @Override
            public void onQrRequested() {
                AccessFragment.this._viewManager.optionalFragment(CameraFragment.getScanner(_viewManager, (code, format, usedLink) -> {
                    // Only codes opened through a link count as a checkout code; any other scanned
                    // code just shows a toast.
                    if (usedLink) {
                        _viewModel.checkOutWithQrCode(code);
                    } else {
                        Toast.makeText(getContext(), getResources().getText(R.string.qr_not_valid_event), Toast.LENGTH_LONG).show();
                    }
                    return false;
                }));
            }
        });

        ImageButton checkTestBtn = view.findViewById(R.id.btn_check_test);
        checkTestBtn.setOnClickListener(v -> {
            _onTestResultClicked(v);
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ViewModelFactory viewModelFactory = new ViewModelFactory(getActivity());
        _viewModel = ViewModelProviders.of(this, viewModelFactory).get(AccessViewModel.class);

        _viewModel.getLiveLocation().observe(getViewLifecycleOwner(), location -> {
            // A null location means there is no check-in left to show, so the view manager moves
            // to the next screen.
            if (location == null) {
                _viewManager.nextFragment();
            } else {
                if (_eventDialog != null && _eventDialog.isAdded()) {
                    _eventDialog.dismiss();
                }
                // The location is cached in the view model first, because `_updateInfo` reads the
                // requested fields and the shake colour through it.
                _viewModel.setCurrentLocation(location);
                if (_viewModel.getCurrentLocation() != null) {
                    _updateUser(_viewModel.getCurrentUser());
                }
                _updateInfo(location);
            }
        });
        _viewModel.getLiveTestingState().observe(getViewLifecycleOwner(), result -> {
            if (result != null) {
                // Final states clear the waiting flag and remove the pending screen, then fall
                // through to `default` and break. For example, TESTING, TESTING, NEGATIVE gives
                // one push and one removal, and a later TESTING pushes again.
                switch (result.getState()) {
                    case NEGATIVE:
                    case POSITIVE:
                    case INVALID:
                    case ERROR:
                        _isWaiting = false;
                        getActivity().runOnUiThread(() -> _viewManager.removeRequiredFragment());
                    default:
                        break;
                    case TESTING:
                        if (!_isWaiting) {
                            _isWaiting = true;
                            getActivity().runOnUiThread(() -> {
                                _viewManager.requiredFragment(RapidTestPendingFragment.newInstance());
                            });
                        }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // May leave an expired event before the server date is refreshed.
        _viewModel.checkIfEventExpired();
        _viewModel.updateServerDate();
        // Sets `_showsTicket` to true and then toggles it, so the drawer is closed each time the
        // screen resumes.
        _setupTicketBarcode(getView());
    }

    @Override
    public void onDestroyView() {
        // The detector started with the view stops with it.
        _shakeDetector.stop();
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == EPermissionRequest.PERMISSION_LOCATION.getValue()) {
            // Runs once the location permission request returns, whether or not it was granted.
            _eventDialog.show(getChildFragmentManager(), "EventDlg");
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void hearShake() {
        if (!_shakeBlocked && _locationColor != -1) { //no location color means use default
            // The animation runs from the current colour to the location colour; swapping the
            // fields afterwards makes the next shake animate back, and blocking waits for the
            // animation end.
            _doColorAnimation();
            int tmpColor = _standardColor;
            _standardColor = _locationColor;
            _locationColor = tmpColor;
            _shakeBlocked = true;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == _checkoutBtn.getId()) {
            // Confirmation is asked when the location can be entered or the test ended POSITIVE,
            // ERROR or INVALID; otherwise the fragment leaves locally at once, without a dialog.
            if (_viewModel.shouldLogout()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.confirm_checkout).setCancelable(
                        true).setPositiveButton(R.string.dlg_yes, (dialog, id) -> {
                    dialog.cancel();
                    // Events with an exit go through the event dialog, which needs location
                    // permission; with the overlay shown the fragment leaves locally; otherwise a
                    // checkout request goes to the server.
                    if (_eventHasExit) {
                        _showEventDlg();
                    } else if (_requestedFieldsView != null){
                        _viewModel.leaveEvent();
                    } else {
                        _viewModel.checkOutOfEvent();
                    }
                }).setNegativeButton(R.string.dlg_no, (dialog, id) -> dialog.cancel());
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                _viewModel.leaveEvent();
            }
        } else if (v.getId() == R.id.tv_name) {
            _animateInfoCard(true);
        } else if (v.getId() == R.id.info_card) {
            _animateInfoCard(false);
        }
    }

    private void _onTestResultClicked(View v) {
        // With a stored vaccination certificate, the user picks between the test result and the
        // certificate; without one, the test is shown directly.
        if (_viewModel.hasVaccinationCert()) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.dlg_view_test_result_title)
                    .setPositiveButton(R.string.dlg_view_test, (dialog, which) -> {
                        _showRapidTest();
                    })
                    .setNeutralButton(R.string.dlg_view_vaccination_cert, (dialog, which) -> {
                        _viewManager.optionalFragment(VaccinationCertificateFragment.newInstance(_viewManager));
                    })
                    .show();
        } else {
            _showRapidTest();
        }
    }

    private void _showRapidTest() {
        // A test counts as valid against the server date, or the device time if no server date is
        // known yet.
        if (_viewModel.hasValidTest()) {
            _viewManager.optionalFragment(RapidTestStateFragment.newInstance(_viewManager));
        } else {
            Toast.makeText(getContext(), R.string.test_result_no_tests, Toast.LENGTH_LONG).show();
        }
    }

    private void _startAnimation(View view) {
        ImageView ivGIF = view.findViewById(R.id.iv_gif);
        ImageView ivGIF2 = view.findViewById(R.id.iv_gif2);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        int dWidth = outSize.x;
        // Both images move one screen width every 5 s in an endless loop: the first from -width to
        // 0 and the second from 0 to width. With width 1080, they cover -1080..0 and 0..1080 side
        // by side, giving a band that scrolls without a gap.
        float from = -dWidth, to = 0;
        ObjectAnimator anim = ObjectAnimator.ofFloat(ivGIF, "translationX", from, to);
        anim.setDuration(5000);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setInterpolator(new LinearInterpolator());
        anim.start();

        ObjectAnimator anim2 = ObjectAnimator.ofFloat(ivGIF2, "translationX", to, dWidth);
        anim2.setDuration(5000);
        anim2.setRepeatCount(Animation.INFINITE);
        anim2.setInterpolator(new LinearInterpolator());
        anim2.start();
    }

    private void _showEventDlg() {
        if (!PermissionChecker.checkForLocationPermission(getContext())) {
            // The dialog is shown later from `onRequestPermissionsResult` once the request
            // returns.
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, EPermissionRequest.PERMISSION_LOCATION.getValue());
        } else {
            _eventDialog.show(getChildFragmentManager(), "EventDlg");
        }
    }

    private void _updateUser(User user) {
        if (getView() != null) {
            TextView nameTV = getView().findViewById(R.id.tv_name);
            nameTV.setOnClickListener(this);
            // The full name label also acts as a button that opens the info card.
            nameTV.setText(user.getFirstName() + " " + user.getLastName());

            _populateInfoCard(user);
        }
    }

    private void _updateInfo(Location location) {
        if (getView() != null) {
            ((TextView) getView().findViewById(R.id.tv_event_title)).setText(location.getName());
            ((TextView) getView().findViewById(R.id.tv_event_ext)).setText(location.getMetaInfo());
            ((TextView) getView().findViewById(R.id.tv_timestamp)).setText(DateFormatter.formatDateToGermanReadable(location.getCheckinTime()) + " " + getString(R.string.o_clock));
            ((TextView) getView().findViewById(R.id.tv_app_version)).setText("App-Version: 2.3.2 (80)");
            TextView errorMessage = getView().findViewById(R.id.tv_errorMessage);
            View colorView = getView().findViewById(R.id.access_color);
            ImageView check = getView().findViewById(R.id.iv_check);
            View ticketContainer = getView().findViewById(R.id.ticket_container);
            ticketContainer.setVisibility(View.INVISIBLE);

            // Both colours are reset on every update; -1 from `getShakeColor` means no last
            // location.
            _standardColor = getResources().getColor(R.color.green);
            _locationColor = _viewModel.getShakeColor();

            // Non-empty requested information turns the status grey and shows the overlay below
            // the toolbar. The overlay is added once and only refreshed on later updates;
            // otherwise any overlay is removed and the status is shown.
            if (_viewModel.getRequestedInformation() != null && _viewModel.getRequestedInformation().size() > 0) {
                colorView.setBackgroundColor(getResources().getColor(R.color.grey_bg));

                if (_requestedFieldsView == null) {
                    ConstraintLayout layout = (ConstraintLayout) getView();
                    _requestedFieldsView = new RequestedFieldsView(getContext(), _viewModel, _viewManager);

                    ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                    lp.topMargin = (int) getResources().getDimension(R.dimen.toolbar_height);
                    // Index -1 appends the overlay as the last child, so it draws above the other
                    // views.
                    layout.addView(_requestedFieldsView, -1, lp);
                } else {
                    _requestedFieldsView.displayRequestedFields();
                }
            } else {
                if (_requestedFieldsView != null) {
                    ((ConstraintLayout) getView()).removeView(_requestedFieldsView);
                    _requestedFieldsView = null;
                }

                check.setVisibility(View.VISIBLE);

                // Allowed: shakes are unlocked, a green check is shown, and the ticket drawer
                // appears only if both ticket info and format are set. Denied: a red cross and the
                // server's message are shown, and shakes stay blocked.
                if (location.getCanEnter()) {
                    _shakeBlocked = false;
                    _standardColor = getResources().getColor(R.color.green);
                    check.setImageResource(R.drawable.haken);
                    errorMessage.setVisibility(View.GONE);
                    if (location.getTicketInfo() != null && location.getTicketFormat() != null) {
                        _setupTicketContainer(location, ticketContainer);
                    }
                } else {
                    _standardColor = getResources().getColor(R.color.red);
                    check.setImageResource(R.drawable.kreuz);
                    errorMessage.setVisibility(View.VISIBLE);
                    errorMessage.setText(location.getErrorMessage());
                }

                colorView.setBackgroundColor(_standardColor);
            }
        }
        // Set even when the view is gone, so checkout still picks the right path.
        _eventHasExit = location.getHasExit() && location.getCanEnter();
    }

    private void _setupTicketContainer(Location location, View ticketContainer) {
        ticketContainer.setVisibility(View.VISIBLE);
        ((TextView) getView().findViewById(R.id.ticket_text))
                .setText(location.getTicketInfo());
        ImageView iv = getView().findViewById(R.id.ticket_barcode);
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            // An unmapped format falls back to CODE_128. Linear codes are drawn 1080×540 and QR
            // codes 1080×1080 square; if encoding fails, the image is left as it was and the error
            // is only logged.
            BarcodeFormat format = location.getTicketFormat().toZxingFormat();
            if (format == null) {format = BarcodeFormat.CODE_128;}
            int height = 540;
            if (format.equals(BarcodeFormat.QR_CODE)) {
                height = 1080;
            }
            BitMatrix bitMatrix = multiFormatWriter.encode(location.getTicketInfo(), format, 1080, height);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            iv.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        // Flips the drawer from whatever `_showsTicket` holds now, so whether it opens depends on
        // the earlier toggles.
        _toggleTicketBarcode();
    }

    private void _populateInfoCard(User user) {
        TextView firstName = _infoCard.findViewById(R.id.tv_card_firstname);
        TextView lastName = _infoCard.findViewById(R.id.tv_card_lastname);
        TextView tel = _infoCard.findViewById(R.id.tv_card_tel);
        TextView email = _infoCard.findViewById(R.id.tv_card_email);
        TextView address1 = _infoCard.findViewById(R.id.tv_card_address1);
        TextView address2 = _infoCard.findViewById(R.id.tv_card_address2);
        TextView addressAbr = _infoCard.findViewById(R.id.tv_card_address_abr);

        firstName.setText(user.getFirstName());
        lastName.setText(user.getLastName());
        tel.setText(user.getTelefonNumber());
        email.setText(user.getEmailAddress());

        // Both address lines are hidden when the city or the street is empty; the abbreviation
        // label uses INVISIBLE so it keeps its layout space.
        if (user.getCity().isEmpty() || user.getAddress().isEmpty()) {
            address1.setVisibility(View.GONE);
            address2.setVisibility(View.GONE);
            addressAbr.setVisibility(View.INVISIBLE);
        } else {
            address1.setVisibility(View.VISIBLE);
            address2.setVisibility(View.VISIBLE);
            addressAbr.setVisibility(View.VISIBLE);
            address1.setText(user.getAddress());
            address2.setText(user.getZipCode() + " " + user.getCity());
        }
    }

    private void _doColorAnimation() {
        // Blends the two ARGB values over 1 s; the listener checks the view because the animation
        // can outlive it.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), _standardColor, _locationColor);
        colorAnimation.setDuration(1000); // milliseconds

        colorAnimation.addUpdateListener(animator -> {
            if (getView() != null) {
                getView().findViewById(R.id.access_color).setBackgroundColor((int) animator.getAnimatedValue());
            }
        });
        colorAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Shakes are accepted again only after the colour change finishes.
                _shakeBlocked = false;
            }
        });
        colorAnimation.start();
    }

    private void _animateInfoCard(Boolean showInfo) {
        // Slides the card from the bottom over 500 ms, scoped to its parent; hiding uses GONE so
        // the card frees its space.
        Slide slide = new Slide(Gravity.BOTTOM);
        slide.setDuration(500);
        slide.addTarget(_infoCard);
        TransitionManager.beginDelayedTransition((ViewGroup) _infoCard.getParent(), slide);
        _infoCard.setVisibility(showInfo ? View.VISIBLE : View.GONE);
    }

    private void _setupTicketBarcode(View v) {
        _showsTicket = true;
        // Tapping the container toggles the drawer either way, while tapping the background only
        // closes an open drawer.
        v.findViewById(R.id.ticket_container).setOnClickListener((view) -> _toggleTicketBarcode());
        v.findViewById(R.id.ticket_background).setOnClickListener((view) -> {
            if (_showsTicket) {
                _toggleTicketBarcode();
            }
        });
        _toggleTicketBarcode();
    }

    private void _toggleTicketBarcode() {
        if (getView() == null) {return;}
        _showsTicket = !_showsTicket;
        View ticketBackground = getView().findViewById(R.id.ticket_background);
        View ticketContainer = getView().findViewById(R.id.ticket_container);
        View chevronDesc = getView().findViewById(R.id.iv_chevron);
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // Open: normal chevron, the background fades in and catches taps, and the container sits
        // at x 0. Closed: mirrored chevron, transparent non-clickable background, and the
        // container pushed 80% of the screen width right (1080 px gives 864 px), leaving a strip
        // visible to tap.
        if (_showsTicket) {
            chevronDesc.setScaleX(1);
            ticketBackground.animate().alpha(1.0f);
            ticketContainer.animate().translationX(0);
            ticketBackground.setClickable(true);
        } else {
            chevronDesc.setScaleX(-1);
            ticketBackground.animate().alpha(0.0f);
            ticketContainer.animate().translationX(width * 0.8f);
            ticketBackground.setClickable(false);
        }
    }
}
