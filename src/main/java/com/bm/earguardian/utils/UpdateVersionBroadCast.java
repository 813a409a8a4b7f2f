/*
 * Receives DownloadManager broadcasts and looks up the reported download; on success it acts by
 * the type given at construction. Type 1 shows a toast and launches the installer for a fixed APK
 * path. Type 2 dismisses the supplied progress dialog and notifies the registered listener. For
 * type 2, the three-argument constructor and setDownLoadFinishListener must both be used before
 * the download completes, because those fields are dereferenced unchecked.
 */
package com.bm.earguardian.utils;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.bm.earguardian.view.CommonDialog;
import com.bm.earguardian.view.CustomProgressDialog;

import java.io.File;

public class UpdateVersionBroadCast extends BroadcastReceiver {

	private static final String TAG = UpdateVersionBroadCast.class.getName();
	private DownloadManager manager;
	Context context;
	int type = -1;
	CommonDialog dialog;
	CustomProgressDialog customProgressDialog;
	
	
	
	public UpdateVersionBroadCast(Context context , int type){
		this.context = context;
		this.type = type;
	}
	
	public UpdateVersionBroadCast(Context context , int type ,CustomProgressDialog customProgressDialog){
		this.context = context;
		this.type = type;
		this.customProgressDialog = customProgressDialog;
	}

	private boolean isTwo = false;
	public void setIsTwo(boolean isTwo){
		this.isTwo = isTwo;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// Fetched on every broadcast because queryDownloadStatus reads this field.
		manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// A broadcast without the id extra queries id -1, which matches no row, so nothing
		// happens.
		queryDownloadStatus(context, intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
	}
	
	
	/**
	 * Launches the system package installer for an APK. It returns false without starting anything
	 * unless the path names an existing, non-empty regular file. NEW_TASK is needed because the
	 * context may not be an Activity, as with a receiver's context.
	 */
	public static boolean install(Context context, String filePath) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		File file = new File(filePath);
		boolean succ = false;
		if ((file != null) && (file.length() > 0) && file.exists()
				&& file.isFile()) {
			i.setDataAndType(Uri.parse("file://" + filePath),
					"application/vnd.android.package-archive");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			succ = true;
		}
		return succ;
	}
	
	
	@SuppressLint("NewApi")
	private void queryDownloadStatus(Context context, long downloadId) {
		 DownloadManager.Query query = new DownloadManager.Query();
		 query.setFilterById(downloadId);
         Cursor c = manager.query(query);
         // An unknown id gives an empty cursor, so the status is read only when a row exists.
         if(c.moveToFirst()) {
             int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
             switch(status) {
             // Paused, pending and running fall through to one break, so in-progress states do
             // nothing.
             case DownloadManager.STATUS_PAUSED:
            	 
             case DownloadManager.STATUS_PENDING:
            	 
             case DownloadManager.STATUS_RUNNING:
            	 
            	 break;
            	 
             case DownloadManager.STATUS_SUCCESSFUL:
					if(type == 1){
						Toast.makeText(context.getApplicationContext(), "新版本下载成功", Toast.LENGTH_SHORT).show();
						// Blocks the thread running onReceive for one second before the installer
						// starts.
						SystemClock.sleep(1000);
						String apkFilePath = Environment.getExternalStorageDirectory() + "/EarGuardian/download/EarGuardian.apk";
						install(context,apkFilePath);
					}else if(type ==2){
						Log.e("yzh", "11111");
						customProgressDialog.dismiss();
						downLoadFinishListener.onDownLoad();
						
					}
            	 break;
            	 
             // A failed download is ignored, so neither the installer nor the listener runs.
             case DownloadManager.STATUS_FAILED:
            	
            	 break;
             }
         }
         // Closed on every path, including when no row matched.
         c.close();
	}

	
	
	
	private OnDownLoadFinishListener downLoadFinishListener;
	
	public void setDownLoadFinishListener(OnDownLoadFinishListener finishListener){
		this.downLoadFinishListener = finishListener;
	}
	
	public interface OnDownLoadFinishListener{
		
		void onDownLoad();
	}
}
