// Stand-in for the Kingdee Cosmic platform: the designed default value of a date field (a function).
package kd.bos.metadata.entity.commonfield;

public class DateDefValue {
    private String funcType;

    public String getFuncType() {
        return funcType;
    }

    public void setFuncType(String funcType) {
        this.funcType = funcType;
    }
}
