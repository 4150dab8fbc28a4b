/*
 * Maps wheel positions to consecutive integers by their offset from min: with min 1990, index 10
 * is 2000, indexOf(2000) is 10, and values outside min..max give -1.
 */
package com.norvevia.ui.pickerview.adapter;

/**
 * The whole numbers from min to max, both included.
 */
public class NumericWheelAdapter implements WheelAdapter<Integer> {
    private final int mMin;
    private final int mMax;

    public NumericWheelAdapter(int min, int max) {
        mMin = min;
        mMax = max;
    }

    @Override
    public Integer getItem(int index) {
        return mMin + index;
    }

    @Override
    public int getItemsCount() {
        return mMax - mMin + 1;
    }

    @Override
    public int indexOf(Integer o) {
        return o < mMin || o > mMax ? -1 : o - mMin;
    }
}
