/*
 * Callback that receives the IPCity result of an IP lookup.
 */
package com.solrinia.statics.interfaces;

import com.solrinia.statics.entity.IPCity;

/**
 * @Description:查询IP地址监听
 */
public interface StaticsIPListener {

    void onIPArrived(IPCity ipCity);
}
