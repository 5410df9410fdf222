/*
 * Stand-in for the Connect SDK's WebAppSession (the SDK is not served by any registry): the link
 * between the phone and the web app running on the stand-in TV of com.connectsdk.standin.StandInTv.
 */
package com.connectsdk.service.sessions;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.standin.StandInTv;

import org.json.JSONObject;

public class WebAppSession {

    public interface LaunchListener extends ResponseListener<WebAppSession> {
    }

    private final StandInTv tv;
    private WebAppSessionListener webAppSessionListener;

    public WebAppSession(StandInTv tv) {
        this.tv = tv;
    }

    public void connect(ResponseListener<Object> listener) {
        tv.connectSession(this, listener);
    }

    public WebAppSessionListener getWebAppSessionListener() {
        return webAppSessionListener;
    }

    public void setWebAppSessionListener(WebAppSessionListener listener) {
        webAppSessionListener = listener;
    }

    /** The listener may be null. */
    public void sendMessage(JSONObject message, ResponseListener<Object> listener) {
        tv.receive(this, message, listener);
    }
}
