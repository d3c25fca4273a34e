/*
 * Host.startServer sets Config.HOST before Host.launch runs. Afterwards show() prints any new
 * toasts, and an UpgradeDialog that is showing has its texts printed and its first button pressed.
 * Host.step then moves the resulting intent into Host.opened before those intents are listed. The
 * server is stopped last.
 */
package com.renlalia.start;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renlalia.constant.Config;
import com.renlalia.model.DataManager;
import com.renlalia.model.User;
import com.renlalia.views.UpgradeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: runs it as a phone starts it, with Robolectric as the host, against the lobby
 * stand-in, and prints what a user would see. -Dlobby.minVersion sets the stand-in's minimum version.
 */
@RunWith(RobolectricTestRunner.class)
public class LobbyStart {
	/**
	 * Number of toasts already printed, so each show() handles only those shown since its previous
	 * call.
	 */
	private int toasts;

	@Test
	public void start() throws Exception {
		Host.startServer(System.getProperty("lobby.minVersion"));
		System.out.println("lobby stand-in: " + Config.HOST);
		Activity top = Host.launch();
		show();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof UpgradeDialog && dialog.isShowing()) {
			System.out.println("dialog: " + words(dialog.getWindow().getDecorView()));
			Button button = find(dialog.getWindow().getDecorView());
			System.out.println("press: " + button.getText());
			button.performClick();
			Host.step();
		}
		show();
		System.out.println("on top: " + (top == null ? "nothing" : top.getClass().getName()));
		for (android.content.Intent intent : Host.opened) {
			System.out.println("opened: " + intent.getAction() + " " + intent.getData());
		}
		User user = DataManager.getInstance().getUser();
		// kv() stays null when the user data had no kv, as ModelTest's missing-key case shows; the
		// player line is skipped then.
		if (user.kv() != null) {
			System.out.println("player: " + user.getNickName() + " (chessid " + Config.chessid + "), "
					+ user.kv().diamond() + " diamonds");
		}
		Host.server.stop();
	}

	private void show() {
		while (toasts < ShadowToast.shownToastCount()) {
			toasts++;
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * Depth-first concatenation of the text of each TextView, each in brackets. A Button is a
	 * TextView, so its label is included and its children are not searched.
	 */
	private static String words(View view) {
		if (view instanceof TextView) {
			return "[" + ((TextView) view).getText() + "]";
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(words(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}

	/**
	 * Returns the first Button found in depth-first order, or null when the tree has none.
	 */
	private static Button find(View view) {
		if (view instanceof Button) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button button = find(((ViewGroup) view).getChildAt(i));
				if (button != null) {
					return button;
				}
			}
		}
		return null;
	}
}
