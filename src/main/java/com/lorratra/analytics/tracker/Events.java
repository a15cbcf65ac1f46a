/*
 * Names used when building analytics events. The three top-level constants name event kinds
 * through their name field. AppOpen holds string keys for event properties, many matching
 * DeviceInfo getters such as deviceId or ramSize. Ads lists ad events, ad formats and ad sources,
 * each returning its wire name from toString so it can go straight into a string.
 */
package com.lorratra.analytics.tracker;

public enum Events {
    APP_OPEN("AppOpen"),
    SESSION_FINISHED("SessionFinished"),
    UPDATE_SETTING("UpdateSetting");

    /**
     * Wire name of the event. toString is not overridden here, so it still returns the constant
     * name, such as APP_OPEN, unlike the nested Ads enums.
     */
    public final String name;

    Events(String desc) {
        this.name = desc;
    }

    /**
     * Inner, not static, but used only as a holder of constants. Its static final String fields
     * are compile-time constants, which is what lets an inner class declare them, and they are
     * read without any instance.
     */
    public class AppOpen {
        /**
         * EVENT_NAME
         */
        public static final String EVENT_NAME = "bo_Name";

        /**
         * HASH_SUM
         */
        public static final String HASH_SUM = "bo_HashSum";

        /**
         * BUNDLE_ID
         */
        public static final String BUNDLE_ID = "bo_BundleId";

        /**
         * APP_ID
         */
        public static final String APP_ID = "bo_AppId";


        /**
         * CLIENT_TIMESTAMP
         */
        public static final String CLIENT_TIMESTAMP = "bo_Timestamp";

        /**
         * CLIENT_TIME
         */
        public static final String CLIENT_TIME = "bo_ClientTime";

        /**
         * CLIENT_VERSION
         */
        public static final String CLIENT_VERSION = "bo_ClientVersion";

        /**
         * SDK_VERSION
         */
        public static final String SDK_VERSION = "bo_SDKVersion";

        /**
         * DEVICE_ID
         */
        public static final String DEVICE_ID = "bo_DeviceId";

        /**
         * PLATFORM_ID
         */
        public static final String PLATFORM_ID = "bo_PlatformId";

        /**
         * DEVICE_NAME
         */
        public static final String DEVICE_NAME = "bo_DeviceName";

        /**
         * OS_VERSION
         */
        public static final String OS_VERSION = "bo_OSVersion";

        /**
         * DIMENSION_X
         */
        public static final String DIMENSION_X = "bo_DimensionX";

        /**
         * DIMENSION_Y
         */
        public static final String DIMENSION_Y = "bo_DimensionY";

        /**
         * RAM_SIZE
         */
        public static final String RAM_SIZE = "bo_RamSize";

        /**
         * GPU_TYPE
         */
        public static final String GPU_TYPE = "bo_GpuType";

        /**
         * REFERRER
         */
        public static final String REFERRER = "bo_Referrer";

        /**
         * TRACKER_ID
         */
        public static final String TRACKER_ID = "bo_TrackerId";

        /**
         * PUSH_NOTIFICATION_TOKEN_ID
         */
        public static final String PUSH_TOKEN = "bo_PushToken";

        /**
         * MAC_ADDRESS
         */
        public static final String MAC_ADRESS = "bo_MACAdress";

        /**
         * RANDOM_UID
         */
        public static final String RANDOM_UID = "bo_RandomUID";

        /**
         * INSTALL_UID
         */
        public static final String INSTALL_UID = "bo_InstallUID";

        /**
         * LANGUAGE
         */
        public static final String LANGUAGE = "bo_Language";

        /**
         * Advertising id
         */
        public static final String ADVERTISING_ID = "bo_AdvertisingId";

        /**
         * Ad opt out status
         */
        public static final String LIMIT_AD_TRACKING = "bo_LimitAdTracking";

        /**
         * Unlike most keys here, this one and the session start, duration, transaction, amount and
         * currency keys carry no "bo_" prefix.
         */
        public static final String PRODUCT_ID = "ProductId";

        /**
         * SESSION_ID
         */
        public static final String SESSION_ID = "bo_SessionId";

        /**
         * START_SESSION_TIME
         */
        public static final String START_SESSION_TIME = "Start";

        /**
         * SESSION_TIME_DURATION
         */
        public static final String SESSION_TIME_DURATION = "Duration";

        /**
         * GAME_USER_ID
         */
        public static final String GAME_USER_ID = "bo_GameUserId";

        /**
         * ORDER
         */
        public static final String ORDER = "bo_Order";

        /**
         * Transaction ID
         */
        public static final String TRANSACTION_ID = "TransactionId";

        /**
         * Amount
         */
        public static final String AMOUNT = "Amount";

        /**
         * Currency
         */
        public static final String CURRENCY = "Currency";
    }

    /**
     * Nested enums are implicitly static. toString returns the wire name, so concatenation yields
     * e.g. "AdShow" instead of "AD_SHOW".
     */
    public enum Ads{

        AD_REQUEST("AdRequest"),
        AD_NO_FILL("NoFill"),
        AD_ERROR("Error"),
        AD_SHOW("AdShow"),
        AD_CLICK("AdClick"),
        AD_CLOSE("AdClose"),
        AD_EXPIRING("AdExpiring"),
        AD_INVALIDATED("AdInvalidated"),
        AD_LOADED("AdLoaded");

        /**
         * Same string that toString returns, available as a field for callers.
         */
        public final String name;
        Ads(String desc) {
            this.name = desc;
        }

        @Override
        public String toString(){
            return this.name;
        }


        /**
         * Ad formats; toString gives the lowercase wire name, e.g. VIDEO_REWARD gives
         * "video_reward".
         */
        public enum Types{
            INTERSTITIAL("interstitial"),
            NATIVE_AD("native_ad"),
            VIDEO_REWARD("video_reward"),
            BANNER("banner"),

            INSTAGRAM("instagram"),
            URL("url"),
            RETENTION("retention");

            public final String name;
            Types(String desc) {
                this.name = desc;
            }
            @Override
            public String toString(){
                return this.name;
            }
        }
        /**
         * Ad sources with lowercase wire names. RETENTION and one other entry carry the same
         * string in Types, so a string alone does not show which enum it came from.
         */
        public enum Platforms{
            FB("facebook"),
            AD_MOB("admob"),
            UNITY("unity"),
            CHARTBOOST("chartboost"),
            IRON_SOURCE("ironsource"),
            AD_COLONY("adcolony"),
            TAPJOY("tapjoy"),

            INSTAGRAM("instagram"),
            WEB("web"),
            RETENTION("retention");

            public final String name;
            Platforms(String desc) {
                this.name = desc;
            }
            @Override
            public String toString(){
                return this.name;
            }
        }
    }
}
