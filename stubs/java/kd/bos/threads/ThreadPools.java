// Stand-in for the Kingdee Cosmic platform: named thread pools that carry the caller's RequestContext.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;
import kd.bos.util.ThreadLocals;

public class ThreadPools {

    private static final AtomicInteger PENDING = new AtomicInteger();

    private static final Object IDLE = new Object();

    private static final ExecutorService ONCE = newExecutorService("executeOnce", 8);

    public static ExecutorService newExecutorService(String poolName, int threads) {
        return new Pool(poolName, threads);
    }

    public static void executeOnceIncludeRequestContext(String taskName, Runnable task) {
        ONCE.execute(task);
    }

    /** Host hook: waits until every task submitted through ThreadPools (and the tasks they submit) has finished. */
    public static void awaitIdle() {
        synchronized (IDLE) {
            while (PENDING.get() > 0) {
                try {
                    IDLE.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private static void done() {
        if (PENDING.decrementAndGet() == 0) {
            synchronized (IDLE) {
                IDLE.notifyAll();
            }
        }
    }

    /** Runs each task with the submitter's RequestContext and counts it until it ends. */
    private static final class Pool extends ThreadPoolExecutor {

        Pool(String name, int threads) {
            super(threads, threads, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), daemonThreads(name));
            allowCoreThreadTimeOut(true);
        }

        @Override
        public void execute(Runnable command) {
            RequestContext ctx = RequestContext.get();
            PENDING.incrementAndGet();
            try {
                super.execute(() -> {
                    RequestContext previous = RequestContext.get();
                    RequestContext.set(ctx);
                    try {
                        command.run();
                    } finally {
                        RequestContext.set(previous);
                        ThreadLocals.clearAll();
                        done();
                    }
                });
            } catch (RuntimeException e) {
                done();
                throw e;
            }
        }

        private static java.util.concurrent.ThreadFactory daemonThreads(String name) {
            AtomicInteger count = new AtomicInteger();
            return r -> {
                Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            };
        }
    }
}
