/*
 * Runs delayed tasks one at a time on a single background thread and keeps the latest pending
 * Future for each key in pendingTasks.
 */
package app.sybetia;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class DelayedTaskScheduler {

    public final ScheduledExecutorService executor =
            Executors.newSingleThreadScheduledExecutor();

    public final ConcurrentHashMap<Object, Future<?>> pendingTasks =
            new ConcurrentHashMap<>();

    // Schedules the task under the key and cancels any task still pending for that key
    public void schedule(Object key, Runnable task,
                         long delay, TimeUnit unit) {

        // The task needs its own Future to remove itself from the map, but that Future exists only
        // after schedule returns, so it is handed in through this reference.
        final AtomicReference<Future<?>> self = new AtomicReference<>();
        Future<?> newTask = executor.schedule(() -> {
            try {
                task.run();
            } finally {
                // The two-argument remove drops the entry only while it still maps to this task,
                // so a newer task under the same key stays.
                pendingTasks.remove(key, self.get());
            }
        }, delay, unit);
        self.set(newTask);

        Future<?> previous = pendingTasks.put(key, newTask);

        if (previous != null) {
            // cancel(true) also interrupts the replaced task if it is already running.
            previous.cancel(true);
        }
    }
}
