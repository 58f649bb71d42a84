// Stand-in for the location SDK's client, written from the app's callers.
// It hands on to Android's LocationManager: each fix is the last known GPS location, else the
// last known network location, else 0/0, delivered to the listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = currentLocation();
            List<BDLocationListener> targets;
            synchronized (listeners) {
                targets = new ArrayList<BDLocationListener>(listeners);
            }
            for (BDLocationListener listener : targets) {
                listener.onReceiveLocation(location);
                if (!started) {
                    return;
                }
            }
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /** Starts fixes; the first one is posted at once, so listeners registered just after get it. */
    public void start() {
        if (!started) {
            started = true;
            requestLocation();
        }
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks for a fix now; later periodic fixes follow it. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.removeCallbacks(fix);
        handler.post(fix);
        return 0;
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fix);
    }

    private BDLocation currentLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            for (String provider : new String[] {LocationManager.GPS_PROVIDER,
                    LocationManager.NETWORK_PROVIDER}) {
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null) {
                        return new BDLocation(location.getLatitude(), location.getLongitude());
                    }
                } catch (RuntimeException e) {
                    // no such provider or no permission: try the next one
                }
            }
        }
        return new BDLocation(0, 0);
    }
}
