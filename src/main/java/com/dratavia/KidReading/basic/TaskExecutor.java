package com.dratavia.kidreading.basic;

/**
 * Runs background work for the offline resource (Tonic) downloads.
 */
public interface TaskExecutor {

    void postDelayed(Runnable task, long delay);

    /**
     * @return false when the task could not be queued.
     */
    boolean execute(Runnable task);
}
