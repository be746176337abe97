/*
 * Thread factory for the shared pool. Each factory takes the next pool number from a static
 * counter, and names each thread it makes with that number and its own sequence number. For
 * example, the first factory's third thread is "pool-common-1-thread-3". Threads are forced
 * non-daemon and given a lower priority.
 */
package com.lorlaria.video;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {

    protected static final AtomicInteger poolCounter = new AtomicInteger(1);
    protected final AtomicInteger threadCounter = new AtomicInteger(1);
    protected final int priority = 4;
    protected final String namePrefix;
    protected final ThreadGroup threadGroup;

    public NamedThreadFactory() {
        super();
        SecurityManager sm = System.getSecurityManager();
        // Uses the security manager's thread group when one is installed, otherwise the creating
        // thread's group.
        this.threadGroup = (sm == null) ? Thread.currentThread().getThreadGroup()
                : sm.getThreadGroup();
        this.namePrefix = "pool-common-" + poolCounter.getAndIncrement() + "-thread-";
    }

    @Override
    public final Thread newThread(Runnable r) {
        Thread t = null;
        try {
            t = new Thread(this.threadGroup, r,
                    this.namePrefix + this.threadCounter.getAndIncrement(), 0);
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            // Priority 4 is one below Thread.NORM_PRIORITY (5), so pooled work yields slightly to
            // normal-priority threads.
            t.setPriority(this.priority);
        } catch (Exception e) {
        }
        return t;
    }


}
