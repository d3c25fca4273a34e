/*
 * Callback that receives each reward poll's result code and response data.
 */
package com.renlalia.service;

/**
 * 
 * @menu 赛场奖励回调接口
 *
 */
interface IRewardResponse {
	public void onResponse(int returnCode,String data);
}
