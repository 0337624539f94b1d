/*
 * Turns a main type code and an optional sub type code, both hex text, into model and product
 * fields plus a combined display name and key. Every constructor except the no-argument one ends
 * in parseModel. parseModel strips an "a" marker from the sub type, stores the numeric code, picks
 * a model branch from the main type and maps the sub type to a suffix, using mapSubType for some
 * branches. It then either builds displayName and modelKey from modelCode and subType, or resets
 * the text fields to "unknown" through clearFields. Fields are public and mutable, and repeated
 * parseModel calls on one instance build on values left by earlier calls.
 */
package app.card;

import app.card.packet.FileLogger;
import app.card.packet.StringUtils;
import app.util.LogUtil;

public class DeviceModel {
    /**
     * Lower-case short tag chosen by the model branch; "unknown" after clearFields.
     */
    public String shortName = "";
    /**
     * Readable product name chosen by the model branch; not used in displayName or modelKey.
     */
    public String productName = "";
    /**
     * Upper-case model code; first part of displayName and modelKey, and it must be non-empty for
     * parseModel to return true.
     */
    public String modelCode = "";
    /**
     * Holds the mapped suffix, not the raw hex input. When no sub type text is passed, it keeps
     * its previous value. An instance built without clearFields then fails parseModel, while one
     * built after clearFields keeps "unknown" and passes.
     */
    public String subType = "";
    /**
     * Optional text appended after a space in displayName; only the three-argument constructor
     * sets it, and clearFields leaves it alone.
     */
    public String label = "";
    public String displayName = "";
    /**
     * modelCode and subType joined by a dash, without the label, e.g. "BLN2-OAB" for main type
     * "12" and sub type "00".
     */
    public String modelKey = "";
    /**
     * Set to 1 by an "a" sub type prefix or by sub types "02" and "03" of the a0 branch;
     * parseModel never sets it back to 0.
     */
    public int altFlag = 0;

    /**
     * Value chosen per model branch, overridden to 12 whenever the sub type starts with "1".
     * Branches that do not assign it keep whatever value it already had, including one from an
     * earlier parse.
     */
    public int sizeCode = 0;

    /**
     * Main and sub type read as one hex number, e.g. "a0" and "02" give 0xA002; 0 when they are
     * not hex.
     */
    public int code = 0;

    /**
     * Leaves every text field except label as "unknown" and the numbers at 0. No parsing happens,
     * so code stays 0; the text assignments before clearFields are overwritten by it.
     */
    public DeviceModel() {
        shortName = "";
        productName = "";
        modelCode = "";
        subType = "";
        displayName = "";
        modelKey = "";
        altFlag = 0;
        sizeCode = 0;
        clearFields();
    }

    /**
     * Because clearFields runs first, subType is still "unknown" when parseModel checks it. A
     * recognized main type therefore succeeds: "ff" gives modelCode "XPD2" and displayName
     * "XPD2-unknown".
     */
    public DeviceModel(String mainType) {
        shortName = "";
        productName = "";
        modelCode = "";
        subType = "";
        displayName = "";
        modelKey = "";
        altFlag = 0;
        sizeCode = 0;
        clearFields();
        parseModel(mainType,"");
    }

    /**
     * Relies only on the field initializers, so subType starts empty. An empty or unmapped sub
     * type makes parseModel return false and reset the text fields to "unknown"; the boolean
     * result is not kept.
     */
    public DeviceModel(String mainType, String subType) {
        parseModel(mainType,subType);
    }

    /**
     * label must be set before parseModel, which reads it while building displayName; the middle
     * argument is parsed as the sub type.
     */
    public DeviceModel(String mainType, String mtruFw, String devVersion) {
        label = devVersion;
        parseModel(mainType, mtruFw);
    }

    /**
     * After any constructor this is either a composed name from a successful parse or "unknown";
     * it is never the empty initializer value.
     */
    public String getDisplayName() { return displayName; }



    /**
     * Returns true only when both modelCode and subType end up non-empty. Worked example ("1a",
     * "03") with label "v1": code becomes 0x1A03, "1a" selects index 4, and mapSubType turns "03"
     * into "M". That switches the model code to "AE", giving displayName "AE-M v1" and modelKey
     * "AE-M".
     */
    public final boolean parseModel(String mainType, String subType) {
        // An "a" prefix on the sub type marks the alternative variant
        if(subType.startsWith("a")) {
            altFlag = 1;
            // Stripping happens before the hex parse, so "a02" contributes "02" both to code and
            // to the sub type mapping.
            subType = subType.substring(1);
        }
        try {
            // Text that is not hex, two empty strings, or a value above 0x7FFFFFFF such as "ffff"
            // + "ffff" throws here and leaves code at 0.
            code = Integer.parseInt(mainType + subType, 16);
        } catch (NumberFormatException e) {
            code = 0;
        }

        // Map the main type code to a model index
        byte modelIndex = -1;
        // Each case label is the String hashCode of the text it then compares, e.g. "08" gives
        // 48*31+56 = 1544. The equals check rejects other strings with the same hash, which leave
        // modelIndex at -1 and fall to the default branch. Matching is case-sensitive, so "0A" is
        // not "0a".
        switch(mainType.hashCode()) {
            case 1544:
                if(mainType.equals("08")) {
                    modelIndex = 12;
                }
                break;
            case 1568:
                if(mainType.equals("11")) {
                    modelIndex = 10;
                }
                break;
            case 1569:
                if(mainType.equals("12")) {
                    modelIndex = 6;
                }
                break;
            case 1570:
                if(mainType.equals("13")) {
                    modelIndex = 3;
                }
                break;
            case 1572:
                if(mainType.equals("15")) {
                    modelIndex = 11;
                }
                break;
            case 1575:
                if(mainType.equals("18")) {
                    modelIndex = 14;
                }
                break;
            case 1576:
                if(mainType.equals("19")) {
                    modelIndex = 17;
                }
                break;
            case 1585:
                if(mainType.equals("0a")) {
                    modelIndex = 16;
                }
                break;
            case 1588:
                if(mainType.equals("0d")) {
                    modelIndex = 8;
                }
                break;
            case 1598:
                if(mainType.equals("20")) {
                    modelIndex = 20;
                }
                break;
            case 1600:
                if(mainType.equals("22")) {
                    modelIndex = 22;
                }
                break;
            case 1601:
                if(mainType.equals("23")) {
                    modelIndex = 13;
                }
                break;
            case 1604:
                if(mainType.equals("26")) {
                    modelIndex = 15;
                }
                break;
            case 1616:
                if(mainType.equals("1a")) {
                    modelIndex = 4;
                }
                break;
            case 1617:
                if(mainType.equals("1b")) {
                    modelIndex = 1;
                }
                break;
            case 1618:
                if(mainType.equals("1c")) {
                    modelIndex = 2;
                }
                break;
            case 1619:
                if(mainType.equals("1d")) {
                    modelIndex = 19;
                }
                break;
            case 1620:
                if(mainType.equals("1e")) {
                    modelIndex = 18;
                }
                break;
            case 1621:
                if(mainType.equals("1f")) {
                    modelIndex = 21;
                }
                break;
            case 1647:
                if(mainType.equals("2a")) {
                    modelIndex = 9;
                }
                break;
            case 1648:
                if(mainType.equals("2b")) {
                    modelIndex = 7;
                }
                break;
            case 3055:
                if(mainType.equals("a0")) {
                    modelIndex = 5;
                }
                break;
            case 3264:
                if(mainType.equals("ff")) {
                    modelIndex = 0;
                }
                break;
        }


        // The index only routes to a branch, and several indexes share a body: 0 to 2, 3 to 4, and
        // 20 to 22.
        switch(modelIndex) {
            case 0:
            case 1:
            case 2:
                // -3 holds unless mapSubType sees a sub type starting with "1", which overrides it
                // with 12 because it runs afterwards.
                this.sizeCode = -3;

                this.modelCode = "XPD2";
                // Without sub type text this.subType keeps its earlier value rather than being
                // cleared.
                if (this.hasText(subType)) {
                    this.subType = this.mapSubType(subType);
                }

                this.shortName = "d2";
                this.productName = "XPass D2";
                break;
            case 3:
            case 4:
                this.modelCode = "XP2";
                // Set before mapSubType so that its "1"-prefix override of 12 wins.
                this.sizeCode = -5;
                if (this.hasText(subType)) {
                    this.subType = this.mapSubType(subType);
                }

                // Checks the mapped field, not the input. The "03" to "M" mapping takes this
                // branch, and so does an "M" left from an earlier parse when no sub type is
                // passed.
                if (this.subType.equals("M")) {
                    this.modelCode = "AE";
                    this.productName = "Airfob Edge";
                } else {
                    this.productName = "XPass2";
                }

                this.shortName = "xpass2";
                break;
            case 5:
                // 25 is the default for this branch; sub types "02" and "03" lower it to 20 and
                // also set altFlag.
                this.sizeCode = 25;

                this.modelCode = "AP";
                if (this.hasText(subType)) {
                    // Single-character sub types go through LogUtil.prepend with "0" before being
                    // matched against the two-character case labels. This branch has no "1"-prefix
                    // override.
                    if (subType.length() == 1)
                        subType = LogUtil.prepend("0", subType);

                    switch (subType) {
                        case "01":
                            this.subType = "M";
                            break;

                        case "02":
                            this.sizeCode = 20;
                            this.altFlag = 1;
                            this.subType = "B";
                            break;
                        case "03":
                            this.sizeCode = 20;
                            this.altFlag = 1;
                            this.subType = "H";
                            break;

                        // Unmatched codes are logged and map to empty, which makes the final check
                        // fail.
                        default:
                            FileLogger.logInfo("c.h.a.a.d", "subType is problem: " + subType);
                            this.subType = "";
                    }
                }
                this.shortName = "airf";
                this.productName = "Airfob";
                break;
            case 6:
                // Default for this branch; a sub type starting with "1" changes it to 12 below.
                this.sizeCode = 20;

                this.modelCode = "bln2".toUpperCase();
                if (this.hasText(subType)) {
                    if (subType.length() == 1)
                        subType = LogUtil.prepend("0", subType);

                    // A leading "1" sets sizeCode to 12 and passes the sub type through
                    // LogUtil.padAt at index 0 with '0' before the switch. The switch compares
                    // that rewritten text, and the same step repeats in the branches below and in
                    // mapSubType.
                    if (subType.startsWith("1")) {
                        this.sizeCode = 12;
                        subType = LogUtil.padAt(subType, 0, '0');
                    }

                    switch (subType) {
                        case "00":
                            this.subType = "OAB";
                            break;

                        case "01":
                            this.subType = "ODB";
                            break;

                        case "02":
                            this.subType = "PAB";
                            break;
                        default:
                            this.subType = "";
                    }
                }

                this.shortName = "bln2";
                this.productName = "BioLite2";
                break;

            case 7:
                // No sizeCode assignment here, so it keeps its prior value unless the sub type
                // starts with "1".
                this.modelCode = "bsl2".toUpperCase();
                if (this.hasText(subType)) {
                    if (subType.length() == 1)
                        subType = LogUtil.prepend("0", subType);

                    if (subType.startsWith("1")) {
                        this.sizeCode = 12;
                        subType = LogUtil.padAt(subType, 0, '0');
                    }

                    switch (subType) {
                        case "00":
                            this.subType = "OM";
                            break;
                        default:
                            this.subType = "";
                    }
                }

                this.shortName = "bsl2";
                this.productName = "BioStation L2";
                break;

            case 8:
                // Default 8 for this branch, replaced by 12 on the "1" path.
                this.sizeCode = 8;

                this.modelCode = "bew2".toUpperCase();
                if (this.hasText(subType)) {
                    if (subType.length() == 1)
                        subType = LogUtil.prepend("0", subType);

                    if (subType.startsWith("1")) {
                        this.sizeCode = 12;
                        subType = LogUtil.padAt(subType, 0, '0');
                    }

                    switch (subType) {
                        case "00":
                            this.subType = "OAPB";
                            break;
                        case "01":
                            this.subType = "OHPB";
                            break;
                        case "02":
                            this.subType = "ODPB";
                            break;
                        case "03":
                            this.subType = "ODP";
                            break;
                        case "04":
                            this.subType = "OAP";
                            break;
                        case "05":
                            this.subType = "OHP";
                            break;
                        default:
                            this.subType = "";
                    }
                }
                this.shortName = "bew2";
                this.productName = "BioEntry W2";
                break;

            case 9:
                this.sizeCode = 8;

                this.modelCode = "bew3".toUpperCase();
                if (this.hasText(subType)) {
                    if (subType.length() == 1)
                        subType = LogUtil.prepend("0", subType);

                    if (subType.startsWith("1")) {
                        this.sizeCode = 12;
                        subType = LogUtil.padAt(subType, 0, '0');
                    }

                    switch (subType) {
                        case "00":
                            this.subType = "APB";
                            break;
                        case "01":
                            this.subType = "DB";
                            break;
                        default:
                            this.subType = "";
                    }
                }

                this.shortName = "bew3";
                this.productName = "BioEntry W3";
                break;

            case 10:
                // Like branch 7, sizeCode is untouched unless the sub type starts with "1".
                this.modelCode = "bep2".toUpperCase();
                if (this.hasText(subType)) {
                    if (subType.length() == 1)
                        subType = LogUtil.prepend("0", subType);

                    if (subType.startsWith("1")) {
                        this.sizeCode = 12;
                        subType = LogUtil.padAt(subType, 0, '0');
                    }

                    switch (subType) {
                        case "00":
                            this.subType = "OD";
                            break;
                        case "01":
                            this.subType = "OA";
                            break;
                        case "02":
                            this.subType = "ODS";
                            break;
                        default:
                            this.subType = "";
                    }
                }
                this.shortName = "bep2";
                this.productName = "BioEntry P2";
                break;


            case 11:

                // sizeCode is only changed on the "1" path; "00" is the only sub type that yields
                // a suffix.
                this.modelCode = "ber2".toUpperCase();
                if (this.hasText(subType)) {
                    if (subType.length() == 1)
                        subType = LogUtil.prepend("0", subType);

                    if (subType.startsWith("1")) {
                        this.sizeCode = 12;
                        subType = LogUtil.padAt(subType, 0, '0');
                    }

                    switch (subType) {
                        case "00":
                            this.subType = "OD";
                            break;
                        default:
                            this.subType = "";
                    }
                }

                this.shortName = "ber2";
                this.productName = "BioEntry R2";
                break;

            case 12:
                // Branches 12 and 14 use the same two-entry suffix table, but they produce
                // different model codes.
                this.modelCode = "bs2".toUpperCase();
                if (this.hasText(subType)) {
                    if (subType.length() == 1)
                        subType = LogUtil.prepend("0", subType);

                    if (subType.startsWith("1")) {
                        this.sizeCode = 12;
                        subType = LogUtil.padAt(subType, 0, '0');
                    }

                    switch (subType) {
                        case "00":
                            this.subType = "OMPW";
                            break;
                        case "01":
                            this.subType = "OIPW";
                            break;
                        default:
                            this.subType = "";
                    }
                }
                this.shortName = "bs2";
                this.productName = "BioStation2";
                break;

            case 13:
                this.modelCode = "bs3".toUpperCase();
                if (this.hasText(subType)) {
                    if (subType.length() == 1)
                        subType = LogUtil.prepend("0", subType);

                    if (subType.startsWith("1")) {
                        this.sizeCode = 12;
                        subType = LogUtil.padAt(subType, 0, '0');
                    }

                    switch (subType) {
                        case "00":
                            this.subType = "APWB";
                            break;
                        case "01":
                            this.subType = "DB";
                            break;
                        default:
                            this.subType = "";
                    }
                }
                this.shortName = "bs3";
                this.productName = "BioStation3";
                break;

            case 14:
                this.modelCode = "bsa2".toUpperCase();
                if (this.hasText(subType)) {
                    if (subType.length() == 1)
                        subType = LogUtil.prepend("0", subType);

                    if (subType.startsWith("1")) {
                        this.sizeCode = 12;
                        subType = LogUtil.padAt(subType, 0, '0');
                    }

                    switch (subType) {
                        case "00":
                            this.subType = "OMPW";
                            break;
                        case "01":
                            this.subType = "OIPW";
                            break;
                        default:
                            this.subType = "";
                    }
                }
                this.shortName = "bsa2";
                this.productName = "BioStation A2";
                break;

            case 15:
                this.modelCode = "bs2a".toUpperCase();
                if (this.hasText(subType)) {
                    if (subType.length() == 1)
                        subType = LogUtil.prepend("0", subType);

                    if (subType.startsWith("1")) {
                        this.sizeCode = 12;
                        subType = LogUtil.padAt(subType, 0, '0');
                    }

                    switch (subType) {
                        case "00":
                            this.subType = "OAPWB";
                            break;
                        case "01":
                            this.subType = "ODPB";
                            break;
                        default:
                            this.subType = "";
                    }
                }
                this.shortName = "bs2a";
                this.productName = "BioStation 2A";
                break;

            case 16:
                // Default 10 for this branch, replaced by 12 on the "1" path.
                this.sizeCode = 10;

                this.modelCode = "fs2".toUpperCase();
                if (this.hasText(subType)) {
                    if (subType.length() == 1)
                        subType = LogUtil.prepend("0",subType);

                    if (subType.startsWith("1")) {
                        this.sizeCode = 12;
                        subType = LogUtil.padAt(subType, 0, '0');
                    }

                    switch (subType) {
                        case "00":
                            this.subType = "AWB";
                            break;
                        case "01":
                            this.subType = "D";
                            break;
                        case "02":
                            this.subType = "DS";
                            break;
                        default:
                            this.subType = "";
                    }
                }
                this.shortName = "fs2";
                this.productName = "FaceStation2";
                break;
            case 17:
                // Explicitly 0 here, unlike branches that leave sizeCode alone.
                this.sizeCode = 0;

                this.modelCode = "fl".toUpperCase();
                if (this.hasText(subType)) {
                    if (subType.length() == 1)
                        subType = LogUtil.prepend("0", subType);

                    if (subType.startsWith("1")) {
                        this.sizeCode = 12;
                        subType = LogUtil.padAt(subType, 0, '0');
                    }

                    switch (subType) {
                        case "00":
                            this.subType = "DB";
                            break;
                        default:
                            this.subType = "";
                    }
                }
                this.shortName = "fl";
                this.productName = "Face Lite";
                break;
            case 18:
                // 12 both by default and on the "1" path, so the sub type never changes it in this
                // branch.
                this.sizeCode = 12;

                this.modelCode = "fsf2".toUpperCase();
                if (this.hasText(subType)) {
                    if (subType.length() == 1)
                        subType = LogUtil.prepend("0", subType);

                    if (subType.startsWith("1")) {
                        this.sizeCode = 12;
                        subType = LogUtil.padAt(subType, 0, '0');
                    }

                    switch (subType) {
                        case "00":
                            this.subType = "AB";
                            break;
                        case "01":
                            // Sub type "01" maps to empty, so parseModel returns false for it.
                            this.subType = "";
                            break;
                        case "02":
                            this.subType = "DB";
                            break;
                        default:
                            this.subType = "";
                    }
                }
                this.shortName = "fsf2";
                this.productName = "FaceStation F2";
                break;
            case 19:
                // Shares the model code and names of branch 18 but has its own size and table;
                // only "01" yields a non-empty suffix, so "00" and "02" lead to a false result.
                this.sizeCode = 15;

                this.modelCode = "fsf2".toUpperCase();
                if (this.hasText(subType)) {
                    if (subType.length() == 1)
                        subType = LogUtil.prepend("0", subType);

                    if (subType.startsWith("1")) {
                        this.sizeCode = 12;
                        subType = LogUtil.padAt(subType, 0, '0');
                    }

                    switch (subType) {
                        case "00":
                            this.subType = "";
                            break;
                        case "01":
                            this.subType = "ODB";
                            break;
                        case "02":
                            this.subType = "";
                            break;
                        default:
                            this.subType = "";
                    }
                }
                this.shortName = "fsf2";
                this.productName = "FaceStation F2";
                break;
            case 20:
            case 21:
                // 1f
            case 22:
                // 22
                this.sizeCode = 4;
                // Indexes 20, 21 and 22 share the code and size 4 but choose the suffix table from
                // the main type text itself, since the index alone does not separate them here.
                this.modelCode = "xs2".toUpperCase();
                if (this.hasText(subType)) {
                    if (mainType.equals("1f")) {
                        if (subType.length() == 1)
                            subType = LogUtil.prepend("0", subType);

                        if (subType.startsWith("1")) {
                            this.sizeCode = 12;
                            subType = LogUtil.padAt(subType, 0, '0');
                        }

                        switch (subType) {
                            case "00":
                                this.subType = "QDPB";
                                break;
                            case "01":
                                this.subType = "QAPB";
                                break;
                            default:
                                this.subType = "";
                        }
                    } else if (mainType.equals("22")) {
                        if (subType.length() == 1)
                            subType = LogUtil.prepend("0", subType);

                        if (subType.startsWith("1")) {
                            this.sizeCode = 12;
                            subType = LogUtil.padAt(subType, 0, '0');
                        }

                        switch (subType) {
                            case "00":
                                this.subType = "ODPB";
                                break;
                            case "01":
                                this.subType = "OAPB";
                                break;
                            default:
                                this.subType = "";
                        }
                    } else {
                        // Only main type "20" reaches this fallback table.
                        if (subType.length() == 1)
                            subType = LogUtil.prepend("0", subType);

                        if (subType.startsWith("1")) {
                            this.sizeCode = 12;
                            subType = LogUtil.padAt(subType, 0, '0');
                        }

                        switch (subType) {
                            case "00":
                                this.subType = "DPB";
                                break;
                            case "01":
                                this.subType = "APB";
                                break;
                            default:
                                this.subType = "";
                        }
                    }
                }
                this.shortName = "xs2";
                this.productName = "XStation2";
                break;



            default:
                // An unknown main type changes no text field, so the outcome depends on leftover
                // values. Empty fields from the initializers fail. After clearFields, "unknown" in
                // both modelCode and subType passes and gives "unknown-unknown".
                FileLogger.logInfo("c.h.a.a.d", "mainType is problem: " + mainType);
        }

        // hasText treats null and empty alike; both fields must carry text.
        if (this.hasText(this.modelCode) && this.hasText(this.subType)) {
            // The label is appended after a space only when non-empty, e.g. "BLN2-OAB v1" instead
            // of "BLN2-OAB".
            if (this.label.length() > 0)
                this.displayName = StringUtils.format("%s-%s %s", new Object[]{this.modelCode, this.subType, this.label});
            else
                this.displayName = StringUtils.format("%s-%s", new Object[]{this.modelCode, this.subType});

            // The key never includes the label, so instances that differ only by label share a
            // modelKey.
            this.modelKey = StringUtils.format("%s-%s", new Object[]{this.modelCode, this.subType});

            return true;
        } else {
            // Failure resets the text fields but leaves code, sizeCode, altFlag and label as they
            // were, so code can be non-zero on a false result.
            this.clearFields();
            return false;
        }
    }

    /**
     * Sub type table used by branches 0 to 4. It writes sizeCode 12 as a side effect when the
     * input starts with "1", and returns empty after logging for unknown codes, which later makes
     * parseModel fail. Example: "03" returns "M"; "07" logs and returns "".
     */
    public final String mapSubType(String subType) {
        if (subType.length() == 1)
            subType = LogUtil.prepend("0", subType);

        if (subType.startsWith("1")) {
            this.sizeCode = 12;
            subType = LogUtil.padAt(subType, 0, '0');
        }

        // Starts empty so any code outside the table returns "".
        String targetSubType = "";

        switch (subType) {
            case "00":
                targetSubType = "MDB";
                break;

            case "01":
                targetSubType = "GDB";
                break;
            case "02":
                targetSubType = "GKDB";
                break;
            case "03":
                targetSubType = "M";
                break;
            case "04":
                targetSubType = "MAPB";
                break;

            default:
                FileLogger.logInfo("c.h.a.a.d", "subType is problem: " + subType);
        }

        return targetSubType;
    }

    /**
     * Resets only the six text fields; label, code, sizeCode and altFlag are untouched. Because
     * "unknown" is non-empty, these fields pass hasText afterwards.
     */
    public final void clearFields() {
        this.shortName = "unknown";
        this.modelCode = "unknown";
        this.subType = "unknown";
        this.displayName = "unknown";
        this.modelKey = "unknown";
        this.productName = "unknown";
    }

    /**
     * True for any non-null string of length one or more; a string of spaces counts as text.
     */
    public final boolean hasText(String text) {
        return text != null && text.length() > 0;
    }
}
