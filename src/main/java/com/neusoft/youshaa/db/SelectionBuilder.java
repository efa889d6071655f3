/*
 * Calls to table and where build up state on one instance and return it for chaining. query then
 * hands the table, the AND-joined selection and the collected arguments to SQLiteDatabase.query.
 * Arguments are kept in the order where was called, which must match the order of their ?
 * placeholders.
 */
package com.neusoft.youshaa.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds a query: a table and where clauses joined with AND, their values passed as selection
 * arguments. Empty strings mean "absent".
 */
public class SelectionBuilder {
    private String table;
    private StringBuilder selection = new StringBuilder();
    private List<String> selectionArgs = new ArrayList<String>();

    public SelectionBuilder table(String table) {
        this.table = table;
        return this;
    }

    /**
     * Adds a clause ("?" for each value); an empty clause adds nothing.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (this.selection.length() > 0) {
            this.selection.append(" AND ");
        }
        // Each clause is parenthesised so an OR inside it cannot bind across the AND: where("a=?
        // OR b=?") then where("c=?") gives (a=? OR b=?) AND (c=?).
        this.selection.append("(").append(selection).append(")");
        // A null values array adds no arguments, leaving the list as it was.
        if (selectionArgs != null) {
            Collections.addAll(this.selectionArgs, selectionArgs);
        }
        return this;
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String groupBy, String having, String orderBy, String limit) {
        // With no clauses both selection and arguments are null, so every row of the table
        // matches.
        return db.query(table, columns,
                selection.length() > 0 ? selection.toString() : null,
                selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[selectionArgs.size()]),
                emptyToNull(groupBy), emptyToNull(having), emptyToNull(orderBy), emptyToNull(limit));
    }

    private static String emptyToNull(String value) {
        return TextUtils.isEmpty(value) ? null : value;
    }
}
