package com.renlalia.lobby;

import com.renlalia.model.ExchangeInfo;
import com.renlalia.model.IResponse;
import com.renlalia.model.LobbyOrderInfo;
import com.renlalia.model.MatchParcelable;
import com.renlalia.model.UserParcelable;

interface ILobbyAIDL {
	void init(String packageName, IResponse response);
	UserParcelable getUserInfo();
	MatchParcelable getMatchInfo(String packageName);
	void gotoShop(String packageName);
	void callbackOnExit(String packageName);
	void dispose(String packageName);
	void pay(String packageName, in LobbyOrderInfo orderInfo, String debugCallBackUrl);
	void exchange(String packageName, in ExchangeInfo info);
	void getMatchRank(String packageName, int appid, int begin, int count);
	void getMatchRewards(String packageName, int appid);
}
