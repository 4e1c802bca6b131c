package com.example.mantas.chronotimer.util;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.example.mantas.chronotimer.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Class can be used to display time.
 * It provides various stages, which return individual colors when triggered.
 */
public class Chronometer extends AppCompatTextView {
    /**
     * A callback that notifies when the chronometer has incremented on its
     * tick.
     */
    public interface OnChronometerTickListener {
        /**
         * Notification that the chronometer has changed.
         */
        void onChronometerTick(Chronometer chronometer);
    }

    private static final String TAG = "Chronometer";

    /**
     * Used to make sure onTick() is called at correct interval.
     */
    private static final int TICK_WHAT = 2;

    private TimerStage timerStage = TimerStage.NONE;
    private boolean _prompNextInterval = false;
    private Time nextTimeInterval = new Time(0, 0, 0);
    private Time nextReadyTime = new Time(0, 0, 0);
    private Time nextCountDownTime = new Time(0, 0, 0);

    private long mBase;
    private long mBaseSave = 0;
    private boolean mVisible;
    private boolean mStarted;
    private boolean mRunning;
    private OnChronometerTickListener mOnChronometerTickListener;
    private int mSecondTrigger = 0;
    private int mMinuteTrigger = 0;
    private Time currentTime = new Time();

    private int hoursElapsed;
    private int minutesElapsed;
    private int secondsElapsed;
    private long timeElapsed;

    private MediaPlayer mediaPlayer;

    private long waitTime = 0;
    private boolean isWaiting = false;
    private Time beforeStartTime;
    private Time waitWarningTime = new Time(0, 0, 10);
    private Time waitCountDownTime = new Time(0, 0, 5);
    private Time waitGoTime = new Time(0, 0, 0);

    private boolean timeAccuracyEnabled = true;
    private String timeAccuracy = "00";

    public Chronometer(Context context) {

        this(context, null, 0);
    }

    public Chronometer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chronometer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The base starts at the current time, so the first display reads 00:00:00.
     */
    private void init() {
        mBase = SystemClock.elapsedRealtime();
        updateText(mBase);
    }

    /**
     * Set the time that the count-up timer is in reference to.
     */
    public void setBase(long base) {
        // The wait time is added so that elapsed time starts negative. With a 2-minute wait,
        // setBase(now) first shows "-00:02:00" and counts toward zero.
        this.mBase = base + waitTime;
        dispatchChronometerTick();
        updateText(SystemClock.elapsedRealtime());
    }

    /**
     * Returns the base time as specified by {@link #setBase}. Note that the
     * value returned here does not take into account the fact that the
     * chronometer has been stopped or is being stepped.
     */
    public long getBase() {
        return mBase;
    }

    /**
     * Sets the listener to be called when the chronometer changes.
     *
     * @param listener The listener.
     */
    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        mOnChronometerTickListener = listener;
    }

    /**
     * @return The listener (may be null) that is listening for chronometer change
     * events.
     */
    public OnChronometerTickListener getOnChronometerTickListener() {
        return mOnChronometerTickListener;
    }

    /**
     * Start counting up. This does not affect the base as set from {@link #setBase}, just
     * the view display.
     * <p>
     * Chronometer works as a stopwatch.
     */
    public void start() {
        mStarted = true;
        setupStart();
        updateRunning();
    }

    /**
     * Pause counting up. Remembers the offset of the base from the current time
     * so that {@link #resume} can continue from the same point.
     *
     * This stops the updating of the Chronometer.
     */
    public void pause() {
        mStarted = false;
        // Stores the base as an offset from now. A base 5000 ms before the pause gives -5000, and
        // resume() turns that back into now - 5000, so the display continues at 5 s.
        mBaseSave = mBase - SystemClock.elapsedRealtime();
        updateRunning();
    }

    /**
     * Resume counting up. Moves the base so that counting continues from the point
     * where {@link #pause} was called.
     *
     * This restarts the updating of the Chronometer.
     */
    public void resume() {
        mStarted = true;
        mBase = SystemClock.elapsedRealtime() + mBaseSave;
        updateRunning();
    }

    /**
     * Stop counting up. This does not affect the base as set from {@link #setBase}, just
     * the view display.
     *
     * This stops the updating of the Chronometer.
     */
    public void stop() {
        mStarted = false;
        updateRunning();

        // Runs after the ticks are stopped, so no tick can recolour the text after the reset to
        // white.
        resetDefaults();
    }

    /**
     * Let the chronometer know that the counting up has been started/stopped. This is useful
     * for applications that are managing their own Timer but still want to use
     * Chronometer to update their display.
     */
    public void setStarted(boolean started) {
        mStarted = started;
        updateRunning();
    }

    /**
     * Stops updating the chronometer and releases its sound once it is detached from the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mVisible = false;
        updateRunning();
        stopSound();
    }

    /**
     * Updates the chronometer only while its window is visible.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        mVisible = visibility == VISIBLE;
        updateRunning();
    }

    private void resetDefaults() {
        timerStage = TimerStage.IDLE;
        this.setTextColor(Color.WHITE);
    }

    /**
     * Performs action on each second trigger.
     */
    private synchronized void onSecondTrigger() {
        // Stages are only recomputed here, so a stage can change at most once per displayed
        // second.
        updateTextStage();
        switch (timerStage) {
            case IDLE: {
                this.setTextColor(Color.WHITE);
            }
            break;
            case READY_WARNING_SHORT: {
                this.setTextColor(Color.CYAN);
                activateSound(R.raw.countdown_ready_short);

                // The warning stages fall to READY_IDLE straight away, so each warning sound plays
                // only in the second the stage was entered.
                timerStage = TimerStage.READY_IDLE;
            }
            break;
            case READY_WARNING: {
                this.setTextColor(Color.CYAN);
                activateSound(R.raw.countdown_ready);

                timerStage = TimerStage.READY_IDLE;
            }
            break;
            case READY_WARNING_LONG: {
                this.setTextColor(Color.CYAN);
                activateSound(R.raw.countdown_ready_long);

                timerStage = TimerStage.READY_IDLE;
            }
            break;
            case READY_IDLE: {
                this.setTextColor(Color.CYAN);
            }
            break;
            case SET: {
                this.setTextColor(Color.YELLOW);
                // SET is never cleared by a later non-matching second, so this beep repeats every
                // second until GO is reached.
                activateSound(R.raw.beep_g5);
            }
            break;
            case GO: {
                this.setTextColor(Color.GREEN);
                activateSound(R.raw.beep_c6);
            }
            break;
        }
    }

    private synchronized void activateSound(Integer soundResId) {
        // Releases the previous player first, so at most one MediaPlayer is held at a time.
        stopSound();
        mediaPlayer = MediaPlayer.create(getContext(), soundResId);
        mediaPlayer.start();
    }

    private synchronized void stopSound() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private synchronized void onMinuteTrigger() {
    }

    private synchronized void updateClockText(Calendar calendar) {
        setText("" + new SimpleDateFormat("HH:mm:ss.00").format(calendar.getTime()));
    }

    /**
     * Updates the chronometer.
     *
     * @param now current time in milliseconds.
     */
    private synchronized void updateText(long now) {
        // get time elapsed
        timeElapsed = now - mBase;

        // A negative elapsed time means the pre-start wait is still running. The sign goes only
        // into the "-" prefix, and all fields hold the magnitude.
        isWaiting = timeElapsed < 0;
        timeElapsed = Math.abs(timeElapsed);

        DecimalFormat twoFormat = new DecimalFormat("00");
        DecimalFormat accuracyFormat = new DecimalFormat(timeAccuracy);

        // Example: 3 725 430 ms gives 1 h, 125 430 % 3 600 000 / 60 000 = 2 min, 5430 / 1000 = 5 s
        // and, with "00", 430 / 10 = 43, shown as "01:02:05.43".
        hoursElapsed = (int) (timeElapsed / 3600000);

        minutesElapsed = (int) (timeElapsed % 3600000);
        minutesElapsed = minutesElapsed / 60000;

        secondsElapsed = (int) (timeElapsed % 3600000) % 60000;
        secondsElapsed = secondsElapsed / 1000;

        int accuracy = 0;
        // The pattern length picks the fraction digits: 1 gives tenths, 2 hundredths and 3
        // milliseconds. Matching the pattern keeps them zero-padded.
        if (timeAccuracy.length() == 1) {
            accuracy = (int) timeElapsed % 1000 / 100;
        }

        if (timeAccuracy.length() == 2) {
            accuracy = (int) timeElapsed % 1000 / 10;
        }

        if (timeAccuracy.length() == 3) {
            accuracy = (int) timeElapsed % 1000;
        }

        // Stage checks compare against this value, so they only see whole seconds.
        currentTime.set(hoursElapsed, minutesElapsed, secondsElapsed);

        String clockTime = (isWaiting ? "-" : "") + twoFormat.format(hoursElapsed) + ":";
        clockTime += twoFormat.format(minutesElapsed) + ":";
        clockTime += twoFormat.format(secondsElapsed);
        if (timeAccuracyEnabled) {
            clockTime += "." + accuracyFormat.format(accuracy);
        }

        setText(clockTime);
    }

    /**
     * Setup time setting and current time.
     * Validate the setted times. Validate if there is possible to run
     * rotation mode.
     */
    private void setupStart() {
        // Intervals run only when all three times are set. Otherwise updateTextStage keeps the
        // stage IDLE.
        cycleEnabled = false;
        if (_countDownTime != null && _readyTime != null && _timeInterval != null) {
            cycleEnabled = true;
        }

        boolean timesAreValid = true;
        if (cycleEnabled) {
            if (Time.compareTimes(_countDownTime, new Time(0, 0, 0)) &&
                    Time.compareTimes(_readyTime, new Time(0, 0, 0)) &&
                    Time.compareTimes(_timeInterval, new Time(0, 0, 0))) {
                // When all three are zero, the next-stage targets keep their previous values.
                timesAreValid = false;
            }
        }

        if (cycleEnabled && timesAreValid) {
            // Example: interval 1:00, ready 0:15 and count-down 0:05 give a ready stage at 0:45,
            // SET at 0:55 and GO at 1:00.
            nextReadyTime = Time.subtract(_timeInterval, _readyTime);
            nextCountDownTime = Time.subtract(_timeInterval, _countDownTime);

            // A copy is needed because add() changes its receiver, and advancing this target must
            // not change _timeInterval.
            nextTimeInterval = new Time(_timeInterval.toMillis(false));
        }
    }

    private synchronized void updateTextStage() {
        if (isWaiting) {
            // currentTime holds the remaining wait here, so these match at 10, 5 and 0 seconds
            // left. A second that matches none keeps the previous stage.
            if (currentTime.compareTimeTo(waitWarningTime)) {
                timerStage = TimerStage.READY_WARNING_LONG; // quick warning
            } else if (currentTime.compareTimeTo(waitCountDownTime)) {
                timerStage = TimerStage.SET; // alert for start
            } else if (currentTime.compareTimeTo(waitGoTime)) {
                timerStage = TimerStage.GO; // start race
            }

            return;
        }

        if (cycleEnabled) {
            // The order sets priority: if the ready time falls 10 s before the interval, the long
            // warning wins over the short one.
            if (nextReadyTime.compareTimeTo(currentTime)) {
                timerStage = TimerStage.READY_WARNING_LONG;
            } else
                // 10 seconds before the next interval
                if (Time.compareTimes(Time.subtract(nextTimeInterval, new Time(0, 0, 10)), currentTime)) {
                    timerStage = TimerStage.READY_WARNING_SHORT;
                }
                // if not ready time, check if its count down
                else if (nextCountDownTime.compareTimeTo(currentTime)) {
                    timerStage = TimerStage.SET;
                }
                // if not count down time, check if its starting time
                else if (nextTimeInterval.compareTimeTo(currentTime)) {
                    timerStage = TimerStage.GO;
                    // Marks that GO was reached. The first later second that matches no stage
                    // moves all three targets on by one interval.
                    _prompNextInterval = true;
                }
                // if current time do not match cycle stages
                // transition to next time cycle
                else if (_prompNextInterval) {
                    timerStage = TimerStage.IDLE;
                    _prompNextInterval = false;
                    nextTimeInterval.add(_timeInterval);
                    nextCountDownTime.add(_timeInterval);
                    nextReadyTime.add(_timeInterval);
                } else if (timerStage == TimerStage.GO) {
                    timerStage = TimerStage.IDLE;
                }
        } else {
            timerStage = TimerStage.IDLE;
        }
    }

    /**
     * Call trigger if second or minute passed.
     */
    private void updateTriggers() {
        // Only the seconds field (0-59) is compared, so any change fires once per second. At 0 s
        // right after start, nothing fires.
        if (mSecondTrigger != secondsElapsed) {
            onSecondTrigger();
            mSecondTrigger = secondsElapsed;
        }

        if (mMinuteTrigger != minutesElapsed) {
            onMinuteTrigger();
            mMinuteTrigger = minutesElapsed;
        }
    }

    private void updateRunning() {
        boolean running = mVisible && mStarted;
        // Acting only on a change keeps a second chain of tick messages from being posted.
        if (running != mRunning) {
            if (running) {
                updateText(SystemClock.elapsedRealtime());
                updateTriggers();
                dispatchChronometerTick();
                mHandler.sendMessageDelayed(Message.obtain(mHandler, TICK_WHAT), 10);
            } else {
                // Removing pending ticks stops the 10 ms loop right away instead of after one more
                // tick.
                mHandler.removeMessages(TICK_WHAT);
            }
            mRunning = running;
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            // A message already queued when ticking stopped must not schedule another one.
            if (mRunning) {
                updateText(SystemClock.elapsedRealtime());
                updateTriggers();
                dispatchChronometerTick();
                sendMessageDelayed(Message.obtain(this, TICK_WHAT), 10);
            }
        }
    };

    /**
     * Notifies the tick listener, if one is set.
     */
    void dispatchChronometerTick() {
        if (mOnChronometerTickListener != null) {
            mOnChronometerTickListener.onChronometerTick(this);
        }
    }

    /**
     * Sets time interval which will be used in Go phase.
     */
    public void setInterval(Time interval) {
        _timeInterval = interval;
    }

    /**
     * Sets how long before each interval the ready phase starts.
     */
    public void setReadyTimeAt(Time readyTime) {
        _readyTime = readyTime;
    }

    /**
     * Sets how long before each {@code _timeInterval} the count down phase starts.
     */
    public void setCountDownAt(Time countDownTime) {
        _countDownTime = countDownTime;
    }

    private boolean cycleEnabled = false;
    private boolean waitEnabled = false;
    private Time _readyTime;
    private Time _countDownTime;
    private Time _timeInterval;

    public enum TimerStage {
        NONE,
        IDLE,
        READY_WARNING_SHORT,
        READY_WARNING,
        READY_WARNING_LONG,
        READY_IDLE,
        SET,
        GO,
    }

    public enum TIME_ACCURACY {
        NONE,
        TENS,
        HUNDREDS,
        THOUSANDS
    }

    /**
     * NONE hides the fraction but keeps the last digit pattern.
     */
    public void setTimeAccuracy(TIME_ACCURACY accuracy) {
        switch (accuracy) {
            case NONE: {
                timeAccuracyEnabled = false;
                break;
            }
            case TENS: {
                timeAccuracyEnabled = true;
                timeAccuracy = "0";
                break;
            }
            case HUNDREDS: {
                timeAccuracyEnabled = true;
                timeAccuracy = "00";
                break;
            }
            case THOUSANDS: {
                timeAccuracyEnabled = true;
                timeAccuracy = "000";
                break;
            }
        }

        // Passing the base redraws the display as zero elapsed time.
        updateText(mBase);
    }

    public void setBeforeStartTime(Time beforeStartTime) {
        this.beforeStartTime = beforeStartTime;
        // Turns minutes to milliseconds.
        this.waitTime = beforeStartTime.minute * 60 * 1000;
        // Shows the full wait as a negative value, for example "-00:03:00.00".
        updateText(mBase - waitTime);
    }

    public long getTimeElapsed() {
        return timeElapsed;
    }

    public int getHoursElapsed() {
        return hoursElapsed;
    }

    public int getMinutesElapsed() {
        return minutesElapsed;
    }

    public int getSecondsElapsed() {
        return secondsElapsed;
    }

    public Time getCurrentTime() {
        return currentTime;
    }

    public Time getBeforeStartTime() {
        return beforeStartTime;
    }

    public long getWaitTime() {
        return waitTime;
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void turnOffIntervals() {
        // Clearing any one of these turns intervals off from the next start().
        this._countDownTime = null;
        this._readyTime = null;
        this._timeInterval = null;
    }
}
