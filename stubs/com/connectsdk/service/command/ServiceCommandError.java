/*
 * Stand-in for the Connect SDK's ServiceCommandError (the SDK is not served by any registry).
 */
package com.connectsdk.service.command;

public class ServiceCommandError extends Exception {

    public ServiceCommandError(String message) {
        super(message);
    }
}
