package app.access;

import app.db.dao.AccessDao;
import app.db.entity.TimeZone;

import java.util.concurrent.Callable;

/**
 * Looks up the time zone for a device by label and returns the DAO result unchanged.
 */
public class QueryByLabelTask implements Callable<TimeZone> {

    public final String label;

    public QueryByLabelTask(AccessRepository repository, String label) {
        this.label = label;
    }

    @Override
    public TimeZone call() throws Exception {

        final AccessDao dao = AccessRepository.database.accessDao();

        final TimeZone timezone = dao.getDeviceTimeZone(label);

        return timezone;
    }
}
