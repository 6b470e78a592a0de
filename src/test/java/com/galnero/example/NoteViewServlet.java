/*
 * Loads the note named by the id parameter, stores it as the request attribute note and returns
 * the view name note. A missing row throws, which NoteServletTest shows ends in the error view.
 */
package com.galnero.example;

import com.galnero.ajax.Request;
import com.galnero.ajax.ViewServlet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.annotation.WebServlet;

/**
 * Shows the note with the parameter id through the view "note".
 */
@WebServlet("/note")
public class NoteViewServlet extends ViewServlet {
    private static final long serialVersionUID = 1L;

    @Override
    protected String processRequest(Request request) throws Exception {
        try (PreparedStatement ps = request.getConnection().prepareStatement("SELECT * FROM note WHERE id = ?")) {
            // A missing or non-numeric id makes parseInt throw before the query runs.
            ps.setInt(1, Integer.parseInt(request.getParameter("id")));
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) throw new Exception("No note with id " + request.getParameter("id"));
            request.setAttribute("note", new Note(rs));
        }
        return "note";
    }
}
