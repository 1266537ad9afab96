/*
 * Connects a Unity game to native Android services: crash reporting, voice, Facebook, Firebase and
 * AppsFlyer analytics, and a third-party SDK for login and payment. Unity calls the public methods
 * with plain or JSON strings. Those methods log analytics events or start SDK flows, and results
 * return to Unity through UnitySendMessage on a registered object. onCreate must run init first,
 * because init assigns the Firebase and SDK manager fields that the later methods use.
 */
package com.renvorix.gplay.bh;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.unity3d.player.UnityPlayer;
import com.zz.sdk2.SDKConfig;
import com.zz.sdk2.SDKManager;
import com.zz.sdk2.listener.FBShareListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UnityPlayerActivityExtend extends UnityPlayerActivity {

	/**
	 * Name of the Unity object that receives every callback; RegistCallBackObjName replaces it.
	 */
	private String SDKCallBackObjName = "SDKManager";
	private boolean loginstatus = false;
	private Boolean is_finish = false;
	/**
	 * Null until init runs, so the level, tutorial and pay loggers need onCreate to have finished.
	 */
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Set in init; onLogin and onPay call through it.
	 */
	private SDKManager mSdkManager;
	private boolean is_begin_download = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//GCloud语音
		GCloudVoiceEngine.getInstance().init(getApplicationContext(),this);
		//FaceBookshare
		Fbshare.setActivity(this);
		// Runs before the launch event below, so the Facebook SDK is initialized when its logger
		// is created.
		init();

		//bugly初始化
		String appID = "YOUR_BUGLY_APP_ID";
		CrashReport.initCrashReport(getApplicationContext(),appID,false);

		//fbLoggerEvent
		Bundle params = new Bundle();
		AppEventsLogger logger = AppEventsLogger.newLogger(getBaseContext());
		// The empty Bundle sends the launch event with no parameters.
		logger.logEvent("App Launch", params);
	}

	/**
	 * str is only written to the log; the AppsFlyer event carries no values.
	 */
	public void LoggerRole(String str)
	{
		Log.e("Unity", "first" + str);
		AppsFlyerLib.getInstance().trackEvent(getBaseContext(), "af_role_created", null);
	}

	/**
	 * str is ignored; each call sends one AppsFlyer login event.
	 */
	public void LoggerRoleLogin(String str)
	{
		Log.e("Unity", "login in");
		AppsFlyerLib.getInstance().trackEvent(getBaseContext(), "af_login", null);
	}

	/**
	 * Expects a JSON object with gameRoleID, gameRoleName and gameRoleLevel. Only levels 10, 15,
	 * 20, 25, 30 and 35 send events, and only 10 and 15 also reach Firebase. For example, level
	 * "15" sends Achieved Level15, level_up15 and af_level15_achieved, while level "12" sends
	 * nothing.
	 */
	public void LoggerRoleUp(String str)
	{
		Log.e("fjl test RoleUp:", str);
		JSONTokener jsonParser = new JSONTokener(str);
		try
		{
			// A top-level array yields a JSONArray here, and the cast then throws
			// ClassCastException, which the JSONException handler does not catch.
			JSONObject person = (JSONObject) jsonParser.nextValue();
			final String account = person.getString("gameRoleID");
			final String rolename = person.getString("gameRoleName");
			// getString also accepts a JSON number, so 15 and "15" both parse; a non-numeric level
			// throws an uncaught NumberFormatException.
			final int roleLevel = Integer.parseInt(person.getString("gameRoleLevel"));
			Bundle params = new Bundle();
			params.putString("account", account);
			params.putString("rolename", rolename);
			// The parsed level is re-serialized, so "010" is sent as "10" to all three services.
			params.putString("level", Integer.toString(roleLevel));

			// AppsFlyer takes a Map rather than a Bundle, so the same three values are copied into
			// it.
			final Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("account", account);
			eventValue.put("rolename", rolename);
			eventValue.put("level", Integer.toString(roleLevel));

			AppEventsLogger logger = AppEventsLogger.newLogger(getBaseContext());
			switch (roleLevel)
			{
				case 10:
					logger.logEvent("Achieved Level10", params);
					mFirebaseAnalytics.logEvent("level_up10", params);
					AppsFlyerLib.getInstance().trackEvent(getBaseContext(), "af_level10_achieved", eventValue);
					break;
				case 15:
					logger.logEvent("Achieved Level15", params);
					mFirebaseAnalytics.logEvent("level_up15", params);
					AppsFlyerLib.getInstance().trackEvent(getBaseContext(), "af_level15_achieved", eventValue);
					break;
				case 20:
					logger.logEvent("Achieved Level20", params);
					AppsFlyerLib.getInstance().trackEvent(getBaseContext(), "af_level20_achieved", eventValue);
					break;
				case 25:
					logger.logEvent("Achieved Level25", params);
					AppsFlyerLib.getInstance().trackEvent(getBaseContext(), "af_level25_achieved", eventValue);
					break;
				case 30:
					logger.logEvent("Achieved Level30", params);
					AppsFlyerLib.getInstance().trackEvent(getBaseContext(), "af_level30_achieved", eventValue);
					break;
				case 35:
					logger.logEvent("Achieved Level35", params);
					AppsFlyerLib.getInstance().trackEvent(getBaseContext(), "af_level35_achieved", eventValue);
					break;

				default:
					break;
			}
		}
		catch (JSONException e)
		{
			// A malformed payload or a missing key prints the trace and sends no event.
			e.printStackTrace();
		}
	}

	/**
	 * Only guidanceId "20018" produces tutorial-completion events; any other id is just logged at
	 * debug level.
	 */
	public void LoggerEventGuidance(String info)
	{
		JSONTokener jsonParser = new JSONTokener(info);
		try
		{
			JSONObject person = (JSONObject) jsonParser.nextValue();
			final String account = person.getString("account");
			final String rolename = person.getString("rolename");
			final String guidanceId = person.getString("guidanceId");

			Log.d("LoggerEventGuidance", guidanceId);

			if(guidanceId.equals("20018"))
			{
				Bundle params = new Bundle();
				params.putString("account", account);
				params.putString("rolename", rolename);
				params.putString("guidanceId", guidanceId);
				AppEventsLogger logger = AppEventsLogger.newLogger(getBaseContext());
				logger.logEvent("Completed Tutorial", params);
				mFirebaseAnalytics.logEvent("tutorial_complete", params);
				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put("account", account);
				eventValue.put("rolename", rolename);
				eventValue.put("guidanceId", guidanceId);

				AppsFlyerLib.getInstance().trackEvent(getBaseContext(), "af_tutorial_completion", eventValue);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Matches level as an exact string, unlike LoggerRoleUp, which parses it: "10" matches, but
	 * "010" or "10.0" send nothing. Levels 10 and 15 both use the single Firebase name level_up.
	 */
	public void LoggerEventLevelUp(String Data)    //EVENT_LEVEL_UP
	{
		JSONTokener jsonParser = new JSONTokener(Data);
		try
		{
			JSONObject person = (JSONObject) jsonParser.nextValue();
			final String account = person.getString("account");
			final String rolename = person.getString("rolename");
			final String level = person.getString("level");
			Bundle params = new Bundle();
			params.putString("account", account);
			params.putString("rolename", rolename);
			params.putString("level", level);
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("account", account);
			eventValue.put("rolename", rolename);
			eventValue.put("level", level);

			if (level.equals("10"))
			{
				AppEventsLogger logger = AppEventsLogger.newLogger(getBaseContext());
				logger.logEvent("Achieved Level10", params);
				mFirebaseAnalytics.logEvent("level_up", params);
				AppsFlyerLib.getInstance().trackEvent(getBaseContext(), "af_level10_achieved", eventValue);
			}
			else if(level.equals("15"))
			{
				AppEventsLogger logger = AppEventsLogger.newLogger(getBaseContext());
				logger.logEvent("Achieved Level15", params);
				mFirebaseAnalytics.logEvent("level_up", params);
				AppsFlyerLib.getInstance().trackEvent(getBaseContext(), "af_level15_achieved", eventValue);
			}
			else if(level.equals("20"))
			{
				AppEventsLogger logger = AppEventsLogger.newLogger(getBaseContext());
				logger.logEvent("Achieved Level20", params);
				AppsFlyerLib.getInstance().trackEvent(getBaseContext(), "af_level20_achieved", eventValue);
			}
			else if(level.equals("25"))
			{
				AppEventsLogger logger = AppEventsLogger.newLogger(getBaseContext());
				logger.logEvent("Achieved Level25", params);
				AppsFlyerLib.getInstance().trackEvent(getBaseContext(), "af_level25_achieved", eventValue);
			}
			else if(level.equals("30"))
			{
				AppEventsLogger logger = AppEventsLogger.newLogger(getBaseContext());
				logger.logEvent("Achieved Level30", params);
				AppsFlyerLib.getInstance().trackEvent(getBaseContext(), "af_level30_achieved", eventValue);
			}
			else if(level.equals("35"))
			{
				AppEventsLogger logger = AppEventsLogger.newLogger(getBaseContext());
				logger.logEvent("Achieved Level35", params);
				AppsFlyerLib.getInstance().trackEvent(getBaseContext(), "af_level35_achieved", eventValue);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	//The event SDK Pay Check
	private void LoggerEventPay(final String account, final String prop, final int price)
	{
		long timeNow = new Date().getTime();
		// hh is the 12-hour field with no am/pm marker, so 13:05:09 on that day prints its time as
		// 01.05.09.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd:hh.mm.ss", Locale.getDefault());
		String _time = dateFormat.format(timeNow);
		Bundle params = new Bundle();
		params.putString("account", account);
		params.putString("prop", prop);
		// price is in hundredths: 499 becomes 4.99 for Facebook and Firebase here and for
		// AppsFlyer revenue below.
		params.putFloat("price", price / 100.f);
		params.putString("time", _time);

		AppEventsLogger logger = AppEventsLogger.newLogger(getBaseContext());

		logger.logEvent("Purchased", params);

		mFirebaseAnalytics.logEvent("SDKPayEvent", params);

		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_revenue", price / 100.f);
		eventValue.put("account", account);
		eventValue.put("prop", prop);
		params.putString("time", _time);
		AppsFlyerLib.getInstance().trackEvent(getBaseContext(), "af_purchase", eventValue);
	}

	protected void onResume() {
		super.onResume();
	}

	protected  void onPause()
	{
		super.onPause();
	}

	/**
	 * Takes effect for every later callback, because CallBackSDKUnityMsg reads the field on each
	 * send.
	 */
	public void RegistCallBackObjName(String SDKObjName)
	{
		SDKCallBackObjName = SDKObjName;
	}

	private void CallBackSDKUnityMsg(String FuncName,String content)
	{
		// Messages go to the Unity object registered by RegistCallBackObjName, "SDKManager" by
		// default. FuncName picks the method that receives content.
		UnityPlayer.UnitySendMessage(SDKCallBackObjName, FuncName, content);
	}

	/**
	 * val is ignored; Unity only receives OnLogout with empty content, the same as Logout.
	 */
	public void SwitchAccount(String val)
	{
		CallBackSDKUnityMsg("OnLogout", "");
	}

	/**
	 * Starts the SDK login; Unity hears back only through OnLogin once login succeeds.
	 */
	public void Login(String val)
	{
		onLogin();
	}

	public void Logout(String val)
	{
		CallBackSDKUnityMsg("OnLogout", "");
	}

	/**
	 * Needs every key: amnount, account, productname, productId, extraInfo, charName and zoneName.
	 * Any missing key throws JSONException, and no payment starts.
	 */
	public void Pay(String str)
	{
		int amnount = 0;
		String productname = "";
		String productId = "";
		String extraInfo = "";

		Log.e("Unity", str);
		JSONTokener jsonParser = new JSONTokener(str);
		try
		{
			JSONObject person = (JSONObject) jsonParser.nextValue();

  			// getInt also converts a numeric string, so "600" and 600 both give 600.
  			amnount = person.getInt("amnount");
			final String account = person.getString("account");
			productname = person.getString("productname");
			productId = person.getString("productId");
			extraInfo = person.getString("extraInfo");

			Log.d("Pay", str);
			final String charName = person.getString("charName");
			Log.d("Pay", "11111111");
			final String zoneName = person.getString("zoneName");
			Log.d("Pay", "2222222222222");
			// productId becomes prop, amnount becomes price and extraInfo becomes extendMsg in
			// onPay.
			onPay(account,productId,amnount,extraInfo,charName,zoneName);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void initAppsFlyerLib() {
		AppsFlyerLib.getInstance().startTracking(this.getApplication(), TWSDKConfig.appFlyerKey);
	}

	private void init() {
		FacebookSdk.sdkInitialize(getApplicationContext());
		String sdkVersion = FacebookSdk.getSdkVersion();
		Log.e("facebooksdk version", "version:" + sdkVersion);
		//Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getBaseContext());
		//appsflyer init
		initAppsFlyerLib();
		TWSDKConfig.init(this);
		mSdkManager = SDKManager.getInstance(getBaseContext());
		SDKConfig sdkConfig = mSdkManager.getConfig();
		//---------------设置自己的服务器邮箱--------------------------
		sdkConfig.setServerEmail("contact@mail.example");
		//-------------设置官网--------------------
		sdkConfig.setHomePage("");
		//-----设置定时备份账号-------
		sdkConfig.setAutoBackupAccount();
	}

	/**
	 * Registers the result listener and opens the login UI. The listener calls onLogin again on
	 * cancel, on any non-zero state and on an empty code, so login reopens until it succeeds.
	 */
	private void onLogin() {
		SDKManager.IBaseListener ibase = new SDKManager.IBaseListener() {
			@Override
			public void onResult(Intent data) {
				//登录结果回调函数
				int state = data.getIntExtra("state", Integer.MIN_VALUE);
				String code = data.getStringExtra("code");
				// A missing or empty code reopens login, and this answer is done.
				if (code == null || code.length() == 0){
					Log.e("Unity", "ffffffffffffffffffff");
					onLogin();
					return;
				}
				// Exchanges the code for a token off the main thread, using the context, code and
				// app secret. The result is only checked for null and logged; Unity does not
				// receive it.
				final AsyncTask<Object, Object, JSONObject> task = new AsyncTask<Object, Object, JSONObject>() {
					@Override
					protected JSONObject doInBackground(Object... params) {
						return AuthNetUtils.getAccessToken((Context) params[0], (String) params[1], (String) params[2]);
					}

					@Override
					protected void onPostExecute(JSONObject result) {
						if (result != null){
							Log.d("ddddd", "access token received");
						}
					}
				};
				// The success branch below runs without waiting for this task, so Unity may get
				// OnLogin before the token arrives.
				task.execute(getBaseContext(), code, TWSDKConfig.APP_SECRET);
				String fbId = data.getStringExtra("fbId");
				if (state == 0 && code != null) {  //成功
					String info = "code=" + code;
					if (fbId != null) {
						info += ", FacebookId = " + fbId;
					} else {
						// An absent Facebook id is reported to Unity as "none".
						fbId = "none";
					}
					// Built by concatenation, with productId left unquoted. For example, code abc,
					// no fbId and productId 7 give {"code" : "abc" , "facebookId": "none"
					// ,"productId":7}.
					String json = "{\"code\" : \"" + code + "\" , \"facebookId\": \"" + fbId + "\" ,\"productId\":" + SDKManager.getProductId(getBaseContext()) + "}";
					//登录成功后把code传给Unity
					CallBackSDKUnityMsg("OnLogin", json);
				} else if (-1 == state) { //取消
					// State -1 is cancel, and the login screen is shown again.
					onLogin();
				} else {  //其他
					String info = "qita\u05aa\u05f4\u032c state=" + state + (code == null ? "" : ", code=" + code);
					onLogin();
				}
			}
		};
		mSdkManager.startLogin(ibase, false);
	}

	public void _FBShareLink(final String contentUrl, final String contentTitle, final String imageUrl, final String contentDescription)
	{
		// The listener body is empty, so the share outcome is not passed back to Unity.
		SDKManager.openFBShareLink(this, contentUrl, contentTitle, imageUrl, contentDescription,new FBShareListener(){
			@Override
			public void onShareCallBack(boolean status) {

			}
		});
	}

	/**
	 * Starts an SDK purchase unless account is empty, in which case nothing happens and Unity gets
	 * no reply. The call is posted to the UI thread through runOnUiThread. startPay receives the
	 * arguments reordered: account, role, server, extendMsg, then prop.
	 */
	public void onPay(String account/*Account Name*/, String prop, int price,String extendMsg/*预留自定义数据*/,String role_name,String game_server_name) {
		Log.e("Unity", account);
		Log.e("Unity", prop);
		Log.e("Unity", role_name);
			if (account.length() != 0 ) {
				Log.e("onPay","onPay"+prop);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mSdkManager.startPay(new SDKManager.IBaseListener() {
							@Override
							public void onResult(Intent data) {
								//支付结果回调函数
								int state = data.getIntExtra("state", Integer.MIN_VALUE);
								String cmgeOrder = data.getStringExtra("code");
								if (state == 0 && cmgeOrder != null) {  //代表成功
									String info = "code=" +cmgeOrder;
								} else if (-1 != state && -2 != state) {  //取消和失败以外
									if (1 == state) {
										String info = "" + (cmgeOrder == null ? "" : ", code=" + cmgeOrder);
									} else {  //其他
										String info = "state=" + state + (cmgeOrder == null ? "" : ", code=" + cmgeOrder);
									}
								}
							}
						},account, role_name, game_server_name ,extendMsg, prop, true);
					}
				});
			}

	}
	/**
	 * rmb is forwarded unchanged as text, as the Facebook price and as AppsFlyer revenue, with the
	 * currency fixed to USD and roleID as the content id.
	 */
	public void RecordPayNum(String rmb, String rolename, String roleID)
	{
		Log.e("Unity", "rmb!!!!!" + rmb);
		Bundle params = new Bundle();
		long timeNow = new Date().getTime();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd:hh.mm.ss", Locale.getDefault());
		String _time = dateFormat.format(timeNow);

		params.putString("rolename", rolename);
		params.putString("roleID", roleID);
		params.putString("price", rmb);
		params.putString("time", _time);

		AppEventsLogger logger = AppEventsLogger.newLogger(getBaseContext());
		logger.logEvent("Purchased", params);

		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("rolename", rolename);
		eventValue.put("roleID", roleID);
		params.putString("time", _time);

		eventValue.put("af_revenue", rmb);
		eventValue.put("af_content_id", roleID);
		eventValue.put("af_currency", "USD");

		AppsFlyerLib.getInstance().trackEvent(getBaseContext(), "af_purchase", eventValue);
	}

	/**
	 * data is sent both as the value of af_loading1 and under that same key.
	 */
	public void BeginDownload(String data)
	{
		Log.e("Unity + fuck", data);

		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_loading1", data);
		AppsFlyerLib.getInstance().trackEvent(getBaseContext(), "af_loading1", eventValue);
	}

	/**
	 * Same pattern as BeginDownload, using the event name and key af_resource1.
	 */
	public void DownloadFinish(String info)
	{
		Log.e("Unity", info);
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_resource1", info);
		AppsFlyerLib.getInstance().trackEvent(getBaseContext(),"af_resource1", eventValue);
	}

	/**
	 * Finishes this activity, then on a background thread starts the package's launch intent with
	 * CLEAR_TOP. It then kills its own process, so the relaunched app begins in a fresh process.
	 */
	public void restartApplication() {
		finish();
		new Thread() {
			@Override
			public void run() {
				Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}.start();
	}
}
