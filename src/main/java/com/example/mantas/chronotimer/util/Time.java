/*
 * Hour-minute-second value built on the platform Time class, used to set up and compare the
 * chronometer's stage times.
 */
package com.example.mantas.chronotimer.util;

public class Time extends android.text.format.Time {
    public Time() {
        set(0, 0, 0);
    }

    public Time(long millis) {
        set(millis);
    }

    public Time(int hour, int minute, int second) {
        set(hour, minute, second);
    }

    @Override
    public void set(long millis) {
        super.set(millis);
    }

    @Override
    public void set(int hour, int minute, int second) {
        // The superclass takes fields in the order second, minute, hour, and this keeps the
        // existing day, month and year.
        super.set(second, minute, hour, this.monthDay, this.month, this.year);
    }

    public boolean compareTimeTo(Time cTime) {
        // Equal when both fall in the same whole second: 00:10:00.400 and 00:10:00.900 match, but
        // 00:10:00.900 and 00:10:01.100 do not.
        return this.toMillis(false) / 1000 == cTime.toMillis(false) / 1000;
    }

    /**
     * Changes this object in place and returns it: 0:10:00 minus 0:00:15 gives 0:09:45.
     */
    public Time subtract(Time t2) {
        set(toMillis(false) - 3600000 * t2.hour - 60000 * t2.minute - 1000 * t2.second);

        return this;
    }

    public static Time subtract(Time t1, Time t2) {
        // Copies t1 through its milliseconds first, so t1 itself is left unchanged.
        Time newT1 = new Time(t1.toMillis(false));
        newT1.subtract(t2);
        return newT1;
    }

    public Time add(Time t2) {
        set(toMillis(false) + 3600000 * t2.hour + 60000 * t2.minute + 1000 * t2.second);

        return this;
    }

    public static Time add(Time t1, Time t2) {
        Time newT1 = new Time(t1.toMillis(false));
        newT1.add(t2);
        return newT1;
    }

    public static boolean compareTimes(Time t1, Time t2) {
        long t1CompareTerm = t1.toMillis(false) / 1000;
        long t2CompareTerm = t2.toMillis(false) / 1000;
        return t1CompareTerm == t2CompareTerm;
    }

    @Override
    public String toString() {
        // Fields are not zero-padded: 0:09:45 prints as "0:9:45".
        return this.hour + ":" + this.minute + ":" + this.second;
    }
}
