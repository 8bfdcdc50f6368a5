/*
 * Stand-in for the platform's thread pool: runs each task on a pool thread under the given request
 * context, and logs what a task throws.
 */
package kd.bos.threads;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kd.bos.context.RequestContext;

public class ThreadPool {
    private static final Logger LOG = LoggerFactory.getLogger(ThreadPool.class);
    private static final Object IDLE = new Object();
    private static int running;

    private final ThreadPoolExecutor executor;

    ThreadPool(String name, int size) {
        AtomicInteger count = new AtomicInteger();
        executor = new ThreadPoolExecutor(size, size, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
            Thread thread = new Thread(r, name + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
        executor.allowCoreThreadTimeOut(true);
    }

    public void execute(Runnable task, RequestContext context) {
        synchronized (IDLE) {
            running++;
        }
        executor.execute(() -> {
            try {
                RequestContext.set(context);
                task.run();
            } catch (RuntimeException e) {
                LOG.error("task failed", e);
            } finally {
                synchronized (IDLE) {
                    running--;
                    IDLE.notifyAll();
                }
            }
        });
    }

    static void awaitIdle() throws InterruptedException {
        synchronized (IDLE) {
            while (running > 0) {
                IDLE.wait();
            }
        }
    }
}
