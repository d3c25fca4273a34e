/*
 * Startup screen that chains several asynchronous steps: a version check against the server, then
 * either a forced upgrade dialog or BDGameSDK initialization, then SDK login, then the game's own
 * login and user fetch, and finally a switch to AppActivity. The version-check callback does not
 * touch the UI itself. It packs forced, url and the raw response into a Bundle and posts it to
 * mHandler, which decides the branch. Login ids and tokens are written into Config's static
 * fields, where later requests read them. An SDK init or login failure, including a cancelled
 * login, finishes the activity.
 */
package com.renlalia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.renlalia.constant.Config;
import com.renlalia.lobby.bd.R;
import com.renlalia.model.DataManager;
import com.renlalia.net.IHttpRes;
import com.renlalia.net.Req;
import com.renlalia.net.Res;
import com.renlalia.net.Result;
import com.renlalia.utils.LuaWrapper;
import com.renlalia.utils.ToastUtil;
import com.renlalia.views.UpgradeDialog;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class LauncherActivity extends BaseActivity {
    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * binds to the main looper and handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            int forced = b.getInt("forced");
            String url = b.getString("url");
            String data = b.getString("data");

            // Only a forced flag of 1 together with a non-empty url blocks startup: the dialog
            // receives the raw response and SDK init is not started. For example, forced 1 with
            // url "" still goes on to initBDSDK().
            if (forced == 1 && url != null && !url.isEmpty()) {
                UpgradeDialog dialog = new UpgradeDialog(LauncherActivity.this, data);
                dialog.show();
            } else {
                // Every other result, including a failed check, continues with SDK initialization
                // on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initBDSDK();
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
        ToastUtil.showLoading("正在检测版本...");
        checkVersion();
    }

    private void checkVersion() {
        // 检测游戏版本
        Map<String, Object> params = new HashMap<String, Object>();
        String version = LuaWrapper.getVersion();

        // 构建类型2时去掉版本号的首字符
        if (Config.buildType == 2) {
            params.put("version", version.substring(1, version.length()));
        } else {
            params.put("version", version);
        }

        Req.postWithThread("checkversion", params, new IHttpRes() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, String action, Result result) {
                ToastUtil.hideLoading();
                // These defaults mean a response that fails to parse takes the non-forced branch.
                // If "forced" parses but "url" does not, url stays empty and startup still
                // continues.
                int forced = 0;
                String url = "";
                try {
                    JSONObject versionData = new JSONObject(result.getData());
                    forced = versionData.getInt("forced");
                    url = versionData.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Message msg = Message.obtain();
                Bundle d = new Bundle();
                d.putInt("forced", forced);
                d.putString("url", url);
                // The unparsed server payload is passed on so the upgrade dialog is built from the
                // full response.
                d.putString("data", result.getData());
                msg.setData(d);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, String result) {
                ToastUtil.hideLoading();
                Message msg = Message.obtain();
                Bundle d = new Bundle();
                // A failed version check is treated like a non-forced result, so a network error
                // does not stop login.
                d.putInt("forced", 0);
                d.putString("url", "");
                msg.setData(d);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void initBDSDK() {
        // 创建BDGameSDKSettings对象，用于设置SDK的相关参数配置
        BDGameSDKSetting mBDGameSDKSetting = new BDGameSDKSetting();
        mBDGameSDKSetting.setAppID(Config.BaiduAppid);
        // 比如百度移动游戏在"设置"中查看
        mBDGameSDKSetting.setAppKey(Config.BaiduAppKey);
        // 比如百度移动游戏在"设置"中查看
        if (Config.buildType == 0) {
            mBDGameSDKSetting.setDomain(BDGameSDKSetting.Domain.DEBUG);
        } else {
            mBDGameSDKSetting.setDomain(BDGameSDKSetting.Domain.RELEASE);
        }
        // 设置横屏
        mBDGameSDKSetting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);

        BDGameSDK.init(LauncherActivity.this, mBDGameSDKSetting, new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                // 初始化结果回调
                // 注：必须收到代表初始化成功的resultCode，
                //    才能继续使用BDGameSDK接口
                switch (resultCode) {
                case 0:
                    // 初始化成功
                    BDGameSDK.getAnnouncementInfo(LauncherActivity.this); // 获取公告数据
                    startBaiduLogin();
                    break;
                default:
                    // 初始化失败
                    Toast.makeText(LauncherActivity.this, "启动失败", Toast.LENGTH_LONG).show();
                    finish();
                    break;
                }
            }
        });
    }

    public void startBaiduLogin() {
        // 创建登录回调
        BDGameSDK.login(new IResponse<Void>() {
            @Override
            public void onResponse(int resultCode, String resultDesc, Void extraData) {
                switch (resultCode) {
                // Code -20 means the user cancelled. That code and every code other than 0 close
                // the launcher.
                case -20:
                    // 登录取消
                    ToastUtil.showToastInThread("取消登录");
                    finish();
                    break;
                case 0:
                    // 当前用户登录ID等信息会由SDK自动保存
                    // 游戏可以直接调用BDGameSDK.getLoginUid()等来获取当前用户信息
                    Config.baiduid = BDGameSDK.getLoginUid();
                    Config.baiduToken = BDGameSDK.getLoginAccessToken();
                    doLogin();
                    break;
                default:
                    // 登录失败
                    ToastUtil.showToastInThread("登录失败");
                    finish();
                    break;
                }
            }
        });
    }

    private void doLogin() {
        ToastUtil.showLoading("努力加载中，请稍后....");
        Map<String, Object> jsonParams = new HashMap<String, Object>();
        jsonParams.put("bdid", Config.baiduid);
        jsonParams.put("bdtoken", Config.baiduToken);
        Req.postWithThread("login", jsonParams, new Res(this) {
            @Override
            public void onSuccess(int statusCode, String action, Result result) {
                // If the reply has no user data or a field is missing, the chess id and token keep
                // their previous values and the flow still goes on to fetch user info.
                JSONObject userdata = result.getUserData();
                if (userdata != null) {
                    try {
                        Config.chessid = userdata.getString("chessid");
                        Config.chesstoken = userdata.getString("chesstoken");
                        DataManager.getInstance().getUser().setChessid(Config.chessid);
                        DataManager.getInstance().getUser().setChesstoken(Config.chesstoken);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // 获取用户信息后打开主界面
                Req.postWithThread("chessusers", new Res(LauncherActivity.this) {
                    @Override
                    public void onSuccess(int statusCode, String action, Result result) {
                        // The base Res handling runs first. Then AppActivity is opened and the
                        // launcher is finished, so Back does not return to it.
                        super.onSuccess(statusCode, action, result);
                        Intent intent = new Intent(LauncherActivity.this, AppActivity.class);
                        startActivity(intent);
                        LauncherActivity.this.finish();
                    }
                });
            }
        });
    }

}
