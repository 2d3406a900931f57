package engine.channel;

/**
 * Stand-in for the UI engine's concrete reply (a host, not rebuilt). It keeps the one reply to a
 * call for the caller, who reads it once replied is set; a second reply fails.
 */
public final class ChannelReply implements MethodResult {

    public volatile boolean replied;

    public Object result;

    public boolean notImplemented;

    public String errorCode;

    public String errorMessage;

    public Object errorDetails;

    @Override
    public void success(Object result) {
        reply();
        this.result = result;
        this.replied = true;
    }

    @Override
    public void notImplemented() {
        reply();
        this.notImplemented = true;
        this.replied = true;
    }

    @Override
    public void error(String code, String message, Object details) {
        reply();
        this.errorCode = code;
        this.errorMessage = message;
        this.errorDetails = details;
        this.replied = true;
    }

    private void reply() {
        if (this.replied) {
            throw new IllegalStateException("Reply already submitted");
        }
    }

    @Override
    public String toString() {
        return this.notImplemented ? "not implemented"
            : this.errorCode != null ? "error " + this.errorCode + ": " + this.errorMessage
            : "success: " + this.result;
    }
}
