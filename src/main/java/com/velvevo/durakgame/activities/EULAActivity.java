/*
 * Shows the license agreement in a full-screen web view and reports the user's answer to the
 * caller. onCreate picks a license page from the app assets by device language, falling back to a
 * default page, then wires two buttons. Accepting records a per-version flag in default shared
 * preferences. Both buttons finish with RESULT_OK and an EULAAccepted extra holding the choice.
 */
package com.velvevo.durakgame.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.velvevo.durakgame.App;
import com.velvevo.durakgame.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class EULAActivity extends Activity {

    private static final String TAG = EULAActivity.class.getSimpleName();
    private Button btnAccept;
    private Button btnDecline;
    private WebView wvLicense;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.license);


        wvLicense = (WebView) findViewById(R.id.wvLicense);

        // Builds the asset name from the language code, e.g. a device set to French gives
        // lic_fr.html.
        String localizedLicense = "lic_" + Locale.getDefault().getLanguage() + ".html";

        Log.d(TAG, "search for localized license: " + localizedLicense);

        try {
            // Lists the root of the assets folder; the localized page is loaded only if its exact
            // file name is present, otherwise the default lic.html is used.
            List<String> assets = Arrays.asList(getResources().getAssets().list(""));
            if (assets.contains(localizedLicense)) {
                wvLicense.loadUrl("file:///android_asset/" + localizedLicense);
            } else {
                wvLicense.loadUrl("file:///android_asset/lic.html");
            }

        } catch (IOException e) {
            // A failed asset listing still falls back to the default license page.
            e.printStackTrace();
            wvLicense.loadUrl("file:///android_asset/lic.html");
        }

        btnAccept = (Button) findViewById(R.id.btnLicAccept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(EULAActivity.this);
                SharedPreferences.Editor editor = settings.edit();
                // The key includes the app version, so acceptance has to be given again whenever
                // getAppVersion returns a new value.
                editor.putBoolean("eula_" + App.getInstance().getAppVersion(), true);
                editor.apply();
                Intent intent = new Intent();
                intent.putExtra("EULAAccepted", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        btnDecline = (Button) findViewById(R.id.btnLicDecline);
        btnDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("EULAAccepted", false);
                // Declining also returns RESULT_OK, so the caller has to read the EULAAccepted
                // extra rather than the result code to tell the answers apart.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
