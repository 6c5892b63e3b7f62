/*
 * Stores and lists names in the single-column table1 through NameDatabaseHelper's writable
 * database. Insert and delete use statements compiled once in the constructor and rebound to a new
 * value on each call.
 */
package com.dalvodex.wallpapers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public class NameDatabase {

    private Context context;
    private SQLiteDatabase database;
    private SQLiteStatement insertStatement;
    private SQLiteStatement deleteStatement;

    public NameDatabase(Context context) {
	this.context = context;
	NameDatabaseHelper nameHelper = new NameDatabaseHelper(this.context);
	this.database = nameHelper.getWritableDatabase();
	this.insertStatement = database
		.compileStatement("insert into table1(name) values (?)");
	this.deleteStatement = database
		.compileStatement("delete from table1 where name = (?)");
    }

    public long addName(String name) {
	this.insertStatement.bindString(1, name);
	// executeInsert returns the new row id, or -1 if the insert fails.
	return this.insertStatement.executeInsert();
    }

    public List getNames() {
	List records = new ArrayList();
	// Ordered by name descending, which is reverse alphabetical rather than insertion order.
	Cursor cursor = database.query("table1", new String[] { "name" },
		null, null, null, null, "name desc");
	if (cursor.moveToFirst()) {
	    do {
		records.add(cursor.getString(0));
	    } while (cursor.moveToNext());
	}
	if (cursor != null && !cursor.isClosed())
	    cursor.close();
	return records;
    }

    public long removeName(String adress) {
	// Deletes every row with that name; the result is always 1 however many rows went.
	this.deleteStatement.bindString(1, adress);
	this.deleteStatement.execute();
	return 1;
    }

}
