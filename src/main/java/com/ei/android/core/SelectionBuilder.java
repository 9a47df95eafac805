/*
 * Builds the table and WHERE clause for one provider call. table and where calls chain, and query,
 * update or delete then apply the collected clause and arguments to the given database. table must
 * be set before any of the three runs.
 */
package com.ei.android.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Collects a table and WHERE clauses for one provider call. Each where() is joined to the others
 * with AND, and its arguments follow the earlier ones in placeholder order.
 */
public class SelectionBuilder {

	private String table;
	private final StringBuilder selection = new StringBuilder();
	private final ArrayList<String> selectionArgs = new ArrayList<String>();

	public SelectionBuilder table(String table) {
		this.table = table;
		return this;
	}

	/**
	 * An empty selection adds nothing, so a caller's null selection keeps the URI's own filter.
	 */
	public SelectionBuilder where(String selection, String... selectionArgs) {
		if (TextUtils.isEmpty(selection)) {
			return this;
		}
		if (this.selection.length() > 0) {
			this.selection.append(" AND ");
		}
		// Example: where("a=?", "1") then where("b=?", "2") gives (a=?) AND (b=?) with arguments
		// [1, 2]. The brackets keep an OR inside one clause from mixing with the AND.
		this.selection.append("(").append(selection).append(")");
		if (selectionArgs != null) {
			Collections.addAll(this.selectionArgs, selectionArgs);
		}
		return this;
	}

	public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
		return db.query(table, columns, getSelection(), getSelectionArgs(), null, null, orderBy);
	}

	public int update(SQLiteDatabase db, ContentValues values) {
		return db.update(table, values, getSelection(), getSelectionArgs());
	}

	public int delete(SQLiteDatabase db) {
		return db.delete(table, getSelection(), getSelectionArgs());
	}

	private String getSelection() {
		// Null when no clause was added, which SQLiteDatabase treats as all rows.
		return selection.length() == 0 ? null : selection.toString();
	}

	private String[] getSelectionArgs() {
		// An empty array when no arguments were given.
		return selectionArgs.toArray(new String[selectionArgs.size()]);
	}
}
