/*
 * Info screen that shows the app version and lets the user send feedback by email. onCreate
 * installs a crash handler, builds the view and hooks the reply button to showReplyDialog, which
 * opens one ReplyDialogFragment and ignores further taps until clearDialog resets the reference.
 * sendEmail turns a message into an HTML mail body with device and app details and hands it to an
 * email chooser. makeAlertToast shows a warning through the shared App toast helper.
 */
package com.velvevo.durakgame.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.velvevo.durakgame.App;
import com.velvevo.durakgame.R;
import com.velvevo.durakgame.fragments.ReplyDialogFragment;
import com.velvevo.durakgame.util.ExceptionHandler;

public class InfoActivity extends Activity {

    private static final String SHOW_REPLY_DIALOG_TAG = "replyDialog";
    private TextView tvVersion;
    private Button btnReply;
    private ReplyDialogFragment replyDialogFragment;
    private Toast toast;

    private View.OnClickListener onBtnReplyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InfoActivity.this.showReplyDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracker t = ((App) getApplication()).getTracker();
        // The analytics ExceptionReporter reports uncaught exceptions to the tracker and then
        // passes them on to ExceptionHandler; as the process default it applies to every thread
        // that has no handler of its own, not just this screen.
        Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(
                t,
                new ExceptionHandler(this),
                this);

        Thread.setDefaultUncaughtExceptionHandler(myHandler);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.info_activity);
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        // The version shown is the fixed text 1.0.7 formatted into the app_version string, not
        // read from the package.
        tvVersion.setText(String.format(getString(R.string.app_version), "1.0.7"));
        btnReply = (Button) findViewById(R.id.btn_reply);
        btnReply.setOnClickListener(onBtnReplyClickListener);
        // One empty toast is created here and passed to App.makeToast on every alert.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as the app's current activity each time it returns to the
        // foreground.
        App.getInstance().setCurrentActivity(this);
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
        super.onDestroy();
    }

    /**
     * Drops the dialog reference so the next reply tap can open a fresh dialog; while it is set,
     * showReplyDialog does nothing.
     */
    public void clearDialog() {
        replyDialogFragment = null;
    }

    public void sendEmail(String message) {
        Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", getString(R.string.email_to_send_report), null));
        feedbackIntent.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.reply_subject));
        // set fonts
        StringBuilder sb = new StringBuilder();
        // The body is HTML: the user's message in italic red, then a grey block with manufacturer,
        // model, OS release and app version.
        sb.append("<i><font color=\"#CD5C5C\">")
                .append(message);
        sb.append("<br /><br /></font></i><font color = \"grey\"><b>").append("<br />")
                .append(getString(R.string.email_info_title));
        sb.append("</b><br />")
                .append("Device manufacturer: ");
        sb.append(android.os.Build.MANUFACTURER);
        sb.append("<br />").append("Device model: ");
        sb.append(android.os.Build.MODEL);
        sb.append("<br />").append("SW version: ");
        sb.append(android.os.Build.VERSION.RELEASE);
        try {
            sb.append("<br />").append("App version: ")
                    .append(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sb.append("</font>");
        // Newlines are converted to br tags first, since Html.fromHtml would otherwise collapse
        // the message's line breaks.
        feedbackIntent.putExtra(Intent.EXTRA_TEXT,
                Html.fromHtml(sb.toString().replace("\n", "<br />")));
        sb.setLength(0);

        startActivity(Intent.createChooser(feedbackIntent,
                getString(R.string.report_chooser_title)));
    }

    private void showReplyDialog() {
        if (replyDialogFragment == null) {
            replyDialogFragment = ReplyDialogFragment.newInstance();
            replyDialogFragment.show(getFragmentManager(), SHOW_REPLY_DIALOG_TAG);
        }
    }

    public void makeAlertToast() {
        App.getInstance().makeToast(this, getString(R.string.reply_empty_text_toast), Toast.LENGTH_SHORT, toast);
    }
}
