/*
 * Fetches the time zone string the DAO holds for a device label and returns it to the caller
 * without parsing or checking it.
 */
package app.access;

import app.db.dao.AccessDao;

import java.util.concurrent.Callable;

public class QueryByLabelTask implements Callable<String> {

    public final String label;

    public QueryByLabelTask(AccessRepository repository, String label) {
        this.label = label;
    }

    @Override
    public String call() throws Exception {

        final AccessDao dao = AccessRepository.database.getAccessDeviceDao();

        final String timezone = dao.getDeviceTimeZone(label);

        return timezone;
    }
}
