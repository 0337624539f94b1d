/*
 * Checks holiday access for three string keys by calling the DAO's isHolidayAccessAllowed and
 * returning its Long result as is.
 */
package app.access;

import app.db.dao.AccessDao;

import java.util.concurrent.Callable;

public class QueryByThreeKeysTask implements Callable<Long> {

    public final String first;
    public final String second;
    public final String third;

    public QueryByThreeKeysTask(final AccessRepository repository, final String first, final String second, final String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public Long call() throws Exception {

        final AccessDao dao = AccessRepository.database.getAccessDeviceDao();

        // The arguments keep the order in which they were given to the constructor.
        final Long result = dao.isHolidayAccessAllowed(first, second, third);

        return result;
    }
}
