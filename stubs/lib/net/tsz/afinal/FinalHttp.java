/*
 * Small stand-in replacement for the afinal library's FinalHttp (not the library itself), written
 * for this project: downloads a URL into a file with HttpURLConnection on a background thread and
 * reports to the AjaxCallBack on the main thread. With isResume an existing partial file is
 * continued with a Range request (a 416 answer means the file is already complete).
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

	private final Handler main = new Handler(Looper.getMainLooper());

	/**
	 * Returns nothing, so a started download cannot be stopped; afinal's download returns an
	 * HttpHandler that can stop it.
	 */
	public void download(final String url, final String target, final boolean isResume,
			final AjaxCallBack<File> callBack) {
		main.post(callBack::onStart);
		new Thread(() -> {
			File file = new File(target);
			int code = 0;
			try {
				if (file.getParentFile() != null)
					file.getParentFile().mkdirs();
				long have = isResume && file.exists() ? file.length() : 0;
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				if (have > 0)
					conn.setRequestProperty("Range", "bytes=" + have + "-");
				code = conn.getResponseCode();
				if (code == 416 && have > 0) {
					main.post(() -> callBack.onSuccess(file));
					return;
				}
				if (code / 100 != 2)
					throw new java.io.IOException("HTTP " + code + " " + conn.getResponseMessage());
				boolean append = code == HttpURLConnection.HTTP_PARTIAL;
				long done = append ? have : 0;
				try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
						done += n;
					}
				}
				final long current = done;
				main.post(() -> {
					callBack.onLoading(current, current);
					callBack.onSuccess(file);
				});
			} catch (final Exception e) {
				final int errorNo = code;
				main.post(() -> callBack.onFailure(e, errorNo, e.getMessage()));
			}
		}).start();
	}
}
