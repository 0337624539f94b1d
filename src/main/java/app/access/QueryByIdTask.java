/*
 * Looks up the latest schedule id for one id through the DAO and returns the Long as given,
 * without reading or converting it.
 */
package app.access;

import app.db.dao.AccessDao;

import java.util.concurrent.Callable;

public class QueryByIdTask implements Callable<Long> {

    public final String id;

    public QueryByIdTask(final AccessRepository repository, final String id) {
        this.id = id;
    }

    @Override
    public Long call() throws Exception {

        final AccessDao dao = AccessRepository.database.getAccessDeviceDao();

        final Long schedule = dao.getLatestScheduleId(id);

        return schedule;
    }
}
