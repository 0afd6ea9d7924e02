// Stand-in for the Kingdee Cosmic platform: an error code with its message text.
package kd.bos.exception;

public class ErrorCode {

    private final String code;

    private final String message;

    public ErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
