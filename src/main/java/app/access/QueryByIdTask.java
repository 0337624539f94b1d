package app.access;

import app.db.dao.AccessDao;
import app.db.entity.AccessSchedule;

import java.util.concurrent.Callable;

/**
 * Looks up the latest schedule for an id through the DAO and returns it unchanged.
 */
public class QueryByIdTask implements Callable<AccessSchedule> {

    public final String id;

    public QueryByIdTask(final AccessRepository repository, final String id) {
        this.id = id;
    }

    @Override
    public AccessSchedule call() throws Exception {

        final AccessDao dao = AccessRepository.database.accessDao();

        final AccessSchedule schedule = dao.getLatestScheduleId(id);

        return schedule;
    }
}
