/*
 * Shows the terms-of-service onboarding screen and lets the user continue only after ticking a
 * confirmation box. The view model is obtained in onActivityCreated, after onCreateView has set up
 * the layout. The skip button's click handler uses that view model to record acceptance, then asks
 * the view manager for the next fragment; an unticked box only shows a short warning toast.
 */
package de.obvolor.letmepass.ui.boarding;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import de.obvolor.letmepass.R;
import de.obvolor.letmepass.ui.IViewManager;
import de.obvolor.letmepass.ui.ViewModelFactory;

public class BoardingFragment extends Fragment {


    private IViewManager _viewManager;
    private BoardingViewModel _viewModel;

    /**
     * The constructor is private, so instances come from newInstance, which hands in the view
     * manager used for navigation.
     */
    private BoardingFragment (IViewManager manager) {
        _viewManager = manager;
    }

    public static BoardingFragment newInstance(IViewManager manager) {
        return new BoardingFragment(manager);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.boarding_fragment,container, false);
        TextView text = view.findViewById(R.id.tv_terms_of_service);

        // Needed so that links inside the terms text respond to taps.
        text.setMovementMethod(LinkMovementMethod.getInstance());

        Button skipBoardingButton = view.findViewById(R.id.btn_boarding_skip);
        skipBoardingButton.setOnClickListener(v ->{
            // The checkbox is looked up through getView on each click, so its state at click time
            // decides.
            if (((AppCompatCheckBox) getView().findViewById(R.id.cb_read)).isChecked()){
                // Acceptance is recorded before navigating, so the next fragment already sees it.
                _viewModel.acceptTos();
                _viewManager.nextFragment();
            } else {
                Toast.makeText(getActivity().getBaseContext(), R.string.not_read_warning, Toast.LENGTH_SHORT).show();
            }

        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The factory receives the activity so the view model can reach the data services.
        _viewModel = ViewModelProviders.of(this, new ViewModelFactory(getActivity())).get(BoardingViewModel.class);

    }


}
