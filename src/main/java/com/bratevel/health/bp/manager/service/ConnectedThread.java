/*
 * Reads the socket of a connected RFCOMM session, rebuilds escaped frames from the byte stream and
 * passes each complete frame to session.dataAnalyzer. write() sends bytes the other way. A frame
 * opens with 0xFA, which is kept as its first byte, and closes at the next 0xFA once it holds more
 * than that one byte. Bytes outside a frame are ignored. The read loop runs until read() throws or
 * cancel() clears the socket field.
 */
package com.bratevel.health.bp.manager.service;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class ConnectedThread extends Thread {
    final BpMeasureSession session;
    private BluetoothSocket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * Frame state is kept in fields, not locals, so a frame split over several read() calls
     * carries on in the next one.
     */
    private boolean inFrame;
    private boolean escaped;
    private int frameLength;
    private int unusedCounter;
    private final int maxFrameSize;
    private byte[] frameBuffer;

    public ConnectedThread(BpMeasureSession session, BluetoothSocket socket) {
        this.session = session;
        this.inFrame = false;
        this.escaped = false;
        this.frameLength = 0;
        this.unusedCounter = 0;
        this.maxFrameSize = 50;
        // maxFrameSize bounds the frame including its opening 0xFA, so a frame carries at most 49
        // further bytes.
        this.frameBuffer = new byte[this.maxFrameSize];
        Log.d("BluetoothChatService", "create ConnectedThread");
        this.socket = socket;
        InputStream tmpIn = null;
        OutputStream tmpOut = null;
        if (socket != null) {
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e("BluetoothChatService", "temp sockets not created", e);
            }
            this.inputStream = tmpIn;
            this.outputStream = tmpOut;
        }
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
        Log.i("BluetoothChatService", "BEGIN mConnectedThread");
        byte[] buffer = new byte[200];
        int numberByte = 0;
        // Frames are delimited by 0xFA; 0xFB escapes a following 0xFC (-> 0xFA) or 0xFD (-> 0xFB)
        while (this.socket != null) {
            try {
                numberByte = inputStream.read(buffer);
                for (int i = 0; i < numberByte; i++) {
                    if (buffer[i] == (byte) 0xFA) {
                        // Example: bytes FA 01 FB FC 02 FA store FA, 01, FA (decoded from FB FC)
                        // and 02, reaching length 4, so the closing FA sends them to the analyzer.
                        // FA FA only restarts the frame, because the length is then 1.
                        if (this.frameLength > 1) {
                            // analyze gets the whole 50-byte buffer with no length, so bytes past
                            // the frame's end still hold earlier frames' data or zeros.
                            session.dataAnalyzer.analyze(frameBuffer);
                            this.inFrame = false;
                            this.frameLength = 0;
                        } else {
                            this.inFrame = true;
                            this.frameLength = 0;
                            this.frameBuffer[this.frameLength] = buffer[i];
                            this.frameLength += 1;
                        }
                    } else if (this.inFrame) {
                        if (buffer[i] == (byte) 0xFB) {
                            // The escape flag survives the end of a read, so an escape pair split
                            // across two reads still decodes.
                            this.escaped = true;
                        } else {
                            if (this.escaped) {
                                this.escaped = false;
                                if (buffer[i] == (byte) 0xFC) {
                                    buffer[i] = (byte) 0xFA;
                                } else if (buffer[i] == (byte) 0xFD) {
                                    buffer[i] = (byte) 0xFB;
                                } else {
                                    // Any other byte after 0xFB drops the frame. Bytes are then
                                    // ignored until the next 0xFA, which opens a new frame.
                                    this.inFrame = false;
                                    this.frameLength = 0;
                                    continue;
                                }
                            }
                            if (this.frameLength < this.maxFrameSize) {
                                this.frameBuffer[this.frameLength] = buffer[i];
                                this.frameLength += 1;
                            } else {
                                // A byte beyond 50 drops the frame rather than overflowing the
                                // frame buffer.
                                this.inFrame = false;
                                this.frameLength = 0;
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // cancel() closes the socket, which makes a blocked read throw. So this is also
                // the exit path after close() or a reconnect, which have replaced this thread and
                // set their own state; state 1 is reported only for the session's current thread.
                Log.e("BluetoothChatService", "disconnected", e);
                Log.d("msg", "connectionLost");
                synchronized (this.session) {
                    if (this.session.connectedThread == this)
                        this.session.setState(1);
                }
                break;
            }
        }
    }

    /**
     * Called from BpMeasureSession.write on the caller's thread. Errors are only logged, and the
     * flush is skipped when the write fails.
     */
    public final void write(byte[] out, int length) {
        try {
            this.outputStream.write(out, 0, length);
        } catch (IOException e) {
            Log.e("BluetoothChatService", "Exception during write", e);
            return;
        }
        try {
            this.outputStream.flush();
        } catch (IOException e1) {
            Log.e("BluetoothChatService", "Exception during flush", e1);
        }
    }
}
