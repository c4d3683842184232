/*
 * Keeps a single session as a JSON string in StaticsPreferences.SESSION, with id, duration, flag
 * and device keys. createSession starts one when none is stored. updateResumeSession adds the time
 * since the stored resume time and sets the flag true, and updateIntervalSessionDuration adds a
 * fixed period and sets it false. Every update parses the stored string, changes it and writes it
 * back; a parse error is printed and leaves the stored value as it was.
 */
package com.solrinia.statics.helper;

import android.text.TextUtils;
import android.util.Log;

import com.solrinia.statics.constants.ConstsData;
import com.solrinia.statics.entity.Session;

import org.json.JSONException;
import org.json.JSONObject;

class SessionManager {
	
	private static final String TAG = "StaticsAgentSession";

	/**
	 * Returns false when it had to create the session and true when one was already stored. A new
	 * session gets the current milliseconds as id, duration 0, flag false and the custom uid as
	 * device; org.json drops the device key when that uid is null. With flagSwitch, an existing
	 * session only has its flag set true.
	 */
	public static boolean createSession(boolean flagSwitch){
		
		String session = StaticsPreferences.SESSION.get();
		
		boolean shouldExecuteSave = false;

		if (TextUtils.isEmpty(session)) {
			Session s = new Session(RequestClient.getDeviceId(),
					String.valueOf(System.currentTimeMillis()), 0, false);

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put(ConstsData.SESSION_ID, s.getId());
				jsonObject.put(ConstsData.SESSION_DURATION, s.getUseDuration());
				jsonObject.put(ConstsData.SESSION_FLAG, s.isFlagSwitch());
				jsonObject.put(ConstsData.SESSION_DEVICE, s.getDevice());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			StaticsPreferences.SESSION.put(jsonObject.toString());
		}else{
			shouldExecuteSave = true;
			if(flagSwitch){
				try {
					JSONObject jsonObject = new JSONObject(session);
					createSessionFromJSON(jsonObject);
					jsonObject.put(ConstsData.SESSION_FLAG, true);
					StaticsPreferences.SESSION.put(jsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		Log.d(TAG,"session shouldExecuteSave : " + shouldExecuteSave + " createSession : " + StaticsPreferences.SESSION.get());
		return shouldExecuteSave;
	}
	
	public static void updateResumeSession(){
		String session = StaticsPreferences.SESSION.get();

		if (!TextUtils.isEmpty(session)) {
			long prevResumeSystime = StaticsPreferences.RESUME_TIME.get();

			try {
				JSONObject jsonObject = new JSONObject(session);
				Session sn = createSessionFromJSON(jsonObject);

				long useDuration = sn.getUseDuration();

				// Only a positive gap is added: resume time 10000, now 13000 and duration 500 give
				// 3500. A resume time at or after now adds nothing.
				if (System.currentTimeMillis() - prevResumeSystime > 0) {
					useDuration += System.currentTimeMillis() - prevResumeSystime;

				}
				sn.setUseDuration(useDuration);

				jsonObject.put(ConstsData.SESSION_DURATION, sn.getUseDuration());
				jsonObject.put(ConstsData.SESSION_FLAG, true);

				StaticsPreferences.SESSION.put(jsonObject.toString());

				Log.d(TAG, "updateResumeSession  : " + jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	
	public static void updateIntervalSessionDuration(long period){
		String session = StaticsPreferences.SESSION.get();

		if (!TextUtils.isEmpty(session)) {

			try {
				JSONObject jsonObject = new JSONObject(session);
				Session sn = createSessionFromJSON(jsonObject);
				long useDuration = sn.getUseDuration();
				useDuration += period;
				sn.setUseDuration(useDuration);
				
				jsonObject.put(ConstsData.SESSION_DURATION, sn.getUseDuration());
				jsonObject.put(ConstsData.SESSION_FLAG, false);
				StaticsPreferences.SESSION.put(jsonObject.toString());
				Log.d(TAG, "updateIntervalSessionDuration  : " + jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Missing keys read as "", 0 or false through the opt getters.
	 */
	public static Session createSessionFromJSON(JSONObject jsonObject){
		Session sn = new Session(jsonObject.optString(ConstsData.SESSION_DEVICE),
				jsonObject.optString(ConstsData.SESSION_ID), jsonObject.optLong(ConstsData.SESSION_DURATION),
                jsonObject.optBoolean(ConstsData.SESSION_FLAG));

		return sn;
	}
}
