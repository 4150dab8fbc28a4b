/*
 * Turns an IC2CContext's low-level events into an IViewer with listener callbacks, and turns
 * IViewer calls back into context calls. login gives the context its credentials, installs four
 * callbacks and starts registration. The context then pushes protocol messages, media frames,
 * stream commands and service info through those callbacks, and the handlers here update tracked
 * PeerInfo and NotifyInfo entries before fanning each event out to the matching listener list.
 * Media peers live in mStreamingPeerInfos, keyed by line id; protocol commands awaiting an ack
 * live in mCommandPeerInfos, keyed by protocol id; notification setups live in mNotifyInfos, keyed
 * by id. logout resets the registered flag and both peer lists.
 */
package com.norvevia.c2c.extension;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.norvevia.c2c.BaseAudioFrame;
import com.norvevia.c2c.BaseVideoFrame;
import com.norvevia.c2c.C2CCallInfo;
import com.norvevia.c2c.C2CEvent;
import com.norvevia.c2c.C2CExtraInfo;
import com.norvevia.c2c.C2CSubEvent;
import com.norvevia.c2c.NotificationPacket;
import com.norvevia.c2c.csbc.CSBCHandle;
import com.norvevia.c2c.extension.data.C2CRegInfo;
import com.norvevia.c2c.extension.data.NotifyInfo;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.c2c.extension.data.ProtocolCommand;
import com.norvevia.c2c.extension.data.ProtocolMessage;
import com.norvevia.c2c.extension.data.ServiceInfoProtocol;
import com.norvevia.c2c.extension.data.StreamCommand;
import com.norvevia.utils.UnhandledException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Listener lists are plain ArrayLists. The notify methods walk them by index on whichever thread
 * delivered the event, and add and remove take no lock.
 */
public class C2CViewer implements IViewer {

  // ================= private member ============================

  private static final String TAG = C2CViewer.class.getSimpleName();

  /**
   * Static, so setDebugOn on any instance switches verbose logging for every C2CViewer in the
   * process. It also gates the debug lines that print accounts, tokens and command text.
   */
  private static boolean DEBUG = false;

  /**
   * Set once by the constructor. Every registration, call, command, media and notification action
   * in this class is delegated to it.
   */
  private IC2CContext mC2CContext = null;

  /**
   * Credentials from the most recent login. startRegisterProcess reads server, account and
   * password from here, both right after login and when register falls back after a failed
   * refresh.
   */
  private C2CRegInfo regInfo = null;

  /**
   * One list per listener kind, called in insertion order. ArrayList keeps duplicates, so a
   * listener added twice is called twice per event.
   */
  private final List<OnRegisterListener> mOnRegisterListeners = new ArrayList<>();
  private final List<OnStreamingListener> mOnStreamingListeners = new ArrayList<>();
  private final List<OnStreamCommandListener> mOnStreamCommandListeners = new ArrayList<>();
  private final List<OnProtocolCommandListener> mOnProtocolCommandListeners = new ArrayList<>();
  private final List<OnServiceInfoListener> mOnServiceInfoListeners = new ArrayList<>();
  private final List<OnNotificationListener> mOnNotificationListeners = new ArrayList<>();

  /**
   * Indicates whether this class is registered by successful.
   */
  private boolean mIsRegistered = false;

  /**
   * Set true by login and false by logout. The registering, register-again, register-done and
   * register-fail handlers drop their event while this is false, so late registration events after
   * logout reach no listener.
   */
  private boolean mIsServiceRunning = false;

  /**
   * Peers with a media line, matched by connection (line) id. connect adds a copy for each
   * outgoing call, onIncomingState adds new incomings, postCallTerminated removes entries as they
   * end, and logout clears the list.
   */
  private final List<PeerInfo> mStreamingPeerInfos = new ArrayList<>();
  /**
   * Copies of peers whose protocol command is waiting for an ack or error. They are matched by the
   * protocol id the context returned for the send, and removed once either result arrives.
   */
  private final List<PeerInfo> mCommandPeerInfos = new ArrayList<>();
  /**
   * Notification registrations waiting for a setup result, matched by the id the context returned.
   * onSetupDone and onSetupError remove them.
   */
  private final List<NotifyInfo> mNotifyInfos = new ArrayList<>();
  /**
   * The last peer removed by postCallTerminated. onIncomingState compares each new incoming
   * against it, so a repeat of that connection is terminated again instead of being reported as
   * new.
   */
  private PeerInfo mTerminatedPeerInfo = null;

  /**
   * Serializes protocol message handling, so two context threads never run
   * onReceiveProtocolMessage at the same time. The media and stream command callbacks do not take
   * this lock.
   */
  private final ReentrantLock mReceiveProtocolMessageLock = new ReentrantLock();

  /**
   * Source of session codes for callOut(peerInfo, forceRelay). nextInt(Integer.MAX_VALUE) yields
   * values from 0 to Integer.MAX_VALUE - 1.
   */
  private final SecureRandom mSessionCodeRandom = new SecureRandom();

  /**
   * Entry point for every protocol event from the context. It wraps the raw line id, message code,
   * sub-event and bundle in a ProtocolMessage, logs its names, and dispatches it under the lock.
   * It always returns null to the context.
   */
  private final IC2CContext.ProtocolMessageCallback mC2CProtocolMessageCallback = new IC2CContext.ProtocolMessageCallback() {
    @Override
    public Object receiveProtocolMessage(final int lineId, final int message, final int subEvent,
                                         final Bundle params) {
      final ProtocolMessage protocolMessage = new ProtocolMessage(lineId, message, subEvent, params);
      Log.i(TAG, "receiveProtocolMessage lineId=" + lineId + " message='" + protocolMessage.getMessageName() + "' " +
          "subEvent='" + protocolMessage.getSubEventName() + "'");
      if (DEBUG) {
        Log.d(TAG, "receiveProtocolMessage params=" + protocolMessage.getParams());
      }
      // The unlock sits in finally, so a handler that throws, such as onConnected on a wrong
      // state, does not leave later messages blocked forever.
      mReceiveProtocolMessageLock.lock();
      try {
        C2CViewer.this.onReceiveProtocolMessage(protocolMessage);
      } finally {
        mReceiveProtocolMessageLock.unlock();
      }
      return null;
    }
  };

  /**
   * Receives media frames from the context and forwards each frame to the streaming listeners
   * together with the tracked peer that owns its line.
   */
  private final IC2CContext.MediaStreamCallback mC2CMediaStreamCallback = new IC2CContext.MediaStreamCallback() {
    @Override
    public void receiveVideoStream(final int lineId, final byte[] buffer, final int bufferSize,
                                   final int payloadType, final int timestamp,
                                   final int timestampDeviation, final int frameType,
                                   final int payloadFrameId) {
      final BaseVideoFrame videoFrame;
      try {
        // Frame construction and the peer lookup share one try block. Either one throwing
        // IllegalAccessException ends in the log below, and the frame is dropped.
        videoFrame = new BaseVideoFrame(lineId, buffer, bufferSize,
                frameType, payloadType, timestamp,
                payloadFrameId, timestampDeviation);

        final int connectionId = videoFrame.getLine();
        // Looks up the line read back from the built frame. A line missing from
        // mStreamingPeerInfos throws here, so listeners are never handed a frame without its peer.
        PeerInfo info = C2CViewer.this.findBellInfoByConnectionId(connectionId, mStreamingPeerInfos);
        C2CViewer.this.notifyOnStreamingReceiveVideo(info, videoFrame);

      } catch (final IllegalAccessException e) {
        Log.w(TAG, "receiveVideoStream >> e='" + e.getMessage() + "'");
      }

    }

    @Override
    public void receiveAudioStream(final int lineId, final byte[] buffer, final int bufferSize,
                                   final int payloadType, final int timestamp,
                                   final int payloadFrameId) {

      // The audio frame is built before the lookup, so it is constructed even when the line turns
      // out to be unknown and the frame is then dropped.
      final BaseAudioFrame audioFrame = new BaseAudioFrame(lineId, buffer, bufferSize,
              payloadType, timestamp, payloadFrameId);

      PeerInfo peerInfo;
      try {
        // Unlike the video path, this uses the raw lineId argument directly. An unknown line is
        // logged with that id and the frame goes nowhere.
        peerInfo = C2CViewer.this.findBellInfoByConnectionId(lineId, mStreamingPeerInfos);
        C2CViewer.this.notifyOnStreamingReceiveAudio(peerInfo, audioFrame);
      } catch (final IllegalAccessException e) {
        Log.w(TAG, "receiveAudioStream >> unknown lineId=" + lineId + " in BellList. e=" +
                e.getMessage());

      }

    }

  };

  /**
   * Handles RTP command traffic for a tracked line. A received command (type 128) returns whatever
   * ack text the listeners left on the StreamCommand; send results return null.
   */
  private final IC2CContext.StreamCommandCallback mC2CStreamCommandCallback = new IC2CContext.StreamCommandCallback() {
    @Override
    public String receiveCommandStream(final int lineId, final int type, final String tag,
                                       final String msg) {

      String ack = null;

      try {
        // An unknown line throws before the StreamCommand is built, so neither branch runs and the
        // context receives a null ack.
        final PeerInfo info = findBellInfoByConnectionId(lineId, mStreamingPeerInfos);

        final StreamCommand streamCommand = new StreamCommand(tag, msg);

        // 128: a command received from the peer; other types are send results.
        if (type == 128) {
          ack = onStreamCommandReceived(info, streamCommand);
        } else {
          onStreamCommandSendResult(type, info, streamCommand);
        }

      } catch (final IllegalAccessException e) {
        Log.w(TAG, "mC2CStreamCommandCallback >> receiveCommandStream IllegalAccessException" + e.toString());
        e.printStackTrace();
      }

      return ack;
    }
  };
  /**
   * The reply path for fetchServiceInfo. It wraps each CSBCHandle.InfoCB in a ServiceInfoProtocol
   * and passes it to every service info listener.
   */
  private final IC2CContext.ServiceInfoCallback mC2CServiceInfoCallback = new IC2CContext.ServiceInfoCallback() {
    @Override
    public void onInfoCallback(final CSBCHandle.InfoCB infoCB) {
      if (DEBUG) {
        Log.d(TAG, "onInfoCallback infoCB=\n" + infoCB.toString());
      }
      final ServiceInfoProtocol result = new ServiceInfoProtocol(infoCB);
      C2CViewer.this.notifyOnServiceInfo_OnFetchResult(result);
    }
  };


  // ================= public initial =============================

  public C2CViewer(final IC2CContext c2cContext) {
    if (DEBUG) {
      Log.d(TAG, "C2CViewer <init>");
    }

    // Only the context is stored here. No callbacks are installed until login, so the context has
    // nothing to deliver to before then.
    mC2CContext = c2cContext;
  }


  // ================= public action ============================

  @Override
  public void addOnRegisterListener(final OnRegisterListener listener) {
    if (DEBUG) {
      Log.d(TAG, "addOnRegisterListener");
    }

    // The listener is neither null-checked nor de-duplicated. A null entry would throw a
    // NullPointerException in the next notify loop that reaches it.
    mOnRegisterListeners.add(listener);
  }

  @Override
  public void removeOnRegisterListener(final OnRegisterListener listener) {
    if (DEBUG) {
      Log.d(TAG, "removeOnRegisterListener");
    }

    // ArrayList.remove drops only the first equal entry. A listener that was added twice therefore
    // stays registered once.
    mOnRegisterListeners.remove(listener);
  }

  @Override
  public void addOnStreamingListener(final OnStreamingListener listener) {
    if (DEBUG) {
      Log.d(TAG, "addOnStreamingListener");
    }

    mOnStreamingListeners.add(listener);
  }

  @Override
  public void removeOnStreamingListener(final OnStreamingListener listener) {
    if (DEBUG) {
      Log.d(TAG, "removeOnStreamingListener");
    }

    mOnStreamingListeners.remove(listener);
  }

  @Override
  public void addOnStreamCommandListener(final OnStreamCommandListener listener) {
    if (DEBUG) {
      Log.d(TAG, "addOnStreamCommandListener");
    }

    mOnStreamCommandListeners.add(listener);
  }

  @Override
  public void removeOnStreamCommandListener(final OnStreamCommandListener listener) {
    if (DEBUG) {
      Log.d(TAG, "removeOnStreamCommandListener");
    }
    mOnStreamCommandListeners.remove(listener);
  }

  @Override
  public void addOnProtocolCommandListener(final OnProtocolCommandListener listener) {
    if (DEBUG) {
      Log.d(TAG, "addOnProtocolCommandListener");
    }

    mOnProtocolCommandListeners.add(listener);
  }

  @Override
  public void removeOnProtocolCommandListener(final OnProtocolCommandListener listener) {
    if (DEBUG) {
      Log.d(TAG, "removeOnProtocolCommandListener");
    }
    mOnProtocolCommandListeners.remove(listener);
  }

  @Override
  public void addOnServiceInfoListener(final OnServiceInfoListener listener) {
    mOnServiceInfoListeners.add(listener);
  }

  @Override
  public void removeOnServiceInfoListener(final OnServiceInfoListener listener) {
    mOnServiceInfoListeners.remove(listener);
  }

  @Override
  public void login(final C2CRegInfo c2cRegInfo) {
    // Fails fast, before mIsServiceRunning is set or the context is touched, so a null argument
    // leaves the viewer unchanged.
    if (c2cRegInfo == null) {
      throw new NullPointerException("c2cRegInfo is not allow empty.");
    }

    if (DEBUG) {
      Log.d(TAG, "login >> server=" + c2cRegInfo.getServer() + " account=" + c2cRegInfo.getAccount());
    }

    // Set first, so the registration handlers accept events from the process started at the end of
    // this method.
    mIsServiceRunning = true;

    // The context is initialized with the same server, account and password that
    // startRegisterProcess passes again from regInfo.
    mC2CContext.initialize(c2cRegInfo.getServer(), c2cRegInfo.getAccount(),
            c2cRegInfo.getPassword());

    mC2CContext.enableVersion2();

    // All four callbacks are installed before startRegisterProcess, so registration events have a
    // handler to reach.
    mC2CContext.setProtocolMessageCallback(mC2CProtocolMessageCallback);
    mC2CContext.setStreamCommandCallback(mC2CStreamCommandCallback);
    mC2CContext.setMediaStreamCallback(mC2CMediaStreamCallback);
    mC2CContext.setServiceInfoCallback(mC2CServiceInfoCallback);

    // Stored before startRegisterProcess, which reads it. If that call throws ViewerException,
    // regInfo and the running flag both stay set, and a later register retries with them.
    this.regInfo = c2cRegInfo;

    // Start register process with current server
    startRegisterProcess();

  }

  /**
   * Maps each message code to one handler. Codes 10 and 11 share onConnected, which tells them
   * apart through toConnectionMode. Codes 15, 23, 24 and 49 are logged and dropped, and any code
   * with no case, such as 17, reaches the default warning.
   */
  private void onReceiveProtocolMessage(final ProtocolMessage protocolMessage) {
    if (DEBUG) {
      Log.d(TAG, "onReceiveProtocolMessage");
    }

    // Call a related augmented callback.
    switch (protocolMessage.getMessage()) {
      case 1:
        onRegistering(protocolMessage);
        break;
      case 2:
        onRegisterAgain(protocolMessage);
        break;
      case 3:
        onRegisterDone(protocolMessage);
        break;
      case 4:
        onRegisterFail(protocolMessage);
        break;
      case 5:
        onOutgoingState(protocolMessage);
        break;
      case 6:
        onOutgoingError(protocolMessage);
        break;
      case 7:
        onIncomingState(protocolMessage);
        break;
      case 8:
        onIncomingError(protocolMessage);
        break;
      case 9:
        onRemoteRsp(protocolMessage);
        break;
      case 10:
      case 11:
        onConnected(protocolMessage);
        break;
      case 12:
        onRecv404(protocolMessage);
        break;
      case 13:
        onRecvBusy(protocolMessage);
        break;
      case 14:
        onNoAnswer(protocolMessage);
        break;

      case 16:
        onCallTerminated(protocolMessage);
        break;

      // Code 20 reaches onProtocolCommandReceived as an incoming command. Code 22 is split by
      // onCommandAck into answer acks and command acks, and code 21 goes through onCommandError's
      // two-stage lookup.
      case 20:
        onCommandMessage(protocolMessage);
        break;

      case 22:
        onCommandAck(protocolMessage);
        break;
      case 21:
        onCommandError(protocolMessage);
        break;
      case 25:
        onLogoutByServer(protocolMessage);
        break;
      case 51:
        onLogoutDone(protocolMessage);
        break;
      case 52:
        onLogoutFail(protocolMessage);
        break;
      case 30:
        onSetupError(protocolMessage);
        break;
      case 29:
        onSetupDone(protocolMessage);
        break;
      case 28:
        onRecvAlert(protocolMessage);
        break;
      case 31:
        onRecv4XX(protocolMessage);
        break;
      case 36:
        onReqCanceled(protocolMessage);
        break;

      case 48:
        onServiceReady(protocolMessage);
        break;
      // no need to process.
      case 15:
      case 23:
      case 24:
      case 49:
        Log.i(TAG, "receiveProtocolMessage >> ignored event=\n" + protocolMessage.toString());
        break;

      default:
        Log.w(TAG, "unhandled message=" + protocolMessage.getMessage());
        break;
    }
  }

  private void onCommandMessage(final ProtocolMessage protocolMessage) {
    onProtocolCommandReceived(protocolMessage);
  }

  /**
   * An ack whose msg has the whole form ANSWER_ACK=<digits>; settles a pending answerIncoming.
   * Every other ack, including one with a null msg, is treated as the ack of a protocol command.
   */
  private void onCommandAck(final ProtocolMessage protocolMessage) {
    if (DEBUG) {
      Log.d(TAG, "onCommandAck protocolMessage=" + protocolMessage.toString());
    }
    Bundle parameters = protocolMessage.getParams();
    String peerId = parameters.getString("peerId");
    String msg = parameters.getString("msg");
    if (isANSWER_ACK(msg)) {
      if (DEBUG) {
        Log.d(TAG, "onProtocolCommnad catch ANSWER_ACK");
      }
      onCommandAnswerAck(protocolMessage);
    } else {
      onProtocolCommand(protocolMessage);
    }
  }

  /**
   * String.matches needs the whole text to fit. 'ANSWER_ACK=42;' passes, while 'ANSWER_ACK=42'
   * without the semicolon, or the same text followed by more characters, fails.
   */
  private boolean isANSWER_ACK(final String msg) {
    if (msg != null && msg.matches("ANSWER_ACK=[0-9]*;")) {
      return true;
    }
    return false;
  }

  /**
   * Reached only after isANSWER_ACK accepted the text. The session code is taken from between '='
   * and ';' and searched among the streaming peers.
   */
  private void onCommandAnswerAck(final ProtocolMessage protocolMessage) {
    Bundle parameters = protocolMessage.getParams();
    String msg = parameters.getString("msg");
    PeerInfo info;
    try {
      // Splitting 'ANSWER_ACK=42;' on '=' or ';' gives ["ANSWER_ACK", "42"], so index 1 yields
      // session code 42.
      long sessionCode = Long.valueOf((msg.split("=|;")[1]));
      info = findBellInfoBySessionCode(sessionCode);
      // Only a peer in INCOMING_STREAMING moves to INCOMING_ANSWERED_STREAMING and produces
      // onAnswerSuccess. In any other state the ack is logged and the peer keeps its state and
      // protocol id.
      switch (info.getState()) {
        case INCOMING_STREAMING:
          info.setState(PeerInfo.State.INCOMING_ANSWERED_STREAMING);
          // Reset protocol id, because this was the answer ACK.
          info.setProtocolId(-1);
          notifyOnStreamingAnswerSuccess(info);
          break;
        default:
          Log.w(TAG, "illegal State=" + info.getState() + ". ignore this command. bellInfo=" +
              info.toString());
      }
    } catch (IllegalAccessException e) {
      Log.w(TAG, "receive invalid ANSWER_ACK. e=" + e.getMessage());
    }
  }

  /**
   * Message code 9 is accepted but has no effect beyond debug logging. No state changes and no
   * listener is called.
   */
  private void onRemoteRsp(final ProtocolMessage protocolMessage) {
    if (DEBUG) {
      Log.d(TAG, "onRemoteRsp");
    }
  }

  /**
   * Builds a fresh PeerInfo from the event's line id and peer id instead of updating the copy
   * tracked by connect. Listeners therefore get an object without the state or session code set at
   * call time.
   */
  private void onOutgoingState(final ProtocolMessage protocolMessage) {
    if (DEBUG) {
      Log.d(TAG, "onOutgoingState protocolMessage=" + protocolMessage.toString());
    }
    final Bundle parameters = protocolMessage.getParams();

    final String peerId = parameters.getString("peerId");
    final String localId = parameters.getString("localId");
    final int authLevel = parameters.getInt("authLevel");
    final String customInfo = parameters.getString("customInfo");

    if (DEBUG) {
      Log.d(TAG, "onOutgoingState >> peerId=" + peerId);
      Log.d(TAG, "onOutgoingState >> localId=" + localId);
      Log.d(TAG, "onOutgoingState >> authLevel=" + authLevel);
      Log.d(TAG, "onOutgoingState >> customInfo=" + customInfo);
    }

    final PeerInfo result = new PeerInfo();

    result.setConnectionId(protocolMessage.getLineId());
    result.setPeerId(peerId);
    if (!TextUtils.isEmpty(customInfo)) {
      result.setMessage(customInfo);
      // Only notify when custom info is present.
      notifyOnStreamingOutgoing(result);
    }
  }

  /**
   * Message code 48 is accepted and only logged; registration state is driven by the register-done
   * handler instead.
   */
  private void onServiceReady(final ProtocolMessage protocolMessage) {
    if (DEBUG) {
      Log.d(TAG, "onServiceReady");
    }
  }

  /**
   * This function starts the logout process and clears the registered status and peer lists.
   */
  @Override
  public void logout() {
    if (DEBUG) {
      Log.d(TAG, "logout");
    }

    // Cleared before the context call, so registration events that arrive during or after logout
    // are dropped by the register handlers.
    mIsServiceRunning = false;

    // The return value is only logged. Even a negative result still lets the local state below be
    // cleared.
    final int ret = mC2CContext.startLogoutProcess();

    if (DEBUG) {
      Log.d(TAG, "logout >> startLogoutProcess return=" + ret);
    }

    if (DEBUG) {
      Log.d(TAG, "logout >> startLogoutProcess return=" + ret);
    }

    if (DEBUG) {
      Log.d(TAG, "streaming peer List size=" + mStreamingPeerInfos.size());
    }

    // clear status
    mIsRegistered = false;
    // Peers are dropped without any onTerminated notification to streaming listeners. mNotifyInfos
    // and mTerminatedPeerInfo are left as they are.
    mStreamingPeerInfos.clear();
    mCommandPeerInfos.clear();
  }

  /**
   * This function renew login status to it's service system.
   */
  @Override
  public void register() {
    // A negative refresh result falls back to a full startRegisterProcess with the stored regInfo,
    // which throws ViewerException if that also fails. A result of zero or more is not examined
    // further.
    final int ret = mC2CContext.refreshRegisterProcess();
    // Refresh failed, so start the register process again.
    if (ret < 0) {
      startRegisterProcess();
    }
  }

  private void startRegisterProcess() {
    final int result = mC2CContext.startRegisterProcess(regInfo.getServer(), regInfo.getAccount(),
            regInfo.getPassword());
    // A negative result becomes a ViewerException carrying the code. Zero and positive results
    // count as started, and the outcome then arrives as a register-done or register-fail message.
    if (result < 0) {
      throw new ViewerException("startRegisterProcess >> failed. ret=" + result, result);
    }
  }

  /**
   * This function check the current service system login status.
   *
   * @return <code>true</code> if currently service is login to server success. <code>false</code>
   * otherwise.
   */
  @Override
  public boolean isRegistered() {
    if (DEBUG) {
      Log.d(TAG, "isRegistered result=" + mIsRegistered);
    }

    return mIsRegistered;
  }

  /**
   * This function checks whether any streaming peer is an incoming one.
   *
   * @return <code>true</code> if an incoming peer exists, <code>false</code> otherwise.
   */
  @Override
  public boolean hasIncomingStreaming() {
    if (DEBUG) {
      Log.d(TAG, "hasIncomingStreaming");
    }

    // Stops at the first peer whose isIncoming is true. An empty list gives false.
    boolean result = false;

    for (int index = 0; index < mStreamingPeerInfos.size(); index++) {

      final PeerInfo streamingPeer = mStreamingPeerInfos.get(index);

      if (streamingPeer.isIncoming()) {
        result = true;
        break;
      }

    }

    return result;
  }

  @Override
  public boolean hasStreaming() {
    // Uses each tracked peer's isStreaming, whereas hasCommunicating below counts every tracked
    // peer whatever its state.
    boolean result = false;

    for (int index = 0; index < mStreamingPeerInfos.size(); index++) {
      final PeerInfo streamingPeer = mStreamingPeerInfos.get(index);

      if (streamingPeer.isStreaming()) {
        result = true;
        break;
      }
    }

    return result;
  }

  @Override
  public boolean hasCommunicating() {
    // True as soon as any peer is tracked, including outgoing calls not yet connected and
    // incomings not yet accepted.
    return mStreamingPeerInfos.size() > 0;
  }

  /**
   * Generate the account information by user account.
   *
   * <p>
   * The account data format will be
   * {AppAccount}@{AppDomain}~{AppBranch}
   * </p>
   *
   * @param appAccount The application account.
   * @param appDomain  The application domain.
   * @param appBranch  The application branch.
   * @return An account format string.
   */
  @Override
  public String generateAccountWithBranch(String appAccount, String appDomain, String appBranch) {
    if (TextUtils.isEmpty(appAccount)) {
      throw new ViewerException("appAccount is empty.");
    }

    if (TextUtils.isEmpty(appDomain)) {
      throw new ViewerException("appDomain is empty.");
    }

    if (TextUtils.isEmpty(appBranch)) {
      throw new ViewerException("appBranch is empty.");
    }

    // The checks run in order. An empty account is reported before an empty domain or branch, and
    // the email check runs only once all three are non-empty.
    if (!Patterns.EMAIL_ADDRESS.matcher(appAccount).matches()) {
      throw new ViewerException("appAccount is not email format.");
    }

    // The '@' of the original account is replaced by '$'.
    if (appAccount.contains("@")) {
      appAccount = appAccount.replace("@", "$");
    }

    // After the '@' in the account became '$', the one '@' left separates the account from the
    // domain, and '~' separates the domain from the branch. So account X$Y, domain D and branch B
    // give "X$Y@D~B".
    return appAccount + '@' + appDomain + "~" + appBranch;
  }

  @Override
  public String generateRandomAccount(String suffix, String appDomain) {
    // Returns an empty string instead of throwing when either input is empty. Otherwise the
    // context derives the UID from suffix and domain.
    if (TextUtils.isEmpty(suffix) || TextUtils.isEmpty(appDomain)) return "";
    return mC2CContext.getRegistrationUID(suffix, appDomain);
  }

  @Override
  public String generatePassword(String userAccount) {
    // No local validation; userAccount goes straight to the context, and its result is returned
    // unchanged.
    return mC2CContext.getRegistrationPassword(userAccount);
  }

  @Override
  public void fetchServiceInfo(ServiceInfoProtocol protocol) throws ViewerException {
    if (DEBUG) {
      Log.d(TAG, "fetchServiceInfo protocol=\n" + protocol.toString());
    }
    // The fetched data is not returned here; it reaches listeners later through
    // mC2CServiceInfoCallback. This call only reports whether the request was accepted.
    final int ret = mC2CContext.fetchServiceInfo(protocol.getServiceName(), protocol.getUserId(), protocol.getExtraMsg());
    if (DEBUG) {
      Log.d(TAG, "fetchServiceInfo ret = " + ret);
    }
    if (ret < 0) throw new ViewerException("fetchServiceInfo fail. error code = " + ret, ret);
  }


  /**
   * Terminate all connection.
   */
  @Override
  public void terminateAllConnection() {
    if (DEBUG) {
      Log.d(TAG, "terminateAllConnection");
    }

    // mStreamingPeerInfos is not touched here. Peers leave it as the resulting termination events
    // reach postCallTerminated.
    mC2CContext.stopAllMediaSession();
  }

  /**
   * Reject a incoming request.
   *
   * @param incomingInfo The incoming request.
   * @throws ViewerException If the request is unknown or rejecting it fails.
   */
  @Override
  public void rejectIncoming(final PeerInfo incomingInfo) throws ViewerException {
    if (DEBUG) {
      Log.d(TAG, "rejectIncoming info=" + incomingInfo.toString());
    }

    try {
      // The lookup result is discarded. The call only turns an unknown connection id into a
      // ViewerException before anything is sent to the context.
      findBellInfoIndexByConnectionId(incomingInfo.getConnectionId(), mStreamingPeerInfos);

      // The peer is not removed from mStreamingPeerInfos here, even after a successful reject.
      final int ret = mC2CContext.rejectCurrentRequest(incomingInfo
              .getConnectionId());

      if (ret < 0) {
        throw new ViewerException("rejectIncoming result=" + ret + " return by '"
                + "rejectCurrentRequest'", ret);
      }

    } catch (IllegalAccessException e) {
      throw new ViewerException(
              "rejectIncoming >> invalid BellInfo=" + incomingInfo.toString(), e);
    }

  }

  /**
   * Accept an incoming request.
   * <p>
   * Marks the known incoming request as accepted; answer it afterwards
   * via {@link #answerIncoming}, or reject it via {@link #rejectIncoming}.
   * </p>
   *
   * @param incomingPeer The incoming request.
   * @throws ViewerException If the state is not NONE or the request is unknown.
   */
  @Override
  public void acceptIncoming(final PeerInfo incomingPeer) throws ViewerException {
    if (DEBUG) {
      Log.d(TAG, "acceptIncoming");
    }

    // The state check reads the caller's object, not the tracked entry. The state change below
    // goes to the tracked entry found by connection id.
    if(incomingPeer.getState() != PeerInfo.State.NONE){
      throw new ViewerException("wrong state=" + incomingPeer.getState() + ". The state must be NONE.");
    }

    PeerInfo info = null;
    try {
      info = findBellInfoByConnectionId(incomingPeer.getConnectionId(), mStreamingPeerInfos);
      // onConnected advances INCOMING to INCOMING_STREAMING and throws RuntimeException for states
      // it does not expect. So for an incoming line this call has to come before the connected
      // event.
      info.setState(PeerInfo.State.INCOMING);

    } catch (IllegalAccessException e) {
      throw new ViewerException(
              "acceptIncoming >> invalid BellInfo=" + incomingPeer.toString(), e);
    }
  }

  /**
   * Answer to confirm to incoming caller by sending the ANSWER command with its session code.
   *
   * @throws ViewerException If the request is unknown or sending the answer fails.
   */
  @Override
  public void answerIncoming(PeerInfo peerInfo) throws ViewerException {
    if (DEBUG) {
      Log.d(TAG, "answerIncoming info=" + peerInfo.toString());
    }

    try {
      // The answer carries the caller's session code: session code 42 gives "ANSWER=42;", and
      // onCommandAnswerAck expects the matching "ANSWER_ACK=42;" later.
      PeerInfo info = findBellInfoByConnectionId(peerInfo.getConnectionId(), mStreamingPeerInfos);

      final String answer = "ANSWER=" + String.valueOf(peerInfo.getSessionCode()) + ";";

      // Sent over the existing line. A negative result throws before any protocol id is stored, so
      // a failed send leaves the tracked entry unchanged. The stored id is what onCommandError
      // looks up among streaming peers when the answer fails.
      final int ret = mC2CContext
              .sendCommandByProtocolViaConnection(peerInfo.getConnectionId(), answer);

      if (ret < 0) {
        throw new ViewerException("answerIncoming failed ret=" + ret);
      }

      // Set protocol id, cause we need to match ANSWER ACK message.
      info.setProtocolId(ret);


      if (DEBUG) {
        Log.d(TAG, "answerIncoming sent info=" + peerInfo.toString());
      }

    } catch (IllegalAccessException e) {
      throw new ViewerException(
              "answerIncoming >> invalid BellInfo=" + peerInfo.toString(), e);
    }

  }

  /**
   * Send audio data.
   *
   * @param peerInfo   Target object.
   * @param audioFrame The audio data you want to send.
   * @throws ViewerException If sending the data fails.
   */
  @Override
  public void sendAudioData(final PeerInfo peerInfo, BaseAudioFrame audioFrame) {
    // Unlike sendStreamCommand, the connection id is not checked against the tracked peers. A
    // negative result from the context is the only failure signal.
    final int ret = mC2CContext.audioPutInData(peerInfo.getConnectionId(), audioFrame.getData(),
            audioFrame.getLength(), audioFrame.getTimestamp(), audioFrame.getFrameId(),
            64, audioFrame.getPayloadType().getCode());

    if (ret < 0) {
      throw new ViewerException("sendAudioData failed ret=" + ret, ret);
    }

  }

  /**
   * Send special light weight data.
   *
   * @param peerInfo The target peer.
   * @param cmd      The command data.
   * @throws ViewerException If the connection id doesn't exist or sending fails.
   */
  @Override
  public void sendStreamCommand(final PeerInfo peerInfo, final StreamCommand cmd) {
    if (DEBUG) {
      Log.d(TAG, "sendStreamCommand >> info=" + peerInfo.toString());
    }

    try {
      // The lookup makes an unknown id fail as ViewerException before any send. The tracked
      // entry's connection id, equal to the caller's by the match, is what gets sent.
      final PeerInfo info = findBellInfoByConnectionId(peerInfo.getConnectionId(), mStreamingPeerInfos);

      final int ret = mC2CContext.sendCommandByRtp(info.getConnectionId(), cmd.getTag(),
              cmd.getMessage(), true);

      if (ret < 0) {
        throw new ViewerException("sendStreamCommand failed >> ret =" + ret, ret);
      }

    } catch (IllegalAccessException e) {
      throw new ViewerException( "sendStreamCommand connection id doesn't exists.", e);
    }

  }

  /**
   * Send special protocol command.
   *
   * @param peerInfo The target bell.
   * @param cmd      The command data.
   * @throws ViewerException If sending the command fails.
   */
  @Override
  public void sendProtocolCommand(final PeerInfo peerInfo, final ProtocolCommand cmd) {
    if (DEBUG) {
      Log.d(TAG, "sendProtocolCommand >> info=" + peerInfo.toString());
    }

    // The list is held from the send until the copy is added, so an early ack waits for it.
    synchronized (mCommandPeerInfos) {
      // Sends straight to the peer id with its credentials and needs no open line. The returned
      // protocol id is what onProtocolCommand and onProtocolCommandError later match the event's
      // line id against.
      final int ret = mC2CContext.sendCommandByProtocol(peerInfo.getPeerId(),
              peerInfo.getAuthAccount(), peerInfo.getAuthPassword(), cmd.getMessage());

      if (ret < 0) {
        throw new ViewerException("sendProtocolCommand failed >> ret =" + ret, ret);
      }
      peerInfo.setProtocolId(ret);
      // A copy is queued, so later changes to the caller's object do not alter the pending entry.
      // The caller's object still keeps the protocol id set just above.
      mCommandPeerInfos.add(peerInfo.copy());
    }

  }

  /**
   * Send special protocol command via existing C2C connection.
   *
   * <p>
   * The existing connection is looked up by peer id among the streaming peers.
   * </p>
   *
   * @param peerInfo The target bell.
   * @param cmd      The command data.
   * @throws ViewerException If no connection exists for the peer or sending fails.
   */
  @Override
  public void sendProtocolCommandViaConnection(final PeerInfo peerInfo,
                                               final ProtocolCommand cmd) {

    if (DEBUG) {
      Log.d(TAG, "sendProtocolCommandViaConnection >> info=" + peerInfo.toString());
    }

    try {

      // Resolves the line by peer id and takes the first streaming peer with that id, even when
      // several lines exist for the same peer.
      final int connectId = findConnectionIdByBellInfo(peerInfo);
      final int ret = mC2CContext.sendCommandByProtocolViaConnection(connectId, cmd.getMessage());

      if (ret < 0) {
        throw new ViewerException("sendProtocolCommandViaConnection failed ret=" + ret);
      }

      // Set protocol id, cause we need to match the command ACK message.
      peerInfo.setProtocolId(ret);
      // Queued for the same ack and error matching as sendProtocolCommand, keyed by the protocol
      // id just returned.
      mCommandPeerInfos.add(peerInfo.copy());

      if (DEBUG) {
        Log.d(TAG, "sendProtocolCommandViaConnection sent info=" + peerInfo.toString());
      }

    } catch (IllegalAccessException e) {
      throw new ViewerException(
              "sendProtocolCommandViaConnection >> invalid BellInfo=" + peerInfo.toString(), e);
    }
  }

  /**
   * Disconnect C2C media session.
   * <p>
   * Unknown connections are only logged.
   * </p>
   *
   * @param peerInfo A connection to terminate.
   * @throws ViewerException If terminating the connection fails.
   */
  @Override
  public void terminateConnection(final PeerInfo peerInfo) throws ViewerException {
    if (DEBUG) {
      Log.d(TAG, "terminateConnection lineId=" + peerInfo.getConnectionId() + "info=" + peerInfo);
    }

    try {
      final PeerInfo info = findBellInfoByConnectionId(peerInfo.getConnectionId(), mStreamingPeerInfos);
      // TERMINATING is set before the context call, so onConnected leaves the state alone if a
      // connected event for this line arrives meanwhile. The entry is removed later by
      // postCallTerminated. If the context call fails, the state stays TERMINATING.
      info.setState(PeerInfo.State.TERMINATING);

      final int ret = mC2CContext.terminateConnection(info.getConnectionId());

      if (ret < 0) {
        throw new ViewerException("terminateConnection failed ret=" + ret, ret);
      }

    } catch (IllegalAccessException e) {
      // Terminating an untracked or already removed peer is only logged and is not reported to the
      // caller as an error.
      Log.w(TAG, "terminateConnection >> terminate unknown connection info=" + peerInfo);
    }

  }

  /**
   * Establish a new P2P connection request with other bell.
   * <p>
   * Please check the C2C session status via {@link IViewer.OnStreamingListener#onOutgoing}
   * after call this function.
   * </p>
   *
   * @return A connection id of this C2C connection.
   * @throws ViewerException If the peer is duplicated or the connection fails.
   */
  @Override
  public int callOut(final PeerInfo peerInfo) throws ViewerException {
    // Delegates to the relay-off variant, which generates a fresh session code and stores it on
    // peerInfo.
    return callOut(peerInfo, false);
  }

  @Override
  public int callOut(PeerInfo peerInfo, String customMessage) throws ViewerException {
    // The custom message is sent verbatim, and no session code is set on peerInfo.
    return connect(peerInfo, customMessage, false);
  }

  /**
   * Establish a new connection with other bell, optionally in relay mode.
   *
   * @param forceRelay Make this connection enforce to relayOnly.
   * @return The same as {@link #callOut}. A connection id of this C2C connection.
   * @throws ViewerException If the peer is duplicated or the connection fails.
   */
  @Override
  public int callOut(final PeerInfo peerInfo, final boolean forceRelay) throws ViewerException {

    // The code is drawn from 0 to Integer.MAX_VALUE - 1 and sent as "i=<code>;", so 42 becomes
    // "i=42;". The whole string goes to setSessionCode, just as onIncomingState passes received
    // custom info.
    final long sessionCode = mSessionCodeRandom.nextInt(Integer.MAX_VALUE);
    final String customMessage = "i=" + sessionCode + ";";
    peerInfo.setSessionCode(customMessage);

    return connect(peerInfo, customMessage, forceRelay);
  }

  @Override
  public int callOut(PeerInfo peerInfo, String callingMessage, boolean forceRelay) throws ViewerException {
    // Same as the two-argument message variant, plus the relay choice. No session code is set here
    // either.
    return connect(peerInfo, callingMessage, forceRelay);
  }

  /**
   * Establish a connection with target BellInfo.
   *
   * @param forceRelay Force the call set up type as relay mode.
   * @return The line id of this call.
   * @throws ViewerException If the target BellInfo duplicated. i.e. The bell is already in the
   *                           communicating status.
   */
  private int connect(final PeerInfo peerInfo, final String customMessage,
                      final boolean forceRelay) throws ViewerException {

    if (DEBUG) {
      Log.d(TAG, "connect >> connectionNumber=" + mStreamingPeerInfos.size());
    }

    // Checking duplicated connection.
    checkDuplicatedPeerInfo(peerInfo);

    if (DEBUG) {
      Log.d(TAG, "connect >> msg=" + customMessage);
    }

    // c2cConnect throws on a negative result, so a failed call adds nothing to
    // mStreamingPeerInfos, and peerInfo keeps its earlier line id and state.
    final int lineId = c2cConnect(peerInfo, customMessage, forceRelay);

    // save connection line id.
    peerInfo.setConnectionId(lineId);

    // save bell state.
    peerInfo.setState(PeerInfo.State.OUTGOING);

    // The tracked entry is a copy. Later handler updates such as OUTGOING_STREAMING change the
    // copy, and the caller's object keeps the line id and OUTGOING set above.
    final PeerInfo info_copy = peerInfo.copy();

    mStreamingPeerInfos.add(info_copy);

    if (DEBUG) {
      Log.d(TAG, "connect >> result info_copy=" + info_copy.toString());
    }

    if (DEBUG) {
      Log.d(TAG, "connect >> result lineId=" + lineId + " " + peerInfo.toString());
    }

    // Returns the line id stored just above, the key for every later lookup of this call.
    return peerInfo.getConnectionId();
  }

  /**
   * Both context calls take the same four arguments; forceRelay only chooses which one is made.
   */
  private int c2cConnect(final PeerInfo peerInfo, final String message,
                         final boolean forceRelay) throws ViewerException {
    int result = -1;

    if (forceRelay) {
      result = mC2CContext.startConnectionEnforceRelay(peerInfo.getPeerId(),
              peerInfo.getAuthAccount(), peerInfo.getAuthPassword(), message);
    } else {
      result = mC2CContext.startConnection(peerInfo.getPeerId(), peerInfo.getAuthAccount(),
              peerInfo.getAuthPassword(), message);
    }

    if (result < 0) {
      throw new ViewerException("c2cConnect >> failed errorCode=" + result +
              " " + peerInfo.toString(), result);
    }

    return result;
  }

  /**
   * Relies on PeerInfo.equals, because the tracked entries are copies of what callers pass in and
   * are never the same objects.
   */
  private void checkDuplicatedPeerInfo(final PeerInfo peerInfo) throws ViewerException {
    final boolean duplicated = mStreamingPeerInfos.contains(peerInfo);
    if (duplicated) {
      throw new ViewerException("PeerInfo duplicated.");
    }
  }

  @Override
  public void addOnNotificationListener(final OnNotificationListener listener) {
    if (DEBUG) {
      Log.d(TAG, "addOnNotificationListener");
    }
    mOnNotificationListeners.add(listener);
  }

  @Override
  public void removeOnNotificationListener(final OnNotificationListener listener) {
    if (DEBUG) {
      Log.d(TAG, "removeOnNotificationListener");
    }
    mOnNotificationListeners.remove(listener);
  }

  @Override
  public void setDebugOn(boolean debugOn) {
    // Writes the static flag, so this affects every instance, and passes the same switch on to the
    // context's own logging.
    DEBUG = debugOn;
    mC2CContext.showDebugMessage(debugOn);
  }

  @Override
  public int registerNotification(final NotifyInfo info) throws ViewerException {

    // The returned id is stored on info and later matched against the line id of setup-done and
    // setup-error events. The caller's own object is kept, not a copy, so those events hand it
    // back.
    final int ret = mC2CContext.setNotification(info.getToken(), info.getPeerInfo().getPeerId(),
            info.getPeerInfo().getAuthAccount(), info.getPeerInfo().getAuthPassword(), info
                    .getType(), info.getAppendix());

    if (ret < 0) {
      throw new ViewerException("registerNotification >> setNotification failed. ret=" + ret, ret);
    }

    info.setId(ret);
    mNotifyInfos.add(info);

    if (DEBUG) {
      Log.d(TAG, "registerNotification ret=" + ret);
    }
    return ret;

  }

  @Override
  public int registerC2CNotification(final NotifyInfo info) throws ViewerException {
    if (DEBUG) {
      Log.d(TAG, "registerC2CNotification notification='" + info.toString() + "'");
    }

    // Same bookkeeping as registerNotification; only the context call differs.
    final int ret = mC2CContext.setC2CNotification(info.getToken(), info.getPeerInfo().getPeerId(),
            info.getPeerInfo().getAuthAccount(), info.getPeerInfo().getAuthPassword(), info
                    .getType(), info.getAppendix());

    if (ret < 0) {
      throw new ViewerException("registerNotification >> setC2CNotification failed. ret=" + ret,
              ret);
    }

    info.setId(ret);
    mNotifyInfos.add(info);

    if (DEBUG) {
      Log.d(TAG, "registerNotification ret=" + ret);
    }
    return ret;
  }

  @Override
  public void sendNotification(final NotifyInfo info) throws ViewerException {
    if (DEBUG) {
      Log.d(TAG, "sendNotification notification='" + info.toString() + "'");
    }
    // Nothing is tracked. The alert depends only on its message, type and appendix, and only a
    // negative result is reported.
    final int ret = mC2CContext.sendAlert(info.getMessage(), info.getType(), info.getAppendix());

    if (ret < 0) {
      throw new ViewerException("sendNotification exception. ret=" + ret, ret);
    }
  }

  @Override
  public String getSDKVersion() {
    return mC2CContext.getSDKVersion();
  }

  private void onRegistering(final ProtocolMessage event) {
    if (DEBUG) {
      Log.d(TAG, "onRegistering");
    }

    // Dropped while the service is not running, for example after logout. Listeners never hear of
    // registration progress then.
    if (!mIsServiceRunning) {
      Log.w(TAG, "onRegisterDone >> service is not running, ignore event.");
      return;
    }

    notifyOnRegistering();
  }

  private void onRegisterDone(final ProtocolMessage event) {
    if (DEBUG) {
      Log.d(TAG, "onRegisterDone");
    }

    if (!mIsServiceRunning) {
      Log.w(TAG, "onRegisterDone >> service is not running, ignore event.");
      return;
    }

    final Bundle parameters = event.getParams();

    // peerId and token are read only for the debug log. Listeners get no arguments, and
    // mIsRegistered is the only state kept.
    final String registeredPeerId = parameters.getString("peerId");
    final String token = parameters.getString("token");

    if (DEBUG) {
      Log.d(TAG, "onRegisterDone >> peerId='" + registeredPeerId + "' token='" + token + "'");
    }

    // set login status.
    mIsRegistered = true;

    // Notify all listeners that the register succeeded.
    notifyOnRegisterSuccess();
  }

  private void onRegisterAgain(final ProtocolMessage protocolMessage) {
    if (DEBUG) {
      Log.d(TAG, "onRegisterAgain");
    }

    if (!mIsServiceRunning) {
      Log.w(TAG, "onRegisterAgain >> service is not running, ignore event.");
      return;
    }

    // Reported to listeners exactly like a first registering event, so listeners cannot tell the
    // two apart.
    notifyOnRegistering();
  }

  private void onRegisterFail(final ProtocolMessage event) {
    if (DEBUG) {
      Log.d(TAG, "onRegisterFail");
    }

    if (!mIsServiceRunning) {
      Log.w(TAG, "onRegisterFail >> service is not running, ignore event.");
      return;
    }

    // Cleared before notifying, so listeners that call isRegistered inside onFailure see false.
    mIsRegistered = false;

    notifyOnRegisterFailure();

  }

  /**
   * Unlike the register handlers, the three logout handlers ignore mIsServiceRunning and leave
   * mIsRegistered and the peer lists untouched.
   */
  private void onLogoutByServer(ProtocolMessage protocolMessage) {
    if (DEBUG) {
      Log.d(TAG, "onLogoutByServer");
    }
    notifyOnRegisterLogoutByServer();
  }

  private void onLogoutDone(ProtocolMessage protocolMessage) {
    if (DEBUG) {
      Log.d(TAG, "onLogoutDone");
    }
    notifyOnRegisterLogoutDone();
  }

  private void onLogoutFail(ProtocolMessage protocolMessage) {
    if (DEBUG) {
      Log.d(TAG, "onLogoutDone");
    }
    notifyOnRegisterLogoutFailed();
  }

  private void onIncomingState(final ProtocolMessage protocolMessage) {
    if (DEBUG) {
      Log.d(TAG, "onIncomingState protocolMessage=" + protocolMessage.toString());
    }
    final Bundle parameters = protocolMessage.getParams();

    final String peerId = parameters.getString("peerId");
    final String localId = parameters.getString("localId");
    final int authLevel = parameters.getInt("authLevel");
    final String customInfo = parameters.getString("customInfo");

    if (DEBUG) {
      Log.d(TAG, "onIncomingState >> peerId=" + peerId);
      Log.d(TAG, "onIncomingState >> localId=" + localId);
      Log.d(TAG, "onIncomingState >> authLevel=" + authLevel);
      Log.d(TAG, "onIncomingState >> customInfo=" + customInfo);
    }

    // The received custom info serves as both session code and message, the same "i=<code>;" form
    // that callOut sends.
    final PeerInfo result = new PeerInfo();

    result.setConnectionId(protocolMessage.getLineId());
    result.setPeerId(peerId);
    result.setSessionCode(customInfo);
    if (!TextUtils.isEmpty(customInfo)) {
      result.setMessage(customInfo);
    }

    // The checks run in order. A line already tracked is ignored; a repeat of the last terminated
    // peer is terminated again; a session code already held by a tracked peer is rejected;
    // anything else is tracked and reported as incoming.
    if (alreadyProcessing(result)) {
      if (DEBUG) {
        Log.d(TAG, "onIncomingState >> already process this communication. ignore this event.");
      }

    } else if (isPreviousTerminatedConnection(result)) {
      if (DEBUG) {
        Log.d(TAG,
                "onIncomingState >> this incoming is terminated incoming. terminate this incoming" +
                        " " +
                        "request.");
      }

      // This is previous terminated incoming, terminate again.
      mC2CContext.terminateConnection(result.getConnectionId());

    } else if (isBackgroundConnection(result)) {
      if (DEBUG) {
        Log.d(TAG,
                "onIncomingState >> this is background connection. reject this incoming.");
      }

      // A peer with the same session code already exists. Reject this incoming by default.
      mC2CContext.rejectCurrentRequest(result.getConnectionId());
    } else {
      // add new memeber to list.
      mStreamingPeerInfos.add(result);

      // a new incoming command.
      notifyOnStreamingIncoming(result);
    }
  }

  /**
   * Checks whether a new incoming matches the last terminated peer.
   * @param result A new incoming info with lineId and sessionCode
   * @return true If there is same sessionCode and peer id of peer terminated before.
   */
  private boolean isPreviousTerminatedConnection(PeerInfo result) {
    // Matches on session code and peer id, not on line id. So a new line from the same peer
    // carrying the same code is also treated as the terminated one.
    return mTerminatedPeerInfo != null &&
        mTerminatedPeerInfo.getSessionCode() == result.getSessionCode() &&
        mTerminatedPeerInfo.getPeerId().equals(result.getPeerId());
  }

  /**
   * True when any tracked streaming peer already holds this session code; the peer found is not
   * used further.
   */
  private boolean isBackgroundConnection(PeerInfo peerInfo) {
    boolean result;
    try {
      PeerInfo backgroundInfo = findBellInfoBySessionCode(peerInfo.getSessionCode());

      result = true;
    } catch (IllegalAccessException e) {
      result = false;
    }
    return result;
  }

  private void onIncomingError(final ProtocolMessage event) {
    if (DEBUG) {
      Log.d(TAG, "onIncomingError protocolMessage=" + event.toString());
    }
    postCallTerminated(event);

  }

  /**
   * Shared by every failure and termination handler. It removes the tracked peer for the event's
   * line, stores the event as its reason, and tells streaming listeners. An untracked line is
   * ignored apart from debug logging.
   */
  private void postCallTerminated(final ProtocolMessage event) {
    final int connectionId = event.getLineId();
    if (DEBUG) {
      Log.d(TAG, "postCallTerminated connectionId=" + connectionId);
    }

    try {

      final int index = findBellInfoIndexByConnectionId(connectionId, mStreamingPeerInfos);
      final PeerInfo info = mStreamingPeerInfos.remove(index);
      // Remember it to recognize a repeated incoming of this connection.
      mTerminatedPeerInfo = info;
      // The removed entry is changed after removal, so listeners and mTerminatedPeerInfo see
      // TERMINATED while the list no longer contains it.
      info.setState(PeerInfo.State.TERMINATED);
      info.setReason(event);

      notifyOnStreamingTerminated(info);

    } catch (IllegalAccessException e) {
      if (DEBUG) {
        Log.d(TAG, "postCallTerminated IllegalAccessException message=" + e.getMessage());
      }
    }

  }

  /**
   * A linear scan that returns the first match. Absence is signaled by IllegalAccessException, and
   * callers use that as their not-found branch.
   */
  private int findBellInfoIndexByConnectionId(final int connectionId,
                                              final List<PeerInfo> infoList) throws IllegalAccessException {

    int index = -1;

    for (int i = 0; i < infoList.size(); i++) {

      final PeerInfo info = infoList.get(i);

      if (connectionId == info.getConnectionId()) {
        index = i;
        break;
      }
    }

    if (0 <= index) {
      return index;
    } else {
      throw new IllegalAccessException("non-existed id=" + connectionId + " in " + "BellInfoList");
    }
  }

  /**
   * The same scan keyed by protocol id instead of line id; removeCommandPeerInfos uses it to find
   * the index to remove.
   */
  private int findPeerInfoIndexByProtocolId(final int protocolId,
                                            final List<PeerInfo> infoList) throws IllegalAccessException {

    int index = -1;

    for (int i = 0; i < infoList.size(); i++) {

      final PeerInfo info = infoList.get(i);

      if (protocolId == info.getProtocolId()) {
        index = i;
        break;
      }
    }

    if (0 <= index) {
      return index;
    } else {
      throw new IllegalAccessException("non-existed id=" + protocolId + " in " + "BellInfoList");
    }
  }

  private PeerInfo findBellInfoByConnectionId(final int connectionId,
                                              final List<PeerInfo> infoList) throws IllegalAccessException {
    final int index = findBellInfoIndexByConnectionId(connectionId, infoList);

    final PeerInfo result = infoList.get(index);

    return result;
  }

  /**
   * Searches only the streaming peers and returns the first whose session code equals the given
   * value.
   */
  private PeerInfo findBellInfoBySessionCode(final long sessionCode) throws IllegalAccessException {

    for (int i = 0; i < mStreamingPeerInfos.size(); i++) {
      PeerInfo info = mStreamingPeerInfos.get(i);
      if (sessionCode == info.getSessionCode()) {
        return info;
      }
    }

    throw new IllegalAccessException("non-existed sessionCode=" + sessionCode + " in " +
            "BellInfoList");
  }

  private PeerInfo findStreamingBellInfoByProtocolId(final int protocolId) throws IllegalAccessException {

    PeerInfo result = findBellInfoByProtocolId(protocolId, mStreamingPeerInfos);
    return result;
  }

  private PeerInfo findCommandBellInfoByProtocolId(final int protocolId) throws IllegalAccessException {

    // Takes the list's monitor, so this lookup waits while sendProtocolCommand is between its send
    // and its add, and an early ack can still find the new entry.
    synchronized (mCommandPeerInfos) {
      PeerInfo result = findBellInfoByProtocolId(protocolId, mCommandPeerInfos);
      return result;
    }
  }

  private PeerInfo findCommandBellInfoByLineId(final int lineId) throws IllegalAccessException {

    PeerInfo result = findBellInfoByConnectionId(lineId, mCommandPeerInfos);
    return result;
  }

  // find ConnectionId by peer id
  private int findConnectionIdByBellInfo(final PeerInfo relayPeerInfo) throws IllegalAccessException {
    for (int i = 0; i < mStreamingPeerInfos.size(); i++) {
      PeerInfo info = mStreamingPeerInfos.get(i);
      if(DEBUG) Log.d(TAG, "info.getPeerId = " + info.getPeerId());
      if (info.getPeerId().equals(relayPeerInfo.getPeerId())) {
        return info.getConnectionId();
      }

    }
    throw new IllegalAccessException("non-existed PeerId=" + relayPeerInfo.getPeerId() + " in " + "BellInfoList");
  }

  /**
   * Returns the first entry whose protocol id matches, in insertion order.
   */
  private PeerInfo findBellInfoByProtocolId(final int protocolId, final List<PeerInfo> infoList) throws IllegalAccessException {

    for (int i = 0; i < infoList.size(); i++) {
      PeerInfo info = infoList.get(i);
      if(DEBUG) Log.d(TAG, "info.getProtocolId = " + info.getProtocolId());
      if (info.getProtocolId() == protocolId) {
        return info;
      }
    }
    throw new IllegalAccessException("non-existed protocolId=" + protocolId + " in " + "BellInfoList");
  }

  /**
   * Matches the id stored by registerNotification or registerC2CNotification.
   */
  private NotifyInfo findNotifyInfoById(final int id) throws IllegalAccessException {
    for (int i = 0; i < mNotifyInfos.size(); i++) {
      NotifyInfo info = mNotifyInfos.get(i);
      if (DEBUG) {
        Log.d(TAG, "findNotifyInfoById >> info.id = " + info.getId());
      }
      if (info.getId() == id) {
        return info;
      }
    }

    throw new IllegalAccessException("non-existed Id=" + id + " in " + "mNotifyInfos");
  }

  /**
   * Handled like every other call failure: the tracked peer is removed and reported as terminated.
   */
  private void onReqCanceled(final ProtocolMessage event) {
    if (DEBUG) {
      Log.d(TAG, "onReqCanceled event=" + event.toString());
    }

    postCallTerminated(event);
  }

  private void onConnected(final ProtocolMessage event) {
    if (DEBUG) {
      Log.d(TAG, "onConnected id = " + event.getLineId());
    }

    try {
      // A connected event for a line no longer tracked lands in the catch, which terminates that
      // line at the context instead of leaving it open.
      final PeerInfo info = findBellInfoByConnectionId(event.getLineId(), mStreamingPeerInfos);

      if (DEBUG) {
        Log.d(TAG, "onConnected info = " + info);
      }

      // INCOMING and OUTGOING advance to their streaming states. TERMINATING keeps its state but
      // still gets the connection mode and the onStreaming notification below. Any other state
      // throws RuntimeException out of the protocol callback.
      switch (info.getState()) {

        case INCOMING:
          info.setState(PeerInfo.State.INCOMING_STREAMING);
          break;
        case OUTGOING:
          info.setState(PeerInfo.State.OUTGOING_STREAMING);
          break;
        case TERMINATING:
          //this session has been canceled
          if (DEBUG) {
            Log.d(TAG, "onConnected >> ignore this event because this connection is TERMINATING");
          }
          break;
        default:
          throw new RuntimeException("onConnected wrong bellState -> " + info);
      }

      info.setConnectionMode(toConnectionMode(event));

      notifyOnStreaming(info);

    } catch (final IllegalAccessException e) {
      Log.w(TAG, "onConnected terminated connection is connected. Terminated again. lineId=" +
              event.getLineId());
      mC2CContext.terminateConnection(event.getLineId());
    }

  }

  /**
   * Only codes 10 and 11 arrive here through onConnected: 10 gives P2P and 11 gives RELAY. Any
   * other code throws UnhandledException.
   */
  private PeerInfo.ConnectionMode toConnectionMode(final ProtocolMessage event) {
    if (DEBUG) {
      Log.d(TAG, "toConnectionMode event=" + event.getMessageName());
    }
    final PeerInfo.ConnectionMode result;
    switch (event.getMessage()) {
      case 10:
        result = PeerInfo.ConnectionMode.P2P;
        break;
      case 11:
        result = PeerInfo.ConnectionMode.RELAY;
        break;
      default:
        throw new UnhandledException("unknown connection mode=" + event.getMessageName());
    }
    return result;
  }

  private void onCallTerminated(final ProtocolMessage event) {
    if (DEBUG) {
      Log.d(TAG, "onCallTerminated subEvent=" + event.getSubEventName());
    }

    postCallTerminated(event);
  }

  /**
   * Logs which optional parts a C2CEvent carries, then the contents of each part that is present.
   */
  @SuppressWarnings("unused")
  private void dumpC2CEventInfo(final C2CEvent c2cEvent) {
    Log.d(TAG, "dumpC2CEventInfo event=" + c2cEvent);
    Log.d(TAG, "dumpC2CEventInfo hasResourceInfo=" + c2cEvent.hasResourceInfo());
    Log.d(TAG, "dumpC2CEventInfo hasExtraInfo=" + c2cEvent.hasExtraInfo());
    Log.d(TAG, "dumpC2CEventInfo hasCallInfo=" + c2cEvent.hasCallInfo());
    Log.d(TAG, "dumpC2CEventInfo hasSubEvent=" + c2cEvent.hasSubEvent());
    Log.d(TAG, "dumpC2CEventInfo hasNotificationPacket=" + c2cEvent.hasNotificationPacket());

    if (c2cEvent.hasResourceInfo()) {
      Log.d(TAG, "dumpC2CEventInfo ResourceInfo=" + c2cEvent.getResourceInfo().toString());
    }

    if (c2cEvent.hasNotificationPacket()) {
      final NotificationPacket notificationPacket = c2cEvent.getNotificationPacket();
      Log.d(TAG,
              "dumpC2CEventInfo NotificationPacket.message=" + notificationPacket.getMessage());
      Log.d(TAG, "dumpC2CEventInfo NotificationPacket.UID=" + notificationPacket.getUID());
      Log.d(TAG, "dumpC2CEventInfo NotificationPacket.type=" + notificationPacket.getType());
    }

    if (c2cEvent.hasExtraInfo()) {
      final C2CExtraInfo c2cExtraInfo = c2cEvent.getExtraInfo();
      Log.d(TAG, "dumpC2CEventInfo C2CExtraInfo=" + c2cExtraInfo.toString());
    }

    if (c2cEvent.hasCallInfo()) {
      final C2CCallInfo c2cCallInfo = c2cEvent.getCallInfo();
      Log.d(TAG, "dumpC2CEventInfo C2CCallInfo=" + c2cCallInfo.toString());
    }

    if (c2cEvent.hasSubEvent()) {
      final C2CSubEvent subEvent = c2cEvent.getSubEvent();
      Log.d(TAG, "dumpC2CEventInfo C2CSubEvent.code=" + subEvent.getCode());
      Log.d(TAG, "dumpC2CEventInfo C2CSubEvent.info=" + subEvent.getInfo());
    }
  }

  /**
   * Builds a PeerInfo from a C2CEvent's call info. It uses the custom info as session code, the
   * same mapping onIncomingState applies to protocol bundles.
   */
  private PeerInfo toBellInfo(final C2CEvent c2cEvent) {
    final PeerInfo result = new PeerInfo();

    final C2CCallInfo callInfo = c2cEvent.getCallInfo();

    result.setPeerId(callInfo.getPeerId());
    result.setSessionCode(callInfo.getCustomInfo());
    result.setConnectionId(c2cEvent.getLine());
    return result;
  }

  /**
   * True when any tracked streaming peer uses the same line id. Peer id and session code are not
   * compared.
   */
  private boolean alreadyProcessing(PeerInfo peerInfo) {
    boolean result = false;

    for (int index = 0; index < mStreamingPeerInfos.size(); index++) {
      final PeerInfo localInfo = mStreamingPeerInfos.get(index);

      final boolean lineMatched = localInfo.getConnectionId() == peerInfo.getConnectionId();
      if (lineMatched) {
        result = true;
        break;
      }
    }
    return result;
  }

  private void onStreamCommandSendResult(int type, PeerInfo info, StreamCommand cmd) {
    if (DEBUG) {
      Log.d(TAG, "onStreamCommandSendResult tag=" + cmd.getTag() +
              " cmd_msg=" + cmd.getMessage());
    }

    // 129: acknowledged; 130 and 131: send failures.
    if (type == 129) {
      cmd.setType(129);
      notifyOnStreamCommandOnCommandAck(info, cmd);
    } else if (type == 130) {
      cmd.setType(130);
      notifyOnStreamCommandOnSendFailed(info, cmd);
    } else if (type == 131) {
      cmd.setType(131);
      notifyOnStreamCommandOnSendFailed(info, cmd);
    } else {
      // Any other type throws RuntimeException out of the stream command callback.
      throw new RuntimeException("onStreamCommandSendResult unknown commandType=" + type);
    }

  }

  /**
   * Listeners are called in order until one returns true from onReceive. Whatever ack data is on
   * cmd at that point is handed back to the context as the reply.
   */
  private String onStreamCommandReceived(PeerInfo info, StreamCommand cmd) {
    cmd.setType(128);
    notifyOnStreamCommandOnReceive(info, cmd);
    return cmd.getAckData();

  }

  /**
   * Like the other call failure handlers below, this only routes the event to postCallTerminated.
   */
  private void onNoAnswer(final ProtocolMessage event) {
    if (DEBUG) {
      Log.d(TAG, "onNoAnswer event=\n" + event.toString());
    }

    postCallTerminated(event);
  }

  private void onRecv4XX(final ProtocolMessage event) {
    if (DEBUG) {
      Log.d(TAG, "onRecv4XX event=\n" + event.toString());
    }

    postCallTerminated(event);
  }

  private void onRecv404(final ProtocolMessage event) {
    if (DEBUG) {
      Log.d(TAG, "onRecv404 event=\n" + event.toString());
    }

    postCallTerminated(event);
  }

  private void onRecvBusy(final ProtocolMessage event) {
    if (DEBUG) {
      Log.d(TAG, "onRecvBusy event=" + event.toString());
    }

    postCallTerminated(event);
  }

  private void onOutgoingError(final ProtocolMessage event) {
    if (DEBUG) {
      Log.d(TAG, "onOutgoingError event=\n" + event.toString());
    }

    postCallTerminated(event);
  }

  /**
   * The event's line id is used as the protocol id returned by sendProtocolCommand. The matching
   * pending entry is reported with the ack text as a type 22 command and then removed.
   */
  private void onProtocolCommand(final ProtocolMessage event) {
    if (DEBUG) {
      Log.d(TAG, "onProtocolCommand event=" + event.toString());
    }

    final Bundle params = event.getParams();
    final String peerId = params.getString("peerId");
    final String msg = params.getString("msg");
    final int protocolId = event.getLineId();

    if(DEBUG) Log.d(TAG, "protocolId = " + protocolId);

    try {
      PeerInfo info = findCommandBellInfoByProtocolId(protocolId);
      ProtocolCommand cmd = new ProtocolCommand(msg);
      cmd.setType(22);

      notifyOnProtocolCommandOnCommandAck(info, cmd);

      // Removed only after the listeners have run, so a protocol id lookup made during the
      // callbacks still finds the entry.
      removeCommandPeerInfos(info);
    } catch (IllegalAccessException e) {
      Log.w(TAG, "receive invalid COMMAND_ACK. e=" + e.getMessage());
    }
  }

  /**
   * Reached from onCommandError when no streaming peer holds this protocol id. The pending command
   * gets the event as its reason, listeners get an empty type 21 ProtocolCommand, and the entry is
   * removed.
   */
  private void onProtocolCommandError(final ProtocolMessage event) {
    if (DEBUG) {
      Log.d(TAG, "onProtocolCommandError event=" + event.toString());
    }

    final Bundle params = new Bundle();
    final String msg = null;
    final int lineId = event.getLineId();

    try {

      PeerInfo info = findCommandBellInfoByProtocolId(lineId);
      info.setReason(event);
      ProtocolCommand cmd = new ProtocolCommand();
      cmd.setType(21);
      notifyOnProtocolCommandOnSendFailed(info, cmd);

      removeCommandPeerInfos(info);

    } catch (IllegalAccessException e) {
      Log.w(TAG, "onProtocolCommandError >> findStreamingBellInfoByProtocolId failed. e=" + e.getMessage());
    }

  }

  /**
   * Incoming commands are not matched against any list. A new PeerInfo holding only the sender's
   * peer id is built, and listeners are called until one returns true from onReceive.
   */
  private void onProtocolCommandReceived(final ProtocolMessage event) {
    if (DEBUG) {
      Log.d(TAG, "onProtocolCommandReceived event=" + event.toString());
    }

    final Bundle params = event.getParams();
    final String peerId = params.getString("peerId");
    final String msg = params.getString("msg");

    final PeerInfo info = new PeerInfo(peerId);
    final ProtocolCommand cmd = new ProtocolCommand(msg);

    cmd.setType(20);
    notifyOnProtocolCommandOnReceive(info, cmd);
  }

  /**
   * Removes by the entry's protocol id rather than by reference. A missing entry is only logged.
   */
  private synchronized void removeCommandPeerInfos(PeerInfo info) {
    try {

      int index = findPeerInfoIndexByProtocolId(info.getProtocolId(), mCommandPeerInfos);
      mCommandPeerInfos.remove(index);

    } catch (IllegalAccessException e) {
      Log.w(TAG, "removeCommandPeerInfos >> " + e.getMessage());
    }
  }

  /**
   * First treats the error as a failed answerIncoming, whose protocol id is stored on a streaming
   * peer. If none matches, it falls back to the failed protocol command path.
   */
  private void onCommandError(final ProtocolMessage event) {
    if (DEBUG) {
      Log.d(TAG, "onCommandError event=" + event.toString());
    }

    final Bundle params = new Bundle();
    final String msg = null;
    final int lineId = event.getLineId();

    try {
            /*
             * First try to use lineId to find error.
             */
      PeerInfo info = findStreamingBellInfoByProtocolId(lineId);

      // Set protocol id as default value, cause we don't need to match ANSWER ACK message again.
      info.setProtocolId(-1);

      info.setReason(event);

      notifyOnStreamingAnswerFailure(info);

    } catch (IllegalAccessException e) {
      Log.w(TAG, "onCommandError >> findStreamingBellInfoByProtocolId failed. e=" + e.getMessage());
      onProtocolCommandError(event);
    }

  }

  /**
   * Matches the registration by the event's line id, removes it from mNotifyInfos, and reports it.
   * An unknown id throws UnhandledException out of the protocol callback.
   */
  private void onSetupDone(final ProtocolMessage protocol) {
    if (DEBUG) {
      Log.d(TAG, "onSetupDone >> protocol=" + protocol);
    }

    final Bundle params = new Bundle();

    final String peerId = params.getString("peerId", null);
    final int type = params.getInt("type", -1);

    NotifyInfo info;
    try {
      info = findNotifyInfoById(protocol.getLineId());
      mNotifyInfos.remove(info);
      notifyOnNotification_onSetupDone(info);
    } catch (IllegalAccessException e) {
      throw new UnhandledException(e);
    }
  }

  /**
   * Same matching as onSetupDone. The event's sub-event is stored as the reason before removal.
   */
  private void onSetupError(final ProtocolMessage protocol) {
    if (DEBUG) {
      Log.d(TAG, "onSetupError >> protocol=" + protocol);
    }

    NotifyInfo info;
    try {
      info = findNotifyInfoById(protocol.getLineId());
      info.setReason(protocol.getSubEvent());
      mNotifyInfos.remove(info);
      notifyOnNotification_onSetupError(info);
    } catch (IllegalAccessException e) {
      throw new UnhandledException(e);
    }
  }

  /**
   * The event's line id is used as the notification type, and peer id, message and appendix come
   * from the bundle. Nothing is looked up or tracked.
   */
  private void onRecvAlert(final ProtocolMessage protocol) {
    if (DEBUG) {
      Log.d(TAG, "onRecvAlert >> protocol=" + protocol);
    }

    final Bundle params = protocol.getParams();
    final int type = protocol.getLineId();
    final String peerId = params.getString("peerId");
    final String msg = params.getString("msg");
    final String appendix = params.getString("appendix");
    final NotifyInfo info = new NotifyInfo(type, peerId, msg, appendix);

    notifyOnNotification_onReceiveNotification(info);
  }

  /**
   * Each notify method calls its listeners in list order on the thread that delivered the event. A
   * listener that throws ends that loop, and the exception propagates into the context callback.
   */
  private void notifyOnNotification_onSetupDone(NotifyInfo info) {
    for (int index = 0; index < mOnNotificationListeners.size(); index++) {
      final OnNotificationListener listener = mOnNotificationListeners.get(index);
      listener.onSetupDone(info);
    }
  }

  private void notifyOnNotification_onSetupError(NotifyInfo info) {
    for (int index = 0; index < mOnNotificationListeners.size(); index++) {
      final OnNotificationListener listener = mOnNotificationListeners.get(index);
      listener.onSetupError(info);
    }
  }

  private void notifyOnNotification_onReceiveNotification(NotifyInfo info) {
    for (int index = 0; index < mOnNotificationListeners.size(); index++) {
      final OnNotificationListener listener = mOnNotificationListeners.get(index);
      listener.onReceiveNotification(info);
    }
  }

  private void notifyOnStreamingTerminated(PeerInfo info) {
    for (int index = 0; index < mOnStreamingListeners.size(); index++) {
      final OnStreamingListener listener = mOnStreamingListeners.get(index);
      listener.onTerminated(info);
    }
  }

  /**
   * Called once per frame from the media callback, so listener work here runs on the thread that
   * delivered the frame.
   */
  private void notifyOnStreamingReceiveVideo(final PeerInfo bell, final BaseVideoFrame videoFrame) {

    for (int index = 0; index < mOnStreamingListeners.size(); index++) {

      final OnStreamingListener listener = mOnStreamingListeners.get(index);

      listener.onReceiveVideo(bell, videoFrame);
    }
  }

  private void notifyOnStreamingReceiveAudio(final PeerInfo peerInfo, final BaseAudioFrame audioFrame) {

    for (int index = 0; index < mOnStreamingListeners.size(); index++) {

      final OnStreamingListener listener = mOnStreamingListeners.get(index);

      listener.onReceiveAudio(peerInfo, audioFrame);
    }
  }

  private void notifyOnStreamingIncoming(final PeerInfo bell) {
    for (int index = 0; index < mOnStreamingListeners.size(); index++) {
      final OnStreamingListener listener = mOnStreamingListeners.get(index);
      listener.onIncoming(bell);
    }
  }

  private void notifyOnStreamingOutgoing(final PeerInfo bell) {
    for (int index = 0; index < mOnStreamingListeners.size(); index++) {
      final OnStreamingListener listener = mOnStreamingListeners.get(index);
      listener.onOutgoing(bell);
    }
  }

  private void notifyOnStreaming(final PeerInfo peerInfo) {
    for (int index = 0; index < mOnStreamingListeners.size(); index++) {
      final OnStreamingListener listener = mOnStreamingListeners.get(index);
      listener.onStreaming(peerInfo);
    }
  }

  // ================= augmented event callback function =================
  private void notifyOnRegisterLogoutByServer() {
    for (int index = 0; index < mOnRegisterListeners.size(); index++) {
      final OnRegisterListener listener = mOnRegisterListeners.get(index);
      listener.onLogoutByServer();
    }
  }

  private void notifyOnRegisterLogoutDone() {
    for (int index = 0; index < mOnRegisterListeners.size(); index++) {
      final OnRegisterListener listener = mOnRegisterListeners.get(index);
      listener.onLogoutDone();
    }
  }

  private void notifyOnRegisterLogoutFailed() {
    for (int index = 0; index < mOnRegisterListeners.size(); index++) {
      final OnRegisterListener listener = mOnRegisterListeners.get(index);
      listener.onLogoutFailed();
    }
  }

  private void notifyOnRegisterFailure() {
    for (int index = 0; index < mOnRegisterListeners.size(); index++) {
      final OnRegisterListener listener = mOnRegisterListeners.get(index);
      listener.onFailure();
    }
  }

  private void notifyOnRegisterSuccess() {
    for (int index = 0; index < mOnRegisterListeners.size(); index++) {
      final OnRegisterListener listener = mOnRegisterListeners.get(index);
      listener.onSuccess();
    }
  }

  private void notifyOnRegistering() {
    for (int index = 0; index < mOnRegisterListeners.size(); index++) {
      final OnRegisterListener listener = mOnRegisterListeners.get(index);
      listener.onRegistering();
    }
  }

  private void notifyOnStreamingAnswerSuccess(PeerInfo peerInfo) {
    for (int index = 0; index < mOnStreamingListeners.size(); index++) {
      final OnStreamingListener listener = mOnStreamingListeners.get(index);
      listener.onAnswerSuccess(peerInfo);
    }
  }

  private void notifyOnStreamingAnswerFailure(PeerInfo peerInfo) {
    for (int index = 0; index < mOnStreamingListeners.size(); index++) {
      final OnStreamingListener listener = mOnStreamingListeners.get(index);
      listener.onAnswerFailure(peerInfo);
    }
  }

  /**
   * Stops at the first listener that reports the command as consumed, so later listeners never see
   * it. The ack and failure notifications below always reach every listener.
   */
  private void notifyOnStreamCommandOnReceive(PeerInfo bellInfo, StreamCommand cmd) {
    for (int index = 0; index < mOnStreamCommandListeners.size(); index++) {
      final OnStreamCommandListener listener = mOnStreamCommandListeners.get(index);
      final boolean isComsume = listener.onReceive(bellInfo, cmd);
      if (isComsume) {
        break;
      }
    }
  }

  private void notifyOnStreamCommandOnCommandAck(PeerInfo bellInfo, StreamCommand cmd) {
    for (int index = 0; index < mOnStreamCommandListeners.size(); index++) {
      final OnStreamCommandListener listener = mOnStreamCommandListeners.get(index);
      listener.onSendAck(bellInfo, cmd);
    }
  }

  private void notifyOnStreamCommandOnSendFailed(PeerInfo bellInfo, StreamCommand cmd) {
    for (int index = 0; index < mOnStreamCommandListeners.size(); index++) {
      final OnStreamCommandListener listener = mOnStreamCommandListeners.get(index);
      listener.onSendFailed(bellInfo, cmd);
    }
  }

  /**
   * The same consume rule as for stream commands: the first listener returning true hides the
   * command from the rest.
   */
  private void notifyOnProtocolCommandOnReceive(PeerInfo bellInfo, ProtocolCommand cmd) {
    for (int index = 0; index < mOnProtocolCommandListeners.size(); index++) {
      final OnProtocolCommandListener listener = mOnProtocolCommandListeners.get(index);
      final boolean isComsume = listener.onReceive(bellInfo, cmd);
      if (isComsume) {
        break;
      }
    }
  }

  private void notifyOnProtocolCommandOnCommandAck(PeerInfo bellInfo, ProtocolCommand cmd) {
    for (int index = 0; index < mOnProtocolCommandListeners.size(); index++) {
      final OnProtocolCommandListener listener = mOnProtocolCommandListeners.get(index);
      listener.onSendAck(bellInfo, cmd);
    }
  }

  private void notifyOnProtocolCommandOnSendFailed(PeerInfo bellInfo, ProtocolCommand cmd) {
    for (int index = 0; index < mOnProtocolCommandListeners.size(); index++) {
      final OnProtocolCommandListener listener = mOnProtocolCommandListeners.get(index);
      listener.onSendFailed(bellInfo, cmd);
    }
  }

  /**
   * Called from mC2CServiceInfoCallback once per result, and every listener receives the same
   * ServiceInfoProtocol object.
   */
  private void notifyOnServiceInfo_OnFetchResult(final ServiceInfoProtocol serviceInfoProtocol) {
    for (int index = 0; index < mOnServiceInfoListeners.size(); index++) {
      final OnServiceInfoListener listener = mOnServiceInfoListeners.get(index);
      listener.onEvent(serviceInfoProtocol);
    }
  }
}
