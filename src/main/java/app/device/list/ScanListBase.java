/*
 * Defines the sort orders shared by the device lists, and a base class whose constructor ignores
 * its context.
 */
package app.device.list;

import android.content.Context;

public class ScanListBase {

    /*
        Sort
     */
    public enum SortOrder {
        SORT_NONE(0, "NONE"),
        SORT_RSSI_ASC(1, "SORT_RSSI_ASC"),  //RSSI
        SORT_RSSI_DESC(2, "SORT_RSSI_DESC"); //RSSI

        final public int code;
        final public String label;

        SortOrder(int code, String label) {
            this.code = code;
            this.label = label;
        }

        @Override
        public String toString() {
            // Renders code and label, so SORT_RSSI_DESC prints as "2: SORT_RSSI_DESC".
            return code + ": " + label;
        }
    }

    public ScanListBase(Context mContext) {}
}
