/*
 * Builds JDBC settings for either the App Engine production runtime or a local MySQL server, and
 * keeps one Hikari pool per servlet context under the attribute C0NN_P001. createPool configures
 * and stores the pool, getPrdConnection borrows from it and builds it lazily if it is absent, and
 * closePool shuts it down and clears the attribute. The DriverManagerDataSource overrides repeat
 * createPool's choice of URL, user and driver, and they evaluate the runtime environment on each
 * call.
 */
package com.galnero.cloudsql;

import com.google.appengine.api.utils.SystemProperty;
import com.google.cloud.ServiceOptions;
import com.galnero.sec.Sec;
import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class CloudSQL extends DriverManagerDataSource {

    private final static Logger LOGGER = Logger.getLogger(CloudSQL.class.getName());

    /**
     * Decrypted once at class load and used as the user and password whenever the runtime reports
     * Production.
     */
    private static final String CLOUD_PRD_U = Sec.decrypt("E78MVY5L1WOH6Z1aUyAuYRIbI8bI7bkw");
    private static final String CLOUD_PRD_P = Sec.decrypt("E78MVY5L1WN1m/2Y+h/g3G/b2eOywVUBWwZAZPGbW8bobtyxOCiaVQ==");

    /**
     * Read once at class load from system properties; StringBuilder.append writes a missing one as
     * the text null inside the URL.
     */
    private static final String DATABASE = System.getProperty("com.galnero.cloudsql.database");
    private static final String LOCAL_HOST = System.getProperty("com.galnero.cloudsql.localhost");
    private static final String LOCAL_PORT = System.getProperty("com.galnero.cloudsql.localport");
    private static final String LOCAL_U = System.getProperty("com.galnero.cloudsql.localuser");
    private static final String LOCAL_P = System.getProperty("com.galnero.cloudsql.localpwd");

    public static HikariDataSource createPool(ServletContext servletContext) {
        HikariConfig config = new HikariConfig();
        try {
            // Production means the App Engine runtime, where the project id picks between the two
            // Cloud SQL instance URLs; any id other than the dev one goes to the prd instance.
            if (SystemProperty.environment.value() == SystemProperty.Environment.Value.Production) {
                Class.forName("com.mysql.jdbc.GoogleDriver");
                if ("sample-project-dev".equalsIgnoreCase(ServiceOptions.getDefaultProjectId())) {
                    config.setJdbcUrl(new StringBuilder("jdbc:google:mysql://sample-project-dev:us-central1:sampledb-dev/").append(DATABASE).toString());
                } else {
                    config.setJdbcUrl(new StringBuilder("jdbc:google:mysql://sample-project-prd:us-central1:sampledb-prd/").append(DATABASE).toString());
                }
                config.setUsername(CLOUD_PRD_U);
                config.setPassword(CLOUD_PRD_P);
            } else {
                Class.forName("com.mysql.cj.jdbc.Driver");
                config.setJdbcUrl(new StringBuilder("jdbc:mysql://").append(LOCAL_HOST).append(":").append(LOCAL_PORT).append("/").append(DATABASE).toString());
                config.setUsername(LOCAL_U);
                config.setPassword(LOCAL_P);
            }
        } catch (Exception ex) {
            // A driver class that fails to load is only logged, and the pool below is still built
            // with whatever was set.
            LOGGER.log(Level.SEVERE, null, ex);
        }
        // Times are in milliseconds: 1000*60*1 = 60000, or one minute, to wait for a connection;
        // five minutes idle before a connection is retired; thirty minutes of total lifetime.
        config.setMaximumPoolSize(100);
        config.setMinimumIdle(5);
        config.setConnectionTimeout(1000 * 60 * 1);
        config.setIdleTimeout(1000 * 60 * 5);
        config.setMaxLifetime(1000 * 60 * 30);
        HikariDataSource dataSource = new HikariDataSource(config);
        // Stored under the same key that getPrdConnection and closePool read.
        servletContext.setAttribute("C0NN_P001", dataSource);
        return dataSource;
    }

    public static Connection getPrdConnection(ServletRequest sreq) throws Exception {
        ServletContext servletContext = sreq.getServletContext();
        HikariDataSource dataSource = (HikariDataSource) servletContext.getAttribute("C0NN_P001");
        // If the listener did not build the pool, or closePool has removed it, the first request
        // builds one here.
        if (dataSource == null) dataSource = createPool(servletContext);
        return dataSource.getConnection();
    }

    public static void closePool(ServletContext servletContext) {
        HikariDataSource dataSource = (HikariDataSource) servletContext.getAttribute("C0NN_P001");
        if (dataSource != null) {
            dataSource.close();
            // Clearing the attribute lets a later getPrdConnection build a fresh pool instead of
            // reaching the closed one.
            servletContext.setAttribute("C0NN_P001", null);
        }
    }

    /**
     * Null-tolerant close that logs instead of rethrowing, so it can sit in a finally block
     * without replacing an earlier exception.
     */
    public static void close(AutoCloseable ac) {
        try {
            if (ac != null) ac.close();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Closing AutoCloseable", ex);
        }
    }

    /**
     * Uses the same environment check as createPool, so this data source and the pool log in with
     * the same account.
     */
    @Override
    public String getPassword() {
        if (SystemProperty.environment.value() == SystemProperty.Environment.Value.Production) return CLOUD_PRD_P;
        return LOCAL_P;
    }

    @Override
    public String getUsername() {
        if (SystemProperty.environment.value() == SystemProperty.Environment.Value.Production) return CLOUD_PRD_U;
        return LOCAL_U;
    }

    @Override
    public String getUrl() {
        if (SystemProperty.environment.value() == SystemProperty.Environment.Value.Production) {
            if ("sample-project-dev".equalsIgnoreCase(ServiceOptions.getDefaultProjectId())) {
                return new StringBuilder("jdbc:google:mysql://sample-project-dev:us-central1:sampledb-dev/").append(DATABASE).toString();
            }else {
                return new StringBuilder("jdbc:google:mysql://sample-project-prd:us-central1:sampledb-prd/").append(DATABASE).toString();
            }
        } else {
            return new StringBuilder("jdbc:mysql://").append(LOCAL_HOST).append(":").append(LOCAL_PORT).append("/").append(DATABASE).toString();
        }
    }

    /**
     * The argument is ignored; the driver is always chosen by environment, matching createPool.
     */
    @Override
    public void setDriverClassName(String driverClassName) {
        if (SystemProperty.environment.value() == SystemProperty.Environment.Value.Production) {
            super.setDriverClassName("com.mysql.jdbc.GoogleDriver");
        } else {
            super.setDriverClassName("com.mysql.cj.jdbc.Driver");
        }
    }

}
