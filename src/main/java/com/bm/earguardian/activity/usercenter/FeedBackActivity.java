/*
 * Collects free-text feedback and sends it through FeedBackMananger, together with the user id and
 * the stored language code. The confirm button rejects blank input with a toast. Otherwise the
 * request runs asynchronously, and the screen closes only when the response status is 1. A network
 * error shows a failure toast and leaves the text in place. Touching outside the input views hides
 * the soft keyboard.
 */
package com.bm.earguardian.activity.usercenter;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.ToastMgr;
import com.bm.corelibs.utils.Tools;
import com.bm.earguardian.R;
import com.bm.earguardian.activity.BaseActivity;
import com.bm.earguardian.bean.BaseData;
import com.bm.earguardian.logics.FeedBackMananger;
import com.bm.earguardian.utils.PersonalHelper;
import com.bm.earguardian.view.NavigationBar;

/**
 * 意见反馈Activity
 * 
 * 
 */
public class FeedBackActivity extends BaseActivity {
	private NavigationBar nav;
	private Button btn_confirm;
	private EditText et_content;
	private FeedBackMananger mananger;
	private String content;
	Context context =this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		nav = (NavigationBar) findViewById(R.id.navbar);
		btn_confirm = (Button) findViewById(R.id.btn_feed_confirm);
		et_content = (EditText) findViewById(R.id.et_feedback);
	}

	@Override
	public void init() {
		nav.setTitle(getResources().getString(R.string.feedback));
		mananger = new FeedBackMananger();
	}

	@Override
	public void addListeners() {
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Text that Tools.isNull rejects never reaches the server; the user only sees the
				// empty-feedback toast.
				if (Tools.isNull(et_content.getText().toString())) {
					ToastMgr.show(getResources().getString(R.string.feedback_empty));
				} else {
					content = et_content.getText().toString();
					mananger.feedback(PersonalHelper.getInstance(context).getUserId(), PersonalHelper.getInstance(context).getUserC_E(), content, new BaseLogic.NListener<BaseData>() {

						@Override
						public void onResponse(BaseData data) {
							// A response with any status other than 1 shows no toast and keeps the
							// screen open, so the user can press confirm again.
							if (data.status == 1) {
								ToastMgr.show(getResources().getString(R.string.feedback_success));
								finish();
							}
						}

						@Override
						public void onErrResponse(VolleyError error) {
							ToastMgr.show(getResources().getString(R.string.feedback_fail));
						}
					});
				}
			}
		});
	}
	// ----------------------------------------隐藏键盘(点击空白处)---------------------------------------
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Activity.onTouchEvent only receives touches that no child view consumed, so tapping
			// the edit box itself keeps the keyboard up; HIDE_NOT_ALWAYS also leaves it up if it
			// was force-shown.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			return super.onTouchEvent(event);
		}

	}
