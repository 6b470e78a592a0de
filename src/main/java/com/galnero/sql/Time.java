/*
 * Wraps java.sql.Time so each instance stores an "HH:mm" display string at construction, and also
 * formats a database string with a second formatter that has the same pattern. The nested Gson
 * adapters write and parse that pattern, so seconds and milliseconds are dropped on output and
 * come back as zero. Each static formatter is locked while in use because SimpleDateFormat is not
 * safe for concurrent use.
 */
package com.galnero.sql;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;

public class Time extends java.sql.Time {

    public static class GsonSerializer implements JsonSerializer<Time> {

	@Override
	public JsonElement serialize(Time src, Type typeOfSrc,
		JsonSerializationContext context) {
	    synchronized (DP_FORMAT) {
		return new JsonPrimitive(src == null ? "" : DP_FORMAT.format(src));
	    }
	}
    }

    public static class GsonDeserializer implements JsonDeserializer<Time> {

	@Override
	public Time deserialize(final JsonElement json, final Type typeOfT,
		final JsonDeserializationContext context) throws JsonParseException {
	    try {
		synchronized (DP_FORMAT) {
		    // Only hours and minutes are parsed, so "09:30" gives 09:30 local time on the
		    // formatter's base day, 1 January 1970.
		    return new Time(DP_FORMAT.parse(json.getAsString()).getTime());
		}
	    } catch (ParseException e) {
		throw new JsonParseException(e);
	    }
	}
    }

    public static final java.text.SimpleDateFormat DP_FORMAT = new java.text.SimpleDateFormat("HH:mm");
    /**
     * DB_FORMAT has its own lock, so threads formatting database strings do not wait on display
     * formatting.
     */
    public static final java.text.SimpleDateFormat DB_FORMAT = new java.text.SimpleDateFormat("HH:mm");
    
    private String dp;

    public Time(long time) {
	super(time);
	setDp();
    }
    
    public static Time getInstance(java.sql.Time time) {
	return time == null ? null : new Time(time.getTime());
    }

    private void setDp() {
	synchronized (DP_FORMAT) {
	    this.dp = DP_FORMAT.format(this);
	}
    }

    public String getDp() {
	return dp;
    }
    
    public String getDb() {
	synchronized (DB_FORMAT) {
	    return DB_FORMAT.format(this);
	}
    }
}
