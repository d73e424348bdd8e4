package app.util;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 延迟任务调度器，支持可取消的延迟执行
 * 
 */
public class DelayedTaskScheduler {
    /**
     * A single worker thread, so scheduled tasks never overlap.
     */
    private final ScheduledThreadPoolExecutor mExecutor = new ScheduledThreadPoolExecutor(1);
    {
        // An idle worker ends, so a discarded scheduler leaves no thread behind.
        mExecutor.setKeepAliveTime(10, TimeUnit.SECONDS);
        mExecutor.allowCoreThreadTimeOut(true);
    }
    private Future<?> mPendingTask = null;

    /**
     * 安排一个延迟任务，如果已有任务则取消并安排新任务
     * 
     * @param task 要执行的任务
     * @param delay 延迟时间
     * @param unit 时间单位
     */
    public void scheduleDelayed(Runnable task, long delay, TimeUnit unit) {
        // 取消之前的任务（如果存在）
        Future<?> previousTask = mPendingTask;
        if (previousTask != null) {
            // cancel(false) lets a task that has already started finish; only a task not yet
            // started is dropped.
            previousTask.cancel(false);
        }

        // 安排新任务
        mPendingTask = mExecutor.schedule(task, delay, unit);
    }
}
