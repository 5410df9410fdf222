/*
 * Settings screen that edits four values in default shared preferences: locale, sound volume,
 * sorting method and take confirmation. onCreate reads each stored value, checks it against the
 * allowed range taken from resource arrays, preselects the matching widget and attaches a listener
 * that writes any change straight back with apply. Locale is stored as a string from
 * languages_values, sorting and confirmation as spinner positions, and volume only when the user
 * releases the seek bar. The three TypedArrays obtained in onCreate are used by this setup and its
 * listeners and recycled in onDestroy.
 */
package com.velvevo.durakgame.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.velvevo.durakgame.App;
import com.velvevo.durakgame.R;
import com.velvevo.durakgame.util.ExceptionHandler;

public class SettingsActivity extends Activity {

    private Spinner languagesSpinner;
    private ArrayAdapter<CharSequence> languagesAdapter;
    private Spinner sortingMethodSpinner;
    private ArrayAdapter<CharSequence> sortingMethodAdapter;
    private SharedPreferences sharedPref;
    /**
     * Shared by all listeners; each change takes a fresh editor before writing.
     */
    private SharedPreferences.Editor editor;
    /**
     * Obtained in onCreate and recycled in onDestroy; languageValues supplies the saved locale
     * strings, the other two only bound stored positions.
     */
    private TypedArray languageValues;
    private TypedArray sortingMethodsValues;
    private TypedArray confirmTakeValues;
    private Spinner confirmTakeSpinner;
    private ArrayAdapter<CharSequence> confirmTakeAdapter;
    private TextView title;
    private TextView tvVolume;
    private SeekBar sbVolume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracker t = ((App) getApplication()).getTracker();
        Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(
                t,
                new ExceptionHandler(this),
                this);

        Thread.setDefaultUncaughtExceptionHandler(myHandler);
        languageValues = getResources().obtainTypedArray(R.array.languages_values);
        sortingMethodsValues = getResources().obtainTypedArray(R.array.sorting_methods);
        confirmTakeValues = getResources().obtainTypedArray(R.array.confirm_take);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come before setContentView, which runs further down, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Stays -1 when the saved locale matches no entry of languages_values; the spinner then
        // keeps its default first item.
        int number = -1;

        // Linear search by string equality, e.g. a saved value equal to the third entry gives
        // number = 2.
        for (int i = 0; i < languageValues.length(); i++) {
            if (sharedPref.getString(getString(R.string.pref_locale_key), "").equals(languageValues.getString(i))) {
                number = i;
                break;
            }
        }

        setContentView(R.layout.settings_activity);
        // Display labels come from the languages array while saved values come from
        // languages_values, so both arrays must list entries in the same order.
        languagesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getTextArray(
                R.array.languages));
        languagesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sortingMethodAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getTextArray(
                R.array.sorting_methods));
        sortingMethodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        confirmTakeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getTextArray(
                R.array.confirm_take));
        confirmTakeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languagesSpinner = (Spinner) findViewById(R.id.language_spinner);
        languagesSpinner.setAdapter(languagesAdapter);

        sbVolume = (SeekBar) findViewById(R.id.sb_volume);
        tvVolume = (TextView) findViewById(R.id.tv_volume);
        // -1 marks a missing value; anything outside App.MIN_VOLUME..App.MAX_VOLUME is also shown
        // as App.DEFAULT_VOLUME, without being written back.
        int volume = sharedPref.getInt(getString(R.string.pref_volume_key), -1);
        if (volume != -1 && volume >= App.MIN_VOLUME && volume <= App.MAX_VOLUME) {
            sbVolume.setProgress(volume);
            tvVolume.setText(volume + "%");
        } else {
            sbVolume.setProgress(App.DEFAULT_VOLUME);
            tvVolume.setText(App.DEFAULT_VOLUME + "%");
        }

        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Holds the latest value only for the label; the saved value is read from the seek bar
            // itself.
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                progress = progressValue;
                tvVolume.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Writing only when the drag ends avoids a preferences write for every
                // intermediate progress step.
                editor = sharedPref.edit();
                editor.putInt(getString(R.string.pref_volume_key), seekBar.getProgress());
                editor.apply();

            }
        });

        if (number != -1) {
            languagesSpinner.setSelection(number);
        }
        languagesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                editor = sharedPref.edit();
                // Stores the value string at the chosen position, not the label or the index.
                editor.putString(getString(R.string.pref_locale_key), languageValues.getString(position));
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        sortingMethodSpinner = (Spinner) findViewById(R.id.sort_spinner);
        sortingMethodSpinner.setAdapter(sortingMethodAdapter);
        // Positions are checked against the array length, e.g. a stored 4 with three sorting
        // methods falls back to App.DEFAULT_SORTING_METHOD.
        int s = sharedPref.getInt(getString(R.string.pref_sorting_key), -1);
        if (s != -1 && s >= 0 && s < sortingMethodsValues.length()) {
            sortingMethodSpinner.setSelection(s);
        } else {
            sortingMethodSpinner.setSelection(App.DEFAULT_SORTING_METHOD);
        }

        sortingMethodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                editor = sharedPref.edit();
                // Stores the raw spinner position, so reordering the sorting_methods array changes
                // the meaning of saved values.
                editor.putInt(getString(R.string.pref_sorting_key), position);
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        confirmTakeSpinner = (Spinner) findViewById(R.id.confirm_take_spinner);
        confirmTakeSpinner.setAdapter(confirmTakeAdapter);
        // Reuses s; the same -1 and range rules apply, bounded by the confirm_take array.
        s = sharedPref.getInt(getString(R.string.pref_confirm_take_key), -1);
        Log.w(App.TAG, "confirm take = " + s);
        if (s != -1 && s >= 0 && s < confirmTakeValues.length()) {
            confirmTakeSpinner.setSelection(s);
        } else {
            confirmTakeSpinner.setSelection(App.DEFAULT_CONFIRM_TAKE);
        }

        confirmTakeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                editor = sharedPref.edit();
                editor.putInt(getString(R.string.pref_confirm_take_key), position);
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        title = (TextView) findViewById(R.id.setting_title);
        // The title string may contain HTML markup, which Html.fromHtml renders as styled text.
        title.setText(Html.fromHtml(getString(R.string.settings_title)));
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
    public void onDestroy() {
        // Each TypedArray is recycled once and nulled so it is not reused after release.
        if (languageValues != null) {
            languageValues.recycle();
            languageValues = null;
        }
        if (sortingMethodsValues != null) {
            sortingMethodsValues.recycle();
            sortingMethodsValues = null;
        }
        if (confirmTakeValues != null) {
            confirmTakeValues.recycle();
            confirmTakeValues = null;
        }
        super.onDestroy();
    }
}
