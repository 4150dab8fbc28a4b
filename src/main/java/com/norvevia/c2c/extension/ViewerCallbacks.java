/*
 * Supplies do-nothing implementations of every IViewer listener interface, so a listener can
 * extend the matching class and override only the events it handles. Each nested class mirrors one
 * interface by name; the void methods have empty bodies, and the two onReceive methods, which must
 * return a value, return false. The outer class has no fields or methods of its own; only its
 * static nested classes carry code.
 */
package com.norvevia.c2c.extension;

import com.norvevia.c2c.BaseAudioFrame;
import com.norvevia.c2c.BaseVideoFrame;
import com.norvevia.c2c.extension.data.NotifyInfo;
import com.norvevia.c2c.extension.data.PeerInfo;
import com.norvevia.c2c.extension.data.ProtocolCommand;
import com.norvevia.c2c.extension.data.ServiceInfoProtocol;
import com.norvevia.c2c.extension.data.StreamCommand;

public class ViewerCallbacks {
    /**
     * All six registration and logout events are ignored; a subclass that overrides onSuccess
     * alone still satisfies the full interface.
     */
    public static class OnRegisterListener implements IViewer.OnRegisterListener{
        @Override
        public void onRegistering() {
        }

        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailure() {
        }

        @Override
        public void onLogoutByServer() {
        }

        @Override
        public void onLogoutDone() {
        }

        @Override
        public void onLogoutFailed() {
        }

    }

    /**
     * Audio and video frames passed to onReceiveAudio and onReceiveVideo are dropped unless a
     * subclass overrides them.
     */
    public static class OnStreamingListener implements IViewer.OnStreamingListener{
        @Override
        public void onOutgoing(PeerInfo peer) {
        }

        @Override
        public void onIncoming(PeerInfo peer) {
        }

        @Override
        public void onStreaming(PeerInfo peer) {
        }

        @Override
        public void onAnswerSuccess(PeerInfo peer) {
        }

        @Override
        public void onAnswerFailure(PeerInfo peer) {
        }

        @Override
        public void onReceiveAudio(PeerInfo peer, BaseAudioFrame audio) {
        }

        @Override
        public void onReceiveVideo(PeerInfo peer, BaseVideoFrame video) {
        }

        @Override
        public void onTerminated(PeerInfo peer) {
        }

    }

    public static class OnProtocolCommandListener implements IViewer.OnProtocolCommandListener{
        @Override
        public void onSendFailed(PeerInfo peer, ProtocolCommand cmd) {
        }

        /**
         * The default result is false; override this method to report any other result.
         */
        @Override
        public boolean onReceive(PeerInfo peer, ProtocolCommand cmd) {
            return false;
        }

        @Override
        public void onSendAck(PeerInfo peer, ProtocolCommand ack) {
        }

    }

    public static class OnStreamCommandListener implements IViewer.OnStreamCommandListener{
        @Override
        public void onSendFailed(PeerInfo peer, StreamCommand cmd) {
        }

        /**
         * Same default as the protocol-command adapter: false unless overridden.
         */
        @Override
        public boolean onReceive(PeerInfo peer, StreamCommand cmd) {
            return false;
        }

        @Override
        public void onSendAck(PeerInfo peer, StreamCommand ack) {
        }

    }

    public static class OnServiceInfoListener implements IViewer.OnServiceInfoListener{
        @Override
        public void onEvent(ServiceInfoProtocol info) {
        }

    }

    /**
     * Setup results and incoming notifications are all ignored by default.
     */
    public static class OnNotificationListener implements IViewer.OnNotificationListener{
        @Override
        public void onSetupDone(NotifyInfo notify) {
        }

        @Override
        public void onSetupError(NotifyInfo notify) {
        }

        @Override
        public void onReceiveNotification(NotifyInfo notify) {
        }

    }
}
