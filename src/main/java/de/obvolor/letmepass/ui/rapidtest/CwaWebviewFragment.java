/*
 * Shows a web page in a WebView with continue and exit buttons for one test result. Continue asks
 * for confirmation, then has the view model fetch a link for that test; when the link arrives the
 * test is marked as warned, the link is opened in another app and the screen goes back. Exit only
 * goes back.
 */
package de.obvolor.letmepass.ui.rapidtest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import de.obvolor.letmepass.R;
import de.obvolor.letmepass.model.RapidTestData;
import de.obvolor.letmepass.ui.IViewManager;

public class CwaWebviewFragment extends Fragment {

    private final RapidTestStateViewModel _viewModel;
    private final RapidTestData _testData;
    private final IViewManager _viewManager;

    /**
     * The view model, view manager and test are kept for the click handlers; the test is the one
     * the state screen was showing when it created this fragment.
     */
    public CwaWebviewFragment(RapidTestStateViewModel viewModel, IViewManager viewManager, RapidTestData testData) {
        _viewModel = viewModel;
        _testData = testData;
        _viewManager = viewManager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cwa_webview, container, false);

        WebView webView = view.findViewById(R.id.wv_cwa);
        // Clearing with true also removes disk files, so the page is fetched again instead of
        // shown from cache.
        webView.clearCache(true);
        webView.loadUrl("https://www.app-vendor.example/cwa.html");

        // Button listeners
        view.findViewById(R.id.btn_continue_cwa).setOnClickListener((View v) -> _onContinueClicked(v));
        view.findViewById(R.id.btn_exit).setOnClickListener((View v) -> _onExitClicked(v));

        return view;
    }

    private void _onContinueClicked( View view ){
        // ask the user if he/she really wants to warn
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.dlg_share_cwa)
                .setPositiveButton(R.string.dlg_yes, (dialog, which) -> _onConfirmed(dialog, which) )
                .setNegativeButton(R.string.dlg_no, null)
                .show();
    }

    private void _onExitClicked(View view){
        // just go back
        _viewManager.goBack();
    }

    private void _onConfirmed(DialogInterface dialog, int which){
        // Everything inside the lambda runs only if the service invokes the consumer with a link.
        _viewModel.getCwaLink( _testData, ( String cwaLink) -> {
            // mark the test result as warned
            _viewModel.setWarned( _testData );
            // create intent and start activity for the link
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(cwaLink));
            // The test is marked before the link opens, so it counts as warned even if the user
            // leaves the other app without finishing there.
            startActivity(intent);
            // Going back right after starting the activity means the user returns to the state
            // screen, not this page.
            _viewManager.goBack();
        });
    }
}
