// Test side, with HeadsetStandIn: Robolectric's Bluetooth socket shadow (the host's socket), whose
// input is one java pipe, with one change: the app's threads that read the socket take turns at
// the pipe. A pipe is made for one reader; two readers waiting in it wake each other on every pass
// and can keep the headset stand-in out of it for good, where a real socket lets several threads
// wait in read. Registered in robolectric.properties.
package headset;

import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

@Implements(BluetoothSocket.class)
public class ShadowHeadsetSocket extends ShadowBluetoothSocket {

	private InputStream input;

	@Implementation
	@Override
	protected synchronized InputStream getInputStream() {
		if (input == null) {
			input = new FilterInputStream(super.getInputStream()) {
				// Fair: a reader that has had a frame waits behind the others for the next one.
				private final ReentrantLock turn = new ReentrantLock(true);

				@Override
				public int read(byte[] b, int off, int len) throws IOException {
					turn.lock();
					try {
						return super.read(b, off, len);
					} finally {
						turn.unlock();
					}
				}
			};
		}
		return input;
	}
}
