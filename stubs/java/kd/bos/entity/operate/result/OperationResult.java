// Stand-in for the Kingdee Cosmic platform: the outcome of an operation and its error messages.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private final boolean success;
    private final String message;
    private final List<IOperateInfo> errors = new ArrayList<>();

    /** A failed result carries its message as its one error. */
    public OperationResult(boolean success, String message) {
        this.success = success;
        this.message = message;
        if (!success) {
            errors.add(() -> message);
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }
}
