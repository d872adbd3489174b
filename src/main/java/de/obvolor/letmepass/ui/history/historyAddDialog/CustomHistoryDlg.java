/*
 * Dialog for entering a custom visit or editing one: a title, notes, a start date and time, and an
 * optional end. The result is saved as a Location handed to OnSaveListener. Start and end are held
 * in two Calendars; _startTime defaults to now, and _endTime stays null until an end value is set.
 * The four date and time fields take no typing: a touch or focus opens a picker, and its result
 * goes through the matching set handler. These handlers write the Calendar, update the field text
 * and keep the end no earlier than the start. Choosing a date in a picker chains into the matching
 * time picker. In edit mode the title and start are locked.
 */
package de.obvolor.letmepass.ui.history.historyAddDialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.obvolor.letmepass.R;
import de.obvolor.letmepass.common.utils.DateFormatter;
import de.obvolor.letmepass.model.Location;
import de.obvolor.letmepass.ui.IViewManager;

import java.util.Calendar;
import java.util.Date;

public class CustomHistoryDlg extends DialogFragment {

    /**
     * Set in _buildDlg; every handler looks up its fields here, so none may run before
     * onCreateDialog has built the view.
     */
    private View dlgView = null;
    private IViewManager _viewManager;
    private OnSaveListener _callback = null;

    private Calendar _startTime = Calendar.getInstance();
    /**
     * Null means no end has been chosen; on save the location then gets no end.
     */
    private Calendar _endTime = null;
    /**
     * Null in add mode; otherwise the dialog edits this visit.
     */
    private Location _locationToEdit = null;

    public interface OnSaveListener {
        public void onSaveHistory(Location location);
    }

    public CustomHistoryDlg(final OnSaveListener callback, final Location location) {
        _callback = callback;
        _locationToEdit = location;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dlg = _buildDlg();
        // Must follow _buildDlg, because _initialValues writes into dlgView.
        _initialValues();
        return dlg;
    }

    /**
     * view is null when called from code (setup, or an end adjustment), and then no time picker is
     * chained. Example: with the end at 5 Mar 14:00, setting the start date to 6 Mar moves the end
     * date and time to the start's.
     */
    private void _startDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        final EditText startDate = dlgView.findViewById(R.id.et_start_date);
        _startTime.set(Calendar.YEAR, year);
        _startTime.set(Calendar.MONTH, monthOfYear);
        _startTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        startDate.setText(DateFormatter.formatDateToGermanReadableWithoutTime(_startTime.getTime()));
        if (_endTime != null && _endTime.before(_startTime)) {
            _endDateSet(null, _startTime.get(Calendar.YEAR), _startTime.get(Calendar.MONTH), _startTime.get(Calendar.DAY_OF_MONTH));
            _endTimeSet(null, _startTime.get(Calendar.HOUR_OF_DAY), _startTime.get(Calendar.MINUTE));
        }

        if (view != null) {
            _showTimePicker(true);
        }
    }

    public void _startTimeSet(TimePicker view, int hourOfDay, int minute) {
        final EditText startTimeFrom = dlgView.findViewById(R.id.et_start_time);
        _startTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        _startTime.set(Calendar.MINUTE, minute);
        // %02d pads both parts, so 9 and 5 show as "09:05".
        startTimeFrom.setText(String.format("%02d:%02d", hourOfDay, minute));
        // Only the end time is moved; the end date stays, which keeps the end no earlier than the
        // start when both fall on the same day.
        if (_endTime != null && _endTime.before(_startTime)) {
            _endTimeSet(null, _startTime.get(Calendar.HOUR_OF_DAY), _startTime.get(Calendar.MINUTE));
        }
    }

    private void _endDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The first end copies the start, so the hour and minute not set here come from the start
        // rather than the current clock.
        if (_endTime == null) {
            _endTime = Calendar.getInstance();
            _endTime.setTime(_startTime.getTime());
        }
        final EditText endDate = dlgView.findViewById(R.id.et_end_date);
        _endTime.set(Calendar.YEAR, year);
        _endTime.set(Calendar.MONTH, monthOfYear);
        _endTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        endDate.setText(DateFormatter.formatDateToGermanReadableWithoutTime(_endTime.getTime()));

        // Only a picker result chains into the end time picker.
        if (view != null) {
            _showTimePicker(false);
        }
    }

    public void _endTimeSet(TimePicker view, int hourOfDay, int minute) {
        // When a time is chosen before any end date, the end takes the start's date, and hour and
        // minute come from the picker.
        if (_endTime == null) {
            _endTime = Calendar.getInstance();
            _endDateSet(null, _startTime.get(Calendar.YEAR), _startTime.get(Calendar.MONTH), _startTime.get(Calendar.DAY_OF_MONTH));
        }
        final EditText endTimeFrom = dlgView.findViewById(R.id.et_end_time);
        _endTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        _endTime.set(Calendar.MINUTE, minute);

        // Example: start at 14:30, end picked at 13:00 on the same day, so the end becomes 14:30.
        if (_endTime.before(_startTime))
            _endTime.setTime(_startTime.getTime());

        // Read back from the Calendar, so the field shows the adjusted time rather than the picked
        // one.
        endTimeFrom.setText(String.format("%02d:%02d", _endTime.get(Calendar.HOUR_OF_DAY), _endTime.get(Calendar.MINUTE)));
    }

    private void _saveBtnClicked(View view) {
        // Without a callback nothing is saved and the dialog just closes.
        if (_callback != null) {
            
            EditText locationNameView = dlgView.findViewById(R.id.et_history_title);
            String locationName = locationNameView.getText().toString();

            // A title is required; the dialog stays open after the toast.
            if(locationName.isEmpty())
            {
               Toast.makeText(getContext(),R.string.information_empty,Toast.LENGTH_SHORT).show();
               return;
            }

            EditText metaNameView = dlgView.findViewById(R.id.et_history_notes);
            String metaName = metaNameView.getText().toString();

            EditText endTimeView = dlgView.findViewById(R.id.et_end_time);
            boolean timeIsEmpty = endTimeView.getText().toString().isEmpty();

            EditText endDateView = dlgView.findViewById(R.id.et_end_date);
            boolean dateIsEmpty = endDateView.getText().toString().isEmpty();

            Date endDate = null;
            // An end is saved only if it exists and both end fields show text; otherwise endDate
            // stays null.
            if(_endTime != null && !dateIsEmpty && !timeIsEmpty) {
                endDate = _endTime.getTime();

                // The dialog stays open so the user can correct the end.
                if(_endTime.before(_startTime)){
                    Toast.makeText(getContext(),R.string.end_before_start,Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // In edit mode the stored visit id goes with the new location; a new entry gets an
            // empty id.
            String visitId = _locationToEdit != null ? _locationToEdit.getVisitId() : "";

            // Only name, notes, start, end and visit id come from the dialog; the other arguments
            // are fixed values.
            final Location location = new Location(
                    "",
                    locationName,
                    "",
                    metaName,
                    "",
                    0,
                    _startTime.getTime(),
                    endDate,
                    endDate,
                    false,
                    visitId,
                    true);

            // Called before dismiss; EventListFragment stores the visit and reloads its list here.
            _callback.onSaveHistory(location);
        }
        this.dismiss();
    }

    private Dialog _buildDlg() {
        final AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getActivity(), R.style.AppTheme);
        // Inflated without a parent because the AlertDialog places it as its own content.
        dlgView = this.requireActivity().getLayoutInflater().inflate(R.layout.custom_history_dlg, null);

        _setupUi(dlgView);

        dlgBuilder.setView(dlgView);
        return dlgBuilder.create();
    }

    private void _initialValues() {

        if(_locationToEdit != null) {
            EditText title = dlgView.findViewById(R.id.et_history_title);
            title.setText(_locationToEdit.getName());
            title.setEnabled(false);

            EditText note = dlgView.findViewById(R.id.et_history_notes);
            note.setText(_locationToEdit.getMetaInfo());

            // The stored check-in replaces the default start, and the start fields are disabled so
            // it cannot change.
            _startTime.setTime(_locationToEdit.getCheckinTime());
            dlgView.findViewById(R.id.et_start_time).setEnabled(false);
            dlgView.findViewById(R.id.et_start_date).setEnabled(false);

            // Created even without a stored checkout, starting at the current time, so the end
            // fields are always filled in edit mode.
            _endTime = Calendar.getInstance();
            if(_locationToEdit.getCheckoutTime() != null)
                _endTime.setTime(_locationToEdit.getCheckoutTime());
            else{
                // highlight the missing exit in translucent red
                EditText endTime = dlgView.findViewById(R.id.et_end_time);
                endTime.setBackgroundTintMode(PorterDuff.Mode.SRC_ATOP);
                endTime.setBackgroundTintList(ColorStateList.valueOf(0x44DD0000));

                EditText endDate = dlgView.findViewById(R.id.et_end_date);
                endDate.setBackgroundTintMode(PorterDuff.Mode.SRC_ATOP);
                endDate.setBackgroundTintList(ColorStateList.valueOf(0x44DD0000));

                // If the proposed current time lies before the check-in, the end is raised to the
                // check-in.
                if(_endTime.before(_startTime))
                    _endTime.setTime(_startTime.getTime());
            }

            // These fill the end fields, so saving without touching them stores the proposed end.
            _endDateSet(null, _endTime.get(Calendar.YEAR), _endTime.get(Calendar.MONTH), _endTime.get(Calendar.DAY_OF_MONTH));
            _endTimeSet(null, _endTime.get(Calendar.HOUR_OF_DAY), _endTime.get(Calendar.MINUTE));
        }

        // Runs in both modes with a null view: it fills the start fields, opens no picker, and may
        // pull an earlier end up to the start.
        _startDateSet(null, _startTime.get(Calendar.YEAR), _startTime.get(Calendar.MONTH), _startTime.get(Calendar.DAY_OF_MONTH));
        _startTimeSet(null, _startTime.get(Calendar.HOUR_OF_DAY), _startTime.get(Calendar.MINUTE));
    }

    private void _showDatePicker(boolean start) {
        // The end pickers open at the end once one exists, and at the start until then.
        final Calendar dateToShow = _endTime != null && start == false ? _endTime : _startTime;

        final int year = dateToShow.get(Calendar.YEAR);
        final int month = dateToShow.get(Calendar.MONTH);
        final int day = dateToShow.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog dlg;
        if (start) {
            dlg = new DatePickerDialog(
                    getActivity(), (view, pickedYear, monthOfYear, dayOfMonth) -> {
                _startDateSet(view, pickedYear, monthOfYear, dayOfMonth);
            }, year, month, day);
        } else {
            dlg = new DatePickerDialog(
                    getActivity(), (view, pickedYear, monthOfYear, dayOfMonth) -> {
                _endDateSet(view, pickedYear, monthOfYear, dayOfMonth);
            }, year, month, day);
            // The end date picker allows no day before the start's day.
            dlg.getDatePicker().setMinDate(_startTime.getTimeInMillis());
        }

        dlg.show();
    }

    private void _showTimePicker(final Boolean start) {
        final Calendar dateToShow = _endTime != null && start == false ? _endTime : _startTime;
        final int hour = dateToShow.get(Calendar.HOUR_OF_DAY);
        final int minute = dateToShow.get(Calendar.MINUTE);

        final TimePickerDialog dlg;
        if (start) {
            // The true flag selects a 24-hour picker, matching the HH:mm text of the fields.
            dlg = new TimePickerDialog(getActivity(), (this::_startTimeSet), hour, minute, true);
        } else {
            dlg = new TimePickerDialog(getActivity(), this::_endTimeSet, hour, minute, true);
        }
        dlg.show();
    }

    private void _setupUi(final View view) {
        final EditText startDate = view.findViewById(R.id.et_start_date);
        // Returning true consumes the touch, so the field gets no cursor or keyboard from it; the
        // picker opens when the finger lifts.
        startDate.setOnTouchListener((v, event) -> {
            v.performClick();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                _showDatePicker(true);
            }
            return true;
        });

        // Covers focus that arrives without a touch. hideKeyboard clears focus, so the next focus
        // opens the picker again.
        startDate.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                hideKeyboard(getContext(), v);
                _showDatePicker(true);
            }
        });

        final EditText startTimeFrom = view.findViewById(R.id.et_start_time);
        startTimeFrom.setOnTouchListener((v, event) -> {
            v.performClick();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                _showTimePicker(true);
            }
            return true;
        });

        startTimeFrom.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                hideKeyboard(getContext(), v);
                _showTimePicker(true);
            }
        });

        final EditText endDate = view.findViewById(R.id.et_end_date);
        endDate.setOnTouchListener((v, event) -> {
            v.performClick();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                _showDatePicker(false);
            }
            return true;
        });

        endDate.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                hideKeyboard(getContext(), v);
                _showDatePicker(false);
            }
        });

        final EditText endTimeFrom = view.findViewById(R.id.et_end_time);
        endTimeFrom.setOnTouchListener((v, event) -> {
            v.performClick();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                _showTimePicker(false);
            }
            return true;
        });

        endTimeFrom.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                hideKeyboard(getContext(), v);
                _showTimePicker(false);
            }
        });


        final Button btn = view.findViewById(R.id.btn_save_history);
        btn.setOnClickListener(v -> {
            // Validation may keep the dialog open; it closes only after the save or when there is
            // no callback.
            _saveBtnClicked(v);
        });

        final ImageButton backBtn = view.findViewById(R.id.btn_history_back);
        backBtn.setOnClickListener(v -> {
            this.dismiss();
        });
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // Clearing focus lets the field gain focus again later and fire its focus listener.
        view.clearFocus();
    }
}
