// Stand-in for the Kingdee Cosmic platform: the outcome of an upgrade plug-in (success, log, info).
package kd.bos.service.upgrade;

import java.util.Map;

public class UpgradeResult {

    private final Map<String, Object> result;

    public UpgradeResult(Map<String, Object> result) {
        this.result = result;
    }

    public Map<String, Object> getResult() {
        return result;
    }
}
