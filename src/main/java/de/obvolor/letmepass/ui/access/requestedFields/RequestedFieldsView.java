/*
 * Builds a form from the fields that the current location requests, with one input per field, and
 * sends the entered values for check-in. displayRequestedFields rebuilds the form from the view
 * model. _requestedFieldViews keeps the inputs in field order, and _requestedFieldValues holds the
 * scanned codes for ticket and QR buttons, indexed by each button's view id. The send handler
 * reads one value per input in the same order and sends them only if every requested field
 * produced a value.
 */
package de.obvolor.letmepass.ui.access.requestedFields;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.obvolor.letmepass.R;
import de.obvolor.letmepass.common.utils.enums.ERequestFieldType;
import de.obvolor.letmepass.common.utils.enums.ERequestedFieldId;
import de.obvolor.letmepass.model.Location;
import de.obvolor.letmepass.model.RequestField;
import de.obvolor.letmepass.ui.IViewManager;
import de.obvolor.letmepass.ui.access.AccessViewModel;
import de.obvolor.letmepass.ui.camera.CameraFragment;

import java.util.ArrayList;
import java.util.List;

public class RequestedFieldsView extends ConstraintLayout {
	/**
	 * Input views in the order their fields were added; onSendBtnClicked relies on this order
	 * matching getRequestedInformation.
	 */
	private List<View> _requestedFieldViews = new ArrayList<>();
	/**
	 * One entry per ticket or QR button, where the button's id equals its index; each holds an
	 * empty string until a code is scanned.
	 */
	private List<String> _requestedFieldValues = new ArrayList<>();

	private AccessViewModel _viewModel = null;
	private IViewManager _viewManager = null;

	// Constructor
	public RequestedFieldsView(Context context, AccessViewModel viewModel, IViewManager viewManager) {
		super(context);
		inflate(getContext(), R.layout.requested_fields_view, this);

		Button sendButton = findViewById(R.id.btn_send_ticket_info);
		sendButton.setOnClickListener(v -> onSendBtnClicked(v));

		_viewModel = viewModel;
		_viewManager = viewManager;

		// Must run after _viewModel is assigned because it reads the location and field list from
		// it.
		displayRequestedFields();
	}

	// Interface

	public void displayRequestedFields() {
		Location currentLocation = _viewModel.getCurrentLocation();

		TextView eventTitle = findViewById(R.id.tv_event_title);
		eventTitle.setText(currentLocation.getName());

		TextView eventExt = findViewById(R.id.tv_event_ext);
		eventExt.setText(currentLocation.getMetaInfo());

		TextView eventInfo = findViewById(R.id.tv_enter_ticket_info);
		eventInfo.setText(currentLocation.getErrorMessage());

		// Clear layout

		List<RequestField> requestedFields = _viewModel.getRequestedInformation();
		LinearLayout layout = findViewById(R.id.requested_fields_layout);
		// Keeps the first child from the layout file and removes every dynamic view, so a rebuild
		// does not duplicate fields; clearing both lists also makes button ids start again at 0.
		layout.removeViews(1, layout.getChildCount() - 1);
		_requestedFieldViews.clear();
		_requestedFieldValues.clear();

		for (RequestField requestField : requestedFields) {
			switch (ERequestFieldType.fromString(requestField.getType())) {
				case DEFAULT:
					_addHint(requestField, layout);

					EditText editText = _addEditText(layout);
					editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
					editText.setLines(1);
					_requestedFieldViews.add(editText);

					switch (ERequestedFieldId.fromString(requestField.getId())) {
						case CITY:
							// A city or street already on the user profile is prefilled and
							// locked; disabled fields are still read on send.
							if (!_viewModel.getCurrentUser().getCity().isEmpty()) {
								editText.setText(_viewModel.getCurrentUser().getCity());
								editText.setBackground(getResources().getDrawable(R.drawable.textarea_bg_disabled));
								editText.setEnabled(false);
							}
							break;
						case STREET:
							if (!_viewModel.getCurrentUser().getAddress().isEmpty()) {
								editText.setText(_viewModel.getCurrentUser().getAddress());
								editText.setBackground(getResources().getDrawable(R.drawable.textarea_bg_disabled));
								editText.setEnabled(false);
							}
							break;
					}
					break;
				case NUMBER:
					_addHint(requestField, layout);
					EditText numberEditText = _addEditText(layout);
					numberEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
					_requestedFieldViews.add(numberEditText);
					break;
				case CHECKBOX:
					AppCompatCheckBox checkBox = _addCheckBox(requestField, layout);
					_requestedFieldViews.add(checkBox);
					break;
				case TICKET:
				case QR:
					Button ticketButton = _addButton(requestField, layout);
					_requestedFieldViews.add(ticketButton);
					break;
			}
		}

		// Freshly added views are visible, so any requested field switches the send button to the
		// btn_send label; with no fields it keeps the layout's text.
		for (View layoutElement : _requestedFieldViews) {
			if (layoutElement.getVisibility() == View.VISIBLE) {
				Button sendButton = findViewById(R.id.btn_send_ticket_info);
				sendButton.setText(R.string.btn_send);
				break;
			}
		}
	}

	private void onSendBtnClicked(View view) {
		List<String> fieldValues = new ArrayList<>();

		for (View layoutElement : _requestedFieldViews) {
			if (layoutElement instanceof AppCompatCheckBox) {
				// A checkbox always contributes "ja" or "nein", so it can never block sending.
				fieldValues.add(((AppCompatCheckBox) layoutElement).isChecked() ? "ja" : "nein");
				continue;
			}
			if (layoutElement instanceof EditText) {
				// An empty text field shows a toast and stops collecting. For three fields with
				// the second one empty, only one value is gathered, which does not match three, so
				// nothing is sent.
				String value = ((EditText) layoutElement).getText().toString();
				if (value != null && !value.isEmpty())
					fieldValues.add(value.trim());
				else {
					new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(getContext(), R.string.information_empty, Toast.LENGTH_LONG).show());
					break;
				}
				continue;
			}
			if (layoutElement instanceof Button) {
				// The button's id is its index in _requestedFieldValues, assigned in _addButton.
				String qrValue = _requestedFieldValues.get(layoutElement.getId());
				if (qrValue != null && !qrValue.isEmpty())
					fieldValues.add(qrValue);
				else {
					new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(getContext(), R.string.qr_information_empty, Toast.LENGTH_LONG).show());
					break;
				}

				continue;
			}
		}

		// Only send request if all data is entered.
		if (fieldValues.size() == _viewModel.getRequestedInformation().size())
			_viewModel.sendCheckinWithTicketInfo(fieldValues);
	}

	// Helper

	private void _addHint(RequestField requestField, LinearLayout layout) {
		TextView fieldName = new TextView(getContext());
		fieldName.setText(requestField.getName());
		fieldName.setTextSize(12);
		fieldName.setTextColor(Color.WHITE);

		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Margins are given in dp and converted to pixels for the current screen density.
		nameParams.setMargins(_dpiToPixels(32), _dpiToPixels(16), 0, 0);
		layout.addView(fieldName, nameParams);
	}

	private EditText _addEditText(LinearLayout layout) {
		EditText editText = new EditText(getContext());
		editText.setEms(10);
		editText.setClickable(true);
		editText.setFocusable(true);
		editText.setBackground(getResources().getDrawable(R.drawable.textarea_bg));
		editText.setTextColor(getResources().getColor(R.color.textcolor));

		int padding = _dpiToPixels(8);
		int margin = _dpiToPixels(32);
		editText.setPadding(padding, padding, padding, padding);

		LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		fieldParams.setMargins(margin, 0, margin, 0);
		layout.addView(editText, fieldParams);
		return editText;
	}

	private AppCompatCheckBox _addCheckBox(RequestField requestField, LinearLayout layout) {
		AppCompatCheckBox checkBox = new AppCompatCheckBox(getContext());
		checkBox.setText(requestField.getName());
		checkBox.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
		checkBox.setAllCaps(false);
		checkBox.setTextColor(Color.WHITE);
		checkBox.setTypeface(Typeface.DEFAULT_BOLD);
		checkBox.setButtonTintList(getResources().getColorStateList(android.R.color.white));

		LinearLayout.LayoutParams checkBoxParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int verticalMargin = _dpiToPixels(16);
		int horizontalMargin = _dpiToPixels(32);
		checkBoxParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, 0);

		layout.addView(checkBox, checkBoxParams);
		return checkBox;
	}

	private Button _addButton(RequestField requestField, LinearLayout layout) {
		Button qrButton = new Button(getContext());

		qrButton.setText(requestField.getName());
		qrButton.setBackgroundResource(R.drawable.button_bg_white);
		qrButton.setTextColor(getResources().getColor(R.color.colorPrimary));

		int horizontalPadding = _dpiToPixels(24);
		qrButton.setPadding(horizontalPadding, 0, horizontalPadding, 0);

		// The id is taken from the list size before the placeholder is appended, so the first
		// button gets 0, the second 1, and so on.
		int id = _requestedFieldValues.size();
		qrButton.setId(id);
		_requestedFieldValues.add("");

		qrButton.setOnClickListener((v) -> {
			CameraFragment scanner = CameraFragment.getScanner(_viewManager, (rawResult, format, usedLink) -> {
				// Returning true accepts the scan and closes the camera. A venue link is refused,
				// and false keeps the camera open.
				if (!usedLink) {
					// Replaces the value in place: removing index 1 from three entries and
					// inserting at 1 leaves the other buttons' indices unchanged.
					_requestedFieldValues.remove(id);

					_requestedFieldValues.add(id, rawResult);
					qrButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.green)));
					qrButton.setBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
					qrButton.setTextColor(getResources().getColor(android.R.color.white));
					Toast.makeText(getContext(), getResources().getText(R.string.qr_scanned), Toast.LENGTH_SHORT).show();

					// Only the TICKET field also stores the raw code and its format through the
					// view model.
					if (ERequestedFieldId.fromString(requestField.getId()).equals(ERequestedFieldId.TICKET))
						_viewModel.storeTicketInfo(rawResult, format);

					return true;
				} else {
					Toast.makeText(getContext(), getResources().getText(R.string.qr_not_valid_test), Toast.LENGTH_LONG).show();
					return false;
				}
			});

			// The scanner is shown through the view manager, and the callback above runs when a
			// code is read.
			_viewManager.optionalFragment(scanner);
		});

		LinearLayout.LayoutParams qrButtonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int verticalMargin = _dpiToPixels(16);
		int horizontalMargin = _dpiToPixels(32);
		qrButtonParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, 0);

		layout.addView(qrButton, qrButtonParams);
		return qrButton;
	}

	private int _dpiToPixels(int dpi) {
		// Converts dp to pixels with the display metrics; at density 2.0, 32 dp gives 64 px, and
		// the cast truncates any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi, getResources().getDisplayMetrics());
	}
}
