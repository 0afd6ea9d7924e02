// Stand-in for the Kingdee Cosmic platform: high-availability flags of the distributed cache (ignored in-process).
package kd.bos.cache;

public class DistributeCacheHAPolicy {

    public DistributeCacheHAPolicy(boolean first, boolean second) {
    }
}
