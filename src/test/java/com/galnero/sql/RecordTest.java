package com.galnero.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnero.login.LoginUser;
import com.google.gson.JsonParseException;

import org.junit.Test;

public class RecordTest {

    @Test
    public void recordsAndDatesGoThroughJsonInTheirDisplayFormats() throws Exception {
        Timestamp at = new Timestamp(Timestamp.DP_FORMAT.parse("15-Dec-2026 10:20:30").getTime());
        String json = Record.GSON.toJson(new Record(7, new LoginUser("Lee", "lee@users.example"), at));
        assertTrue(json, json.contains("\"updatedAt\":\"15-Dec-2026 10:20:30\""));
        Record record = Record.GSON.fromJson(json, Record.class);
        assertEquals(7, record.getId());
        assertEquals("lee@users.example", record.getUpdatedBy().getEmail());
        assertEquals(at, record.getUpdatedAt());

        Date date = Record.GSON.fromJson("\"15-Dec-2026\"", Date.class);
        assertEquals("\"15-Dec-2026\"", Record.GSON.toJson(date));
        assertEquals("2026-12-15", date.getDb());
        Time time = Record.GSON.fromJson("\"10:20\"", Time.class);
        assertEquals("\"10:20\"", Record.GSON.toJson(time));
    }

    @Test
    public void blankTimestampReadsAsNullAndMalformedDateFails() {
        assertNull(Record.GSON.fromJson("\" \"", Timestamp.class));
        try {
            Record.GSON.fromJson("\"2026-12-15\"", Date.class);
            throw new AssertionError("a malformed date was read");
        } catch (JsonParseException expected) {
        }
    }
}
