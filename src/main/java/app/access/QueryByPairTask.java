/*
 * Asks the DAO whether a holiday time exists for two string keys, passed in constructor order, and
 * returns the DAO's Long answer untouched.
 */
package app.access;

import java.util.concurrent.Callable;

public class QueryByPairTask implements Callable<Long> {

    public final String first;
    public final String second;

    public QueryByPairTask(final AccessRepository repository, final String first, final String second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public Long call() throws Exception {

        final Long device = AccessRepository.database.getAccessDeviceDao().holidayTimeExists(first, second);

        return device;
    }
}
