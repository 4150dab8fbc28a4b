/*
 * Wraps CountDownLatch waits so callers need not catch InterruptedException; on an interrupt each
 * method returns early and re-sets the thread's interrupt flag, so code further up can still see
 * it.
 */
package com.norvevia.utils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LatchUtils {

    public static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Returns true only if the count reached zero within the timeout; an interrupt yields false,
     * the same as a timeout.
     */
    public static boolean await(CountDownLatch latch, long timeout, TimeUnit timeUnit) {
        boolean result = false;

        try {
            result = latch.await(timeout, timeUnit);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        return result;
    }
}
