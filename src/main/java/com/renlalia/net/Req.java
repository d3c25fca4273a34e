/*
 * Sends form-encoded POST requests to the server's api path and turns each reply into IHttpRes
 * callbacks. Each postWithThread overload starts a new thread and calls post there, so callbacks
 * run off the caller's thread. toLua builds on the JSON-string overload to pass results to Lua
 * callback ids. post parses the body into a Result, picks onSuccess or onFailure by its code, then
 * calls onFinish and disconnects.
 */
package com.renlalia.net;

import com.renlalia.constant.Config;
import com.renlalia.constant.Const;
import com.renlalia.utils.StrUtil;
import com.renlalia.utils.ToastUtil;
import com.renlalia.utils.Util;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.StringWriter;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

//HTTP client for game
public class Req {
    /**
     * Returns 0 at once; the request and both Lua callbacks run later on the worker thread.
     */
    public static int toLua( final String action, String params, final int succCallback, final int failCallback){
            postWithThread(action, params, new IHttpRes() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, String inner_action, Result result) {
                    // Success passes Lua only the raw userdata string, not the whole reply.
                    Util.doCallBackToLua(succCallback, result.getData());
                }

                @Override
                public void onFailure(int statusCode, String inner_action) {
                    try {
                        // Failure hands Lua a JSON object such as
                        // {"action":"login","returncode":-1}; if building it throws, the bare
                        // action name is sent instead.
                        JSONObject failRet=new JSONObject();
                        failRet.put("action", inner_action);
                        failRet.put("returncode", statusCode);
                        Util.doCallBackToLua(failCallback, failRet.toString());
                    }catch (Exception e){
                        Util.doCallBackToLua(failCallback, inner_action);
                    }
                }

                @Override
                public void onFinish() {
                }
            });
        return 0;
    }
    /**
     * params is JSON object text whose top-level keys become form fields; nested objects or arrays
     * are passed on as their parsed JSON values.
     */
    public static int postWithThread(final String action, final String params, final IHttpRes res) {
        new Thread() {
            public void run() {
                try {
                    Map<String, Object> param = new HashMap<String, Object>();
                    if (!StrUtil.isEmpty(params)) {
                        JSONObject json = new JSONObject(params);
                        Iterator<String> keys = json.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            param.put(key, json.get(key));
                        }
                    }
                    Req.post(action, param, res);
                }catch (Exception e){
                    // A parse error means post is never called, so this path must report both the
                    // failure and onFinish itself.
                    res.onFailure(Const.ReturnCode.HTTP_REQUEST_EXCEPTION, action);
                    res.onFinish();
                }
            }

        }.start();
        return 0;
    }
    /**
     * The map is used by the worker thread as given, without a copy, so changing it after this
     * call races with the request.
     */
    public static int postWithThread(final String action, final Map<String, Object> params, final IHttpRes res) {
        new Thread() {
            public void run() {
                Req.post(action, params, res);
            }

        }.start();
        return 0;
    }

    public static int postWithThread(final String action, final IHttpRes res) {
        new Thread() {
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                Req.post(action, params, res);
            }

        }.start();
        return 0;
    }

    public static int post(final String action, Map<String, Object> params, IHttpRes res) {
        HttpRequest req = null;
        try {
            // With action "login" the URL is Config.HOST followed by "api/login"; no separator is
            // added after HOST.
            String url = Config.HOST + "api/" + action;
            req = new HttpRequest(url, "POST").form(params);

            // ok() is true only for HTTP 200; any other status is reported as SERVER_NOT_FOUND
            // without reading the body.
            if (req.ok()) {
                StringWriter outer = new StringWriter();
                req.receive(outer);
                String inner = outer.toString();

                Result result = new Result(inner);

                if (result.isSuccess()) {
                    // Success always reports status 0 rather than the HTTP status or the result
                    // code.
                    res.onSuccess(0, action, result);
                } else {
                    res.onFailure(result.getResultcode(), action);
                }
            } else {
                res.onFailure(Const.ReturnCode.SERVER_NOT_FOUND, action);
            }
            return 0;
        } catch (Exception e) {
            // HttpRequest wraps I/O errors in its own runtime exception, so the underlying cause
            // is checked to pick a toast message; other causes show no toast.
            Throwable rootCause = e.getCause();
            if (rootCause instanceof TimeoutException) {
                ToastUtil.showToastInThread("超时");
            }else if(rootCause instanceof ConnectException){
                ToastUtil.showToastInThread("网络异常，请检查您的网络");
            }
            res.onFailure(Const.ReturnCode.HTTP_REQUEST_EXCEPTION, action);
        } finally {
            // onFinish follows success, failure and exception alike, after the result callback.
            res.onFinish();
            if (null != req) {
                try {
                    req.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }
}
