/*
 * Process-wide holder of the application context and a Handler on the main looper. init must run
 * before getInstance, which otherwise returns null, and each init call replaces the instance.
 */
package com.solrinia.statics.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.solrinia.statics.utils.StaticsUtils;

public class BaseInfoManager {	
	private Context mContext;
	private Handler mMainHandler;

	public static BaseInfoManager getInstance() {
		return sInstance;
	}

	private static BaseInfoManager sInstance;
	
	public static void init(Context context) {
		sInstance = new BaseInfoManager(context.getApplicationContext());
	}

	public Context getContext() {
		return mContext;
	}

	public Handler getMainHandler() {
		return mMainHandler;
	}
	
	@SuppressLint("HandlerLeak")
    private BaseInfoManager(Context context) {
		mContext = context;		
		// Either branch binds the Handler to the main looper, because on the main thread the
		// no-argument constructor uses the current looper.
		if (StaticsUtils.isMainThread()) {
			mMainHandler = new Handler();
		} else {
			mMainHandler = new Handler(Looper.getMainLooper());
		}
	}
}
