/*
 * Feeds GPS fixes to the native side. While started, it asks the location service for GPS updates
 * and forwards each fix's coordinates, its optional values and their presence flags through
 * AppLifecycleNatives. A single instance, created on the first startUpdates and registered as a
 * LifecycleComponent, is both the lifecycle hook and the listener, so stopAll and startAll pause
 * and resume tracking. shutdown stops updates and unregisters that instance.
 */
package com.opera.core;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.opera.common.AppHelper;
import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;
import com.opera.core.bridge.AppLifecycleNatives;

public final class GpsLocationListener extends LifecycleComponent
    implements LocationListener
{
    private static boolean started = false;
    private static GpsLocationListener instance = null;
    private static LocationManager locationManager = null;

    private GpsLocationListener()
    {
        LifecycleComponent.register(this);
    }

    @Override
    public final void onStart()
    {
        startUpdates();
    }

    @Override
    public final void onStop()
    {
        stopUpdates();
    }

    public static synchronized void startUpdates()
    {
        if(!started)
        {
            if(instance == null)
            {
                instance = new GpsLocationListener();
                // The manager is looked up only together with the first instance, so it is fetched
                // once.
                locationManager = (LocationManager)AppHelper.getActivity().getSystemService("location");
            }
            if(locationManager != null && instance != null)
            {
                try
                {
                    // Asks for fixes at most every 2000 ms with no minimum distance, delivered on
                    // the main thread's looper.
                    locationManager.requestLocationUpdates("gps", 2000L, 0.0F, instance, Looper.getMainLooper());
                }
                catch(Exception exception)
                {
                    LogCategory.GEOLOCATION.log(LogLevel.ERROR, "Geolocation exception " + exception);
                }
                started = true;
            }
        }
    }

    private static synchronized void stopUpdates()
    {
        // started is cleared only when updates were actually removed.
        if(started && locationManager != null && instance != null)
        {
            locationManager.removeUpdates(instance);
            started = false;
        }
    }

    public static synchronized void shutdown()
    {
        stopUpdates();
        if(instance != null)
        {
            LifecycleComponent.unregister(instance);
            instance = null;
        }
    }

    @Override
    public final void onLocationChanged(Location location)
    {
        // The four has-flags go beside the values so the receiver can tell which of altitude,
        // bearing, speed and accuracy this fix really carries.
        AppLifecycleNatives.a(location.hasAltitude(), location.hasBearing(), location.hasSpeed(), location.hasAccuracy(),
                location.getLatitude(), location.getLongitude(), location.getAltitude(),
                location.getAccuracy(), location.getBearing(), location.getSpeed());
    }

    @Override
    public final void onProviderDisabled(String provider)
    {
    }

    @Override
    public final void onProviderEnabled(String provider)
    {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras)
    {
    }
}
