// Stand-in for the Kingdee Cosmic platform: an app's runtime info.
package kd.bos.entity;

public class AppInfo {
    private final String id;
    private final String number;
    private final String cloudId;

    public AppInfo(String id, String number, String cloudId) {
        this.id = id;
        this.number = number;
        this.cloudId = cloudId;
    }

    public String getCloudId() {
        return cloudId;
    }
}
