/*
 * Sets up the statistics SDK: resolves the app key and channel, falling back to manifest values,
 * stores them with the custom device id and uid, then initializes device properties, networking
 * and StaticsSdk. Key, channel and custom ids are rewritten on every call. The one-time setup runs
 * only until it first succeeds, and isInited then gates the other entry points in StaticsAgent.
 */
package com.solrinia.statics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.solrinia.statics.constants.StaticsConfig;
import com.solrinia.statics.helper.BaseInfoManager;
import com.solrinia.statics.helper.DataManager;
import com.solrinia.statics.helper.DeviceProperties;
import com.solrinia.statics.helper.StaticsPreferences;
import com.solrinia.statics.helper.StaticsSdk;
import com.solrinia.statics.http.CommunicatorManager;
import com.solrinia.statics.utils.LogUtils;
import com.solrinia.statics.utils.StaticsUtils;

public class StaticsConfigure {

	private static boolean debugLog = false;
	private static final String TAG = "StaticsConfigure";

	/**
	 * Set only from the result of the private init, so a failed setup is tried again on the next
	 * public init call.
	 */
	private static boolean isInited = false;

	public static void init(Context context, String appkey, String channel) {
		init(context, appkey, channel, "", "");
	}

	public static void init(Context context, String appkey, String channel, String deviceId) {
		init(context, appkey, channel, deviceId, "");
	}

	public static void init(Context context, String appkey, String channel, String deviceId, String uid) {
		if (debugLog) {
			Log.i(TAG, "sdk version is " + StaticsConfig.SDK_VERSION_NAME);
		}

		if (null == context) {
			if (debugLog) {
				Log.e(TAG, "context is null !!!");
			}
			return;
		}

		// Must come first, since DatabaseHelper's no-argument constructor takes its context from
		// BaseInfoManager.
		BaseInfoManager.init(context);

		if(debugLog){
			String xmlAppkey = StaticsUtils.getAppkeyByXML(context);
			// Only logs; the passed key wins because the manifest key is read below only when the
			// argument is empty.
			if(!TextUtils.isEmpty(appkey) && !TextUtils.isEmpty(xmlAppkey) && !appkey.equals(xmlAppkey)){
				LogUtils.d(TAG ,"init接口设置的AppKey会覆盖manifest中设置的AppKey");
			}
		}

		if (TextUtils.isEmpty(appkey)) {
			appkey = StaticsUtils.getAppkeyByXML(context);
		}

		if (TextUtils.isEmpty(channel)) {
			channel = StaticsUtils.getChannelByXML(context);
		}
		// Ensures a non-null channel is stored when neither the argument nor the manifest gives
		// one.
		if (TextUtils.isEmpty(channel)) {
			channel = "";
		}
		
		DataManager.getInstance().setCustomDeviceId(deviceId);
		DataManager.getInstance().setCustomUid(context, uid);

		StaticsPreferences.CHANNEL.put(channel);
		if (debugLog) {
			Log.i(TAG, "channel is " + channel);
		}

		StaticsPreferences.APP_KEY.put(appkey);
		if (debugLog) {
			Log.i(TAG, "appkey is " + appkey);
		}

		// Repeated calls still update the key, channel and custom ids above, but skip the setup
		// below.
		if (isInited) {
			if (debugLog) {
				Log.i(TAG, "sdk is inited");
			}
			return;
		}

		isInited = init(context);
	}

	/**
	 * Steps run in order, device properties and networking before StaticsSdk; if any step throws,
	 * the method returns false and isInited stays false.
	 */
	private static boolean init(Context context) {
		try {
			DeviceProperties.init(context.getApplicationContext());
			CommunicatorManager.init(context.getApplicationContext());

			StaticsSdk.getInstance(context).init();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isDebugLog() {
		return debugLog;
	}

	/**
	 * Also sets the global StaticsConfig.DEBUG flag so both flags hold the same value.
	 */
	public static void setLogEnabled(boolean debugLog) {
		StaticsConfigure.debugLog = debugLog;

		StaticsConfig.DEBUG = debugLog;
	}

	public static boolean isInited() {
		return isInited;
	}

}
