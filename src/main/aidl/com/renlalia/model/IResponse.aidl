package com.renlalia.model;

interface IResponse {
	void onResponse(int returnCode, String resKey, String data);
}
