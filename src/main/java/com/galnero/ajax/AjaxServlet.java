/*
 * Base servlet that runs a subclass's processRequest on a wrapped Request and writes the resulting
 * AjaxResponse as UTF-8 JSON, with GET and POST taking the same path. On success, any result that
 * is not a redirect is forced to SUCCESS and its URL is dropped. Any exception is logged and
 * replaced by the result of processException. Request.closeResources runs in every case, and on
 * the success path it runs after finish.
 */
package com.galnero.ajax;

import com.galnero.sql.Record;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AjaxServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    public static final Logger LOGGER = Logger.getLogger(AjaxServlet.class.getName());

    protected abstract AjaxResponse processRequest(Request request) throws Exception;

    protected AjaxResponse processException(HttpServletRequest request, Exception ex) {
        return new AjaxResponse().setAjaxResponse(AjaxResponse.ERROR, ex.getMessage(), null);
    }

    @Override
    protected void doGet(HttpServletRequest httpServletRequest, HttpServletResponse response)
            throws ServletException, IOException {
        Request request = null;
        AjaxResponse ajaxResponse = null;
        try {
            request = new Request(httpServletRequest);
            ajaxResponse = processRequest(request);
            // finish runs only when processRequest returns normally; if either call throws, the
            // catch builds the error reply instead.
            request.finish();
            // A null result becomes an empty response with null text, while a REDIRECT result
            // keeps its code and URL untouched.
            if (ajaxResponse == null || ajaxResponse.getAjaxResponseCode() != AjaxResponse.REDIRECT) {
                ajaxResponse = ajaxResponse == null ? new AjaxResponse() : ajaxResponse;
                ajaxResponse.setAjaxResponse(AjaxResponse.SUCCESS, ajaxResponse.getAjaxResponseText(), null);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, null, ex);
            // Subclasses may override this to shape the error; the default gives ERROR with the
            // exception message as text.
            ajaxResponse = processException(httpServletRequest, ex);
        } finally {
            if (request != null) {
                request.closeResources();
            }
        }
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(Record.GSON.toJson(ajaxResponse));
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doGet(request, response);
    }
}
