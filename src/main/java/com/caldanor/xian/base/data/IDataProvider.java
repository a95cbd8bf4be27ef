/*
 * Serves four notice cache tables in one SQLite database through a ContentProvider, picking the
 * table from the content URI. A static UriMatcher gives codes 1 to 4 to the four paths under the
 * com.caldanor.weihai authority. getTableName turns that code into a table name, which insert,
 * query, update and delete all pass straight to the database. onCreate builds the nested
 * DatabaseHelper, which owns the schema: it creates the four tables on a fresh install and adds
 * the CODE column when upgrading from version 1. The selection, projection and sort order that
 * callers supply go to SQLiteDatabase unchanged.
 */
package com.caldanor.xian.base.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class IDataProvider extends ContentProvider {

	/**
	 * Each public URI matches one of the paths registered in the static block below, so callers
	 * pick a table by passing the matching URI.
	 */
	public static final Uri uriGovNotice = Uri.parse("content://com.caldanor.weihai/CACHE_SYS_NOTICE_GOV");
	public static final Uri uriSysNotice = Uri.parse("content://com.caldanor.weihai/CACHE_SYS_NOTICE_SYS");
	public static final Uri uriPersNotice = Uri.parse("content://com.caldanor.weihai/CACHE_SYS_NOTICE_PERS");
	public static final Uri uriOpsNotice = Uri.parse("content://com.caldanor.weihai/CACHE_SYS_NOTICE_OPS");
	
	/**
	 * Filled once in the static block; a registered path matches to 1-4, and any other URI gives
	 * NO_MATCH (-1).
	 */
	public static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	static{
		uriMatcher.addURI("com.caldanor.weihai", "CACHE_SYS_NOTICE_GOV", 1);
		uriMatcher.addURI("com.caldanor.weihai", "CACHE_SYS_NOTICE_SYS", 2);
		uriMatcher.addURI("com.caldanor.weihai", "CACHE_SYS_NOTICE_PERS", 3);
		uriMatcher.addURI("com.caldanor.weihai", "CACHE_SYS_NOTICE_OPS", 4);
	}
	
	/**
	 * Set in onCreate, which Android runs before routing any query or write to the provider, so
	 * the CRUD methods use it without a null check.
	 */
	public DatabaseHelper dbHelper;
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Returns the count of deleted rows as reported by SQLiteDatabase.
		return this.dbHelper.getWritableDatabase().delete(getTableName(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	public String getTableName(Uri uri){
		String table = null;
		switch (uriMatcher.match(uri)) {
		case 2:
			table = "CACHE_SYS_NOTICE_SYS";
			break;
		case 3:
			table = "CACHE_SYS_NOTICE_PERS";
			break;
		case 4:
			table = "CACHE_SYS_NOTICE_OPS";
			break;
		default:
			table = "CACHE_SYS_NOTICE_GOV";
			break;
		}
		return table;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = getTableName(uri);
		// The row id from insert is not used; the caller gets back the URI it passed in.
		this.dbHelper.getWritableDatabase().insert(table, null, values);
		return uri;
	}
	
	@Override
	public boolean onCreate() {
		// A null factory means the default cursor factory; the database file is opened only on the
		// first getWritableDatabase call.
		this.dbHelper = new DatabaseHelper(getContext(), null);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,String[] selectionArgs, String sortOrder) {
		// Reads also go through getWritableDatabase, and groupBy and having are always null.
		return this.dbHelper.getWritableDatabase().query(getTableName(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,String[] selectionArgs) {
		return this.dbHelper.getWritableDatabase().update(getTableName(uri), values, selection, selectionArgs);
	}
	
	public static class DatabaseHelper extends SQLiteOpenHelper {
		
		private static final String DB_NAME = "icityapp.db";
		/**
		 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored and the new version
		 * on the next open.
		 */
		private static final int DB_VERSION = 2;
		
		public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
			super(context, DB_NAME, factory, DB_VERSION);
		}
		
		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when no database file exists yet. The tables it creates already include
			// CODE, so a fresh install never goes through addCodeColumns.
			createTables(db);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 版本1升级到版本2时为各表添加CODE列
			if (oldVersion == 1 && newVersion == 2) {
				// SQLite rejects ADD for a column that already exists, so this suits only
				// version-1 tables, which lack CODE; other version pairs leave the schema
				// untouched.
				addCodeColumns(db);
			} 
		}
		
		/**
		 * Runs one ALTER per execSQL call, because execSQL takes a single statement; the builder
		 * is cleared between them. The added CODE column has no declared type.
		 */
		void addCodeColumns(SQLiteDatabase db) {
			StringBuilder update = new StringBuilder();
			update.append("ALTER TABLE CACHE_SYS_NOTICE_GOV ADD CODE");
			db.execSQL(update.toString());
			update.delete(0, update.length());
			update.append("ALTER TABLE CACHE_SYS_NOTICE_PERS ADD CODE");
			db.execSQL(update.toString());
			update.delete(0, update.length());
			update.append("ALTER TABLE CACHE_SYS_NOTICE_OPS ADD CODE");
			db.execSQL(update.toString());
			update.delete(0, update.length());
			update.append("ALTER TABLE CACHE_SYS_NOTICE_SYS ADD CODE");
			db.execSQL(update.toString());
		}
		
		/**
		 * Each table gets the autoincrement _id plus the same thirteen TEXT columns. Emptying the
		 * builder with delete(0, length) after each execSQL keeps the statements from running
		 * together.
		 */
		void createTables(SQLiteDatabase db) {
			StringBuilder create = new StringBuilder();
			create.append("CREATE TABLE CACHE_SYS_NOTICE_GOV( ");
			// _id is the key column name that Android's CursorAdapter requires.
			create.append("_id integer primary key autoincrement ");
			create.append(",MSG_ID TEXT");
			create.append(",PHONE TEXT");
			create.append(",TYPE TEXT");
			create.append(",OPEN TEXT");
			create.append(",NAME TEXT");
			create.append(",URL TEXT");
			create.append(",NEWSID TEXT");
			create.append(",CODE TEXT");
			create.append(",ISREAD TEXT");
			create.append(",ALERT TEXT");
			create.append(",msgtitle TEXT");
			create.append(",receivetime TEXT");
			create.append(",PUSHTIME TEXT");
			create.append(" );");
			db.execSQL(create.toString());
			create.delete(0, create.length());
			create.append("CREATE TABLE CACHE_SYS_NOTICE_PERS( ");
			create.append("_id integer primary key autoincrement ");
			create.append(",MSG_ID TEXT");
			create.append(",PHONE TEXT");
			create.append(",TYPE TEXT");
			create.append(",OPEN TEXT");
			create.append(",NAME TEXT");
			create.append(",URL TEXT");
			create.append(",NEWSID TEXT");
			create.append(",CODE TEXT");
			create.append(",ISREAD TEXT");
			create.append(",ALERT TEXT");
			create.append(",msgtitle TEXT");
			create.append(",receivetime TEXT");
			create.append(",PUSHTIME TEXT");
			create.append(" );");
			db.execSQL(create.toString());
			create.delete(0, create.length());
			create.append("CREATE TABLE CACHE_SYS_NOTICE_OPS( ");
			create.append("_id integer primary key autoincrement ");
			create.append(",MSG_ID TEXT");
			create.append(",PHONE TEXT");
			create.append(",TYPE TEXT");
			create.append(",OPEN TEXT");
			create.append(",NAME TEXT");
			create.append(",URL TEXT");
			create.append(",NEWSID TEXT");
			create.append(",CODE TEXT");
			create.append(",ISREAD TEXT");
			create.append(",ALERT TEXT");
			create.append(",msgtitle TEXT");
			create.append(",receivetime TEXT");
			create.append(",PUSHTIME TEXT");
			create.append(" );");
			db.execSQL(create.toString());
			create.delete(0, create.length());
			create.append("CREATE TABLE CACHE_SYS_NOTICE_SYS( ");
			create.append("_id integer primary key autoincrement ");
			create.append(",MSG_ID TEXT");
			create.append(",PHONE TEXT");
			create.append(",TYPE TEXT");
			create.append(",OPEN TEXT");
			create.append(",NAME TEXT");
			create.append(",URL TEXT");
			create.append(",NEWSID TEXT");
			create.append(",CODE TEXT");
			create.append(",ISREAD TEXT");
			create.append(",ALERT TEXT");
			create.append(",msgtitle TEXT");
			create.append(",receivetime TEXT");
			create.append(",PUSHTIME TEXT");
			create.append(" );");
			db.execSQL(create.toString());
		}
	}

}
