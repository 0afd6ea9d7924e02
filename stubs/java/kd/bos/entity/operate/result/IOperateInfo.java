// Stand-in for the Kingdee Cosmic platform: one message of an operation result.
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    String getMessage();
}
