/*
 * Runs a UDP setup exchange with a peer device across three threads that share one socket. Task
 * builds an "EZSETUP=" command from the sequence, channel and SmartEZParam fields and sends it to
 * the param's address on PORT. After each receive timeout it resends, up to the retry count. A
 * reply must echo the sequence, channel, sender UID and peer SSID, and any failure ends with
 * onResponseFail and a reason code. On "EZSETUP_DONE" the peer's credentials are stored in the
 * param, and CheckEZSetupOKTask listens while SendEZSetupAckTask resends an acknowledgement every
 * second. On API levels above 22, network callbacks pin the socket and the process to a Wi-Fi
 * network with internet capability and later release the process binding.
 */
package com.norvevia.c2c.common;

import android.annotation.SuppressLint;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public final class SmartEZCommander {
	public static final int PORT = 40960;
	private static final String TAG = SmartEZCommander.class
			.getSimpleName();

	/**
	 * Each reason code belongs to one failure path in Task.run and is passed to onResponseFail.
	 */
	public static final int REASON_SETUP_DENY = -32769;
	public static final int REASON_INTERRUPTED = -32770;
	public static final int REASON_TIMEOUT = -32771;
	public static final int REASON_CMD_UNRECOGNIZED = -32772;
	public static final int REASON_CMD_MATCH_FAIL = -32773;

	public static interface ResponseCallback {
		public void onResponseSuccess(int sequence, int channel, SmartEZParam param);

		public void onResponseFail(int sequence, int channel, SmartEZParam param, int reason);
	}
	
	/**
	 * These defaults replace any non-positive value given to the constructor. The interval is in
	 * milliseconds and becomes the socket's receive timeout in start().
	 */
	public static final int RETRY_TIMES_DEFAULT = 20;
	public static final int RETRY_INTERVAL_DEFAULT = 3000;
	
	/**
	 * Held on the outer class so that the same instance registered in the CheckEZSetupOKTask
	 * constructor can be unregistered later in its run().
	 */
	private SpecifyNetworkCallback mSpecifyNetCallback;

	private Task mTask;

	private int mSequence;
	private int mChannel;
	private SmartEZParam mParam;
	private IDatagramSocket mSocket;

	private int mRetryInterval;
	private int mRetryTimes;

	private ResponseCallback mResponseCallback;

	private IConnectivityManager mConnMgr;

	/**
	 * Escapes each ';' as "%3B" so a value cannot split into extra protocol fields, for example
	 * "a;b" becomes "a%3Bb". Task applies it only to the two SSIDs.
	 */
	public static final String encode(String value) {
		final String ENCODE = "%3B";
		return value.replace(";", ENCODE);
	}

	// Splits "TAG=v1;v2;..." into index 0 = tag and indexes 1..n = values
	private static SparseArray<String> parseProtocolCommand(String command) {
		// MAX is only the initial capacity, because SparseArray grows when more fields arrive.
		final int MAX = 10;
		SparseArray<String> result = new SparseArray<>(MAX);

		String prefix = "";
		String[] prefixSplits = command.split("=");
		// With no '=' or nothing after it, for example "EZSETUP_DONE" or "X=", only index 0 is set
		// (to empty), so every later get returns null. Text after a second '=' is dropped.
		if (prefixSplits.length < 2) {
			prefix = "";
			result.put(0, prefix);
		} else {
			prefix = prefixSplits[0];
			result.put(0, prefix);

			// "X=1;2;;" yields {0:"X",1:"1",2:"2"}, because String.split discards trailing empty
			// fields. An empty tag keeps only index 0.
			if (!prefix.isEmpty()) {
				String[] splits = prefixSplits[1].split(";");
				for (int i = 1; i < (splits.length + 1); i++)
					result.put(i, splits[i - 1]);
			}
		}

		return result;
	}

	public SmartEZCommander(IDatagramSocket datagramSocket, IConnectivityManager connectivityManager,
			int sequence, int channel, SmartEZParam param) {
		this(datagramSocket, connectivityManager, sequence, channel, param, RETRY_INTERVAL_DEFAULT, RETRY_TIMES_DEFAULT, null);

	}

	public SmartEZCommander(IDatagramSocket datagramSocket, IConnectivityManager connectivityManager,
			int sequence, int channel, SmartEZParam param, ResponseCallback callback) {
		this(datagramSocket, connectivityManager, sequence, channel, param, RETRY_INTERVAL_DEFAULT, RETRY_TIMES_DEFAULT, callback);
	}

	/**
	 * Stores the arguments and does not touch the socket. Socket options are set in start(), and
	 * non-positive retry values fall back to the defaults through the setters.
	 */
	public SmartEZCommander(IDatagramSocket datagramSocket, IConnectivityManager connectivityManager,
			int sequence, int channel, SmartEZParam param,
			int retryInterval, int retryTimes,
			ResponseCallback callback) {
		this.mSocket = datagramSocket;
		this.mSequence = sequence;
		this.mChannel = channel;
		this.mParam = param;
		this.setRetryInterval(retryInterval);
		this.setRetryTimes(retryTimes);
		this.mResponseCallback = callback;

		this.mConnMgr = connectivityManager;
	}

	public int getRetryInterval() {
		return this.mRetryInterval;
	}

	private void setRetryInterval(int retryInterval) {
		if (retryInterval <= 0) {
			this.mRetryInterval = RETRY_INTERVAL_DEFAULT;
		} else {
			this.mRetryInterval = retryInterval;
		}
	}

	public int getRetryTimes() {
		return this.mRetryTimes;
	}

	private void setRetryTimes(int retryTimes) {
		if (retryTimes <= 0) {
			this.mRetryTimes = RETRY_TIMES_DEFAULT;
		} else {
			this.mRetryTimes = retryTimes;
		}
	}

	public boolean isInterrupted() {
		// The && binds before the ||, so the result is true when no task exists (never started, or
		// cleared by interrupt()). Otherwise both the flag and the thread's interrupt status must
		// be set.
		return this.mTask == null || this.mTask.interrupted && this.mTask.isInterrupted();
	}

	public void setResponseCallback(ResponseCallback callback) {
		this.mResponseCallback = callback;
	}

	/**
	 * Returns false if the socket options fail or a task already exists. The receive timeout set
	 * here is the wait before each resend.
	 */
	public boolean start() {
		boolean result = true;

		try {
			this.mSocket.setSoTimeout(this.mRetryInterval);
			this.mSocket.setBroadcast(true);
		}
		catch (SocketException e) {
			Log.e(TAG, "bind udp socket fail");
			e.printStackTrace();
			return false;
		}

		if (mTask == null) {
			Log.d(TAG, "start task");
			mTask = new Task();
			mTask.start();
		} else {
			result = false;
			Log.e(TAG, "start fail, already started!");
		}

		return result;
	}
	
	public void interrupt() {
		if (mTask != null) {
			mTask.interrupted = true;
			mTask.interrupt();

			// Closing the shared socket makes a blocked receive throw, which ends Task with
			// REASON_INTERRUPTED. It also ends CheckEZSetupOKTask if that thread is listening.
			this.mSocket.close();

			try {
				// Waits at most 2 seconds, and mTask is cleared whether or not the thread has
				// finished, so isInterrupted() then reports true.
				mTask.join(2000);
			} catch (InterruptedException e) {
				Log.e(TAG, "wait task interrupt over 2 seconds, ignore task");
			} finally {
				this.mTask = null;
			}
			Log.d(TAG, "interrupted");
		} else {
			Log.e(TAG, "interrupt fail, not started!");
		}
	}

	private class Task extends Thread {
		/**
		 * Set by interrupt() on the caller's thread and set again by run() when it finishes.
		 */
		boolean interrupted;

		@Override
		public void run() {
			int count = 0;

			// Every field ends with ';', giving for example "EZSETUP=5;1;uid;peer;home;key;tz;".
			// Only the two SSIDs are escaped.
			String sequence = mSequence + ";";
			String channel = mChannel + ";";
			String uuid = mParam.getSenderUid() + ";";
			String note = encode(mParam.getPeerSsid()) + ";";
			String ssid = encode(mParam.getWiFiSsid()) + ";";
			String psw = mParam.getWiFiKey() + ";";
			String timezone = mParam.getTimeZone() + ";";

			StringBuilder cmdBuilder = new StringBuilder();
			cmdBuilder.append("EZSETUP=");
			cmdBuilder.append(sequence);
			cmdBuilder.append(channel);
			cmdBuilder.append(uuid);
			cmdBuilder.append(note);
			cmdBuilder.append(ssid);
			cmdBuilder.append(psw);
			cmdBuilder.append(timezone);
			byte[] cmd = cmdBuilder.toString().getBytes();

			DatagramPacket packet = new DatagramPacket(cmd, cmd.length, mParam.getAddress(), PORT);
			// A reply longer than 1000 bytes is truncated by the datagram receive.
			byte[] recvBuffer = new byte[1000];
			DatagramPacket rsp;

			this.interrupted = false;
			// The body normally runs once. Only a receive timeout continues the loop, and every
			// other path reaches the break at the bottom.
			while (!this.interrupted && !interrupted()) {
				try {
					mSocket.send(packet);
					Log.d(TAG, "wait response ...");

					rsp = new DatagramPacket(recvBuffer, recvBuffer.length);
					rsp = mSocket.receive(rsp);

					// The reply's source address and port are kept so the acknowledgement goes
					// back to where the reply came from.
					InetAddress peerAddr = rsp.getAddress();
					int peerPort = rsp.getPort();

					String responseCmd = new String(rsp.getData(), 0, rsp.getLength());
					Log.v(TAG, "get response command ("
							+ responseCmd + "), size ("
							+ responseCmd.length() + ")");

					SparseArray<String> commands = parseProtocolCommand(responseCmd);

					int seq;
					int ch;
					try {
						// A missing field reaches Integer.valueOf as null and throws
						// NumberFormatException, which the handler below reports as
						// REASON_CMD_MATCH_FAIL.
						seq = Integer.valueOf(commands.get(1));
						if (mSequence != seq) {
							Log.e(TAG, "sequence is not match, send ("
									+ mSequence
									+ ", recv ("
									+ seq
									+ ")");
							if (mResponseCallback != null) {
								mResponseCallback.onResponseFail(mSequence,
										mChannel, mParam,
										REASON_CMD_MATCH_FAIL);
							}
							break;
						}

						ch = Integer.valueOf(commands.get(2));
						if (mChannel != ch) {
							Log.e(TAG, "channel is not match, send ("
									+ mChannel
									+ ", recv ("
									+ ch
									+ ")");
							if (mResponseCallback != null) {
								mResponseCallback.onResponseFail(mSequence,
										mChannel, mParam,
										REASON_CMD_MATCH_FAIL);
							}
							break;
						}

						String rspUuid;
						// A missing UID or note field becomes "" before it is compared with the
						// sent value.
						if (commands.get(3) == null)
							rspUuid = "";
						else
							rspUuid = commands.get(3);
						if (!(mParam.getSenderUid().equals(rspUuid))) {
							Log.e(TAG, "sender UID is not match, send ("
									+ mParam.getSenderUid()
									+ ", recv ("
									+ rspUuid
									+ ")");
							if (mResponseCallback != null) {
								mResponseCallback.onResponseFail(mSequence,
										mChannel, mParam,
										REASON_CMD_MATCH_FAIL);
							}
							break;
						}

						String rspNote;
						if (commands.get(4) == null)
							rspNote = "";
						else
							rspNote = commands.get(4);
						if (!(mParam.getPeerSsid().equals(rspNote))) {
							Log.e(TAG, "peer SSID is not match, send ("
									+ mParam.getPeerSsid()
									+ ", recv ("
									+ rspNote
									+ ")");
							if (mResponseCallback != null) {
								mResponseCallback.onResponseFail(mSequence,
										mChannel, mParam,
										REASON_CMD_MATCH_FAIL);
							}
							break;
						}

						// The tag is checked only after all four echoed fields have matched.
						String responseCommand = commands.get(0);
						if ("EZSETUP_DONE".equals(responseCommand)) {
							// Fields 5 to 7 are null if the reply is shorter, and they are stored
							// as they are.
							String peerId = commands.get(5);
							String peerAcc = commands.get(6);
							String peerPsw = commands.get(7);
							mParam.setRspPeerId(peerId);
							mParam.setRspPeerAcc(peerAcc);
							mParam.setRspPeerPwd(peerPsw);

							// The acknowledgement echoes the four matched fields, for example
							// "EZSETUP_DONE_ACK=5;1;uid;peer;".
							StringBuilder ackCmdBuilder = new StringBuilder();
							ackCmdBuilder.append("EZSETUP_DONE_ACK=");
							ackCmdBuilder.append(sequence);
							ackCmdBuilder.append(channel);
							ackCmdBuilder.append(rspUuid + ";");
							ackCmdBuilder.append(rspNote + ";");
							Log.d(TAG, "generate ack command " + ackCmdBuilder.toString());
							byte[] buffer = ackCmdBuilder.toString().getBytes();
							DatagramPacket ack = new DatagramPacket(buffer, buffer.length, peerAddr, peerPort);

							// After this hand-off Task reaches the final break and ends. The
							// success callback can only come from the check thread.
							mCheckTask = new CheckEZSetupOKTask(mSocket, ack);
							mCheckTask.start();
						} else if ("EZSETUP_DENY".equals(responseCommand)) {
							Log.w(TAG, "peer ezsetup deny!");
							if (mResponseCallback != null) {
								mResponseCallback.onResponseFail(mSequence, mChannel, mParam, REASON_SETUP_DENY);
							}
						} else {
							Log.e(TAG, "response command uncognized!");
							if (mResponseCallback != null) {
								mResponseCallback.onResponseFail(mSequence, mChannel, mParam,
										REASON_CMD_UNRECOGNIZED);
							}
						}
					} catch (NumberFormatException e) {
						Log.e(TAG, "response sequence or channel parse to integer fail");
						if (mResponseCallback != null) {
							mResponseCallback.onResponseFail(mSequence, mChannel, mParam,
									SmartEZCommander.REASON_CMD_MATCH_FAIL);
						}
					}
				} catch (SocketTimeoutException e) {
					// count counts resends, so with the defaults the command is sent 21 times.
					// Failure is reported after 21 timeouts, about 63 seconds.
					if (count < mRetryTimes) {
						Log.w(TAG, "not receive peer response, resend command ... retry ("
								+ (++count)
								+ ")");
						continue;
					} else {
						Log.w(TAG, "retry over times (" + mRetryTimes + "), end task");
						if (mResponseCallback != null)
							mResponseCallback.onResponseFail(mSequence, mChannel, mParam, REASON_TIMEOUT);
						break;
					}
				} catch (IOException e) {
					Log.d(TAG, "interrupt! socket close");
					if (mResponseCallback != null)
						mResponseCallback.onResponseFail(mSequence, mChannel, mParam, REASON_INTERRUPTED);
					break;
				}
				break;
			}

			this.interrupted = true;
			// Called only to clear the thread's interrupt status.
			interrupted();

			Log.d(TAG, "task finished");
		}
	}

	private CheckEZSetupOKTask mCheckTask;
	private class CheckEZSetupOKTask extends Thread {
		private SendEZSetupAckTask task;
		
		private IDatagramSocket socket;
		private DatagramPacket packet;

		@SuppressLint("NewApi")
		public CheckEZSetupOKTask(IDatagramSocket socket, DatagramPacket packet) {
			this.socket = socket;
			this.packet = packet;
			
			if (Build.VERSION.SDK_INT > 22) {
				NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
				requestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
				requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
				NetworkRequest request = requestBuilder.build();

				SmartEZCommander.this.mSpecifyNetCallback =
					new SpecifyNetworkCallback(socket.getDatagramSocket());
				mConnMgr.registerNetworkCallback(request, SmartEZCommander.this.mSpecifyNetCallback);
			}
		}

		@Override
		@SuppressLint("NewApi")
		public void run() {
			try {
				// Each received datagram restarts a 3-second quiet window. The check ends when
				// nothing arrives within it.
				socket.setSoTimeout(3000);

			} catch (SocketException e) {
				e.printStackTrace();
			}

			NetworkRequest.Builder requestBuilder;
			NetworkRequest request;

			boolean checkDone = false;
			while (!checkDone) {
				// Only the first iteration starts the ack sender, because task stays non-null
				// afterwards.
				if (task == null) {
					task = new SendEZSetupAckTask(socket, packet);
					task.start();
				}

				byte[] recvBuffer = new byte[1000];
				DatagramPacket rsp = new DatagramPacket(recvBuffer, recvBuffer.length);
				try {
					rsp = socket.receive(rsp);

					String responseCmd = new String(rsp.getData(), 0, rsp.getLength());
					Log.v(TAG, "get response command ("
							+ responseCmd + "), size ("
							+ responseCmd.length() + ")");
					// Further replies are logged and ignored. The continue skips the unregister
					// block, so that block runs only once the check is done.
					continue;
				} catch (SocketTimeoutException e) {
					Log.w(TAG, "SocketTimeoutException");
					checkDone = true;
					// Success is reported both after a quiet timeout and after the socket is
					// closed.
					if (mResponseCallback != null)
						mResponseCallback.onResponseSuccess(mSequence, mChannel, mParam);
				} catch (IOException e) {
					Log.d(TAG, "interrupt! socket close");
					checkDone = true;
					if (mResponseCallback != null)
						mResponseCallback.onResponseSuccess(mSequence, mChannel, mParam);
				}

				if (Build.VERSION.SDK_INT > 22) {
					Log.e(TAG, "unregister network callback");
					mConnMgr.unregisterNetworkCallback(SmartEZCommander.this.mSpecifyNetCallback);
					
					// Requesting a Wi-Fi internet network again triggers ResumeNetworkCallback,
					// which clears the process binding.
					requestBuilder = new NetworkRequest.Builder();
					requestBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
					requestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
					request = requestBuilder.build();
					mConnMgr.requestNetwork(request, new ResumeNetworkCallback());
				}
			}

			// Interrupting the ack sender breaks its sleep so that it stops before the shared
			// socket is closed.
			task.interrupt();
			task = null;

			socket.close();
			Log.d(TAG, "socket close");
		}
	}

	@SuppressLint("NewApi")
	private class ResumeNetworkCallback extends ConnectivityManager.NetworkCallback {
		@Override
		public void onAvailable(Network network) {
			boolean result;

			result = mConnMgr.bindProcessToNetwork(null);
			Log.d(TAG, "resume bind result = " + result);
			mConnMgr.unregisterNetworkCallback(this);
		}
	}

	@SuppressLint("NewApi")
	private class SpecifyNetworkCallback extends ConnectivityManager.NetworkCallback {
		private DatagramSocket udpSocket;

		public SpecifyNetworkCallback(DatagramSocket socket) {
			this.udpSocket = socket;
		}

		@Override
		public void onAvailable(Network network) {
			boolean result;

			Log.d(TAG, "get network, and bind socket");

			try {
				network.bindSocket(udpSocket);
			} catch (IOException e) {
				Log.e(TAG, "bind socket to specify network fail");
				e.printStackTrace();
			}
			result = mConnMgr.bindProcessToNetwork(network);
			Log.d(TAG, "bind result = " + result);
		}
	}

	/**
	 * Sends the acknowledgement once per second until the thread is interrupted, the socket is
	 * closed, or a send has failed for the 31st time.
	 */
	private class SendEZSetupAckTask extends Thread {
		private IDatagramSocket socket;
		private DatagramPacket packet;

		public SendEZSetupAckTask(IDatagramSocket socket, DatagramPacket packet) {
			super("SendEZCommandAck");

			this.socket = socket;
			this.packet = packet;
		}
		
		@Override
		public void run() {
			Log.d(TAG, "send task start");

			int count = 0;
			while (!interrupted()) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					break;
				}

				try {
					socket.send(packet);
					Log.d(TAG, "send ack ("
							+ packet.getAddress().getHostAddress()
							+ " "
							+ packet.getPort()
							+ ")");
				} catch (IOException e) {
					Log.w(TAG, "send ack fail, retry (" + count + ")");
					// Failures are counted over the thread's lifetime and never reset by a later
					// successful send.
					if (++count > 30) {
						Log.w(TAG, "send ack fail, retry over times end (" + count + ")");
						break;
					}
					continue;
				}

				if (socket.isClosed())
					break;
			}

			Log.d(TAG, "send task end");
		}
	}
}
