/*
 * Holds the AppsFlyer key, the app secret and the token endpoint. init reads the endpoint from the
 * manifest's tw.token_url meta-data; a missing package is only logged.
 */
package com.renvorix.gplay.bh;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

public class TWSDKConfig {

	public static String appFlyerKey = "YOUR_APPSFLYER_DEV_KEY";
	public static String APP_SECRET = "YOUR_APP_SECRET";
	//登录服务器换取access token的地址, 来自AndroidManifest的meta-data
	static String tokenUrl;

	public static void init(Activity activity) {
		try {
			tokenUrl = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("tw.token_url");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("TWSDKConfig", "no meta-data", e);
		}
	}
}
