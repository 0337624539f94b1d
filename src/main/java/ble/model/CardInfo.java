/*
 * Copies each string field of a card-data REST record one to one. toString prints one "name :
 * value" line per field for display or logging.
 */
package ble.model;

import com.belrevo.android.libsupremaac.rest.response.ResponseGetCardData;

public class CardInfo {

    static Integer ONLINE = 1;
    static Integer OFFLINE = 2;



    public String cardNumber;

    public String startDate;

    public String endDate;

    public String refresh;

    public String cardNumberBit;

    public String encType;

    public String formatCode;

    public String signature;


    /**
     * record must be non-null. Null getter values are kept as null and print as "null" in
     * toString.
     */
    public CardInfo(ResponseGetCardData.Record record) {
        this.cardNumber = record.getCardNumber();
        this.startDate = record.getStartDate();
        this.endDate = record.getEndDate();
        this.refresh = record.getRefresh();
        this.cardNumberBit = record.getCardNumberBit();
        this.encType = record.getEncType();
        this.formatCode = record.getFormatCode();
        this.signature = record.getSignature();
    }

    @Override
    public String toString() {
        String result = "";
        result += "card : " + cardNumber + "\n";
        result += "startTime : " + startDate + "\n";
        result += "endTime : " + endDate + "\n";
        result += "refresh : " + refresh + "\n";
        result += "cardDataBit : " + cardNumberBit + "\n";
        result += "cardEncType : " + encType + "\n";
        result += "formatCode : " + formatCode + "\n";
        result += "signature : " + signature + "\n";

        return result;
    }
}
