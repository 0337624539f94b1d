/*
 * Holds one access credential; Gson fills text from the JSON "body" field and the other fields by
 * their own names, while the constructor sets only cardId.
 */
package com.belrevo.android.libsupremaac.rest.obj;

import com.google.gson.annotations.SerializedName;

public class AcCredential
{
    @SerializedName("body")
    public String text;
    public boolean isValid;
    public String cardId;
    public String email;
    public String certKey;
    public String verifiedTime;
    public String siteName;

    public AcCredential(String cardId) {
        this.cardId = cardId;
    }
}
