/*
 * Shows the stored vaccination certificate image full-screen in a zoomable PhotoView, with an exit
 * button that navigates back through the view manager. The bitmap is read from the view model
 * once, each time the view is created.
 */
package de.obvolor.letmepass.ui.vaccinationCertificate;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.github.chrisbanes.photoview.PhotoView;

import de.obvolor.letmepass.R;
import de.obvolor.letmepass.ui.IViewManager;
import de.obvolor.letmepass.ui.ViewModelFactory;

public class VaccinationCertificateFragment extends Fragment {
    private IViewManager _viewManager;

    private VaccinationCertificateViewModel _viewModel;

    public static VaccinationCertificateFragment newInstance(IViewManager vm) {
        return new VaccinationCertificateFragment(vm);
    }
    public VaccinationCertificateFragment(IViewManager viewManager) {
        _viewManager = viewManager;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstance) {
        // The view model is fetched here rather than in a later callback because the bitmap is
        // needed while the view is built.
        _viewModel = ViewModelProviders.of(this, new ViewModelFactory(getActivity())).get(VaccinationCertificateViewModel.class);
        var rootView = inflater.inflate(R.layout.vaccination_certificate_fragment, container, false);
        PhotoView photoView = rootView.findViewById(R.id.pv_certificate);
        // The bitmap can be null when nothing is stored, in which case the PhotoView simply shows
        // no image.
        Bitmap bitmap = _viewModel.getCertificate();

        photoView.setImageBitmap(bitmap);

        // Exiting delegates to the view manager instead of popping a back stack directly.
        rootView.findViewById(R.id.btn_exit).setOnClickListener(v -> {
            _viewManager.goBack();
        });
        return rootView;
    }
}
