/*
 * Supplies the two pages of the history pager: position 0 is an event list, and every other
 * position is a test list. Both pages share the given view model; only the test list also receives
 * the view manager.
 */
package de.obvolor.letmepass.ui.history;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import de.obvolor.letmepass.ui.IViewManager;
import de.obvolor.letmepass.ui.history.eventList.EventListFragment;
import de.obvolor.letmepass.ui.history.testList.TestListFragment;

public class HistoryViewPagerAdapter extends FragmentStateAdapter {
    private HistoryViewModel _viewModel;
    private IViewManager _viewManager;

    public HistoryViewPagerAdapter(@NonNull Fragment fragment, HistoryViewModel viewModel, IViewManager viewManager) {
        super(fragment);
        _viewModel = viewModel;
        _viewManager = viewManager;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if (position == 0) {
            return new EventListFragment(_viewModel);
        } else {
            return new TestListFragment(_viewModel, _viewManager);

        }
    }

    @Override
    public int getItemCount() {
        // Must stay in step with the two tab titles set in HistoryFragment.
        return 2;
    }
}
