package app.access;

import app.db.dao.AccessDao;

import java.util.concurrent.Callable;

/**
 * Asks the DAO whether a holiday matches key and returns its 1 or 0 unchanged to the caller.
 */
public class FindByKeyTask implements Callable<Long> {

    public final String key;

    public FindByKeyTask(AccessRepository repository, String key) {
        this.key = key;
    }

    @Override
    public Long call() throws Exception {

        final AccessDao dao = AccessRepository.database.getAccessDeviceDao();

        final Long holiday = dao.holidayExists(key);

        return holiday;
    }
}
