package dradelor.sdk.support.websocket.handle;

/**
 * One message on the MessageBus: who sent it, what it is, and its data. SERVICE messages are
 * commands for the plugin side (BridgeService carries them on); DRADELOR messages are replies and
 * events for the app side.
 */
public class BridgeMessage {

    public enum Source {
        SERVICE,
        DRADELOR
    }

    public enum What {
        WS_START,
        WS_STOP,
        WS_REBUILD,
        WS_SYNC,
        WS_STATE,
        WS_SNAPSHOT,
        WS_MESSAGE,
        WS_RESYNC,
        CONNECTED,
        DISCONNECT,
        ISCONNECTED,
        MESSAGE,
        TAG_BRIDGE
    }

    private final Source source;
    private final What what;
    private final MessageBean messageBean;

    public BridgeMessage(Source source, What what, MessageBean messageBean) {
        this.source = source;
        this.what = what;
        this.messageBean = messageBean;
    }

    public Source getSource() {
        return source;
    }

    public What getWhat() {
        return what;
    }

    public MessageBean getMessageBean() {
        return messageBean;
    }

    @Override
    public String toString() {
        return "BridgeMessage{source=" + source + ", what=" + what + ", bean=" + messageBean + "}";
    }

    /**
     * The data of a message: text (a URL, a config, a payload or a reason), the socket it is
     * about, and the sequence numbers of plugin messages.
     */
    public static class MessageBean {
        private What what;
        private int socketId;
        private String message;
        private long seq;
        private boolean replay;
        private long droppedFrom;
        private long droppedTo;

        /** Back to an empty bean, for reuse. */
        public void clean() {
            what = null;
            socketId = 0;
            message = null;
            seq = 0L;
            replay = false;
            droppedFrom = 0L;
            droppedTo = 0L;
        }

        public What getWhat() {
            return what;
        }

        public void setWhat(What what) {
            this.what = what;
        }

        public int getSocketId() {
            return socketId;
        }

        public void setSocketId(int socketId) {
            this.socketId = socketId;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public long getSeq() {
            return seq;
        }

        public void setSeq(long seq) {
            this.seq = seq;
        }

        public boolean isReplay() {
            return replay;
        }

        public void setReplay(boolean replay) {
            this.replay = replay;
        }

        public long getDroppedFrom() {
            return droppedFrom;
        }

        public void setDroppedFrom(long droppedFrom) {
            this.droppedFrom = droppedFrom;
        }

        public long getDroppedTo() {
            return droppedTo;
        }

        public void setDroppedTo(long droppedTo) {
            this.droppedTo = droppedTo;
        }

        @Override
        public String toString() {
            return "MessageBean{what=" + what + ", socketId=" + socketId + ", message=" + message
                    + ", seq=" + seq + ", replay=" + replay + ", droppedFrom=" + droppedFrom
                    + ", droppedTo=" + droppedTo + "}";
        }
    }
}
