/*
 * Builds IRequest objects for the statistics host: user-data uploads, event-batch uploads and a
 * server-time GET. Upload payloads are serialised to JSON, encoded by generateSecretData and
 * posted as "data" together with the stored app key. Both upload builders return null when no
 * device identifier is available or JSON building fails, so callers must check for null before
 * executing.
 */
package com.solrinia.statics.helper;

import android.text.TextUtils;

import com.solrinia.statics.entity.Event;
import com.solrinia.statics.entity.UserData;
import com.solrinia.statics.http.IRequest;
import com.solrinia.statics.http.RequestBase;
import com.solrinia.statics.utils.Base64;
import com.solrinia.statics.utils.LogUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RequestClient {

	private static final String TAG = "StaticsAgent";

	/**
	 * A "statics.host" system property overrides the built-in host.
	 */
	private static final String HOST_URL = System.getProperty("statics.host", "https://track.stats-service.example");

	private static IRequest createBaseRequest(IRequest.HttpMethod method) {
		return new RequestBase(method, HOST_URL);
	}
	
	private static IRequest createSecretRequest(String postData) {
		return createBaseRequest(IRequest.HttpMethod.POST)
				.addJSONParam("app_key", StaticsPreferences.APP_KEY.get())
				.addJSONParam("data", generateSecretData(postData));
	}

	/**
	 * device
	 * model
	 * channel_id
	 * system_type
	 * data_source
	 * device_new
	 * area_code
	 * mobile
	 * city
	 * lon
	 * lat
	 * app_user_id
	 * other_info
	 * nickname
	 * gender
	 */
	public static IRequest uploadUserData(UserData userData) {
		IRequest iRequest = null;
		if(refuseUpload()){
			return iRequest;
		}
		try {
			JSONObject jsonObject = new JSONObject();
			// device is sent only when a custom uid exists, while device_new always falls back to
			// DeviceProperties.
			if(!TextUtils.isEmpty(getDeviceId())){
				jsonObject.put("device", getDeviceId());
			}
			// Joins manufacturer, model and OS release with single spaces.
			String model = DeviceProperties.getInstance().manufacturer + " " + DeviceProperties.getInstance().model + " " + DeviceProperties.getInstance().versionRelease;
			jsonObject.put("model", model);
			String channelId = StaticsPreferences.CHANNEL.get();
			jsonObject.put("channel_id", channelId);
			jsonObject.put("system_type", 1);
			jsonObject.put("data_source", 2);
			jsonObject.put("device_new", getDeviceNew());
			
			// "mobile" is always sent, as "" when missing. Coordinates are sent only without a
			// city and only when they are set, that is not both 0.
			if (userData != null) {
				if(!TextUtils.isEmpty(userData.getAreaCode())){
					jsonObject.put("area_code", userData.getAreaCode());
				}
				if(!TextUtils.isEmpty(userData.getMobile())){
					jsonObject.put("mobile", userData.getMobile());
				}else{
					jsonObject.put("mobile", "");
				}
				if(!TextUtils.isEmpty(userData.getCity())){
					jsonObject.put("city", userData.getCity());
				}else if(userData.getLatitude() != 0 || userData.getLongitude() != 0){
					jsonObject.put("lon", String.valueOf(userData.getLongitude()));
					jsonObject.put("lat", String.valueOf(userData.getLatitude()));
				}
				if(!TextUtils.isEmpty(userData.getAppUserId())){
					jsonObject.put("app_user_id", userData.getAppUserId());
				}
				if(!TextUtils.isEmpty(userData.getOtherInfo())){
					jsonObject.put("other_info", userData.getOtherInfo());
				}
				if(!TextUtils.isEmpty(userData.getNickname())){
					jsonObject.put("nickname", userData.getNickname());
				}
				// gender is sent whenever userData is non-null, even when it is 0.
				jsonObject.put("gender", userData.getGender());
			}else{
				jsonObject.put("mobile", "");
			}
			// The path is appended to the host URL, while the JSON itself travels in the encoded
			// data parameter.
			iRequest = createSecretRequest(jsonObject.toString()).addUrlArgument(
					"Pantomath/sdk/user/index");
			
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.d(TAG, "数据结构错误");
		}

		
		return iRequest;

	}

	/**
	 * events must not be null. Any event whose device equals device_new is blanked here, so the
	 * caller's objects are changed. An extend that isn't a JSON object is left out of its event.
	 */
	public static IRequest uploadEvents(List<Event> events) {
		IRequest iRequest = null;
		if(refuseUpload()){
			return iRequest;
		}
		try {
			JSONArray jsonArray = new JSONArray();
			// An empty list still yields a request whose event_list is an empty array.
			for (Event event : events) {
				if(isEqDevice(event)){
					event.setDevice("");
				}
				// Called only for its logging side effect; the result is discarded.
				if(LogUtils.isDebug()){
					event.toString();
				}
				JSONObject jsonObject = new JSONObject();
				if(!TextUtils.isEmpty(event.getDevice())){
					jsonObject.put("device", event.getDevice());
				}
				jsonObject.put("event_code", event.getEventName());
				jsonObject.put("value", event.getEventValue());
				jsonObject.put("system_type", 1);
				jsonObject.put("device_new", getDeviceNew());
				jsonObject.put("version", DeviceProperties.getInstance().versionName);
				// Converts milliseconds to seconds by integer division, so 12345 becomes 12.
				jsonObject.put("time", event.getTimestamp() / 1000);
				String channelId = StaticsPreferences.CHANNEL.get();
				jsonObject.put("channel_id", channelId);
				String content = event.getExtend();
				if(!TextUtils.isEmpty(content)){
					try {
						// Parsed so the extra data is nested as a JSON object rather than sent as
						// a quoted string.
						JSONObject extend = new JSONObject(content);
						jsonObject.put("extends", extend);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				jsonArray.put(jsonObject);

			}
			JSONObject obj = new JSONObject();
			obj.put("event_list", jsonArray);
			iRequest = createSecretRequest(obj.toString()).addUrlArgument("Pantomath/sdk/event/index");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return iRequest;
	}

	/**
	 * A plain GET with no app key or payload.
	 */
	public static IRequest getServerTime() {
		return createBaseRequest(IRequest.HttpMethod.GET).addUrlArgument("Pantomath/sdk/common/get_service_time");
	}

	/**
	 * Logs the plain and encoded payload. It then swaps '+' for '-' and '/' for '_' and drops '=',
	 * so an encoding "YQ==" ends as "YQ". getBytes uses the platform default charset.
	 */
	private static String generateSecretData(String postString) {
		LogUtils.d(TAG,
				"original data : " + postString);
		String postData = Base64.encode(postString.getBytes());
		postData = postData.replace("+", "-");
		postData = postData.replace("/", "_");
		postData = postData.replace("=", "");
		LogUtils.d(TAG, "result data : " + postData);
		return postData;
	}

	public static String getDeviceId(){
		return DataManager.getInstance().getCustomUid();
	}


    /**
     * A non-empty custom device id wins over DeviceProperties.deviceId.
     */
    public static String getDeviceNew(){
        String device = DataManager.getInstance().getCustomDeviceId();
        if(!TextUtils.isEmpty(device)){
            return device;
        }
        return DeviceProperties.getInstance().deviceId;
    }

	/**
	 * device_id 与 device_new 都为空时拒绝上传
	 */
	private static boolean refuseUpload(){

		return TextUtils.isEmpty(getDeviceId()) && TextUtils.isEmpty(getDeviceNew());
	}
	
	/**
	 * TextUtils.equals counts two nulls as equal, so when device_new is null an event with no
	 * device also gets "".
	 */
	private static boolean isEqDevice(Event event){
		return TextUtils.equals(getDeviceNew(), event.getDevice());
	}
}
