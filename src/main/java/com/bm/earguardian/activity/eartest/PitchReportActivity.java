/*
 * Shows the result of a pitch test: a score and a suggestion are read from the launching Intent
 * into two text views, and the user can retry or share a screenshot. The navigation bar's share
 * icon opens a ShareDialog whose three icons report back to onClick. Each icon captures the window
 * with takeScreenShot, writes it to the fixed filename with savePic, then passes that same path to
 * showShare, so the save has to finish before the share is built. A Handler made with the activity
 * carries the success toast back from the share callback.
 */
package com.bm.earguardian.activity.eartest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bm.corelibs.utils.ToastMgr;
import com.bm.earguardian.R;
import com.bm.earguardian.activity.BaseActivity;
import com.bm.earguardian.logics.PitchRecordManage;
import com.bm.earguardian.view.NavigationBar;
import com.bm.earguardian.view.ShareDialog;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class PitchReportActivity extends BaseActivity implements View.OnClickListener {

	Context context = this;
	NavigationBar nav;
	Button btn_test_again;

	private PitchRecordManage manage = new PitchRecordManage();
	private int testId;
	private TextView tv_test_advise;
	private TextView tv_your_point;
	private String test_score;
	private String test_suggestion;

	private ShareDialog shareDialog;
	private String filename = Environment.getExternalStorageDirectory() + "/test.jpg";
	private boolean shareFromQQLogin = false;

	private Handler handler = new Handler();
	/**
	 * Shows the success toast. One instance is shared, so each completed Sina Weibo share posts
	 * the same task.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {

			ToastMgr.show("分享成功", 2);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// findViews must run before init and addListeners, because both use the view fields it
		// fills.
		setContentView(R.layout.activity_pitch_report);
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {

		nav = (NavigationBar) findViewById(R.id.navbar);
		btn_test_again = (Button) findViewById(R.id.btn_test_again);
		tv_test_advise = (TextView) findViewById(R.id.tv_test_advise);
		tv_your_point = (TextView) findViewById(R.id.tv_your_point);
	}

	@Override
	public void init() {

		nav.setTitle(getResources().getString(R.string.pitch_test));
		nav.setShareButtonListener(this);
		// Both extras are shown exactly as passed; this activity computes no score of its own.
		test_score = getIntent().getStringExtra("test_score");
		test_suggestion = getIntent().getStringExtra("test_suggestion");
		tv_test_advise.setText(test_suggestion);
		tv_your_point.setText(test_score);
		shareDialog = new ShareDialog(context);
	}

	@Override
	public void addListeners() {

		btn_test_again.setOnClickListener(this);
		nav.setShareButtonListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_test_again:

			// Starts a new pitch test and finishes this report, so Back from the new test does not
			// return here.
			intent = new Intent();
			intent.setClass(context, PitchTestActivity.class);
			startActivity(intent);
			finish();

			break;
		case R.id.iv_share:
			// The dialog's icons get this activity as their listener, so their taps come back to
			// this same switch under the iv_share_* cases.
			shareDialog.show();
			shareDialog.setQQListener(this);
			shareDialog.setSinaListener(this);
			shareDialog.setFriendListener(this);
			break;
		case R.id.iv_share_xinlang:

			// Screenshot first, then share: showShare points the share at filename, so the file
			// must already hold the new capture. Every share overwrites that one file.
			savePic(takeScreenShot(this), filename);
			showShare(true, "SinaWeibo", false);
			shareDialog.dismiss();
			break;

		case R.id.iv_share_zone:
			savePic(takeScreenShot(this), filename);
			showShare(true, "QZone", false);
			shareDialog.dismiss();
			break;

		case R.id.iv_share_friend:
			savePic(takeScreenShot(this), filename);
			showShare(true, WechatMoments.NAME, false);
			shareDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Captures the decor view's drawing cache and cuts the status bar off the top. With a
	 * 1080x1920 display and frame.top of 72, the result is 1080x1848, taken from y = 72 downward.
	 * The crop is made before destroyDrawingCache because it reads from the cache.
	 */
	private Bitmap takeScreenShot(Activity activity) {
		// View是你需要截图的View
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap drawingCache = view.getDrawingCache();

		// 获取状态栏高度
		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		Log.i("TAG", "" + statusBarHeight);

		// 获取屏幕长和高
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay()
				.getHeight();
		// 去掉状态栏
		Bitmap screenShot = Bitmap.createBitmap(drawingCache, 0, statusBarHeight, width, height
				- statusBarHeight);
		view.destroyDrawingCache();
		return screenShot;
	}

	/**
	 * Writes the bitmap as PNG, which is lossless, so the quality value 90 has no effect. Open or
	 * write errors are only printed, and the caller still goes on to share whatever file sits at
	 * the path.
	 */
	private void savePic(Bitmap bitmap, String strFileName) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(strFileName);
			if (null != fos) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
				fos.close();

			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a ShareSDK one-key share aimed at one named platform. It uses the app name as title,
	 * a fixed text and link, and the saved screenshot as the image, then shows it. Only Sina Weibo
	 * gets a toast at start and on completion.
	 */
	private void showShare(boolean silent, String platform, boolean captureView) {
		if (platform.equals("SinaWeibo")) {
			ToastMgr.show("正在分享", 2);
		}
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(context.getString(R.string.app_name));
		oks.setTitleUrl("http://baidu.com");
		String customText = "耳卫士" + "http://baidu.com";
		// 分享文本
		if (customText != null)
			oks.setText(customText);
		// 分享图片
		oks.setImagePath(filename);

		oks.setSilent(silent);

		oks.setShareFromQQAuthSupport(shareFromQQLogin);

		if (platform != null) {
			oks.setPlatform(platform);
		}
		// 令编辑页面显示为Dialog模式
		oks.setDialogMode();
		// 在自动授权时可以禁用SSO方式
		oks.disableSSOWhenAuthorize();
		// Errors and cancels are only logged.
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform plat, int action, Throwable t) {
				// 操作失败的处理代码
				System.out.println("onError" + action);
				t.printStackTrace();

			}

			@Override
			public void onComplete(Platform plat, int action,
					HashMap<String, Object> res) {
				// 成功的处理代码
				System.out.println("onComplete");
				// Only Sina Weibo gets a success toast. Posting through handler, which was
				// created on the main thread with the activity, puts the toast on that thread.
				if (platform.equals("SinaWeibo")) {

					handler.post(runnable);
				}
			}

			@Override
			public void onCancel(Platform plat, int action) {
				// 取消的处理代码
				System.out.println("onCancel");

			}
		});
		oks.show(context);
	}

}
