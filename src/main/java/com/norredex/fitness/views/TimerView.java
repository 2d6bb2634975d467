/*
 * Shows a run's progress as an inner bar that widens across this layout and can write the time
 * into an attached label. startTimerForLength starts a java.util.Timer that fires every 50 ms, and
 * each tick posts fireTimer to the main looper, so all view and delegate work runs on the UI
 * thread. fireTimer turns the milliseconds since startTime into seconds, drawTimer resizes the bar
 * and label, and once elapsed time passes the length the delegate is told the run finished.
 */
package com.norredex.fitness.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norredex.fitness.R;
import com.norredex.fitness.utils.UserInterfaceUtils;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("unused")
public class TimerView extends RelativeLayout {

    /**
     * Run length in seconds; drawTimer divides by it, and startTimerForLength keeps it at 0.1 or
     * more.
     */
    private double timerLength = 1;
    /**
     * Start time in milliseconds, moved forward on each tick while paused.
     */
    private double startTime = 0;
    /**
     * Elapsed seconds from the latest tick.
     */
    private double currentTime = 0;
    private Timer timer;
    /**
     * When true the label shows time left rather than time elapsed.
     */
    private boolean countdown = true;

    private View red;
    private TextView timerLabel;

    private TimerViewDelegate delegate;

    /**
     * Elapsed milliseconds frozen by pause, or -1 while running.
     */
    public double pausedAt = -1;

    public TimerView(Context context) {
        super(context);
        setup(context);
    }

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public TimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public TimerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup(context);
    }

    private void drawTimer() {
        // The fraction is capped at 1 so the bar never outgrows the view; 15 s of 60 s on a 400 px
        // wide view gives a 100 px bar.
        double percentageComplete = Math.min(currentTime / timerLength, 1);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) red.getLayoutParams();
        params.width = (int)(percentageComplete * this.getWidth());
        red.setLayoutParams(params);

        red.invalidate();
        this.invalidate();

        if (delegate != null) {
            delegate.timerUpdated(this);
        }

        if (timerLabel != null) {
            double time = currentTime;
            if (countdown) {
                // With length 60 and 15.3 s elapsed this gives 44.7, which the int cast shows as
                // 44 seconds.
                time = timerLength - currentTime;
            }
            timerLabel.setText(UserInterfaceUtils.prettyTimeString((int) time));
        }
    }

    private void fireTimer() {
        // While paused, shift the start so elapsed time stays frozen
        if (pausedAt >= 0) {
            startTime = System.currentTimeMillis() - pausedAt;
        }

        // Dividing by 1000 turns milliseconds into seconds to match timerLength.
        currentTime = (System.currentTimeMillis() - startTime) / 1000;

        drawTimer();

        if (currentTime > timerLength) {
            // Nulling the timer here means timerFinished fires once per run, even if more ticks
            // were already posted.
            if (timer != null) {
                timer.cancel();
                timer = null;
                if (delegate != null) {
                    delegate.timerFinished(this);
                }
            }
        }
    }

    private void setup(Context context) {
        red = new RelativeLayout(context);
        red.setBackgroundResource(R.drawable.rounded_red_border_5);
        this.setBackgroundResource(R.drawable.rounded_timer_bg32_border_5);
        // The bar starts at zero width and full height, and RelativeLayout's default params make
        // the cast in drawTimer hold.
        this.addView(red, 0, LayoutParams.MATCH_PARENT);
    }

    public void cancel() {
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Ticks still queued then find no timer and do not report it finished.
            timer = null;
        }
    }

    public void pause() {
        // Kept as elapsed milliseconds so fireTimer can rebuild startTime from it each tick.
        pausedAt = System.currentTimeMillis() - startTime;
    }

    public void setDelegate(TimerViewDelegate aDelegate) {
        delegate = aDelegate;
    }

    public void setTimerLabel(TextView label) {
        timerLabel = label;
    }

    public void startTimerForLength(double amount) {
        // Zero, negative and tiny lengths all become 0.1 seconds.
        timerLength = Math.max(amount, .1);
        startTime = System.currentTimeMillis();
        pausedAt = -1;

        // Any running timer is stopped first, so one schedule drives the view.
        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();

        // Timer tasks run on a background thread, so each tick is handed to the main looper before
        // it touches views.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fireTimer();
                    }
                });
            }
        }, 0, 50);
    }

    public void unpause() {
        // The next tick keeps the shifted startTime, so elapsed time resumes where pause left it.
        pausedAt = -1;
    }
}
