/*
 * Declares a service that runs an SQL string against a database URL and returns the result as a
 * Hutool JSON array.
 */
package com.evravex.ipfcst.monitor.service;

import cn.hutool.json.JSONArray;

import java.sql.SQLException;

public interface DBService {
	JSONArray exeSql(String url, String sql) throws ClassNotFoundException, SQLException ;
}
