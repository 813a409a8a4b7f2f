// A plain stand-in for the Bluetooth headset (a device that is not here), for tests. It drives
// Robolectric's Bluetooth socket shadow: it reads the frames the app wrote (getOutputStreamSink)
// and writes the headset's frames for the app to read (getInputStreamFeeder), one frame per read
// of the app's ReceiveManager. Frames: 'G' 'S' | direction | command | length | payload | check,
// direction 0x40/0x41 from the app, 0x50/0x51 from the headset. It answers the headset-code
// request (0x4001) with its code, the features request (0x4113) with its state, and acknowledges
// every other app command by sending it back with the headset's direction (0x41 09 01 n ->
// 0x51 09 01 n, the noise-reduction acknowledgement).
package headset;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.earguardian.App;
import com.bm.earguardian.R;
import com.bm.earguardian.TestSupport;
import com.bm.earguardian.logic.bluetooth.DeviceListActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

public final class HeadsetStandIn {

	public static final String NAME = "BT Headset H2";
	public static final String ADDRESS = "00:11:22:33:44:55";
	/** The code the headset gives for 0x4001, as ReceiveCommand.validateEarCode expects. */
	public static final String CODE = "H2331501";
	public static final int HELLO = 0x5007, FEATURES = 0x5113, NOISE = 0x510D,
			VOLUME_UP = 0x5116, VOLUME_DOWN = 0x5117, ANC_ACK = 0x5109;

	/** The headset's state, reported in the features frame: mute 0/1, noise reduction 0-3, SRS 0/1. */
	public volatile int mute, anc, srs;

	private final BluetoothSocket socket;
	private final PipedInputStream fromApp;
	private final PipedOutputStream toApp;
	private final InputStream appIn;
	private final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());
	private final LinkedBlockingQueue<byte[]> outbox = new LinkedBlockingQueue<>();
	private volatile boolean running = true;
	private int seen;

	/** Attaches the headset to a socket the app has connected. */
	public HeadsetStandIn(BluetoothSocket socket) throws IOException {
		this.socket = socket;
		fromApp = shadowOf(socket).getOutputStreamSink();
		toApp = shadowOf(socket).getInputStreamFeeder();
		appIn = socket.getInputStream();
		Thread thread = new Thread(this::run, "headset");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Bluetooth on, with the headset bonded (paired in the system settings). The app predates
	 * runtime permissions, which grants it Bluetooth connect on a newer system.
	 */
	public static BluetoothDevice bondedHeadset() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName(NAME);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		return device;
	}

	/**
	 * Connects through the app's own path from a MainActivity showing the Home tab: the Bluetooth
	 * button, DeviceListActivity's row for the headset, AutoConnect, ReceiveManager; then attaches
	 * a headset to the socket AutoConnect opened.
	 */
	public static HeadsetStandIn connect(FragmentActivity main) throws IOException {
		return connect(main, main.findViewById(R.id.ll_main_bluetooth));
	}

	/** The same from another tab's Bluetooth button. */
	public static HeadsetStandIn connect(FragmentActivity main, View button) throws IOException {
		bondedHeadset();
		button.performClick();
		ShadowActivity shadowMain = shadowOf(main);
		Intent pick = shadowMain.getNextStartedActivity();
		ActivityController<DeviceListActivity> list = Robolectric.buildActivity(DeviceListActivity.class, pick).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView rows = (ListView) list.get().findViewById(R.id.new_devices);
		if (!NAME.equals(((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString())) {
			throw new AssertionError("the device list does not show the headset");
		}
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		ShadowActivity shadowList = shadowOf(list.get());
		shadowMain.receiveResult(pick, shadowList.getResultCode(), shadowList.getResultIntent());
		list.destroy();
		idleUntil(() -> App.getInstance().getmBlueSocket() != null);
		return new HeadsetStandIn(App.getInstance().getmAutoConnect().getBtSocket());
	}

	/** A headset frame: 'G' 'S', code (direction, command), payload length, payload, check 0. */
	public static byte[] frame(int code, int... payload) {
		byte[] f = new byte[6 + payload.length];
		f[0] = 'G'; f[1] = 'S'; f[2] = (byte) (code >> 8); f[3] = (byte) code; f[4] = (byte) payload.length;
		for (int i = 0; i < payload.length; i++) {
			f[5 + i] = (byte) payload[i];
		}
		return f;
	}

	/** Queues a frame for the app; frames go out one at a time, each once the app has read the last. */
	public void send(byte[] frame) {
		outbox.add(frame);
	}

	public void send(int code, int... payload) {
		send(frame(code, payload));
	}

	/** The features frame: bytes 6, 9 and 10 carry mute, noise reduction and SRS. */
	public byte[] features() {
		return frame(FEATURES, 0, mute, 0, 0, anc, srs);
	}

	/** All frames received from the app so far, in order. */
	public List<byte[]> frames() {
		synchronized (received) {
			return new ArrayList<>(received);
		}
	}

	/**
	 * Runs the main looper until the app has sent a frame with this code after the one the last
	 * call returned, and returns it.
	 */
	public byte[] waitFor(int code) {
		final byte[][] found = new byte[1][];
		idleUntil(() -> {
			List<byte[]> all = frames();
			for (int i = seen; i < all.size(); i++) {
				if (code(all.get(i)) == code) {
					seen = i + 1;
					found[0] = all.get(i);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Stops the headset; the app's reader then ends as on a lost link. */
	public void close() {
		running = false;
	}

	/** Runs the main looper, with the clock moving, until the condition holds (TestSupport.waitFor). */
	public static void idleUntil(BooleanSupplier condition) {
		TestSupport.waitFor(condition);
	}

	private static int code(byte[] f) {
		return f.length < 4 ? -1 : (f[2] & 0xff) << 8 | (f[3] & 0xff);
	}

	private void run() {
		// What the app wrote, up to the last frame head: a write that fills the pipe arrives in
		// pieces, so the last frame is taken only once the app has stopped writing.
		byte[] pending = new byte[0];
		while (running && socket.isConnected()) {
			try {
				int n = fromApp.available();
				if (n > 0) {
					byte[] b = Arrays.copyOf(pending, pending.length + n);
					n = pending.length + fromApp.read(b, pending.length, n);
					List<byte[]> frames = split(b, n);
					pending = frames.remove(frames.size() - 1);
					// Each frame is answered before it is listed: a test that has seen it sends
					// after its answer.
					for (byte[] f : frames) {
						answer(f);
						received.add(f);
					}
					Thread.sleep(5);
				} else if (pending.length > 0) {
					answer(pending);
					received.add(pending);
					pending = new byte[0];
				} else if (!outbox.isEmpty() && appIn.available() == 0) {
					// The app's input is touched only with a frame to send, so frames from the app
					// do not wait on its lock.
					toApp.write(outbox.poll());
					toApp.flush();
				} else {
					Thread.sleep(5);
				}
			} catch (IOException | InterruptedException e) {
				return;
			}
		}
	}

	/** Splits what the app wrote at each 'G' 'S' frame head. */
	private static List<byte[]> split(byte[] b, int n) {
		List<byte[]> frames = new ArrayList<>();
		int start = 0;
		for (int i = 1; i <= n; i++) {
			if (i == n || (i + 1 < n && b[i] == 'G' && b[i + 1] == 'S')) {
				frames.add(Arrays.copyOfRange(b, start, i));
				start = i;
			}
		}
		return frames;
	}

	private void answer(byte[] f) {
		int code = code(f);
		if (code == 0x4001) {
			int[] payload = new int[CODE.length()];
			for (int i = 0; i < payload.length; i++) {
				payload[i] = CODE.charAt(i);
			}
			send(0x5001, payload);
		} else if (code == 0x4113) {
			send(features());
		} else if ((code >> 8) == 0x40 || (code >> 8) == 0x41) {
			if (f.length > 5 && (code & 0xff) == 0x09) {
				anc = f[5];
			} else if (f.length > 5 && (code & 0xff) == 0x0b) {
				srs = f[5];
			}
			byte[] ack = f.clone();
			ack[2] += 0x10;
			send(ack);
		}
	}
}
