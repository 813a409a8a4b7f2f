/*
 * Signs a user in either with a phone number and password or through a QQ, WeChat or Weibo
 * account. The password path checks the fields, stores the remember-me choice and account in the
 * "EarGuardian" preferences, then passes the credentials to LoginManager with this activity as the
 * listener. The third-party path starts at ThirdPartLogin, whose completion callback hands the
 * returned user to ThirdLoginManager. Both paths end in the same success handling: status 1 copies
 * member and equipment fields into PersonalHelper, sets "Login" to "1", returns RESULT_OK and
 * closes. ShareSDK authorization callbacks are posted to a Handler backed by this activity, which
 * only shows toasts.
 */
package com.bm.earguardian.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.android.volley.VolleyError;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.bm.corelibs.utils.ToastMgr;
import com.bm.corelibs.utils.Tools;
import com.bm.earguardian.R;
import com.bm.earguardian.bean.BaseData;
import com.bm.earguardian.bean.EquipmentInfoBean;
import com.bm.earguardian.bean.MemberInfo;
import com.bm.earguardian.bean.ThirdPartUser;
import com.bm.earguardian.logics.LoginManager;
import com.bm.earguardian.logics.ThirdLoginManager;
import com.bm.earguardian.utils.PersonalHelper;
import com.bm.earguardian.utils.ThirdPartLogin;
import com.bm.earguardian.view.CustomProgressDialog;
import com.bm.earguardian.view.NavigationBar;

import java.util.HashMap;

/**
 * 登录页面
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,ThirdPartLogin.onThirdPartCompleteListener,BaseLogic.NListener<BaseData>,PlatformActionListener,Handler.Callback{
	
	private NavigationBar nav;
	private EditText et_account,et_input_password;
	private TextView tv_forget,tv_no_account;
	private Button btn_login,btn_phone_password;
	Context contetx=this;
	private SharedPreferencesUtil sp;
	/**
	 * Holds "1" or "0" as written to the "Remember" preference, while remember holds the same
	 * choice as a boolean for the toggle.
	 */
	private String isRemember;
	private ImageView iv_login_qq,iv_login_weixin,iv_login_xinlang;
	private ThirdLoginManager thirdLoginManager;
	private ThirdPartUser userInfo;
	private CustomProgressDialog loadingdialog;
	private LinearLayout ll_remember;
	private ImageView iv_remember;
	/**
	 * Platform code sent to the server with a third-party login; it must be set before the
	 * platform login starts.
	 */
	private int action=-1;//1qq ;2weixin;3weibo 
	/**
	 * Built with this activity as its Callback, so posted messages reach handleMessage on the main
	 * thread.
	 */
	private Handler handler ; 
	private String accountNumber,passWord;
	LoginManager manager=new LoginManager();
	private boolean remember=false;
	private Button btn_cancel;
	/**
	 * Message codes read by handleMessage; MSG_SMSSDK_CALLBACK is accepted but does nothing.
	 */
	private static final  int MSG_SMSSDK_CALLBACK = 1;
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR= 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findViews must run before init, because init calls isRememberAccount, which writes into
		// iv_remember and et_account.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		findViews();
		init();
		addListeners();
	}
	

	@Override
	public void findViews() {
		handler=new Handler(this);
		nav=(NavigationBar) findViewById(R.id.navbar);
		et_account=(EditText) findViewById(R.id.et_account_number);
		et_input_password=(EditText) findViewById(R.id.et_input_password);
		tv_forget=(TextView) findViewById(R.id.tv_forget);
		tv_no_account=(TextView) findViewById(R.id.tv_no_account);
		btn_login=(Button) findViewById(R.id.btn_login);
		iv_login_qq=(ImageView) findViewById(R.id.iv_login_qq);
		iv_login_weixin=(ImageView) findViewById(R.id.iv_login_weixin);
		iv_login_xinlang=(ImageView) findViewById(R.id.iv_login_xinlang);
		ll_remember=(LinearLayout) findViewById(R.id.ll_remember);
		iv_remember=(ImageView) findViewById(R.id.iv_remember);
	}

	@Override
	public void init() {
		nav.setTitle(getResources().getString(R.string.login));//标题
		// One preferences file holds the "Remember", "Account" and "Login" keys used in this
		// activity.
		sp=new SharedPreferencesUtil(this, "EarGuardian");
		thirdLoginManager=new ThirdLoginManager();
		loadingdialog=CustomProgressDialog.createDialog(this);
		// Must follow the creation of sp, which it reads.
		isRememberAccount();
		ShareSDK.initSDK(this);
	}
	
	@Override
	public void addListeners() {
		// Flips the check image and writes the preference at once, so the choice persists even if
		// no login follows.
		ll_remember.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (remember) {
					iv_remember.setImageResource(R.drawable.xuanze);
					isRemember="0";
					sp.saveString("Remember", isRemember);
					remember=false;
				}else{
					iv_remember.setImageResource(R.drawable.gou);
					isRemember="1";
					sp.saveString("Remember", isRemember);
					remember=true;
				}
			}
		});
		tv_forget.setOnClickListener(this);
		tv_no_account.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		iv_login_qq.setOnClickListener(this);
		iv_login_weixin.setOnClickListener(this);
		iv_login_xinlang.setOnClickListener(this);
		// Registered on the class rather than an instance, so onThirdPartComplete is called here
		// when a platform login finishes.
		ThirdPartLogin.setOnThirdPartCompleteListener(this);
		// The back control comes back through onClick as ll_back_operate, which finishes the
		// activity.
		nav.setBackListener(this);
	}
	//判断是否记住账号
	private void isRememberAccount() {
		// A missing value and "0" both clear the field; any other value, such as "1", counts as
		// remembered and fills in the saved account.
		isRemember=sp.getStringByKey("Remember");
		if (Tools.isNull(isRemember)) {
			iv_remember.setImageResource(R.drawable.xuanze);
			et_account.setText("");
		}else{
			if (isRemember.equals("0")) {
				iv_remember.setImageResource(R.drawable.xuanze);
				et_account.setText("");
			}else{
				iv_remember.setImageResource(R.drawable.gou);
				remember=true;
				// "Account" is only written by JudgeLogin when remember is on.
				et_account.setText(sp.getStringByKey("Account"));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_forget:
			Intent findPasswordIntent=new Intent();
			findPasswordIntent.setClass(contetx,FindPassWordActivity.class);
			startActivity(findPasswordIntent);
			break;
		case R.id.tv_no_account:
			Intent registeIntent=new Intent();
			registeIntent.setClass(contetx, RegisteActivity.class);
			startActivity(registeIntent);
			break;
		case R.id.btn_login:
			JudgeLogin();
			break;
		case R.id.iv_login_qq:
			// The loading dialog shown here is dismissed in the server callbacks of
			// thirdPartLogin.
			action=1;
			loadingdialog.show();
			ThirdPartLogin.getInstanse(this).QQLogin();
			break;
		case R.id.iv_login_weixin:
			action=2;
			loadingdialog.show();
			ThirdPartLogin.getInstanse(this).weChatLogin();
			break;
		case R.id.iv_login_xinlang:
			action=3;
			loadingdialog.show();
			ThirdPartLogin.getInstanse(this).weiboLogin();
			break;
		case R.id.ll_back_operate:
			finish();
			break;
		default:
			break;
		}
	}
	//跳转授权页面
	private void authorize(Platform plat) {
		// A null platform does nothing. Otherwise results of showUser arrive in onComplete,
		// onError or onCancel of this activity.
		if (plat == null) {

		} else {
			//设置监听
			plat.setPlatformActionListener(this);
			 // true不使用SSO授权，false使用SSO授权
			plat.SSOSetting(true);
			//获取用户资料
			plat.showUser(null);
		}
	}
	//判断数据
	private void JudgeLogin() {
		// Checks run in order: phone format, empty password, then a length from 6 to 16 inclusive.
		// A 5-character password ends in the last branch with the same hint as an empty one; 16
		// characters passes.
		accountNumber=et_account.getText().toString();
		passWord=et_input_password.getText().toString();
		if (!Tools.validatePhone(accountNumber)) {
			ToastMgr.show(getResources().getString(R.string.login_hint3));
		}else if(Tools.isNull(passWord)){
			ToastMgr.show(getResources().getString(R.string.login_hint4));
		}else if (!(passWord.length()<6)&&!(passWord.length()>16)) {
			//验证成功后登录
			if (remember) {
				sp.saveString("Remember", "1");
				sp.saveString("Account", accountNumber);
			}else
				sp.saveString("Remember", "0");
			loadingdialog.show();
			// The result arrives in onResponse or onErrResponse of this activity.
			manager.login(accountNumber, passWord, 0, this);
			System.out.println("是否执行");
		}else {
			//密码长度检查
			ToastMgr.show(getResources().getString(R.string.login_hint4));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//点击屏幕其他位置使得软键盘隐藏
		if(event.getAction() == MotionEvent.ACTION_DOWN){  
		    // With no focused view there is no window token, and so no keyboard to hide.
		    if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
		    	 InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			   	 imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onThirdPartComplete(ThirdPartUser userinfo) {
		// Stored in the field because thirdPartLogin reads userId and name from it.
		userInfo=userinfo;
		System.out.println(userinfo.userId);
		thirdPartLogin();
	}
	
	public void thirdPartLogin(){
		Log.e("noisetag", "request userInfo.userId:"+userInfo.userId+" userInfo.name:"+userInfo.name+" action:"+action);
		// The action code is sent as text: QQ gives "1", WeChat "2", Weibo "3".
		thirdLoginManager.thirdLogin(userInfo.userId,userInfo.name,action+"","0", new BaseLogic.NListener<BaseData>() {
			@Override
			public void onResponse(BaseData data) {
				Log.e("noisetag", "data.status:"+data.status+" data.msg:"+data.msg);
				if (data.status == 1) {
					loadingdialog.dismiss();
					sp.saveString("Login", "1");
					MemberInfo memberInfo=data.data.Members;
					// Username is written only when the server sends one, unlike the password
					// path, which writes it unconditionally.
					if(memberInfo.username !=null){
						PersonalHelper.getInstance(contetx).setUsername(memberInfo.username);
					}
					PersonalHelper.getInstance(contetx).setUserId(memberInfo.id);
					PersonalHelper.getInstance(contetx).setUserC_E(memberInfo.c_E);
					PersonalHelper.getInstance(contetx).setUserIcon(memberInfo.photo);
					PersonalHelper.getInstance(contetx).setIsLogin("1");
					PersonalHelper.getInstance(contetx).setNickName(memberInfo.nickname);
					
					EquipmentInfoBean equipmentInfoBean=data.data.Equipmentmanage;
					// Equipment data is optional; when absent, no serial number, create date or
					// keep-year is written.
					if(equipmentInfoBean != null){
						PersonalHelper.getInstance(contetx).setUserSerialNumber(equipmentInfoBean.equipmentSerialNumber);
						PersonalHelper.getInstance(contetx).setUserCreateData(equipmentInfoBean.createDate);
						PersonalHelper.getInstance(contetx).setKeepYear(equipmentInfoBean.reservedfield3);
					}
					// RESULT_OK tells the launching activity that a login succeeded.
					setResult(RESULT_OK);
					finish();
				} else{
					loadingdialog.dismiss();
					// The server message is shown when there is one; otherwise a generic
					// network-error string is shown.
					if (data.msg!= null)
						ToastMgr.show(data.msg);
					else {
						ToastMgr.show(getResources().getString(R.string.net_error));
					}
				}
			}

			@Override
			public void onErrResponse(VolleyError error) {
				// A transport failure dismisses the dialog and shows the network-error text.
				loadingdialog.dismiss();
				ToastMgr.show(getResources().getString(R.string.net_error));
			}
		});
	}

	@Override
	public void onResponse(BaseData data) {
		if (data.status == 1) {
			loadingdialog.dismiss();
			sp.saveString("Login", "1");
			MemberInfo info=data.data.Members;
			PersonalHelper.getInstance(contetx).setUsername(info.username);
			PersonalHelper.getInstance(contetx).setUserId(info.id);
			PersonalHelper.getInstance(contetx).setUserC_E(info.c_E);
			Log.e("yzh", "C_E:"+info.c_E);
			PersonalHelper.getInstance(contetx).setUserIcon(info.photo);
			PersonalHelper.getInstance(this).setIsLogin("1");
			PersonalHelper.getInstance(contetx).setNickName(info.nickname);
			EquipmentInfoBean equipmentInfoBean=data.data.Equipmentmanage;
			if(equipmentInfoBean != null){
				PersonalHelper.getInstance(contetx).setUserSerialNumber(equipmentInfoBean.equipmentSerialNumber);
				PersonalHelper.getInstance(contetx).setUserCreateData(equipmentInfoBean.createDate);
				PersonalHelper.getInstance(contetx).setKeepYear(equipmentInfoBean.reservedfield3);
			}
			
			setResult(RESULT_OK);
			finish();
		} else{
			loadingdialog.dismiss();
			if (data.msg!= null) {
				Log.e("yzh", data.msg);
				ToastMgr.show(data.msg);
			}else {
				ToastMgr.show(getResources().getString(R.string.net_error));
			}
		}
	}

	@Override
	public void onErrResponse(VolleyError error) {
		// Request failures from LoginManager end the loading state with the network-error message.
		loadingdialog.dismiss();
		ToastMgr.show(getResources().getString(R.string.net_error));
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Toast.makeText(this, "授权操作遇到错误，请阅读Logcat输出; \n 如微信登录，需要微信客户端", Toast.LENGTH_SHORT).show();
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}


	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		Toast.makeText(this, "授权成功，正在跳转登录操作…", Toast.LENGTH_SHORT).show();
		
		// Platform name and result map are packed into obj, though handleMessage reads only what.
		Message msg = new Message();
		msg.what = MSG_AUTH_COMPLETE;
		msg.obj = new Object[] {platform.getName(), res};
		handler.sendMessage(msg);
	}


	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Toast.makeText(this, "授权操作遇到错误，请阅读Logcat输出; \n 如微信登录，需要微信客户端", Toast.LENGTH_SHORT).show();
		// Only a failed user-info request posts MSG_AUTH_ERROR; the stack trace is printed in
		// every case.
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		t.printStackTrace();
	}


	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {

		case MSG_SMSSDK_CALLBACK:{
			break;
		}
		case MSG_AUTH_CANCEL: {
			//取消授权
			Toast.makeText(this, "授权操作已取消", Toast.LENGTH_SHORT).show();
		} break;
		case MSG_AUTH_ERROR: {
			//授权失败
			Toast.makeText(this, "授权操作遇到错误，请阅读Logcat输出; \n 如微信登录，需要微信客户端", Toast.LENGTH_SHORT).show();
		} break;
		case MSG_AUTH_COMPLETE: {
			//授权成功
			Toast.makeText(this, "授权成功，正在跳转登录操作…", Toast.LENGTH_SHORT).show();
		} break;
		}
		// Returning false lets the Handler's own handleMessage run too; a plain Handler's default
		// does nothing.
		return false;
	}
}
