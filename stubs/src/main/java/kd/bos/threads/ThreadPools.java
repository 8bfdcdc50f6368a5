/*
 * Stand-in for the platform's thread pools: real pools of daemon threads; awaitIdle waits until
 * every task handed to any pool has ended.
 */
package kd.bos.threads;

public final class ThreadPools {
    private ThreadPools() {
    }

    public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize) {
        return new ThreadPool(name, maxSize);
    }

    public static void awaitIdle() throws InterruptedException {
        ThreadPool.awaitIdle();
    }
}
