/*
 * Contract for asking whether a network is available.
 */
package com.norvevia.utils;

public interface INetworkUtils {
    boolean hasNetwork();
}
