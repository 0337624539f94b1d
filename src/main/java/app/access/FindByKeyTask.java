package app.access;

import app.db.dao.AccessDao;
import app.db.entity.Holiday;

import java.util.concurrent.Callable;

/**
 * Fetches the holiday matching key from the DAO and returns it unchanged to the caller.
 */
public class FindByKeyTask implements Callable<Holiday> {

    public final String key;

    public FindByKeyTask(AccessRepository repository, String key) {
        this.key = key;
    }

    @Override
    public Holiday call() throws Exception {

        final AccessDao dao = AccessRepository.database.accessDao();

        final Holiday holiday = dao.holidayExists(key);

        return holiday;
    }
}
