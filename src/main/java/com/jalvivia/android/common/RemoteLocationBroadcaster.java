/*
 * Fans location fixes out to registered listeners across the whole process. The holder class
 * builds the single instance on the first getInstance call. A listener stays held until it is
 * removed, and adding it twice keeps one entry.
 */
package com.jalvivia.android.common;

import android.location.Location;

import java.util.ArrayList;

public class RemoteLocationBroadcaster
{
    public interface RemoteLocationListener
    {
        void onLocationUpdated(Location location);
    }

    private static class Holder
    {
        static final RemoteLocationBroadcaster INSTANCE = new RemoteLocationBroadcaster();
    }

    private final ArrayList<RemoteLocationListener> listeners = new ArrayList<>();

    private RemoteLocationBroadcaster() { }

    public static RemoteLocationBroadcaster getInstance()
    {
        return Holder.INSTANCE;
    }

    public void addListener(RemoteLocationListener listener)
    {
        synchronized (listeners)
        {
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    public void broadcastLocationUpdate(Location location)
    {
        synchronized (listeners)
        {
            // Listeners run on the caller's thread in the order they were added, with the lock
            // held, so add and remove calls from other threads wait for them.
            for (RemoteLocationListener listener : listeners)
            {
                listener.onLocationUpdated(location);
            }
        }
    }

    public void removeListener(RemoteLocationListener listener)
    {
        synchronized (listeners)
        {
            listeners.remove(listener);
        }
    }
}
