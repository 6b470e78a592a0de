/*
 * Builds a note from the current row of a ResultSet with id, updated_at and text columns.
 * updatedBy is always null, and updated_at passes through Timestamp.getInstance.
 */
package com.galnero.example;

import com.galnero.sql.Record;
import com.galnero.sql.Timestamp;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A row of the example's note table.
 */
public class Note extends Record {
    private static final long serialVersionUID = 1L;

    private String text;

    public Note(ResultSet rs) throws SQLException {
        super(rs.getInt("id"), null, Timestamp.getInstance(rs.getTimestamp("updated_at")));
        this.text = rs.getString("text");
    }

    public String getText() {
        return text;
    }
}
