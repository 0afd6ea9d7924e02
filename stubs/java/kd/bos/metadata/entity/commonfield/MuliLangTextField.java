// Stand-in for the Kingdee Cosmic platform: a multi-language text field.
package kd.bos.metadata.entity.commonfield;

public class MuliLangTextField extends Field {
    private boolean gl;

    public boolean isGL() {
        return gl;
    }

    public void setGL(boolean gl) {
        this.gl = gl;
    }
}
