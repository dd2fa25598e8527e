/*
 * Singleton that sets up the Moor chat SDK once and starts chats or unread-count queries for the
 * current user. The first getInstance call creates the instance through the holder class; that
 * selects the request host and installs ChatImageLoader. Before a chat opens, app, device and user
 * details are sent as extra parameters. Both entry points name the user the same way: the username
 * for login type "1", the nickname otherwise, together with the user id.
 */
package com.bratemex.dianzi.card.kefu;

import android.os.Build;

import com.bratemex.dianzi.card.App;
import com.bratemex.dianzi.card.manager.AppSession;
import com.bratemex.dianzi.card.loginAndVip.model.User;
import com.m7.imkfsdk.KfStartHelper;
import com.moor.imkf.IMChatManager;
import com.moor.imkf.requesturl.RequestUrl;

import org.json.JSONException;
import org.json.JSONObject;
import com.bratemex.dianzi.card.R;

public class KefuManager {
    private KfStartHelper helper;

    private KefuManager() {
        initSdk();
    }

    public static KefuManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Turns a login type code from "1" to "6" into a readable label; any other code gets the
     * unknown label. A null code would throw in the string switch.
     */
    private String loginTypeName(String loginType) {
        switch (loginType) {
            case "1":
                return "账号登录";
            case "2":
                return "微信登录";
            case "3":
                return "QQ登录";
            case "4":
                return "华为账号登录";
            case "5":
                return "手机号登录";
            case "6":
                return "验证码登录";
            default:
                return "未知";
        }
    }


    private void initSdk() {
        helper = KfStartHelper.getInstance();
        // Selects the SDK's TENCENT_REQUEST base URL setting.
        RequestUrl.setRequestBasic(RequestUrl.TENCENT_REQUEST);
        helper.setImageLoader(new ChatImageLoader());
    }


    private void setUserParams(User user) {
        try {
            // Each key is the label under which its value is stored. The values come from app
            // constants, Build fields and the current user.
            JSONObject json = new JSONObject();
            json.put("包名", "com.bratemex.dianzi.card");
            json.put("App版本", "v2.2.7");
            json.put("App名称", App.getContext().getString(R.string.app_name));
            json.put("公司", App.getContext().getString(R.string.comp_name));
            json.put("渠道", App.getContext().getString(R.string.app_channel_name));
            json.put("手机型号", Build.MODEL);
            json.put("手机类型", Build.BRAND);
            json.put("手机系统版本", Build.VERSION.RELEASE);
            json.put("AndroidSDK", Build.VERSION.SDK_INT);
            json.put("用户ID", user.getId());
            json.put("用户名", user.getUsername());
            json.put("用户昵称", user.getNickName());
            // VIP status is read when the chat starts, so it reflects the session at that moment.
            json.put("会员用户", AppSession.getInstance().isVip() ? "是" : "不是");
            json.put("用户登录方式", loginTypeName(user.getLoginType()));
            IMChatManager.getInstance().setUserOtherParams("", json, false, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void queryUnreadCount(IMChatManager.HttpUnReadListen unReadListen) {
        // No query is made for a logged-out user, and the listener is not called in that case.
        if (!AppSession.getInstance().isLogin()) return;
        User user = AppSession.getInstance().getUser();
        // Login type "1" uses the username and any other type uses the nickname, matching
        // startChat so both calls refer to the same chat user.
        String userName = "1".equals(user.getLoginType()) ? user.getUsername() : user.getNickName();
        IMChatManager.getInstance().getMsgUnReadCountFromService("YOUR_7MOOR_ACCESS_ID", userName, user.getId(), unReadListen);
    }

    public void startChat() {
        // No login check is made here, so callers need a logged-in user.
        User user = AppSession.getInstance().getUser();
        setUserParams(user);
        String userName = "1".equals(user.getLoginType()) ? user.getUsername() : user.getNickName();
        helper.initSdkChat("YOUR_7MOOR_ACCESS_ID", userName, user.getId());
    }

    private static class SingletonHolder {
        /**
         * Created on the first access to SingletonHolder; class initialization in the JVM makes
         * that happen once.
         */
        private static final KefuManager INSTANCE = new KefuManager();
    }
}
