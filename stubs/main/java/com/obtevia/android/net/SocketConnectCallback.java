package com.obtevia.android.net;

/**
 * Stand-in for the maker's library (no registry serves it): told on the main looper when a
 * connection is up or has failed.
 */
public interface SocketConnectCallback {

	/** @param succeed whether the connection is up */
	void onConnected(boolean succeed);
}
