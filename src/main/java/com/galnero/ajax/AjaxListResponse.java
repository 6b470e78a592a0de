/*
 * Adds a typed list of child responses to an AjaxResponse, so one JSON reply can carry several
 * results alongside the code and text.
 */
package com.galnero.ajax;

import java.util.ArrayList;
import java.util.List;

public class AjaxListResponse<T extends AjaxResponse> extends AjaxResponse {
    private static final long serialVersionUID = 1L;
    
    private List<T> listItems;

    public AjaxListResponse() {
        listItems = new ArrayList<>();
    }
    
    public List<T> getListItems() {
        return listItems;
    }

    public AjaxListResponse<T> setListItems(List<T> listItems) {
        this.listItems = listItems;
        return this;
    }
}
