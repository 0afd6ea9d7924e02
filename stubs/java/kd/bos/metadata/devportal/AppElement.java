// Stand-in for the Kingdee Cosmic platform: the app element of an app's metadata (its main form).
package kd.bos.metadata.devportal;

public class AppElement {
    private final String mainFormNumber;

    public AppElement(String mainFormNumber) {
        this.mainFormNumber = mainFormNumber;
    }

    public String getMainFormNumber() {
        return mainFormNumber;
    }
}
