/*
 * Checks Record.GSON on Record and the project's Date, Time and Timestamp. Each value must be
 * written as text in its display format and read back equal. A blank timestamp must read as null
 * and a date in another format must be refused. The round trip must also hold while eight threads
 * use it at once.
 */
package com.galnero.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnero.login.LoginUser;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class RecordTest {

    @Test
    public void recordsAndDatesGoThroughJsonInTheirDisplayFormats() throws Exception {
        // The instant is built from DP_FORMAT text, so the expected JSON can contain that same
        // text.
        Timestamp at = new Timestamp(Timestamp.DP_FORMAT.parse("15-Dec-2026 10:20:30").getTime());
        String json = Record.GSON.toJson(new Record(7, new LoginUser("Lee", "lee@users.example"), at));
        // updatedAt is written as formatted text and not as a number of milliseconds.
        assertTrue(json, json.contains("\"updatedAt\":\"15-Dec-2026 10:20:30\""));
        Record record = Record.GSON.fromJson(json, Record.class);
        assertEquals(7, record.getId());
        // The nested LoginUser travels as a JSON object and comes back with its e-mail.
        assertEquals("lee@users.example", record.getUpdatedBy().getEmail());
        assertEquals(at, record.getUpdatedAt());

        // Date reads and writes the display text, while getDb gives the database form, so
        // 15-Dec-2026 gives 2026-12-15.
        Date date = Record.GSON.fromJson("\"15-Dec-2026\"", Date.class);
        assertEquals("\"15-Dec-2026\"", Record.GSON.toJson(date));
        assertEquals("2026-12-15", date.getDb());
        Time time = Record.GSON.fromJson("\"10:20\"", Time.class);
        assertEquals("\"10:20\"", Record.GSON.toJson(time));
    }

    @Test
    public void blankTimestampReadsAsNullAndMalformedDateFails() {
        // Text made of a single space reads as null instead of failing.
        assertNull(Record.GSON.fromJson("\" \"", Timestamp.class));
        try {
            // The database form is not the display format, so reading it raises
            // JsonParseException.
            Record.GSON.fromJson("\"2026-12-15\"", Date.class);
            throw new AssertionError("a malformed date was read");
        } catch (JsonParseException expected) {
        }
    }

    @Test
    public void datesTimesAndTimestampsKeepTheirTextAcrossThreads() throws Exception {
        ExecutorService threads = Executors.newFixedThreadPool(8);
        List<Callable<Void>> jobs = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            // Each job gets its own instant, so crossed results between threads show up as
            // mismatches. For i = 1 the seconds are 1500000000 + 40000000 + 4321 = 1540004321,
            // which is then multiplied by 1000 to give milliseconds.
            long millis = 1000L * (1500000000L + i * 40000000L + i * 4321L);
            // The expected texts are computed once, on this thread, before any job starts.
            String date = new Date(millis).getDb(), time = new Time(millis).getDp(), timestamp = new Timestamp(millis).getDp();
            jobs.add(() -> {
                for (int n = 0; n < 2000; n++) {
                    assertEquals(date, Record.GSON.fromJson(Record.GSON.toJson(new Date(millis)), Date.class).getDb());
                    assertEquals(time, Record.GSON.fromJson(Record.GSON.toJson(new Time(millis)), Time.class).getDp());
                    assertEquals(timestamp, Record.GSON.fromJson(Record.GSON.toJson(new Timestamp(millis)), Timestamp.class).getDp());
                }
                return null;
            });
        }
        for (Future<Void> job : threads.invokeAll(jobs)) {
            // get rethrows a job's AssertionError wrapped in ExecutionException, so a failure
            // inside a thread fails the test.
            job.get();
        }
        threads.shutdown();
    }
}
