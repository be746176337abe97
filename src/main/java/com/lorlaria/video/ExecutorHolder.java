/*
 * Holds one shared cached thread pool, built with NamedThreadFactory, which TaskRunner submits
 * work to.
 */
package com.lorlaria.video;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ExecutorHolder {

    private static final Executor executor = Executors
            .newCachedThreadPool(new NamedThreadFactory());

    public static Executor getExecutor() {
        return executor;
    }

}
