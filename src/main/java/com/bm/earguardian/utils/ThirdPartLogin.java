/*
 * Runs social login through ShareSDK for WeChat, Sina Weibo and QQ. getInstanse stores the Context
 * on every call, but initializes the SDK and creates the singleton only once. Each login method
 * looks up its platform, attaches the same listener and starts a user request, and the result
 * arrives later on that listener. On success the token, avatar, name and id are copied into one
 * shared ThirdPartUser and passed to the static completion listener, if one is set.
 */
package com.bm.earguardian.utils;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.bm.corelibs.utils.ToastMgr;
import com.bm.earguardian.bean.ThirdPartUser;

import java.util.HashMap;

public class ThirdPartLogin {

    private static ThirdPartLogin login;
    /**
     * Replaced on every getInstanse call, so platform lookups use the most recently given Context.
     */
    private static Context context;
    /**
     * One object is reused and overwritten by each successful login, so a reference from
     * getUserInfo changes after a later login.
     */
    private ThirdPartUser userinfo = new ThirdPartUser();
    /**
     * Static and set apart from the instance; while it is null, results are only kept in userinfo.
     */
    private static onThirdPartCompleteListener mListener;

    public static void setOnThirdPartCompleteListener(onThirdPartCompleteListener listener) {
        mListener = listener;
    }

    public static ThirdPartLogin getInstanse(Context ctx) {
        context = ctx;
        if (login == null) {
            ShareSDK.initSDK(context);
            login = new ThirdPartLogin();
        }
        return login;
    }


    public interface onThirdPartCompleteListener {
        public void onThirdPartComplete(ThirdPartUser userInfo);
    }

    public void weChatLogin() {
        Platform weChat = ShareSDK.getPlatform(context, Wechat.NAME);
        weChat.SSOSetting(true);
        weChat.setPlatformActionListener(platformActionListener);
        // Returns at once; success, error or cancel arrives on platformActionListener.
        weChat.showUser(null);
    }

    public void weiboLogin() {
        Platform weibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
        weibo.SSOSetting(true);
        weibo.setPlatformActionListener(platformActionListener);
        weibo.showUser(null);
    }

    public void QQLogin() {
        Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
        qq.SSOSetting(true);
        qq.setPlatformActionListener(platformActionListener);
        qq.showUser(null);
    }

    public ThirdPartUser getUserInfo() {
        return this.userinfo;
    }

    private PlatformActionListener platformActionListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            Log.e("noisetag", "error");
            if (platform.getName().equals(Wechat.NAME)) {
                // Only a failed WeChat user-info request shows a message; other WeChat errors are
                // only logged.
                if (action == Platform.ACTION_USER_INFOR) {
                    ToastMgr.show("请安装微信客户端", 2);
                }
            }
            else {
                // For Weibo and QQ, any error shows the action code and the throwable's text.
                ToastMgr.show("login error:" + action + t.toString(), 10);
            }
        }

        @Override
        public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
            // Fields are read from the platform's stored data for the authorized account, not from
            // res.
            userinfo.accessToken = plat.getDb().getToken();  //连接令牌
            userinfo.avatar = plat.getDb().getUserIcon();  //取出用户头像链接地址
            userinfo.name = plat.getDb().getUserName();  //取出用户名字
            userinfo.userId = plat.getDb().getUserId();  //取出用户Id
            Log.e("noisetag", "userinfo.name:" + userinfo.name + "userinfo.userId:" + userinfo.userId);
            if (mListener != null) {
                mListener.onThirdPartComplete(userinfo);
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {
            // Cancel only shows a toast and logs; the completion listener is not called.
            ToastMgr.show("login cancel");
            Log.e("noisetag", "login cancel");
        }
    };
}
