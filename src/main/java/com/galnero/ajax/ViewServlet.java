/*
 * Base servlet for page views: a subclass's processRequest returns a JSP name, and the request is
 * forwarded to /WEB-INF/view/<name>.jsp. Exceptions are logged and turned into the name from
 * processException, which by default is error, with the exception text stored in the request
 * attribute error. Resources held by the Request are closed before the forward.
 */
package com.galnero.ajax;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class ViewServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    public static final Logger LOGGER = Logger.getLogger(ViewServlet.class.getName());

    protected abstract String processRequest(Request viewRequest) throws Exception;

    protected String processException(Request viewRequest, Exception ex) {
        viewRequest.setAttribute("error", ex.toString());
        return "error";
    }

    @Override
    protected void doGet(HttpServletRequest httpServletRequest, HttpServletResponse response)
            throws ServletException, IOException {
        Request request = null;
        String jsp = null;
        try {
            request = new Request(httpServletRequest);
            jsp = processRequest(request);
            request.finish();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, null, ex);
            jsp = processException(request, ex);
        } finally {
            if (request != null) {
                request.closeResources();
            }
        }
        // For example, a result of home forwards to /WEB-INF/view/home.jsp; by this point
        // closeResources has already run.
        httpServletRequest.getRequestDispatcher(new StringBuilder().append("/WEB-INF/view/").append(jsp).append(".jsp").toString()).forward(httpServletRequest, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doGet(request, response);
    }
}
