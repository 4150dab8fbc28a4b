/*
 * Abstracts the DatagramSocket operations the code uses so callers depend on this interface;
 * receive returns the packet it filled, and getDatagramSocket exposes the underlying socket.
 */
package com.norvevia.c2c.common;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public interface IDatagramSocket {
    void close();

    void setBroadcast(boolean status) throws SocketException;

    void setSoTimeout(int timeout) throws SocketException;
    DatagramPacket receive(DatagramPacket packet) throws IOException ;

    void send(DatagramPacket packet) throws IOException;

    boolean isClosed();

    DatagramSocket getDatagramSocket();
}
