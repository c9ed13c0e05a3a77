/*
 * Application subclass that holds process-wide static state: configuration flags and strings,
 * typefaces, the app context, the cached user, a database helper and a content provider. onCreate
 * must run before anything else reads this state. It stores the application context that
 * getResource, getEnumScreenSize and isDarkMode dereference, loads every typeface from assets and
 * records the start time. It also decides whether Rive may be used: Rive is skipped on 32-bit
 * devices without OpenGL ES 3.0 and on mt6855 chips at SDK 36 or later, and initialized on all
 * others. Other classes read that outcome through isRiveAvailable.
 */
package com.zalladex.grammarlib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDexApplication;
import androidx.startup.AppInitializer;

import app.rive.runtime.kotlin.RiveInitializer;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.contentprovider.MyContentProvider;
import com.zalladex.grammarlib.config.enums.EnumAppInfo;
import com.zalladex.grammarlib.config.enums.EnumAppStores;
import com.zalladex.grammarlib.config.enums.EnumApps;
import com.zalladex.grammarlib.config.enums.EnumScreenSize;
import com.zalladex.grammarlib.model.User;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppLib extends MultiDexApplication {

	/**
	 * Null until onCreate assigns the application context, so getters that dereference it must not
	 * run before then.
	 */
	private static Context context;
	private static MyContentProvider contentProvider;
	private static long appStartedTime;
	private static String log;
	/**
	 * Filled by getAppUser on its first call; every later call returns this same object.
	 */
	private static User user;
	
	/**
	 * Has no default value, so isMathView returns false until this is assigned.
	 */
	public static EnumApps APP_ID;
	public static EnumAppStores APP_STORE = EnumAppStores.GOOGLE_PLAY;

	public static String APP_PREDEFINED_LNG = "";
	
	public static String WWW_EDUCTIFY = "https://www.learnapp.example";
	public static int DEFAULT_GRADING_SYSTEM = 0;
	public static String FACEBOOK_ID = "";
	public static String GA_TRACKER_ID = "";
	public static String INAP_BILLING_KEY = "";
	public static char QUESTION_CHAR_REPLACE = '_';
	public static boolean ANIMATE_GAP_ANSWER = true;
	public static boolean ANIMATE_LETTERED_CARDS = true;
	public static boolean ANIMATE_CHOICE_BUTTONS = true;
	public static boolean ANIMATE_TRUE_FALSE_SWIPE = true;
	
	public static String[][] TRUE_FALSE_OPTIONS = null;
	public static boolean SHOW_SIMPLE_ANSWER = false;
	public static boolean SHOW_PRACTICING = false;
	public static boolean HIDE_CHAMPIONSHIP = false;
	public static boolean HIDE_TESTCLASSES = true;
	public static boolean HIDE_TEST_PEN = true;
	public static boolean HIDE_APPSXSELL = false;
	public static boolean LOCALIZE_NUMBERS = false;
	public static boolean SHOW_QUESTIONSET_LEARN_TEXT = false;
	public static boolean HIDE_CALCULATOR = true;
	public static String[] SHOW_THEORY_FOR_LANGUAGES = new String[] {};
	public static Locale CONTENT_NUMBER_FORMAT_LOCALE = Locale.ENGLISH;
	public static String URL_POST_FACEBOOK_WALL = "";
	public static String URL_POST_FACEBOOK_IMAGE = "";
	public static String EMBEDED_KEY = null;
	public static String COMPANY_EMAIL_ADDRESS = "info@learnapp.example";
	public static String URL_PRIVACY_POLICY = "http://www.learnapp.example/privacy-policy";
	public static String URL_TERMS_OF_USE = "http://www.learnapp.example/terms-of-use";
	public static boolean SHOW_POST_RESULT_ON_FACEBOOK = false;
	public static boolean SHOW_SUPPORT_US = true;

	public static String GOOGLE_WEB_CLIENT_ID = "";
	
	public static String DEFAULT_FONT_NORMAL = "fonts/RobotoCondensed-Regular.ttf";
	public static String DEFAULT_FONT_LIGHT = "fonts/RobotoCondensed-Light.ttf";
	public static String DEFAULT_FONT_BOLD = "fonts/RobotoCondensed-Bold.ttf";
	public static String DEFAULT_FONT_LIGHT_ITALIC = "fonts/RobotoCondensed-LightItalic.ttf";
	public static String DEFAULT_FONT_GAME_OVER = "fonts/Gameover.otf";
	public static String DEFAULT_FONT_FIRASANS_HEAVY = "fonts/FiraSans-Heavy.otf";
	public static String DEFAULT_FONT_FIRASANS_REGULAR = "fonts/fira_sans_extra_condensed_regular.ttf";
	public static String DEFAULT_FONT_FIRASANS_LITE = "fonts/fira_sans_extra_condensed_light.ttf";
	public static String DEFAULT_FONT_FIRASANS_MEDIUM = "fonts/fira_sans_extra_condensed_medium.ttf";
	public static String DEFAULT_FONT_FIRASANS_BLACK = "fonts/fira_sans_extra_condensed_black.ttf";
	
	private static SQLiteOpenHelper dbInstance;
	
	public static String TAG = "GrammarLib";
	public static String DISTRIB_CHANEL = "1";
	public static boolean DEBUG = false;
	public static boolean SURPRESS_ATTACHMENT_DARKENIZATION = false;
	public static String VERSION_CODE = "";
	public static Map<String, EnumAppInfo> APP_INFO = new HashMap<>();
	public static boolean HAS_FULL_ENABLED_FOR_DEBUG = false;
	private static boolean isMathViewPC = false;
	public static boolean isTemporarilyUnlocked = false;
	/**
	 * Stays false until onCreate finishes its checks, so code that runs earlier sees Rive as
	 * unavailable.
	 */
	private static boolean riveAvailable = false;
	
	// Fonts
	public static Typeface typefaceNormal = null;
	public static Typeface typefaceLite = null;
	public static Typeface typefaceBold = null;
	public static Typeface typefaceLiteItalic = null;
	public static Typeface typefaceGameOver;
	public static Typeface typefaceCondensedLight;
	public static Typeface typefaceCondensedBlack;
	public static Typeface typefaceCondensedRegular;
	public static Typeface typefaceCondensedMedium;

	public static Context getContext() {
		return context;
	}

	public static Resources getResource() {
		return context.getResources();
	}

	public AppLib() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Assigned before the fonts, because each createFromAsset call below reads assets through
		// getContext().
		context = getApplicationContext();
				
		// Init fonts
		typefaceLite = Typeface.createFromAsset(getContext().getAssets(), DEFAULT_FONT_LIGHT);
		// createFromAsset throws if a DEFAULT_FONT_* path does not name an existing asset, so
		// renaming a font file means updating its field too.
		typefaceNormal = Typeface.createFromAsset(getContext().getAssets(), DEFAULT_FONT_NORMAL);
		typefaceBold = Typeface.createFromAsset(getContext().getAssets(), DEFAULT_FONT_BOLD);
		typefaceLiteItalic = Typeface.createFromAsset(getContext().getAssets(), DEFAULT_FONT_LIGHT_ITALIC);
		
		typefaceGameOver = Typeface.createFromAsset(getContext().getAssets(), DEFAULT_FONT_GAME_OVER);

		typefaceCondensedBlack = Typeface.createFromAsset(getContext().getAssets(), DEFAULT_FONT_FIRASANS_BLACK);
		typefaceCondensedMedium = Typeface.createFromAsset(getContext().getAssets(), DEFAULT_FONT_FIRASANS_MEDIUM);
		typefaceCondensedLight = Typeface.createFromAsset(getContext().getAssets(), DEFAULT_FONT_FIRASANS_LITE);
		typefaceCondensedRegular = Typeface.createFromAsset(getContext().getAssets(), DEFAULT_FONT_FIRASANS_REGULAR);

		appStartedTime = System.currentTimeMillis();

		// The checks run in order and the first match wins. Each skip path writes a Crashlytics
		// custom key that names the reason, and Rive is initialized only when neither device check
		// matches.
		if (isRiveCanvasCrashDevice()) {
			riveAvailable = false;
			FirebaseCrashlytics.getInstance().setCustomKey("rive_disabled", "32bit_no_gles3");
		} else if (isRiveGpuCrashDevice()) {
			riveAvailable = false;
			FirebaseCrashlytics.getInstance().setCustomKey("rive_disabled", "mt6855_android16");
		} else {
			try {
				// Starts RiveInitializer through AndroidX Startup. Catching Throwable covers
				// Errors as well as exceptions, so a failure leaves riveAvailable false and is
				// reported instead of stopping app startup.
				AppInitializer.getInstance(getApplicationContext()).initializeComponent(RiveInitializer.class);
				riveAvailable = true;
			} catch (Throwable t) {
				riveAvailable = false;
				FirebaseCrashlytics.getInstance().recordException(t);
			}
		}
	}

	public static boolean isRiveAvailable() {
		return riveAvailable;
	}

	/**
	 * Returns true only at SDK 36 or later, when SOC_MODEL or HARDWARE contains mt6855 in any
	 * letter case. For example, a HARDWARE value of "MT6855" lowercases to "mt6855" and matches.
	 */
	private static boolean isRiveGpuCrashDevice() {
		if (Build.VERSION.SDK_INT < 36) {
			return false;
		}

		// With empty defaults, a field read that throws simply counts as no match for that field.
		String socModel = "";
		String hardware = "";
		try { socModel = Build.SOC_MODEL; } catch (Throwable ignored) {}
		try { hardware = Build.HARDWARE; } catch (Throwable ignored) {}

		// Locale.ROOT keeps the lowercasing independent of the device language.
		return (socModel != null && socModel.toLowerCase(java.util.Locale.ROOT).contains("mt6855"))
				|| (hardware != null && hardware.toLowerCase(java.util.Locale.ROOT).contains("mt6855"));
	}

	private boolean isRiveCanvasCrashDevice() {
		// Any 64-bit ABI means the device is not treated as affected, and the GL version is never
		// queried.
		if (Build.SUPPORTED_64_BIT_ABIS != null && Build.SUPPORTED_64_BIT_ABIS.length > 0) {
			return false;
		}
		try {
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			// reqGlEsVersion packs the major version into the upper 16 bits, so 0x30000 is 3.0. A
			// device reporting 0x20000 (2.0) makes this method return true.
			android.content.pm.ConfigurationInfo cfg = am != null
					? am.getDeviceConfigurationInfo()
					: null;
			// 32-bit devices without OpenGL ES 3.0
			return cfg != null && cfg.reqGlEsVersion < 0x30000;
		} catch (Throwable ignored) {
			return false;
		}
	}
	
	public static String getDistrib() {
		return DISTRIB_CHANEL;
	}

	public static long getAppStartedTime() {
		return appStartedTime;
	}
	
	/**
	 * Loads the user lazily. It first asks PrefManager; if nothing is stored, it creates a new
	 * User and persists it so later launches find it. The result is cached in the static field.
	 */
	public static User getAppUser() {
		if (user == null) {
			user = PrefManager.getInstance().getUser();
			if (user == null) {
				user = new User();
				user.persist();
			}
		}
		return user;
	}

	/**
	 * MATH or PHYSICS set the flag and any other value clears it. The flag only affects isMathView
	 * when APP_ID is PARENT_CONNECT.
	 */
	public static void setAppPC(EnumApps appId) {
		if (appId == EnumApps.MATH || appId == EnumApps.PHYSICS) {
			isMathViewPC = true;
		} else {
			isMathViewPC = false;
		}
	}

	/**
	 * MATH, PHYSICS and GRAMMAR_ENF return true, and PARENT_CONNECT returns the flag set by
	 * setAppPC. Every other value, including an unassigned APP_ID, returns false.
	 */
	public static boolean isMathView() {
		if (AppLib.APP_ID == EnumApps.MATH || AppLib.APP_ID == EnumApps.PHYSICS || AppLib.APP_ID == EnumApps.GRAMMAR_ENF) {
			return true;
		}

		if (AppLib.APP_ID == EnumApps.PARENT_CONNECT) {
			return isMathViewPC;
		}

		return false;
	}

	public static void setContentProvider(MyContentProvider contentProvider) {
		AppLib.contentProvider = contentProvider;
	}
	
	public static MyContentProvider getContentProvider() {
		return contentProvider;
	}
	
	/**
	 * Writes only to Logcat at debug level; the log field returned by getLog is left unchanged.
	 */
	public static void writeLog(String tag, String message) {
        Log.d(tag, message);
    }

	public static String getLog() {
		return log;
	}
	
	/**
	 * The integer resource is used as an ordinal into EnumScreenSize, so it must lie between 0 and
	 * the constant count minus one. For example, a value of 1 selects the second constant.
	 */
	public static EnumScreenSize getEnumScreenSize() {
		int eSize = getContext().getResources().getInteger(R.integer.enum_screen_size);
		return EnumScreenSize.values()[eSize];
	}
	
	public static boolean isDarkMode() {
		// Masking uiMode keeps only the night-mode bits, which are then compared with
		// UI_MODE_NIGHT_YES for the application context's current configuration.
		int nightModeFlags = getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		return (nightModeFlags == Configuration.UI_MODE_NIGHT_YES);
	}
	
	/**
	 * Returns null until setDBInstance has been called.
	 */
	public static SQLiteOpenHelper getDBInstance() {
		return dbInstance;
	}
	
	public static void setDBInstance(SQLiteOpenHelper instance) {
		dbInstance = instance;
	}
}
