/*
 * Stand-in for the Connect SDK's DiscoveryManager (the SDK is not served by any registry).
 * Discovery here finds the one stand-in TV of com.connectsdk.standin.StandInTv, on this machine.
 */
package com.connectsdk.discovery;

import android.content.Context;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.standin.StandInTv;

import java.util.LinkedHashMap;
import java.util.Map;

public class DiscoveryManager {

    private static DiscoveryManager instance;

    private final StandInTv tv;
    private final Map<String, ConnectableDevice> compatibleDevices = new LinkedHashMap<>();

    private DiscoveryManager(Context context) {
        tv = StandInTv.turnOn();
    }

    public static synchronized void init(Context context) {
        instance = new DiscoveryManager(context);
    }

    public static synchronized DiscoveryManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call DiscoveryManager.init(Context) first");
        }
        return instance;
    }

    /** Starts discovery: the devices found are listed by their IP address. */
    public void start() {
        ConnectableDevice device = tv.getDevice();
        compatibleDevices.put(device.getIpAddress(), device);
    }

    public Map<String, ConnectableDevice> getCompatibleDevices() {
        return compatibleDevices;
    }
}
