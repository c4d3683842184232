/*
 * Contract for a statistics backend: initialization, upload interval, named events with value and
 * extra data, page resume/pause, and user id changes.
 */
package com.solrinia.statics.interfaces;

public interface StaticsManager {

    boolean onInit();

    void onChangeUploadInterval(long intervalMS);

    void onEvent(String eventName, double eventValue, String extend);

    //页面跳转
    void onResume(String pageActivityName);

    void onPause(String pageActivityName);

    // 设置用户ID
    void onUidChanged(String newUid, String oldUid);
}
