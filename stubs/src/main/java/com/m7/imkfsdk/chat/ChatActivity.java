package com.m7.imkfsdk.chat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the 7moor SDK's chat screen: there is no chat service here, so it only shows who
 * would be chatting.
 */
public class ChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText("在线客服（替身，无客服服务）\n用户：" + getIntent().getStringExtra("userName"));
        setContentView(text);
    }
}
