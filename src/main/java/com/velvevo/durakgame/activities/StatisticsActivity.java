/*
 * Statistics screen that lists stored players in a table with their games, wins and defeats, and
 * lets the user wipe them. A PlayerDaoImpl is opened in onCreate and onResume and closed in
 * onPause, so database access belongs to the time the screen is in the foreground. buildTable
 * appends a header row and one row per player. clearStatistics clears the store, empties the table
 * and rebuilds it from the store.
 */
package com.velvevo.durakgame.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.velvevo.durakgame.App;
import com.velvevo.durakgame.R;
import com.velvevo.durakgame.daoImpl.PlayerDaoImpl;
import com.velvevo.durakgame.fragments.ClearStatisticsDialogFragment;
import com.velvevo.durakgame.model.Player;
import com.velvevo.durakgame.util.ExceptionHandler;

import java.util.List;

public class StatisticsActivity extends Activity {

    private static final String CLEAR_STATISTIC_DIALOG_TAG = "clearStatisticDialog";
    private TableLayout playerTableLayout;
    private PlayerDaoImpl playerDaoImpl;
    private LayoutInflater inflater;
    private TableRow row;
    private TextView nameTextView;
    private TextView gamesTextView;
    private TextView winsTextView;
    private TextView defeatsTextView;
    private Button btnClearStatistics;
    private ClearStatisticsDialogFragment clearStatisticsDialog;

    /**
     * A new dialog is created on each tap; the clearStatisticsDialog field is only reset through
     * clearDialog.
     */
    private View.OnClickListener onBtnClearStatisticsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clearStatisticsDialog = ClearStatisticsDialogFragment.newInstance();
            clearStatisticsDialog.show(getFragmentManager(), CLEAR_STATISTIC_DIALOG_TAG);
        }
    };

    public void clearStatistics() {
        playerDaoImpl.clearPlayers();
        // The table must be emptied before rebuilding, because buildTable only appends and would
        // otherwise duplicate the header and rows.
        playerTableLayout.removeAllViews();
        buildTable();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracker t = ((App) getApplication()).getTracker();
        Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(
                t,
                new ExceptionHandler(this),
                this);

        Thread.setDefaultUncaughtExceptionHandler(myHandler);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.statistics_activity);
        playerDaoImpl = new PlayerDaoImpl(this);
        playerTableLayout = (TableLayout) findViewById(R.id.playerTableLayout);
        btnClearStatistics = (Button) findViewById(R.id.btnClearStatistics);
        btnClearStatistics.setOnClickListener(onBtnClearStatisticsClick);
        // Opened here so buildTable can query before the first onResume, which opens it again.
        playerDaoImpl.open();
        buildTable();
    }

    @Override
    protected void onResume() {
        // Reopens the store closed in onPause; on first launch this is a second open after the one
        // in onCreate.
        playerDaoImpl.open();
        App.getInstance().setCurrentActivity(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        playerDaoImpl.close();
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        // Drops view and data references on teardown; the DAO was already closed in onPause.
        playerTableLayout = null;
        playerDaoImpl = null;
        inflater = null;
        row = null;
        nameTextView = null;
        gamesTextView = null;
        winsTextView = null;
        defeatsTextView = null;
        btnClearStatistics = null;
        super.onDestroy();
    }

    /**
     * Reads all players and appends a header row plus one row per player; it never removes rows
     * already in the table.
     */
    private void buildTable() {
        List<Player> players = playerDaoImpl.getPlayers();
        // The inflater comes from the application context, so rows are inflated with the
        // application's theme rather than this activity's.
        inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent returns the row itself, which is then added to the table
        // explicitly.
        row = (TableRow) inflater.inflate(R.layout.player_table_row, null);
        nameTextView = (TextView) row.findViewById(R.id.playerNameTextView);
        nameTextView.setText(getString(R.string.player_name_title));
        winsTextView = (TextView) row.findViewById(R.id.playerWinsTextView);
        winsTextView.setText(getString(R.string.player_wins_title));
        defeatsTextView = (TextView) row.findViewById(R.id.playerDefeatsTextView);
        defeatsTextView.setText(getString(R.string.player_defeats_title));
        gamesTextView = (TextView) row.findViewById(R.id.playerGamesTextView);
        gamesTextView.setText(getString(R.string.player_games_title));
        playerTableLayout.addView(row);
        for (Player player : players) {
            row = (TableRow) inflater.inflate(R.layout.player_table_row, null);
            nameTextView = (TextView) row.findViewById(R.id.playerNameTextView);
            gamesTextView = (TextView) row.findViewById(R.id.playerGamesTextView);
            winsTextView = (TextView) row.findViewById(R.id.playerWinsTextView);
            defeatsTextView = (TextView) row.findViewById(R.id.playerDefeatsTextView);
            nameTextView.setText(player.getName());
            // Games are derived rather than stored: 3 wins and 2 defeats show as 5 games.
            gamesTextView.setText("" + (player.getWins() + player.getDefeats()));
            winsTextView.setText("" + player.getWins());
            defeatsTextView.setText("" + player.getDefeats());
            playerTableLayout.addView(row);
        }
    }

    /**
     * Drops the reference to the last clear-statistics dialog shown.
     */
    public void clearDialog() {
        clearStatisticsDialog = null;
    }
}
