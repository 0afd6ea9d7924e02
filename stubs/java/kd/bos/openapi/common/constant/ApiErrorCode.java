// Stand-in for the Kingdee Cosmic platform: OpenAPI error codes.
package kd.bos.openapi.common.constant;

public enum ApiErrorCode {
    ERROR("500");

    private final String statusCode;

    ApiErrorCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusCode() {
        return statusCode;
    }
}
