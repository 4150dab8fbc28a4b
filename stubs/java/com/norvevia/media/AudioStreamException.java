package com.norvevia.media;

/**
 * Stand-in for the audio I/O library's exception (the library is native and can't be had): a
 * stream that can't be started, stopped or written.
 */
public class AudioStreamException extends Exception {
    public AudioStreamException(String message) {
        super(message);
    }
}
