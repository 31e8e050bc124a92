package com.za.finger;

/**
 * Stand-in for the fingerprint reader's SDK (a USB device, not rebuilt here): the reader's power
 * line. The simulated reader needs no power, so switching it off changes nothing.
 */
public class ZA_finger {

    public int finger_power_off() {
        return 0;
    }
}
