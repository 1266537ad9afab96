// Stand-in for the publisher's sign-in, billing and share service: answers as its screens would and logs each request.
package com.zz.sdk2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zz.sdk2.listener.FBShareListener;

import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SDKManager {

	public interface IBaseListener {
		void onResult(Intent data);
	}

	/** Answers that the next sign-ins give, in turn, before the default guest sign-in; only a test fills it. */
	public static final Queue<Intent> loginAnswers = new ConcurrentLinkedQueue<>();

	private final SDKConfig config = new SDKConfig();

	public static SDKManager getInstance(Context context) {
		return new SDKManager();
	}

	public SDKConfig getConfig() {
		return config;
	}

	public void startLogin(final IBaseListener listener, boolean autoLogin) {
		Intent queued = loginAnswers.poll();
		final Intent answer = queued != null ? queued
				: new Intent().putExtra("state", 0).putExtra("code", UUID.randomUUID().toString());
		Log.i("SDKManager", "startLogin answers state " + answer.getIntExtra("state", 0));
		new Handler(Looper.getMainLooper()).post(() -> listener.onResult(answer));
	}

	/** Records the order; the payment screen answers unpaid (state -2). */
	public void startPay(IBaseListener listener, String account, String roleName, String serverName,
			String extraInfo, String productId, boolean showDialog) {
		Log.i("SDKManager", "startPay account=" + account + " role=" + roleName + " zone=" + serverName
				+ " extraInfo=" + extraInfo + " productId=" + productId);
		listener.onResult(new Intent().putExtra("state", -2));
	}

	public static String getProductId(Context context) {
		try {
			return String.valueOf(context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.get("zz.product_id"));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** Records the link; nothing is shared from here, so the answer is false. */
	public static void openFBShareLink(Activity activity, String contentUrl, String contentTitle, String imageUrl,
			String contentDescription, FBShareListener listener) {
		Log.i("SDKManager", "openFBShareLink " + contentUrl + " title=" + contentTitle + " image=" + imageUrl
				+ " description=" + contentDescription);
		listener.onShareCallBack(false);
	}
}
