/*
 * Stand-in for the Cocos2d-x Lua bridge, and so for the game's Lua scripts (not rebuilt): it logs
 * each call and records it in calls as "handle:string" or "globalName:string".
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		return record(luaFunctionId + ":" + value);
	}

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		return record(luaFunctionName + ":" + value);
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		return 0;
	}

	private static int record(String call) {
		Log.i("Lua", call);
		calls.add(call);
		return 0;
	}
}
