/*
 * Asks the DAO whether schedule access is allowed for four string keys and returns its Long result
 * unchanged.
 */
package app.access;

import app.db.dao.AccessDao;

import java.util.concurrent.Callable;

public class QueryByFourKeysTask implements Callable<Long> {

    public final String first;
    public final String second;
    public final String third;
    public final String fourth;

    public QueryByFourKeysTask(final AccessRepository repository, final String first, final String second, final String third, final String fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public Long call() throws Exception {

        final AccessDao dao = AccessRepository.database.getAccessDeviceDao();

        // The four keys reach the DAO in the order the constructor received them, so callers must
        // supply them in the DAO's parameter order.
        final Long result = dao.isScheduleAccessAllowed(first, second, third, fourth);

        return result;
    }
}
