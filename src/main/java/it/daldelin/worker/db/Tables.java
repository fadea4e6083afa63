/*
 * Holds the schema strings for the newsfeed table: the create and drop SQL and the column list
 * used for queries. The Database helper builds its tables from these constants, so the column
 * names here must match what the helper creates.
 */
package it.daldelin.worker.db;

import android.provider.BaseColumns;

@Deprecated
public final class Tables
{
	private static final String TEXT_TYPE = " TEXT";
	private static final String COMMA_SEP = ",";

	public static abstract class NewsFeed implements BaseColumns
	{
		public static final String TABLE_NAME = "newsfeed";
		public static final String COL_ID_NEWS_FEED = "id_news_feed";
		public static final String COL_TITOLO = "titolo";
		public static final String COL_MESSAGGIO = "messaggio";

		/**
		 * Builds "CREATE TABLE newsfeed (_id INTEGER PRIMARY KEY,id_news_feed INTEGER,titolo
		 * TEXT,messaggio TEXT )", using _ID from BaseColumns.
		 */
		public static final String SQL_CREATE =
			"CREATE TABLE " + TABLE_NAME + " (" +
			_ID + " INTEGER PRIMARY KEY," +
			COL_ID_NEWS_FEED + " INTEGER" + COMMA_SEP +
			COL_TITOLO + TEXT_TYPE + COMMA_SEP +
			COL_MESSAGGIO + TEXT_TYPE +
			" )";

		public static final String SQL_DELETE =
			"DROP TABLE IF EXISTS " + TABLE_NAME;

		/**
		 * Lists the columns in the same order as the create statement; use it as a projection to
		 * fetch all four.
		 */
		public static final String[] ALL_COLUMNS =
			{
				_ID,
				COL_ID_NEWS_FEED,
				COL_TITOLO,
				COL_MESSAGGIO
			};
	}
}
