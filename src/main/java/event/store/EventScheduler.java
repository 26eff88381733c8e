/*
 * Declares how jobs are scheduled with a delay, priority and tag, how all are cancelled, and how
 * pending state is read.
 */
package event.store;

public interface EventScheduler {
    void cancelAll();

    scheduling.SchedulerState getPending();

    void scheduleJob(long delay, scheduling.SchedulerJob.Priority priority, String tag);
}
