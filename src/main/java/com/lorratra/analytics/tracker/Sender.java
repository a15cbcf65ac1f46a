package com.lorratra.analytics.tracker;

import com.lorratra.analytics.tracker.net.requests.OrderId;

import java.util.Objects;

/**
 * Builds the tracker's events and hands them to EventProcessor. Every event carries its name, the
 * app id, the session id, the client time, its order and the game user id.
 */
public class Sender {
    private final DeviceInfo _deviceInfo;
    private final EventProcessor _processor;

    public Sender(DeviceInfo deviceInfo, EventProcessor processor) {
        _deviceInfo = deviceInfo;
        _processor = processor;
    }

    public void sendEvent(String eventName, Params params) {
        send(eventName, Sessions.getInstance().getSessionId(), params);
    }

    /**
     * Synchronized, so events from the tracker's worker and the session checks are saved one at a
     * time and numbered in the order they are saved.
     */
    private synchronized void send(String eventName, String sessionId, Params params) {
        Params event = new Params()
                .putString(Events.AppOpen.EVENT_NAME, eventName)
                .putString(Events.AppOpen.APP_ID, _deviceInfo.appId())
                .putString(Events.AppOpen.SESSION_ID, sessionId)
                .putInteger(Events.AppOpen.CLIENT_TIMESTAMP, _deviceInfo.clientTimestamp())
                .putInteger(Events.AppOpen.ORDER, OrderId.nextOrder())
                .putString(Events.AppOpen.GAME_USER_ID, _deviceInfo.getUserId())
                .putAll(params);
        _processor.sendEvent(event);
    }

    public void sendAppOpen() {
        Params params = new Params()
                .putString(Events.AppOpen.BUNDLE_ID, _deviceInfo.bundleId())
                .putString(Events.AppOpen.CLIENT_VERSION, _deviceInfo.clientVersion())
                .putString(Events.AppOpen.SDK_VERSION, _deviceInfo.SDKVersion())
                .putString(Events.AppOpen.DEVICE_ID, _deviceInfo.deviceId())
                .putInteger(Events.AppOpen.PLATFORM_ID, _deviceInfo.platformId())
                .putString(Events.AppOpen.DEVICE_NAME, _deviceInfo.deviceName())
                .putString(Events.AppOpen.OS_VERSION, _deviceInfo.OSVersion())
                .putInteger(Events.AppOpen.DIMENSION_X, _deviceInfo.dimensionX())
                .putInteger(Events.AppOpen.DIMENSION_Y, _deviceInfo.dimensionY())
                .putInteger(Events.AppOpen.RAM_SIZE, _deviceInfo.ramSize())
                .putString(Events.AppOpen.GPU_TYPE, _deviceInfo.GPUType())
                .putString(Events.AppOpen.MAC_ADRESS, _deviceInfo.MACAddress())
                .putString(Events.AppOpen.RANDOM_UID, _deviceInfo.randomUID())
                .putString(Events.AppOpen.INSTALL_UID, _deviceInfo.installUID())
                .putString(Events.AppOpen.LANGUAGE, _deviceInfo.language())
                .putString(Events.AppOpen.ADVERTISING_ID, _deviceInfo.advertisingId())
                .putInteger(Events.AppOpen.LIMIT_AD_TRACKING, _deviceInfo.limitAdTracking() ? 1 : 0)
                .putAll(settings());
        sendEvent(Events.APP_OPEN.name, params);
    }

    /**
     * Sends the referrer, tracker id and push token only when one differs from what was last
     * sent.
     */
    public void sendUpdateSettings() {
        if (Objects.equals(_deviceInfo.referrer(), _deviceInfo._sentReferrer)
                && Objects.equals(_deviceInfo.trackerId(), _deviceInfo._sentTrackerId)
                && Objects.equals(_deviceInfo.pushToken(), _deviceInfo._sentPushNotification)) {
            return;
        }
        sendEvent(Events.UPDATE_SETTING.name, settings());
    }

    /**
     * The settings as they are now, recorded as sent.
     */
    private Params settings() {
        _deviceInfo._sentReferrer = _deviceInfo.referrer();
        _deviceInfo._sentTrackerId = _deviceInfo.trackerId();
        _deviceInfo._sentPushNotification = _deviceInfo.pushToken();
        return new Params()
                .putString(Events.AppOpen.REFERRER, _deviceInfo._sentReferrer)
                .putString(Events.AppOpen.TRACKER_ID, _deviceInfo._sentTrackerId)
                .putString(Events.AppOpen.PUSH_TOKEN, _deviceInfo._sentPushNotification);
    }

    /**
     * Start is the session's start and Duration its length, both in seconds.
     */
    public void sendSessionFinished(String sessionId, long startMillis, long durationMillis) {
        Params params = new Params()
                .putInteger(Events.AppOpen.START_SESSION_TIME, (int) (startMillis / 1000))
                .putInteger(Events.AppOpen.SESSION_TIME_DURATION, (int) (durationMillis / 1000));
        send(Events.SESSION_FINISHED.name, sessionId, params);
    }
}
