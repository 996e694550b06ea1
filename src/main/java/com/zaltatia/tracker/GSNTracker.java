/*
 * Gathers device and app identifiers once, then reports install, source, login, active, periodic
 * alive and debug events to a tracking server as HTTP GET query strings. Callers use static
 * methods that forward to one instance created by initTracker. Each send posts to the UI thread,
 * where the URL is built and handed to TrackerServices, an AsyncTask that performs the GET in the
 * background and passes the reply to onResponseService. Replies update state kept in the
 * activity's private preferences: a first-open flag cleared after a successful INSTALL, and a
 * cached source cleared after a successful SOURCE. The first parsed LOGIN reply also starts the
 * repeating ALIVE loop. Each request is signed with an MD5 hex digest over chosen fields and the
 * last six digits of its millisecond timestamp.
 */
package com.zaltatia.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GSNTracker {
	
	/**
	 * The one instance every static method reads; null until initTracker runs, and replaced by
	 * each later initTracker call.
	 */
	private static GSNTracker _inst;
	/**
	 * Used as the Log tag throughout; the short form is sent as the SDKVersion parameter of ALIVE
	 * requests.
	 */
	public static final String SDK_VERSION = "GSNTracker 3.4";
	public static final String SDK_VERSION_SHORT = "3.4";
	
	// app info
	private static final int TIME_REPEAT_LOG_ALIVE_SHORT = 30000;
	/**
	 * Delays in milliseconds between ALIVE requests; clear starts every instance at the 30000 ms
	 * short value, and setTimeAliveInterval can replace it.
	 */
	private static final int TIME_REPEAT_LOG_ALIVE_LONG = 120000;
	/**
	 * Action types go into the actiontype parameter and the signature, and are passed to
	 * TrackerServices so onResponseService can choose how to handle the reply, comparing them
	 * case-insensitively.
	 */
	private static final String ACTION_INSTALL = "INSTALL";
	private static final String ACTION_SOURCE = "SOURCE";
	private static final String ACTION_LOGIN = "LOGIN";
	private static final String ACTION_ALIVE = "ALIVE";
	private static final String ACTION_ACTIVE_APP = "ACTIVE";
	
	// log debug
	public static final String LOG_LOAD_START = "LOAD_START";
	/**
	 * Debug action types; requests with these go to urlLog, only while isEnableLog is true, and
	 * onResponseService takes no action on their replies.
	 */
	public static final String LOG_LOAD_SUCCESS = "LOAD_SUCCESS";
	public static final String LOG_UPDATE_ERROR = "UPDATE_ERROR";
	public static final String LOG_JS_ERROR = "JS_ERROR";
	public static final String LOG_IMAGE_LOADFAIL = "IMAGE_LOADFAIL";
	public static final String LOG_LOGIN_FAIL = "LOGIN_FAIL";
	
	// Config
	private static final String DEFAULT_PARTNER = "GSN";
	/**
	 * Copied into appOS only by setAppInfo; until then appOS stays empty and every URL sends an
	 * empty appOS value.
	 */
	private static final String APP_OS = "Android";
	
	// filter syntax
	private static final String FILTER_REPLACE = "";
	/**
	 * Substrings removed by filterString, applied in this order. The last three are the
	 * percent-encoded forms of a backslash followed by r, a backslash followed by n, and a pipe,
	 * so text that was already encoded loses them too.
	 */
	private static final String[] FILTER_STRING = {"\r", "\n", "|", "%5Cr", "%5Cn", "%7C"};
	
	// server url
	private static final String URL_PRODUCT = "https://tracking-vn.example/TrackClickInstall/log_directclient.php?";
	/**
	 * Every base URL ends in "?", so the generate and debug methods append "partnerid=..."
	 * directly with no separator.
	 */
	private static final String URL_TEST = "https://203.0.113.28/TrackClickInstall/log_directclient.php?";

	// local config
	public static final int LOCAL_TEST = 0;
	/**
	 * Region codes for changeLocalURL; each selects a pair of request and debug URLs.
	 */
	public static final int LOCAL_VIETNAM = 1;
	public static final int LOCAL_SEA = 2;
	public static final int LOCAL_INDIA = 3;
	
	// URL local SEA
	private static final String URL_SEA = "https://tracking-sea.example/TrackClickInstall/log_directclient.php?";
	/**
	 * Debug endpoints receive only the LOG_* events, through urlLog.
	 */
	private static final String URL_DEBUG_SEA = "https://tracking-sea.example/TrackClickInstall/log_direct_debug.php?";
	
	// URL local India
	private static final String URL_INDIA = "https://tracking-in.example/TrackClickInstall/log_directclient.php?";
	private static final String URL_DEBUG_INDIA = "https://tracking-in.example/TrackClickInstall/log_direct_debug.php?";

	// debug log URLs for product and test
	private static final String URL_DEBUG_PRODUCT = "https://tracking-vn.example/TrackClickInstall/log_direct_debug.php?";
	private static final String URL_DEBUG_TEST = "https://203.0.113.28/TrackClickInstall/log_direct_debug.php?";

	// preference keys
	private static final String KEY_SOURCE = "gsn_tracker_source_download";
	/**
	 * Absent means this is still the first open, since checkFirstOpenApp defaults to true; it is
	 * written false only after an INSTALL reply whose Result is 1.
	 */
	private static final String KEY_FIRST_OPEN = "gsn_tracker_first_time_open";
	/**
	 * Becomes true once the server accepts a SOURCE request; from then on sendLogSource neither
	 * saves nor sends any source.
	 */
	private static final String KEY_SOURCE_LOG = "gsn_tracker_source_send_log";
	
	// source ads google
	public static final String SOURCE_GOOGLE = "GG";
	/**
	 * Type values that installSource and installSourceFB put into the source JSON; install adds no
	 * Type.
	 */
	public static final String SOURCE_FACEBOOK = "FB";
	
	/**
	 * Its private preferences hold all persisted state, and its runOnUiThread carries every send;
	 * while it is null the send methods do nothing.
	 */
	protected Activity _activity;
	protected Context _context;
	/**
	 * Base URLs for event requests and for debug requests; set to the product pair by clear and
	 * changed by setTestSDK, changeLocalURL or setServerURL.
	 */
	protected String urlRequest;
	protected String urlLog;
	/**
	 * Set by loadCache when a source string survived from an earlier run; sendTracking then tries
	 * to send it again.
	 */
	protected boolean _isCacheSource;
	/**
	 * Defaults to true and is checked on each tick, so turning it off stops ALIVE requests but
	 * leaves the handler loop reposting.
	 */
	protected boolean _isEnableAliveLog;
	/**
	 * Set once the ALIVE loop starts, so later LOGIN replies do not start a second loop.
	 */
	protected boolean _isStartAliveLog;
	/**
	 * Only clearCache reads this; it is set by setTestSDK and by changeLocalURL with LOCAL_TEST.
	 */
	protected boolean _testSDK;
	/**
	 * Defaults to false; while false, every debug send returns without building a URL.
	 */
	protected boolean isEnableLog;
	// info
	protected String partnerId;
	/**
	 * deviceInfo, sourceInfo and accountInfo hold JSON that is already URL-encoded and ready to
	 * append. actionTime, actionType and signature are rewritten by each request just before its
	 * URL and signature are built.
	 */
	protected String appName;
	protected String appOS;
	protected String appVersion;
	protected String uniqueId;
	/**
	 * Set by login and sent only in ALIVE URLs; zName is URL-encoded before it is stored.
	 */
	protected String zName;
	protected String zId;
	protected String actionTime;
	protected String actionType;
	protected String deviceInfo;
	protected String sourceInfo;
	protected String accountInfo;
	protected String signature;
	
	// device info
	protected String networkOperator;
	protected String networkName;
	protected String osVersion;
	protected String deviceModel;
	protected String packageName;
	/**
	 * Empty until the background task started by getAAID finishes, so requests built before then
	 * carry an empty value.
	 */
	protected String AAIDorIDFV;
	
	// alive log
	protected Handler _handlerAlive;
	/**
	 * Reposts itself after every ALIVE send, so one post keeps the loop going.
	 */
	protected Runnable _runnableAlive;
	/**
	 * Read again at each repost, so a change reaches a running loop after its next tick.
	 */
	protected int _timeAliveInterval;
	
	// listener
	private IGSNListener listener;
	
	/**
	 * Fills defaults only; initApp must then set the activity and device fields before any send
	 * can work.
	 */
	public GSNTracker(){
		clear();
	}
	
	/**
	 * Replaces any earlier singleton and stops its ALIVE loop; the next login reply starts a new
	 * one. Every other static method dereferences _inst, so calling them before this throws; most
	 * of them catch and log it.
	 */
	public static void initTracker(Activity _a){
		try {
			Log.i(SDK_VERSION, "SDK Version "+SDK_VERSION_SHORT);
			if(_inst != null && _inst._handlerAlive != null)
				_inst._handlerAlive.removeCallbacks(_inst._runnableAlive);
			_inst = new GSNTracker();
			// initApp runs first because loadCache reads preferences through the _activity it
			// sets. If either one throws, _inst stays assigned but only partly filled.
			_inst.initApp(_a);
			_inst.loadCache();
		} catch (Exception e) {
			Log.i(SDK_VERSION, "initTracker error "+e.getMessage());
		}
	}
	
	/**
	 * Switches both URLs to the test pair or back to the product pair, overwriting any earlier
	 * changeLocalURL or setServerURL choice.
	 */
	public static void setTestSDK(boolean enabled){
		try {
			_inst._testSDK = enabled;
			_inst.urlRequest = enabled ? URL_TEST : URL_PRODUCT;
			_inst.urlLog = enabled ? URL_DEBUG_TEST : URL_DEBUG_PRODUCT;
			Log.i(SDK_VERSION, "setTestSDK "+_inst.urlRequest);
		} catch (Exception e) {
			Log.i(SDK_VERSION, "setTestSDK Error");
		}
	}
	
	public static void changeLocalURL(int local){
		try {
			// Only LOCAL_TEST sets test mode. An unknown code clears test mode but falls through
			// to default and keeps the current URLs.
			_inst._testSDK = local == LOCAL_TEST;
			switch (local) {
			case LOCAL_VIETNAM:
				_inst.urlRequest = URL_PRODUCT;
				_inst.urlLog = URL_DEBUG_PRODUCT;
				break;
				
			case LOCAL_TEST:
				_inst.urlRequest = URL_TEST;
				_inst.urlLog = URL_DEBUG_TEST;
				break;
				
			case LOCAL_SEA:
				_inst.urlRequest = URL_SEA;
				_inst.urlLog = URL_DEBUG_SEA;
				break;
				
			case LOCAL_INDIA:
				_inst.urlRequest = URL_INDIA;
				_inst.urlLog = URL_DEBUG_INDIA;
				break;
				
			default:
				break;
			}
			
			Log.i(SDK_VERSION, "changeLocalURL "+local+" -> "+_inst.urlRequest);
		} catch (Exception e) {
			Log.i(SDK_VERSION, "changeLocalURL Error");
		}
	}
	
	/**
	 * Points the tracker at another server; both URLs end in "?" because the query is appended.
	 */
	public static void setServerURL(String requestURL, String logURL){
		try {
			_inst.urlRequest = requestURL;
			_inst.urlLog = logURL;
			Log.i(SDK_VERSION, "setServerURL "+_inst.urlRequest);
		} catch (Exception e) {
			Log.i(SDK_VERSION, "setServerURL Error");
		}
	}
	
	/**
	 * Milliseconds, with no range check; a loop that has not started uses it for its first delay.
	 */
	public static void setTimeAliveInterval(int time){
		try {
			_inst._timeAliveInterval = time;
			Log.i(SDK_VERSION, "setTimeAliveInterval "+_inst._timeAliveInterval);
		} catch (Exception e) {
			Log.i(SDK_VERSION, "setTimeAliveInterval Error");
		}
	}
	
	/**
	 * Turns the LOG_* debug sends on or off; the wrappers below do nothing while it is false.
	 */
	public static void setEnableLog(boolean enabled){
		try {
			_inst.isEnableLog = enabled;
			Log.i(SDK_VERSION, "setEnableLog "+_inst.isEnableLog);
		} catch (Exception e) {
			Log.i(SDK_VERSION, "setEnableLog Error");
		}
	}
	
	/**
	 * The listener receives each non-empty source string from the install methods before it is
	 * sent.
	 */
	public static void setListener(IGSNListener newListener){
		try {
			_inst.listener = newListener;
		} catch (Exception e) {
			Log.i(SDK_VERSION, "setListener Error");
		}
	}
	
	/**
	 * partnerId enters the request signatures and the ALIVE signature, but not the debug
	 * signatures built by initSignatureLog.
	 */
	public static void setPartnerID(String id){
		try {
			_inst.partnerId = id;
		} catch (Exception e) {
			Log.i(SDK_VERSION, "setPartnerId Error");
		}
	}
	
	/**
	 * appName is part of every signature, so this should run before the sends whose signatures
	 * need it; it also sets appOS, which otherwise stays empty.
	 */
	public static void setAppInfo(String name, String version){
		try {
			_inst.appName = name;
			_inst.appVersion = version;
			_inst.appOS = APP_OS;
		} catch (Exception e) {
			Log.i(SDK_VERSION, "setAppInfo Error");
		}
	}
	
	public static void setEnableAlive(boolean enabled){
		try {
			_inst._isEnableAliveLog = enabled;
			Log.i(SDK_VERSION, "setEnableAlive "+_inst._isEnableAliveLog);
		} catch (Exception e) {
			Log.i(SDK_VERSION, "setEnableAlive Error");
		}
	}
	
	/**
	 * getAAID passes the ID already URL-encoded, so the stored value is appended to URLs as is.
	 * Null is stored as an empty string.
	 */
	public static void setAAID(String aaid){
		try {
			aaid = aaid==null ? "" : aaid;
			_inst.AAIDorIDFV = aaid;
		} catch (Exception e) {
			Log.i(SDK_VERSION, "setAAID Error");
		}
	}
	
	// ---------- action ---------- //
	
	public static void sendTracking(){
		// sendLogOpenApp sends INSTALL or ACTIVE depending on the first-open flag. A source cached
		// by an earlier run is then sent again unless the server already accepted one.
		try {
			_inst.sendLogOpenApp();
			if(_inst._isCacheSource){
				_inst.sendLogSource();
			}
		} catch (Exception e) {
			Log.i(SDK_VERSION, "SendTracking Error "+e.getMessage());
		}
	}
	
	public static void login(String accountId, String accountType, String openId, String zName){
		try {
			accountId = accountId==null ? "" : accountId;
			accountType = accountType==null ? "" : accountType;
			openId = openId==null ? "" : openId;
			zName = zName==null ? "" : zName;
			
			// Encoded here for the ALIVE URL; the JSON below uses the raw value and is encoded as
			// a whole.
			_inst.zName = URLEncoder.encode(zName, "utf-8");
			_inst.zId = accountId;
			
			// The four values are escaped, joined into one JSON object, stripped of FILTER_STRING
			// entries, then URL-encoded once; for example, a value of a"b appears as a\"b inside
			// the JSON.
			String info = "";
			info += "{";
			info += "\"AccountID\":\""+escapeJSON(accountId)+"\",";
			info += "\"AccountType\":\""+escapeJSON(accountType)+"\",";
			info += "\"OpenAccount\":\""+escapeJSON(openId)+"\",";
			info += "\"ZingName\":\""+escapeJSON(zName)+"\"";
			// Filtering runs on the raw JSON before encoding, so '|' and line breaks in any
			// account field are dropped. Quotes and backslashes in the values are escaped.
			info = GSNTracker.filterString(info + "}");
			
			try {
				_inst.accountInfo = URLEncoder.encode(info, "utf-8");
			} catch (UnsupportedEncodingException e) {
				// A failed encoding sends an empty accountinfo value rather than skipping the
				// request.
				_inst.accountInfo = "";
			}
			
			// Every call sends LOGIN; any reply with a parseable Result starts the ALIVE loop if
			// it is not already running.
			_inst.sendLogLogin();
		} catch (Exception e) {
			Log.i(SDK_VERSION, "Send Login Error "+e.getMessage());
		}
	}
	
	public static void install(String _source){
		try {
			// Null or empty sources are ignored and the listener is not called. A new source
			// replaces sourceInfo, but if a source was already accepted, sendLogSource neither
			// saves nor sends it.
			if(_source != null && !_source.equals("")){
				_inst.callListener(_source);
				String sInfo = "";
				sInfo += "{";
				sInfo += "\"Source\":\""+_source+"\"";
				sInfo = GSNTracker.filterString(sInfo + "}");
				
				try {
					_inst.sourceInfo = URLEncoder.encode(sInfo, "utf-8");
				} catch (UnsupportedEncodingException e) {
					_inst.sourceInfo = "";
				}
				
				_inst.sendLogSource();
			}
		} catch (Exception e) {
			Log.i(SDK_VERSION, "Send LogSource Error "+e.getMessage());
		}
	}
	
	/**
	 * Same flow as install, with the Google type code added to the JSON.
	 */
	public static void installSource(String _source){
		try {
			if(_source != null && !_source.equals("")){
				_inst.callListener(_source);
				String sInfo = "";
				sInfo += "{";
				sInfo += "\"Type\":\""+SOURCE_GOOGLE+"\",";
				sInfo += "\"Source\":\""+_source+"\"";
				sInfo = GSNTracker.filterString(sInfo + "}");
				
				try {
					_inst.sourceInfo = URLEncoder.encode(sInfo, "utf-8");
				} catch (UnsupportedEncodingException e) {
					_inst.sourceInfo = "";
				}
				
				_inst.sendLogSource();
			}
		} catch (Exception e) {
			Log.i(SDK_VERSION, "Send LogSource Error "+e.getMessage());
		}
	}
	
	/**
	 * Same flow as install, with the other type code added to the JSON.
	 */
	public static void installSourceFB(String _source){
		try {
			if(_source != null && !_source.equals("")){
				_inst.callListener(_source);
				String sInfo = "";
				sInfo += "{";
				sInfo += "\"Type\":\""+SOURCE_FACEBOOK+"\",";
				sInfo += "\"Source\":\""+_source+"\"";
				sInfo = GSNTracker.filterString(sInfo + "}");
				
				try {
					_inst.sourceInfo = URLEncoder.encode(sInfo, "utf-8");
				} catch (UnsupportedEncodingException e) {
					_inst.sourceInfo = "";
				}
				
				_inst.sendLogSource();
			}
		} catch (Exception e) {
			Log.i(SDK_VERSION, "Send LogSource Error "+e.getMessage());
		}
	}
	
	/**
	 * Has no try/catch, so an exception here, including one from a missing _inst, reaches the
	 * caller.
	 */
	public static void activeGame(String name, String version) {
		GSNTracker.setAppInfo(name, version);
		_inst.sendLogActiveApp();
	}
	
	/**
	 * Sends INSTALL for the given partner and game without checking the first-open flag. A reply
	 * with Result 1 still marks this app's first open done, because onResponseService matches only
	 * the action type.
	 */
	public static void installGame(String pID, String gameID, String appVersion){
		_inst.sendLogInstallGame(pID, gameID, appVersion);
	}
	
	/**
	 * Each debug wrapper forwards to a send method that does nothing unless setEnableLog(true) was
	 * called.
	 */
	public static void logLoadStart(){
		try{
			_inst.sendLoadStart();
		}catch(Exception e){
			Log.i(SDK_VERSION, "logLoadStartError");
		}
	}
	
	public static void logLoadSuccess(boolean skipUpdate){
		try{
			_inst.sendLoadSuccess(skipUpdate);
		}catch(Exception e){
			Log.i(SDK_VERSION, "logLoadSuccessError");
		}
		
	}
	
	public static void logUpdateError(String message){
		try{
			_inst.sendUpdateError(message);
		}catch(Exception e){
			Log.i(SDK_VERSION, "logLoadSuccessError");
		}
	}
	
	public static void logJSError(String fileName, String lineNo, String message, String jsVersion){
		try{
			_inst.sendLogJSError(fileName, lineNo, message, jsVersion);
		}catch(Exception e){
			Log.i(SDK_VERSION, "logLoadSuccessError");
		}
	}
	
	public static void logImageLoadFail(String filename){
		try{
			_inst.sendLogImageLoadFail(filename);
		}catch(Exception e){
			Log.i(SDK_VERSION, "logLoadSuccessError");
		}
	}

	public static void logLoginFail(String loginType, String errorType, String accountName, String message){
		try{
			_inst.sendLogLoginFail(loginType, errorType, accountName, message);
		}catch(Exception e){
			Log.i(SDK_VERSION, "logLoadSuccessError");
		}
	}
	// ---------- logic ---------- //
	
	protected void clear(){
		// Defaults: no activity, logging off, alive reporting on, product URLs, the default
		// partner, and empty strings for every value that is appended to URLs.
		_activity = null;
		_context = null;
		_testSDK = false;
		isEnableLog = false;
		_isEnableAliveLog = true;
		_isStartAliveLog = false;
		
		urlRequest = URL_PRODUCT;
		urlLog = URL_DEBUG_PRODUCT;
		
		// set default value
		partnerId = DEFAULT_PARTNER;
		appName = "";
		appOS = "";
		appVersion = "";
		uniqueId = "";
		zName = "";
		zId = "";
		actionTime = "";
		actionType = "";
		deviceInfo = "";
		sourceInfo = "";
		accountInfo = "";
		signature = "";
		_timeAliveInterval = TIME_REPEAT_LOG_ALIVE_SHORT;
	}
	
	protected void loadCache(){
		// contains() separates a source that was never saved from one saved as empty. The stored
		// string is already URL-encoded, so it is reused as is.
		SharedPreferences sharedPref = _activity.getPreferences(Context.MODE_PRIVATE);
		_isCacheSource = sharedPref.contains(KEY_SOURCE);
		if(_isCacheSource)
			sourceInfo = sharedPref.getString(KEY_SOURCE, "");
	}
	
	protected void initApp(Activity activity){
		_activity = activity;
		_context = activity.getApplicationContext();
		// Starts the advertising ID lookup asynchronously; the result arrives later through
		// setAAID.
		getAAID();
		
		// Each device lookup starts with a placeholder value, which is sent whenever that lookup
		// throws.
		String _deviceId = "uniqueId_error";
		try {
			_deviceId = Settings.Secure.getString(_context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
		}
		
		String _deviceModel = "model_error";
		try {
			_deviceModel = Build.MANUFACTURER+"_"+Build.MODEL;
		} catch (Exception e) {
		}
		
		String _ip = "ip_error";
		String _mac = "";
		try {
			WifiManager wm = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wi = wm.getConnectionInfo();
        	// The Wi-Fi IPv4 address is formatted as dotted text; any failure leaves "ip_error".
        	_ip = Formatter.formatIpAddress(wi.getIpAddress());
		} catch (Exception e) {
			Log.e("GSNTracker", "Network Error "+e.getMessage());
		}
		
		
		String _osVersion = Build.VERSION.RELEASE;

		// These calls sit outside any try block, so an exception here leaves initApp through
		// initTracker's catch with the fields below unset.
		TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
		String sNetworkOperator = tm.getNetworkOperator(); 
		String sNetworkName = tm.getNetworkOperatorName();
		
		// device info format
		/*
		 * pattern
		 * {"IP":"","DeviceModel":"","DeviceID":"","MAC":"","OSVersion":""}
		 */
		
		String dInfo = "";
		// Built raw here, then filtered and URL-encoded as a whole below, before it is stored in
		// deviceInfo.
		dInfo += "{";
		dInfo += "\"IP\":\""+_ip+"\",";
		dInfo += "\"DeviceModel\":\""+_deviceModel+"\",";
		dInfo += "\"DeviceID\":\""+_deviceId+"\",";
		dInfo += "\"MAC\":\""+_mac+"\",";
		dInfo += "\"OSVersion\":\""+_osVersion+"\"";
		dInfo += "}";
		
		// save value
		networkOperator = sNetworkOperator;
		try {
			// The operator name is encoded because it may contain spaces. networkOperator, the
			// numeric code, is sent raw.
			networkName = URLEncoder.encode(sNetworkName, "utf-8");
		} catch (Exception e) {
			networkName = "";
		}
		
		// formatString strips FILTER_STRING entries and URL-encodes the result; for example, a
		// model "Acme_X 1" becomes "Acme_X+1".
		osVersion = formatString(_osVersion);
		deviceModel = formatString(_deviceModel);
		dInfo = filterString(dInfo);
		try {
			deviceInfo = URLEncoder.encode(dInfo, "utf-8");
		} catch (Exception e) {
			deviceInfo = "";
		}
		// The raw ANDROID_ID serves as uniqueid in every URL and signature.
		uniqueId = _deviceId;
		packageName = _context.getPackageName();
	}
	
	protected void initSignature(){
		initSignature(partnerId, appName);
	}
	
	/**
	 * The same signature for the given partner and app, for requests sent on another game's
	 * behalf.
	 */
	protected void initSignature(String partner, String app){
		// Only the last six digits of the millisecond time are signed; for example, a time ending
		// in ...123456 contributes "123456".
		String aTime = "";
		if(actionTime.length() > 6){
			aTime = actionTime.substring(actionTime.length() - 6, actionTime.length());
		}else{
			aTime = actionTime;
		}
		
		// Signature input is partner, app, uniqueId, the six digits and the action type joined
		// with no separators, e.g. "GSN"+"Demo"+"abc"+"123456"+"LOGIN". getBytes uses the platform
		// default charset.
		String md5 = partner+app+uniqueId+aTime+actionType;
		try{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(md5.getBytes());
			byte[] digestRAW = md.digest();
			StringBuilder hexString = new StringBuilder();
			// Each byte is masked to 0..255 and left-padded to two hex digits, so 0x0A becomes
			// "0a" and the digest yields 32 lowercase hex characters.
			for (byte b : digestRAW) {
				String h = Integer.toHexString(0xFF & b);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			signature = hexString.toString();
			
		} catch(Exception e){
			// On failure the requests still go out, carrying this fixed marker as sig.
			signature = "md5_error_encrypt";
			Log.i(SDK_VERSION, "String-MD5 encrypt error");
		}
	}
	
	/**
	 * Same six-digit and hex steps as initSignature, but the partner is left out of the input;
	 * only debug requests use it.
	 */
	protected void initSignatureLog(){
		String aTime = "";
		if(actionTime.length() > 6){
			aTime = actionTime.substring(actionTime.length() - 6, actionTime.length());
		}else{
			aTime = actionTime;
		}
		
		String md5 = appName+uniqueId+aTime+actionType;
		try{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(md5.getBytes());
			byte[] digestRAW = md.digest();
			StringBuilder hexString = new StringBuilder();
			for (byte b : digestRAW) {
				String h = Integer.toHexString(0xFF & b);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			signature = hexString.toString();
			
		} catch(Exception e){
			signature = "md5_error_encrypt";
			Log.i(SDK_VERSION, "String-MD5 encrypt error");
		}
	}
	
	// callback
	protected void callListener(String _referrer){
		// Does nothing when no listener was set.
		if(listener != null){
			listener.onInstallReferrer(_referrer);
		}
	}
	
	// server method
	protected void sendLogOpenApp(){
		// Until an INSTALL reply with Result 1 arrives, every launch sends INSTALL again instead
		// of ACTIVE.
		if(checkFirstOpenApp()){
			sendLogInstall();
		}else{
			sendLogActiveApp();
		}
	}
	
	protected void sendLogInstall(){
		try{
			if(checkFirstOpenApp() && _activity != null){
				// AsyncTask must be started on the main thread, so the task is created inside
				// runOnUiThread; the URL, and with it actionTime, is built when the UI thread runs
				// it.
				_activity.runOnUiThread(new Runnable() {
					public void run() {
						try{
							TrackerServices tServices = new TrackerServices();
							tServices.execute(generateInstallURL(), ACTION_INSTALL);
						}catch(Exception e){
							Log.i(SDK_VERSION, "SendLogInstall Thread Exception "+e.getMessage());
						}
					}
				});
			}
		}catch(Exception e){
			Log.i(SDK_VERSION, "SendLogInstall Exception "+e.getMessage());
		}	
	}
	
	protected void sendLogSource(){
		try{
			// The source is saved before sending, so a failed request leaves it in preferences for
			// loadCache and sendTracking to retry on a later launch.
			if(!checkSoureLogged()){
				saveSource();
				if(_activity != null){
					_activity.runOnUiThread(new Runnable() {
						public void run() {
							try{
								TrackerServices tServices = new TrackerServices();
								tServices.execute(generateSourceURL(), ACTION_SOURCE);
							}catch(Exception e){
								Log.i(SDK_VERSION, "SendLogSource Thread Exception "+e.getMessage());
							}
						}
					});
				}
			}
		}catch(Exception e){
			Log.i(SDK_VERSION, "SendLogSource Exception "+e.getMessage());
		}	
	}
	
	/**
	 * The URL, including accountInfo, is built when the posted runnable runs, so it uses the
	 * values stored by login.
	 */
	protected void sendLogLogin(){
		try{
			if(_activity != null){
				_activity.runOnUiThread(new Runnable() {
					public void run() {
						try{
							TrackerServices tServices = new TrackerServices();
							tServices.execute(generateLoginURL(), ACTION_LOGIN);
						}catch(Exception e){
							Log.i(SDK_VERSION, "SendLogLogin Thread Exception "+e.getMessage());
						}
					}
				});
			}
		}catch(Exception e){
			Log.i(SDK_VERSION, "SendLogLogin Exception "+e.getMessage());
		}	
	}
	
	/**
	 * Sent by sendLogOpenApp after the first open has succeeded, and by activeGame on every call.
	 */
	protected void sendLogActiveApp(){
		try{
			if(_activity != null){
				_activity.runOnUiThread(new Runnable() {
					public void run() {
						try{
							TrackerServices tServices = new TrackerServices();
							tServices.execute(generateActiveAppURL(), ACTION_ACTIVE_APP);
						}catch(Exception e){
							Log.i(SDK_VERSION, "sendLogActiveApp Thread Exception "+e.getMessage());
						}
					}
				});
			}
		}catch(Exception e){
			Log.i(SDK_VERSION, "sendLogActiveApp Exception "+e.getMessage());
		}	
	}
	
	protected void sendLogAlive(){
		// Called on every loop tick; the check here lets setEnableAlive(false) mute ticks without
		// stopping the handler.
		if(_isEnableAliveLog){
			try{
				if(_activity != null){
					_activity.runOnUiThread(new Runnable() {
						public void run() {
							try{
								TrackerServices tServices = new TrackerServices();
								tServices.execute(generateAliveURL(), ACTION_ALIVE);
							}catch(Exception e){
								Log.i(SDK_VERSION, "sendLogAlive Thread Exception "+e.getMessage());
							}
						}
					});
				}
			}catch(Exception e){
				Log.i(SDK_VERSION, "sendLogAlive Exception "+e.getMessage());
			}	
		}
	}
	
	protected void sendLogInstallGame(String pID, String gameID, String appVersion){
		try{
			if(_activity != null){
				
				_activity.runOnUiThread(new Runnable() {
					public void run() {
						try{
							TrackerServices tServices = new TrackerServices();
							// The caller's partner, game and version are captured by the runnable
							// and used in both the URL and its signature.
							tServices.execute(generateInstallGameURL(pID, gameID, appVersion), ACTION_INSTALL);
						}catch(Exception e){
							Log.i(SDK_VERSION, "SendLogInstall Thread Exception "+e.getMessage());
						}
					}
				});
			}
		}catch(Exception e){
			Log.i(SDK_VERSION, "SendLogInstall Exception "+e.getMessage());
		}	
	}
	/**
	 * Debug URLs are built on the caller's thread, then sendLogDebug posts the actual send to the
	 * UI thread.
	 */
	protected void sendLoadStart(){
		if(isEnableLog){
			try{
				actionTime = String.valueOf(System.currentTimeMillis());
				actionType = LOG_LOAD_START;
				initSignatureLog();
				
				// The debug base URL replaces urlRequest; both end in "?".
				String url = urlLog;
				
				url += "partnerid="+partnerId;
				url += "&appname="+encodeString(appName);
				url += "&appOS="+appOS;
				url += "&appVersion="+encodeString(appVersion);
				url += "&uniqueid="+uniqueId;
				url += "&actiontype="+actionType;
				url += "&actiontime="+actionTime;
				
				url += "&OSVersion="+osVersion;
				url += "&DeviceModel="+deviceModel;
				
				url += "&NetworkOperator="+networkOperator;
				url += "&NetworkName="+networkName;
				
				url += "&AAIDorIDFV="+AAIDorIDFV;
				url += "&PackageName="+packageName;
				
				url += "&sig="+signature;
				
				sendLogDebug(actionType, url);
			}catch(Exception e){
				Log.i(SDK_VERSION, "sendLoadStart Exception "+e.getMessage());
			}
		}
	}
	
	protected void sendLoadSuccess(boolean skipUpdate){
		if(isEnableLog){
			try{
				actionTime = String.valueOf(System.currentTimeMillis());
				actionType = LOG_LOAD_SUCCESS;
				initSignatureLog();
				
				String url = urlLog;
				
				url += "partnerid="+partnerId;
				url += "&appname="+encodeString(appName);
				url += "&appOS="+appOS;
				url += "&appVersion="+encodeString(appVersion);
				url += "&uniqueid="+uniqueId;
				url += "&actiontype="+actionType;
				url += "&actiontime="+actionTime;
				
				url += "&OSVersion="+osVersion;
				url += "&DeviceModel="+deviceModel;
				
				url += "&NetworkOperator="+networkOperator;
				url += "&NetworkName="+networkName;
				
				url += "&AAIDorIDFV="+AAIDorIDFV;
				url += "&PackageName="+packageName;
				
				// Message is "SKIP_UPDATE" when the update step was skipped, otherwise an empty
				// value.
				url += "&Message="+formatString(skipUpdate ? "SKIP_UPDATE" : "");
				
				url += "&sig="+signature;
				
				sendLogDebug(actionType, url);
			}catch(Exception e){
				Log.i(SDK_VERSION, "sendLoadSuccess Exception "+e.getMessage());
			}
		}
	}
	
	protected void sendUpdateError(String message){
		if(isEnableLog){
			try{
				actionTime = String.valueOf(System.currentTimeMillis());
				actionType = LOG_UPDATE_ERROR;
				initSignatureLog();
				
				String url = urlLog;
				
				url += "partnerid="+partnerId;
				url += "&appname="+encodeString(appName);
				url += "&appOS="+appOS;
				url += "&appVersion="+encodeString(appVersion);
				url += "&uniqueid="+uniqueId;
				url += "&actiontype="+actionType;
				url += "&actiontime="+actionTime;
				
				url += "&OSVersion="+osVersion;
				url += "&DeviceModel="+deviceModel;
				
				url += "&NetworkOperator="+networkOperator;
				url += "&NetworkName="+networkName;
				
				url += "&AAIDorIDFV="+AAIDorIDFV;
				url += "&PackageName="+packageName;
				
				// The message is filtered and encoded, so a pipe or a line break in it is dropped
				// before sending.
				url += "&ErrorMessage="+formatString(message);
				
				url += "&sig="+signature;
				
				sendLogDebug(actionType, url);
			}catch(Exception e){
				Log.i(SDK_VERSION, "sendUpdateError Exception "+e.getMessage());
			}
		}
	}
	
	protected void sendLogJSError(String fileName, String lineNo, String message, String jsVersion){
		if(isEnableLog){
			try{
				actionTime = String.valueOf(System.currentTimeMillis());
				actionType = LOG_JS_ERROR;
				initSignatureLog();
				
				String url = urlLog;
				
				url += "partnerid="+partnerId;
				url += "&appname="+encodeString(appName);
				url += "&appOS="+appOS;
				url += "&appVersion="+encodeString(appVersion);
				url += "&uniqueid="+uniqueId;
				url += "&actiontype="+actionType;
				url += "&actiontime="+actionTime;
				
				url += "&OSVersion="+osVersion;
				url += "&DeviceModel="+deviceModel;
				
				url += "&NetworkOperator="+networkOperator;
				url += "&NetworkName="+networkName;
				
				url += "&AAIDorIDFV="+AAIDorIDFV;
				url += "&PackageName="+packageName;
				
				// File, line and JS version are each filtered and encoded; for example, a line
				// number of 12 is sent as "12".
				url += "&FileName="+formatString(fileName);
				url += "&LineNo="+formatString(lineNo);
				url += "&versionCode="+formatString(jsVersion);
				
				url += "&ErrorMessage="+formatString(message);
				
				url += "&sig="+signature;
				
				sendLogDebug(actionType, url);
			}catch(Exception e){
				Log.i(SDK_VERSION, "sendLogJSError Exception "+e.getMessage());
			}
		}
	}
	
	protected void sendLogImageLoadFail(String fileName){
		if(isEnableLog){
			try{
				actionTime = String.valueOf(System.currentTimeMillis());
				actionType = LOG_IMAGE_LOADFAIL;
				initSignatureLog();
				
				String url = urlLog;
				
				url += "partnerid="+partnerId;
				url += "&appname="+encodeString(appName);
				url += "&appOS="+appOS;
				url += "&appVersion="+encodeString(appVersion);
				url += "&uniqueid="+uniqueId;
				url += "&actiontype="+actionType;
				url += "&actiontime="+actionTime;
				
				url += "&OSVersion="+osVersion;
				url += "&DeviceModel="+deviceModel;
				
				url += "&NetworkOperator="+networkOperator;
				url += "&NetworkName="+networkName;
				
				url += "&AAIDorIDFV="+AAIDorIDFV;
				url += "&PackageName="+packageName;
				
				// The image file name is sent in the ErrorMessage field.
				url += "&ErrorMessage="+formatString(fileName);
				
				url += "&sig="+signature;
				
				sendLogDebug(actionType, url);
			}catch(Exception e){
				Log.i(SDK_VERSION, "sendLogLoadFail Exception "+e.getMessage());
			}
		}
	}

	protected void sendLogLoginFail(String loginType, String errorType, String accountName, String message){
		if(isEnableLog){
			try{
				actionTime = String.valueOf(System.currentTimeMillis());
				actionType = LOG_LOGIN_FAIL;
				initSignatureLog();

				String url = urlLog;

				url += "partnerid="+partnerId;
				url += "&appname="+encodeString(appName);
				url += "&appOS="+appOS;
				url += "&appVersion="+encodeString(appVersion);
				url += "&uniqueid="+uniqueId;
				url += "&actiontype="+actionType;
				url += "&actiontime="+actionTime;

				url += "&OSVersion="+osVersion;
				url += "&DeviceModel="+deviceModel;

				url += "&NetworkOperator="+networkOperator;
				url += "&NetworkName="+networkName;

				url += "&AAIDorIDFV="+AAIDorIDFV;
				url += "&PackageName="+packageName;

				// All four caller strings go through formatString, so null values are sent empty.
				url += "&LoginType="+formatString(loginType);
				url += "&ErrorType="+formatString(errorType);
				url += "&AccountName="+formatString(accountName);
				url += "&ErrorMessage="+formatString(message);

				url += "&sig="+signature;
				sendLogDebug(actionType, url);
			}catch(Exception e){
				Log.i(SDK_VERSION, "sendLogLoginFail Exception "+e.getMessage());
			}
		}
	}

	/**
	 * isEnableLog is checked again because sendLogDebug is also reachable directly.
	 */
	protected void sendLogDebug(String actionType, String url){
		// url and actionType are captured for the runnable; the reply reaches onResponseService
		// with a LOG_* type, which it ignores.
		if(isEnableLog){
			try{
				if(_activity != null){
					_activity.runOnUiThread(new Runnable() {
						public void run() {
							try{
								TrackerServices tServices = new TrackerServices();
								tServices.execute(url, actionType);
							}catch(Exception e){
								Log.i(SDK_VERSION, "sendLogDebug Thread Exception "+e.getMessage());
							}
						}
					});
				}
			}catch(Exception e){
				Log.i(SDK_VERSION, "sendLogDebug Exception "+e.getMessage());
			}
		} 		
	}
	
	/**
	 * Sends the stored sourceInfo, which is already encoded, and no deviceinfo.
	 */
	protected String generateSourceURL(){
		actionTime = String.valueOf(System.currentTimeMillis());
		actionType = ACTION_SOURCE;
		initSignature();
		
		String url = "";
		
		url += "partnerid="+partnerId;
		url += "&appname="+encodeString(appName);
		url += "&appOS="+appOS;
		url += "&appVersion="+encodeString(appVersion);
		url += "&uniqueid="+uniqueId;
		url += "&NetworkOperator="+networkOperator;
		url += "&NetworkName="+networkName;
		url += "&AAIDorIDFV="+AAIDorIDFV;
		url += "&PackageName="+packageName;
		url += "&actiontype="+actionType;
		url += "&actiontime="+actionTime;
		url += "&sourceinfo="+sourceInfo;
		url += "&sig="+signature;
		
		return urlRequest+url;
	}
	
	/**
	 * Carries deviceinfo and uses the signature over partnerId and appName.
	 */
	protected String generateInstallURL(){
		actionTime = String.valueOf(System.currentTimeMillis());
		actionType = ACTION_INSTALL;
		initSignature();
		
		String url = "";
		
		url += "partnerid="+partnerId;
		url += "&appname="+encodeString(appName);
		url += "&appOS="+appOS;
		url += "&appVersion="+encodeString(appVersion);
		url += "&uniqueid="+uniqueId;
		url += "&actiontype="+actionType;
		url += "&actiontime="+actionTime;
		url += "&deviceinfo="+deviceInfo;
		url += "&NetworkOperator="+networkOperator;
		url += "&NetworkName="+networkName;
		url += "&AAIDorIDFV="+AAIDorIDFV;
		url += "&PackageName="+packageName;
		url += "&sig="+signature;
		
		return urlRequest+url;
	}
	
	protected String generateInstallGameURL(String pID, String gameID, String gameVersion){
		actionTime = String.valueOf(System.currentTimeMillis());
		actionType = ACTION_INSTALL;
		// The signature covers the caller's pID and gameID, which the URL carries.
		initSignature(pID, gameID);
		
		String url = "";
		
		url += "partnerid="+pID;
		url += "&appname="+encodeString(gameID);
		url += "&appOS="+appOS;
		url += "&appVersion="+encodeString(gameVersion);
		url += "&uniqueid="+uniqueId;
		url += "&actiontype="+actionType;
		url += "&actiontime="+actionTime;
		url += "&deviceinfo="+deviceInfo;
		url += "&NetworkOperator="+networkOperator;
		url += "&NetworkName="+networkName;
		url += "&AAIDorIDFV="+AAIDorIDFV;
		url += "&PackageName="+packageName;
		url += "&sig="+signature;
		
		return urlRequest+url;
	}
	
	/**
	 * Same parameters as the INSTALL URL, differing only in actiontype and therefore in signature.
	 */
	protected String generateActiveAppURL(){
		actionTime = String.valueOf(System.currentTimeMillis());
		actionType = ACTION_ACTIVE_APP;
		initSignature();
		
		String url = "";
		
		url += "partnerid="+partnerId;
		url += "&appname="+encodeString(appName);
		url += "&appOS="+appOS;
		url += "&appVersion="+encodeString(appVersion);
		url += "&uniqueid="+uniqueId;
		url += "&actiontype="+actionType;
		url += "&actiontime="+actionTime;
		url += "&deviceinfo="+deviceInfo;
		url += "&NetworkOperator="+networkOperator;
		url += "&NetworkName="+networkName;
		url += "&AAIDorIDFV="+AAIDorIDFV;
		url += "&PackageName="+packageName;
		url += "&sig="+signature;
		
		return urlRequest+url;
	}
	
	protected String generateAliveURL(){
		// create signature first
		actionTime = String.valueOf(System.currentTimeMillis());
		actionType = ACTION_ALIVE;
		
		String aTime = "";
		if(actionTime.length() > 6){
			aTime = actionTime.substring(actionTime.length() - 6, actionTime.length());
		}else{
			aTime = actionTime;
		}
		
		// The ALIVE signature input is partner, app, the six digits and the action type, with no
		// uniqueId, unlike initSignature.
		String md5 = partnerId+appName+aTime+actionType;
		try{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(md5.getBytes());
			byte[] digestRAW = md.digest();
			StringBuilder hexString = new StringBuilder();
			for (byte b : digestRAW) {
				String h = Integer.toHexString(0xFF & b);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			signature = hexString.toString();
			
		} catch(Exception e){
			signature = "md5_error_encrypt";
			Log.i(SDK_VERSION, "String-MD5 encrypt error");
		}

		String url = "";

		url += "partnerid="+partnerId;
		url += "&appname="+encodeString(appName);
		url += "&appOS="+appOS;
		url += "&appVersion="+encodeString(appVersion);
		url += "&uniqueid="+uniqueId;
		url += "&NetworkOperator="+networkOperator;
		url += "&NetworkName="+networkName;
		url += "&AAIDorIDFV="+AAIDorIDFV;
		url += "&PackageName="+packageName;
		url += "&actiontype="+actionType;
		url += "&actiontime="+actionTime;
		// Set by login; the loop starts only after a LOGIN reply, so these usually hold the
		// logged-in account.
		url += "&ZingName="+zName;
		url += "&ZingID="+zId;
		url += "&SDKVersion="+SDK_VERSION_SHORT;
		// The frame rate is sent as a fixed 60.
		url += "&fps=60";
		url += "&sig="+signature;

		return urlRequest+url;
	}
	
	protected String generateLoginURL(){
		actionTime = String.valueOf(System.currentTimeMillis());
		actionType = ACTION_LOGIN;
		initSignature();
		
		String url = "";
		
		url += "partnerid="+partnerId;
		url += "&appname="+encodeString(appName);
		url += "&appOS="+appOS;
		url += "&appVersion="+encodeString(appVersion);
		url += "&uniqueid="+uniqueId;
		url += "&actiontype="+actionType;
		url += "&actiontime="+actionTime;
		url += "&deviceinfo="+deviceInfo;
		// accountInfo is the encoded JSON built by login; it is empty if login never ran.
		url += "&accountinfo="+accountInfo;
		
		url += "&NetworkOperator="+networkOperator;
		url += "&NetworkName="+networkName;
		url += "&AAIDorIDFV="+AAIDorIDFV;
		url += "&PackageName="+packageName;
		url += "&sig="+signature;
		
		return urlRequest+url;
	}
	
	/**
	 * Null is returned unchanged. Each entry is removed wherever it occurs, so "a|b\r\n" becomes
	 * "ab"; on any error the unfiltered text is returned.
	 */
	protected  static String filterString(String text){
		if(text != null){
			String original = text;
			try{
				String sFilter = "";
				for(int i=0; i<FILTER_STRING.length; i++){
					sFilter = FILTER_STRING[i];
					while(text.indexOf(sFilter) > -1){
						text = text.replace(sFilter, FILTER_REPLACE);
					}
				}
			}catch(Exception e){
				text = original;
				Log.i(SDK_VERSION, "FilterString error !");
			}
		}
		return text;
	}
	
	/**
	 * Null becomes an empty value. Filtering then encoding turns "a|b c" into "ab+c"; a failure at
	 * either step prefixes a marker to the text instead.
	 */
	protected static String formatString(String text){
		if(text == null)
			text = "";
		try{
			text = GSNTracker.filterString(text);
		}catch(Exception e){
			text = "filter_"+text;
		}
		
		try{
			text = URLEncoder.encode(text,"utf-8");
		}catch(Exception e){
			text = "exception_"+text;
		}
		
		return text;
	}
	
	/**
	 * URL-encodes text for use as a query value, without filtering; null becomes "null", as it
	 * was sent before. Example: "Ludo King" becomes "Ludo+King".
	 */
	protected static String encodeString(String text){
		try{
			return URLEncoder.encode(String.valueOf(text), "utf-8");
		}catch(Exception e){
			return text;
		}
	}
	
	/**
	 * Escapes backslashes and double quotes so that text can stand inside a JSON string.
	 */
	protected static String escapeJSON(String text){
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again. A null argument throws, so callers pass non-null text.
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
	protected void saveSource(){
		// commit writes synchronously, so the source is stored before the request is queued.
		SharedPreferences sharedPref = _activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(KEY_SOURCE, sourceInfo);
        editor.commit();
	}
	
	/**
	 * Drops the cached source and sets the logged flag in a single commit, which ends all further
	 * source sends.
	 */
	protected void removeSource(){
		SharedPreferences sharedPref = _activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(KEY_SOURCE);
        editor.putBoolean(KEY_SOURCE_LOG, true);
        editor.commit();
	}
	
	/**
	 * False until removeSource runs after a successful SOURCE reply.
	 */
	protected boolean checkSoureLogged(){
		return _activity.getPreferences(Context.MODE_PRIVATE).getBoolean(KEY_SOURCE_LOG, false);
	}
	
	/**
	 * Defaults to true when the key is missing, as on a fresh install or after clearCache.
	 */
	protected boolean checkFirstOpenApp(){
		return _activity.getPreferences(Context.MODE_PRIVATE).getBoolean(KEY_FIRST_OPEN, true);
	}
	
	protected void firstOpenSuccess(){
		
		// Cleared only on an INSTALL reply with Result 1, so later launches send ACTIVE instead.
		SharedPreferences sharedPref = _activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(KEY_FIRST_OPEN, false);
        editor.commit();
	}
	
	// service
	private class TrackerServices extends AsyncTask<String, Void, String>{
		
		/**
		 * Set in doInBackground and read in onPostExecute, so each task instance carries one
		 * request's type; AsyncTask runs a given instance only once.
		 */
		private String actionType = "";
		
		@Override
		protected String doInBackground(String... params) {
			String url = "";
			try{
				// A missing argument becomes an empty URL or type instead of an exception.
				url = params[0];
			}catch(Exception e){
				url = "";
			}
			
			// action type
			try{
				actionType = params[1];
			}catch(Exception e){
				actionType = "";
			}
			
			Log.i(SDK_VERSION, "TrackerService URL : "+url);
			
			// Any network failure leaves "{}", which parses but lacks Result, so onResponseService
			// takes no action.
			String _result = "{}";
			HttpGet request = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();
			
			try{
				HttpResponse response = httpClient.execute(request);
				HttpEntity entity = response.getEntity();
				
				_result = EntityUtils.toString(entity);
			} catch(Exception e) {
				Log.i(SDK_VERSION, "TrackerServices Error : "+e.getMessage());
				_result = "{}";
			}
			// Each request gets its own client, and its connections are released once the body has
			// been read.
			httpClient.getConnectionManager().shutdown();
			
			return _result;
		}
		
		@Override
		protected void onPostExecute(String _result) {
			super.onPostExecute(_result);
			
			// The reply goes to whichever instance _inst holds when the task finishes.
			_inst.onResponseService(actionType, _result);
		}		
	}
	
	protected void onResponseService(String actType, String _result){
		
		Log.i(SDK_VERSION, "onResponseService with action "+actType+" : "+_result);
		// 999 marks "no usable result"; it stays when the JSON fails to parse or Result is
		// missing.
		int result = 999;
		JSONObject obj = null;
		
		// parse JSON
		try{
			obj = new JSONObject(_result);
			// getString accepts a number or a string, so {"Result":1} and {"Result":"1"} both give
			// 1.
			result = Integer.valueOf(obj.getString("Result"));
		}catch(JSONException e){
			obj = null;
		}
		
		// action
		if(obj != null && result != 999){
			// INSTALL and SOURCE act only on Result 1, while LOGIN starts the loop for any parsed
			// Result.
			if(actType.equalsIgnoreCase(ACTION_INSTALL)){
				// check result code
				if(result == 1){
					// mark first open as done
					firstOpenSuccess();
				}
			}else if(actType.equalsIgnoreCase(ACTION_LOGIN)){
				// start alive log
				_activity.runOnUiThread(new Runnable() {
					public void run() {
						// _isStartAliveLog keeps repeated LOGIN replies from starting a second
						// alive loop; once started, the loop runs until a new initTracker.
						if(!_isStartAliveLog){
							Log.i(SDK_VERSION, "start log alive");
							// Each run sends one ALIVE and then reposts itself, so the first ALIVE
							// goes out one interval after the LOGIN reply.
							_runnableAlive = new Runnable(){
								public void run() {
									sendLogAlive();
									_handlerAlive.postDelayed(_runnableAlive, _timeAliveInterval);
								}
							};
							
							// Created inside the UI runnable, so the handler is bound to the main
							// thread's looper and the loop runs there.
							_handlerAlive = new Handler();
							_isStartAliveLog = true;
							_handlerAlive.postDelayed(_runnableAlive, _timeAliveInterval);
						}
					}
				});
			}else if(actType.equalsIgnoreCase(ACTION_SOURCE)){
				if(result == 1){
					removeSource();
				}
			}
		}
	}
	
	/**
	 * Returns 0 when the reply is not JSON or has no Result, and otherwise the parsed code.
	 */
	protected int resultCodeResponse(String _result){
		try{
			JSONObject obj = new JSONObject(_result);
			if(obj.has("Result"))
				return Integer.valueOf(obj.getString("Result"));
		}catch(JSONException e){
		}
		
		return 0;
	}
	
	private void getAAID(){
		// Cleared before the lookup, so URLs built before it finishes send an empty ID.
		AAIDorIDFV = "";
		AsyncTask<Void, Void, String> task =  new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				AdvertisingIdClient.Info idInfo = null;
				try {
					// A blocking lookup through Google Play services, which is why it runs in
					// doInBackground.
					idInfo = AdvertisingIdClient.getAdvertisingIdInfo(_context);
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				String advertId = "";
				try {
					// When the lookup failed, idInfo is null; the NullPointerException is caught
					// and an empty ID is returned.
					advertId = idInfo.getId();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				return advertId;
			}

			@Override
			protected void onPostExecute(String advertId) {
				Log.i(SDK_VERSION, "AAID : "+advertId);
				String sAA = "";
				try{
					// The ID is URL-encoded before setAAID stores it.
					sAA = URLEncoder.encode(advertId, "utf-8");
				} catch (Exception e) {
				}
				setAAID(sAA);
			}
		};
		task.execute();
	}

	/**
	 * Acts only in test mode: it removes all three keys, so the next launch behaves as a fresh
	 * install and may send source again. There is no try/catch, so calling it before initTracker
	 * throws.
	 */
	public static void clearCache(){
		if(_inst._testSDK) {
			SharedPreferences sharedPref = _inst._activity.getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.remove(KEY_SOURCE);
			editor.remove(KEY_FIRST_OPEN);
			editor.remove(KEY_SOURCE_LOG);
			editor.commit();
		}
	}
}
