/*
 * Ties the connection pool to the web application's lifecycle. At startup it sets the JVM default
 * time zone to GMT+05:30 and builds the pool, and at shutdown it closes the pool. Failures in
 * either step are logged rather than thrown.
 */
package com.galnero.cloudsql;

import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

@WebListener
public class ConnectionPoolListener implements ServletContextListener {

    @Override
    public void contextInitialized(ServletContextEvent sce) {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        try {
            CloudSQL.createPool(sce.getServletContext());
        } catch (Exception ex) {
            Logger.getLogger(ConnectionPoolListener.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        try {
            CloudSQL.closePool(sce.getServletContext());
        } catch (Exception ex) {
            Logger.getLogger(ConnectionPoolListener.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
