/*
 * Queues analytics events on disk through FileSaver and sends them one at a time, oldest first, on
 * one background thread. sendEvent saves an event and calls trySendEvent. When a tracker URL and a
 * non-empty user id exist and no send is in flight, trySendEvent reads the first saved line,
 * converts it with the user id and posts it, and the result comes back through response(). A 200
 * removes the line and moves on, other codes keep it for a retry, and unreadable lines are
 * dropped. Retries wait a delay that doubles up to a cap, and initialize must run before
 * sendEvent.
 */
package com.lorratra.analytics.tracker;

import android.content.Context;

import com.lorratra.analytics.tracker.net.HTTPRequest;
import com.lorratra.analytics.tracker.net.ResponseListener;
import com.lorratra.analytics.tracker.utilities.ConvertSavedEventForSend;
import com.lorratra.analytics.tracker.utilities.FileSaver;
import com.lorratra.utils.AdLog;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventProcessor implements ResponseListener{

    private static AdLog _log = AnalyticTracker.getLog().nested(EventProcessor.class);

    /**
     * Single-thread executor, so sends and back-off sleeps run one after another. A sleeping retry
     * delays every task queued behind it.
     */
    private ExecutorService _service;
    /**
     * Set when a send is submitted and cleared when the worker gives up or response() arrives. It
     * is volatile so the worker and callback threads see each other's writes.
     */
    private volatile boolean _isSending;

    /**
     * Set to this in initialize and passed to HTTPRequest as the listener that receives the
     * response.
     */
    public EventProcessor instance;


    public DeviceInfo deviceInfo;
    public FileSaver saver;
    /**
     * Passed to Thread.sleep, so in milliseconds. It starts at DELAY_RESEND_EVENT and is reset
     * there after each success.
     */
    public volatile int delaySendOffline = Constants.DELAY_RESEND_EVENT;


    /**
     * The saver and executor must exist before trySendEvent runs. It is called last so that any
     * events already saved start sending.
     */
    public void initialize(Context context, DeviceInfo deviceInfo) {
        instance = this;
        this.deviceInfo = deviceInfo;
        saver = new FileSaver(context);
        _service = Executors.newSingleThreadExecutor();
        trySendEvent();
    }

    /**
     * synchronized makes the _isSending check and set atomic, so at most one send is in flight.
     * Events stay saved until a tracker URL and a non-empty user id are available.
     */
    public synchronized void trySendEvent() {
        String trackerUrl = AnalyticTracker.getTrackerUrl();
        if (trackerUrl == null || trackerUrl.length() == 0)
            return;
        try {
            // The user id is checked again inside the worker because setUserId can change it
            // between submit and run.
            if (!_isSending && saver.hasSavedEvents() && deviceInfo != null && deviceInfo.getUserId() != null
                    && !deviceInfo.getUserId().isEmpty()) {
                _isSending = true;
                _service.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (deviceInfo == null || deviceInfo.getUserId() == null
                                    || deviceInfo.getUserId().isEmpty()){
                                _isSending = false;
                                return;
                            }
                            // A null first line is removed before the back-off, so it cannot block
                            // the queue.
                            String event = saver.getFirstEvent();
                            if(event == null){
                                _log.v("[trySendEvent] getFirstEvent equals null");
                                saver.removeFirstLine();
                                _isSending = false;
                                sleepResendThread();
                                return;
                            }
                            // Conversion inserts the current user id. A line that can't be parsed
                            // is dropped rather than retried.
                            ConvertSavedEventForSend convert = new ConvertSavedEventForSend(event, deviceInfo.getUserId());
                            if(convert.isError()){
                                _log.v("[trySendEvent][sendEventPost] error = Can't parse saved event.");
                                saver.removeFirstLine();
                                _isSending = false;
                                sleepResendThread();
                                return;
                            }
                            // _isSending stays true until response() runs, so no second send can
                            // start in the meantime.
                            HTTPRequest.sendEventPost(convert.getEvent(), instance);
                        } catch (Exception e) {
                            e.printStackTrace();
                            _log.e(e.getMessage());
                            _isSending = false;
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty params are ignored. Otherwise the event is written to the saver before any send is
     * attempted, so it stays queued when sending is deferred.
     */
    public void sendEvent(final Params params) {
        try {
            if (params.size() == 0) return;
            String eventSave = params.toString();
            if (eventSave != null) {
                saver.save(eventSave);
                trySendEvent();
            }
        } catch (Exception e) {
            e.printStackTrace();
            _log.e(e.getMessage());
        }

    }

    @Override
    public void response(String response, int responseCode) {
        // Cleared first so the following trySendEvent, or the one after the delay, may start. A
        // non-200 code leaves the first line in place for the retry.
        _isSending = false;
        if (responseCode != HttpURLConnection.HTTP_OK) {
            sleepResendThread();
            return;
        }
        // A success starts the back-off again from its first delay.
        delaySendOffline = Constants.DELAY_RESEND_EVENT;
        saver.removeFirstLine();
        trySendEvent();
    }

    public void sleepResendThread() {
        _service.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    _log.v("[sleepResendThread] delay send = " + delaySendOffline);
                    Thread.sleep(delaySendOffline);
                    // Doubling happens after the sleep, so with a start of 1000 the waits are
                    // 1000, 2000, 4000 ms and so on, capped at MAX_DELAY_RESEND_EVENT.
                    delaySendOffline *= 2;
                    if (delaySendOffline > Constants.MAX_DELAY_RESEND_EVENT)
                        delaySendOffline = Constants.MAX_DELAY_RESEND_EVENT;
                    trySendEvent();
                } catch (Exception e) {
                    e.printStackTrace();
                    _log.e(e.getMessage());
                }
            }
        });
    }
}
