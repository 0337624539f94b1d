/*
 * Result holder, not an entity, that maps the start_date and end_date columns of a query.
 */
package app.db.entity;

import androidx.room.ColumnInfo;

public class DateRange {
    @ColumnInfo(name = "start_date")
    public long startDate;

    @ColumnInfo(name = "end_date")
    public long endDate;
}
