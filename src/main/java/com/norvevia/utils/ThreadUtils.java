/*
 * Static helpers to sleep, join a thread, await a latch, start a thread and test whether the
 * caller is on Android's main looper thread.
 */
package com.norvevia.utils;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class ThreadUtils {
    public static void sleep(int duration) { //the unit is ms
        try {
            // An interrupt ends the sleep early and is dropped without re-setting the flag, unlike
            // await below; wait treats an interrupted join the same way.
            Thread.sleep(duration);
        } catch (InterruptedException e) {

        }
    }

    public static void wait(Thread thread) {
        try {
            thread.join();
        } catch (InterruptedException ex) {

        }
    }

    public static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static Thread run(Runnable runnable) {
        Thread result = new Thread(runnable);
        result.start();
        return result;
    }

    public static boolean isMainThread() {
        // A thread without a looper has a null myLooper, so it reports false.
        return (Looper.getMainLooper() == Looper.myLooper()) ? true : false;
    }
}
