package com.example.mantas.chronotimer;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Activity_ChronoTimerTest
{
    @Test
    public void startsShowingZero()
    {
        Activity_ChronoTimer activity = Robolectric.buildActivity(Activity_ChronoTimer.class).setup().get();
        assertEquals("00:00:00", ((TextView) activity.findViewById(R.id.chronometer)).getText().toString());
    }
}
