package com.obtevia.enigma.device;

import android.os.Handler;
import android.os.Looper;

import com.obtevia.android.net.SocketStringTransmit;

import java.io.IOException;

/**
 * One request to the controller and its reply, on a worker thread. The reply is the request's
 * command letter and its fields, comma separated; any other reply is a refusal.
 */
public abstract class AbstractDeviceTransmit {

	private final SocketStringTransmit stream;
	private final DeviceTransmitCallback callback;
	private final Handler handler = new Handler(Looper.getMainLooper());

	protected AbstractDeviceTransmit(SocketStringTransmit stream, DeviceTransmitCallback callback) {
		this.stream = stream;
		this.callback = callback;
	}

	/** @return the request line, its command letter first */
	protected abstract String request();

	/**
	 * Takes the reply's fields.
	 * @param reply the fields, the command letter first
	 * @return whether the reply held every field asked for
	 */
	protected abstract boolean read(String[] reply);

	/** @return field i as a number, 0 when the reply is shorter */
	protected static int number(String[] reply, int i) {
		return i < reply.length ? Integer.parseInt(reply[i].trim()) : 0;
	}

	/** Runs the transmit and hands its result to the callback on the main looper. */
	public void start() {
		new Thread(() -> {
			try {
				String request = request();
				String[] reply = stream.transmit(request).split(",");
				if (!reply[0].equals(request.substring(0, 1))) {
					throw new DeviceTransmitError("refused: " + String.join(",", reply));
				}
				boolean complete = read(reply);
				handler.post(() -> {
					if (complete) {
						callback.onCompleted(this);
					} else {
						callback.onInCompleted(this);
					}
				});
			} catch (IOException | NumberFormatException | DeviceTransmitError e) {
				DeviceTransmitError error = e instanceof DeviceTransmitError
						? (DeviceTransmitError) e : new DeviceTransmitError(e);
				handler.post(() -> callback.onErrored(this, error));
			}
		}).start();
	}
}
