// Stand-in for the Kingdee Cosmic platform: settings of a local cache.
package kd.bos.cache;

public class CacheConfigInfo {

    int timeout;

    int maxItemSize;

    int maxMemSize;

    public void setTimeout(int seconds) {
        this.timeout = seconds;
    }

    public void setMaxItemSize(int maxItemSize) {
        this.maxItemSize = maxItemSize;
    }

    public void setMaxMemSize(int maxMemSize) {
        this.maxMemSize = maxMemSize;
    }
}
