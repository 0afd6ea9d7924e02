/*
 * Carries the result of a prompt-file request, with the file's md5 and whether that md5 matches
 * the one sent in the request.
 */
package kd.bos.inte.service.entity;

import kd.bos.entity.api.ApiResult;

public class GetPromptApiResult extends ApiResult {

    /**
     * md5值
     */
    private String md5;

    /**
     * 是否与请求带的md5相同
     */
    private boolean sameMd5;

    /**
     * Marks the result successful with errorCode "success"; md5 and sameMd5 stay null and false
     * until their setters are called.
     */
    public static GetPromptApiResult success(Object data) {
        GetPromptApiResult result = new GetPromptApiResult();
        result.setSuccess(true);
        result.setData(data);
        result.setErrorCode("success");
        return result;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public boolean isSameMd5() {
        return sameMd5;
    }

    public void setSameMd5(boolean sameMd5) {
        this.sameMd5 = sameMd5;
    }
}
