/*
 * Checks the database layer against a reachable MySQL server. ConnectionPoolListener must tie a
 * Hikari pool to a servlet context's life, and CloudSQL must back a Spring JdbcTemplate as an
 * ordinary DataSource. Request must also keep its transaction open until finish. getPrdConnection
 * reaches the pool through the request's servlet context, which is why every request here is built
 * on a MockServletContext.
 */
package com.galnero.cloudsql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnero.ajax.Request;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Collections;

import javax.servlet.ServletContextEvent;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;

public class CloudSQLTest {

    @Test
    public void listenerBuildsThePoolAndClosesItWithTheApp() throws Exception {
        MockServletContext context = new MockServletContext();
        ServletContextEvent event = new ServletContextEvent(context);
        new ConnectionPoolListener().contextInitialized(event);
        // Keeping a reference to the pool lets the test see it closed even after the attribute is
        // removed.
        HikariDataSource pool = (HikariDataSource) context.getAttribute("C0NN_P001");
        // try-with-resources closes the connection before the context is torn down.
        try (Connection connection = CloudSQL.getPrdConnection(new MockHttpServletRequest(context))) {
            assertTrue(connection.createStatement().executeQuery("SELECT 1").next());
        }
        // A fresh listener instance is enough to tear down, so the pool is found through the
        // context and not held by the listener object.
        new ConnectionPoolListener().contextDestroyed(event);
        assertTrue(pool.isClosed());
        assertNull(context.getAttribute("C0NN_P001"));
    }

    @Test
    public void cloudSqlServesAsDataSource() {
        // Built with the no-argument constructor outside any servlet context, yet it still answers
        // SELECT 1 through JdbcTemplate.
        CloudSQL dataSource = new CloudSQL();
        dataSource.setDriverClassName("com.mysql.cj.jdbc.Driver");
        assertEquals(Integer.valueOf(1), new JdbcTemplate(dataSource).queryForObject("SELECT 1", Integer.class));
    }

    @Test
    public void requestKeepsOnlyWorkThatFinishCommitted() throws Exception {
        CloudSQL dataSource = new CloudSQL();
        dataSource.setDriverClassName("com.mysql.cj.jdbc.Driver");
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        // IF NOT EXISTS together with the DELETE makes the test repeatable: each run starts from
        // an empty table, whatever earlier runs left.
        jdbc.execute("CREATE TABLE IF NOT EXISTS request_work (text VARCHAR(20))");
        jdbc.execute("DELETE FROM request_work");
        MockServletContext context = new MockServletContext();
        // Each pass uses a fresh Request, so each insert runs on its own connection and
        // transaction.
        for (String text : new String[] {"finished", "unfinished"}) {
            Request request = new Request(new MockHttpServletRequest(context));
            PreparedStatement insert = request.getConnection().prepareStatement("INSERT INTO request_work VALUES (?)");
            insert.setString(1, text);
            insert.executeUpdate();
            // Only the first request commits; the second is closed with its insert still
            // uncommitted.
            if (text.equals("finished")) request.finish();
            request.closeResources();
        }
        CloudSQL.closePool(context);
        // The expected single-element list shows that only the row whose request called finish
        // survived closeResources.
        assertEquals(Collections.singletonList("finished"), jdbc.queryForList("SELECT text FROM request_work", String.class));
    }
}
