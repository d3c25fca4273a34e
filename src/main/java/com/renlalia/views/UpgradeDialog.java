/*
 * Shows a dialog that the back key can't dismiss, whose single button starts an ACTION_VIEW intent
 * for the "url" read from the JSON given to the constructor.
 */
package com.renlalia.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.renlalia.lobby.bd.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 强制升级对话框：data为checkversion的返回内容，按钮打开其中的url
 */
public class UpgradeDialog extends Dialog {
	private String url = "";

	public UpgradeDialog(Context context, String data) {
		super(context);
		// If the JSON fails to parse or lacks "url", the exception is printed and url keeps its
		// initial empty value.
		try {
			url = new JSONObject(data).getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Back presses don't close it, so the button is the only control left.
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade);
		findViewById(R.id.upgradeButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
	}
}
