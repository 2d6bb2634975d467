/*
 * Callbacks a TimerView makes on the main thread for each tick and when its run finishes.
 */
package com.norredex.fitness.views;

public interface TimerViewDelegate {
    void timerUpdated(TimerView sender);
    void timerFinished(TimerView sender);
}
