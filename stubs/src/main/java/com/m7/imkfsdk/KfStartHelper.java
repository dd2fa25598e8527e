package com.m7.imkfsdk;

import android.content.Context;
import android.content.Intent;

import com.m7.imkfsdk.chat.ChatActivity;
import com.moor.imkf.IMChatManager;
import com.moor.imkf.listener.IMoorImageLoader;
import com.moor.imkf.utils.YKFUtils;

/**
 * Stand-in for the 7moor customer-service SDK's KfStartHelper (com.m7.imkfsdk, not served
 * here): initSdkChat opens the chat stand-in screen for the user.
 */
public class KfStartHelper {
    private static final KfStartHelper INSTANCE = new KfStartHelper();
    private IMoorImageLoader imageLoader;

    public static KfStartHelper getInstance() {
        return INSTANCE;
    }

    /** The loader the chat screens would load message images with. */
    public void setImageLoader(IMoorImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void initSdkChat(String accessId, String userName, String userId) {
        Context context = YKFUtils.getInstance().getApplication();
        // Opens the chat screen at once. The 7moor SDK first connects to its service with accessId
        // and opens the chat only on success.
        context.startActivity(new Intent(context, ChatActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("accessId", accessId)
                .putExtra("userName", userName)
                .putExtra("userId", userId)
                .putExtra("userParams", IMChatManager.getInstance().getUserOtherParams()));
    }
}
