package com.moor.imkf;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the 7moor SDK's IMChatManager (com.moor.imkf, not served here). The user's extra
 * parameters are kept for the chat stand-in; the unread count is asked of the backend stand-in
 * (path kefu/unreadCount of the "backend.url" setting).
 */
public class IMChatManager {
    private static final IMChatManager INSTANCE = new IMChatManager();
    private final OkHttpClient client = new OkHttpClient();
    private String userOtherParams = "";

    public interface HttpUnReadListen {
        void getUnRead(int count);
    }

    public static IMChatManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the user's extra parameters; the listener (may be null) is not called by the stand-in. */
    public void setUserOtherParams(String customField, JSONObject params, boolean update, Object listener) {
        userOtherParams = params == null ? "" : params.toString();
    }

    public String getUserOtherParams() {
        return userOtherParams;
    }

    /** Answers the user's unread message count to the listener on the main thread; nothing on failure. */
    public void getMsgUnReadCountFromService(String accessId, String userName, String userId, HttpUnReadListen listener) {
        HttpUrl url = HttpUrl.get(System.getProperty("backend.url", "http://127.0.0.1:8470/")).resolve("kefu/unreadCount");
        FormBody body = new FormBody.Builder()
                .add("accessId", accessId)
                .add("userName", userName == null ? "" : userName)
                .add("userId", userId == null ? "" : userId)
                .build();
        client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    if (!r.isSuccessful()) return;
                    JsonObject json = JsonParser.parseString(r.body().string()).getAsJsonObject();
                    int count = json.get("count").getAsInt();
                    new Handler(Looper.getMainLooper()).post(() -> listener.getUnRead(count));
                }
            }
        });
    }
}
