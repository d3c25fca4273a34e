/*
 * Shows a success dialog for a diamond exchange. On creation it hides the loading indicator, shows
 * the ExchangeInfo cost with "钻石" appended, and shows its extra text as the product. The return
 * button sends SUCC under the key "exchange" with empty data to the BinderWorker that DataManager
 * held for the package name at construction. It then finishes the owner if the owner is a
 * PayActivity.
 */
package com.renlalia.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renlalia.activity.PayActivity;
import com.renlalia.constant.Const;
import com.renlalia.lobby.bd.R;
import com.renlalia.model.DataManager;
import com.renlalia.model.ExchangeInfo;
import com.renlalia.service.BinderWorker;
import com.renlalia.utils.ToastUtil;

public class ExchangeSucc extends Dialog {
	private Context owner;
	private ExchangeInfo info;
	private BinderWorker stub;

	public ExchangeSucc(Context context, ExchangeInfo info, String packageName) {
		super(context);
		this.owner = context;
		this.info = info;
		stub = DataManager.getInstance().getBinder(packageName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paysucc);
		ToastUtil.hideLoading();
		((TextView) findViewById(R.id.succDiamond)).setText(info.getCostLobbyBean() + "钻石");
		((TextView) findViewById(R.id.succProduct)).setText(info.getExtra());
		Button returnButton = (Button) findViewById(R.id.succReturnButton);
		returnButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// With no worker registered for the package the reply is skipped, but the owner
				// still finishes.
				if (null != stub) {
					stub.doReplyToClient(Const.ReturnCode.SUCC, "exchange", "");
				}
				if (owner instanceof PayActivity) {
					((PayActivity) owner).finish();
				}
			}
		});
	}
}
