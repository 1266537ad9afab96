/*
 * Checks what the manifest's launch activity does when the game calls its methods by name. Each
 * test launches the activity afresh and calls methods through UnityHost.call, which also drains
 * background work and the main looper. It then counts matching lines in Robolectric's log, where
 * the analytics, sign-in and payment libraries record what they are given. Counts are exact, so a
 * doubled line fails a test just as a missing one does.
 */
package com.renvorix.gplay.bh;

import static com.renvorix.gplay.bh.UnityHost.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import com.sun.net.httpserver.HttpServer;
import com.zz.sdk2.AuthServer;
import com.zz.sdk2.SDKManager;

import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityExtendTest {

	/**
	 * Set by launch before each test; only the restart test reads it.
	 */
	private Activity activity;

	@Before
	public void launch() throws Exception {
		activity = UnityHost.launch();
	}

	/** How many log lines hold text. */
	private static long logged(String text) {
		// Matches by substring, so a short text such as "logEvent " counts every Firebase event.
		return ShadowLog.getLogs().stream().filter(item -> item.msg.contains(text)).count();
	}

	/**
	 * launch turns on Facebook's app-event logging, which prints each event as JSON, so this
	 * matches its "_eventName" field.
	 */
	private static long facebookEvent(String name) {
		return logged("\"_eventName\":\"" + name + "\"");
	}

	// Start

	@Test
	public void startInitsTheSdksAndLogsAppLaunch() {
		// Launch alone must log one App Launch event, AppsFlyer started with TWSDKConfig's key,
		// the support email set on the publisher config, and a voice-engine init naming the
		// activity class.
		assertEquals(1, facebookEvent("App Launch"));
		assertEquals(1, logged("startTracking " + TWSDKConfig.appFlyerKey));
		assertEquals(1, logged("serverEmail contact@mail.example"));
		assertEquals(1, logged("init UnityPlayerActivityExtend"));
	}

	// Analytics events

	@Test
	public void roleCreatedAndLoginGoToAppsFlyer() throws Exception {
		call("LoggerRole", "{}");
		call("LoggerRoleLogin", "{}");
		assertEquals(1, logged("trackEvent af_role_created"));
		assertEquals(1, logged("trackEvent af_login"));
	}

	@Test
	public void roleUpLogsMilestonesAndFirebaseOnlyFor10And15() throws Exception {
		call("LoggerRoleUp", "{\"gameRoleID\":\"r1\",\"gameRoleName\":\"Hero\",\"gameRoleLevel\":\"15\"}");
		call("LoggerRoleUp", "{\"gameRoleID\":\"r1\",\"gameRoleName\":\"Hero\",\"gameRoleLevel\":\"35\"}");
		call("LoggerRoleUp", "{\"gameRoleID\":\"r1\",\"gameRoleName\":\"Hero\",\"gameRoleLevel\":\"16\"}");
		assertEquals(1, facebookEvent("Achieved Level15"));
		assertEquals(1, logged("logEvent level_up15"));
		assertEquals(1, logged("trackEvent af_level15_achieved"));
		assertEquals(1, facebookEvent("Achieved Level35"));
		assertEquals(1, logged("trackEvent af_level35_achieved"));
		// One "logEvent " line over all three calls means Firebase heard only the level-15 call,
		// not 35.
		assertEquals(1, logged("logEvent "));
		// Level 16 is no milestone, so no tracker logs it.
		assertEquals(0, logged("16_achieved") + facebookEvent("Achieved Level16"));
	}

	@Test
	public void levelUpComparesTheLevelAsText() throws Exception {
		call("LoggerEventLevelUp", "{\"account\":\"a1\",\"rolename\":\"Hero\",\"level\":\"10\"}");
		call("LoggerEventLevelUp", "{\"account\":\"a1\",\"rolename\":\"Hero\",\"level\":\"010\"}");
		// "10" and "010" are equal as numbers, yet only one call reaches each tracker, and
		// AppsFlyer's values start with level=10. The level is compared as text. The Firebase name
		// level_up carries no level here.
		assertEquals(1, facebookEvent("Achieved Level10"));
		assertEquals(1, logged("logEvent level_up "));
		assertEquals(1, logged("trackEvent af_level10_achieved {level=10"));
	}

	@Test
	public void onlyGuidance20018CompletesTheTutorial() throws Exception {
		call("LoggerEventGuidance", "{\"account\":\"a1\",\"rolename\":\"Hero\",\"guidanceId\":\"20017\"}");
		// Guidance 20017 logs no line containing "tutorial"; only 20018 sends the three completion
		// events.
		assertEquals(0, logged("tutorial"));
		call("LoggerEventGuidance", "{\"account\":\"a1\",\"rolename\":\"Hero\",\"guidanceId\":\"20018\"}");
		assertEquals(1, facebookEvent("Completed Tutorial"));
		assertEquals(1, logged("logEvent tutorial_complete"));
		assertEquals(1, logged("trackEvent af_tutorial_completion"));
	}

	@Test
	public void recordPayNumReportsTheRevenueAsGiven() throws Exception {
		call("RecordPayNum", "4.99", "Hero", "r1");
		assertEquals(1, facebookEvent("Purchased"));
		// The revenue reaches AppsFlyer unchanged as the string 4.99, with USD as currency.
		assertEquals(1, logged("af_revenue=4.99"));
		assertEquals(1, logged("af_currency=USD"));
	}

	@Test
	public void downloadsGoToAppsFlyerWithTheRawPayload() throws Exception {
		call("BeginDownload", "{\"pack\":1}");
		call("DownloadFinish", "{\"pack\":2}");
		// The whole JSON argument becomes the value under a key equal to the event name.
		assertEquals(1, logged("trackEvent af_loading1 {af_loading1={\"pack\":1}}"));
		assertEquals(1, logged("trackEvent af_resource1 {af_resource1={\"pack\":2}}"));
	}

	// Login, logout

	@Test
	public void guestLoginTellsTheGameAndTradesTheCodeForAToken() throws Exception {
		// Reads TWSDKConfig.tokenUrl, so launch must already have set it. The server listens on
		// that URL's port, so the default guest code can be traded for a token.
		HttpServer server = AuthServer.start(new URL(TWSDKConfig.tokenUrl).getPort());
		try {
			call("Login", "");
		} finally {
			// Stopped even when the call throws, so the later no-endpoint test finds nothing
			// listening.
			server.stop(0);
		}
		assertEquals(1, logged("SDKManager.OnLogin {\"code\" : \""));
		assertEquals(1, logged("\"facebookId\": \"none\" ,\"productId\":1001}"));
		assertEquals(1, logged("access token received"));
	}

	@Test
	public void cancelReopensTheSignIn() throws Exception {
		// Queued answers come before the default guest sign-in. State -1 makes the activity start
		// the sign-in again, and the second, default answer reaches the game once.
		SDKManager.loginAnswers.add(new Intent().putExtra("state", -1).putExtra("code", "cancelled"));
		call("Login", "");
		assertEquals(2, logged("startLogin"));
		assertEquals(1, logged("OnLogin"));
		assertEquals(0, logged("\"code\" : \"cancelled\""));
	}

	@Test
	public void emptyCodeReopensTheSignInWithoutTellingTheGame() throws Exception {
		// State 0 with an empty code is handled like a cancel: a second sign-in runs, and only its
		// code reaches the game.
		SDKManager.loginAnswers.add(new Intent().putExtra("state", 0).putExtra("code", ""));
		call("Login", "");
		assertEquals(2, logged("startLogin"));
		assertEquals(1, logged("OnLogin"));
		assertEquals(0, logged("\"code\" : \"\""));
	}

	@Test
	public void noTokenEndpointMeansNoToken() throws Exception {
		// Nothing listens at the token URL, so getAccessToken logs its failure and returns null.
		// The game still hears of the login.
		call("Login", "");
		assertEquals(1, logged("OnLogin"));
		assertEquals(1, logged("getAccessToken failed"));
		assertEquals(0, logged("access token received"));
	}

	@Test
	public void logoutAndSwitchAccountTellTheGame() throws Exception {
		call("Logout", "");
		call("SwitchAccount", "");
		// Both calls send OnLogout to the default object SDKManager.
		assertEquals(2, logged("UnitySendMessage SDKManager.OnLogout"));
	}

	@Test
	public void messagesGoToTheRegisteredObject() throws Exception {
		// The registered name replaces SDKManager as the target of later messages.
		call("RegistCallBackObjName", "GameRoot");
		call("Logout", "");
		assertEquals(1, logged("UnitySendMessage GameRoot.OnLogout"));
	}

	// Pay, share, restart

	@Test
	public void payStartsTheOrder() throws Exception {
		call("Pay", "{\"amnount\":\"499\",\"account\":\"a1\",\"productname\":\"Gems\",\"productId\":\"gems_60\","
				+ "\"extraInfo\":\"x1\",\"charName\":\"Hero\",\"zoneName\":\"S1\"}");
		// The payment screen answers unpaid, so only the order's fields are checked.
		assertEquals(1, logged("startPay account=a1 role=Hero zone=S1 extraInfo=x1 productId=gems_60"));
	}

	@Test
	public void payWithoutAccountOrWithAMissingKeyStartsNothing() throws Exception {
		// An empty account must stop the order before startPay.
		call("Pay", "{\"amnount\":499,\"account\":\"\",\"productname\":\"Gems\",\"productId\":\"gems_60\","
				+ "\"extraInfo\":\"x1\",\"charName\":\"Hero\",\"zoneName\":\"S1\"}");
		// This order lacks extraInfo, charName and zoneName, and must also stop before startPay.
		call("Pay", "{\"amnount\":499,\"account\":\"a1\",\"productname\":\"Gems\",\"productId\":\"gems_60\"}");
		assertEquals(0, logged("startPay"));
	}

	@Test
	public void shareLinkReachesTheSdk() throws Exception {
		call("_FBShareLink", "https://game.example/bh", "Play", "https://game.example/i.png", "Join");
		assertEquals(1, logged("openFBShareLink https://game.example/bh title=Play image=https://game.example/i.png description=Join"));
	}

	@Test
	public void restartStartsTheLaunchActivityAndEndsTheProcess() throws Exception {
		call("restartApplication");
		// The kill happens on another thread, so this polls up to 100 × 50 ms = 5 s while the
		// activity is finishing and not yet killed.
		UnityHost.awaitRestart(activity);
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The relaunch names UnityPlayerActivityExtend, the class launch started.
		assertEquals(UnityPlayerActivityExtend.class.getName(), next.getComponent().getClassName());
	}
}
