/*
 * Shows the outcome of a pure-tone hearing test. Two ear lists of ProfessionToneBean arrive as
 * serializable Intent extras; they are sorted, drawn on a CustomPureTestView and scored per ear
 * from the 500, 1000 and 2000 Hz readings. The left, right and mean scores are shown at once and
 * also sent through PureToneManager. The reply arrives in onResponse or onErrResponse, and either
 * one closes the loading dialog opened in init. A successful reply fills the advice text and posts
 * an EventBusBean. Restart, Back and the three share icons all go through onClick, and sharing
 * saves a screenshot whose path is handed to ShareSDK.
 */
package com.bm.earguardian.activity.eartest;

import android.app.Activity;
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

import com.android.volley.VolleyError;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.ToastMgr;
import com.bm.earguardian.R;
import com.bm.earguardian.activity.BaseActivity;
import com.bm.earguardian.bean.BaseData;
import com.bm.earguardian.bean.EventBusBean;
import com.bm.earguardian.bean.ProfessionToneBean;
import com.bm.earguardian.logics.PureToneManager;
import com.bm.earguardian.utils.PersonalHelper;
import com.bm.earguardian.view.CustomPureTestView;
import com.bm.earguardian.view.NavigationBar;
import com.bm.earguardian.view.ShareDialog;

import de.greenrobot.event.EventBus;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ProfessionToneFinishActivity extends BaseActivity implements
		View.OnClickListener, BaseLogic.NListener<BaseData> {

	private NavigationBar navBar;

	private TextView tv_leftscore;
	private TextView tv_rightscore;
	private TextView tv_average_score;
	private TextView tv_puretone_advice;

	private ArrayList<ProfessionToneBean> leftlist;
	private ArrayList<ProfessionToneBean> rightlist;
	private CustomPureTestView ctv_result;
	/**
	 * These three stay 0 when either list is missing, and are sent to the server as 0 in that
	 * case.
	 */
	private float leftpoint;
	private float rightpoint;
	private float averagepoint;

	private Button btn_restart;

	private PureToneManager manager = new PureToneManager();

	private ShareDialog shareDialog;
	private String filename = Environment.getExternalStorageDirectory() + "/test.jpg";
	private boolean shareFromQQLogin = false;
	/**
	 * Created with the activity on its thread; the share callback posts runnable through it so the
	 * toast runs there.
	 */
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listentonefinish);

		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		navBar = (NavigationBar) findViewById(R.id.navbar);
		btn_restart = (Button) findViewById(R.id.btn_puretest_restart);
		ctv_result = (CustomPureTestView) findViewById(R.id.cp_interesttonefinish);
		tv_leftscore = (TextView) findViewById(R.id.tv_left_score);
		tv_rightscore = (TextView) findViewById(R.id.tv_right_score);
		tv_average_score = (TextView) findViewById(R.id.tv_average_score);
		tv_puretone_advice = (TextView) findViewById(R.id.tv_puretone_advise);

	}

	@Override
	public void init() {
		navBar.setTitle("听阀测试");
		// A tap on the back control reaches onClick as ll_back_operate, which starts a new test
		// instead of only closing this screen.
		navBar.setBackListener(this);
		shareDialog = new ShareDialog(this);
		Intent intent = getIntent();
		ToastMgr.show("纯音测试已完成");
		leftlist = (ArrayList<ProfessionToneBean>) intent
				.getSerializableExtra("LeftEar");
		rightlist = (ArrayList<ProfessionToneBean>) intent
				.getSerializableExtra("RightEar");
		// Both lists must be present to draw or score anything. If either is null, the chart is
		// left empty and the three scores stay 0.
		if (leftlist != null && rightlist != null) {
			// Sorting here fixes the index positions that calutelateResult reads from.
			Collections.sort(leftlist);
			Collections.sort(rightlist);
			ctv_result.setPoint(true);
			ctv_result.hidePoint();
			ctv_result.setData(leftlist, rightlist);
			leftpoint = calutelateResult(leftlist);
			rightpoint = calutelateResult(rightlist);
			tv_leftscore.setText(leftpoint + "");
			tv_rightscore.setText(rightpoint + "");
			// The mean of the two ear scores keeps its fraction: left 9.0 and right 8.0 give 8.5.
			averagepoint = (leftpoint + rightpoint) / 2;
			tv_average_score.setText(averagepoint + "");
		}
		// The dialog stays up until onResponse or onErrResponse dismisses it. The request is sent
		// even when the lists were missing, with every score at 0.
		loadingDialog.show();
		manager.getPureToneResult(PersonalHelper.getInstance(this).getUserId(),
				leftpoint, rightpoint, averagepoint, "0", this);
		ProfessionToneBean beandelete = new ProfessionToneBean();	
		 beandelete.deleteListenTone();
	}


	@Override
	public void addListeners() {
		btn_restart.setOnClickListener(this);
		// The share icon has its own listener that only opens the dialog. The dialog's icons then
		// report to this activity's onClick.
		navBar.setShareButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareDialog.show();
				shareDialog.setQQListener(ProfessionToneFinishActivity.this);
				shareDialog.setSinaListener(ProfessionToneFinishActivity.this);
				shareDialog.setFriendListener(ProfessionToneFinishActivity.this);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_puretest_restart:
			intent = new Intent(this, PureToneTestActivity.class);
			startActivity(intent);
			finish();
			break;
		// Back behaves like the restart button: it opens a new pure-tone test and finishes this
		// screen.
		case R.id.ll_back_operate:
			intent = new Intent(this, PureToneTestActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.iv_share_xinlang:
			
			
			// The screenshot has to be saved before showShare runs, because the share reads its
			// image from filename. Each share overwrites that file.
			savePic(takeScreenShot(this),
					filename); 
			showShare(true, "SinaWeibo", false); 
			shareDialog.dismiss();
			break;

		case R.id.iv_share_zone:
			
			savePic(takeScreenShot(this),
							filename); 
			showShare(true, "QZone", false); 
			shareDialog.dismiss();
			break;
		case R.id.iv_share_friend:
			savePic(takeScreenShot(this),
					filename); 
			showShare(true, WechatMoments.NAME, false); 
			shareDialog.dismiss();
			break;
		default:
			break;
		}
	}
	/**
	 * PNG is lossless, so the quality of 90 has no effect. Errors are only printed, and the share
	 * still goes ahead with whatever file exists.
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
	 * Crops the status bar from the top of the window capture. For a 720x1280 display with a 50 px
	 * bar, the image is 720x1230 taken from y = 50. The cache is released only after the crop,
	 * since the crop reads from it.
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
	 * Sends a fixed text and link plus the saved screenshot to the named platform, with the silent
	 * and QQ-login flags as given. Only Sina Weibo toasts while sharing.
	 */
	private void showShare(boolean silent, String platform, boolean captureView) {
		if (platform.equals("SinaWeibo")) {
			ToastMgr.show("正在分享", 2);
		}
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(getString(R.string.app_name));
		oks.setTitleUrl("http://baidu.com");
		String customText = "耳卫士" + "http://baidu.com";
		// 分享文本
		if (customText != null)
			oks.setText(customText);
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
		// Error and cancel are only logged.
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
				// Only Sina Weibo gets a success toast, posted through handler so it runs on the
				// main thread.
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
		oks.show(this);
	}
	/**
	 * This field is declared after showShare, but as an instance field it is set during
	 * construction, before any share callback can run.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {

			ToastMgr.show("分享成功", 2);
		}
	};
	/**
	 * 计算高频，低频，中频的平均分
	 */
	private float calutelateResult(ArrayList<ProfessionToneBean> list) {
		// Stays 0 unless the list is non-null and holds exactly ten entries.
		float result = 0;
		int point500;
		int point2000;
		int point1000;
		int all;
		// Only a list of exactly 10 readings is scored, and any other size or null gives 0. After
		// sorting by column (125, 250, 500, 1000, ... 8000 Hz), indices 3, 5 and 2 hold 1000, 2000
		// and 500 Hz.
		if (list != null && list.size() == 10) {
			int db1000 = list.get(3).getYDb(); // 1000HZ
			int db2000 = list.get(5).getYDb(); // 2000
			int db500 = list.get(2).getYDb();// 500

			point500 = calculatePoint(db500);
			point2000 = calculatePoint(db2000);
			point1000 = calculatePoint(db1000);

			// Integer division drops the remainder before the value widens to float. Points 10, 9
			// and 9 sum to 28 and give 9, so an ear score is always a whole number from 0 to 10.
			all = point500 + point2000 + point1000;
			result = all / 3;
		}
		return result;

	}

	/**
	 * 计算分贝的分
	 */
	private int calculatePoint(int dbvalue) {
		// Lower thresholds score higher, in uneven steps of 10, 9, 8, 7, then 5, 2, 1. For
		// example, 30 dB falls in the 26 to 40 band and scores 8. A negative value matches no band
		// and leaves 0.
		int result = 0;
		if (dbvalue >= 0 && dbvalue <= 9) {
			result = 10;
		} else if (dbvalue >= 10 && dbvalue <= 25) {
			result = 9;
		} else if (dbvalue >= 26 && dbvalue <= 40) {
			result = 8;
		} else if (dbvalue >= 41 && dbvalue <= 55) {
			result = 7;
		} else if (dbvalue >= 56 && dbvalue <= 70) {
			result = 5;
		} else if (dbvalue >= 71 && dbvalue <= 90) {
			result = 2;
		} else if (dbvalue > 90) {
			result = 1;
		}
		return result;
	}

	/**
	 * 计算综合分数的评语
	 */
	private String calculateResult(float point) {
		String result = "";
		// The float is truncated before the comparisons, so 8.9 selects the 8 band. A value above
		// 10 or below 1 gets the empty string.
		int points = (int) point;

		if (points == 10) {
			result = "请继续保护好你的金耳朵，避免长时间待在有害噪音区，可以继续购买一些高级的音响设备来继续训练你耳朵";
		} else if (points < 10 && points >= 9) {
			result = "你可以再做适当训练，你也就成为金耳朵了";
		} else if (points < 9 && points >= 8) {
			result = "建议你改变一些不良习惯，不要长时间大音量地听音乐，避开重度噪音区， （ 注意饮食一些有益于听力的食物，如 ： 1.富含胡萝卜素的食物，比如胡萝卜、木瓜、南瓜等，2、富含锌的食物，比如芝麻、核桃、花生、大豆、糙米，3、富含镁的食物，4、富含维生素 D 和钙的食物）";
		} else if (points < 8 && points >= 7) {
			result = "你的听力还有改善空间，建议及时再去正规医院或康复机构复查、诊断，以便有针对性治疗，防止错过最佳治疗时期";
		} else if (points < 7 && points >= 5) {
			result = "你的听力还有改善空间，建议及时再去正规医院或康复机构复查、诊断，以便有针对性治疗，防止错过最佳治疗时期";
		} else if (points < 5 && points >= 2) {
			result = "你的听力还有改善空间，建议及时再去正规医院或康复机构复查、诊断，以便有针对性治疗，防止错过最佳治疗时期";
		} else if (points < 2 && points >= 1) {
			result = "建议就近配合适的助听器，以达到能正常与人交往。";
		}

		return result;
	}

	@Override
	public void onResponse(BaseData response) {
		loadingDialog.dismiss();
		// Only status 1 fills the advice and posts the refresh event. The toast below shows status
		// and msg joined together for every reply.
		if (response.status == 1) {
			System.out.println("成功");
			if (null != response.data.pureTest.test_Suggestion) {
				tv_puretone_advice
						.setText(response.data.pureTest.test_Suggestion);
			}
			// Posted on the default EventBus with isFresh set to true, for any subscriber on that
			// bus.
			EventBusBean bean = new EventBusBean();
			bean.isFresh = true;
			EventBus.getDefault().post(bean);
		}
		ToastMgr.show(response.status + response.msg);
	}

	@Override
	public void onErrResponse(VolleyError error) {
		// A network error only closes the loading dialog. The scores already shown stay, and the
		// advice text is left unfilled.
		loadingDialog.dismiss();
	}
}
