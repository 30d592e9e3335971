/*
 * Makes one RFCOMM connection attempt to a device for BpMeasureSession. The constructor creates
 * the socket up front. run() cancels discovery and blocks on connect(). On success it hands the
 * socket to session.connected(); on failure it closes the socket and then either retries through
 * session.connect() or reports connectionLost(). Each hand-off happens under the session lock and
 * only if the session still references this thread, so an attempt that close() or a newer
 * connect() has replaced ends quietly. cancel() closes the socket, which makes a blocked connect()
 * throw.
 */
package com.bratevel.health.bp.manager.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

final class ConnectThread extends Thread {
    final BpMeasureSession session;
    private final BluetoothDevice device;
    private BluetoothSocket socket;

    public ConnectThread(BpMeasureSession session, BluetoothDevice device) {
        this.session = session;
        this.device = device;
        BluetoothSocket tSocket = null;
        try {
            // From API 10 on, an insecure RFCOMM socket is used, which needs no authenticated link
            // key; older releases offer only the secure call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                tSocket = device.createInsecureRfcommSocketToServiceRecord(BpMeasureSession.SPP_UUID);
            } else {
                tSocket = device.createRfcommSocketToServiceRecord(BpMeasureSession.SPP_UUID);
            }
        } catch (IOException e) {
            Log.e("BluetoothChatService", "create() failed", e);
        }
        // If creation threw, socket stays null and run() does nothing, so the session stays in the
        // state 2 set by connect().
        this.socket = tSocket;
    }

    public final void cancel() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e("BluetoothChatService", "close() of connect socket failed", e);
            }
            socket = null;
        }
    }

    public final void run() {
        Log.i("BluetoothChatService", "BEGIN mConnectThread");
        setName("ConnectThread");
        // Discovery is cancelled before connecting because an ongoing inquiry slows the
        // connection.
        session.bluetoothAdapter.cancelDiscovery();
        if (socket != null) {
            try {
                socket.connect();
            } catch (Exception e) {
                Log.e("BluetoothChatService", "connect failed", e);
                try {
                    socket.close();
                } catch (Exception conResFailExp) {
                    Log.e("BluetoothChatService", "unable to close() socket during connection failure", conResFailExp);
                }
                // Retries at 100 ms intervals until reconnectCount passes 100. Each retry calls
                // connect() again, which replaces this thread with a new one. An attempt that close()
                // or another connect() has already replaced neither retries nor reports.
                session.reconnectCount++;
                if (session.autoReconnect && session.reconnectCount <= 100) {
                    try {
                        Thread.sleep(100);
                        synchronized (session) {
                            // The retry runs connect() on this thread under the lock; its cancel()
                            // of this attempt only closes the socket that already failed.
                            if (session.connectThread == this)
                                session.connect(this.device);
                        }
                        Log.e("BluetoothChatService", "reConn:  " + session.reconnectCount);
                        return;
                    } catch (InterruptedException e1) {
                        // An interrupted sleep ends the attempt with neither a retry nor a loss
                        // report, leaving the session in state 2.
                        e1.printStackTrace();
                    }
                } else {
                    synchronized (session) {
                        if (session.connectThread == this)
                            session.connectionLost();
                    }
                    Log.e("BluetoothChatService", "Faile:   over...");
                }
                return;
            }

            // Cleared under the lock first, so connected() does not cancel this thread and close
            // the socket that just connected; an attempt already replaced by close() or another
            // connect() goes no further.
            synchronized (session) {
                if (session.connectThread != this)
                    return;
                session.connectThread = null;
            }

            session.connected(socket);
        }
    }
}
