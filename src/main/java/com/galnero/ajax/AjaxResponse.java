/*
 * Holds the code, text and URL that AjaxServlet serializes as the JSON reply; setAjaxResponse sets
 * all three at once and returns the object for chaining.
 */
package com.galnero.ajax;

import java.io.Serializable;

public class AjaxResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int SUCCESS = 200;
    public static final int ERROR = 500;
    public static final int REDIRECT = 300;

    private int ajaxResponseCode;
    private String ajaxResponseText;
    private String ajaxResponseUrl;

    public int getAjaxResponseCode() {
        return ajaxResponseCode;
    }

    public String getAjaxResponseText() {
        return ajaxResponseText;
    }

    public String getAjaxResponseUrl() {
        return ajaxResponseUrl;
    }

    public AjaxResponse setAjaxResponse(int ajaxResponseCode, String ajaxResponseText, String ajaxResponseUrl) {
        // A REDIRECT code needs a URL for the client to follow, so a missing one throws before any
        // field changes; the other codes accept a null URL.
        if (ajaxResponseCode == REDIRECT && ajaxResponseUrl == null) {
            throw new NullPointerException("URL can not be null for redirect response.");
        }
        this.ajaxResponseCode = ajaxResponseCode;
        this.ajaxResponseText = ajaxResponseText;
        this.ajaxResponseUrl = ajaxResponseUrl;
        return this;
    }
}
