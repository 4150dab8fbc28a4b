package com.norvevia.c2c.extension;

import com.norvevia.c2c.BaseAudioFrame;
import com.norvevia.c2c.BaseVideoFrame;
import com.norvevia.c2c.extension.data.C2CRegInfo;
import com.norvevia.c2c.extension.data.NotifyInfo;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.c2c.extension.data.ProtocolCommand;
import com.norvevia.c2c.extension.data.ServiceInfoProtocol;
import com.norvevia.c2c.extension.data.StreamCommand;

/**
 * The IViewer is the interface between developer and c2c with peer-to-peer techonology.
 */
public interface IViewer {

    /**
     * Streaming-state callbacks, each for one peer. ViewerCallbacks.OnStreamingListener gives
     * empty implementations, so a subclass overrides only the ones it needs. Any callback not
     * overridden there, including audio and video receipt, does nothing with what it is given.
     */
    public static interface OnStreamingListener{
        /**
         * The callback function for focusing the specific peer on outgoing station.
         * @param peer
         */
        void onOutgoing(PeerInfo peer);
        /**
         * The callback function for focusing the specific peer on incoming station.
         * @param peer
         */
        void onIncoming(PeerInfo peer);
        /**
         * The callback function for post-constructor the specific peer on streaming station.
         * @param peer
         */
        void onStreaming(PeerInfo peer);
        /**
         * The callback function for focusing the success result processing of specific peer by answering.
         * @param peer
         */
        void onAnswerSuccess(PeerInfo peer);
        /**
         * The callback function for focusing the failed result processing of specific peer by answering.
         * @param peer
         */
        void onAnswerFailure(PeerInfo peer);
        /**
         * The callback function for processing the received audio frame of specific peer by streaming.
         * @param peer
         * @param audio
         */
        void onReceiveAudio(PeerInfo peer, BaseAudioFrame audio);
        /**
         * The callback function for processing the received video frame of specific peer by streaming.
         * @param peer
         * @param video
         */
        void onReceiveVideo(PeerInfo peer, BaseVideoFrame video);
        /**
         * The callback function for finishing the specific peer on outgoing/incoming/streaming station.
         * @param peer
         */
        void onTerminated(PeerInfo peer);
    }

    /**
     * Mirrors OnProtocolCommandListener but carries StreamCommand objects. onReceive returns a
     * boolean whose use is up to the code that dispatches it. The ViewerCallbacks adapter returns
     * false when not overridden.
     */
    public static interface OnStreamCommandListener{
        /**
         * The callback function for sending failure processing of specific peer command.
         * @param peer
         * @param cmd
         */
        void onSendFailed(PeerInfo peer, StreamCommand cmd);
        /**
         * The callback function for receiving processing of specific peer command.
         * @param peer
         * @param cmd
         */
        boolean onReceive(PeerInfo peer, StreamCommand cmd);
        /**
         * The callback function for receiving the acknowledgement processing of specific peer command.
         * @param peer
         * @param ack
         */
        void onSendAck(PeerInfo peer, StreamCommand ack);
    }

    /**
     * Same three callbacks as OnStreamCommandListener, but for ProtocolCommand. The
     * acknowledgement reaches onSendAck as a ProtocolCommand of its own, not as a status flag. The
     * ViewerCallbacks adapter's onReceive returns false.
     */
    public static interface OnProtocolCommandListener{
        /**
         * The callback function for sending failure processing of specific peer command.
         * @param peer
         * @param cmd
         */
        void onSendFailed(PeerInfo peer, ProtocolCommand cmd);
        /**
         * The callback function for receiving processing of specific peer command.
         * @param peer
         * @param cmd
         */
        boolean onReceive(PeerInfo peer, ProtocolCommand cmd);
        /**
         * The callback function for receiving the acknowledgement processing of specific peer command.
         * @param peer
         * @param ack
         */
        void onSendAck(PeerInfo peer, ProtocolCommand ack);
    }

    /**
     * Has only one callback, so every service-info event arrives through onEvent. A listener must
     * tell the events apart from the ServiceInfoProtocol it is handed.
     */
    public static interface OnServiceInfoListener{
        void onEvent(ServiceInfoProtocol info);
    }

    /**
     * Setup outcomes come as either onSetupDone or onSetupError, both with a NotifyInfo.
     * Notifications received by the device come through onReceiveNotification with the same type.
     */
    public static interface OnNotificationListener{
        void onSetupDone(NotifyInfo notify);
        void onSetupError(NotifyInfo notify);
        void onReceiveNotification(NotifyInfo notify);
    }

    /**
     * These callbacks take no arguments, so a listener learns only which transition happened, not
     * its cause or any result code.
     */
    public static interface OnRegisterListener{
        void onRegistering();
        void onSuccess();
        void onFailure();
        /**
         * Kept apart from onLogoutDone and onLogoutFailed, so a listener can tell a server-side
         * logout from the outcome of its own logout call.
         */
        void onLogoutByServer();
        void onLogoutDone();
        void onLogoutFailed();
    }

    /**
     * Register listener.<br>
     * This listener would be notified if register-process have been changed.
     * @param listener
     */
    void addOnRegisterListener(OnRegisterListener listener);
    /**
     * Unregister listener.
     * @param listener
     */
    void removeOnRegisterListener(OnRegisterListener listener);

    /**
     * Service-Information listener.<br>
     * This listener would be notified if service provider responded desired infromation.
     * @param listener
     */
    void addOnServiceInfoListener(OnServiceInfoListener listener);
    /**
     * Unregister listener.
     * @param listener
     */
    void removeOnServiceInfoListener(OnServiceInfoListener listener);

    /**
     * Streaming listener.<br>
     * This listener would be notified if streaming-process have been changed or received streaming data.
     * @param listener
     */
    void addOnStreamingListener(OnStreamingListener listener);
    /**
     * Unregister listener.
     * @param listener
     */
    void removeOnStreamingListener(OnStreamingListener listener);

    /**
     * Notification listener, to register push-notification, sending notification.<br>
     * This listener would be notified if device received notification.
     * @param listener
     */
    void addOnNotificationListener(OnNotificationListener listener);
    /**
     * Unregister listener.
     * @param listener
     */
    void removeOnNotificationListener(OnNotificationListener listener);

    /**
     * The protocol-command listener.
     * @param listener
     */
    void addOnProtocolCommandListener(OnProtocolCommandListener listener);
    /**
     * Unregister listener.
     * @param listener
     */
    void removeOnProtocolCommandListener(OnProtocolCommandListener listener);

    /**
     * The stream-command listener.
     * @param listener
     */
    void addOnStreamCommandListener(OnStreamCommandListener listener);
    /**
     * Unregister listener.
     * @param listener
     */
    void removeOnStreamCommandListener(OnStreamCommandListener listener);

    /**
     * Call-out the peer who was indicated. (Session control)
     * @param peer
     * @return the result code.
     * @throws ViewerException
     */
    int callOut(final PeerInfo peer) throws ViewerException;

    /**
     * Call-out the peer who was indicated. (Session control)
     * @param peer
     * @param relay
     * @return the result code.
     * @throws ViewerException
     */
    int callOut(final PeerInfo peer, final boolean relay) throws ViewerException;

    /**
     * Call-out the peer who was indicated. (Session control)
     * @param peer
     * @param tag
     * @return the result code.
     * @throws ViewerException
     */
    int callOut(final PeerInfo peer, final String tag) throws ViewerException;

    /**
     * Call-out the peer who was indicated. (Session control)
     * @param peer
     * @param tag
     * @param relay
     * @return the result code.
     * @throws ViewerException
     */
    int callOut(final PeerInfo peer, final String tag, final boolean relay) throws ViewerException;

    /**
     * Accept the incoming streaming of peer through streaming.
     * @param peer
     * @throws ViewerException
     */
    void answerIncoming(final PeerInfo peer) throws ViewerException;

    /**
     * Accept the incoming streaming of peer through streaming.
     * @param peer
     * @throws ViewerException
     */
    void acceptIncoming(final PeerInfo peer) throws ViewerException;

    /**
     * Reject the incoming streaming of peer through streaming.
     * @param peer
     * @throws ViewerException
     */
    void rejectIncoming(final PeerInfo peer) throws ViewerException;

    /**
     * To terminate the session or all streaming of peer.
     * @param peer
     * @throws ViewerException
     */
    void terminateConnection(final PeerInfo peer) throws ViewerException;

    /**
     * To terminate all sessions or streaming.<br>
     * CAUTION: This function will abandon all of activated connections that you have established.
     */
    void terminateAllConnection();

    /**
     * Activate logging by debuggable settings.
     * @param debugLevel
     */
    void setDebugOn(final boolean debugLevel);

    /**
     * Check any station on streaming.
     * @return true if module on streaming states else false.
     */
    boolean hasStreaming();

    /**
     * Check any station on incoming.
     * @return true if module on incoming states else false.
     */
    boolean hasIncomingStreaming();

    /**
     * Check any station on communicating(outgoing/incoming/streaming).
     * @return true if module on communicating states else false.
     */
    boolean hasCommunicating();

    /**
     * Verify the login state to service provider.
     * @return true if module logged else false.
     */
    boolean isRegistered();

    /**
     * Login to the service provider.
     * @param regInfo
     * @see C2CRegInfo
     */
    void login(final C2CRegInfo regInfo);

    /**
     * Register to the service provider with default account/password settings.
     */
    void register();

    /**
     * Logout the service provider.
     */
    void logout();

    /**
     * Get SDK version.
     * @return the version string.
     */
    String getSDKVersion();

    /**
     * Generate random account for generating account/password about module registration.
     * @param seed
     * @param identifier
     * @return string with format seed@identifier.
     */
    String generateRandomAccount(String seed, String identifier);

    /**
     * Generate account with branch for quickly registering module by back-end developer.
     * @param seed
     * @param identifier
     * @param branch
     * @return string with format seed@identifier.branch.
     */
    String generateAccountWithBranch(String seed, String identifier, String branch);

    /**
     * Generate password for registering module by back-end developer.
     * @param identity
     * @return the generated password.
     */
    String generatePassword(String identity);

    /**
     * Send transparent-transfer message to the module who was indicated.<br>
     * @param peer
     * @param command
     */
    void sendProtocolCommand(final PeerInfo peer, final ProtocolCommand command);

    /**
     * Send transparent-transfer message to the module who was indicated via connection.<br>
     * @param peer
     * @param command
     */
    void sendProtocolCommandViaConnection(final PeerInfo peer, final ProtocolCommand command);

    /**
     * Send stream-command to the module who was indicated.<br>
     * @param peer
     * @param command
     */
    void sendStreamCommand(final PeerInfo peer, final StreamCommand command);

    /**
     * The audio frame sender provided streaming content for audio media.<br>
     * @param peer
     * @param audio
     */
    void sendAudioData(final PeerInfo peer, BaseAudioFrame audio);

    /**
     * The interface for fetching service-provider service information.<br>
     * @param info
     * @throws ViewerException
     */
    void fetchServiceInfo(final ServiceInfoProtocol info) throws ViewerException;

    /**
     * The interface for registering push-notification to service provider.<br>
     * @param info
     * @return the result code.
     * @throws ViewerException
     */
    int registerNotification(final NotifyInfo info) throws ViewerException;

    /**
     * The interface for indicating the push-notification to target-device.<br>
     * @param info
     * @throws ViewerException
     */
    void sendNotification(final NotifyInfo info) throws ViewerException;

    /**
     * The interface for registering push-notification to target-device.<br>
     * @param info
     * @return the result code.
     * @throws ViewerException
     */
    int registerC2CNotification(final NotifyInfo info) throws ViewerException;
}
