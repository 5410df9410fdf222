/*
 * Stand-in for the TV: the device that the phone finds and connects to, and the game's web app
 * that runs on it (the game's server). It stands on this machine (address 127.0.0.1) and has no
 * game rules: it keeps, in order, each message that the phone sends, and hands on to the phone
 * each message that a caller gives it as the TV would send it. Its callbacks arrive on the main
 * thread, as the Connect SDK's do.
 */
package com.connectsdk.standin;

import android.os.Handler;
import android.os.Looper;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.WebAppLauncher;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.WebAppSession;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StandInTv implements WebAppLauncher {

    public static final String IP_ADDRESS = "127.0.0.1";
    public static final String FRIENDLY_NAME = "Stand-in TV";

    private static StandInTv current;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ConnectableDevice device = new ConnectableDevice(this);
    private final List<JSONObject> messages = new ArrayList<>();
    private boolean reachable = true;
    private boolean pairingRequired;
    private boolean paired;
    private boolean waitingForPairing;
    private boolean connected;
    private String runningWebAppId;
    private JSONObject launchParams;
    private WebAppSession session;

    /** A new TV, off the network until discovery finds it. */
    public static StandInTv turnOn() {
        current = new StandInTv();
        return current;
    }

    /** The TV that discovery finds. */
    public static StandInTv get() {
        return current;
    }

    public ConnectableDevice getDevice() {
        return device;
    }

    public String getIpAddress() {
        return IP_ADDRESS;
    }

    public String getFriendlyName() {
        return FRIENDLY_NAME;
    }

    public boolean isConnected() {
        return connected;
    }

    /** When false, every connection fails. */
    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    /** When true, a connection waits until acceptPairing is called, as on the TV's screen. */
    public void setPairingRequired(boolean pairingRequired) {
        this.pairingRequired = pairingRequired;
    }

    public void connect() {
        handler.post(() -> {
            if (!reachable) {
                for (ConnectableDeviceListener l : device.getListeners()) {
                    l.onConnectionFailed(device, new ServiceCommandError("The TV does not answer"));
                }
            } else if (pairingRequired && !paired) {
                waitingForPairing = true;
                for (ConnectableDeviceListener l : device.getListeners()) {
                    // Passes null for the service, where the SDK names the service that asks for
                    // pairing.
                    l.onPairingRequired(device, null, DeviceService.PairingType.FIRST_SCREEN);
                }
            } else {
                ready();
            }
        });
    }

    /** The user accepts the phone on the TV's screen. */
    public void acceptPairing() {
        paired = true;
        if (waitingForPairing) {
            waitingForPairing = false;
            handler.post(this::ready);
        }
    }

    private void ready() {
        connected = true;
        for (ConnectableDeviceListener l : device.getListeners()) {
            l.onDeviceReady(device);
        }
    }

    /** The phone drops the connection; the listeners still attached hear of it. */
    public void disconnect() {
        if (!connected && !waitingForPairing) {
            return;
        }
        waitingForPairing = false;
        dropConnection();
    }

    /** The TV goes off the network: its web app stops and the phone loses the device. */
    public void turnOff() {
        runningWebAppId = null;
        dropConnection();
    }

    private void dropConnection() {
        connected = false;
        session = null;
        handler.post(() -> {
            for (ConnectableDeviceListener l : device.getListeners()) {
                l.onDeviceDisconnected(device);
            }
        });
    }

    @Override
    public void launchWebApp(String webAppId, JSONObject params, WebAppSession.LaunchListener listener) {
        handler.post(() -> {
            if (!connected) {
                listener.onError(new ServiceCommandError("Not connected to the TV"));
                return;
            }
            startWebApp(webAppId, params);
            listener.onSuccess(new WebAppSession(this));
        });
    }

    @Override
    public void joinWebApp(String webAppId, WebAppSession.LaunchListener listener) {
        handler.post(() -> {
            if (connected && webAppId.equals(runningWebAppId)) {
                listener.onSuccess(new WebAppSession(this));
            } else {
                listener.onError(new ServiceCommandError("The web app is not running"));
            }
        });
    }

    /** Starts the web app with its launch params, as a launch from any phone does. */
    public void startWebApp(String webAppId, JSONObject params) {
        runningWebAppId = webAppId;
        launchParams = params;
    }

    public JSONObject getLaunchParams() {
        return launchParams;
    }

    public void connectSession(WebAppSession webAppSession, ResponseListener<Object> listener) {
        handler.post(() -> {
            if (connected && runningWebAppId != null) {
                session = webAppSession;
                listener.onSuccess(null);
            } else {
                listener.onError(new ServiceCommandError("The web app is not running"));
            }
        });
    }

    /** A message from the phone: kept when it comes over the connected session. */
    public void receive(WebAppSession webAppSession, JSONObject message, ResponseListener<Object> listener) {
        // Unlike the callbacks, the message is stored at once on the caller's thread, and only
        // over the session that connectSession last accepted; the listener, when given, hears the
        // result later on the main thread.
        boolean delivered = connected && webAppSession == session;
        if (delivered) {
            messages.add(message);
        }
        if (listener != null) {
            handler.post(() -> {
                if (delivered) {
                    listener.onSuccess(null);
                } else {
                    listener.onError(new ServiceCommandError("The session is not connected"));
                }
            });
        }
    }

    /** Every message that the phone sent, oldest first. */
    public List<JSONObject> getMessages() {
        return Collections.unmodifiableList(messages);
    }

    /** Hands a message, JSON text as the web app sends it, to the connected session. */
    public void send(String json) {
        WebAppSession target = session;
        handler.post(() -> {
            if (target != null && target.getWebAppSessionListener() != null) {
                target.getWebAppSessionListener().onReceiveMessage(target, json);
            }
        });
    }

    /** The web app drops the session. */
    public void closeSession() {
        WebAppSession closed = session;
        session = null;
        handler.post(() -> {
            if (closed != null && closed.getWebAppSessionListener() != null) {
                closed.getWebAppSessionListener().onWebAppSessionDisconnect(closed);
            }
        });
    }
}
