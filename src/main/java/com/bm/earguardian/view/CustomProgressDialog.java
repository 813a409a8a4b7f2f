package com.bm.earguardian.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.bm.earguardian.R;

/**
 * 加载提示框：转圈进度条和一行提示文字
 */
public class CustomProgressDialog extends Dialog {

    private TextView tv_loadingmsg;

    public CustomProgressDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        setContentView(R.layout.loading_dialog_view);
        tv_loadingmsg = (TextView) findViewById(R.id.tv_loadingmsg);
    }

    public static CustomProgressDialog createDialog(Context context) {
        return new CustomProgressDialog(context);
    }

    /** 设置提示文字 */
    public CustomProgressDialog setMessage(String strMessage) {
        tv_loadingmsg.setText(strMessage);
        return this;
    }

    /** 加载框没有标题栏，标题同样显示在提示文字处 */
    public CustomProgressDialog setTitile(String strTitle) {
        return setMessage(strTitle);
    }
}
