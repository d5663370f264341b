package com.obtevia.android.net;

import com.obtevia.android.bluetooth.BluetoothConnection;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the maker's library (no registry serves it): sends a line over a connection and
 * reads the reply line.
 */
public class SocketStringTransmit {

	private final BluetoothConnection connection;

	public SocketStringTransmit(BluetoothConnection connection) {
		this.connection = connection;
	}

	/**
	 * @param line request, without its line end
	 * @return the reply, without its line end
	 * @throws IOException when the link fails or closes
	 */
	public String transmit(String line) throws IOException {
		OutputStream out = connection.getOutputStream();
		out.write((line + "\n").getBytes(StandardCharsets.US_ASCII));
		out.flush();
		// Byte by byte, so that nothing past this reply is taken from the link.
		InputStream in = connection.getInputStream();
		StringBuilder reply = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				throw new EOFException("link closed");
			}
			reply.append((char) c);
		}
		return reply.toString().trim();
	}
}
