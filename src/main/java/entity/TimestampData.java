/*
 * Room entity for ac_timestamp_data that keeps, for each site id, five long timestamps that start
 * at zero.
 */
package entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "ac_timestamp_data")
public class TimestampData {

    /**
     * The only key column, so each site id has at most one row.
     */
    @NonNull
    @ColumnInfo(name = "site_id")
    @PrimaryKey
    public String siteId;

    @ColumnInfo(name = "card_timestamp")
    public long cardTimestamp;

    @ColumnInfo(name = "template_timestamp")
    public long templateTimestamp;

    @ColumnInfo(name = "site_timestamp")
    public long siteTimestamp;

    @ColumnInfo(name = "user_template_timestamp")
    public long userTemplateTimestamp;

    @ColumnInfo(name = "config_timestamp")
    public long configTimestamp;

    @Ignore
    public TimestampData() {
    }

    /**
     * findBySiteId builds rows with this constructor and then overwrites each timestamp from the
     * cursor, so the zeros persist only on objects created in code.
     */
    public TimestampData(String siteId) {
        this.siteId = siteId;
        this.cardTimestamp = 0L;
        this.templateTimestamp = 0L;
        this.siteTimestamp = 0L;
        this.userTemplateTimestamp = 0L;
        this.configTimestamp = 0L;
    }
}
