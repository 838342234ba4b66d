/*
 * Launches the puzzle pager screen and checks its five difficulty tabs and the numbered grid of
 * the Easy set. It checks that the last tab is restored from the pager_position preference.
 * Tapping a puzzle must start the board with that puzzle's difficulty, number and pattern. It also
 * checks the menu targets, progress read from SCORES, and that a ProgressView created from
 * attributes draws its progress.
 */
package com.welratro.holoku;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PagerActivityTest {

    private PagerActivity launch() {
        PagerActivity activity = Robolectric.buildActivity(PagerActivity.class).setup().get();
        // Runs posted work so the pages and their grids exist.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * The grid of the page shown first, the Easy set.
     */
    private static GridView easyGrid(PagerActivity activity) {
        ViewPager pager = activity.findViewById(R.id.puzzle_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = pager.getChildAt(i).findViewById(R.id.gridview);
            if (((PuzzleLoader.PuzzleInfo) grid.getItemAtPosition(0)).difficulty.equals("01")) {
                return grid;
            }
        }
        throw new AssertionError("no Easy page");
    }

    @Test
    public void launchShowsFiveTabsAndTheNumberedPuzzlesOfTheFirstSet() {
        PagerActivity activity = launch();
        ViewPager pager = activity.findViewById(R.id.puzzle_viewpager);
        String[] titles = {"Easy", "Medium", "Challenging", "Difficult", "Expert"};
        assertEquals(titles.length, pager.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
        }
        GridView grid = easyGrid(activity);
        for (int i = 0; i < 3; i++) {
            // Puzzle numbers start at 1, so child 0 shows 1.
            assertEquals(i + 1, ((ProgressView) grid.getChildAt(i)).getNumber());
        }
    }

    @Test
    public void launchRestoresTheLastTab() {
        // The tab index saved under pager_position is restored at launch; 3 is the fourth tab.
        Preferences.putInt("pager_position", 3);
        ViewPager pager = launch().findViewById(R.id.puzzle_viewpager);
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void tappingAPuzzleOpensItsBoard() {
        PagerActivity activity = launch();
        GridView grid = easyGrid(activity);
        // Position 1 is the second puzzle, passed as the six-digit number "000002".
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        shadowOf(getMainLooper()).idle();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(HolokuBoardActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("01", intent.getStringExtra("difficulty"));
        assertEquals("000002", intent.getStringExtra("puzzleNo"));
        assertEquals("601005020005063049038214067093407206014020900007000350080600090470502001006090030",
                intent.getStringExtra("pattern"));
    }

    @Test
    public void theMenuLeadsToStatisticsSettingsAndAbout() {
        PagerActivity activity = launch();
        int[] items = {R.id.statistics, R.id.preferences, R.id.about};
        Class<?>[] screens = {StatisticsActivity.class, PreferencesActivity.class, AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aPuzzleShowsItsStoredProgress() {
        // The key joins difficulty "01" and puzzle number 000003, the third cell, at child index
        // 2; commit writes it before launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("SCORES", 0).edit()
                .putString("01000003_pct", "40").commit();
        ProgressView third = (ProgressView) easyGrid(launch()).getChildAt(2);
        assertEquals(40, third.getProgress());
    }

    @Test
    public void aProgressViewFromALayoutDrawsItsProgress() {
        // Built from an empty attribute set, as inflation from a layout would build it.
        ProgressView view = new ProgressView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        view.setProgress(50);
        view.layout(0, 0, 100, 100);
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(picture));
        // At 50 percent, the pixel near the top middle must be dark gray.
        assertEquals(view.getResources().getColor(R.color.dark_gray), picture.getPixel(50, 2));
    }
}
