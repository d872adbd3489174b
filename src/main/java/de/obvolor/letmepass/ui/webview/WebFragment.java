/*
 * Shows a web page whose address comes from the fragment arguments under linkKey. If the link is
 * empty or missing, nothing is loaded and the view stays blank. Otherwise JavaScript is enabled
 * and every navigation is kept inside the same WebView.
 */
package de.obvolor.letmepass.ui.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.obvolor.letmepass.R;

public class WebFragment extends Fragment {
    public static String TAG = "WebFragment";
    /**
     * Argument key under which callers must store the URL to display.
     */
    public static String linkKey = "WEBVIEW_LINK";
    private WebView _webView;
    private String _link;

    public static WebFragment newInstance() {
        return new WebFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.webview_fragment, container, false);

        _webView = view.findViewById(R.id.webview_content);
        // The missing-key default of an empty string is what skips loading below.
        _link = getArguments().getString(linkKey, "");

        if(!_link.isEmpty()) {
            _webView.setWebViewClient(new Browser());
            _webView.getSettings().setJavaScriptEnabled(true);
            _webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            _webView.loadUrl(_link);
        }

        return view;
    }

    /**
     * Loads each requested URL in the same view and returns true, so link taps stay inside this
     * fragment.
     */
    private class Browser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
