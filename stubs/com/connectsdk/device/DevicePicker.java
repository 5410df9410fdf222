/*
 * Stand-in for the Connect SDK's DevicePicker (the SDK is not served by any registry): a dialog
 * listing the devices that discovery found.
 */
package com.connectsdk.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.connectsdk.discovery.DiscoveryManager;

import java.util.ArrayList;

public class DevicePicker {

    private final Activity activity;

    public DevicePicker(Activity activity) {
        this.activity = activity;
    }

    /** The listener's AdapterView hands the picked ConnectableDevice out of getItemAtPosition. */
    public AlertDialog getPickerDialog(String title, AdapterView.OnItemClickListener listener) {
        ListView list = new ListView(activity);
        // The list is copied once, when the dialog is built, so a device found later never shows
        // in it; the SDK's picker also adds devices that discovery finds while the dialog is open.
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new ArrayList<>(DiscoveryManager.getInstance().getCompatibleDevices().values())));
        list.setOnItemClickListener(listener);
        return new AlertDialog.Builder(activity).setTitle(title).setView(list).create();
    }
}
