/*
 * Callback that reports a change in keyboard visibility as one boolean.
 */
package com.norredex.fitness.activities;

public interface OnKeyboardVisibilityListener {
    void onKeyboardVisibilityChanged(boolean keyboardVisible);
}
