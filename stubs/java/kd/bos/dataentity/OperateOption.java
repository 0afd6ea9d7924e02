// Stand-in for the Kingdee Cosmic platform: the options of an operation (an empty bag here).
package kd.bos.dataentity;

public class OperateOption {

    public static OperateOption create() {
        return new OperateOption();
    }
}
