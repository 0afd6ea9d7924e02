/*
 * Serializable outcome of committing an address or an address format: a success flag, the saved
 * ID, and error messages keyed by field.
 */
package kd.bos.inte.api.address;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 地址或地址格式的保存结果
 */
public class AddressCommitResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A Boolean, so it reads null until set, which is distinct from false.
     */
    private Boolean success;

    /**
     * 保存成功时的ID
     */
    private long id;

    /**
     * 字段 -> 错误信息
     */
    private Map<String, String> errorMsg = new HashMap<>(16);

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns the live map, which is empty until filled. setErrorMsg keeps whatever map it is
     * given, including null.
     */
    public Map<String, String> getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(Map<String, String> errorMsg) {
        this.errorMsg = errorMsg;
    }
}
