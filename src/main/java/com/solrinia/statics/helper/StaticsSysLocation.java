/*
 * Reads the device's last known location once per sync call and hands it to a listener. It needs
 * coarse or fine location permission, and without either the listener gets null. With permission,
 * a location is read only when the GPS or network provider is enabled; otherwise the listener also
 * gets null.
 */
package com.solrinia.statics.helper;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.solrinia.statics.interfaces.StaticsSysLocationListener;
import com.solrinia.statics.utils.LogUtils;

class StaticsSysLocation {

    private static final String TAG = "StaticsSysLocation";
    private Context context;
    private StaticsSysLocationListener mLocationListener;
    private LocationManager mLocationManager;

    /**
     * With a null context the fields stay null, and every later sync returns without calling the
     * listener.
     */
    public StaticsSysLocation(Context context) {
        if (context == null) {
            LogUtils.d(TAG, "Context参数不能为null");
            return;
        }

        this.context = context.getApplicationContext();
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Synchronized, so concurrent calls run one at a time, and each call replaces the stored
     * listener. Nothing is delivered when the listener or context is null, when mLocationManager
     * is null, or when a Throwable is thrown before the callback; such a Throwable is only logged.
     */
    public synchronized void sync(StaticsSysLocationListener locationListener) {
        LogUtils.d(TAG, "getSystemLocation");
        if (locationListener != null && context != null) {
            mLocationListener = locationListener;

            boolean bCoarseLocation = DeviceProperties.getInstance().checkPermission(context, Manifest.permission
                    .ACCESS_COARSE_LOCATION);
            boolean bFineLocation = DeviceProperties.getInstance().checkPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION);


            if (bCoarseLocation || bFineLocation) {
                try {
                    Location location = null;
                    if (mLocationManager != null) {
                        // 获取GPS信息是否可用
                        boolean isGpsEnabled = false;
                        boolean isNetWorkEnabled = false;

                        // From Lollipop on, both providers are checked regardless of permission.
                        // Before it, each is checked only with its matching permission: GPS with
                        // fine, network with coarse.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            isGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                            isNetWorkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        } else {
                            if (bFineLocation) {
                                isGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                            }
                            if (bCoarseLocation) {
                                isNetWorkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                            }
                        }
                        LogUtils.d(TAG, "isGpsEnabled : " + isGpsEnabled + " isNetWorkEnabled : " + isNetWorkEnabled);
                        if (isGpsEnabled || isNetWorkEnabled) {
                            LogUtils.d(TAG, "getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)");
                            // With fine permission the passive provider's cached fix is read; with
                            // coarse only, the network provider's. Either can be null.
                            if (bFineLocation) {
                                location = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                            } else if (bCoarseLocation) {
                                location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            }
                        }
                        mLocationListener.onLocation(location);
                    }
                } catch (Throwable th) {
                    // This also catches a Throwable thrown by the listener itself.
                    LogUtils.d(TAG, th.getLocalizedMessage());
                }
            } else {
                if (mLocationListener != null) {
                    mLocationListener.onLocation(null);
                }
            }
        }
    }
}
