/*
 * Collects device, app and locale properties for analytics and keeps the current user id. The
 * constructor takes a Context, a Storage and ids, and when no user id is given it loads the last
 * one saved in private SharedPreferences; setUserId writes new ids back there. Most getters query
 * Android system services or Build fields on each call rather than caching. Many of them catch
 * exceptions and return a fallback such as a placeholder string, null, 0 or -1. initialize starts
 * AdvertiseId and logs each property once, and createMetadata gathers many of the getters into one
 * JSONObject.
 */
package com.lorratra.analytics.tracker;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lorratra.analytics.tracker.utilities.AdvertiseId;
import com.lorratra.analytics.tracker.utilities.Configuration;
import com.lorratra.analytics.tracker.utilities.NetworkUtils;
import com.lorratra.analytics.tracker.utilities.OpenGLUtils;
import com.lorratra.analytics.tracker.utilities.ReferrerReceiver;
import com.lorratra.analytics.tracker.utilities.SystemUtils;
import com.lorratra.utils.AdLog;

import java.io.RandomAccessFile;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DeviceInfo {

    /**
     * Built when the class loads, so AnalyticTracker.getLog() must already return a logger at that
     * point.
     */
    private static AdLog _log = AnalyticTracker.getLog().nested(DeviceInfo.class);
    /**
     * Serves both as the SharedPreferences file name and as the key inside that file. It is public
     * and not final, so changing it moves where the id is read and written.
     */
    public static String _userIdKey = "userId";
    /**
     * Static, so a name set through setGPUName is seen by every DeviceInfo instance; it stays null
     * until that is called.
     */
    private static String _gpuName;
    private Context _context;
    private Storage _storage;
    private String _appId;
    private String _userId;

    /**
     * Package-private and never touched inside this class, so only other classes in the package
     * set or read these four values.
     */
    String _sentUserId;
    String _sentReferrer;
    String _sentTrackerId;
    String _sentPushNotification;

    /**
     * A non-null userId wins and is not persisted here. Only a null userId triggers loading the
     * saved one, which stays null if nothing was ever saved. An exception while reading
     * preferences is logged and leaves _userId exactly as passed in.
     */
    public DeviceInfo(Context context, Storage storage, String appId, String userId) {
        _context = context;
        _storage = storage;
        _appId = appId;
        this._userId = userId;

        try {
            SharedPreferences preferences = _context.getSharedPreferences(_userIdKey, Context.MODE_PRIVATE);
            if (userId == null) {
                this._userId = preferences.getString(_userIdKey, null);
                _log.v("Loaded userId = " + this._userId);
            }
        } catch (Exception e) {
            _log.v("error = " + e.getLocalizedMessage());
        }

    }


    /**
     * The property getters below are called only to log their values. Nothing is stored, so each
     * later call computes its value again.
     */
    public void initialize() {
        // Initialize advertising id, read later by advertisingId().
        AdvertiseId.initialize(_context);
        _log.v("CLIENT_TIMESTAMP = " + clientTimestamp());
        _log.v("CLIENT_VERSION = " + clientVersion());
        _log.v("SDK_VERSION = " + SDKVersion());
        _log.v("DEVICE_ID = " + deviceId());
        _log.v("PLATFORM_ID = " + platformId());
        _log.v("DEVICE_NAME = " + deviceName());
        _log.v("OS_VERSION = " + OSVersion());
        _log.v("DIMENSION_X = " + dimensionX());
        _log.v("DIMENSION_Y = " + dimensionY());
        _log.v("IS_OFFLINE = " + isOffline());
        _log.v("RAM_SIZE = " + ramSize());
        _log.v("GPU_TYPE = " + GPUType());
        _log.v("REFERRER = " + referrer());
        _log.v("TRACKER_ID = " + trackerId());
        _log.v("PUSH_TOKEN = " + pushToken());
        _log.v("MAC_ADDRESS = " + MACAddress());
        _log.v("RANDOM_UID = " + randomUID());
        _log.v("LANGUAGE = " + language());
        _log.v("BUNDLE_ID = " + clientPackageName());
        _log.v("ADVERTISING_ID = " + advertisingId());
        _log.v("LIMIT_AD_TRACKING = " + limitAdTracking());
    }

    /**
     * App id property
     */
    public void setAppId(String appId) {
        _appId = appId;
    }

    public String appId() {
        return _appId;
    }




    /**
     *    setUserId() for save user id.
     */
    public boolean setUserId(String uid) {
        // Only a non-null id that differs from the current one is kept and persisted, and only
        // then does this return true; null or a repeated id returns false. equals is called on
        // uid, so a null current _userId is handled.
        if (uid != null && !uid.equals(_userId)) {
            _userId = uid;
            try {
                SharedPreferences.Editor editor = _context.getSharedPreferences(_userIdKey, Context.MODE_PRIVATE).edit();
                editor.putString(_userIdKey, uid);
                // apply writes in the background. _userId has already changed, so getUserId
                // returns the new id and this still returns true even when writing to preferences
                // throws and is only logged.
                editor.apply();
            }catch (Exception ex){
                _log.v("[setUserId] error = " + ex.getLocalizedMessage());
            }

            return true;
        }
        return false;
    }

    public String getUserId(){
        return _userId;
    }


    /**
     * CLIENT_TIMESTAMP
     */
    public int clientTimestamp() {
        // Seconds since the Unix epoch, truncated to int; e.g. 1700000000123 ms becomes
        // 1700000000.
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * BUNDLE_ID
     */
    public String clientPackageName() {
        try {
            return _context.getPackageName();
        } catch (Exception e) {
            _log.v("[clientPackageName] Error = " + e.getMessage());
            // This placeholder is returned instead of throwing, and bundleId returns it too.
            return "Unavailable packageName";
        }
    }

    /**
     * CLIENT_VERSION
     */
    public String clientVersion() {
        try {
            // Flag 0 asks for no extra package details. versionName may itself be null, and any
            // failure, such as an unknown package name, also gives null.
            PackageInfo pInfo = _context.getPackageManager().getPackageInfo(clientPackageName(), 0);
            return pInfo.versionName;
        } catch (Exception e) {
            _log.v("[clientVersion] Error = " + e.getMessage());
            return null;
        }

    }

    /**
     * CLIENT_VERSION CODE
     */
    public int clientVersionCode() {
        try {
            PackageInfo pInfo = _context.getPackageManager().getPackageInfo(clientPackageName(), 0);
            return pInfo.versionCode;
        } catch (Exception e) {
            _log.v("[clientVersionCode] Error = " + e.getMessage());
            // -1 marks failure, so callers must treat it as "no version code" rather than a real
            // one.
            return -1;
        }

    }

    /**
     * SDK_VERSION
     */
    public String SDKVersion() {
        return Constants.SDK_VERSION;
    }

    /**
     * DEVICE_ID
     */
    public String deviceId() {
        try {
            // The placeholder below is returned only when this call throws, not when the setting
            // itself is null.
            return Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            _log.v("[deviceId] Error = " + e.getMessage());
        }

        return "Unavailable deviceId";
    }

    /**
     * PLATFORM_ID
     */
    public int platformId() {
        // Constant platform code, the same on every call and every device.
        return 1;
    }

    /**
     * DEVICE_NAME
     */
    public String deviceName() {
        try {
            // Joins the two Build fields with a space; e.g. maker "M" and model "X1" give "M X1".
            return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
        } catch (Exception e) {
            _log.v("[deviceName] Error = " + e.getMessage());
        }

        return "Unavailable deviceName";
    }

    /**
     * OS_VERSION
     */
    public String OSVersion() {
        // Prefixes the release string; e.g. release "13" gives "Android 13".
        return "Android " + android.os.Build.VERSION.RELEASE;
    }

    /**
     * DIMENSION_X
     */
    public int dimensionX() {
        // Unlike dimensionY, this always uses getMetrics and catches nothing. An exception here
        // reaches the caller, and in createMetadata it stops every key after screen_width from
        // being added.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * DIMENSION_Y
     */
    public int dimensionY() {

        int height;
        try {
            // includes window decorations (statusbar bar/menu bar)
            WindowManager windowManager = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
            Point realSize = new Point();
            // getRealSize exists only from API 17 (JELLY_BEAN_MR1). Older versions fall back to
            // the getMetrics height, and any failure gives 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                windowManager.getDefaultDisplay().getRealSize(realSize);
                height = realSize.y;
            } else {
                DisplayMetrics metrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(metrics);
                height = metrics.heightPixels;
            }

        } catch (Exception e) {
            _log.v("[dimensionY] Error = " + e.getMessage());
            height = 0;
        }

        return height;
    }

    /**
     * SCREEN_DENSITY
     */
    public float getScreenDensity() {
        // Scale factor relative to a 160 dpi baseline, e.g. 2.0 on a 320 dpi screen. It is read
        // from the context's resources, not from the window manager.
        return _context.getResources().getDisplayMetrics().density;
    }

    /**
     * ADVERTISING_ID
     */
    public String advertisingId() {
        return AdvertiseId.getGaid();
    }

    /**
     * IS_OFFLINE
     */
    public boolean isOffline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // No active network counts as offline. If the service call throws, the result is
            // false, meaning the device is reported as online.
            return networkInfo == null || !networkInfo.isConnected();
        } catch (Exception e) {
            _log.v("[isOffline] Error = " + e.getMessage());
            return false;
        }

    }

    /**
     * RAM_SIZE
     */
    public int ramSize() {

        // MemoryInfo.totalMem exists only from API 16 (JELLY_BEAN), so older versions read
        // /proc/meminfo through getTotalRAM instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return getTotalRAM();
        }

        long memory;
        try {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            memory = mi.totalMem;
        } catch (Exception e) {
            _log.v("[ramSize] Error = " + e.getMessage());
            return 0;
        }

        // Converts bytes to MiB by float division and then truncation; e.g. 4294967296 / 1048576 =
        // 4096. A failure returns 0 instead.
        return (int) (memory / 1048576F);
    }

    /**
     * Reads only the first line of /proc/meminfo and treats its last run of digits as kilobytes.
     * E.g. "MemTotal: 2048000 kB" gives 2048000 / 1024 = 2000. An empty file makes the matcher
     * throw, so the result is 0.
     */
    public int getTotalRAM() {

        double value;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String load = reader.readLine();

            // Get the Number value from the string
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value_str = "";
            // The loop keeps only the last match. A line with no digits leaves "", which makes
            // parseDouble throw, so the method returns 0.
            while (m.find()) {
                value_str = m.group(1);
            }
            reader.close();
            value = Double.parseDouble(value_str); // Unit: KB
        } catch (Exception ex) {
            _log.v("[getTotalRAM] Error = " + ex.getMessage());
            return 0;
        }
        return (int) (value / 1024);
    }

    /**
     * REFERRER
     */
    public String referrer() {
        return ReferrerReceiver.getReferrer(_context);
    }

    /**
     * TRACKER_ID
     */
    public String trackerId() {
        // Read from the Storage passed to the constructor on every call; nothing is cached here,
        // and the same holds for pushToken.
        return _storage.getTrackerId();
    }

    /**
     * PUSH_TOKEN
     */
    public String pushToken() {
        return _storage.getPushToken();
    }

    /**
     * MAC_ADDRESS
     */
    public String MACAddress() {

        // Looks for the interface named wlan0, ignoring case, and formats its hardware address.
        // The result is null when no such interface exists or enumeration throws, and "" when the
        // interface has no hardware address.
        try {
            List<NetworkInterface> allInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface networkInterface : allInterfaces) {
                if (!networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] hardwareAdress = networkInterface.getHardwareAddress();
                if (hardwareAdress == null) {
                    return "";
                }
                StringBuilder buf = new StringBuilder();
                for (byte aHardwareAdress : hardwareAdress) {
                    // Masking with 0xFF maps the signed byte to 0..255, so -1 gives "ff" instead
                    // of a negative hex string. Single digits get a leading zero, e.g. 10 becomes
                    // "0a".
                    int i = (aHardwareAdress & 0xFF);
                    String str = Integer.toHexString(i);
                    if (str.length() == 0) {
                        str = "00";
                    } else if (str.length() == 1) {
                        str = "0" + str;
                    }
                    buf.append(str + ":");
                }
                // Drops the trailing colon left by the loop; e.g. bytes 0x00 and 0x1A give
                // "00:1a".
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);

                return buf.toString();
            }
        } catch (Exception e) {
            _log.v("[MACAddress] Error = " + e.getMessage());
        }
        return null;
    }

    /**
     * RANDOM_UID
     */
    public String randomUID() {

        String deviceId;
        try {

            // Starting with "" makes each term string concatenation, not integer addition. Each
            // Build field length adds its last digit, e.g. a BOARD of length 12 adds "2", giving a
            // seven-digit string whose hashCode becomes the UUID's high half.
            deviceId = "" +
                    Build.BOARD.length() % 10 +
                    Build.BRAND.length() % 10 +
                    Build.CPU_ABI.length() % 10 +
                    Build.DEVICE.length() % 10 +
                    Build.MANUFACTURER.length() % 10 +
                    Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10;
            String serialNumber;

            try {

                // SERIAL is read by reflection. The UUID is derived, not random, so the same Build
                // values give the same string on every call. Each int hashCode is widened to a
                // long for its half of the UUID.
                serialNumber = Build.class.getField("SERIAL").get(null).toString();

                //Use a hash to generate a UUID from the deviceId and serialId.
                return (new UUID(deviceId.hashCode(), serialNumber.hashCode())).toString();
            } catch (Exception exception) {

                // Fall back to a fixed serial when the serial field is unavailable
                serialNumber = "serial";

                // Same derivation with a fixed serial string, so devices whose seven-digit strings
                // match get the same result here.
                return (new UUID(deviceId.hashCode(), serialNumber.hashCode())).toString();
            }
        } catch (Exception e) {
            _log.v("[randomUID] Error = " + e.getMessage());
        }

        return null;
    }

    /**
     *  INSTALL_UID to identify user.
     */
    public String installUID() {
        try {
            // Nothing is derived from the device here. The value comes from the Configuration
            // singleton, and any failure gives null.
            return Configuration.getInstance().getRandomUID();
        } catch (Exception e) {
            _log.v("[installUID] Error = " + e.getMessage());
            return null;
        }
    }

    /**
     * LANGUAGE
     */
    public String language() {
        try {
            return Locale.getDefault().getLanguage();
        } catch (Exception e) {
            _log.v("[language] Error = " + e.getMessage());
            return null;
        }
    }


    public String languageWithCountry() {
        try {
            // Joins language, country and, from API 21 (LOLLIPOP), a non-empty script with
            // underscores. E.g. "sr", "RS" and "Latn" give "sr_RS_Latn"; an empty country gives
            // "sr_".
            String tag = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                String script = Locale.getDefault().getScript();
                if (script != null && !script.isEmpty())
                    tag += "_" + script;
            }
            return tag;
        } catch (Exception e) {
            _log.v("[languageWithCountry] Error = " + e.getMessage());
            // Falls back to "en" on failure, whereas language() returns null.
            return "en";
        }
    }

    /**
     * limitAdTracking to identify ad opt-out
     */
    public boolean limitAdTracking() {
        return AdvertiseId.isLimitAdTracking();
    }

    /**
     * BUNDLE_ID
     */
    public String bundleId() {
        // Same value as clientPackageName, including its placeholder on failure.
        return clientPackageName();
    }

    /**
     * set GPU Type
     */
    public static void setGPUName(String gpuName) {
        _gpuName = gpuName;
    }

    /**
     * GPU Type
     */
    public String GPUType() {
        return _gpuName;
    }

    public String getApplicationName(){
        // Returns the label resolved by the package manager, such as a localized string resource.
        // Nothing is caught, so failures reach the caller.
        return _context.getApplicationInfo().loadLabel(_context.getPackageManager()).toString();
    }

    /**
     * get current country code
     */
    public String getCurrentCountryCode(){
        // From API 24 (N) the configuration holds a locale list, and the first entry is the
        // primary one; older versions use the single locale field. The result can be empty when
        // the locale has no country.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            return _context.getResources().getConfiguration().getLocales().get(0).getCountry();
        }else {
            return _context.getResources().getConfiguration().locale.getCountry();
        }
    }
    /**
     *  get current carrier
     */
    public String getCurrentCarrier(){
        // Returns the name of the current network operator. Nothing here catches exceptions.
        TelephonyManager manager = (TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getNetworkOperatorName();
    }

    /**
     *  get current network type
     *
     * @return current active network type
     */
    public String getActiveNetworkType(){
        // Wi-Fi is checked first, so a device reporting both connections gives "wifi". Anything
        // else, including no connection, gives "none".
        if (NetworkUtils.isConnectedWifi(_context)){
            return "wifi";
        }else if (NetworkUtils.isConnectedMobile(_context)){
            return "cellular";
        }
        return "none";
    }

    /**
     * create metadata
     *
     * @return metadata
     */
    public JSONObject createMetadata(){
        // All puts share one try, so the first getter that throws stops the rest, and the object
        // returns with only the keys added before it. JSONObject.put with a null value removes the
        // key, so getters returning null leave their key out. "app_id" holds the package name, and
        // "app_name" holds appId().
        JSONObject metaData = new JSONObject();
        try{
            metaData.put("app_id",clientPackageName());
            metaData.put("app_version",clientVersion());
            metaData.put("app_version_code",clientVersionCode());
            metaData.put("app_name", this.appId());
            metaData.put("device_model",Build.MODEL);
            metaData.put("device_manufacturer",Build.MANUFACTURER);
            metaData.put("opengl_version",OpenGLUtils.getOpenGLVersion(_context));
            metaData.put("battery_level", SystemUtils.getBatteryPercentage(_context));
            metaData.put("space_total",SystemUtils.getTotalInternalMemorySize());
            metaData.put("space_free",SystemUtils.getAvailableInternalMemorySize());
            metaData.put("screen_width",this.dimensionX());
            metaData.put("screen_height", this.dimensionY());
            metaData.put("screen_dpi", this.getScreenDensity());
            metaData.put("cpu_model", SystemUtils.getCPUModel());
            metaData.put("cpu_make",SystemUtils.getCPUMake());
            metaData.put("device_ram",this.ramSize());
            metaData.put("os_version", this.OSVersion());
            metaData.put("os_plartform","android");
            metaData.put("network",this.getActiveNetworkType());
            metaData.put("carrier",this.getCurrentCarrier());
            metaData.put("country",this.getCurrentCountryCode());
            metaData.put("sdk_version",this.SDKVersion());

        }catch (Exception e){
            e.printStackTrace();
            _log.v("Create metadata exception = " + e.getMessage());
        }

        return metaData;
    }

}
