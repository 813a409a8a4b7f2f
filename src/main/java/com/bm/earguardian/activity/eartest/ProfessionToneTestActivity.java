/*
 * Runs a pure-tone hearing test over a Bluetooth link: tone WAV files are copied from the app
 * assets to external storage and played one frequency at a time, first for the left ear and then
 * for the right. Each "not heard" or "heard" press moves a gradient level, sends it to the device
 * with PureDBCommand, replays the tone and logs the step. playstep looks for repeated
 * not-heard-to-heard turns to settle a threshold for the frequency, and TestLeftStep then moves to
 * the next tone, switches ears or opens ProfessionToneFinishActivity. A background thread reads
 * device replies and hands them to a UI-thread Handler, which checks them against the last sent
 * frame.
 */
package com.bm.earguardian.activity.eartest;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bm.corelibs.utils.ToastMgr;
import com.bm.earguardian.App;
import com.bm.earguardian.R;
import com.bm.earguardian.activity.BaseActivity;
import com.bm.earguardian.bean.ListenStepBean;
import com.bm.earguardian.bean.ProfessionToneBean;
import com.bm.earguardian.logic.bluetooth.ReceiveCommand;
import com.bm.earguardian.logic.bluetooth.SendCommand;
import com.bm.earguardian.utils.ByteTools;
import com.bm.earguardian.utils.ToolsUtil;
import com.bm.earguardian.view.CommonDialog;
import com.bm.earguardian.view.CustomPureTestView;
import com.bm.earguardian.view.NavigationBar;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 专业纯音测试
 */
public class ProfessionToneTestActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Levels 0 to 22 map through convertLeveltoDb to -20 to 90 dB in 5 dB steps.
	 */
	private final static int MAX_DBLEVEL = 22;// 梯度最大值
	private final static int DB_DEFAULT = 40;// 默认值
	private final static int DB_MAX = 90;
	private NavigationBar navbar;
	private CustomPureTestView mCpView;
	private List<String> mMusicFileList = new ArrayList<String>();
	private Button btn_puretest_nohear, btn_puretest_ishear;
	/**
	 * Indexes 0 to 6 are 1000 to 8000 Hz and indexes 7 to 9 are 125 to 500 Hz. The code maps index
	 * 0 to 6 to chart x = index + 4 and index 7 to 9 to index - 6, so chart positions 1 to 10 run
	 * in rising frequency (125 Hz at 1, 8000 Hz at 10).
	 */
	private String playsort[] = { "1000hz.wav", "1500hz.wav",
			"2000hz.wav", "3000hz.wav","4000hz.wav","6000hz.wav",
			"8000hz.wav", "125hz.wav", "250hz.wav", "500hz.wav" };
	/**
	 * Index into playsort and mMusicFileList for the tone now under test.
	 */
	private int hzLevel = 0;
	/**
	 * Level 12 converts to 90 - (22 - 12) * 5 = 40 dB, the same as DB_DEFAULT, so each tone starts
	 * at the default loudness.
	 */
	private int dbLevel = 12;
	/**
	 * Ear under test: 0 is left and 1 is right. At 2 both ears are done, and the answer buttons
	 * open the finish dialog instead.
	 */
	private int curIndex = 0; 
	/**
	 * Holds one entry per in-range answer for the current frequency. playstep scans it for turns
	 * and clears it once a threshold is stored.
	 */
	private List<ListenStepBean> mListTmpTone = new ArrayList<ListenStepBean>();
	private ArrayList<ProfessionToneBean> mLeftData = new ArrayList<ProfessionToneBean>();
	private ArrayList<ProfessionToneBean> mRightData = new ArrayList<ProfessionToneBean>();
	private ProfessionToneBean mBean = new ProfessionToneBean();
	private MusicPlayer musicPlayer;
	private ReceiveThread rtThread;
	/**
	 * Volatile because ReceiveThread reads it while the UI thread sets it in onDestroy.
	 */
	private volatile boolean isDestroy;// 页面已销毁，接收线程不再读取
	private RelativeLayout rl_add;
	private boolean isPause;//是否暂停测量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listentone);
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		navbar = (NavigationBar) findViewById(R.id.navbar);
		mCpView = (CustomPureTestView) findViewById(R.id.cp_listentone);
		btn_puretest_nohear = (Button) findViewById(R.id.btn_puretest_nohear);
		btn_puretest_ishear = (Button) findViewById(R.id.btn_puretest_ishear);
		rl_add = (RelativeLayout) findViewById(R.id.rl_listen);
	}

	@Override
	public void init() {
		navbar.setTitle(getResources().getString(R.string.puretest_listenfa));
		navbar.setPureTestButton(this,this);
		mCpView.setPoint(false);
		// Sent before the first tone plays. TestLeftStep later sends argument 3 when the ears
		// switch and 4 when both are done.
		sendFrame(SendCommand.EarMuteCommand(2));
		musicPlayer = new MusicPlayer(this);
		// Must run before TestLeftStep, which reads file paths from mMusicFileList.
		ReadFromSd();
		TestLeftStep(hzLevel);
		if (App.getInstance().getmBlueSocket()!=null) {
			rtThread=new ReceiveThread(App.getInstance().getmBlueSocket());  
			rtThread.start();
			System.out.println("线程已经启动");
		}else {
			System.out.println("btSocket is null");
		}
		
	}

	/**
	 * Starts the tone at index hzlevel at 40 dB and resets the level to 12. Once the index passes
	 * the end of the 10-entry list, it switches from the left ear to the right and restarts at
	 * index 0. After the right ear it sets curIndex to 2.
	 */
	private void TestLeftStep(int hzlevel) {
		dbLevel = 12;// 重置为默认梯度
		if (hzlevel <= mMusicFileList.size() - 1) {// 还没有测试完毕前
			if (hzlevel<=6) {
				mCpView.setCurrentState(hzlevel+4, DB_DEFAULT, curIndex);
				musicPlayer.playUrl(mMusicFileList.get(hzlevel));
			}else {
				mCpView.setCurrentState(hzlevel-6, DB_DEFAULT, curIndex);
				musicPlayer.playUrl(mMusicFileList.get(hzlevel));
			}
			mCpView.setPoint(false);
			mCpView.setData(mLeftData, mRightData);
			mCpView.invalidate();
		} else if (hzlevel > mMusicFileList.size() - 1) {
			mCpView.setData(mLeftData, mRightData);
			if (curIndex==0) {//左耳测试完毕
				ToastMgr.show("左耳测试已经结束");
				hzLevel=0;
				curIndex=1;
				mCpView.setCurrentState(hzLevel+4, DB_DEFAULT, curIndex);
				musicPlayer.playUrl(mMusicFileList.get(hzLevel));
				mSendByte =SendCommand.EarMuteCommand(3);
				if (mSendByte != null && mSendByte.length > 0) {
					sendFrame(mSendByte);
				}
			}else if (curIndex==1) {
				ToastMgr.show("右耳测试已经结束");
				hzLevel=0;
				curIndex=2;
				mSendByte =SendCommand.EarMuteCommand(4);
				if (mSendByte != null && mSendByte.length > 0) {
					sendFrame(mSendByte);
					// The finish screen opens only when the mute frame is non-empty. Otherwise
					// curIndex stays 2 and the next button press shows the finish dialog.
					Intent intent = new Intent(this,ProfessionToneFinishActivity.class);
					intent.putExtra("LeftEar", mLeftData);
					intent.putExtra("RightEar", mRightData);
					startActivity(intent);
					finish();
				}
			}
		}
	}

	/**
	 * Sends the level, replays the tone, then rescans every logged step. Each answer that turns
	 * from not heard to heard adds that step's dB to list_repeat. At 3 or 4 such turns, a result
	 * from CalRePeatTimes other than -1 is stored with 10 added. At the 5th turn the count passed
	 * to it falls from 3 to 2 to 1 until a value comes back, and that value is stored without the
	 * 10 added.
	 */
	private void playstep(int dbLevel) {
		if (hzLevel < mMusicFileList.size()) {
			mSendByte = SendCommand.PureDBCommand(16, dbLevel);
			if (mSendByte != null && mSendByte.length > 0) {
				sendFrame(mSendByte);
			}
			musicPlayer.playUrl(mMusicFileList.get(hzLevel));
			System.out.println(mMusicFileList.get(hzLevel));
			int yDb;
			int testcount = 0;
			List<Integer> list_repeat = new ArrayList<Integer>();
			for (int i = 0; i < mListTmpTone.size(); i++) {
				if (i > 0) {
					// Starts at i = 1 because a turn needs the previous answer.
					if (mListTmpTone.get(i).isHear()&& (!mListTmpTone.get(i - 1).isHear())) {// 由听不到变为听到
						testcount++;
						list_repeat.add(mListTmpTone.get(i).ydbValue);
						System.out.println("yDb count:" + testcount + " " + mListTmpTone.get(i).ydbValue + " length:" + list_repeat.size());
						// Example: answers not heard, heard, not heard, heard, not heard, heard
						// give turns at indexes 1, 3 and 5, so testcount reaches 3 on the last
						// one.
						if (testcount >= 3 && testcount < 5) {
							yDb = ToolsUtil.CalRePeatTimes(list_repeat, 3);
							if (yDb != -1) {
								//当前不到五次测试结束
								mListTmpTone.clear();
								if (curIndex==0) {//左耳
									if (hzLevel<=6) {
										mLeftData.add(new ProfessionToneBean(
												(hzLevel+4), (yDb+10) ));
									}else {
										mLeftData.add(new ProfessionToneBean(
												(hzLevel-6), (yDb+10)));
									}
								}else if (curIndex==1) {//右耳
									if (hzLevel<=6) {
										mRightData.add(new ProfessionToneBean(
												hzLevel+4, (yDb+10) ));
									}else {
										mRightData.add(new ProfessionToneBean(
												(hzLevel-6), (yDb+10)));
									}
								}
								System.out.println("当前不到五次测试结束");
								ToastMgr.show(playsort[hzLevel]+"测试结束",3000);
								// The clear above sets the list size to 0, so the loop ends after
								// this pass. TestLeftStep then resets the level to 12 and plays
								// the next tone.
								hzLevel++;
								TestLeftStep(hzLevel);
								System.out.println("hzLevel:"+ hzLevel);
								list_repeat.clear();
							}
						}
						// Reached only when the 3-turn and 4-turn checks returned -1.
						if (testcount == 5) {
							yDb = ToolsUtil.CalRePeatTimes(list_repeat, 3);
							if (yDb == -1) {
								yDb = ToolsUtil.CalRePeatTimes(list_repeat, 2);
								if (yDb == -1) {
									yDb = ToolsUtil.CalRePeatTimes(list_repeat, 1);
								}
							}
							System.out.println("yDb:" + yDb);
							mListTmpTone.clear();
							if (curIndex==0) {//左耳
								if (hzLevel<=6) {
									mLeftData.add(new ProfessionToneBean(
											hzLevel+4, yDb));
								}else {
									mLeftData.add(new ProfessionToneBean(
											hzLevel-6, yDb));
								}
							}else if (curIndex==1) {//右耳
								if (hzLevel<=6) {
									mRightData.add(new ProfessionToneBean(
											hzLevel+4, yDb));
								}else {
									mRightData.add(new ProfessionToneBean(
											hzLevel-6, yDb));
								}
							}
							
							ToastMgr.show(playsort[hzLevel]+"测试结束",3000);
							hzLevel++;
							TestLeftStep(hzLevel);
							System.out.println("hzLevel:"+ hzLevel);
							list_repeat.clear();
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Copies every asset into the EarGuardian folder on external storage, logging 0 or -1 per
	 * file. It then lists the ten tone paths in playsort order whether or not each copy succeeded.
	 */
	private void ReadFromSd() {
		// 将assets文件夹中的文件拷贝到SD卡的EarGuardian目录
		String[] files = null;
		try {
			files = getAssets().list("");
		} catch (IOException e) {
			e.printStackTrace();
		}
		mMusicFileList.clear();
		new java.io.File(Environment.getExternalStorageDirectory(), "EarGuardian").mkdirs();

		int i;
		// files拷贝文件
		for (i = 0; i < files.length; i++) {
			String fileName = files[i];
			String filePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/EarGuardian/" + fileName;
			int reuslt = CopySdcardFile(fileName, filePath);
			System.out.println(" fileName: " + fileName + " result:" + reuslt);

		}
		// 按播放顺序生成音频文件路径
		for (i = 0; i < playsort.length; i++) {
			String filepath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/EarGuardian/" + playsort[i];
			mMusicFileList.add(filepath);
		}
	}

	// 将assets中的文件拷贝到指定路径，成功返回0，失败返回-1
	public int CopySdcardFile(String filename, String toFile) {
		// Returns 0 after a full copy and -1 on any exception.
		// Both streams are closed on a failure too.
		try (InputStream fosfrom = getAssets().open(filename);
			OutputStream fosto = new FileOutputStream(toFile)) {
			// Copies in 1024-byte chunks. read returns -1 at the end of the stream, which stops
			// the loop.
			byte bt[] = new byte[1024];
			int c;
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);
			}
			return 0;

		} catch (Exception ex) {
			return -1;
		}
	}

	@Override
	public void addListeners() {
		btn_puretest_ishear.setOnClickListener(this);
		btn_puretest_nohear.setOnClickListener(this);
	}

	/**
	 * 把梯度值转换为db值，超出梯度范围时返回0
	 */
	private int convertLeveltoDb(int level) {
		if (level >= 0 && level <= MAX_DBLEVEL) {
			// Example: level 0 gives 90 - 22 * 5 = -20 dB, level 13 gives 45 dB and level 22 gives
			// 90 dB.
			return (DB_MAX - (MAX_DBLEVEL - level) * 5);
		} else {
			return 0;
		}

	}

	/**
	 * Shown when an answer button is pressed after both ears are done. Confirming passes both
	 * result lists to the finish screen.
	 */
	private void showDialog() {
		final CommonDialog dialog = new CommonDialog(
				this,getString(R.string.save_hint), getString(R.string.puretest_finish), 2);
		dialog.show();
		dialog.setPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(ProfessionToneTestActivity.this,ProfessionToneFinishActivity.class);
				 intent.putExtra("LeftEar", mLeftData);
				 intent.putExtra("RightEar",mRightData);
				 startActivity(intent);
				 finish();
				dialog.dismiss();
			}
		});

	}

	/**
	 * 按钮点击事件触发
	 */
	@Override
	public void onClick(View v) {
		AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		switch (v.getId()) {
		case R.id.Navi_tv_exit:
			showExitDialog();
			break;
		case R.id.btn_puretest_nohear:
			if (CheckBlueConnStautus()) {
				if(!isPause){
					if (curIndex<2) {
						// "Not heard" raises the level by one step (+5 dB). Example: 12 becomes
						// 13, which is 45 dB.
						dbLevel++;
						// Out-of-range levels are neither shown nor logged. Example: at 22, a
						// press gives 23, which is skipped, clamped back to 22, and the tone
						// replays at 90 dB.
						if (dbLevel <= MAX_DBLEVEL && dbLevel >= 0) {
							if (hzLevel<=6) {
								mCpView.setCurrentState(hzLevel + 4,convertLeveltoDb(dbLevel), curIndex);
								mListTmpTone.add(new ListenStepBean(hzLevel + 4,convertLeveltoDb(dbLevel), false));
							}else {
								mCpView.setCurrentState(hzLevel - 6,convertLeveltoDb(dbLevel), curIndex);
								mListTmpTone.add(new ListenStepBean(hzLevel - 6,convertLeveltoDb(dbLevel), false));
							}
						}
						if (dbLevel < 0) {
							dbLevel = 0;
						}
						if (dbLevel>MAX_DBLEVEL) {
							dbLevel = MAX_DBLEVEL;
						}
						playstep(dbLevel);
					}else {
						showDialog();
					}
				}else{
					ToastMgr.show("当前测试已暂停，点击开始进行测试");
					
				}
				
			} else {
				showDisconnctDialog();
			}

			break;
		case R.id.btn_puretest_ishear:
			if (CheckBlueConnStautus()) {
				if(!isPause){
					if (curIndex<2 ){
						// "Heard" lowers the level by two steps (-10 dB). Example: 12 becomes 10,
						// which is 30 dB, while 1 becomes -1, which is skipped and clamped to 0.
						dbLevel = dbLevel - 2;
						if (dbLevel <= MAX_DBLEVEL && dbLevel >= 0) {
							if (hzLevel<=6) {
								mCpView.setCurrentState(hzLevel + 4,convertLeveltoDb(dbLevel), curIndex);
								mListTmpTone.add(new ListenStepBean(hzLevel +4,convertLeveltoDb(dbLevel), true));
							}else {
								mCpView.setCurrentState(hzLevel - 6,convertLeveltoDb(dbLevel), curIndex);
								mListTmpTone.add(new ListenStepBean(hzLevel -6,convertLeveltoDb(dbLevel), true));
							}
						}
						if (dbLevel < 0) {
							dbLevel = 0;
						}
						if (dbLevel>MAX_DBLEVEL) {
							dbLevel = MAX_DBLEVEL;
						}
						playstep(dbLevel);
					}else{
						showDialog();
					}
				}else {
					ToastMgr.show("当前测试已暂停，点击开始进行测试");
				}
				
			} else {
				showDisconnctDialog();
			}

			break;
		case R.id.ll_histroy_text://开始或暂停播放
			// While paused, the answer buttons only show a toast. Resuming sends mute command 4
			// and flips the label back.
			if (isPause) {
				isPause = false;
				navbar.setPureHistoryText("暂停");
				//继续测试
				sendFrame(SendCommand.EarMuteCommand(4));
			} else {
				final CommonDialog commonDialog = new CommonDialog(this,
						getString(R.string.save_hint),
						getString(R.string.is_readystart), 2);
				commonDialog.show();
				commonDialog.setPositiveListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//暂停之前先保存结果
						ProfessionToneBean beandelete=new ProfessionToneBean();
						// Deletes earlier stored tones first, so the table then holds only the
						// results from this session, one row per point tagged LeftEar or RightEar.
						beandelete.deleteListenTone();
						for (int i = 0; i < mLeftData.size(); i++) {
							ProfessionToneBean bean=new ProfessionToneBean();
							bean.setName("LeftEar");
							bean.setXhz(mLeftData.get(i).getXhz());
							bean.setYDb(mLeftData.get(i).getYDb());
							bean.save();
						}
						for (int i = 0; i < mRightData.size(); i++) {
							ProfessionToneBean bean=new ProfessionToneBean();
							bean.setName("RightEar");
							bean.setXhz(mRightData.get(i).getXhz());
							bean.setYDb(mRightData.get(i).getYDb());
							bean.save();
						}
						//标记为暂停
						isPause=true;
						commonDialog.dismiss();
						
						navbar.setPureHistoryText("开始");
					}
				});

				
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// ReceiveThread checks this only before each read, so a read that is already blocked still
		// waits for data or a socket error.
		isDestroy = true;
	}

	private void showExitDialog() {
		final CommonDialog dialog = new CommonDialog(
				this,getString(R.string.save_hint), getString(R.string.puretest_dg2), 2);
		dialog.show();
		dialog.setPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stored tones are deleted on exit, so progress saved by a pause is dropped too.
				sendFrame(SendCommand.EarMuteCommand(4));
				dialog.dismiss();
				ProfessionToneBean bean = new ProfessionToneBean();
				bean.deleteListenTone();
				Intent intent = new Intent(ProfessionToneTestActivity.this,PureToneTestActivity.class);
				startActivity(intent);
				finish();
			}
		});

	}

	private void showDisconnctDialog() {
		final CommonDialog dialog = new CommonDialog(
				this,getString(R.string.save_hint), getString(R.string.puretest_disconnect), 2);
		dialog.show();
		dialog.setPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Reads raw replies from the socket and posts each chunk to mHandler as a hex string with what
	 * == 1. The loop ends when a read throws, or after the next read once the activity is
	 * destroyed.
	 */
	class ReceiveThread extends Thread {
		private BluetoothSocket blsocket;
		private final InputStream inStream;

		/**
		 * If the socket cannot give a stream, inStream stays null.
		 */
		public ReceiveThread(BluetoothSocket sock) {
			blsocket = sock;
			InputStream is = null;
			try {
				is = blsocket.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
			inStream = is;
		}

		public void run() {
			byte[] buffer = new byte[1024];
			int bytes = 0;
			try {
				while (!isDestroy) {
					System.out.println("thread running....");  
					bytes = inStream.read(buffer);
					if (bytes > 0) {
						int i = 0;
						// Copies only the bytes just read, so leftovers from a longer earlier read
						// in the shared buffer are not sent.
						byte[] buf_data = new byte[bytes];
						for (i = 0; i < bytes; i++) {
							buf_data[i] = buffer[i];
						}
						String HexStr = ByteTools.Bytes2HexString(buf_data);
						String str = new String(buf_data);
						Message msg = new Message();
						msg.obj = HexStr;
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				}
			} catch (IOException e) {
				System.out.println("IO:"+e.getMessage());
				e.printStackTrace();
				try {
					inStream.close();
				} catch (IOException e1) {
					System.out.println("IO1:"+e.getMessage());
					e1.printStackTrace();
				}
			}
			super.run();
		}
	}
	
	

	/**
	 * Made with the no-argument Handler while the activity is constructed on the main thread, so
	 * handleMessage runs there and can use the fields without locking.
	 */
	public Handler mHandler = new Handler() {
      
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String resultmsg = msg.obj.toString();// 如果接收到了消息

				System.out.println("resultmsg:" + resultmsg);
				if (!TextUtils.isEmpty(resultmsg)) {
					
					// 如果消息不为空
					// 校验静音命令的应答
					mReceiveByte = ByteTools.hexStringToBytes(resultmsg);
					System.out.println("mReceiveByte.length"
							+ mReceiveByte.length);
					// The reply is checked against whichever frame was sent last. The result is
					// only printed and changes no state.
					boolean res = ReceiveCommand.EarMuteCommand(
							mSendByte, mReceiveByte);
					System.out.println(res);
					
				}
			}
			super.handleMessage(msg);
		}
	};
}
