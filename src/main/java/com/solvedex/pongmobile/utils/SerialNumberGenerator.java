/*
 * Derives a 32-hex-digit identifier from hash codes of build properties, the 36-character UUID
 * text minus its 4 dashes. Devices of the same model and build therefore give the same value.
 */
package com.solvedex.pongmobile.utils;

import android.os.Build;

import java.util.UUID;

/**
 * A serial number for this device, built from its build properties, so every call on the same
 * device gives the same letters and digits.
 */
public class SerialNumberGenerator {

    public String generate() {
        String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return new UUID(device.hashCode(), Build.FINGERPRINT.hashCode()).toString().replace("-", "");
    }
}
