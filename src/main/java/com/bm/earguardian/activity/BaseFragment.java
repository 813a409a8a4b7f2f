/*
 * Fragment base that gives subclasses a Bluetooth SPP link. When the view is created it takes the
 * default adapter and, if the App holds no AutoConnect yet, creates one bound to this fragment's
 * handler and stores it globally. MyHandler reacts to connection results: on success it takes the
 * output stream of the shared socket into mSppOut. ReceiveThread reads the socket, turns each
 * chunk into a hex string and posts it to mReceiveHandler, which prints it. CheckBlueConnStautus
 * reports whether the shared socket exists and is connected.
 */
package com.bm.earguardian.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bm.corelibs.utils.ToastMgr;
import com.bm.earguardian.App;
import com.bm.earguardian.logic.bluetooth.AutoConnect;
import com.bm.earguardian.utils.ByteTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/*
 * Fragment基类，让fragment都继承此类，
 * 以便fragment可直接进行蓝牙收发相关操作...
 */
public abstract class BaseFragment extends Fragment {
	protected BluetoothDevice mBluetoothDevice = null;
	protected BluetoothAdapter mAdapter; 
	/**
	 * Set only by the fragment that creates the shared AutoConnect; in later fragments it stays
	 * null.
	 */
	protected AutoConnect mAutoConnect;//自动连接管理类..
	protected final MyHandler mHandler = new MyHandler();//Handler..
										
	//SPP服务UUID号..若所连接的蓝牙设备定义的不是UUID( 00001101-0000-1000-8000-00805F9B34FB),
	//修改此ID来进行连接操作
	protected static final String Blue_ComUUID = "00001101-0000-1000-8000-00805F9B34FB";
	/**
	 * Built from Blue_ComUUID when the instance is created, so changing that constant changes the
	 * UUID used here.
	 */
	protected UUID blue_comid = UUID.fromString(Blue_ComUUID);
	protected BluetoothSocket btSocket;
	/**
	 * Null until MyHandler gets a what 2 message and reads the socket's output stream.
	 */
	protected OutputStream mSppOut = null;//spp 发送通道
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();//获取蓝牙默认适配器
		// Only the first fragment to reach this point creates the AutoConnect, so connection
		// messages go to that fragment's MyHandler, not to later ones.
		if(App.getInstance().getmAutoConnect()==null){
			mAutoConnect = new AutoConnect(getActivity(), mHandler);//获取自动连接管理类...
			App.getInstance().setmAutoConnect(mAutoConnect);//将自动连接管理类赋予App生命周期的设置类里，供全局使用
		}
		super.onViewCreated(view, savedInstanceState);
	}
	
	public abstract void findViews(View view);
	public abstract void init();
	public abstract void addListeners();
	
	protected class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 2:
				ToastMgr.show("spp连接成功");
				//连接成功...获取socket的发送通道
				BluetoothSocket socket = App.getInstance().getmAutoConnect().getBtSocket();
				// The output stream is taken only while the shared socket reports connected;
				// otherwise mSppOut keeps its earlier value.
				if(socket.isConnected()){
					try {
						mSppOut = socket.getOutputStream();
					} catch (IOException e) {
						ToastMgr.show("spp发送通道已断开");
						e.printStackTrace();
					}
				}else{
					System.out.println("socket is not connected...");
				}
				break;
			case -2://连接失败
				ToastMgr.show("spp连接失败");
				break;
			default:
				break;
			}
		}
		

	}
	/*接收线程Handler，打印收到的蓝牙设备数据*/
	protected Handler mReceiveHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				System.out.println(msg.obj);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	protected ReceiveThread RThread;
	
	/*接收线程，接收到数据后转成十六进制字符串交给 mReceiveHandler 打印，
	 * 读取出错时关闭输入流并结束线程
	 */
	public class ReceiveThread extends Thread{
		private BluetoothSocket blsocket;
		private final InputStream tmpin;// 用于读取Tmp数据
		public ReceiveThread(BluetoothSocket sock) {
			this.blsocket = sock;
			InputStream is = null;
			try {
				is = blsocket.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The local variable lets the final field be assigned exactly once, as null if
			// getInputStream failed.
			tmpin = is;
		}

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			try {
				while(true){
					System.out.println("Base Fragment thread running....");
					// read blocks until data arrives, and only positive counts are forwarded.
					int bytes = tmpin.read(buffer);
					if(bytes>0){
						// Copies exactly the bytes read so the hex string leaves out stale buffer
						// contents: a read of 3 bytes yields a 3-byte array.
						byte[] buf_data = new byte[bytes];
						for (int i = 0; i < bytes; i++) {
							buf_data[i] = buffer[i];
						}
						String HexStr = ByteTools.Bytes2HexString(buf_data);
						Message msg = new Message();
						msg.obj = HexStr;
						msg.what=1;
						mReceiveHandler.sendMessage(msg);

					}
				}
			} catch (IOException e) {
				System.out.println("IO:"+e.getMessage());
				e.printStackTrace();
				// Any read error closes the input stream and ends the thread through the return.
				try {
					tmpin.close();
				} catch (IOException e1) {
					System.out.println("IO1:"+e.getMessage());
					e1.printStackTrace();
				}
				super.run();
				return;
			}
		}
		
	}
	
	/*
	 * 检查当前蓝牙连接状态.
	 */
	protected boolean CheckBlueConnStautus() {
		// The checks short-circuit, so getBtSocket is only queried when the AutoConnect exists,
		// and isConnected only when the socket is non-null.
		if (App.getInstance().getmAutoConnect() == null
				|| App.getInstance().getmAutoConnect().getBtSocket() == null
				|| App.getInstance().getmAutoConnect().getBtSocket().isConnected() == false)
			return false;
		else
			return true;
	}
}
