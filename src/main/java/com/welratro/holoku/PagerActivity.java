/*
 * Home screen listing the puzzles in a tabbed ViewPager, one page per Difficulty, each page a grid
 * of numbered cells showing completion percent from the SCORES file. onCreate loads five puzzle
 * sets from assets into mPuzzlesArray, indexed by page position. The pager adapter builds or
 * recycles grid pages, and a one-shot pre-draw listener sizes each grid's columns from the pager
 * width recorded by a layout listener. Tapping a cell plays a fade animation and, when it ends,
 * starts HolokuBoardActivity with that puzzle's difficulty, number and pattern. The current tab is
 * saved on pause and restored on create, and onResume refreshes visible grids so progress saved
 * elsewhere shows.
 */
package com.welratro.holoku;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.welratro.holoku.PuzzleLoader.PuzzleInfo;
import com.welratro.holoku.adapter.AbstractCollectionAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PagerActivity extends BaseActivity {

    /**
     * Being false, the what's-new check in onCreate never opens the about screen.
     */
    private static boolean SHOW_WHATS_NEW = false;
    /**
     * Key in the default preferences holding the last selected tab index.
     */
    private static final String PREF_PAGER_POSITION = "pager_position";

    /**
     * Index i holds the puzzle set for page i, which getPageTitle names from
     * Difficulty.values()[i]; getCount also uses Difficulty.values().length, so that count and the
     * five sets loaded in onCreate must agree.
     */
    private final List<List<PuzzleInfo>> mPuzzlesArray = new ArrayList<>(5);

    private ViewPager mPager;
    /**
     * Pager width in pixels, written by the global layout listener in onCreate and read by
     * GlobalGridPreDrawListener to pick a column count.
     */
    private int mWidth;
    /**
     * Side length in pixels of every grid cell, set in onPreDraw and used by
     * GridAdapter.onCreateView for each new cell's layout params.
     */
    private int mCellSize;
    private int mNumColumns;
    /**
     * One animation instance shared by all cells on all pages; it is created in
     * initClickAnimation, which runs only from onPreDraw, so clicks rely on a grid having been
     * sized first.
     */
    private Animation mClickAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);

        // With readAgain false, the XML defaults are written only if defaults have not been
        // applied before, so values the user changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences_screen, false);

        // The flag is stored under the version code's string form, so the about screen opens only
        // once per version while SHOW_WHATS_NEW is true.
        if (SHOW_WHATS_NEW && !Preferences.getBoolean(String.valueOf(BuildConfig.VERSION_CODE), false)) {
            Preferences.putBoolean(String.valueOf(BuildConfig.VERSION_CODE), true);
            startActivity(AboutActivity.newIntent(this));
        }

        // Setup cached ViewPager with adapter
        mPager = findView(R.id.puzzle_viewpager);
        mPager.setAdapter(new PuzzlePagerAdapter());
        mPager.setPageMargin(0);
        // The listener is never removed, so mWidth is updated on every layout pass of the pager.
        mPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                mWidth = mPager.getWidth();
            }
        });

        // Restores the tab saved in onPause; 0, the first tab, when nothing was saved yet.
        mPager.setCurrentItem(Preferences.getInt(PREF_PAGER_POSITION, 0));

        // Attach the tab strip to the pager
        PagerSlidingTabStrip pagerTabStrip = findView(R.id.tabs);
        pagerTabStrip.setViewPager(mPager);
        // Move the action bar's elevation to the tab strip
        ViewCompat.setElevation(pagerTabStrip, getSupportActionBar().getElevation());
        getSupportActionBar().setElevation(0);

        // Set i is appended at index i, matching the page positions used by instantiateItem.
        for (int i = 0; i < 5; i++) {
            mPuzzlesArray.add(PuzzleLoader.loadSet(getAssets(), i));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saved on every pause so returning to this screen reopens the same tab.
        Preferences.putInt(PREF_PAGER_POSITION, mPager.getCurrentItem());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Before the first layout the pager has no page views, so there is nothing to refresh.
        if (mPager.getChildCount() < 1) {
            return;
        }

        GridView grid;
        GridAdapter gridAdapter;
        // Page roots are checked as LinearLayout before their grid is looked up;
        // notifyDataSetChanged makes GridAdapter rebind each cell, rereading its percent from
        // SCORES, and invalidateViews redraws the cells already shown.
        for (int i = 0; i < mPager.getChildCount(); i++) {
            View v = mPager.getChildAt(i);
            if (v instanceof LinearLayout) {
                grid = (GridView) v.findViewById(R.id.gridview);
                gridAdapter = (GridAdapter) grid.getAdapter();
                gridAdapter.notifyDataSetChanged();
                grid.invalidateViews();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_bar_main_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ids not listed here.
        switch (item.getItemId()) {
            case R.id.statistics: {
                startActivity(new Intent(this, StatisticsActivity.class));
                break;
            }
            case R.id.preferences: {
                startActivity(new Intent(this, PreferencesActivity.class));
                break;
            }
            case R.id.about: {
                startActivity(new Intent(this, AboutActivity.class));
                break;
            }
        }

        return true;
    }

    /**
     * Runs each time a grid is sized, replacing the shared animation; the click listener is
     * reattached to it on every click for that reason.
     */
    private void initClickAnimation() {

        mClickAnimation = AnimationUtils.loadAnimation(this, R.anim.quick_fade_out_then_in);
        // The fading cell draws above its neighbours.
        mClickAnimation.setZAdjustment(Animation.ZORDER_TOP);
    }

    /**
     * Pages are recycled through mViewCache, which keeps at most three detached views; each page
     * gets a new GridAdapter over the list for its position.
     */
    private class PuzzlePagerAdapter extends PagerAdapter {

        /**
         * A single listener serves every page; each click overwrites its position, parent and view
         * before the animation starts, so the last click before an animation ends decides which
         * puzzle opens.
         */
        private final ClickAnimationListener mAnimListener = new ClickAnimationListener();
        private final OnPuzzleItemClickListener mListener = new OnPuzzleItemClickListener();
        private final LayoutInflater mInflater;
        private final List<View> mViewCache = new ArrayList<>(3);

        private class OnPuzzleItemClickListener implements AdapterView.OnItemClickListener {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Preferences.soundEffectsEnabled()) {
                    App.getInstance().playLaunchSound();
                }

                // This also copies the clicked puzzle's data into the launch intent, so it must
                // run before the animation can end.
                mAnimListener.setPositionAndParent(position, parent);
                mAnimListener.setView(view);
                mClickAnimation.setAnimationListener(mAnimListener);
                view.startAnimation(mClickAnimation);
            }
        }

        public PuzzlePagerAdapter() {
            mInflater = LayoutInflater.from(PagerActivity.this);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            // Reuses the most recently cached page view when one exists, otherwise inflates a new
            // one without attaching it, since addView below attaches it.
            if (mViewCache.isEmpty()) {
                view = mInflater.inflate(R.layout.gridview, container, false);
            } else {
                view = mViewCache.remove(mViewCache.size() - 1);
            }

            GridView grid = (GridView) view.findViewById(R.id.gridview);
            // Size the grid's columns once it is about to be drawn
            grid.getViewTreeObserver().addOnPreDrawListener(new GlobalGridPreDrawListener(grid));
            grid.setAdapter(new GridAdapter(PagerActivity.this, mPuzzlesArray.get(position)));
            grid.setOnItemClickListener(mListener);

            container.addView(view);
            return view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position doubles as the Difficulty ordinal, so tab order follows the enum order.
            return getString(Difficulty.values()[position].getDifficultyStringResource());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
            // Views beyond three are dropped rather than cached.
            if (mViewCache.size() < 3) {
                mViewCache.add(view);
            }
        }

        @Override
        public int getCount() {
            return Difficulty.values().length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }
    }

    /**
     * Chooses a column count and cell size for one grid just before its first draw, then stores
     * the cell size for new cells and removes itself.
     */
    private class GlobalGridPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

        private GridView mGridView;

        public GlobalGridPreDrawListener(GridView gridView) {
            mGridView = gridView;
        }

        @Override
        public boolean onPreDraw() {

            // Find the largest column count whose cells and spacing fit in the pager width

            Resources res = getResources();
            DisplayMetrics metrics = res.getDisplayMetrics();
            int cellWidth = (int) res.getDimension(R.dimen.cellWidth);
            int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    metrics);

            // The do-while always decrements at least once, so the first count tried is mWidth /
            // cellWidth, the most bare cells that fit; it keeps lowering the count until the
            // leftover width covers numCols + 1 spacings. Example: mWidth 1080, cellWidth 200,
            // spacing 30 gives a start of 6; 5 leaves 80, under 180, so it goes on; 4 leaves 280,
            // at least 150, so 4 columns.
            int numCols = (mWidth / cellWidth) + 1;
            do {
                numCols--;
            } while (mWidth - (numCols * cellWidth) < (numCols + 1) * spacing);

            // numCols + 1 spacings are the numCols - 1 gaps between columns plus the left and
            // right padding set below; in the example, 5 * 30 = 150, 930 px remain and each cell
            // is 930 / 4 = 232 px.
            int newRowPadding = (numCols + 1) * spacing;
            int available = (mWidth - newRowPadding);
            int cellSize = available / numCols;

            mGridView.setNumColumns(numCols);
            mGridView.setHorizontalSpacing(spacing);
            mGridView.setVerticalSpacing(spacing);
            mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            // Only left and right padding change, to one spacing each; top and bottom keep their
            // current values.
            mGridView.setPadding(spacing, mGridView.getPaddingTop(), spacing,
                    mGridView.getPaddingBottom());

            // mCellSize is shared by all pages, so the last grid sized sets the size used for
            // cells created afterwards.
            mCellSize = cellSize;
            initClickAnimation();

            mNumColumns = numCols;

            // Removing itself keeps the sizing to one run; returning true lets this draw proceed.
            mGridView.getViewTreeObserver().removeOnPreDrawListener(this);
            return true;
        }
    }

    /**
     * Launches the board for the clicked puzzle once the click animation finishes.
     */
    private class ClickAnimationListener implements Animation.AnimationListener {

        private int mPosition = -1;
        private AdapterView<?> mParent = null;
        private View mView;
        /**
         * One intent is reused for every launch; putExtra replaces the same three keys each time,
         * so no data from an earlier click remains.
         */
        private Intent mIntent = new Intent(PagerActivity.this, HolokuBoardActivity.class);

        public ClickAnimationListener() {

        }

        public void setPositionAndParent(int position, AdapterView<?> parent) {
            mPosition = position;
            mParent = parent;

            // Transfer data to next activity whenever the position is set
            PuzzleInfo info = (PuzzleInfo) mParent.getItemAtPosition(mPosition);
            mIntent.putExtra("difficulty", info.difficulty);
            mIntent.putExtra("puzzleNo", info.puzzleNo);
            mIntent.putExtra("pattern", info.pattern);
        }

        public void setView(View v) {
            mView = v;
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            // Detaches the shared animation from the clicked cell before leaving this screen.
            mView.setAnimation(null);
            startActivity(mIntent);

        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationStart(Animation arg0) {
        }

    }

    /**
     * Binds each PuzzleInfo to a square ProgressView showing its number and completion percent.
     */
    protected class GridAdapter extends AbstractCollectionAdapter<PuzzleInfo> {

        /**
         * This is the same SCORES file that "reset all" clears.
         */
        private final SharedPreferences mScores = getSharedPreferences("SCORES", Context.MODE_PRIVATE);

        public GridAdapter(Context context) {
            super(context);
        }

        public GridAdapter(Context context, Collection<? extends PuzzleInfo> c) {
            super(context, c);
        }

        @Override
        protected View onCreateView(int position, ViewGroup parent, LayoutInflater inflater) {

            ProgressView view = new ProgressView(parent.getContext());
            view.setSoundEffectsEnabled(false);
            // Cells are square, mCellSize on each side, as computed in onPreDraw.
            view.setLayoutParams(new AbsListView.LayoutParams(mCellSize, mCellSize));

            return view;
        }

        @Override
        protected void onUpdateView(int position, View v, PuzzleInfo item) {
            ProgressView progressView = (ProgressView) v;

            // The percent is stored under the puzzle id plus the "_pct" suffix in the SCORES file.
            progressView.setProgress(getPercent(item.id + PrefSuffixes.PCT));
            progressView.setNumber(item.number);
        }

        /**
         * Percentages are stored as strings; a missing key yields the empty default, which fails
         * to parse, so a puzzle with no saved score, or with a non-numeric value, shows 0.
         */
        private int getPercent(String id) {
            int out;
            try {
                out = Integer.parseInt(mScores.getString(id, ""));
            } catch (NumberFormatException nfe) {
                out = 0;
            }
            return out;
        }

    }

    /**
     * Loads one puzzle set off the UI thread and appends it to the list at the position given to
     * the constructor.
     */
    protected class PuzzleLoadTask extends
            AsyncTask<Object, Void, ArrayList<PuzzleLoader.PuzzleInfo>> {

        private int pos;

        public PuzzleLoadTask(int position) {
            pos = position;
        }

        @Override
        protected ArrayList<PuzzleLoader.PuzzleInfo> doInBackground(Object... params) {

            // Expects params[0] to be the Integer set index and params[1] the AssetManager; other
            // types or order throw ClassCastException.
            int index = (Integer) params[0];
            AssetManager assets = (AssetManager) params[1];
            ArrayList<PuzzleInfo> puzzles = PuzzleLoader.loadSet(assets, index);

            for (PuzzleInfo p : puzzles) {
                // Adds into the existing list at pos, so mPuzzlesArray must already hold an entry
                // at that index.
                mPuzzlesArray.get(pos).add(p);
            }

            return puzzles;
        }

        @Override
        protected void onPostExecute(ArrayList<PuzzleLoader.PuzzleInfo> result) {
        }

    }
}
