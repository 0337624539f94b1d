package app.sybetia;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DelayedTaskScheduler {

    public final ScheduledExecutorService executor =
            Executors.newSingleThreadScheduledExecutor();

    public final ConcurrentHashMap<Object, Future<?>> pendingTasks =
            new ConcurrentHashMap<>();

    // Schedules the task under the key and cancels any task still pending for that key
    public void schedule(Object key, Runnable task,
                         long delay, TimeUnit unit) {

        Future<?> newTask = executor.schedule(() -> {
            try {
                task.run();
            } finally {
                pendingTasks.remove(key);
            }
        }, delay, unit);

        Future<?> previous = pendingTasks.put(key, newTask);

        if (previous != null) {
            previous.cancel(true);
        }
    }
}
