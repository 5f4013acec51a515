/*
 * Starts the system dialogs that ask the user to make the device discoverable or to turn Bluetooth
 * on. It also reports the adapter state as -1 (no adapter), 0 (off) or 1 (on). The manager and
 * adapter are looked up on the first status call and kept in static fields for later calls.
 */
package com.alnora.gzhgspb.happytour.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.alnora.gzhgspb.MyApp;

public class BlueToothUtil {

    public static BluetoothManager bluetoothManager = null;
    public static BluetoothAdapter bluetoothAdapter = null;

    public static void startBlueToothDiscovery(Context context, int iDuration) {
        Intent in = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        // iDuration is the discoverable time in seconds handed to the system dialog.
        in.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, iDuration);
        context.startActivity(in);
    }

    public static void enableBlueTooth(Context context) {
        //启用蓝牙
        final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // NEW_TASK allows launching from a non-activity context such as the application.
        enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(enableBtIntent);
    }

    @SuppressLint("NewApi")
    public static int blueToothStatus() {
        int iStatus = -1;
         // Only the first call fetches the service; the adapter stays null on devices without
         // Bluetooth, which yields -1.
         if(bluetoothManager == null) {
             bluetoothManager = (BluetoothManager) MyApp.getInstance().getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
             bluetoothAdapter = bluetoothManager.getAdapter();
        }

        if(bluetoothAdapter != null) {
            if(bluetoothAdapter.isEnabled())
                iStatus = 1;
            else
                iStatus = 0;
        }
        return iStatus;
    }
}
