/*
 * Shows per-puzzle statistics for one difficulty. newInstance stores the difficulty in the
 * arguments, and onCreateView inflates the layout and starts PopulateStatsTask. That task loads
 * the puzzle set off the main thread and reads each puzzle's saved status, time, percentage and
 * completion date from the "SCORES" preferences. onPostExecute then hands the list to
 * DifficultyStatsAdapter and fills in the completed count and average solve time. onCreate must
 * run before onCreateView, because the stored context is used there, in formatTime and in the
 * task.
 */
package com.welratro.holoku;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DifficultyStatsFragment extends Fragment {

    private Context context;

    /**
     * One row of data, built in doInBackground. rawTime is in milliseconds, and 0 means no time
     * was saved, in which case timeTaken stays empty.
     */
    private static class Statistics {
        public boolean completed;
        public boolean started;
        public long rawTime;
        public String timeTaken = "";
        public String percentage = "";
        public String dateCompleted = "";
    }

    /**
     * Binds a list of Statistics to stats_list_item rows, one per puzzle in set order. Colours are
     * resolved once in the constructor rather than for each row.
     */
    private class DifficultyStatsAdapter extends BaseAdapter {

        private List<Statistics> stats;
        private LayoutInflater inflater;
        private int darkestGray;
        private int darkGold;

        public DifficultyStatsAdapter(List<Statistics> stats, Context context) {
            this.stats = stats;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            darkestGray = context.getResources().getColor(R.color.darkest_gray);
            darkGold = context.getResources().getColor(R.color.dark_gold);
        }

        @Override
        public int getCount() {
            return stats.size();
        }

        @Override
        public Object getItem(int position) {
            return stats.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Recycled rows carry their ViewHolder in the tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.stats_list_item, parent, false);
                holder = new ViewHolder();
                holder.number = (TextView) convertView.findViewById(R.id.number);
                holder.status = (TextView) convertView.findViewById(R.id.comp);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.numberBackground = convertView.findViewById(R.id.numberBackground);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            Statistics stat = (Statistics) getItem(position);

            // Numbers are 1-based, so position 0 shows 1.
            holder.number.setText(String.valueOf(position + 1));
            holder.status.setText(stat.percentage + "%");
            // Both branches set the background, text colour and drawable, because a recycled row
            // may still show a completed puzzle's gold background and star.
            if (stat.completed) {
                holder.numberBackground.setBackgroundColor(darkGold);
                holder.number.setTextColor(Color.parseColor("#D1A200"));
                // The star goes in the bottom compound-drawable slot, below the number.
                holder.number.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.star_shape);
            } else {
                holder.numberBackground.setBackgroundColor(darkestGray);
                holder.number.setTextColor(Color.WHITE);
                holder.number.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            holder.time.setText(stat.timeTaken);
            holder.date.setText(stat.dateCompleted);

            return convertView;
        }

        /**
         * Returning false makes every row non-clickable and non-selectable, so the list is
         * display-only.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        private class ViewHolder {
            TextView number;
            TextView status;
            TextView time;
            TextView date;
            View numberBackground;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept here and used later by onCreateView, formatTime and the task's
        // onPostExecute.
        context = getActivity();
    }


    private static final String DIFFICULTY = "Difficulty";

    /**
     * The difficulty is passed as its value string, and doInBackground parses it with
     * Integer.parseInt, so that string must be numeric.
     */
    public static DifficultyStatsFragment newInstance(Difficulty difficulty) {
        DifficultyStatsFragment frag = new DifficultyStatsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(DIFFICULTY, difficulty.getDifficultyValue());
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stats, container, false);
        final ViewHolder holder = new ViewHolder();
        holder.listview = (ListView) view.findViewById(R.id.list);
        holder.avgSolveTime = (TextView) view.findViewById(R.id.averageTime);
        holder.puzzlesCompleted = (TextView) view.findViewById(R.id.puzzlesCompleted);
        Bundle args = getArguments();

        // Without arguments no task starts, and the list and summary views stay as inflated.
        if (args != null) {
            String difficulty = args.getString(DIFFICULTY);
            // This is the same "SCORES" file that HolokuBackupAgent registers for backup.
            SharedPreferences scores = context.getSharedPreferences("SCORES", Context.MODE_PRIVATE);

            new PopulateStatsTask(difficulty,
                    context.getAssets(),
                    holder,
                    scores).execute();
        }

        return view;
    }

    /**
     * Builds the statistics list off the main thread, then fills the views captured in holder. A
     * new task is started on each onCreateView that has arguments.
     */
    private class PopulateStatsTask extends AsyncTask<Void, Void, List<Statistics>> {

        private String difficulty;
        private AssetManager assets;
        private ViewHolder holder;
        private SharedPreferences prefs;

        public PopulateStatsTask(String difficulty, AssetManager assets, ViewHolder holder, SharedPreferences prefs) {
            this.difficulty = difficulty;
            this.assets = assets;
            this.holder = holder;
            this.prefs = prefs;
        }

        @Override
        protected List<Statistics> doInBackground(Void... voids) {
            // The difficulty value is 1-based and the puzzle set index is 0-based, so "1" loads
            // set 0.
            List<PuzzleLoader.PuzzleInfo> puzzles = PuzzleLoader.loadSet(assets, Integer.parseInt(difficulty) - 1);
            List<Statistics> list = new ArrayList<>();

            for (PuzzleLoader.PuzzleInfo puzzleInfo : puzzles) {
                Statistics stat = new Statistics();
                // Preferences are keyed by puzzle id. A missing or unrecognised status leaves both
                // completed and started false.
                String status = prefs.getString(puzzleInfo.id, "");
                if (status.equals("COMPLETED")) {
                    stat.completed = true;
                } else if (status.equals("IN PROGRESS")) {
                    stat.started = true;
                }

                // A missing time defaults to 0, which leaves timeTaken empty rather than showing
                // zero minutes.
                long rawTimeTaken = prefs.getLong(puzzleInfo.id + "_time", 0);
                stat.rawTime = rawTimeTaken;
                if (rawTimeTaken > 0) {
                    stat.timeTaken = formatTime(rawTimeTaken);
                } else{
                    stat.timeTaken = "";
                }
                // A missing percentage reads as "0", which the adapter shows as 0%.
                stat.percentage = prefs.getString(puzzleInfo.id + "_pct", "0");
                stat.dateCompleted = prefs.getString(puzzleInfo.id + "_datecompleted", "");
                list.add(stat);
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<Statistics> result) {
            holder.listview.setAdapter(new DifficultyStatsAdapter(result, context));
            holder.listview.setDivider(new ColorDrawable(context.getResources().getColor(R.color.dark_gray)));
            holder.listview.setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                    context.getResources().getDisplayMetrics()));
            // Shown as completed over total, for example 3/20.
            holder.puzzlesCompleted.setText(getCompletedGames(result) + "/" + result.size());
            holder.avgSolveTime.setText(getAvgSolveTime(result));
        }

        /**
         * Averages only puzzles that are both completed and have a saved time. For example, 120000
         * and 60000 ms give 90000 ms, shown as 1 minute 30 seconds. Integer division drops any
         * remainder.
         */
        private String getAvgSolveTime(List<Statistics> stats) {
            long times = 0;
            int completed = 0;
            for (Statistics stat : stats) {
                if (stat.rawTime > 0 && stat.completed) {
                    times += stat.rawTime;
                    completed++;
                }
            }
            // With nothing to average, this returns the zero-time string instead of dividing by
            // zero.
            if (times == 0 || completed == 0) {
                return formatTime(0);
            }
            return formatTime(times/completed);
        }

        private int getCompletedGames(List<Statistics> stats) {
            int games = 0;
            for (Statistics stat : stats) {
                if (stat.completed) {
                    games++;
                }
            }
            return games;
        }
    }

    /**
     * For example, 125000 ms gives 2 minutes and 5 seconds. Minutes are not capped at 59. This
     * goes through the context kept in onCreate, so it also works once the fragment is detached,
     * including from doInBackground.
     */
    public String formatTime(long rawtime) {
        // TimeUnit conversions truncate, so 125999 ms still gives 2 minutes 5 seconds. Seconds are
        // what remains after the whole minutes are taken out.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(rawtime);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(rawtime) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(rawtime));

        return context.getString(R.string.statistics_time_format, minutes, seconds);
    }


    /**
     * Views of the stats layout, looked up once in onCreateView and handed to PopulateStatsTask.
     */
    private class ViewHolder {
        ListView listview;
        TextView avgSolveTime;
        TextView puzzlesCompleted;
    }
}
