/*
 * Drives NoteServlet and NoteViewServlet through service on mock requests that all share one
 * MockServletContext. ConnectionPoolListener builds that context's pool before the servlets' init
 * and closes it after the last test. Answers are read back from JSON with Record.GSON. The note
 * table persists between runs, so the tests compare against the last listed note instead of fixed
 * ids.
 */
package com.galnero.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galnero.ajax.AjaxListResponse;
import com.galnero.ajax.AjaxResponse;
import com.galnero.cloudsql.ConnectionPoolListener;
import com.galnero.sql.Record;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpServlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

/**
 * The example's servlets on a servlet context that ConnectionPoolListener started, as the container
 * joins them.
 */
public class NoteServletTest {

    private static final MockServletContext CONTEXT = new MockServletContext();
    private static final NoteServlet NOTES = new NoteServlet();
    private static final NoteViewServlet VIEWS = new NoteViewServlet();

    @BeforeClass
    public static void start() throws Exception {
        new ConnectionPoolListener().contextInitialized(new ServletContextEvent(CONTEXT));
        // Through GenericServlet, init(config) calls NoteServlet's own init(), which creates the
        // note table if it is missing.
        NOTES.init(new MockServletConfig(CONTEXT));
        VIEWS.init(new MockServletConfig(CONTEXT));
    }

    @AfterClass
    public static void stop() {
        new ConnectionPoolListener().contextDestroyed(new ServletContextEvent(CONTEXT));
    }

    private static MockHttpServletRequest request(String... parameters) {
        MockHttpServletRequest request = new MockHttpServletRequest(CONTEXT, "POST", "/");
        // Takes name, value pairs, so the count must be even, or parameters[i + 1] throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < parameters.length; i += 2) request.setParameter(parameters[i], parameters[i + 1]);
        return request;
    }

    private static MockHttpServletResponse call(HttpServlet servlet, MockHttpServletRequest request) throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        // service dispatches on the POST method as a container would, and the mock response keeps
        // both the written body and any forward target.
        servlet.service(request, response);
        return response;
    }

    private static AjaxResponse add(String text) throws Exception {
        return Record.GSON.fromJson(call(NOTES, request("text", text)).getContentAsString(), AjaxResponse.class);
    }

    private static AjaxListResponse<Note> list() throws Exception {
        // The TypeToken keeps the element type, so list items come back as Note objects and not as
        // Gson maps.
        return Record.GSON.fromJson(call(NOTES, request()).getContentAsString(), new TypeToken<AjaxListResponse<Note>>() {}.getType());
    }

    @Test
    public void notesAreAddedAndListed() throws Exception {
        AjaxResponse added = add("milk");
        assertEquals(AjaxResponse.REDIRECT, added.getAjaxResponseCode());
        AjaxListResponse<Note> list = list();
        assertEquals(AjaxResponse.SUCCESS, list.getAjaxResponseCode());
        List<Note> notes = list.getListItems();
        // Ids grow through AUTO_INCREMENT and the list is ordered by id, so the note just added is
        // the last one.
        Note last = notes.get(notes.size() - 1);
        assertEquals("note?id=" + last.getId(), added.getAjaxResponseUrl());
        assertEquals("milk", last.getText());
        // Reading updatedAt back parses it in Timestamp's display format.
        assertNotNull(last.getUpdatedAt());

        // An empty text fails before any insert and comes back as ERROR with the exception's
        // message. The unchanged list size confirms nothing was stored.
        AjaxResponse failed = add("");
        assertEquals(AjaxResponse.ERROR, failed.getAjaxResponseCode());
        assertEquals("A note needs a text.", failed.getAjaxResponseText());
        assertEquals(notes.size(), list().getListItems().size());
    }

    @Test
    public void noteViewShowsTheNoteOrTheErrorView() throws Exception {
        String url = add("bread").getAjaxResponseUrl();
        // The id is whatever follows '=' in the redirect URL, so note?id=12 gives 12.
        MockHttpServletRequest request = request("id", url.substring(url.indexOf('=') + 1));
        assertEquals("/WEB-INF/view/note.jsp", call(VIEWS, request).getForwardedUrl());
        assertEquals("bread", ((Note) request.getAttribute("note")).getText());

        // AUTO_INCREMENT starts at 1 by default, so no note has id 0. NoteViewServlet's exception
        // then leads to the error view with an error attribute set.
        request = request("id", "0");
        assertEquals("/WEB-INF/view/error.jsp", call(VIEWS, request).getForwardedUrl());
        assertNotNull(request.getAttribute("error"));
    }

    @Test
    public void redirectWithoutUrlIsRefusedAndKeepsTheOldValues() {
        AjaxResponse response = new AjaxResponse().setAjaxResponse(AjaxResponse.SUCCESS, "done", null);
        try {
            // REDIRECT with a null URL must throw NullPointerException. The asserts below require
            // that code and text keep the values the earlier call set.
            response.setAjaxResponse(AjaxResponse.REDIRECT, "moved", null);
            throw new AssertionError("a redirect without a URL was taken");
        } catch (NullPointerException expected) {
        }
        assertEquals(AjaxResponse.SUCCESS, response.getAjaxResponseCode());
        assertEquals("done", response.getAjaxResponseText());
    }
}
