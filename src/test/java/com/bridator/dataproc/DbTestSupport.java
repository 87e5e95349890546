/*
 * Base class for database tests. Once per test class it starts the Spring context, runs
 * sql/schema.sql against the context's DataSource, and keeps a JdbcTemplate. Before each test it
 * truncates every table in the current schema, and row() inserts fixture rows.
 */
package com.bridator.dataproc;

import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.BeforeClass;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

import com.bridator.dataproc.common.util.AppCtxUtil;
import com.bridator.dataproc.common.util.SpringUtil;

/**
 * 测试基类：像各 main 一样先启动 Spring 上下文，载入表结构，每个测试前清空所有表
 */
public abstract class DbTestSupport {

	protected static JdbcTemplate jdbc;

	@BeforeClass
	public static void startContext() {
		SpringUtil.getBean("jdbcOperation");
		DataSource dataSource = AppCtxUtil.getCtx().getBean(DataSource.class);
		new ResourceDatabasePopulator(new ClassPathResource("sql/schema.sql")).execute(dataSource);
		jdbc = new JdbcTemplate(dataSource);
	}

	@Before
	public void clearTables() {
		// pg_tables and current_schema() are PostgreSQL catalog features.
		List<String> tables = jdbc.queryForList("select tablename from pg_tables where schemaname = current_schema()", String.class);
		// A single statement truncates all tables together, so foreign keys between them do not
		// block it.
		jdbc.execute("truncate table " + String.join(",", tables));
	}

	/**
	 * 插入一行：columns 为逗号分隔的列名，values 依次对应
	 */
	protected static void row(String table, String columns, Object... values) {
		// One placeholder per value, so three values give "?,?,?", and the column list must name
		// the same number of columns.
		String marks = String.join(",", Collections.nCopies(values.length, "?"));
		jdbc.update("insert into " + table + " (" + columns + ") values (" + marks + ")", values);
	}
}
