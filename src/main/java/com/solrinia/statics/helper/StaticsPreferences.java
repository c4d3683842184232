package com.solrinia.statics.helper;

public class StaticsPreferences {

    private static final String SHARED_PREFERENCE_NAME = "statics_shared_pref";

    @SuppressWarnings("all")
    private static PreferenceFile sPreferenceFile = PreferenceFile.newInstance(SHARED_PREFERENCE_NAME);

    // 是否上传了城市信息
    public static PreferenceFile.SharedPreference<Boolean> UPLOAD_CITY =
            sPreferenceFile.value("upload_city", false);

    public static PreferenceFile.SharedPreference<String> CHANNEL =
            sPreferenceFile.value("channel", "");

    public static PreferenceFile.SharedPreference<String> APP_KEY =
            sPreferenceFile.value("app_key", "");

    // session恢复时间
    public static PreferenceFile.SharedPreference<Long> RESUME_TIME =
            sPreferenceFile.value("resume_time", -1L);

    public static PreferenceFile.SharedPreference<Long> PAUSE_TIME =
            sPreferenceFile.value("pause_time", -1L);

    public static PreferenceFile.SharedPreference<String> SESSION =
            sPreferenceFile.value("session", "");

    public static PreferenceFile.SharedPreference<Boolean> createDeviceUploadPreference(String deviceId) {
        // Each device id gets its own key, so a uid change starts from false until the upload
        // succeeds.
        return sPreferenceFile.value("upload-" + deviceId, false);
    }

    public static PreferenceFile.SharedPreference<Long> createDeviceActivePreference(String deviceId) {
        return sPreferenceFile.value("active-" + deviceId, 0L);
    }
}
