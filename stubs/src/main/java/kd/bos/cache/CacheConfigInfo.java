/*
 * Stand-in for the platform's cache settings: the most items a local cache holds and how many
 * seconds an item lives.
 */
package kd.bos.cache;

public class CacheConfigInfo {
    private int maxItemSize = Integer.MAX_VALUE;
    private int timeout = Integer.MAX_VALUE;

    public void setMaxItemSize(int maxItemSize) {
        this.maxItemSize = maxItemSize;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    int getMaxItemSize() {
        return maxItemSize;
    }

    int getTimeout() {
        return timeout;
    }
}
