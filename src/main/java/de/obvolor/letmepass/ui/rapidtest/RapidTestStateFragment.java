/*
 * Shows the current user's valid rapid test result and redraws it each time the server time
 * LiveData emits a date: the date selects the test, which sets icon, background colour, texts and
 * visible buttons. A null date shows a waiting state with scrolling images. A shake detector,
 * started with the view and stopped with it, fades the result colour between a standard and a
 * location colour, swapping them each time. Buttons download the result PDF and offer to send or
 * open it, open the warning page, or go back. onActivityCreated must create the view model before
 * onStart reads it.
 */
package de.obvolor.letmepass.ui.rapidtest;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.squareup.seismic.ShakeDetector;

import de.obvolor.letmepass.R;
import de.obvolor.letmepass.common.utils.DateFormatter;
import de.obvolor.letmepass.model.RapidTestData;
import de.obvolor.letmepass.model.databaseObjects.User;
import de.obvolor.letmepass.ui.IViewManager;
import de.obvolor.letmepass.ui.ViewModelFactory;

import java.io.File;
import java.util.Date;

public class RapidTestStateFragment extends Fragment implements ShakeDetector.Listener {


    /**
     * Navigation target for the exit and warning buttons, supplied through newInstance.
     */
    private IViewManager _viewManager;
    /**
     * Colour the next shake fades from; after each fade it swaps places with _locationColor.
     */
    private int _standardColor;
    /**
     * hearShake ignores shakes while this is -1. _updateGui sets it for NEGATIVE, POSITIVE and
     * INVALID results, and back to -1 when there is no test.
     */
    private int _locationColor = -1;
    /**
     * True from the start of a colour fade until its end, so shakes during a fade are ignored.
     */
    private boolean _shakeBlocked = false;
    private ShakeDetector _shakeDetector;
    /**
     * Both loop animators are kept so a later _startAnimation can cancel them before starting new
     * ones; they are always assigned together, so checking the first is enough.
     */
    private ObjectAnimator _animation1X;
    private ObjectAnimator _animation2X;
    private RapidTestStateViewModel _viewModel;
    /**
     * Last wrong-name dialog, kept so a second one is not opened while it is still showing.
     */
    private AlertDialog _dlg;
    /**
     * Limits the wrong-name warning to once per fragment instance, however often the observer
     * fires.
     */
    private boolean _alreadyDisplayedWarning = false;

    private RapidTestStateFragment(IViewManager viewManager) {
        _viewManager = viewManager;
    }

    /**
     * Factory method. using this method the fragment can access the viewManager
     */
    public static RapidTestStateFragment newInstance( IViewManager viewManager ){
        return new RapidTestStateFragment(viewManager);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The factory hands the activity to the view model's Context constructor; the provider
        // keys the instance to this fragment.
        ViewModelFactory factory = new ViewModelFactory(getActivity());
        _viewModel = ViewModelProviders.of(this, factory).get(RapidTestStateViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The detector listens from here until onDestroyView, so shakes reach hearShake only while
        // the view exists.
        SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        _shakeDetector = new ShakeDetector(this);
        _shakeDetector.start(sensorManager);

        View view = inflater.inflate(R.layout.fragment_rapid_test_state, container, false);

        // button
        view.findViewById(R.id.btn_download).setOnClickListener((View v) -> _onDownloadBtnClicked(v));
        view.findViewById(R.id.btn_exit).setOnClickListener((View v) -> _onExitBtnClicked(v));
        view.findViewById(R.id.btn_warn_cwa).setOnClickListener((View v) -> _onCwaBtnClicked(v));

        return view;
    }

    @Override
    public void onDestroyView() {
        // The detector started with the view stops with it.
        _shakeDetector.stop();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no current user, neither the name nor the waiting state is set here; the observer
        // below is still registered.
        User user = _viewModel.getCurrentUser();

        if( this.getView() != null && user != null ) {
            ((TextView)this.getView().findViewById(R.id.tv_userinfo_name)).setText(user.getFirstName() + " " + user.getLastName());
            _setupWaitingGui();
        }

        // The observer is bound to this fragment's lifecycle and replaces the one of an earlier
        // start. Each non-null date looks up the test and redraws. A null date shows the waiting
        // state.
        _viewModel.serverTime().removeObservers(this);
        _viewModel.serverTime().observe(this, (Date date) -> {
            if( date != null ) {
                // ask backend for current test data
                RapidTestData testData = _viewModel.getTestForDate(date);

                // display date and update test result
                TextView timeField = this.getView().findViewById(R.id.tv_timestamp);
                timeField.setText(DateFormatter.formatDateToGermanReadable(date) + " " + getString(R.string.o_clock));
                // _updateGui also stores the test as the current one in the view model, which the
                // button handlers read.
                _updateGui(testData);

                // warn once if the name on the test does not match the user
                if( testData != null && ! _viewModel.equalTestName(testData) ){
                    if( !_alreadyDisplayedWarning ){
                        _alreadyDisplayedWarning = true;
                        _displayWrongNameWarning();
                    }
                }
            } else {
                _setupWaitingGui();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the service for a fresh server date on every resume; the new value reaches the
        // observer set in onStart.
        _viewModel.updateTime();
    }

    /**
     * Two images scroll in a loop, the first from -width to 0 and the second from 0 to width, both
     * over 5000 ms. On a 1080 px wide display that is 216 px per second. The loop of an earlier
     * call is cancelled first.
     */
    private void _startAnimation(View view) {
        ImageView imageView1 = view.findViewById(R.id.iv_gif);
        ImageView imageView2 = view.findViewById(R.id.iv_gif2);


        // The display width in pixels sets how far each image travels per loop.
        Display aDisplay = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        aDisplay.getSize(size);
        int width = size.x;

        if (_animation1X != null) {
            _animation1X.cancel();
            _animation2X.cancel();
        }

        // Each animator is stored in its field for later cancellation and kept in a local for
        // setup.
        ObjectAnimator animation1X = _animation1X = ObjectAnimator.ofFloat(imageView1, "translationX", -width, 0);
        animation1X.setDuration(5000);
        animation1X.setRepeatCount(ObjectAnimator.INFINITE);
        animation1X.setInterpolator(new LinearInterpolator());
        animation1X.start();

        ObjectAnimator animation2X = _animation2X = ObjectAnimator.ofFloat(imageView2, "translationX", 0, width);
        animation2X.setDuration(5000);
        animation2X.setRepeatCount(ObjectAnimator.INFINITE);
        animation2X.setInterpolator(new LinearInterpolator());
        animation2X.start();
    }

    @Override
    public void hearShake() {
        // Ignored while no test is shown (location colour -1) or while a fade runs. Example: for
        // NEGATIVE with green as standard and location colour L, one shake fades green to L and
        // swaps them, the next fades L back to green. For POSITIVE and INVALID, and NEGATIVE
        // without a recording location, both colours are equal, so the fade shows no change.
        if (!_shakeBlocked && _locationColor != -1) {
            _doColorAnimation();
            // switch colors, so that during the next shake the colors switch back
            int tmp = _standardColor;
            _standardColor = _locationColor;
            _locationColor = tmp;
            // do not allow another color shake during the current animation is still running
            _shakeBlocked = true;
        }
    }

    private void _onExitBtnClicked( View view ){
        _viewManager.goBack();
    }

    private void _onCwaBtnClicked( View view ){
        // With no current test neither branch runs and the tap does nothing; an already warned
        // test only gets a toast.
        if( _viewModel.getCurrentTestData() != null && _viewModel.getCurrentTestData().isAlreadyWarned() ) {
            // show toast
            Toast.makeText(getContext(), R.string.toast_cwa_already_warned, Toast.LENGTH_LONG).show();
        }
        else if( _viewModel.getCurrentTestData() != null && ! _viewModel.getCurrentTestData().isAlreadyWarned() ){
            // display the CWA fragment for warning
            _viewManager.optionalFragment( new CwaWebviewFragment(_viewModel, _viewManager, _viewModel.getCurrentTestData()) );
        }
    }

    private void _onDownloadBtnClicked( View view ){
        // Asks for confirmation before downloading; the view model does nothing, and calls neither
        // consumer, when there is no current test or it has no recording location.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.dlg_download_test_result)
            .setPositiveButton(R.string.dlg_yes, (dialog, which) -> {
                _viewModel.downloadPdf( (File f) -> _onDownloadFinished(f), (String message) -> _onDownloadFailed(message) );
            })
            .setNegativeButton(R.string.dlg_no, null)
            .show();
    }

    private void _onDownloadFinished( File result ){
        // getActivity is null once the fragment is detached, which can happen while the download
        // runs; then the file is not offered.
        FragmentActivity act = getActivity();

        if( act != null ) {
            // open a chooser for sending or viewing the pdf doc
            Uri uri = FileProvider.getUriForFile(act, "de.obvolor.pass4allapp.provider", result );

            Intent send = new Intent();
            send.setAction(Intent.ACTION_SEND);
            send.setType("application/pdf");
            send.putExtra(Intent.EXTRA_STREAM, uri);
            // The grant flags let whichever app the user picks read the content URI without file
            // access of its own.
            send.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Intent open = new Intent();
            open.setAction(Intent.ACTION_VIEW);
            open.setDataAndType(uri, "application/pdf");
            open.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // The chooser lists apps for sending the PDF, and EXTRA_INITIAL_INTENTS adds the
            // viewing intent to that list so opening it is offered too.
            Intent chooser = Intent.createChooser(send, getString(R.string.open_or_send));
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{open});
            startActivity(chooser);
        }
    }

    private void _onDownloadFailed( String message ){
        FragmentActivity activity = getActivity();
        // The dialog is built on the UI thread, whatever thread reports the failure, and only
        // while the screen is attached.
        if( activity == null )
            return;
        activity.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(message)
                    .setPositiveButton(R.string.dlg_okay, null )
                    .show();
        });
    }

    private void _updateGui( RapidTestData testData ){
        // Stored first because the code below, and the warning and download handlers, read the
        // test back from the view model.
        _viewModel.setCurrentTest( testData );

        ImageView result_logo = getView().findViewById(R.id.iv_check);
        ImageButton downloadBtnView = getView().findViewById(R.id.btn_download);
        // Download and warning buttons start hidden on each redraw; only a test whose location
        // requires a uid shows download again.
        downloadBtnView.setVisibility(View.GONE);
        result_logo.setVisibility(View.VISIBLE);
        // hide warn btn for cwa app
        getView().findViewById(R.id.btn_warn_cwa).setVisibility(View.GONE);

        View color_view = getView().findViewById(R.id.result_color);
        TextView event_title = getView().findViewById(R.id.tv_event_title);
        TextView state_title = getView().findViewById(R.id.tv_state);
        TextView expire_data = getView().findViewById(R.id.tv_userinfo_expire);
        TextView recorded_data = getView().findViewById(R.id.tv_userinfo_recorded);


        // No valid test for the date: red cross, and no event or date lines.
        if( _viewModel.getCurrentTestData() == null ){
            result_logo.setImageDrawable(getResources().getDrawable(R.drawable.kreuz));
            color_view.setBackgroundColor(getResources().getColor(R.color.red));
            state_title.setText(R.string.test_result_no_tests);
            // no test, no shake colors
            _locationColor = -1;
            event_title.setText("");
            expire_data.setVisibility(View.GONE);
            recorded_data.setVisibility(View.GONE);
            event_title.setVisibility(View.GONE);
        } else {

            // Both dates use the same German readable format as the timestamp, followed by the
            // o'clock string.
            String expire = getText(R.string.tv_test_expires) + " " + DateFormatter.formatDateToGermanReadable(_viewModel.getCurrentTestData().getExpireDate()) + " " + getString(R.string.o_clock);

            String recorded = getText(R.string.tv_test_recorded) + " " + DateFormatter.formatDateToGermanReadable(_viewModel.getCurrentTestData().getRecordedDate()) + " " + getString(R.string.o_clock);

            expire_data.setText(expire);
            recorded_data.setText(recorded);

            expire_data.setVisibility(View.VISIBLE);
            recorded_data.setVisibility(View.VISIBLE);

            // override the user name display if summary is available
            if ( _viewModel.getCurrentTestData().getSummary() != null && !_viewModel.getCurrentTestData().getSummary().isEmpty()) {
                ((TextView) getView().findViewById(R.id.tv_userinfo_name)).setText( _viewModel.getCurrentTestData().getSummary());
            }

            // Each listed state sets icon, background, title and both shake colours; a state with
            // no case here keeps the colours from the previous redraw.
            switch( _viewModel.getCurrentTestData().getState() ){

                case NEGATIVE:
                    result_logo.setImageDrawable(getResources().getDrawable(R.drawable.haken));
                    color_view.setBackgroundColor(getResources().getColor(R.color.green));
                    state_title.setText(R.string.test_result_last_negative);

                    // Use green as standard color
                    _standardColor = getResources().getColor(R.color.green);
                    // Use the location color, if we have one set initially
                    if( _viewModel.getCurrentTestData().getRecordedAt() != null )
                        _locationColor = testData.getRecordedAt().getShakeColor();
                    else
                        _locationColor = _standardColor;
                    break;

                case POSITIVE:
                    result_logo.setImageDrawable(getResources().getDrawable(R.drawable.kreuz));
                    color_view.setBackgroundColor(getResources().getColor(R.color.red));
                    state_title.setText(R.string.test_result_last_positive);
                    // Use just red as color and switch to that rather than the location color
                    _standardColor = getResources().getColor(R.color.red);
                    _locationColor = getResources().getColor(R.color.red);
                    break;
                case INVALID:
                    result_logo.setImageDrawable(getResources().getDrawable(R.drawable.kreuz));
                    color_view.setBackgroundColor(getResources().getColor(R.color.grey_bg));
                    state_title.setText(R.string.test_result_last_invalid);
                    // we are invalid
                    _standardColor = getResources().getColor(R.color.grey_bg);
                    _locationColor = getResources().getColor(R.color.grey_bg);
                    break;

            }

            // if we have a recorded at
            if( _viewModel.getCurrentTestData().getRecordedAt() != null ){
                // testData and the current test are the same object here, so the event name comes
                // from the location checked above.
                event_title.setText(testData.getRecordedAt().getName());
                event_title.setVisibility(View.VISIBLE);

                // display download if the location requires a uid
                if(_viewModel.getCurrentTestData().getRecordedAt().getRequiresUid()) {
                    downloadBtnView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Hides the event and date lines, shows the device's local time instead of a server time, and
     * restarts the scrolling images.
     */
    private void _setupWaitingGui(){
        TextView event_title = getView().findViewById(R.id.tv_event_title);
        TextView expire_data = getView().findViewById(R.id.tv_userinfo_expire);
        TextView recorded_data = getView().findViewById(R.id.tv_userinfo_recorded);

        event_title.setVisibility(View.GONE);
        expire_data.setVisibility(View.GONE);
        recorded_data.setVisibility(View.GONE);

        ((TextView)getView().findViewById(R.id.tv_timestamp)).setText(DateFormatter.formatDateToGermanReadable(new Date()) + " " + getString(R.string.o_clock));

        _startAnimation(getView());
    }

    private void _doColorAnimation(){
        // Fades over 1000 ms from the current standard to the location colour, interpolating each
        // ARGB channel; hearShake swaps the two fields right after this call, and the animator has
        // already captured both values.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), _standardColor, _locationColor);
        colorAnimation.setDuration(1000);

        colorAnimation.addUpdateListener((ValueAnimator animator) -> {
            // The fade can outlast the view, so each frame checks it still exists.
            if( getView() != null ) {
                getView().findViewById(R.id.result_color).setBackgroundColor((int) animator.getAnimatedValue());
            }
        });

        // Releasing the block when the fade ends is what lets the next shake through.
        colorAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // allow another shake
                _shakeBlocked = false;
            }
        });

        colorAnimation.start();
    }

    private void _displayWrongNameWarning(){
        // A dialog already on screen is left alone rather than stacked.
        if( _dlg == null || !_dlg.isShowing() ) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.dlg_wrong_rapid_test_name)
                .setPositiveButton(R.string.dlg_okay, (dialog, id) -> dialog.dismiss());

            _dlg = builder.create();
            // Touching outside does not close it; the button dismisses it.
            _dlg.setCanceledOnTouchOutside(false);
            _dlg.show();
        }
    }

}
