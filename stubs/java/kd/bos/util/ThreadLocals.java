// Stand-in for the Kingdee Cosmic platform: thread-locals that are cleared when a request (or pool task) ends.
package kd.bos.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThreadLocals {

    private static final List<ThreadLocal<?>> ALL = new CopyOnWriteArrayList<>();

    public static <T> ThreadLocal<T> create() {
        ThreadLocal<T> local = new ThreadLocal<>();
        ALL.add(local);
        return local;
    }

    /** The end of a request on this thread: drops the values of every thread-local made by create(). */
    public static void clearAll() {
        for (ThreadLocal<?> local : ALL) {
            local.remove();
        }
    }
}
