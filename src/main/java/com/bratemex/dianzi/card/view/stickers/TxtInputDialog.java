/*
 * A Dialog that asks for text, with a configurable title, hint and prefilled value. The setters
 * only store strings. show() calls super.show(), which runs onCreate on the first display to
 * inflate the layout and find the views. refreshView then pushes the stored strings into those
 * views. The cancel and confirm buttons forward to a ClickListener whose default methods just
 * dismiss the dialog.
 */
package com.bratemex.dianzi.card.view.stickers;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bratemex.dianzi.card.R;

/**
 * 输入文字的对话框
 */
public class TxtInputDialog extends Dialog
{
    /**
     * 对话框的标题
     */
    private TextView mTitleView;

    /**
     * 对话框标题的内容
     */
    private String mTitle = "添加文字";

    /**
     * 默认的输入文字内容
     */
    private String mDefaultTxt = "";

    /**
     * 文本输入框
     */
    private EditText mTxtView;

    /**
     * 输入文字的Hint提示
     */
    private String mHint = "请输入文字";

    /**
     * 取消按钮
     */
    private TextView mCancelView;

    /**
     * 确定按钮
     */
    private TextView mSureView;

    /**
     * 点击事件
     */
    private ClickListener mClickListener;

    public TxtInputDialog(@NonNull Context context)
    {
        // The theme comes from the TxtInputDialog style resource.
        super(context, R.style.TxtInputDialog);
    }

    private void initEvent()
    {
        mCancelView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // With no listener set, the buttons do nothing, not even dismiss.
                if (mClickListener != null)
                {
                    mClickListener.onCancelClick(TxtInputDialog.this);
                }
            }
        });

        mSureView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mClickListener != null)
                {
                    mClickListener.onSureClick(TxtInputDialog.this);
                }
            }
        });
    }

    private void initView()
    {
        // These lookups only work after setContentView, so onCreate must run them in that order.
        mTitleView = findViewById(R.id.txt_input_title);
        mTxtView = findViewById(R.id.txt_input_et);
        mCancelView = findViewById(R.id.txt_input_cancel);
        mSureView = findViewById(R.id.txt_input_sure);
    }

    /**
     * 刷新界面的显示
     */
    private void refreshView()
    {
        mTitleView.setText(mTitle);
        mTxtView.setHint(mHint);
        // Each show() resets the field to the default text, discarding anything typed during an
        // earlier display.
        mTxtView.setText(mDefaultTxt);
    }


    /**
     * 获取当前输入框的内容
     * @return  当前EditText内的文字内容
     */
    public String getContent()
    {
        // mTxtView is null until the first show() has run onCreate, so this needs the dialog to
        // have been shown.
        return mTxtView.getText().toString();
    }

    /**
     * 获取文字输入框的Hint提示
     * @return  文字输入框的Hint文字内容
     */
    public String getTxtInputHint()
    {
        return mHint;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_input_txt);
        initView();

        initEvent();
    }

    /**
     * 设置点击事件
     * @param listener  点击事件的接口
     * @return  Dialog本身
     */
    public TxtInputDialog setClickListener(ClickListener listener)
    {
        mClickListener = listener;
        return this;
    }

    /**
     * 设置默认的输入内容
     * @param text  待输入框显示的文字
     * @return  Dialog本身
     */
    public TxtInputDialog setTxtInputDefaultTxt(String text)
    {
        mDefaultTxt = text;
        return this;
    }

    /**
     * 设置文字输入框的Hint提示
     * @param text    文字输入框的Hint文字
     * @return Dialog本身
     */
    public TxtInputDialog setTxtInputHint(String text)
    {
        mHint = text;
        return this;
    }

    /**
     * 设置显示的标题
     * @param text  标题内容
     * @return  当前Dialog对象
     */
    public TxtInputDialog setTxtInputTitle(String text)
    {
        mTitle = text;
        return this;
    }

    @Override
    public void show()
    {
        super.show();
        // This runs after super.show() because the views exist only once onCreate has executed.
        // Strings set after showing appear on the next show().
        refreshView();
    }

    /**
     * 点击事件接口
     */
    public static class ClickListener
    {
        /**
         * 点击取消按钮后的回调方法
         * @param dialog    当前的Dialog
         */
        public void onCancelClick(Dialog dialog)
        {
            // Subclasses can override either callback alone. Keep the dismiss call if the dialog
            // should still close.
            dialog.dismiss();
        }

        /**
         * 点击确定按钮后的回调方法
         * @param dialog    当前的Dialog
         */
        public void onSureClick(TxtInputDialog dialog)
        {
            // Receives the concrete TxtInputDialog, so an override can call getContent before
            // dismissing.
            dialog.dismiss();
        }
    }
}
