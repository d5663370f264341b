package com.obtevia.android.bluetooth;

/**
 * Stand-in for the maker's library (no registry serves it): marks a class that works a
 * {@link BluetoothConnection}.
 */
public interface BluetoothCallback {
}
