/*
 * Request body holding only the site name, fixed at construction.
 */
package com.belrevo.android.libsupremaac.rest.request;

public class RequestCreateSite
{
    public final String name;

    public RequestCreateSite(String name) {
        this.name = name;
    }
}
