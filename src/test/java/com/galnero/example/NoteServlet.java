/*
 * Handles /notes. When a text parameter is present, it inserts one note and answers REDIRECT to
 * note?id= followed by the generated key. Otherwise it answers the whole table as a list of Note.
 * Both branches use the connection from Request.getConnection, and this class itself neither
 * commits nor closes it.
 */
package com.galnero.example;

import com.galnero.ajax.AjaxListResponse;
import com.galnero.ajax.AjaxResponse;
import com.galnero.ajax.AjaxServlet;
import com.galnero.ajax.Request;
import com.galnero.cloudsql.CloudSQL;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.servlet.annotation.WebServlet;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * With a parameter text, adds a note and redirects to its page; without, lists the notes.
 */
@WebServlet(urlPatterns = "/notes", loadOnStartup = 1)
public class NoteServlet extends AjaxServlet {
    private static final long serialVersionUID = 1L;

    /**
     * Runs once when the servlet loads, before any request exists, so it makes the table through
     * its own CloudSQL data source.
     */
    @Override
    public void init() {
        CloudSQL dataSource = new CloudSQL();
        dataSource.setDriverClassName("com.mysql.cj.jdbc.Driver");
        new JdbcTemplate(dataSource).execute("CREATE TABLE IF NOT EXISTS note (id INT AUTO_INCREMENT PRIMARY KEY, "
                + "text VARCHAR(1000) NOT NULL, updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP)");
    }

    @Override
    protected AjaxResponse processRequest(Request request) throws Exception {
        String text = request.getParameter("text");
        // A null text means the parameter is missing and the notes are listed. An empty text is
        // present but refused with an exception, before any insert.
        if (text != null) {
            if (text.isEmpty()) throw new Exception("A note needs a text.");
            try (PreparedStatement ps = request.getConnection().prepareStatement("INSERT INTO note (text) VALUES (?)", Statement.RETURN_GENERATED_KEYS)) {
                ps.setString(1, text);
                ps.executeUpdate();
                // RETURN_GENERATED_KEYS exposes the AUTO_INCREMENT id. Exactly one row was
                // inserted, so next() lands on its key.
                ResultSet keys = ps.getGeneratedKeys();
                keys.next();
                // For example, generated key 12 gives note?id=12, the page NoteViewServlet serves.
                return new AjaxResponse().setAjaxResponse(AjaxResponse.REDIRECT, null, new StringBuilder("note?id=").append(keys.getInt(1)).toString());
            }
        }
        AjaxListResponse<Note> notes = new AjaxListResponse<>();
        // ORDER BY id over AUTO_INCREMENT ids lists notes oldest first.
        try (Statement st = request.getConnection().createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM note ORDER BY id")) {
            while (rs.next()) notes.getListItems().add(new Note(rs));
        }
        return notes;
    }
}
