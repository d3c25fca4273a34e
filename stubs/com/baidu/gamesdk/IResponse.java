/*
 * Stand-in for the Baidu game SDK's result callback (the SDK can't be had here).
 */
package com.baidu.gamesdk;

public interface IResponse<T> {
	void onResponse(int resultCode, String resultDesc, T extraData);
}
