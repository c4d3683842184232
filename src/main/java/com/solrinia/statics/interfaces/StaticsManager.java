package com.solrinia.statics.interfaces;

public interface StaticsManager {

    boolean onInit();

    /**
     * Interval is in milliseconds.
     */
    void onChangeUploadInterval(long intervalMS);

    void onEvent(String eventID, double dValue, String userTag);

    //页面跳转
    void onResume(String pageActivityName);

    void onPause(String pageActivityName);

    // 设置用户ID
    void onUidChanged(String strProoductID, String strUid);
}
