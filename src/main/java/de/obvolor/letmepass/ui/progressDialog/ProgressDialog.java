package de.obvolor.letmepass.ui.progressDialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * Loading indicator shown while a request runs. It cannot be cancelled by the user; the loading
 * state of the data service manager shows and dismisses it.
 */
public class ProgressDialog
{
    private final Activity _activity;
    private final Dialog _dialog;

    public ProgressDialog(Activity activity)
    {
        _activity = activity;
        _dialog = new Dialog(activity);
        _dialog.setContentView(new ProgressBar(activity));
        _dialog.setCancelable(false);
        _dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show()
    {
        if (!_dialog.isShowing() && !_activity.isFinishing())
        {
            _dialog.show();
        }
    }

    public void dismiss()
    {
        if (_dialog.isShowing())
        {
            _dialog.dismiss();
        }
    }
}
