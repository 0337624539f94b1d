package com.belrevo.android.libsupremaac.rest.obj;

import c.f.f.c0.c_2;

public class AcCredential
{
    @c_2("body")
    public String text;
    public boolean isValid;
    public String cardId;
    public String email;
    public String certKey;
    public String verifiedTime;
    public String siteName;

    /**
     * Only cardId is set. Every other field keeps its Java default, null or false.
     */
    public AcCredential(String cardId) {
        this.cardId = cardId;
    }
}
