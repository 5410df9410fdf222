/*
 * Stand-in for the Connect SDK's DeviceService (the SDK is not served by any registry): only the
 * pairing types that a pairing request names.
 */
package com.connectsdk.service;

public class DeviceService {

    public enum PairingType {
        NONE,
        FIRST_SCREEN,
        PIN_CODE
    }
}
