/*
 * Implements IDatagramSocket by delegating each method to the DatagramSocket passed in, leaving
 * exceptions unchanged.
 */
package com.norvevia.c2c.common;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class RDatagramSocket implements IDatagramSocket {
    private final DatagramSocket mDatagramSocket;

    public RDatagramSocket(DatagramSocket socket) {
        mDatagramSocket = socket;
    }

    @Override
    public void close() {
        mDatagramSocket.close();
    }

    @Override
    public void setBroadcast(boolean status) throws SocketException {
        mDatagramSocket.setBroadcast(status);
    }

    @Override
    public void setSoTimeout(int timeout) throws SocketException {
        mDatagramSocket.setSoTimeout(timeout);
    }

    @Override
    public DatagramPacket receive(DatagramPacket packet) throws IOException {
        // Blocks until a datagram arrives or the setSoTimeout limit passes, which throws
        // SocketTimeoutException; the same packet object comes back with its buffer, length and
        // sender filled in.
        mDatagramSocket.receive(packet);
        return packet;
    }

    @Override
    public void send(DatagramPacket packet) throws IOException {
        mDatagramSocket.send(packet);
    }

    @Override
    public boolean isClosed() {
        return mDatagramSocket.isClosed();
    }

    @Override
    public DatagramSocket getDatagramSocket() {
        // Returns the wrapped socket itself, so closing or reconfiguring it also affects this
        // wrapper.
        return mDatagramSocket;
    }
}
