/*
 * Room entity for ac_encrypted_datas, holding one data string for each pair of site id and data
 * type, which together form the primary key.
 */
package entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

@Entity(tableName = "ac_encrypted_datas", primaryKeys = {"site_id", "data_type"})
public class EncryptedData {

    @NonNull
    @ColumnInfo(name = "site_id")
    public String siteId;

    // The Java field is data but the column is encryptedData, so SQL must use the column name.
    @ColumnInfo(name = "encryptedData")
    public String data;

    @NonNull
    @ColumnInfo(name = "data_type")
    public int dataType;

    @Ignore
    public EncryptedData() {
    }

    public EncryptedData(String siteId, String data, int dataType) {
        this.siteId = siteId; this.data = data; this.dataType = dataType;
    }
}
