/*
 * Adds an integer position, set and read by callers, to a spin result.
 */
package com.meldavo.models;

public class SpinCurResult extends SpinResult {

    private int mnPosition;

    public void setPosition(int i) {
        mnPosition = i;
    }
    public int getPosition() {
        return mnPosition;
    }
}
