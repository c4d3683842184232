/*
 * Static handles to typed values in one shared preference file named statics_shared_pref, each
 * with a default for when it has not yet been written. The two factory methods build per-device
 * keys by prefixing the device id.
 */
package com.solrinia.statics.helper;

import com.solrinia.statics.constants.ConstsData;

public class StaticsPreferences {

    private static final String SHARED_PREFERENCE_NAME = "statics_shared_pref";

    @SuppressWarnings("all")
    private static PreferenceFile sPreferenceFile = PreferenceFile.newInstance(SHARED_PREFERENCE_NAME);

    // 是否上传了城市信息
    public static PreferenceFile.SharedPreference<Boolean> UPLOAD_CITY =
            sPreferenceFile.value(ConstsData.UPLOAD_CITY, false);

    public static PreferenceFile.SharedPreference<String> CHANNEL =
            sPreferenceFile.value(ConstsData.CHANNEL, "");

    public static PreferenceFile.SharedPreference<String> APP_KEY =
            sPreferenceFile.value(ConstsData.APP_KEY, "");

    // session恢复时间
    public static PreferenceFile.SharedPreference<Long> RESUME_TIME =
            sPreferenceFile.value(ConstsData.RESUME_TIME, -1L);

    /**
     * Like RESUME_TIME, it reads -1 until StaticsManagerImpl stamps it on going to background.
     */
    public static PreferenceFile.SharedPreference<Long> PAUSE_TIME =
            sPreferenceFile.value(ConstsData.PAUSE_TIME, -1L);

    /**
     * Holds the current session as a JSON string; an empty string means there is no session to
     * record as a duration event.
     */
    public static PreferenceFile.SharedPreference<String> SESSION =
            sPreferenceFile.value(ConstsData.SESSION, "");

    /**
     * Key upload-<deviceId>, default false; event uploads are skipped while it is false.
     */
    public static PreferenceFile.SharedPreference<Boolean> createDeviceUploadPreference(String deviceId) {
        return sPreferenceFile.value("upload-" + deviceId, false);
    }

    /**
     * Key active-<deviceId>, default 0L, which the active check reads as never active.
     */
    public static PreferenceFile.SharedPreference<Long> createDeviceActivePreference(String deviceId) {
        return sPreferenceFile.value("active-" + deviceId, 0L);
    }
}
