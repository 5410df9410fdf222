/*
 * Stand-in for the Connect SDK's WebAppSessionListener (the SDK is not served by any registry).
 */
package com.connectsdk.service.sessions;

public interface WebAppSessionListener {

    void onReceiveMessage(WebAppSession webAppSession, Object message);

    void onWebAppSessionDisconnect(WebAppSession webAppSession);
}
