/*
 * Lets the user add a vaccination certificate image by camera or gallery, view it, or remove it,
 * and adapts the screen to whether one is stored. onCreateView obtains the view model and wires
 * four buttons. onResume and every change call _setupUi, which switches the title and the
 * visibility of the status text and the view and remove buttons. Camera photos return through the
 * PhotoCallback method photoCaptured, and gallery images through onActivityResult matched by
 * GALLERY_RESULT. Both paths store the bitmap via the view model and then open
 * VaccinationCertificateFragment.
 */
package de.obvolor.letmepass.ui.vaccinationState;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import de.obvolor.letmepass.R;
import de.obvolor.letmepass.ui.IViewManager;
import de.obvolor.letmepass.ui.ViewModelFactory;
import de.obvolor.letmepass.ui.camera.CameraFragment;
import de.obvolor.letmepass.ui.vaccinationCertificate.VaccinationCertificateFragment;

import java.io.InputStream;

public class VaccinationStateFragment extends Fragment implements CameraFragment.PhotoCallback {
    private IViewManager _viewManager;

    private VaccinationStateViewModel _viewModel;
    /**
     * Request code that ties the gallery chooser to its result in onActivityResult; the two uses
     * must match.
     */
    private static int GALLERY_RESULT = 7007;

    public static VaccinationStateFragment newInstance(IViewManager vm) {
        return new VaccinationStateFragment(vm);
    }

    public VaccinationStateFragment(IViewManager viewManager) {
        _viewManager = viewManager;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstance) {
        _viewModel = ViewModelProviders.of(this, new ViewModelFactory(getActivity())).get(VaccinationStateViewModel.class);
        var rootView = inflater.inflate(R.layout.vaccination_state_fragment, container, false);
        rootView.findViewById(R.id.btn_add_vaccination_photo).setOnClickListener(v -> onPhotoBtnClicked(v));
        rootView.findViewById(R.id.btn_add_vaccination_gallery).setOnClickListener(v -> onGalleryBtnClicked(v));
        rootView.findViewById(R.id.btn_view_vaccination).setOnClickListener(v -> onViewVaccinationClicked(v));
        rootView.findViewById(R.id.btn_remove_vaccination).setOnClickListener(v -> onRemoveVaccinationClicked(v));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        _setupUi();
    }

    private void onPhotoBtnClicked(View view) {
        // Passing this as the PhotoCallback lets CameraFragment deliver its result to
        // photoCaptured.
        _viewManager.optionalFragment(CameraFragment.getCamera(_viewManager, this));
    }

    private void onGalleryBtnClicked(View view) {
        // ACTION_GET_CONTENT is the main chooser target, and an ACTION_PICK on the MediaStore
        // images is added as an extra initial option, so the user may pick from either kind of
        // app.
        var photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("image/*");
        var pickPhoto = new Intent(Intent.ACTION_PICK);
        pickPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        var chooserIntent = Intent.createChooser(photoPickerIntent, "Select Image");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickPhoto});
        // The picked image arrives in onActivityResult under GALLERY_RESULT.
        startActivityForResult(chooserIntent, GALLERY_RESULT);
    }

    private void onViewVaccinationClicked(View view) {
        _viewManager.optionalFragment(VaccinationCertificateFragment.newInstance(_viewManager));
    }

    private void onRemoveVaccinationClicked(View view) {
        // Choosing yes removes the certificate and refreshes the screen at once. The no button has
        // a null listener, so it only dismisses the dialog.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.dlg_remove_vaccination)
                .setPositiveButton(R.string.dlg_yes, (dialog, which) -> {
                    _viewModel.removeCertificate();
                    _setupUi();
                })
                .setNegativeButton(R.string.dlg_no, null).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes, and picks without data or a URI, such as a cancelled
        // chooser, are ignored.
        if (requestCode == GALLERY_RESULT && data != null && data.getData() != null) {
            try {
                Uri imageUri = data.getData();
                Bitmap selectedImage;
                // try-with-resources closes the stream after decoding. decodeStream returns null
                // if the content cannot be decoded.
                try (InputStream in = requireContext().getContentResolver().openInputStream(imageUri)) {
                    selectedImage = BitmapFactory.decodeStream(in);
                }
                _viewModel.storePhoto(selectedImage);
                _viewManager.optionalFragment(VaccinationCertificateFragment.newInstance(_viewManager));
            } catch (Exception e) {
                Log.e("VaccinationCertificate", "", e);
            }
        }
    }

    @Override
    public void photoCaptured(Bitmap photo) {
        // The photo is stored and the screen refreshed before navigating, so returning here
        // already shows the certificate controls.
        _viewModel.storePhoto(photo);
        _setupUi();
        //open the certificate fragment
        _viewManager.optionalFragment(VaccinationCertificateFragment.newInstance(_viewManager));
    }

    private void _setupUi() {
        // When the fragment is not attached to an activity, there is nothing to update.
        if (getActivity() == null)
            return;

        // The update is posted to the UI thread, so callers such as photoCaptured need not run on
        // it themselves.
        getActivity().runOnUiThread(() -> {
            var rootView = getView();

            // The fragment's view may already be gone by the time the posted runnable runs.
            if (rootView != null) {
                TextView title = rootView.findViewById(R.id.tv_vaccination_certificate_title);
                TextView active = rootView.findViewById(R.id.tv_vaccination_active);
                Button view = rootView.findViewById(R.id.btn_view_vaccination);
                Button remove = rootView.findViewById(R.id.btn_remove_vaccination);

                // A stored certificate switches the title to its replace text and reveals the
                // status text and the view and remove buttons, and no certificate hides all three.
                var hasVaccinationCertificate = _viewModel.hasCertificate();
                if (hasVaccinationCertificate) {
                    title.setText(R.string.tv_vaccination_certificate_replace);
                    active.setVisibility(View.VISIBLE);
                    view.setVisibility(View.VISIBLE);
                    remove.setVisibility(View.VISIBLE);
                } else {
                    title.setText(R.string.tv_vaccination_certificate_empty);
                    active.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                    remove.setVisibility(View.GONE);
                }
            }
        });
    }
}
