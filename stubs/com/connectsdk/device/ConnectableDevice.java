/*
 * Stand-in for the Connect SDK's ConnectableDevice (the SDK is not served by any registry): a found
 * TV, here always the stand-in TV of com.connectsdk.standin.StandInTv.
 */
package com.connectsdk.device;

import com.connectsdk.service.capability.WebAppLauncher;
import com.connectsdk.standin.StandInTv;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectableDevice {

    private final StandInTv tv;
    private final List<ConnectableDeviceListener> listeners = new CopyOnWriteArrayList<>();

    public ConnectableDevice(StandInTv tv) {
        this.tv = tv;
    }

    public void addListener(ConnectableDeviceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    public List<ConnectableDeviceListener> getListeners() {
        return listeners;
    }

    public void connect() {
        tv.connect();
    }

    public void disconnect() {
        tv.disconnect();
    }

    public boolean isConnected() {
        return tv.isConnected();
    }

    public String getIpAddress() {
        return tv.getIpAddress();
    }

    public String getFriendlyName() {
        return tv.getFriendlyName();
    }

    public WebAppLauncher getWebAppLauncher() {
        return tv;
    }

    /** The picker lists a device by this text. */
    @Override
    public String toString() {
        return getFriendlyName() + " (" + getIpAddress() + ")";
    }
}
