/*
 * Exercises the static calls that Lua makes through LuaWrapper, Util, Req, DownloadManager and
 * localPushMessage after a full launch. Results sent back to Lua are read from
 * Cocos2dxLuaJavaBridge.calls, which is cleared after each launch. Effects on other apps are read
 * from Host.opened or from the shadowed system services. @After stops the server and resets
 * BDGameSDK's login and pay answers.
 */
package com.renlalia.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;

import com.baidu.gamesdk.BDGameSDK;
import com.renlalia.constant.Config;
import com.renlalia.downloadCenter.DownloadManager;
import com.renlalia.lobby.LobbyApplication;
import com.renlalia.model.DataManager;
import com.renlalia.net.Req;
import com.renlalia.service.localPushMessage;
import com.renlalia.start.Host;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The static calls that the Lua scripts make, after the launch, against the lobby stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LuaTest {
	static final String PKG = "placeholder.happycow";

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void launch() throws Exception {
		Host.startServer(null);
		assertTrue(Host.launch() instanceof AppActivity);
		Cocos2dxLuaJavaBridge.calls.clear();
	}

	@After
	public void stopServer() {
		Host.server.stop();
		BDGameSDK.loginAnswer = 0;
		BDGameSDK.payAnswer = BDGameSDK.PAY_UNPAID;
	}

	/** Waits until the lobby stand-in has recorded usertasknotify's setup for gameid. */
	private static boolean taskNotified(int gameid) {
		// The params map may print its two entries in either order, so both renderings are
		// accepted.
		String value = "value={\"gameid\":" + gameid + "}";
		return Host.waitFor(() -> Host.server.requests.toString().contains("usertasknotify {" + value + ", key=setup}")
				|| Host.server.requests.toString().contains("usertasknotify {key=setup, " + value + "}"));
	}

	/** Waits for the next call into the Lua function handle and returns its string. */
	private static String lua(int handle) {
		// Takes the first call that starts with the handle and a colon and removes it, so the next
		// wait sees only later calls. For example, "41:{...}" for handle 41 returns "{...}".
		String prefix = handle + ":";
		// A one-slot array lets the lambda pass the text out, since captured locals must be
		// effectively final.
		String[] found = new String[1];
		assertTrue("lua " + handle, Host.waitFor(() -> {
			// Loops over a copy because the matching call is removed inside the loop.
			for (String call : new ArrayList<String>(Cocos2dxLuaJavaBridge.calls)) {
				if (call.startsWith(prefix)) {
					Cocos2dxLuaJavaBridge.calls.remove(call);
					found[0] = call.substring(prefix.length());
					return true;
				}
			}
			return false;
		}));
		return found[0];
	}

	/**
	 * Registers a PackageInfo with the shadow PackageManager, so packageName counts as installed
	 * at versionCode.
	 */
	private static void install(String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/**
	 * Steps the host so pending intents move into Host.opened, then takes the newest one.
	 */
	private static Intent opened() {
		Host.step();
		return Host.opened.remove(Host.opened.size() - 1);
	}

	@Test
	public void settingsStoreTheInverseFlagsSaveThemAndReadBack() {
		// Each setter takes an enable flag, stores its inverse and returns 0. For example,
		// imageSetting(0) stores DISABLE_IMAGE 1 and wifiSetting(1) stores ONLY_WIFI_DOWNLOAD 0.
		assertEquals(0, LuaWrapper.imageSetting(0));
		assertEquals(0, LuaWrapper.wifiSetting(1));
		assertEquals(0, LuaWrapper.messagePushSetting(0));
		assertEquals(1, LuaWrapper.getDisableImage());
		assertEquals(0, LuaWrapper.getOnlyWifiDownload());
		assertEquals(1, LuaWrapper.getDisablePush());
		android.content.SharedPreferences saved = app.getSharedPreferences("lobbysetting.xml", Context.MODE_PRIVATE);
		assertEquals(1, saved.getInt("DISABLE_IMAGE", -1));
		assertEquals(0, saved.getInt("ONLY_WIFI_DOWNLOAD", -1));
		assertEquals(1, saved.getInt("DISABLE_PUSH", -1));

		// With no current activity wifiSetting(0) returns -1, yet getOnlyWifiDownload reads 1.
		LobbyApplication.getInstance().setCurrentActivity(null);
		assertEquals(-1, LuaWrapper.wifiSetting(0));
		assertEquals(1, LuaWrapper.getOnlyWifiDownload());
	}

	@Test
	public void exchangeAccountSignsInAgainOrReportsTheFailure() {
		String chessid = Config.chessid;
		String token = Config.chesstoken;
		// On success the first handle gets "0", the chessid stays the same and the token changes.
		LuaWrapper.exchangeAccount(11, 12);
		assertEquals("0", lua(11));
		assertEquals(chessid, Config.chessid);
		assertNotEquals(token, Config.chesstoken);

		// A cancelled sign-in passes -20 to the second handle, and another failure (-1) arrives
		// there as -21.
		BDGameSDK.loginAnswer = -20;
		LuaWrapper.exchangeAccount(13, 14);
		assertEquals("-20", lua(14));
		BDGameSDK.loginAnswer = -1;
		LuaWrapper.exchangeAccount(15, 16);
		assertEquals("-21", lua(16));
	}

	@Test
	public void payOrdersThroughTheSdkAndAFailedOrderGives755() {
		// Product 3 comes from the config. The unpaid default goes to the failure handle, a paid
		// answer sends "0" to the success handle, and a stale token gives -755.
		LuaWrapper.getConfig("{\"product\":[{\"id\":3,\"value_count\":60}]}");
		LuaWrapper.pay(3, 600, 21, 22);
		assertEquals(String.valueOf(BDGameSDK.PAY_UNPAID), lua(22));
		BDGameSDK.payAnswer = 0;
		LuaWrapper.pay(3, 600, 23, 24);
		assertEquals("0", lua(23));
		Config.chesstoken = "stale";
		LuaWrapper.pay(3, 600, 25, 26);
		assertEquals("-755", lua(26));
	}

	@Test
	public void theConfigAnswersTheGameQueriesAndEnterActivityRecordsTheMatch() {
		DataManager.getInstance().deleteMatchParcelable(PKG);
		// Entry 15 names game 99, which has no package, and 16 is absent, so both enterActivity
		// calls return -1.
		assertEquals(0, LuaWrapper.getConfig("{\"games\":{\"7\":{\"package\":\"" + PKG + "\"}},\"competition\":"
				+ "{\"12\":{\"gameid\":7,\"activityid\":12,\"activitytype\":1},\"15\":{\"gameid\":99}}}"));
		assertEquals(0, LuaWrapper.enterActivity(12));
		assertEquals(12, DataManager.getInstance().getMatchParcelable(PKG).getActivityId());
		assertEquals(-1, LuaWrapper.enterActivity(15));
		assertEquals(-1, LuaWrapper.enterActivity(16));
		assertEquals(PKG, Util.getPackageNameByGameId(7));
		assertEquals("", Util.getPackageNameByGameId(8));
		assertEquals(0, LuaWrapper.isGameInstalled(7));
		install(PKG, 1);
		assertEquals(1, LuaWrapper.isGameInstalled(7));
		assertEquals(0, LuaWrapper.isGameInstalled(8));
		// The expected version, build type and network type are those of the test environment.
		assertEquals("1.0.0", LuaWrapper.getVersion());
		assertEquals("3", LuaWrapper.getBuildType());
		assertEquals(ConnectivityManager.TYPE_MOBILE, LuaWrapper.getNetType());
	}

	@Test
	public void startApkInstallsOrOpensTheGame() throws Exception {
		// An empty path or a missing file gives -11.
		assertEquals(-11, LuaWrapper.startAPK("", PKG, "directOpen", 7));
		assertEquals(-11, LuaWrapper.startAPK("/nowhere/game.apk", PKG, "directOpen", 7));
		String apk = Util.copyAssets();
		assertEquals(0, Util.isAPKInstalled(app, apk, 1));

		// With the game not installed, startAPK opens an install intent for the APK file and
		// reports the setup of game 7 to the server.
		assertEquals(0, LuaWrapper.startAPK(apk, PKG, "directOpen", 7));
		Intent install = opened();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File(apk), new File(install.getData().getPath()));
		assertTrue(taskNotified(7));

		install(PKG, 1);
		// With version 1 installed, the arguments 1 and 2 give 1 and 2; before the install the
		// result was 0.
		assertEquals(1, Util.isAPKInstalled(app, apk, 1));
		assertEquals(2, Util.isAPKInstalled(app, apk, 2));
		assertEquals(0, Util.launchApp(apk, PKG, "directOpen", 7));
		assertEquals(PKG + "://launcher", opened().getDataString());

		// teststartAPK opens test.apk from external storage and reports the setup under game id
		// 10001.
		File test = new File(Environment.getExternalStorageDirectory(), "test.apk");
		test.getParentFile().mkdirs();
		Files.copy(new File(apk).toPath(), test.toPath());
		LuaWrapper.teststartAPK();
		assertEquals(test.getPath(), opened().getData().getPath());
		assertTrue(taskNotified(10001));
	}

	@Test
	public void toLuaSendsAnyActionAndReportsFailuresAsJson() {
		// activitytop with begin 0 and count 1 returns only "甲" to the success handle. An unknown
		// action gives -1 and bad JSON gives -999, both sent as JSON to the failure handle.
		Req.toLua("activitytop", "{\"activityid\":12,\"begin\":0,\"count\":1}", 31, 32);
		String top = lua(31);
		assertTrue(top, top.contains("甲") && !top.contains("乙"));
		Req.toLua("nosuchaction", "{}", 33, 34);
		assertEquals("{\"action\":\"nosuchaction\",\"returncode\":-1}", lua(34));
		Req.toLua("login", "{not json", 35, 36);
		assertEquals("{\"action\":\"login\",\"returncode\":-999}", lua(36));
	}

	@Test
	public void downloadReportsProgressAndTheFileOrTheFailureAndCanBeCancelled() throws Exception {
		// Downloads need mounted storage. The local server sends 5000 bytes for any path, or
		// 200000 bytes for /slow.apk in pieces 20 ms apart, and counts down slowDone when that
		// transfer ends.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CountDownLatch slowDone = new CountDownLatch(1);
		HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		files.createContext("/", exchange -> {
			boolean slow = exchange.getRequestURI().getPath().equals("/slow.apk");
			exchange.sendResponseHeaders(200, slow ? 200000 : 5000);
			try (OutputStream out = exchange.getResponseBody()) {
				for (int i = 0; i < (slow ? 200 : 5); i++) {
					out.write(new byte[1000]);
					out.flush();
					if (slow) {
						Thread.sleep(20);
					}
				}
			} catch (Exception e) {
				// the client went away
			} finally {
				if (slow) {
					slowDone.countDown();
				}
			}
		});
		files.start();
		String base = "http://127.0.0.1:" + files.getAddress().getPort() + "/";
		File folder = new File(Environment.getExternalStorageDirectory(), "download4BaiduMobile");
		try {
			DownloadManager.checkUpdate(base + "game.apk", "game.apk", 41);
			String progress;
			int last = 0;
			// Until downloadFlag 2 arrives, each call must carry downloadFlag 1 with a progress
			// that does not decrease; the final call holds the file path.
			while (!(progress = lua(41)).contains("\"downloadFlag\":2")) {
				assertTrue(progress, progress.contains("\"downloadFlag\":1"));
				int now = new org.json.JSONObject(progress).getInt("downloadProgress");
				assertTrue(last + " then " + now, now >= last);
				last = now;
			}
			assertEquals(new File(folder, "game.apk").getPath(), new org.json.JSONObject(progress).getString("fileAbsolutePath"));
			assertEquals(5000, new File(folder, "game.apk").length());

			// A url on port 1 is expected to fail, giving downloadFlag 0.
			DownloadManager.checkUpdate("http://127.0.0.1:1/none.apk", "none.apk", 42);
			assertTrue(lua(42).contains("\"downloadFlag\":0"));

			DownloadManager.checkUpdate(base + "slow.apk", "slow.apk", 43);
			// Waiting for the first progress makes sure the slow download has begun before the
			// cancel. No completion may reach Lua afterwards, and the file stays under 200000
			// bytes.
			lua(43);
			DownloadManager.cancelUpdate();
			assertTrue(slowDone.await(10, TimeUnit.SECONDS));
			Thread.sleep(200);
			Host.step();
			assertFalse(Cocos2dxLuaJavaBridge.calls.toString().contains("\"downloadFlag\":2"));
			assertTrue(new File(folder, "slow.apk").length() < 200000);
		} finally {
			files.stop(0);
		}
	}

	@Test
	public void pushCheckCallsLuaEveryIntervalAndANewStartReplacesIt() throws Exception {
		// Handle 51 must be called once per second, twice in two seconds. Starting again with 52
		// replaces it, so only 52 follows.
		localPushMessage.startPushCheck(1, 1, 51);
		assertEquals("[51:, 51:]", seconds(2));
		localPushMessage.startPushCheck(1, 1, 52);
		assertEquals("[52:, 52:, 52:]", seconds(3));
	}

	/** Lets the given seconds pass and returns the calls into Lua meanwhile. */
	private static String seconds(int count) throws InterruptedException {
		// The sleep lets calls already due land before the clear. Each second then gives
		// background threads 100 ms before the step that delivers their calls.
		Thread.sleep(100);
		Cocos2dxLuaJavaBridge.calls.clear();
		for (int i = 0; i < count; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(100);
			Host.step();
		}
		return Cocos2dxLuaJavaBridge.calls.toString();
	}

	@Test
	public void notificationsOpenTheGameScreenUnlessPushIsOff() {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// With push on, the notification opens AppActivity with type 2. After push is turned off,
		// a second send adds none.
		LuaWrapper.messagePushSetting(1);
		Util.sendNotification("ticker", "title", "content", 2, "{}");
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("notificationtype", 0));
		LuaWrapper.messagePushSetting(0);
		Util.sendNotification("ticker", "title", "content", 2, "{}");
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
	}

	@Test
	public void utilDoesWhatItsNamesSay() {
		Activity game = Host.top();
		// rank2String must give a word for "3" and null for "11".
		assertEquals("第三名", Util.rank2String("3"));
		assertNull(Util.rank2String("11"));
		Util.uninstallApk(game, PKG);
		assertEquals("package:" + PKG, opened().getDataString());

		ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		Util.killPackage(app, PKG);
		assertTrue(shadowOf(manager).isPackageForceStopped(PKG));
		// The package is the part of the process name before the colon.
		Util.killProcesses(app, 1, "other.game:remote");
		assertTrue(shadowOf(manager).isPackageForceStopped("other.game"));

		InputMethodManager input = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
		Util.showSoftInput(game);
		assertTrue(shadowOf(input).isSoftInputVisible());

		assertEquals("1000", Util.getApplicationMeta(app, "baiduappid"));
		assertEquals("", Util.getActivityMeta(game, "none"));
		assertEquals("1.0.0", Util.getPackageInfo(app).versionName);
	}

	@Test
	public void oneLoadingDialogAtATimeAndToastsFromAnyThread() throws Exception {
		// Earlier dialogs are hidden and ShadowDialog is reset so the count sees only this test's
		// dialogs. Two showLoading calls must still give one dialog.
		Util.hideLoading();
		Host.step();
		ShadowDialog.reset();
		Util.showLoading("first");
		Util.showLoading("second");
		Host.step();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog && loading.isShowing());
		Util.hideLoading();
		Host.step();
		assertFalse(loading.isShowing());

		// bringToForground(1) must open a fresh loading dialog, as AppActivity.onNewIntent does
		// for showLoading 1.
		Util.bringToForground(1);
		Host.step();
		assertTrue(ShadowDialog.getLatestDialog() != loading && ShadowDialog.getLatestDialog().isShowing());

		// The toast is requested from a plain thread and shows only after Host.step runs the main
		// looper.
		Thread worker = new Thread(() -> ToastUtil.showToastInThread("来自后台"));
		worker.start();
		worker.join();
		Host.step();
		assertTrue(ShadowToast.showedToast("来自后台"));
	}
}
