/* Stand-in for RongCloud's IM SDK type io.rong.imlib.RongIMClient, which no registry serves. */
package io.rong.imlib;

/**
 * The IM client. There is no IM server here: the stand-in counts as connected from the start,
 * and its status changes only through setConnectionStatus, which tells the listener.
 */
public class RongIMClient {

    private static final RongIMClient INSTANCE = new RongIMClient();

    private volatile ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.CONNECTED;
    private static volatile ConnectionStatusListener listener;

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener statusListener) {
        listener = statusListener;
    }

    public void setConnectionStatus(ConnectionStatusListener.ConnectionStatus status) {
        if (status != null) {
            this.status = status;
            if (listener != null) {
                listener.onChanged(status);
            }
        }
    }

    public interface ConnectionStatusListener {

        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            CONNECTED,
            CONNECTING,
            UNCONNECTED,
            SIGN_OUT
        }
    }

    /** Result of an IM operation without data. */
    public abstract static class OperationCallback {

        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    /**
     * IM errors. PARAMETER_ERROR and NOT_CONNECTED share their values with the RTC codes
     * RongRTCCodeParameterError and RongRTCCodeSignalServerNotConnect, so RTCErrorCode.valueOf maps them.
     */
    public enum ErrorCode {
        UNKNOWN(-1),
        PARAMETER_ERROR(50001),
        NOT_CONNECTED(50002);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
