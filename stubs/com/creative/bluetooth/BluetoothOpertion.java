// Stands in for the Creative medical device SDK's Bluetooth class, named by a field that is never used.
package com.creative.bluetooth;

public class BluetoothOpertion {
}
