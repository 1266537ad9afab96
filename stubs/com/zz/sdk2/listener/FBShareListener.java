// Stand-in for the publisher SDK's share callback.
package com.zz.sdk2.listener;

public interface FBShareListener {
	void onShareCallBack(boolean status);
}
