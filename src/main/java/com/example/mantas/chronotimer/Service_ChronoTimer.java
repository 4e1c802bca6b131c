/*
 * Declares a service with a no-argument constructor whose onBind throws
 * UnsupportedOperationException for every bind request.
 */
package com.example.mantas.chronotimer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class Service_ChronoTimer extends Service
{
    public Service_ChronoTimer()
    {

    }

    @Override
    public IBinder onBind(Intent intent)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
