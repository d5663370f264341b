package com.obtevia.enigma;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the injection controller (a device is not rebuilt here), paired as a bonded
 * Bluetooth device. It answers the app on the socket that Robolectric gives it, from readings:
 * the first is its answer to the handshake, each other one status. It answers E to a request it
 * does not understand, and closes the link when the readings run out.
 */
public class StandInController extends Thread {

	public final BluetoothDevice device;
	private final List<String> readings;
	/** Status requests answered */
	public volatile int answered;

	public StandInController(List<String> readings) {
		this.readings = readings;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("Enigma stand-in");
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			// Robolectric gives every caller the same socket: the app's.
			BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
			ShadowBluetoothSocket link = shadowOf(socket);
			BufferedReader in = new BufferedReader(
					new InputStreamReader(link.getOutputStreamSink(), StandardCharsets.US_ASCII));
			OutputStream out = link.getInputStreamFeeder();
			String status = "S," + readings.get(0).split(",")[0];
			for (String request = readLine(in); request != null; request = readLine(in)) {
				String reply = "E";
				if (request.equals("C")) {
					reply = "C," + readings.get(0);
				} else if (request.equals(status)) {
					if (answered + 1 == readings.size()) {
						out.close();
						return;
					}
					reply = "S," + readings.get(++answered);
				}
				write(out, (reply + "\n").getBytes(StandardCharsets.US_ASCII));
			}
		} catch (IOException | InterruptedException e) {
			// link closed
		}
	}

	/**
	 * Java's pipes fail a read once the app's thread that last wrote has ended and nothing came
	 * for a while: wait for the next request.
	 */
	private static String readLine(BufferedReader in) throws IOException, InterruptedException {
		while (true) {
			try {
				return in.readLine();
			} catch (IOException e) {
				if (!"Pipe broken".equals(e.getMessage()) && !"Write end dead".equals(e.getMessage())) {
					throw e;
				}
				Thread.sleep(20);
			}
		}
	}

	/** Java's pipes fail a write until the app's thread that reads the reply has begun to: retry. */
	private static void write(OutputStream out, byte[] reply) throws IOException, InterruptedException {
		for (int tries = 0; ; tries++) {
			try {
				out.write(reply);
				out.flush();
				return;
			} catch (IOException e) {
				if (!"Read end dead".equals(e.getMessage()) || tries == 100) {
					throw e;
				}
				Thread.sleep(20);
			}
		}
	}
}
