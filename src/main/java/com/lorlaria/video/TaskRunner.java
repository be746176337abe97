/*
 * Submits a runnable to the shared executor, swallowing any rejection or other exception.
 */
package com.lorlaria.video;

public final class TaskRunner {

    public static void execute(Runnable runnable) {
        try {
            ExecutorHolder.getExecutor().execute(runnable);
        } catch (Exception e) {
        }
    }

}
