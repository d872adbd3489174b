/*
 * Shows the current user's uid as a QR code, with one button that opens a registration page and
 * one that leaves the screen. onCreateView inflates the layout, obtains the view model through
 * ViewModelFactory and wires both buttons. onViewCreated then reads the uid and, when one exists,
 * hides the question-mark image and draws the code. The register button only acts while no uid is
 * stored. The exit button hands control back to the IViewManager given at construction.
 */
package de.obvolor.letmepass.ui.rapidtestId;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import de.obvolor.letmepass.R;
import de.obvolor.letmepass.ui.IViewManager;
import de.obvolor.letmepass.ui.ViewModelFactory;

public class RapidTestIdFragment extends Fragment {

    private RapidTestIdViewModel _viewModel;
    private IViewManager _viewManager;

    public RapidTestIdFragment(IViewManager viewManager) {
        _viewManager = viewManager;
    }

    public static RapidTestIdFragment newInstance(IViewManager viewManager) {
        return new RapidTestIdFragment(viewManager);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rapidtest_id_fragment, container, false);
        // The view model is set here, before onViewCreated and any click, because both read it;
        // ViewModelProviders scoped to this fragment returns the same instance across
        // configuration changes.
        _viewModel = ViewModelProviders.of(this, new ViewModelFactory(getActivity())).get(RapidTestIdViewModel.class);

        view.findViewById(R.id.btn_register_uid).setOnClickListener(v -> _onRapidTestRegisterBtnClicked(v));
        view.findViewById(R.id.btn_exit).setOnClickListener(v -> _onExitBtnClicked(v));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a uid the question mark stays visible and the QR image view keeps its layout
        // content.
        if(_viewModel.hasUid()){
            view.findViewById(R.id.iv_questionmark).setVisibility(View.INVISIBLE);

            ImageView qrcodeView = view.findViewById(R.id.iv_qr_code);
            String text = _viewModel.getUid();

            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            try {
                // Encodes the uid as a 1080 by 1080 matrix, which BarcodeEncoder turns into a
                // bitmap of dark and light pixels.
                BitMatrix bitMatrix = multiFormatWriter.encode(text, BarcodeFormat.QR_CODE,1080, 1080);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                qrcodeView.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
    }

    private void _onRapidTestRegisterBtnClicked(View v){
        // Once a uid is stored, pressing register does nothing, so the external page only opens
        // for users still without one.
        if(_viewModel.hasUid()){
            return;
        }

        String url = getString(R.string.url_register_rapidtest_id);
        // ACTION_VIEW with the parsed URL lets the system choose an app, such as a browser, to
        // open the registration page.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    private void _onExitBtnClicked(View v){
        _viewManager.goBack();
    }
}
