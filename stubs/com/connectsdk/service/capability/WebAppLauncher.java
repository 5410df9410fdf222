/*
 * Stand-in for the Connect SDK's WebAppLauncher capability (the SDK is not served by any registry).
 */
package com.connectsdk.service.capability;

import com.connectsdk.service.sessions.WebAppSession;

import org.json.JSONObject;

public interface WebAppLauncher {

    void launchWebApp(String webAppId, JSONObject params, WebAppSession.LaunchListener listener);

    void joinWebApp(String webAppId, WebAppSession.LaunchListener listener);
}
