/*
 * Stand-in for the transaction server's class (not part of this module): one JDBC connection to the
 * database that the settings db.url, db.user and db.password name. Rows come back as maps keyed by
 * column label with the values as text; a NULL column is left out of the map.
 */
package com.brinofen.database;

import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.Logger;
import com.brinofen.util.HiICSProperty;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class HiDataBaseUtil {
    private static final Logger logger = Logger.getLogger(HiDataBaseUtil.class);
    private final Connection conn;

    public HiDataBaseUtil() throws HiException {
        try {
            conn = DriverManager.getConnection(HiICSProperty.getProperty("db.url", null),
                HiICSProperty.getProperty("db.user", "sa"), HiICSProperty.getProperty("db.password", ""));
            conn.setAutoCommit(false);
        } catch (SQLException e) {
            throw new HiException("SCM00101", e.getMessage(), e);
        }
    }

    public List<HashMap<String, String>> execQueryBind(String sql, String[] binds) throws HiException {
        try (PreparedStatement stmt = prepare(sql, Arrays.asList(binds)); ResultSet rs = stmt.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
            while (rs.next()) {
                HashMap<String, String> row = new HashMap<String, String>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    String value = rs.getString(i);
                    if (value != null)
                        row.put(meta.getColumnLabel(i), value);
                }
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new HiException("SCM00101", e.getMessage(), e);
        }
    }

    /** The first row, or an empty map when there is none. */
    public HashMap<String, String> readRecord(String sql) throws HiException {
        List<HashMap<String, String>> rows = execQueryBind(sql, new String[0]);
        return rows.isEmpty() ? new HashMap<String, String>() : rows.get(0);
    }

    public int execUpdateBind(String sql, String[] binds) {
        return execUpdateBind(sql, Arrays.asList(binds));
    }

    /** The count of rows changed, or -1 when the statement fails. */
    public int execUpdateBind(String sql, List<String> binds) {
        try (PreparedStatement stmt = prepare(sql, binds)) {
            return stmt.executeUpdate();
        } catch (SQLException e) {
            logger.error(sql, e);
            return -1;
        }
    }

    private PreparedStatement prepare(String sql, List<String> binds) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        for (int i = 0; i < binds.size(); i++)
            stmt.setString(i + 1, binds.get(i));
        return stmt;
    }

    public void commit() throws HiException {
        try {
            conn.commit();
        } catch (SQLException e) {
            throw new HiException("SCM00101", e.getMessage(), e);
        }
    }

    public void rollback() throws HiException {
        try {
            conn.rollback();
        } catch (SQLException e) {
            throw new HiException("SCM00101", e.getMessage(), e);
        }
    }

    public void close() {
        try {
            conn.close();
        } catch (SQLException e) {
            logger.error("close", e);
        }
    }
}
