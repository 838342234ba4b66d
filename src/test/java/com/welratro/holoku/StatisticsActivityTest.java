/*
 * Robolectric tests for the statistics screen. Each test seeds scores, either by playing boards
 * through the HolokuBoardActivityTest helpers or by writing the "SCORES" shared preferences
 * directly. It then opens StatisticsActivity and reads the Easy page's summary fields and row
 * views. easyPage handles rows that load in the background by repeatedly idling the main looper
 * and sleeping. The last test holds the background executor so rows finish loading only after the
 * activity is destroyed.
 */
package com.welratro.holoku;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest {

    /**
     * Opens the statistics and waits for the Easy page's rows, which load in the background.
     */
    private static View easyPage() throws InterruptedException {
        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.stats_pager);
        // The title at index 4 is "Expert", so the pager has at least five pages; page 0 is the
        // one polled below.
        assertEquals("Expert", pager.getAdapter().getPageTitle(4));
        // Polls up to 100 times, 20 ms apart (about two seconds). Each round idles the main looper
        // so results posted by the background load reach the list.
        for (int wait = 0; wait < 100; wait++) {
            shadowOf(getMainLooper()).idle();
            View page = pager.getChildAt(0);
            // An empty ListView keeps the loop polling; only a laid-out row ends it.
            if (page != null && ((ListView) page.findViewById(R.id.list)).getChildCount() > 0) {
                return page;
            }
            Thread.sleep(20);
        }
        // Reached only when no row appeared in any of the 100 rounds.
        throw new AssertionError("no rows");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheProgressThatTheBoardStored() throws InterruptedException {
        ActivityController<HolokuBoardActivity> first = HolokuBoardActivityTest.open("000001",
                HolokuBoardActivityTest.PATTERN);
        HolokuBoardActivityTest.solve(first.get());
        // The first puzzle is solved and its activity fully torn down before the second one opens.
        first.pause().stop().destroy();

        ActivityController<HolokuBoardActivity> second = HolokuBoardActivityTest.open("000002",
                "601005020005063049038214067093407206014020900007000350080600090470502001006090030");
        HolokuBoard board = second.get().findViewById(R.id.board_frame);
        // Selects cell (0,1), which is empty in the puzzle string, then presses button4 to enter
        // one value. That partial progress is what the second row later shows as 3%.
        board.getCell(0, 1).performClick();
        second.get().findViewById(R.id.button4).performClick();
        second.pause().stop().destroy();

        View page = easyPage();
        ListView list = page.findViewById(R.id.list);
        // One completed puzzle out of the twelve on the Easy page.
        assertEquals("1/12", text(page, R.id.puzzlesCompleted));
        // The average is the only completed puzzle's time.
        assertEquals(text(list.getChildAt(0), R.id.time), text(page, R.id.averageTime));

        View done = list.getChildAt(0);
        assertEquals("1", text(done, R.id.number));
        assertEquals("100%", text(done, R.id.comp));
        assertTrue(text(done, R.id.time).matches("\\d+ min \\d+ s"));
        assertEquals(new SimpleDateFormat("MMMM dd, yyyy").format(new Date()), text(done, R.id.date));
        // Index 3 is the bottom compound drawable; the completed row carries a star there, while
        // the started row below has none.
        assertNotNull("star", ((TextView) done.findViewById(R.id.number)).getCompoundDrawables()[3]);
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.dark_gold),
                ((ColorDrawable) done.findViewById(R.id.numberBackground).getBackground()).getColor());

        View started = list.getChildAt(1);
        assertEquals("3%", text(started, R.id.comp));
        assertTrue(text(started, R.id.time).matches("\\d+ min \\d+ s"));
        // A puzzle that is not completed shows an empty date.
        assertEquals("", text(started, R.id.date));
        assertNull(((TextView) started.findViewById(R.id.number)).getCompoundDrawables()[3]);
    }

    @Test
    public void theAverageCountsOnlyCompletedPuzzlesWithATime() throws InterruptedException {
        // 01000001 is completed but has no stored time, while 01000002 has 90000 ms but is only in
        // progress. Since neither entry is both completed and timed, the average stays 0 min 0 s.
        RuntimeEnvironment.getApplication().getSharedPreferences("SCORES", 0).edit()
                .putString("01000001", "COMPLETED")
                .putString("01000002", "IN PROGRESS").putLong("01000002_time", 90000)
                .commit();
        View page = easyPage();
        assertEquals("1/12", text(page, R.id.puzzlesCompleted));
        assertEquals("0 min 0 s", text(page, R.id.averageTime));
    }

    @Test
    public void rowsThatLoadAfterTheScreenIsClosedStillFormatTheirTimes() {
        RuntimeEnvironment.getApplication().getSharedPreferences("SCORES", 0).edit()
                .putString("01000001", "COMPLETED").putLong("01000001_time", 90000).commit();
        // Queues the AsyncTask work instead of running it, so the load can be released after the
        // screen is gone.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActivityController<StatisticsActivity> controller = Robolectric.buildActivity(StatisticsActivity.class).setup();
        // The page view is captured before destroy so it can still be inspected afterwards.
        View page = ((ViewPager) controller.get().findViewById(R.id.stats_pager)).getChildAt(0);
        controller.pause().stop().destroy();
        // Runs the queued loads after destroy; idling the looper then delivers their results to
        // the detached page.
        background.runAll();
        shadowOf(getMainLooper()).idle();
        // 90000 ms is 1 min 30 s, the only completed time, so it is also the average.
        assertEquals("1 min 30 s", text(page, R.id.averageTime));
    }
}
