package com.bm.earguardian.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.bm.earguardian.R;

/**
 * 分享选择框：QQ空间、新浪微博、微信朋友圈，从屏幕底部弹出
 */
public class ShareDialog extends Dialog {

    public ShareDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.share_choose_dialog);
        getWindow().setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
    }

    public void setQQListener(View.OnClickListener listener) {
        findViewById(R.id.iv_share_zone).setOnClickListener(listener);
    }

    public void setSinaListener(View.OnClickListener listener) {
        findViewById(R.id.iv_share_xinlang).setOnClickListener(listener);
    }

    public void setFriendListener(View.OnClickListener listener) {
        findViewById(R.id.iv_share_friend).setOnClickListener(listener);
    }
}
