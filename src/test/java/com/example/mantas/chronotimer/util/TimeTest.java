/*
 * Checks that Time's instance add and subtract change the receiver and return it, while the static
 * forms return a new Time and leave their arguments unchanged. It also checks that comparisons
 * match times that are equal to the second.
 */
package com.example.mantas.chronotimer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeTest
{
    @Test
    public void addAndSubtractChangeTheReceiverOrACopy()
    {
        Time time = new Time(0, 1, 0);
        // The instance add changes the receiver and returns it, so the calls can be chained.
        assertSame(time, time.add(new Time(0, 0, 30)));
        assertEquals("0:1:30", time.toString());
        assertSame(time, time.subtract(new Time(0, 1, 0)));
        assertEquals("0:0:30", time.toString());

        Time interval = new Time(0, 2, 30);
        assertEquals("0:1:30", Time.subtract(interval, new Time(0, 1, 0)).toString());
        // 0:2:30 + 1:0:40 = 1:3:10, because 70 seconds carry one minute; interval itself stays
        // 0:2:30.
        assertEquals("1:3:10", Time.add(interval, new Time(1, 0, 40)).toString());
        assertEquals("0:2:30", interval.toString());
    }

    @Test
    public void comparesWholeSeconds()
    {
        Time minute = new Time(0, 1, 0);
        // The time converted to milliseconds and back compares equal.
        assertTrue(minute.compareTimeTo(new Time(minute.toMillis(false))));
        assertTrue(Time.compareTimes(minute, Time.subtract(new Time(0, 1, 10), new Time(0, 0, 10))));
        // Times one second apart compare unequal in either form.
        assertFalse(minute.compareTimeTo(new Time(0, 0, 59)));
        assertFalse(Time.compareTimes(minute, new Time(0, 1, 1)));
    }
}
