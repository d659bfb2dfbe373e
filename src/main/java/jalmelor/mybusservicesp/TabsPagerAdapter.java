package jalmelor.mybusservicesp;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The pages of MenuActivity's tabs, in the order its addTabs adds them: favourites, buses near the
 * user, stops near the user.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

    private static final int PAGES = 3;

    public TabsPagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 1) {
            return new MapFragment();
        }
        if (position == 2) {
            return new MapStopFragment();
        }
        // MenuActivity fills this page's list itself (loadGrid).
        return new Fragment(R.layout.fragment_favourites);
    }

    @Override
    public int getCount() {
        return PAGES;
    }
}
