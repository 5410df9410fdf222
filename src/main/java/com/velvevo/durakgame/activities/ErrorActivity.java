/*
 * Displays an error text passed in the launching intent in a scrollable full-screen view, and
 * sends the user to IndexActivity on back.
 */
package com.velvevo.durakgame.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velvevo.durakgame.App;
import com.velvevo.durakgame.R;

public class ErrorActivity extends Activity {
    private TextView tvError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.error_activity);

        String error = getIntent().getStringExtra(App.ERROR_EXTRA_KEY);
        tvError = (TextView) findViewById(R.id.tv_error);
        tvError.setMovementMethod(new ScrollingMovementMethod());
        // The extra may be absent, in which case the text view keeps its layout default.
        if (error != null) {
            tvError.setText(error);
        }
    }

    @Override
    public void onBackPressed() {
        // Back starts IndexActivity and finishes this screen instead of returning to the previous
        // screen in the back stack.
        Intent mainIntent = new Intent(this, IndexActivity.class);
        startActivity(mainIntent);
        finish();
    }
}
