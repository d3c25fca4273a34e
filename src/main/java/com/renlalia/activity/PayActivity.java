/*
 * Confirmation screen for an order passed in the launching Intent. It looks up the BinderWorker
 * registered for the given package name and shows the user's nickname, diamond balance, product
 * name and price. Closing reports a cancel code back through that worker; buying hands an
 * ExchangeInfo to the worker to carry out the exchange.
 */
package com.renlalia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlalia.constant.Const;
import com.renlalia.lobby.bd.R;
import com.renlalia.model.DataManager;
import com.renlalia.model.ExchangeInfo;
import com.renlalia.model.LobbyOrderInfo;
import com.renlalia.model.User;
import com.renlalia.service.BinderWorker;
import com.renlalia.utils.ToastUtil;

public class PayActivity extends BaseActivity {
	private Button closeButton;
	private Button buyButton;
	private TextView nickname;
	private TextView userDiamond;
	private TextView productName;
	private TextView payDiamondNumber;

	private LobbyOrderInfo orderInfo;
	private BinderWorker worker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		closeButton = (Button) findViewById(R.id.closeButton);
		buyButton = (Button) findViewById(R.id.buyButton);
		nickname = (TextView) findViewById(R.id.nickname);
		userDiamond = (TextView) findViewById(R.id.userDiamond);
		productName = (TextView) findViewById(R.id.productName);
		payDiamondNumber = (TextView) findViewById(R.id.payDiamondNumber);

		orderInfo = getIntent().getParcelableExtra("orderInfo");
		String packageName = getIntent().getStringExtra("packageName");
		// The worker is keyed by the package name from the Intent, and it is the only channel this
		// screen uses to answer the caller.
		worker = DataManager.getInstance().getBinder(packageName);

		updateInfo();

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancelling replies with FAIL_EXCHANGE_CANCELED (-13) under the exchange method
				// name and an empty payload.
				worker.doReplyToClient(Const.ReturnCode.FAIL_EXCHANGE_CANCELED, Const.AIDLMethodName.AIDL_EXCHANGE, "");
				finish();
			}
		});

		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ToastUtil.showLoading("正在获取订单...");
				ExchangeInfo info = new ExchangeInfo();
				info.setAppid(orderInfo.getAppid());
				info.setAppkey(orderInfo.getAppkey());
				// The cast applies to the total price before the integer division by 100, so a
				// total of 650 gives a cost of 6, the same figure updateInfo() displays.
				int rmb = (int) orderInfo.getTotalPrice() / 100;
				info.setCostLobbyBean(rmb);
				info.setOrderId(orderInfo.getOrderId());
				// The product name is carried in the extra field of the exchange request.
				info.setExtra(orderInfo.getProductName());
				worker.exchange(info);
			}
		});
	}

	private void updateInfo() {
		User user = DataManager.getInstance().getUser();
		nickname.setText(user.getNickName());
		userDiamond.setText(user.kv().diamond() + "钻石");
		productName.setText(orderInfo.getProductName());
		payDiamondNumber.setText("" + ((int) orderInfo.getTotalPrice()) / 100);
	}
}
