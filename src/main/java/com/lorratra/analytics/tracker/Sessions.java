package com.lorratra.analytics.tracker;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * The session detector. A session lasts while the app's process is in the foreground; it is
 * saved as it runs, so a session that a previous run left is finished at the next appOpen.
 */
public class Sessions {
    private static final String PREFERENCES = "sessions";
    private static Sessions _instance;

    private Sender _sender;
    private Context _context;
    private String _packageName;
    private SharedPreferences _preferences;
    private Timer _timer;
    private String _sessionId;
    // Wall-clock start for the event, system start for the duration.
    private long _startTime;
    private long _startSystemTime;

    public static synchronized Sessions getInstance() {
        if (_instance == null) {
            _instance = new Sessions();
        }
        return _instance;
    }

    public synchronized void setEventSender(Sender sender) {
        _sender = sender;
    }

    /**
     * Null while no session runs.
     */
    public synchronized String getSessionId() {
        return _sessionId;
    }

    /**
     * A session already running in this process goes on.
     */
    public synchronized void appOpen(Context context, String packageName) {
        _context = context;
        _packageName = packageName;
        _preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (_sessionId == null) {
            finishSaved();
            start();
        }
        if (_timer == null) {
            long period = Constants.DELAY_CHECK_SESSION_FOREGROUND * 1000L;
            _timer = new Timer("Sessions", true);
            _timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    externalValidate();
                }
            }, period, period);
        }
    }

    /**
     * In the foreground the session is kept (or started again); out of it the session stops.
     */
    public synchronized void externalValidate() {
        if (_context == null) return;
        if (!isForeground()) {
            stop();
        } else if (_sessionId == null) {
            restart();
        } else {
            _preferences.edit().putLong(Constants.SAVED_KEY_LAST_RUNNING_TIME, System.currentTimeMillis()).apply();
        }
    }

    /**
     * Sends SessionFinished for the running session and clears it.
     */
    public synchronized void stop() {
        if (_sessionId == null) return;
        if (_sender != null) {
            _sender.sendSessionFinished(_sessionId, _startTime, SystemClock.elapsedRealtime() - _startSystemTime);
        }
        _sessionId = null;
        clearSaved();
    }

    public synchronized void restart() {
        stop();
        start();
    }

    private void start() {
        _sessionId = UUID.randomUUID().toString();
        _startTime = System.currentTimeMillis();
        _startSystemTime = SystemClock.elapsedRealtime();
        _preferences.edit()
                .putString(Constants.SESSION_ID_SAVED, _sessionId)
                .putLong(Constants.SAVED_KEY_START_TIME, _startTime)
                .putLong(Constants.SAVED_KEY_START_SYSTEM_TIME, _startSystemTime)
                .putLong(Constants.SAVED_KEY_LAST_RUNNING_TIME, _startTime)
                .apply();
    }

    /**
     * A previous run's session ends at the last time it was seen running.
     */
    private void finishSaved() {
        String sessionId = _preferences.getString(Constants.SESSION_ID_SAVED, null);
        if (sessionId == null) return;
        long start = _preferences.getLong(Constants.SAVED_KEY_START_TIME, 0);
        long last = _preferences.getLong(Constants.SAVED_KEY_LAST_RUNNING_TIME, start);
        if (_sender != null) {
            _sender.sendSessionFinished(sessionId, start, last - start);
        }
        clearSaved();
    }

    private void clearSaved() {
        _preferences.edit()
                .remove(Constants.SESSION_ID_SAVED)
                .remove(Constants.SAVED_KEY_START_TIME)
                .remove(Constants.SAVED_KEY_START_SYSTEM_TIME)
                .remove(Constants.SAVED_KEY_LAST_RUNNING_TIME)
                .apply();
    }

    private boolean isForeground() {
        ActivityManager manager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && _packageName.equals(process.processName)) {
                return true;
            }
        }
        return false;
    }
}
