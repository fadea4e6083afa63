/*
 * SQLiteOpenHelper for a single-table database at version 1. Creating the database runs the
 * NewsFeed create statement. A version change in either direction drops that table and creates it
 * again, so any stored rows are lost.
 */
package it.daldelin.worker.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

@Deprecated
public class Database extends SQLiteOpenHelper
{
	/**
	 * Changing this number makes the helper call onUpgrade or onDowngrade on the next open, which
	 * clears the newsfeed table.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "Trenkwalder.db";

	private static final String SQL_CREATE_TABLES = Tables.NewsFeed.SQL_CREATE;
	private static final String SQL_DELETE_TABLES = Tables.NewsFeed.SQL_DELETE;

	public Database(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(SQL_CREATE_TABLES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL(SQL_DELETE_TABLES);
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// A downgrade reuses the upgrade path: drop the table, then create it empty.
		onUpgrade(db, oldVersion, newVersion);
	}
}
