/*
 * Builds the user-center tab. It fills a profile header and settings rows from values cached in
 * PersonalHelper, and sends row taps to the renaming, feedback, about, language, version-check and
 * logout flows. Lifecycle hooks read PersonalHelper again, so values changed on other screens show
 * up when the tab returns: onStart refreshes the language label, and onResume refreshes the serial
 * number, activation date and keep-year text. Renaming and version checks go through Volley-based
 * managers with asynchronous callbacks, and one shared dialog field holds the CommonDialog
 * currently in use. Logout clears stored login data and opens the login screen for a result, after
 * which the host activity is replaced by a new MainActivity.
 */
package com.bm.earguardian.activity.usercenter;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bm.corelibs.logic.BaseLogic;
import com.bm.corelibs.utils.SharedPreferencesUtil;
import com.bm.corelibs.utils.ToastMgr;
import com.bm.corelibs.utils.Tools;
import com.bm.earguardian.R;
import com.bm.earguardian.activity.LoginActivity;
import com.bm.earguardian.activity.MainActivity;
import com.bm.earguardian.bean.BaseData;
import com.bm.earguardian.bean.VersionBean;
import com.bm.earguardian.logics.AlterNameManager;
import com.bm.earguardian.logics.VersionManager;
import com.bm.earguardian.utils.PersonalHelper;
import com.bm.earguardian.utils.UpdateVersionBroadCast;
import com.bm.earguardian.view.CommonDialog;
import com.bm.earguardian.view.CustomProgressDialog;
import com.bm.earguardian.view.NavigationBar;
import com.squareup.picasso.Picasso;

/**
 * 用户中心Fragment
 * 
 * 
 */
public class UserCenterFragment extends Fragment implements View.OnClickListener {
	private RelativeLayout rl_user, rl_change_language, rl_feedback, rl_about_us, rl_about_app,rl_customer_service,rl_version;
	private TextView tv_exit, tv_name, tv_language, tv_serial_number, tv_create_data,tv_app_version,tv_year;
	private String username, iconUrl, createData, serialNumber,C_E;
	/**
	 * Holds the installed version name, not the numeric versionCode; it is shown on screen and
	 * sent with the update check.
	 */
	private String versionCode;
	private Activity mActivity;
	private NavigationBar navBar;
	private ImageView iv_usericon;
	private SharedPreferencesUtil sp;
	private CommonDialog dialog;
	private AlterNameManager alterNameManager;
	private CustomProgressDialog customProgressDialog;
	/**
	 * Set only by a successful update check; startAppUpdate reads its download URL, so it depends
	 * on that callback having run first.
	 */
	private VersionBean versionBean = null;
	private VersionManager versionManager;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Captured before any view work so findViews, init and the later callbacks can all use it
		// as their Context.
		mActivity = getActivity();
		return inflater.inflate(R.layout.fragment_usercenter, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Views must be looked up before init fills them and before addListeners attaches this
		// fragment as their click handler.
		findViews(view);
		init();
		addListeners();
		super.onViewCreated(view, savedInstanceState);
	}

	private void addListeners() {
		rl_feedback.setOnClickListener(this);
		rl_about_us.setOnClickListener(this);
		rl_about_app.setOnClickListener(this);
		rl_change_language.setOnClickListener(this);
		rl_customer_service.setOnClickListener(this);
		tv_exit.setOnClickListener(this);
		rl_user.setOnClickListener(this);
		rl_version.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		// Read again on every resume, so a profile that changed while another screen was on top is
		// shown; on first display this repeats what init already set.
		createData = PersonalHelper.getInstance(mActivity).getUserCreateData();
		tv_create_data.setText(createData);
		serialNumber = PersonalHelper.getInstance(mActivity).getSerialNumber();
		tv_serial_number.setText(serialNumber);
		tv_year.setText(PersonalHelper.getInstance(mActivity).getKeepYear());
		super.onResume();
	}
	
	private void findViews(View view) {
		navBar = (NavigationBar) view.findViewById(R.id.navbar);
		rl_feedback = (RelativeLayout) view.findViewById(R.id.rl_feedback);
		rl_about_us = (RelativeLayout) view.findViewById(R.id.rl_about_us);
		rl_about_app = (RelativeLayout) view.findViewById(R.id.rl_about_app);
		rl_change_language = (RelativeLayout) view.findViewById(R.id.rl_change_language);
		rl_customer_service = (RelativeLayout) view.findViewById(R.id.rl_customer_service);
		rl_version = (RelativeLayout) view.findViewById(R.id.rl_version);
		tv_exit = (TextView) view.findViewById(R.id.tv_exit);
		tv_language = (TextView) view.findViewById(R.id.tv_language);
		rl_user = (RelativeLayout) view.findViewById(R.id.rl_user);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_serial_number = (TextView) view.findViewById(R.id.tv_serial_number);
		tv_create_data = (TextView) view.findViewById(R.id.tv_activation_date);
		iv_usericon = (ImageView) view.findViewById(R.id.user_icon_iv);
		tv_app_version = (TextView) view.findViewById(R.id.tv_app_version);
		tv_year = (TextView) view.findViewById(R.id.tv_shelf_life);
	}

	private void init() {
		navBar.setTitle(getResources().getString(R.string.title));
		navBar.hideBackButton();
		// This is the preferences store from which logout later clears the "Login" entry.
		sp = new SharedPreferencesUtil(mActivity, "EarGuardian");
		versionCode = getVersionNameNum();
		tv_app_version.setText(versionCode);
		username = PersonalHelper.getInstance(mActivity).getNickName();
		iconUrl = PersonalHelper.getInstance(mActivity).getUserIcon();
		Log.e("dev", iconUrl);
		createData = PersonalHelper.getInstance(mActivity).getUserCreateData();
		tv_create_data.setText(createData);
		serialNumber = PersonalHelper.getInstance(mActivity).getSerialNumber();
		tv_serial_number.setText(serialNumber);
		tv_year.setText(PersonalHelper.getInstance(mActivity).getKeepYear());
		C_E =PersonalHelper.getInstance(mActivity).getUserC_E();
		tv_name.setText(username);
		tv_serial_number.setText(serialNumber);
		tv_create_data.setText(createData);
		// "0" and any unrecognised code show Chinese, and "1" shows English, matching the codes
		// ChangeLanguageActivity writes.
		if (C_E.equals("0")) {
			tv_language.setText(mActivity.getResources().getString(R.string.chinese));
		}else if (C_E.equals("1")) {
			tv_language.setText(mActivity.getResources().getString(R.string.english));
		}else {
			tv_language.setText(mActivity.getResources().getString(R.string.chinese));
		}
		// Picasso loads the avatar asynchronously; with no URL, the image the layout defines
		// stays.
		if (iconUrl != null && !iconUrl.equals("")) {
			Picasso.with(mActivity).load(iconUrl).into(iv_usericon);
		}
		versionManager = new VersionManager();
		alterNameManager = new AlterNameManager();
		// The progress dialog is created once and reused for every rename request.
		customProgressDialog = CustomProgressDialog.createDialog(mActivity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_user:
			// The positive listener below reads the entered name back through the dialog field
			// that is assigned here.
			dialog = new CommonDialog(mActivity, mActivity.getResources().getString(R.string.alter_username),3);
			dialog.show();
			dialog.setPositiveListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final String name = dialog.getEditName();
					// An empty name leaves the dialog open and sends nothing; otherwise the dialog
					// closes right after the request is queued, before any reply arrives.
					if (!Tools.isNull(name)) {
						customProgressDialog.show();
						alterNameManager.alterName(PersonalHelper.getInstance(mActivity).getUserId(), name, new BaseLogic.NListener<BaseData>() {
							
							@Override
							public void onResponse(BaseData data) {
								customProgressDialog.dismiss();
								// Only status 1 updates the label and the cached nickname, which
								// keeps the header and PersonalHelper in step; any other status
								// just shows a failure toast.
								if (data.status == 1) {
									ToastMgr.show(getResources().getString(R.string.alter_name_success));
									tv_name.setText(name);
									PersonalHelper.getInstance(mActivity).setNickName(name);
								}else {
									ToastMgr.show(getResources().getString(R.string.alter_name_fail));
								}
							}

							@Override
							public void onErrResponse(VolleyError error) {
								customProgressDialog.dismiss();
								ToastMgr.show(getResources().getString(R.string.alter_name_fail));
							}
						});
						dialog.dismiss();
						
					}
				}
			});
			break;
		case R.id.rl_feedback: // 意见反馈
			Intent feedBackIntent = new Intent();
			feedBackIntent.setClass(mActivity, FeedBackActivity.class);
			startActivity(feedBackIntent);
			break;
		case R.id.rl_about_us:
			Intent aboutUsIntent = new Intent();
			aboutUsIntent.setClass(mActivity, AboutUsActivity.class);
			startActivity(aboutUsIntent);
			break;
		case R.id.rl_about_app:
			Intent aboutAppIntent = new Intent();
			aboutAppIntent.setClass(mActivity, AboutAppActivity.class);
			startActivity(aboutAppIntent);
			break;
		case R.id.rl_version:
			// Sends the installed version name. Status 1 stores the returned version info and
			// offers the update; any other status shows the update_version_tip1 message in a
			// dialog.
			versionManager.updateVersion(versionCode, "2", new BaseLogic.NListener<BaseData>() {

				@Override
				public void onResponse(BaseData data) {
					if (data.status == 1) {
						// versionBean must be stored before the confirm button can call
						// startAppUpdate, which reads its URL.
						versionBean = data.data.versions;
						dialog = new CommonDialog(mActivity, mActivity.getResources().getString(R.string.tip),mActivity.getResources().getString(R.string.update_version_tip2), 2);
						dialog.show();
						dialog.setPositiveListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								ToastMgr.show(getResources().getString(R.string.update_version_tip3));
								startAppUpdate();
							}
						});
					}else {
						dialog = new CommonDialog(mActivity, mActivity.getResources().getString(R.string.tip),mActivity.getResources().getString(R.string.update_version_tip1), 1);
						dialog.show();
					}
				}

				@Override
				public void onErrResponse(VolleyError error) {
					ToastMgr.show(mActivity.getResources().getString(R.string.net_error));
				}
			});
			
			break;
		case R.id.rl_change_language:
			Intent changeLanguageIntent = new Intent();
			changeLanguageIntent.setClass(mActivity, ChangeLanguageActivity.class);
			startActivity(changeLanguageIntent);
			break;
		case R.id.tv_exit:
			dialog = new CommonDialog(mActivity, getResources().getString(R.string.exit_title),getResources().getString(R.string.exit_message),2);
			dialog.show();
			dialog.setPositiveListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The stored login entry and the PersonalHelper cache are both cleared before
					// the login screen is opened for a result.
					sp.clearInfo("Login");
					PersonalHelper.getInstance(mActivity).clearAll();
					Intent loginIntent = new Intent();
					loginIntent.setClass(mActivity, LoginActivity.class);
					// Request code 250 is the value onActivityResult checks; the result code is
					// not looked at.
					startActivityForResult(loginIntent, 250);
				}
			});
			break;
		default:
			break;
		}

	}
	
	/**
	 * Queues the APK download with the system DownloadManager and registers UpdateVersionBroadCast
	 * for ACTION_DOWNLOAD_COMPLETE, so it can act when the download finishes. It needs versionBean
	 * to have been set by a successful update check. The file goes to a fixed path under external
	 * storage, over mobile or Wi-Fi. Any exception, including a bad URL, a null versionBean or a
	 * storage error, is reported with the network-error toast.
	 */
	public void startAppUpdate() {
		try{
			DownloadManager downloadManager = (DownloadManager)mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
			Uri uri = Uri.parse(versionBean.version_Url);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setTitle("耳卫士");
			request.setDestinationUri(Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/EarGuardian/download/EarGuardian.apk"));
			request.setDescription("全新版本,重磅归来");
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE |  DownloadManager.Request.NETWORK_WIFI);
			request.allowScanningByMediaScanner();
			downloadManager.enqueue(request);
			// The receiver is registered on the host activity's context, and each call registers a
			// fresh receiver instance.
			mActivity.registerReceiver(new UpdateVersionBroadCast(mActivity , 1), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));  
		}catch(Exception e){
			ToastMgr.show(mActivity.getResources().getString(R.string.net_error));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// This runs each time the fragment becomes visible, so a language picked in
		// ChangeLanguageActivity shows on return; codes that Tools.isNull rejects fall back to
		// Chinese.
		C_E =PersonalHelper.getInstance(mActivity).getUserC_E();
		if (!Tools.isNull(C_E)) {
			if (C_E.equals("1")) {
				tv_language.setText(getResources().getString(R.string.english));
			}else {
				tv_language.setText(getResources().getString(R.string.chinese));
			}
		}else {
			tv_language.setText(getResources().getString(R.string.chinese));
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for request 250, including the user leaving login without signing in,
		// finishes the host activity and starts a new MainActivity.
		if (requestCode == 250) {
			mActivity.finish();
			Intent mainIntent = new Intent();
			mainIntent.setClass(mActivity, MainActivity.class);
			startActivity(mainIntent);
		}
	}

	/**
	 * 获取版本名称
	 */
	public String getVersionNameNum(){
		// Stays empty if the package lookup throws, so the version label and the update request
		// then carry an empty string.
		String versionName = "";
		try {
			//---PackageManager---用于获取手机内所有应用程序
			PackageManager packageManager = mActivity.getPackageManager();
			//---PackageInfo---封装了Android包的详细描述
			PackageInfo packInfo = packageManager.getPackageInfo(mActivity.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (Exception e) {
			
		}
		return versionName;
	}
	
}
