/*
 * Base record that extends AjaxResponse with an id, a parent record id, an active flag, and the
 * user and time of the last update. Setters return the record itself so that calls can be chained.
 * Their declared type is Record, so a chain loses any subclass type. The shared GSON instance
 * registers the serializer and deserializer of this package's Date, Time and Timestamp classes, so
 * fields of those types are written and read in their display patterns and not as Gson's default
 * form.
 */
package com.galnero.sql;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galnero.ajax.AjaxResponse;
import com.galnero.login.LoginUser;

import java.util.logging.Level;

public class Record extends AjaxResponse {

    private static final long serialVersionUID = 1L;

    public static final java.util.logging.Logger LOGGER = java.util.logging.Logger
	    .getLogger(Record.class.getName());

    public static final Gson GSON = new GsonBuilder().registerTypeAdapter(Date.class, new Date.GsonSerializer())
	    .registerTypeAdapter(Date.class, new Date.GsonDeserializer())
	    .registerTypeAdapter(Time.class, new Time.GsonSerializer())
	    .registerTypeAdapter(Time.class, new Time.GsonDeserializer())
	    .registerTypeAdapter(Timestamp.class, new Timestamp.GsonSerializer())
	    .registerTypeAdapter(Timestamp.class, new Timestamp.GsonDeserializer())
	    .create();

    protected int id;
    
    protected int parentRecordId;

    protected boolean active;

    protected LoginUser updatedBy;

    protected Timestamp updatedAt;

    public Record() {
	super();
    }

    public Record(int id) {
	// Delegates to the no-argument constructor so that the AjaxResponse setup runs before the id
	// is assigned.
	this();
	this.id = id;
    }

    public Record(int id, LoginUser updatedBy, Timestamp updatedAt) {
	// Chains through the id constructor, so all three constructors reach super() exactly once.
	this(id);
	this.updatedBy = updatedBy;
	this.updatedAt = updatedAt;
    }

    public int getId() {
	return id;
    }

    public Record setId(int id) {
	this.id = id;
	return this;
    }
    
    public int getParentRecordId() {
        return parentRecordId;
    }

    public Record setParentRecordId(int parentId) {
	this.parentRecordId = parentId;
        return this;
    }
    
    public boolean isActive() {
	return active;
    }

    public Record setActive(boolean active) {
	this.active = active;
	return this;
    }

    public LoginUser getUpdatedBy() {
	return updatedBy;
    }

    public Record setUpdatedBy(LoginUser updatedBy) {
	this.updatedBy = updatedBy;
	return this;
    }

    public Timestamp getUpdatedAt() {
	return updatedAt;
    }

    public Record setUpdatedAt(Timestamp updatedAt) {
	this.updatedAt = updatedAt;
	return this;
    }

    /**
     * Logs at SEVERE with a null message, so the exception carries all the detail. It returns the
     * same exception so that a caller can log and rethrow in one expression.
     */
    public static Exception LOG(Exception ex) {
	LOGGER.log(Level.SEVERE, null, ex);
	return ex;
    }
}
