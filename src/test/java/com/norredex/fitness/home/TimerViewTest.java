/*
 * Checks that a TimerView laid out 400 wide ends with its bar child exactly 400 wide once the
 * timer reports finished, neither short of the view nor wider.
 */
package com.norredex.fitness.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.norredex.fitness.Screens;
import com.norredex.fitness.views.TimerView;
import com.norredex.fitness.views.TimerViewDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TimerViewTest {

    @Test
    public void theTimerBarFillsItsViewAtTheEndWithoutOutgrowingIt() throws Exception {
        TimerView timer = new TimerView(Robolectric.buildActivity(Activity.class).setup().get());
        // The 400 by 20 layout sets the width the bar has to reach at the end.
        timer.layout(0, 0, 400, 20);
        boolean[] finished = {false};
        timer.setDelegate(new TimerViewDelegate() {
            public void timerUpdated(TimerView sender) {
            }

            public void timerFinished(TimerView sender) {
                finished[0] = true;
            }
        });

        timer.startTimerForLength(0.1);
        // Moves the main looper 300 ms forward in virtual time so the timer's posted updates run,
        // then waits for timerFinished to set the flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Screens.waitFor(() -> finished[0], 2000);

        // Child 0 is the bar, whose width must equal the view's 400.
        assertEquals(400, timer.getChildAt(0).getLayoutParams().width);
    }
}
