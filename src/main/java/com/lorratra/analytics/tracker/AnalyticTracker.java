package com.lorratra.analytics.tracker;

import android.content.Context;
import android.os.Handler;

import com.lorratra.Ads;
import com.lorratra.analytics.tracker.net.requests.OrderId;
import com.lorratra.analytics.tracker.utilities.Configuration;
import com.lorratra.analytics.tracker.utilities.Migration;
import com.lorratra.analytics.tracker.utilities.ReferrerReceiver;
import com.lorratra.utils.AdLog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide singleton created by appOpen. Static setters called before it exists are dropped
 * with a warning.
 */
public final class AnalyticTracker {

    public Context context;

    public static AnalyticTracker instance;

    public EventProcessor eventController;
    public Sender eventSender;
    public DeviceInfo deviceInfoHelper;
    public Storage optionStorage;

    public volatile boolean initialized;

    public static AnalyticTrackerListener listener;

    public Handler mainHandler;

    public ExecutorService service;

    private static AdLog _log = AdLog.get(AnalyticTracker.class);

    public static AdLog getLog(){ return _log; }

    private AnalyticTracker(Context context, String appId, String userId) {
        // One worker thread runs every submitted task in submission order. Later tasks rely on
        // this to see the state set up by earlier ones.
        this.service = Executors.newSingleThreadExecutor();
        Configuration configuration = Configuration.getInstance();

        this.context = context;
        configuration.initialize(context);

        Migration migration = new Migration();
        migration.migrate(context);

        this.eventController = new EventProcessor();
        this.optionStorage = new Storage(context);

        this.deviceInfoHelper = new DeviceInfo(context, optionStorage, appId, userId);
        this.eventSender = new Sender(deviceInfoHelper, eventController);

        Sessions sessionDetector = Sessions.getInstance();
        sessionDetector.setEventSender(eventSender);
    }

    public static void appOpen(Context context, String appId){
        appOpen(context, appId, null);
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances. A null context is
     * ignored.
     */
    public static synchronized void appOpen(final Context context, final String appId, final String userId){
        if(null != context) {
            if(null == instance) {
                instance = new AnalyticTracker(context, appId, userId);
                // The first call queues initialization and then the app-open send, in that order.
                instance.internalAppOpen();
            }else {
                // Later calls update the app id and user id and send app-open again.
                instance.setAppId(appId);
                setUserId(userId);
                instance.sendInitialize();
            }
        }
    }

    public static void setListener(AnalyticTrackerListener listener) {
        AnalyticTracker.listener = listener;
    }

    /**
     * Runs on the worker thread. A null id changes nothing.
     */
    public static void setUserId(final String accountId){
        if(null == instance) {
            _log.w("[setUserId] Error: you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable(){
            public void run ()
            {
                if(null != accountId) {
                    // With no id stored yet, the id is set and pending events get another send
                    // attempt.
                    if (null == instance.deviceInfoHelper.getUserId() || instance.deviceInfoHelper.getUserId().isEmpty()) {
                        instance.deviceInfoHelper.setUserId(accountId);
                        instance.eventController.trySendEvent();
                    } else {
                        // A different id (case-insensitive) closes the current session and opens a
                        // new one under that id. An id equal to the stored one, ignoring case,
                        // does nothing.
                        if(!instance.deviceInfoHelper.getUserId().equalsIgnoreCase(accountId)) {
                            Sessions.getInstance().stop();
                            instance.deviceInfoHelper.setUserId(accountId);
                            instance.eventSender.sendAppOpen();
                            Sessions.getInstance().restart();
                        }
                    }
                }
            }
        });
    }

    public static void setLanguageInGame(final String languageInGame){
        if(null == instance) {
            _log.w("[setLanguageInGame] Error: you need to call the method \"appOpen\"");
            return;
        }

        try {
            instance.service.submit(new Runnable() {
                public void run() {
                    try {
                        if (null != languageInGame)
                            Configuration.getInstance().setLanguageInGame(languageInGame);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void setFacebookId(final String value){
        if(null == instance) {
            _log.w("[setFacebookId] Error: you need to call the method \"appOpen\"");
            return;
        }

        try {
            instance.service.submit(new Runnable() {
                public void run() {
                    try {
                        if (null != value)
                            Configuration.getInstance().setFacebookId(value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void setFacebookToken(final String value){
        if(null == instance) {
            _log.w("[setFacebookToken] Error: you need to call the method \"appOpen\"");
            return;
        }

        try {
            instance.service.submit(new Runnable() {
                public void run() {
                    try {
                        if (null != value)
                            Configuration.getInstance().setFacebookToken(value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void setReferrer(final String referrerName) {
        if (null == instance) {
            _log.w("[setReferrer] Error: you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable() {
            public void run() {
                // Settings are resent only when the referrer update reports true. The tracker id
                // and push token setters follow the same rule.
                if (ReferrerReceiver.setReferrer(instance.context, referrerName))
                    instance.sendUpdateSettings();
            }
        });
    }

    public static void setTrackerId(final String value) {
        if (null == instance){
            _log.w("[setTrackerId] Error: you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable() {
            public void run() {
                if (instance.optionStorage.setTrackerId(value))
                    instance.sendUpdateSettings();
            }
        });
    }

    public static void setPushToken(final String pushToken){
        if(null == instance) {
            _log.w("[setPushToken] Error: you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable(){
            public void run ()
            {
                if (instance.optionStorage.setPushToken(pushToken)) {
                    instance.sendUpdateSettings();
                }
            }
        });
    }

    public static void sendEvent(final String type){
        sendEvent(type, null);
    }

    public static void sendEvent(final String eventName, final Params params){
        if(null == instance) {
            _log.w("[sendEvent] Error: before sending an event, you need to call the method \"appOpen\"");
            return;
        }

        instance.service.submit(new Runnable(){
            public void run ()
            {
                // The session is validated before each event, so the event is attributed to a
                // current session.
                Sessions.getInstance().externalValidate();
                instance.eventSender.sendEvent(eventName, params);
            }
        });
    }

    public static void sendAd(Events.Ads eventName, Events.Ads.Platforms platformName, Events.Ads.Types adType){
        // Every ad event carries platformName and placementType. The error and click variants add
        // their own fields.
        Params params = new Params().putString("platformName", platformName.name).putString("placementType", adType.name);
        sendEvent(eventName.name, params);
    }

    public static void sendAdError(Events.Ads.Platforms platformName, Events.Ads.Types adType, int errorCode){
        Params params = new Params().putString("platformName", platformName.name).putString("placementType", adType.name).putInteger("errorCode", errorCode);
        sendEvent(Events.Ads.AD_ERROR.name, params);
    }

    public static void sendAdError(Events.Ads.Platforms platformName, Events.Ads.Types adType, String errorMessage){
        Params params = new Params().putString("platformName", platformName.name).putString("placementType", adType.name).putString("errorMessage", errorMessage);
        sendEvent(Events.Ads.AD_ERROR.name, params);
    }

    public static void sendAdError(Events.Ads.Platforms platformName, Events.Ads.Types adType, String errorMessage, int errorCode){
        Params params = new Params().putString("platformName", platformName.name).putString("placementType", adType.name).putString("errorMessage", errorMessage).putInteger("errorCode", errorCode);
        sendEvent(Events.Ads.AD_ERROR.name, params);
    }

    public static void sendAdClick(Events.Ads eventName, Events.Ads.Platforms platformName, Events.Ads.Types adType, double x, double y){
        Params params = new Params().putString("platformName", platformName.name).putString("placementType", adType.name).putDouble("x", x).putDouble("y", y);
        sendEvent(eventName.name, params);
    }

    /**
     * Never returns null. Sentinel strings distinguish a missing instance, a tracker not yet
     * ready, and an exception.
     */
    public static String getInstallUID() {
        try {
            if(null == instance) {
                _log.w("[getInstallUID] Error: you need to call the method \"appOpen\"");
                return "sdk_is_not_initialized";
            }

            if(!isInitialized()) return "sdk_is_not_ready";
            return instance.deviceInfoHelper.installUID();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "error_in_sdk";
    }

    /**
     * Stays false until the queued initialize task has sent app-open.
     */
    public static boolean isInitialized(){
        try {
            if (null == instance) return false;
            return instance.initialized;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    private void setAppId(String appId){
        deviceInfoHelper.setAppId(appId);
    }

    public static String getTrackerUrl(){
        return Ads.getSettings().analyticTrackerUrl;
    }

    private void internalAppOpen() {
        // Must be queued before sendInitialize, so that the single worker sets up the processor
        // and device info before app-open uses them.
        instance.service.submit(new Runnable() {
            public void run() {
                instance.eventController.initialize(instance.context, instance.deviceInfoHelper);
                OrderId.initialize(instance.context);

                instance.deviceInfoHelper.initialize();
            }
        });

        sendInitialize();
    }

    private void sendInitialize(){
        instance.service.submit(new Runnable(){
            public void run ()
            {
                Sessions sessionDetector = Sessions.getInstance();
                sessionDetector.appOpen(instance.context, instance.deviceInfoHelper.clientPackageName());
                instance.eventSender.sendAppOpen();

                // Set only after the app-open send, on the worker thread.
                instance.initialized = true;
                try {
                    if (null != listener) {
                        // The handler is created lazily on the context's main looper, so the
                        // listener always runs on the main thread.
                        if (instance.mainHandler == null)
                            instance.mainHandler = new Handler(instance.context.getMainLooper());

                        instance.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onInitialize(true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each call starts a new Timer, ended by its one task, and queues the send on the worker after
     * 2000 ms. Calls within that window each produce a send.
     */
    public void sendUpdateSettings(){
        try {
            final Timer timer = new Timer();
            timer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            instance.service.submit(new Runnable() {
                                public void run() {
                                    Sessions sessionDetector = Sessions.getInstance();
                                    sessionDetector.externalValidate();

                                    instance.eventSender.sendUpdateSettings();
                                }
                            });
                        }
                    },
                    2000
            );
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null before appOpen has been called.
     */
    public static DeviceInfo getDeviceInfoHelper() {
        if(instance != null)
            return instance.deviceInfoHelper;
        return null;
    }
}
