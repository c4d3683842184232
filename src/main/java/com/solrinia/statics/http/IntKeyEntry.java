package com.solrinia.statics.http;

/**
 * A status code paired with a value, as CommunicatorBase returns it.
 */
public class IntKeyEntry<T> {

    private int mKey;

    private T mValue;

    public IntKeyEntry(int key, T value) {
        mKey = key;
        mValue = value;
    }

    public int getKey() {
        return mKey;
    }

    public T getValue() {
        return mValue;
    }

    /**
     * Sets both together so the code and its value stay paired.
     */
    public void setValuePair(int key, T value) {
        mKey = key;
        mValue = value;
    }
}
