package com.renvorix.gplay.bh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Process;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/**
 * Does Unity's part: starts the manifest's launch activity, then calls its methods by name, one line of
 * the file named by the system property "calls" each (method name, then its string arguments, tab-separated).
 * Run: mvn test -Dtest=UnityHost -Dcalls=calls.tsv
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

	@Test
	public void run() throws Exception {
		Activity activity = launch();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			if (line.isEmpty()) {
				continue;
			}
			String[] call = line.split("\t", -1);
			System.out.println("Unity host: " + line.replace('\t', ' '));
			call(call[0], Arrays.copyOfRange(call, 1, call.length));
		}
		awaitRestart(activity);
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			System.out.println("Unity host: activity started " + next);
		}
		System.out.println("Unity host: finishing " + activity.isFinishing() + ", process killed " + ShadowProcess.wasKilled(Process.myPid()));
	}

	/** Turns on Facebook's app-event log, then starts the manifest's launch activity as Android does. */
	static Activity launch() throws ClassNotFoundException {
		FacebookSdk.setIsDebugEnabled(true);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	/** Invokes a public method of UnityPlayer.currentActivity by name with string arguments, as Unity does, then lets its work finish. */
	static void call(String name, String... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		Arrays.fill(types, String.class);
		Method method = UnityPlayer.currentActivity.getClass().getMethod(name, types);
		method.invoke(UnityPlayer.currentActivity, (Object[]) args);
		settle();
	}

	/** restartApplication finishes the activity, then starts it again and ends the process on a thread of its own. */
	static void awaitRestart(Activity activity) throws InterruptedException {
		for (int i = 0; i < 100 && activity.isFinishing() && !ShadowProcess.wasKilled(Process.myPid()); i++) {
			Thread.sleep(50);
		}
	}

	/** Runs the main looper until the background tasks and what they post are done. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 5; i++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			done.await(20, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
