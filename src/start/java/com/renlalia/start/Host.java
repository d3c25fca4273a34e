package com.renlalia.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.renlalia.activity.LauncherActivity;
import com.renlalia.activity.PayActivity;
import com.renlalia.constant.Config;
import com.renlalia.lobby.LobbyApplication;
import com.renlalia.views.UpgradeDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lobby.LobbyServer;

import org.cocos2dx.lua.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the phone's part under Robolectric: runs the main looper, starts the activities that the
 * app asks for, finishes and resumes them, and keeps the intents meant for other apps in opened.
 */
public class Host {
	public static LobbyServer server;
	public static final List<Intent> opened = new ArrayList<Intent>();
	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();

	/** Starts the lobby stand-in and points Config.HOST at it, once LobbyApplication exists. */
	public static LobbyServer startServer(String minVersion) throws Exception {
		server = new LobbyServer(minVersion).start(0);
		Config.HOST = server.url();
		return server;
	}

	/** Launches LauncherActivity and runs until the game screen, the upgrade dialog, a toast or the end shows. */
	public static Activity launch() {
		stack.clear();
		opened.clear();
		stack.add(Robolectric.buildActivity(LauncherActivity.class).setup());
		waitFor(() -> top() instanceof AppActivity || stack.isEmpty() || ShadowToast.shownToastCount() > 0
				|| ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
		return top();
	}

	/** Covers the top activity with another app's screen, then comes back to it. */
	public static void leaveAndReturn() {
		stack.get(stack.size() - 1).pause().stop().restart().resume();
		step();
	}

	public static Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the host until cond holds, for ten seconds at most. */
	public static boolean waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			step();
			if (cond.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	public static void step() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			start(intent);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			if (controller.get().isFinishing()) {
				boolean wasTop = i == stack.size() - 1;
				controller.pause().stop().destroy();
				stack.remove(i);
				if (wasTop && !stack.isEmpty()) {
					stack.get(stack.size() - 1).restart().resume();
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void start(Intent intent) {
		String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
		for (ActivityController<? extends Activity> controller : stack) {
			if (controller.get() instanceof AppActivity && name.equals(AppActivity.class.getName())
					&& (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
				while (top() != controller.get()) {
					top().finish();
					ActivityController<? extends Activity> above = stack.remove(stack.size() - 1);
					above.pause().stop().destroy();
				}
				if (LobbyApplication.getInstance().getCurrentActivity() == controller.get()) {
					controller.pause();
				} else {
					controller.restart();
				}
				controller.newIntent(intent).resume();
				return;
			}
		}
		Class<? extends Activity> type = name.equals(AppActivity.class.getName()) ? AppActivity.class
				: name.equals(PayActivity.class.getName()) ? PayActivity.class : null;
		if (type == null) {
			opened.add(intent);
			return;
		}
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		stack.add(Robolectric.buildActivity(type, intent).setup());
	}
}
