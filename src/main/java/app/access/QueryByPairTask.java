package app.access;

import app.db.entity.HolidayTime;

import java.util.concurrent.Callable;

/**
 * Looks up a holiday time by two keys and returns the DAO result without further checks.
 */
public class QueryByPairTask implements Callable<HolidayTime> {

    public final String first;
    public final String second;

    public QueryByPairTask(final AccessRepository repository, final String first, final String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public HolidayTime call() throws Exception {

        final HolidayTime device = AccessRepository.database.accessDao().holidayTimeExists(first, second);

        return device;
    }
}
