/*
 * Finds a server on the local network and fetches its name and info. receiveBroadcast waits for
 * one multicast packet on port 7113 and records the sender's address. queryServer then connects to
 * that address over TCP on port 7114, writes the client id and reads two UTF strings. lookup
 * caches a non-empty name and, on the first success, starts a ServerPollTask thread that keeps
 * checking the server until stop is called.
 */
package com.galnotec;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.Socket;

public class ServerLocator {
	/**
	 * Set only by receiveBroadcast; while it is null, queryServer returns an empty name without
	 * touching the network.
	 */
	private InetAddress serverAddress = null;
	/**
	 * Set by stop and checked by ServerPollTask's outer loop to end polling.
	 */
	boolean stopped = false;
	public static final String EMPTY_STRING = "";
	public static final int MULTICAST_PORT = 7113;
	public static final int UNICAST_PORT = 7114;
	private int clientId;
	private String serverName = EMPTY_STRING;
	private String serverInfo = EMPTY_STRING;
	private boolean debug = false;

	public ServerLocator(int clientId) {
		this.clientId = clientId;
	}

	void log(String s) {
		if (debug) System.out.println(s);
	}

	public String getServerInfo() {
		return serverInfo;
	}

	public void stop() {
		stopped = true;
	}

	/**
	 * Returns the first byte of the received packet, or 0 if no packet arrives within
	 * timeOutMillis or any other IOException occurs; the timeout makes receive throw into the
	 * catch.
	 */
	public byte receiveBroadcast(int timeOutMillis) {
		try {
			log(xorDecode(""));
			InetAddress address = InetAddress.getByName(xorDecode(""));
			MulticastSocket ms = new MulticastSocket(MULTICAST_PORT);
			ms.joinGroup(address);
			byte[] msgBuffer = new byte[256];
			DatagramPacket dgram = new DatagramPacket(msgBuffer, msgBuffer.length);
			ms.setSoTimeout(timeOutMillis);
			ms.receive(dgram);
			ms.leaveGroup(address);
			ms.close();
			serverAddress = dgram.getAddress();
			if (serverAddress != null) {
				log(xorDecode("") + serverAddress.getHostAddress());
				return dgram.getData()[0];
			}
			else {
				log(xorDecode(""));
			}
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return 0;
	}

	/**
	 * A cached non-empty name returns without network access. Otherwise the server is queried with
	 * a 10 s timeout and both strings are cached even when empty, so a failed lookup is tried
	 * again on the next call.
	 */
	public String[] lookup() {
		log(xorDecode(""));
		if (!serverName.equals(EMPTY_STRING)) {
			log(xorDecode(""));
			return new String[] { serverName, serverInfo };
		}
		else {
			String[] serverInfo = queryServer(10000);
			serverName = serverInfo[0];
			this.serverInfo = serverInfo[1];
			if (!serverName.equals(EMPTY_STRING)) {
				log(xorDecode(""));
				ServerPollTask poll = new ServerPollTask(this);
				Thread thread = new Thread(poll);
				thread.start();
			}
			return new String[] { serverName, this.serverInfo };
		}
	}

	String[] queryServer(int timeOutMillis) {
		log(xorDecode(""));
		// receiveBroadcast must have succeeded first, because the TCP connection goes to the
		// address it recorded.
		if (serverAddress != null) {
			try {
				Socket s = new Socket();
				s.connect(new InetSocketAddress(serverAddress, UNICAST_PORT), timeOutMillis);
				s.setSoTimeout(timeOutMillis);
				DataInputStream in = new DataInputStream(s.getInputStream());
				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				// The exchange is fixed: one int goes out, then two readUTF strings come back. A
				// reply in any other form makes readUTF throw or wait out the timeout, which lands
				// in the catch.
				out.writeInt(clientId);
				String serverName = in.readUTF();
				String serverInfo = in.readUTF();
				in.close();
				out.close();
				s.close();
				log(xorDecode("") + serverName + EMPTY_STRING + serverInfo);
				return new String[] { serverName, serverInfo };
			}
			catch (Exception e) {
				e.printStackTrace();
				// Any failure gives an empty name, which lookup and ServerPollTask treat as no
				// server found.
				return new String[] { EMPTY_STRING, xorDecode("") };
			}
		}
		else {
			log(xorDecode(""));
			return new String[] { EMPTY_STRING, xorDecode("") };
		}
	}

	public static void main(String[] args) {
		new ServerLocator(26);
	}

	private static String xorDecode(String val) {
		char arr[] = val.toCharArray();
		final int N = arr.length;
		for (int i = 0; i < N; i++) {
			final char c = arr[i];
			final int n = i % 5;
			final int k;
			switch (n) {
				case 0:
					k = 11;
					break;
				case 1:
					k = 84;
					break;
				case 2:
					k = 102;
					break;
				case 3:
					k = 33;
					break;
				default:
					k = 41;
			}
			arr[i] = (char) (c ^ k);
		}
		return new String(arr);
	}
}
