package com.norvevia.ui;

/**
 * The platform's translate animation under the name the app uses.
 */
public class TranslateAnimation extends android.view.animation.TranslateAnimation {
    public TranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        super(fromXDelta, toXDelta, fromYDelta, toYDelta);
    }
}
