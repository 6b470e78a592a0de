/*
 * Wraps java.sql.Timestamp with a display string in "dd-MMM-yyyy HH:mm:ss", stored at
 * construction, and a database string in "yyyy-MM-dd HH:mm:ss", formatted on each request. Neither
 * pattern has fractional seconds, so nanoseconds are lost both in the strings and in a JSON round
 * trip. Unlike Date and Time, the deserializer maps an empty or blank string back to null, which
 * matches the empty string the serializer writes for null.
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
import java.util.Calendar;

public class Timestamp extends java.sql.Timestamp {

    public static class GsonSerializer implements JsonSerializer<Timestamp> {

	@Override
	public JsonElement serialize(Timestamp src, Type typeOfSrc,
		JsonSerializationContext context) {
	    synchronized (DP_FORMAT) {
		return new JsonPrimitive(src == null ? "" : DP_FORMAT.format(src));
	    }
	}
    }

    public static class GsonDeserializer implements JsonDeserializer<Timestamp> {

	@Override
	public Timestamp deserialize(final JsonElement json, final Type typeOfT,
		final JsonDeserializationContext context) throws JsonParseException {
	    try {
		String str = json.getAsString();
		// A blank string such as "   " counts as empty, so it yields null and not a
		// ParseException.
		if(str == null || str.trim().isEmpty()) {
		    return null;
		}
		synchronized (DP_FORMAT) {
		    // The untrimmed text is parsed, not a trimmed copy of str.
		    return new Timestamp(DP_FORMAT.parse(json.getAsString()).getTime());
		}
	    } catch (ParseException e) {
		throw new JsonParseException(e);
	    }
	}
    }

    /**
     * These formatters are static but not final, and every lock is taken on whichever object the
     * field holds at that moment.
     */
    public static java.text.SimpleDateFormat DP_FORMAT = new java.text.SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
    public static java.text.SimpleDateFormat DB_FORMAT = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    private String dp;

    public Timestamp(long time) {
	super(time);
	setDp();
    }

    public static Timestamp getInstance(java.sql.Timestamp timestamp) {
	return timestamp == null ? null : new Timestamp(timestamp.getTime());
    }

    private void setDp() {
	synchronized (DP_FORMAT) {
	    dp = DP_FORMAT.format(this);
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
    
    /**
     * Builds a Timestamp for the current instant from the Calendar's millisecond time, with its
     * display string already set.
     */
    public static Timestamp getInstance() {
	return new Timestamp(Calendar.getInstance().getTimeInMillis());
    }
}
