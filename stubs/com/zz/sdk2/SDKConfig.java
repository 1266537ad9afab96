// Stand-in for the publisher SDK's settings: keeps what it is given.
package com.zz.sdk2;

import android.util.Log;

public class SDKConfig {

	String serverEmail;
	String homePage;
	boolean autoBackupAccount;

	public void setServerEmail(String email) {
		serverEmail = email;
		Log.i("SDKManager", "serverEmail " + email);
	}

	public void setHomePage(String url) {
		homePage = url;
	}

	public void setAutoBackupAccount() {
		autoBackupAccount = true;
	}
}
