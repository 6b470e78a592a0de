/*
 * Statements run through getConnection form one transaction on one connection, so a caller must
 * call finish before closeResources to keep its work.
 */
package com.galnero.ajax;

import com.galnero.cloudsql.CloudSQL;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The request as a servlet's processRequest sees it, with one database connection taken from the
 * pool on first use. finish commits that connection's work; closeResources closes it, and work
 * that finish did not commit is not kept.
 */
public class Request extends HttpServletRequestWrapper {

    private Connection connection;

    public Request(HttpServletRequest request) {
        super(request);
    }

    /**
     * Opens the connection on the first call and returns the same one on later calls, so every
     * statement of one request sees the others' uncommitted changes.
     */
    public Connection getConnection() throws Exception {
        if (connection == null) {
            connection = CloudSQL.getPrdConnection(this);
            connection.setAutoCommit(false);
        }
        return connection;
    }

    /**
     * When getConnection was never called, finish does nothing.
     */
    public void finish() throws Exception {
        if (connection != null) connection.commit();
    }

    public void closeResources() {
        CloudSQL.close(connection);
    }
}
