package com.lorlaria.video;

public final class TaskRunner {

    public static void execute2(Runnable runnable) {
        try {
            ExecutorHolder.getExecutor().execute(runnable);
        } catch (Exception e) {
        }
    }

}
