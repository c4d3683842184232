/*
 * Eagerly created singleton that holds user profile fields, custom identifiers, a location and an
 * in-memory queue of events waiting to be sent. User data flows from uploadUserData, optionally
 * through a one-shot system location fetch, into RequestClient and then requestUserData, which
 * reports the server's reply code through ICallBack. RequestClient reads customUid and
 * customDeviceId from here for its device fields. setCustomUid tells StaticsSdk when the uid
 * changes after the SDK has initialised.
 */
package com.solrinia.statics.helper;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.solrinia.statics.StaticsConfigure;
import com.solrinia.statics.entity.Event;
import com.solrinia.statics.entity.UserData;
import com.solrinia.statics.http.IRequest;
import com.solrinia.statics.http.RequestListener;
import com.solrinia.statics.interfaces.ICallBack;
import com.solrinia.statics.interfaces.StaticsSysLocationListener;
import com.solrinia.statics.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
	
	private static final String TAG = "StaticsAgent";
	

	private static DataManager sInstance = new DataManager();

	public static DataManager getInstance() {
		return sInstance;
	}
	
	private String areaCode;
	private String mobile = "";
	private String city;
	private String appUserId;
	private String otherInfo;
	private double latitude = 0.0;
	private double longitude = 0.0;
	private String customUid;
    private String customDeviceId;

	/**
	 * Filled by appendWaitingEvent and emptied by release. getWaitingEvents hands out this same
	 * list, so changes made through it are seen here.
	 */
	private List<Event> mWaitingEvents = new ArrayList<Event>();

	public void setLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getAppUserId() {
		return appUserId;
	}

	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}

	public String getOtherInfo() {
		return otherInfo;
	}

	public void setOtherInfo(String otherInfo) {
		this.otherInfo = otherInfo;
	}


	public String getCustomUid() {
		return customUid;
	}

	public String getCustomDeviceId() {
		return customDeviceId;
	}

	public void setCustomDeviceId(String customDeviceId) {
		this.customDeviceId = customDeviceId;
	}

	/**
	 * The old value is kept before overwriting so the listener receives both. Notification happens
	 * only when StaticsConfigure reports initialisation and the value really changes, and
	 * TextUtils.equals treats two nulls as equal. Example: after init, going from null to "u1"
	 * calls onUidChanged("u1", null), while setting "u1" again calls nothing.
	 */
	public void setCustomUid(Context context, String customUid) {
		String oldCustomUid;

		boolean isInited = StaticsConfigure.isInited();
		boolean isEq = TextUtils.equals(this.customUid, customUid);

        oldCustomUid = this.customUid;

		this.customUid = customUid;

		if (isInited && !isEq) {
			StaticsSdk.getInstance(context)
					.onUidChanged(this.customUid, oldCustomUid);
		}
	}

	/**
	 * Returns true when appUserId or otherInfo is non-empty, when the UPLOAD_CITY preference is
	 * false and a city is set, or when mobile is non-empty; otherwise it returns false.
	 */
	public boolean checkUploadNecessary() {
		if (!TextUtils.isEmpty(appUserId) || !TextUtils.isEmpty(otherInfo)) {
			return true;
		}else if (!StaticsPreferences.UPLOAD_CITY.get() && !TextUtils.isEmpty(city)) {
			return true;
		} else if (!TextUtils.isEmpty(mobile)) {
			return true;
		}
		return false;
	}

	/**
	 * mobile goes back to "" rather than null, matching its initial value; area code, city, custom
	 * ids and location are kept.
	 */
	public void clearCustomData() {
		appUserId = null;
		otherInfo = null;
		mobile = "";
	}

	/**
	 * Same as the three-argument form, with location sync allowed and no callback.
	 */
	public void uploadUserData(final UserData data) {
		uploadUserData(data, true, null);
	}

	/**
	 * A null data becomes an empty UserData. Location is fetched only with a context, either
	 * location permission and checkSyncLocation true. The upload then runs inside the location
	 * callback and still runs when the location is null.
	 */
	public void uploadUserData(final UserData data, final boolean syncLocation, final ICallBack<Boolean> callBack) {

		final Context context = BaseInfoManager.getInstance().getContext();
		boolean isHaveCoarseLocation = DeviceProperties.getInstance().checkPermission(context,Manifest.permission.ACCESS_COARSE_LOCATION);
		boolean isHaveFineLocationPermission = DeviceProperties.getInstance().checkPermission(context,Manifest.permission.ACCESS_FINE_LOCATION);

		LogUtils.d(TAG, "checkPermission  ： " + isHaveCoarseLocation);
		LogUtils.d(TAG, "checkPermission2 ： " + isHaveFineLocationPermission);

		final UserData finalUserData = (data == null) ? new UserData() : data;

		if (context != null && syncLocation
				&& (isHaveCoarseLocation || isHaveFineLocationPermission)
				&& finalUserData.checkSyncLocation()) {
			new StaticsSysLocation(context).sync(new StaticsSysLocationListener() {
				@Override
				public void onLocation(Location location) {
					if (location != null) {
						finalUserData.setLatitude(location.getLatitude());
						finalUserData.setLongitude(location.getLongitude());
					}
					// The request is built inside the callback so it carries the coordinates just
					// set. A null request from RequestClient is ignored by requestUserData.
					requestUserData(RequestClient.uploadUserData(finalUserData), callBack);
				}
			});
		} else {
			requestUserData(RequestClient.uploadUserData(finalUserData), callBack);
		}

	}

    /**
     * Does nothing, and never calls back, when request is null. The callback runs only when one
     * was given and the HTTP code is 200. It receives true only when the body's "code" is 200; a
     * missing code reads as 0 and gives false. Other HTTP codes or an unparsable body produce no
     * callback.
     */
    private void requestUserData(IRequest request, final ICallBack<Boolean> callBack) {
		if (request != null) {
			request.execute(null,null,new RequestListener<String>(){
                @Override
                public void onResponse(int code, String response, Object tag) {
                    if (callBack != null && code == 200) {
                        try {
                            JSONObject jobj = new JSONObject(response);
                            callBack.callback(jobj != null && jobj.optInt("code") == 200);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
			});
		}
	}

	/**
	 * Missing keys become "" and gender becomes 0. A malformed string throws before any setter
	 * runs, so an empty UserData is uploaded instead.
	 */
	public void uploadUserData(String data) {
		UserData userData = new UserData();
		try {
			JSONObject jsonObj = new JSONObject(data);
			String areaCode = jsonObj.optString("area_code");
			String mobile = jsonObj.optString("mobile");
			String city = jsonObj.optString("city");
			String appUserId = jsonObj.optString("app_user_id");
			String otherInfo = jsonObj.optString("other_info");
			int gender = jsonObj.optInt("gender", 0);
			String nickname = jsonObj.optString("nickname");
			userData.setAreaCode(areaCode);
			userData.setMobile(mobile);
			userData.setAppUserId(appUserId);
			userData.setCity(city);
			userData.setGender(gender);
			userData.setOtherInfo(otherInfo);
			userData.setNickname(nickname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		uploadUserData(userData);
	}

	/**
	 * The timestamp is wall-clock milliseconds, later sent as seconds. An empty extend is left
	 * null, and device, id and upload status stay unset.
	 */
	public void appendWaitingEvent(String eventId, double eventValue, String extend) {
		Event event = new Event();
		event.setEventName(eventId);
		event.setEventValue(eventValue);
		if(!TextUtils.isEmpty(extend)){
			event.setExtend(extend);
		}
		event.setTimestamp(System.currentTimeMillis());
		mWaitingEvents.add(event);
	}

	public List<Event> getWaitingEvents() {
		return mWaitingEvents;
	}

	public void release() {
		mWaitingEvents.clear();
	}

}
