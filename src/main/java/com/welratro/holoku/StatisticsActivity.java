/*
 * Shows statistics in a swipeable pager with one tab for each Difficulty value, and each tab holds
 * a DifficultyStatsFragment for its difficulty.
 */
package com.welratro.holoku;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

public final class StatisticsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_statistics);

        final ViewPager pager = findView(R.id.stats_pager);
        pager.setAdapter(new StatisticsFragmentPagerAdapter(getSupportFragmentManager()));

        final PagerSlidingTabStrip tabStrip = findView(R.id.tabs);
        tabStrip.setViewPager(pager);

        // The action bar's elevation moves to the tab strip, so the shadow falls below the tabs
        // rather than between the bar and the tabs.
        ViewCompat.setElevation(tabStrip, getSupportActionBar().getElevation());
        getSupportActionBar().setElevation(0);
    }

    private static class StatisticsFragmentPagerAdapter extends FragmentPagerAdapter {
        public StatisticsFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The adapter is static and holds no activity, so it gets the title through the App
            // instance; Difficulty.from maps a tab position to its difficulty.
            return App.getInstance().getString(Difficulty.from(position).getDifficultyStringResource());
        }

        @Override
        public Fragment getItem(int index) {
            return DifficultyStatsFragment.newInstance(Difficulty.from(index));
        }

        @Override
        public int getCount() {
            return Difficulty.values().length;
        }
    }
}
