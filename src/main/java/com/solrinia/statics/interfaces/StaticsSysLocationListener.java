/*
 * Callback that receives an Android Location from system positioning.
 */
package com.solrinia.statics.interfaces;

import android.location.Location;

/**
 * @Description:系统定位监听
 */
public interface StaticsSysLocationListener {

    void onLocation(Location location);
}
