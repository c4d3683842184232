/*
 * Records analytics events into EventDBHelper and uploads them, while tracking app sessions and
 * daily activity. onInit starts a session, subscribes to Foreground for foreground and background
 * callbacks, fetches server time and starts uploads on ThreadPoolManager, starts StaticsPollMgr,
 * and moves queued DataManager events into the database. EventHandler runs on the main looper and
 * drives session timing. A repeating message adds elapsed time to the stored session every two
 * minutes, a delayed message after going to background turns the stored session into a duration
 * event, and an active message writes at most one active event per device per calendar day.
 */
package com.solrinia.statics.helper;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.solrinia.statics.StaticsConfigure;
import com.solrinia.statics.constants.ConstsData;
import com.solrinia.statics.db.DBTaskUtils;
import com.solrinia.statics.db.EventDBHelper;
import com.solrinia.statics.entity.Event;
import com.solrinia.statics.entity.ServerTime;
import com.solrinia.statics.entity.Session;
import com.solrinia.statics.enums.UploadStatus;
import com.solrinia.statics.http.IRequest;
import com.solrinia.statics.http.IntKeyEntry;
import com.solrinia.statics.interfaces.ICallBack;
import com.solrinia.statics.interfaces.StaticsManager;
import com.solrinia.statics.utils.LogUtils;
import com.solrinia.statics.utils.StaticsUtils;
import com.solrinia.statics.utils.TimeUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class StaticsManagerImpl implements StaticsManager, Foreground.Listener {

    private static final String TAG = "StaticsAgent";

    /**
     * Message codes for EventHandler. WHAT_EVENT_DURATION and WHAT_EVENT_DURATION_OTHER both turn
     * the stored session into a duration event: the first is posted 30 s after going to background
     * and is cancelled on return, while the second is posted with no delay.
     */
    private static final int WHAT_EVENT_DURATION = 10001;

    /**
     * A repeating two-minute tick that adds session time; each handling posts the next tick, so
     * removing this message stops the loop.
     */
    private static final int WHAT_UPDATE_DURATION = 10002;

    /**
     * Triggers the check that writes at most one active event per day.
     */
    private static final int WHAT_EVENT_ACTIVE = 10003;

    private static final int WHAT_EVENT_DURATION_OTHER = 10004;

    private static final int WHAT_UPLOAD_EVENT = 10005;

    /**
     * Stays null until a server time fetch succeeds, and until then readers fall back to
     * System.currentTimeMillis(). Because the fetch runs only while this is null, a successful
     * fetch is never repeated.
     */
    private ServerTime mServerTime;

    private final EventDBHelper mEventDBHelper;

    /**
     * 2 * 60 * 1000 = 120000 ms between session duration ticks; each tick also adds this full
     * amount to the stored session.
     */
    private static final long kUpdateSessionInterval = 2 * 60 * 1000L;

    /**
     * A 30000 ms grace period after going to background: returning to the foreground within it
     * cancels the pending duration event, so the same session continues.
     */
    private static final long kContinueSessionMillis = 30 * 1000;

    private final EventHandler mHandler;

    // 2分钟上传一次事件
    private long uploadInterval = 2 * 60 * 1000;

    /**
     * Created in onInit; startSchedule and stopSchedule call it without a null check, so they need
     * onInit to have run first.
     */
    private StaticsPollMgr staticsPollMgr;

    /**
     * Starts as the caller's context and is replaced with the application context in onInit.
     */
    private Context mContext;

    public StaticsManagerImpl(Context context) {
        this.mContext = context;
        mEventDBHelper = EventDBHelper.getInstance();
        boolean isMainThread = StaticsUtils.isMainThread();
        LogUtils.d(TAG, "isMainThread : " + isMainThread);
        // On the main thread the one-argument Handler constructor binds to that thread's looper;
        // on any other thread the main looper is passed in, so in both cases messages are handled
        // on the main looper.
        if (isMainThread) {
            mHandler = new EventHandler(mEventDBHelper);
        } else {
            mHandler = new EventHandler(Looper.getMainLooper(), mEventDBHelper);
        }
    }

    @Override
    public boolean onInit() {
        // Must exist before startSchedule below, which calls stop() on it without a null check.
        staticsPollMgr = new StaticsPollMgr(this);
        initSession();
        // 初始化Device和上传事件
        boolean isApplicationInit = mContext instanceof Application;
        LogUtils.d(TAG, "isApplicationInit : " + isApplicationInit);

        mContext = mContext.getApplicationContext();
        Foreground.init(mContext).addListener(this);
        // Foreground is told of a resume, with a null activity, only when onInit was given a
        // non-Application context.
        if (!isApplicationInit) {
            Foreground.get().onActivityResumed(null);
        }
        initDeviceOrUploadEvent(true);
        startSchedule();

        // 把历史数据添加给数据库
        saveWaitingEvent();
        return true;
    }

    /**
     * When SessionManager.createSession(true) returns true, the stored SESSION JSON is read back.
     * If its switch flag is set, a duration message for the current device id is posted with no
     * delay, so that session is recorded as a duration event. Malformed JSON is printed and
     * ignored.
     */
    private void initSession() {
        if (SessionManager.createSession(true)) {
            String session = StaticsPreferences.SESSION.get();
            try {
                JSONObject object = new JSONObject(session);
                Session sessionObj = SessionManager.createSessionFromJSON(object);
                if (sessionObj.isFlagSwitch()) {
                    mHandler.sendDurationMessage(WHAT_EVENT_DURATION_OTHER, RequestClient.getDeviceId(), 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on ThreadPoolManager's worker. The server time is fetched only while mServerTime is
     * null, and it is accepted only with HTTP 200, a non-empty body and data.time > 0. An active
     * check is posted after every fetch attempt, whether it succeeded or not. With uploadDevice
     * true, user data is uploaded first and its Boolean result is stored under the device's upload
     * key before events go out; otherwise events are uploaded 500 ms later through the handler.
     */
    private void initDeviceOrUploadEvent(final boolean uploadDevice) {
        // 获取服务器时间
        ThreadPoolManager.getSingleThreadInstance().add(new Runnable() {
            @Override
            public void run() {
                if (mServerTime != null) {
                    LogUtils.d(TAG, "mServerTime : " + mServerTime.getCurrentTime());
                }
                if (mServerTime == null) {
                    // 获取服务器时间
                    IntKeyEntry<String> entry = RequestClient.getServerTime().executeSync(null);
                    if (entry.getKey() == 200 && !TextUtils.isEmpty(entry.getValue())) {
                        try {
                            JSONObject responseObject = new JSONObject(entry.getValue());
                            JSONObject dataObject = responseObject.optJSONObject("data");
                            if (dataObject != null) {
                                long time = dataObject.optLong("time");
                                if (time > 0) {
                                    mServerTime = new ServerTime(time);
                                    // EventHandler is a static class with its own copy of the
                                    // time, so it must be handed the new value explicitly.
                                    mHandler.setServerTime(mServerTime);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    mHandler.sendActiveMessage();
                }
                boolean flag = false;

                LogUtils.d(TAG, "flag : " + flag);
                if (uploadDevice && !flag) {
                    DataManager.getInstance().uploadUserData(null, false, new ICallBack<Boolean>() {
                        @Override
                        public void callback(Boolean aBoolean) {
                            // uploadEventsASync reads this value right after, so a false result
                            // blocks event uploads for this device until a later user-data upload
                            // succeeds.
                            StaticsPreferences.createDeviceUploadPreference(RequestClient.getDeviceId()).put(aBoolean);

                            uploadEventsASync();
                        }
                    });
                } else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadEventsASync();
                        }
                    }, 500);
                }
            }
        });
    }

    // 定时上传
    public void onScheduleTimeOut() {
        // The scheduled path passes false. It skips the user-data upload and only schedules the
        // event upload, and it retries the server time fetch only if none has succeeded yet.
        initDeviceOrUploadEvent(false);
    }

    // 上传事件
    private void uploadEventsASync() {
        // Uploads are gated per device: the upload-<deviceId> preference defaults to false and is
        // set by the user-data upload callback.
        boolean flag = StaticsPreferences.createDeviceUploadPreference(RequestClient.getDeviceId()).get();
        if (!flag) {
            return;
        }
        ThreadPoolManager.getSingleThreadInstance().add(new Runnable() {
            @Override
            public void run() {
                // The total count is only logged; what gets sent is the rows with FAILURE status.
                long count = mEventDBHelper.queryCount();
                LogUtils.d(TAG, "uploadEvents count : " + count);
                List<Event> events = mEventDBHelper.queryEventByStatus(UploadStatus.FAILURE);
                // An empty result sends no request.
                if (events.size() > 0) {
                    IRequest request = RequestClient.uploadEvents(events);
                    if (request != null) {
                        IntKeyEntry<String> entry = request.executeSync(null);
                        if (entry != null && entry.getKey() == 200) {
                            try {
                                JSONObject object = new JSONObject(entry.getValue());
                                if (object.optInt("code") == 200) {
                                    // Rows are deleted only when both the HTTP status and the
                                    // body's code are 200; any other outcome leaves them in place
                                    // for the next upload.
                                    mEventDBHelper.deleteEvents(events);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    // 保存等待队列事件
    private void saveWaitingEvent() {
        // Each event queued in DataManager is given the device id and inserted through its own DB
        // task; DataManager is released after all the tasks are queued.
        List<Event> events = DataManager.getInstance().getWaitingEvents();
        for (final Event event : events) {
            DBTaskUtils.executeDBTask(new Runnable() {
                @Override
                public void run() {
                    Log.d("Statics", "insert Waiting Event : " + event.getEventName());
                    event.setDevice(RequestClient.getDeviceId());
                    mEventDBHelper.insert(event);
                }
            });
        }

        DataManager.getInstance().release();
    }

    @Override
    public void onEvent(final String eventName, final double eventValue, String extend) {
        // 没有初始化
        if (!StaticsConfigure.isInited()) {
            return;
        }
        // The timestamp is taken at call time, before the DB task is queued. It uses server-based
        // time once fetched and the device clock before that.
        final long currentTime = mServerTime != null ? mServerTime.getCurrentTime() : System.currentTimeMillis();

        DBTaskUtils.executeDBTask(new Runnable() {
            @Override
            public void run() {
                Event event = new Event();
                event.setEventName(eventName);
                event.setEventValue(eventValue);
                event.setExtend(extend);
                event.setDevice(RequestClient.getDeviceId());
                event.setTimestamp(currentTime);
                mEventDBHelper.insert(event);
            }
        });
    }

    @Override
    public void onResume(String pageActivityName) {
        // 没有初始化
        if (!StaticsConfigure.isInited()) {
            return;
        }
    }

    @Override
    public void onPause(String pageActivityName) {
        // 没有初始化
        if (!StaticsConfigure.isInited()) {
            return;
        }
    }

    @Override
    public void onUidChanged(String newUid, String oldUid) {
        // Re-runs the device upload path, stamps the resume time, and turns the old session into a
        // duration event for oldUid at once. It then restarts the two-minute update loop and posts
        // an active check.
        initDeviceOrUploadEvent(true);
        // 更新session数据
        SessionManager.updateResumeSession();
        StaticsPreferences.RESUME_TIME.put(System.currentTimeMillis());
        mHandler.sendDurationMessage(WHAT_EVENT_DURATION_OTHER, oldUid, 0);
        // 改变session
        mHandler.removeMessages(WHAT_UPDATE_DURATION);
        mHandler.sendEmptyMessageDelayed(WHAT_UPDATE_DURATION, kUpdateSessionInterval);
        mHandler.sendActiveMessage();
        // 移除activity没有发送的事件
        if (Foreground.get().isBackground()) {
            // In background, the 30 s duration message from onBackground would still be pending;
            // the OTHER message above already handles the stored session, so the pending one is
            // dropped.
            mHandler.removeMessages(WHAT_EVENT_DURATION);
        }
    }

    @Override
    public void onChangeUploadInterval(long interval) {
        // Before onInit the interval is only stored; it takes effect when onInit calls
        // startSchedule.
        this.uploadInterval = interval;
        if (staticsPollMgr != null) {
            startSchedule();
        }
    }

    /**
     * Called from onInit and on interval changes; each call stops the poll before starting it
     * again with the current uploadInterval.
     */
    public void startSchedule() {
        LogUtils.d(TAG, "Schedule is start");
        staticsPollMgr.stop();
        staticsPollMgr.start(uploadInterval);
    }

    public void stopSchedule() {
        LogUtils.d(TAG, "stopSchedule()");
        staticsPollMgr.stop();
    }

    @Override
    public void onBecameForeground() {
        onForeground();
    }

    /**
     * Restarts the two-minute update loop from now, stamps the resume time, and cancels any
     * duration message still pending from onBackground. A return within 30 s therefore continues
     * the same session.
     */
    private void onForeground() {
        mHandler.removeMessages(WHAT_UPDATE_DURATION);
        mHandler.sendEmptyMessageDelayed(WHAT_UPDATE_DURATION, kUpdateSessionInterval);

        StaticsPreferences.RESUME_TIME.put(System.currentTimeMillis());
        mHandler.removeMessages(WHAT_EVENT_DURATION);
    }

    /**
     * Stamps the pause time, updates the stored session, stops the update loop and posts a
     * duration message 30 s out. If the app stays in background that long, the session becomes a
     * duration event.
     */
    private void onBackground() {
        StaticsPreferences.PAUSE_TIME.put(System.currentTimeMillis());

        // 更新session数据
        SessionManager.updateResumeSession();
        mHandler.removeMessages(WHAT_UPDATE_DURATION);
        mHandler.sendDurationMessage(WHAT_EVENT_DURATION, RequestClient.getDeviceId(), kContinueSessionMillis);
    }

    @Override
    public void onBecameBackground() {
        onBackground();
    }

    /**
     * Static, so it holds no reference to the outer manager; it keeps its own DB helper and its
     * own server time.
     */
    private static class EventHandler extends Handler {

        private EventDBHelper mEventDBHelper;

        private ServerTime mServerTime;

        public EventHandler(EventDBHelper eventDBHelper) {
            mEventDBHelper = eventDBHelper;
        }

        public EventHandler(Looper looper, EventDBHelper eventDBHelper) {
            super(looper);
            mEventDBHelper = eventDBHelper;
        }

        public void setServerTime(ServerTime serverTime) {
            mServerTime = serverTime;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_EVENT_DURATION:
                case WHAT_EVENT_DURATION_OTHER:
                    // 触发duration事件
                    onEventDuration((String) msg.obj);
                    break;
                case WHAT_UPDATE_DURATION:
                    onUpdateSessionDuration();
                    // Reposting here keeps the tick repeating every 120000 ms until
                    // WHAT_UPDATE_DURATION is removed.
                    sendEmptyMessageDelayed(WHAT_UPDATE_DURATION, kUpdateSessionInterval);
                    break;
                case WHAT_EVENT_ACTIVE:
                    onEventActive();
                    break;
            }
        }

        /**
         * The uid travels in msg.obj and reaches onEventDuration as its device argument.
         */
        public void sendDurationMessage(int what, String uid, long delay) {
            Message msg = obtainMessage(what);
            msg.obj = uid;
            sendMessageDelayed(msg, delay);
        }

        public void sendActiveMessage() {
            sendEmptyMessage(WHAT_EVENT_ACTIVE);
        }

        /**
         * An empty SESSION string means there is nothing to record. Otherwise a parsed session is
         * written as a duration event and SESSION is cleared, so it cannot be recorded twice; a
         * new session is then started with createSession(false). Invalid JSON is printed and
         * leaves SESSION unchanged.
         */
        private void onEventDuration(String device) {
            // 保存事件
            String str = StaticsPreferences.SESSION.get();
            if (!TextUtils.isEmpty(str)) {
                try {
                    JSONObject object = new JSONObject(str);
                    Session session = SessionManager.createSessionFromJSON(object);
                    if (session != null) {
                        createEventDuration(session);
                        // 清除session数据
                        StaticsPreferences.SESSION.put("");
                    }
                    SessionManager.createSession(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        private void createEventDuration(final Session session) {
            DBTaskUtils.executeDBTask(new Runnable() {
                @Override
                public void run() {
                    Event event = new Event();
                    event.setEventName(ConstsData.DURATION_EVENT);
                    // The cast applies before the division, so the value is in whole seconds: a
                    // use duration of 125500 ms gives 125500 / 1000 = 125.
                    event.setEventValue((int) session.getUseDuration() / 1000);
                    // The event's timestamp is the session id parsed as a long.
                    event.setTimestamp(Long.parseLong(session.getId()));
                    event.setDevice(session.getDevice());
                    mEventDBHelper.insert(event);
                    LogUtils.d(TAG, "save to db name : " + event.getEventName() + " value : " + event.getEventValue());
                }
            });
        }

        /**
         * Each tick stamps the resume time and adds a full 120000 ms to the stored session.
         */
        private void onUpdateSessionDuration() {
            StaticsPreferences.RESUME_TIME.put(System.currentTimeMillis());
            SessionManager.updateIntervalSessionDuration(kUpdateSessionInterval);
        }

        /**
         * An active event is written in two cases: the device has no recorded active time (the
         * preference default of 0), or the current time is later than the stored one and falls on
         * a different day per TimeUtils. For example, a stored 0 records at once, while a current
         * time earlier than the stored one never counts as a new day. The stored time is updated
         * before the insert is queued.
         */
        private void onEventActive() {
            long currentTime = mServerTime != null ? mServerTime.getCurrentTime() : System.currentTimeMillis();
            long lastActiveTime = StaticsPreferences.createDeviceActivePreference(
                    RequestClient.getDeviceId()).get();
            // 判断是否是当天第一次进入app
            boolean isFirstActive = lastActiveTime <= 0;
            boolean isNewDay = lastActiveTime > 0 && currentTime > lastActiveTime &&
                    !TimeUtils.isSameDay(currentTime, lastActiveTime);
            LogUtils.d(TAG, "isFirstActive : " + isFirstActive + " isNewDay : " + isNewDay);
            if (isFirstActive || isNewDay) {
                StaticsPreferences.createDeviceActivePreference(RequestClient.getDeviceId()).put(currentTime);
                createEventActive(currentTime, RequestClient.getDeviceId());
            }
        }

        private void createEventActive(final long currentTime, final String device) {
            DBTaskUtils.executeDBTask(new Runnable() {
                @Override
                public void run() {
                    Event event = new Event();
                    event.setEventName(ConstsData.ACTIVE_EVENT);
                    event.setEventValue(1.0);
                    event.setTimestamp(currentTime);
                    event.setDevice(device);
                    mEventDBHelper.insert(event);
                    LogUtils.d(TAG, "save to db name : " + event.getEventName() + " value : " + event.getEventValue());
                }
            });
        }
    }
}
