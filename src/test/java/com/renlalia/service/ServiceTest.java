/*
 * Drives AIDLService through its ILobbyAIDL binder as a bound game would. @Before starts the
 * LobbyServer, launches the app, loads a config that maps game 7 to PKG and enters match 12. It
 * then creates the service and calls init with an IResponse that records each reply. Replies come
 * asynchronously, so reply() waits and consumes them in order, and requests() counts what the
 * server received. @After destroys the service, stops the server and resets BDGameSDK.payAnswer.
 */
package com.renlalia.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.renlalia.activity.PayActivity;
import com.renlalia.constant.Config;
import com.renlalia.lobby.ILobbyAIDL;
import com.renlalia.lobby.bd.R;
import com.renlalia.model.DataManager;
import com.renlalia.model.ExchangeInfo;
import com.renlalia.model.IResponse;
import com.renlalia.model.LobbyOrderInfo;
import com.renlalia.model.MatchParcelable;
import com.renlalia.model.UserParcelable;
import com.renlalia.net.Req;
import com.renlalia.net.Res;
import com.renlalia.start.Host;
import com.renlalia.utils.LuaWrapper;
import com.renlalia.views.ExchangeFail;
import com.renlalia.views.ExchangeSucc;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** The service as a bound game calls it, after the launch, against the lobby stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	static final String PKG = "placeholder.happycow";
	/**
	 * Game 7 is PKG, and competition 12 belongs to game 7 with activity type 1, which
	 * enterActivity(12) records for PKG.
	 */
	static final String CONFIG = "{\"games\":{\"7\":{\"package\":\"" + PKG + "\"}},"
			+ "\"competition\":{\"12\":{\"gameid\":7,\"activityid\":12,\"activitytype\":1}}}";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The action is the service class name and the package is the app's own, so resolveService has
	 * to find the service before it is built.
	 */
	private final Intent intent = new Intent(AIDLService.class.getName()).setPackage(app.getPackageName());
	private ServiceController<AIDLService> service;
	private ILobbyAIDL lobby;
	/**
	 * Replies may be added from threads other than the test's, hence the synchronized list.
	 */
	private final List<String> replies = Collections.synchronizedList(new ArrayList<String>());
	private final IResponse game = new IResponse.Stub() {
		@Override
		public void onResponse(int returnCode, String resKey, String data) {
			replies.add(resKey + " " + returnCode + " " + data);
		}
	};

	@Before
	public void bind() throws Exception {
		Host.startServer(null);
		Host.launch();
		LuaWrapper.getConfig(CONFIG);
		assertEquals(0, LuaWrapper.enterActivity(12));
		assertNotNull(app.getPackageManager().resolveService(intent, 0));
		service = Robolectric.buildService(AIDLService.class, intent).create();
		// onBind is called directly and the binder is wrapped with asInterface, so calls stay in
		// process without a real bind.
		lobby = ILobbyAIDL.Stub.asInterface(service.get().onBind(intent));
		lobby.init(PKG, game);
	}

	@After
	public void destroy() {
		service.destroy();
		Host.server.stop();
		BDGameSDK.payAnswer = BDGameSDK.PAY_UNPAID;
	}

	/** Waits for the game's next reply to key and returns its code and data. */
	private String reply(String key) {
		// Only the oldest reply is taken and it must carry key, so an unexpected reply fails the
		// test instead of being skipped. For example, "exchange 0 " returns "0 ".
		assertTrue("reply " + key, Host.waitFor(() -> !replies.isEmpty()));
		String reply = replies.remove(0);
		assertTrue(reply, reply.startsWith(key + " "));
		return reply.substring(key.length() + 1);
	}

	/**
	 * Gives background work 300 ms and one step, then requires that no reply came, for calls that
	 * must stay silent.
	 */
	private void quiet() throws InterruptedException {
		Thread.sleep(300);
		Host.step();
		assertEquals("[]", replies.toString());
	}

	private int requests(String action) {
		int n = 0;
		for (String request : new ArrayList<String>(Host.server.requests)) {
			n += request.startsWith(action + " ") ? 1 : 0;
		}
		return n;
	}

	/**
	 * The test expects 600 to cost 6 diamonds against the player's 100, while 12345 goes beyond
	 * them and is ordered through BDGameSDK.
	 */
	private static LobbyOrderInfo order(long cents) {
		LobbyOrderInfo order = new LobbyOrderInfo();
		order.setOrderId("cp-1");
		order.setTotalPrice(cents);
		order.setProductName("60金币");
		order.setAppid(7);
		order.setAppkey("key");
		return order;
	}

	private static Dialog dialog(Class<? extends Dialog> type) {
		assertTrue(Host.waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog())
				&& ShadowDialog.getLatestDialog().isShowing()));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void initRegistersTheGameWhichReadsThePlayerAndItsMatch() throws Exception {
		UserParcelable user = lobby.getUserInfo();
		assertEquals(Config.chessid, user.getChessid());
		assertEquals(Config.chesstoken, user.getChesstoken());
		assertEquals("玩家" + Config.chessid, user.getNickName());
		assertEquals(Config.IMAGE_HOST + "avatar11.png", user.getUserHead());
		assertEquals(Host.server.url(), user.getHost());
		MatchParcelable match = lobby.getMatchInfo(PKG);
		assertEquals(12, match.getActivityId());
		assertEquals(1, match.getActivityType());
		// A package with no recorded match gets a MatchParcelable with activity id -1 rather than
		// null.
		assertEquals(-1, lobby.getMatchInfo("other.game").getActivityId());
	}

	@Test
	public void gotoShopBringsTheLobbyUpAndShowsTheTreasureInLua() throws Exception {
		// Each bridge call is recorded as "function:argument"; clearing it keeps calls made during
		// the launch out of the check.
		Cocos2dxLuaJavaBridge.calls.clear();
		lobby.gotoShop(PKG);
		Host.step();
		assertTrue(Host.top() instanceof AppActivity);
		assertEquals("[toJavaShowTreasure:12]", Cocos2dxLuaJavaBridge.calls.toString());
	}

	@Test
	public void payThatTheDiamondsCoverOpensPayActivityWhoseBuyExchangesThem() throws Exception {
		// A price within the diamonds opens PayActivity instead of an SDK order.
		lobby.pay(PKG, order(600), "");
		assertTrue(Host.waitFor(() -> Host.top() instanceof PayActivity));
		Activity pay = Host.top();
		assertEquals("玩家" + Config.chessid, ((TextView) pay.findViewById(R.id.nickname)).getText().toString());
		assertEquals("100钻石", ((TextView) pay.findViewById(R.id.userDiamond)).getText().toString());
		assertEquals("60金币", ((TextView) pay.findViewById(R.id.productName)).getText().toString());
		assertEquals("6", ((TextView) pay.findViewById(R.id.payDiamondNumber)).getText().toString());

		pay.findViewById(R.id.buyButton).performClick();
		// The return button of ExchangeSucc replies code 0 with empty data and finishes
		// PayActivity, which brings AppActivity back.
		dialog(ExchangeSucc.class).findViewById(R.id.succReturnButton).performClick();
		assertEquals("0 ", reply("exchange"));
		assertTrue(Host.waitFor(() -> Host.top() instanceof AppActivity));
		// Posting chessusers reloads the user, which must then show 100 - 6 = 94 diamonds.
		Req.post("chessusers", new HashMap<String, Object>(), new Res());
		assertEquals(94, DataManager.getInstance().getUser().kv().diamond());
	}

	@Test
	public void payBeyondTheDiamondsOrdersThroughTheSdkAndPostsTheDebugCallback() throws Exception {
		// With buildType 0 the given callback url is expected to receive the charge callback,
		// carrying the order id and price but no chesstoken.
		Config.buildType = 0;
		lobby.pay(PKG, order(12345), Host.server.url() + "api/chargecallback");
		// BDGameSDK answers PAY_UNPAID by default, which comes back as the reply code after a
		// single chargeorder request.
		assertEquals(BDGameSDK.PAY_UNPAID + " ", reply("pay"));
		assertEquals(1, requests("chargeorder"));
		assertTrue(Host.waitFor(() -> requests("chargecallback") == 1));
		String callback = Host.server.requests.get(Host.server.requests.size() - 1);
		assertTrue(callback, callback.contains("cporder=cp-1") && callback.contains("chargevalue=12345"));
		assertFalse(callback.contains("chesstoken"));

		BDGameSDK.payAnswer = 0;
		lobby.pay(PKG, order(12345), Host.server.url() + "api/chargecallback");
		assertEquals("0 ", reply("pay"));

		// A token the server rejects gives -2, and a stopped server gives -999.
		Config.chesstoken = "stale";
		lobby.pay(PKG, order(12345), "");
		assertEquals("-2 ", reply("pay"));
		Host.server.stop();
		lobby.pay(PKG, order(12345), "");
		assertEquals("-999 ", reply("pay"));
	}

	@Test
	public void exchangeFailuresAndTheCloseButtonReachTheGame() throws Exception {
		// The close button replies -13 under "exchange" and returns to AppActivity.
		lobby.pay(PKG, order(600), "");
		assertTrue(Host.waitFor(() -> Host.top() instanceof PayActivity));
		Host.top().findViewById(R.id.closeButton).performClick();
		assertEquals("-13 ", reply("exchange"));
		assertTrue(Host.waitFor(() -> Host.top() instanceof AppActivity));

		ExchangeInfo info = new ExchangeInfo();
		info.setOrderId("cp-2");
		// A cost of 1000 is more than the player's diamonds, so ExchangeFail shows, and its button
		// replies -1.
		info.setCostLobbyBean(1000);
		lobby.exchange(PKG, info);
		dialog(ExchangeFail.class).findViewById(R.id.failReturnButton).performClick();
		assertEquals("-1 ", reply("exchange"));

		// Without a match for PKG even a cost of 1 fails with -6. ShadowDialog is reset so the
		// earlier ExchangeFail cannot satisfy dialog().
		DataManager.getInstance().deleteMatchParcelable(PKG);
		ShadowDialog.reset();
		info.setCostLobbyBean(1);
		lobby.exchange(PKG, info);
		dialog(ExchangeFail.class).findViewById(R.id.failReturnButton).performClick();
		assertEquals("-6 ", reply("exchange"));
	}

	@Test
	public void getMatchRankRepliesTheRankingSliceOrNoMatch() throws Exception {
		// The arguments 1 and 2 must give "乙" and "丙" but not "甲", the entry that LuaTest's
		// activitytop with begin 0 and count 1 returns.
		lobby.getMatchRank(PKG, 7, 1, 2);
		String rank = reply("getMatchRank");
		assertTrue(rank, rank.startsWith("0 ") && rank.contains("乙") && rank.contains("丙") && !rank.contains("甲"));

		DataManager.getInstance().deleteMatchParcelable(PKG);
		lobby.getMatchRank(PKG, 7, 0, 2);
		assertEquals("-6 ", reply("getMatchRank"));
	}

	@Test
	public void getMatchRewardsPassesOnlyAnInGameRewardNotYetTaken() throws Exception {
		// The first query replies hasreward 1. Asking again sends a second queryawards but no
		// reply, since that reward was already passed on.
		lobby.getMatchRewards(PKG, 7);
		String reward = reply("getMatchRewards");
		assertTrue(reward, reward.startsWith("0 ") && reward.contains("\"hasreward\":1"));
		lobby.getMatchRewards(PKG, 7);
		assertTrue(Host.waitFor(() -> requests("queryawards") == 2));
		quiet();

		// For activity 14 the server is queried, yet nothing reaches the game.
		MatchParcelable notInGame = new MatchParcelable();
		notInGame.setActivityId(14);
		DataManager.getInstance().addMatchParcelable(PKG, notInGame);
		lobby.getMatchRewards(PKG, 7);
		assertTrue(Host.waitFor(() -> requests("queryawards") == 3));
		quiet();

		MatchParcelable ended = new MatchParcelable();
		ended.setActivityId(13);
		DataManager.getInstance().addMatchParcelable(PKG, ended);
		lobby.getMatchRewards(PKG, 7);
		// Activity 13 replies -9999, and no match at all replies -6.
		assertEquals("-9999 ", reply("getMatchRewards"));

		DataManager.getInstance().deleteMatchParcelable(PKG);
		lobby.getMatchRewards(PKG, 7);
		assertEquals("-6 ", reply("getMatchRewards"));

		// A successful code with data that is not JSON reaches the game as -7.
		DataManager.getInstance().getBinder(PKG).doReplyToClient(0, "getMatchRewards", "not json");
		assertEquals("-7 ", reply("getMatchRewards"));
	}

	@Test
	public void exitAndDisposeStopThePollingAndDisposeDropsTheGame() throws Exception {
		// After a reply, callbackOnExit must stop the queryawards polling: 40 idle seconds add no
		// request.
		lobby.getMatchRewards(PKG, 7);
		reply("getMatchRewards");
		lobby.callbackOnExit(PKG);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		Thread.sleep(300);
		assertEquals(1, requests("queryawards"));

		// Exiting before the reply arrives must stop the polling too, leaving two requests in all.
		lobby.getMatchRewards(PKG, 7);
		lobby.callbackOnExit(PKG);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		Thread.sleep(300);
		assertEquals(2, requests("queryawards"));

		// dispose also drops the match, so getMatchInfo gives -1 and getMatchRank stays silent.
		lobby.getMatchRewards(PKG, 7);
		assertTrue(Host.waitFor(() -> requests("queryawards") == 3));
		lobby.dispose(PKG);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		Thread.sleep(300);
		assertEquals(3, requests("queryawards"));
		assertEquals(-1, lobby.getMatchInfo(PKG).getActivityId());
		lobby.getMatchRank(PKG, 7, 0, 2);
		quiet();
	}

	@Test
	public void unbindingBringsTheLobbyUpAndDestroyingDisposesEveryWorker() throws Exception {
		// Unbinding starts AppActivity with showLoading 0, so no loading dialog opens.
		service.get().onUnbind(intent);
		Intent front = shadowOf(app).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), front.getComponent().getClassName());
		assertEquals(0, front.getIntExtra("showLoading", -1));

		// After destroy the match is gone and a reply through the old binder no longer reaches the
		// game. A new service is built so that @After has one to destroy.
		service.destroy();
		assertEquals(-1, lobby.getMatchInfo(PKG).getActivityId());
		DataManager.getInstance().getBinder(PKG).doReplyToClient(0, "getMatchRank", "");
		quiet();
		service = Robolectric.buildService(AIDLService.class, intent).create();
	}
}
