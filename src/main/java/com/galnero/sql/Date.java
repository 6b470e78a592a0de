/*
 * Wraps java.sql.Date so each instance stores a display string, formatted once at construction
 * with the shared "dd-MMM-yyyy" pattern, and formats a "yyyy-MM-dd" database string on each
 * request. The nested Gson adapters write and parse the display pattern, so JSON text matches
 * getDp. Every use of either static formatter locks on that formatter object, because
 * SimpleDateFormat keeps mutable state between calls.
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

public class Date extends java.sql.Date {

    public static class GsonSerializer implements JsonSerializer<Date> {

	@Override
	public JsonElement serialize(Date src, Type typeOfSrc,
		JsonSerializationContext context) {
	    synchronized (DP_FORMAT) {
		// A null source becomes an empty string here, not a JSON null.
		return new JsonPrimitive(src == null ? "" : DP_FORMAT.format(src));
	    }
	}
    }

    public static class GsonDeserializer implements JsonDeserializer<Date> {

	@Override
	public Date deserialize(final JsonElement json, final Type typeOfT,
		final JsonDeserializationContext context) throws JsonParseException {
	    try {
		synchronized (DP_FORMAT) {
		    // The parse yields a java.util.Date, and its millisecond value is wrapped again so
		    // that the result has its display string set.
		    return new Date(DP_FORMAT.parse(json.getAsString()).getTime());
		}
	    } catch (ParseException e) {
		throw new JsonParseException(e);
	    }
	}
    }

    /**
     * MMM gives a month abbreviation in the default locale, so parsing expects that locale's month
     * names.
     */
    public static final java.text.SimpleDateFormat DP_FORMAT = new java.text.SimpleDateFormat("dd-MMM-yyyy");
    public static final java.text.SimpleDateFormat DB_FORMAT = new java.text.SimpleDateFormat("yyyy-MM-dd");
    private String dp;

    public Date(long date) {
	super(date);
	setDp();
    }

    public static Date getInstance(java.sql.Date date) {
	return date == null ? null : new Date(date.getTime());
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

}
