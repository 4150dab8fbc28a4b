package com.norvevia.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {
    /**
     * Null-safe; an IOException on close is discarded, as the stream is done with either way.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {

        }
    }
}
