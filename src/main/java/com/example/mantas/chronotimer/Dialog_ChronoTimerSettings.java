/*
 * Edits an interval (minutes and seconds), a ready-at value and a countdown-at value with number
 * pickers whose starting values come from a SharedPreferences passed in. UpdateDialogComponents
 * must run after the content view is set and before close(), because close() reads the pickers and
 * the stored preferences reference. close() copies the picker values into the Time fields, commits
 * them and cancels the dialog, so a cancel listener reading the getters sees the new values.
 */
package com.example.mantas.chronotimer;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.NumberPicker;

import com.example.mantas.chronotimer.util.Time;

public class Dialog_ChronoTimerSettings extends Dialog
{
    private NumberPicker nPicker_Interval_Minutes;
    private NumberPicker nPicker_Interval_Seconds;

    private NumberPicker nPicker_ReadyAt;
    private NumberPicker nPicker_CountDownAt;

    /**
     * Created once per dialog and changed in place by close(); the getters return these same
     * instances.
     */
    private Time timeInterval = new Time();
    private Time readyTime = new Time();
    private Time countDownTime = new Time();

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor sharedPreferencesEditor;

    public Dialog_ChronoTimerSettings(Context context)
    {
        super(context);
    }

    /**
     * Methods to initiate dialog components
     * @param sharedPreferences Setting information to be loaded
     * @see com.example.mantas.chronotimer.R.id#nPicker_Interval_Minutes
     * @see com.example.mantas.chronotimer.R.id#nPicker_Interval_Seconds
     * @see com.example.mantas.chronotimer.R.id#nPicker_ReadyAt
     * @see com.example.mantas.chronotimer.R.id#nPicker_CountDownAt
     */
    public void UpdateDialogComponents(SharedPreferences sharedPreferences)
    {
        this.sharedPreferences = sharedPreferences;

        nPicker_Interval_Minutes = findViewById(R.id.nPicker_Interval_Minutes);
        nPicker_Interval_Seconds = findViewById(R.id.nPicker_Interval_Seconds);

        nPicker_ReadyAt = findViewById(R.id.nPicker_ReadyAt);
        nPicker_CountDownAt = findViewById(R.id.nPicker_CountDownAt);

        // The minute, second and ready-at pickers span 0–60, while countdown-at spans 0–5. Each
        // picker starts at its stored value, or 0 when none is saved.
        nPicker_Interval_Minutes.setMaxValue(60);
        nPicker_Interval_Minutes.setMinValue(0);
        nPicker_Interval_Minutes.setValue(this.sharedPreferences.getInt("nPicker_Interval_Minutes", 0));

        nPicker_Interval_Seconds.setMaxValue(60);
        nPicker_Interval_Seconds.setMinValue(0);
        nPicker_Interval_Seconds.setValue(this.sharedPreferences.getInt("nPicker_Interval_Seconds", 0));


        nPicker_ReadyAt.setMaxValue(60);
        nPicker_ReadyAt.setMinValue(0);
        nPicker_ReadyAt.setValue(this.sharedPreferences.getInt("nPicker_ReadyAt", 0));


        nPicker_CountDownAt.setMaxValue(5);
        nPicker_CountDownAt.setMinValue(0);
        nPicker_CountDownAt.setValue(this.sharedPreferences.getInt("nPicker_CountDownAt", 0));
    }

    @Override
    public void onBackPressed()
    {
        // Back saves exactly as the Save button does, instead of dismissing without saving.
        close();
    }

    /**
     * Create entered information and save in Shared Preferences
     */
    public void close()
    {
        // Only the minute and second fields are written; any other Time fields keep the values
        // from new Time().
        timeInterval.minute = nPicker_Interval_Minutes.getValue();
        timeInterval.second = nPicker_Interval_Seconds.getValue();

        readyTime.second = nPicker_ReadyAt.getValue();

        countDownTime.second = nPicker_CountDownAt.getValue();

        //SAVE USER SETTINGS
        sharedPreferencesEditor = sharedPreferences.edit();

        sharedPreferencesEditor.putInt("nPicker_Interval_Minutes", nPicker_Interval_Minutes.getValue());
        sharedPreferencesEditor.putInt("nPicker_Interval_Seconds", nPicker_Interval_Seconds.getValue());

        sharedPreferencesEditor.putInt("nPicker_ReadyAt", nPicker_ReadyAt.getValue());
        sharedPreferencesEditor.putInt("nPicker_CountDownAt", nPicker_CountDownAt.getValue());

        // commit() writes synchronously, so the preferences are stored before cancel() fires the
        // activity's listener; its boolean result is not checked.
        sharedPreferencesEditor.commit();
        this.cancel();
    }

    public Time getTimeInterval()
    {
        return timeInterval;
    }

    public Time getReadyTime()
    {
        return readyTime;
    }

    public Time getCountDownTime()
    {
        return countDownTime;
    }
}
