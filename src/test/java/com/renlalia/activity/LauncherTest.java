/*
 * Each case starts the LobbyServer, runs LauncherActivity through Host.launch and checks where the
 * launch ends. @After stops the server and resets BDGameSDK.loginAnswer, because one case sets it
 * to -20 to cancel the sign-in.
 */
package com.renlalia.activity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;

import com.baidu.gamesdk.BDGameSDK;
import com.renlalia.constant.Config;
import com.renlalia.lobby.LobbyApplication;
import com.renlalia.lobby.bd.R;
import com.renlalia.model.DataManager;
import com.renlalia.model.User;
import com.renlalia.start.Host;
import com.renlalia.views.UpgradeDialog;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@After
	public void stopServer() {
		Host.server.stop();
		BDGameSDK.loginAnswer = 0;
	}

	@Test
	public void launchSignsInLogsInAndOpensTheGameScreenWithThePlayer() throws Exception {
		Host.startServer(null);
		Activity top = Host.launch();
		assertTrue(top instanceof AppActivity);
		assertSame(top, LobbyApplication.getInstance().getCurrentActivity());
		User user = DataManager.getInstance().getUser();
		// The expected player comes from the server's login: nickname "玩家" followed by the
		// chessid, 100 diamonds, and the token that Config holds afterwards.
		assertEquals("玩家" + Config.chessid, user.getNickName());
		assertEquals(100, user.kv().diamond());
		assertEquals(Config.chesstoken, user.getUserParcelable().getChesstoken());
	}

	@Test
	public void anOlderVersionShowsTheForcedUpgradeWhoseButtonOpensItsUrl() throws Exception {
		// A minimum of 9.0 is above the app's version 1.0.0, which LuaTest asserts, so the check
		// answers with the forced upgrade whose url is res/lobby-9.0.apk on the server.
		Host.startServer("9.0");
		Host.launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof UpgradeDialog && dialog.isShowing());
		dialog.findViewById(R.id.upgradeButton).performClick();
		Host.step();
		assertEquals(Host.server.url() + "res/lobby-9.0.apk", Host.opened.get(0).getDataString());
		// After the app is covered and resumed, the same dialog must still be the latest one and
		// still be showing.
		Host.leaveAndReturn();
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertTrue(dialog.isShowing());
	}

	@Test
	public void aFailedVersionCheckStillGoesOnToSignIn() throws Exception {
		// Stopping the server at once makes each request fail. logout clears any uid left from
		// earlier, so a non-null uid afterwards shows that the sign-in still ran.
		Host.startServer(null).stop();
		BDGameSDK.logout();
		Host.launch();
		assertTrue(Host.waitFor(() -> ShadowToast.showedToast("http request [login] fail:-999")));
		assertTrue(ShadowToast.showedToast("网络异常，请检查您的网络"));
		assertNotNull(BDGameSDK.getLoginUid());
	}

	@Test
	public void aCancelledSignInToastsAndCloses() throws Exception {
		Host.startServer(null);
		BDGameSDK.loginAnswer = -20;
		assertNull(Host.launch());
		assertTrue(ShadowToast.showedToast("取消登录"));
	}
}
