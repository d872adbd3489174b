/*
 * Shows the visit history as two swipeable pages under a tab strip: page 0 lists events and page 1
 * lists rapid tests. The fragment gets one HistoryViewModel through ViewModelFactory and passes
 * it, along with the view manager given at construction, to HistoryViewPagerAdapter, which builds
 * both page fragments. Each time the fragment resumes, it asks the view model to refresh the
 * server date, which getTestHistory and getActiveRapidTest read.
 */
package de.obvolor.letmepass.ui.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import de.obvolor.letmepass.R;
import de.obvolor.letmepass.ui.IViewManager;
import de.obvolor.letmepass.ui.ViewModelFactory;

/**
 * Fragment to show tabs of the event and rapid test history
 */
public class HistoryFragment extends Fragment {

    private HistoryViewModel _viewModel;
    /**
     * Only passed on through the pager adapter to the test-list page; this fragment never calls
     * it.
     */
    private IViewManager _viewManager;

    public HistoryFragment(IViewManager viewManager) {
        this._viewManager = viewManager;
    }

    public static HistoryFragment newInstance(IViewManager viewManager) {
        return new HistoryFragment(viewManager);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.history_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Depends on onViewCreated having set _viewModel; in the fragment lifecycle the view is
        // created before onResume. Because it runs on every resume, returning to the screen
        // refreshes the date again.
        _viewModel.updateServerDate();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view model is scoped to this fragment, and the same instance goes to both pages, so
        // they share one data source.
        _viewModel = ViewModelProviders.of(this, new ViewModelFactory(getActivity())).get(HistoryViewModel.class);

        TabLayout tabs = view.findViewById(R.id.tab_layout);
        ViewPager2 viewPager2 = view.findViewById(R.id.view_pager);

        viewPager2.setAdapter(new HistoryViewPagerAdapter(this, _viewModel, _viewManager));
        // Titles follow the adapter's page order: 0 is events, and every other position is titled
        // as tests, which matches the adapter's second page.
        TabLayoutMediator mediator = new TabLayoutMediator(tabs, viewPager2, (tab, position) -> {
            if (position == 0)
                tab.setText(R.string.history_tab_events);
            else
                tab.setText(R.string.history_tab_tests);
        });

        // Without attach the tab strip gets no tabs and does not follow swipes of the pager.
        mediator.attach();
    }
}
