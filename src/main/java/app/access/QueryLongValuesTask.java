/*
 * Reads the floor values the DAO returns as doubles for two keys and builds a new list of longs in
 * the same order.
 */
package app.access;

import app.db.dao.AccessDao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class QueryLongValuesTask implements Callable<ArrayList<Long>> {

    public final String firstKey;
    public final String secondKey;

    public QueryLongValuesTask(final AccessRepository repository, final String firstKey, final String secondKey) {
        this.firstKey = firstKey;
        this.secondKey = secondKey;
    }

    @Override
    public ArrayList<Long> call() throws Exception {

        final AccessDao dao = AccessRepository.database.getAccessDeviceDao();

        final List<Double> floors = dao.getFloorsByDevice(firstKey, secondKey);

        final ArrayList<Long> longFloors = new ArrayList<>();

        // Stored as doubles; truncate each value to a long
        for (Double d : floors) {
            // longValue drops the fraction toward zero, so 3.9 becomes 3 and -2.7 becomes -2. A
            // null element would throw a NullPointerException, and an empty DAO list gives an
            // empty result.
            longFloors.add(d.longValue());
        }

        return longFloors;
    }
}
