/*
 * Central list of SharedPreferences key names plus a few fixed values. The settings and main
 * screens use CHOICE_FREE, USER_PAYED_FOR_REMOVE_ADS and USER_OPEN_APP_FIRST_TIME with the default
 * preferences. The keys are plain strings, so renaming one leaves values already saved under the
 * old name unread.
 */
package com.privevel.camscanner.documentscanner;

public class App_Config {

	public static final String TOPIC = "com.desoline.android.pdfreader.clean";
	public static final String USER_OPEN_APP_FIRST_TIME = "user_open_app_first_time";
	public static final String USER_SDK_SELECTION = "user_sdk_selection";
	public static final String SPEECH_RATE = "speechRate";
	public static final String PITCH = "pitch";
	/**
	 * The settings screen writes false here when its opt-out box is unchecked, in the same click
	 * that sets CHOICE_FREE to 0.
	 */
	public static final String USER_PAYED_FOR_REMOVE_ADS= "user_payed_for_remove_ads";
	/**
	 * The settings screen shows its opt-out row only when this key holds 1 and reads a missing key
	 * as -1.
	 */
	public static final String CHOICE_FREE = "choiceFree";
	/**
	 * Mirrors BuildConfig.DEBUG, so it is false in the release build.
	 */
	public static final boolean DEBUG_MODE = BuildConfig.DEBUG;
	// Rate us.
	public static final String CALC_RATE_US_ON_START = "calcRateUsOnStart";
	/**
	 * Declared as a boxed Integer rather than an int, so any comparison against a count unboxes
	 * it.
	 */
	public static final Integer RATE_US_COUNT_ON_START = 2;
	public static final String HIDE_RATE_US_TOOLBAR_BUTTON_MEM_KEY = "hide_rate_us_toolbar_button_mem_key";
	// First time screen.
	public static final String FIRST_RUN_SECOND = "first_run_second";
	// Cloud backup.
	public static final String ENABLE_CLOUD_BACKUP = "enable_cloud_backup";
	public static final String ENABLE_CLOUD_BACKUP_WIFI = "enable_cloud_backup_wifi";
	public static final String CLOUD_BACKUP_MAX_PER_FILE = "cloud_backup_max_per_file";

	public static final String QUICK_CONNECT_VPN = "quick_connect_vpn";
	public static final String FILE_SHARE_AFTER_VPN = "file_share_after_vpn";

	public static final String USER_CLOUD_EMAIL_ACCOUNT = "userCloudEmailAccount";
	public static final boolean BANNER_OFFLINE_MAP = true;
	public static final String USER_KEY = "USER_KEY";

	public static final String ITEM_SKU = "com.desoline.pdf.lite.premium";
	public static final String ITEM_SKU_3 = "go_premium_3";

	public static final String USER_PAYED_FOR_SUBSCRIPTION = "user_payed_for_subscription";

	public static final String SDK_INIT_ERROR = "sdk_init_error";

	public static final String LUM_LAST_POPUP_DATE = "lum_last_popup_date";
	public static final String IS_GET_STARTED_COPIED = "isGetStartedCopied";
	public static final String SDK_SHOWN_FIRST_TIME = "sdk_shown_first_time";
}
