/*
 * Opens and versions the SQLite file account.db, which holds one bills table named account,
 * through SQLiteOpenHelper. onCreate builds the table and two indexes for a fresh install.
 * onUpgrade runs, in ascending order, every migration step whose threshold exceeds the stored
 * version, so an old database passes through each step in turn. The generic remark columns are
 * reused: remark1 holds the account name, remark2 the deleted flag and remark3 the last upload
 * time. The kept Context serves deleteDatabase and the localized tag string used in one migration.
 */
package cn.evvetra.account.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import cn.evvetra.account.R;
import cn.evvetra.account.util.ConfigData;

public class DBHelper extends SQLiteOpenHelper {

	private Context context;

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion.
	 */
	private static final int DB_VERSION = 6;

	public static final String DB_NAME = "account.db";

	public static final String TB_NAME = "account";

	public static final String TB_INDEX = "query_index";

	public static final String TB_CREATE_INDEX = "query_create_index";

	public static final String TB_ID = "_id";

	public static final String TB_CREATE_TIME = "_create_time";

	public static final String TB_LAST_MODIFY_TIME = "_last_modify_time";

	public static final String TB_ACCOUNT_TIME = "_account_time";

	public static final String TB_SHOW_TIME = "_show_time";

	public static final String TB_MONEY = "_money";

	public static final String TB_DESCRIPTION = "_discription";

	public static final String TB_TAG = "_tag";

	public static final String TB_ACCOUNT_NAME = "_remark1";

	/** 标记是否是已经删除的账单 */
	public static final String TB_HAS_DELETED = "_remark2";

	/** 记录条目最近一次上传的时间 */
	public static final String TB_SERVICE_UPLOAD_TIME = "_remark3";

	public static final String TB_REMARK4 = "_remark4";

	public static final String TB_REMARK5 = "_remark5";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table must exist before the indexes on its columns are created.
		String createTable = getCreateTableString();
		db.execSQL(createTable);
		String createIndex = getCreateIndexString();
		db.execSQL(createIndex);
		String createTimeIndex = getCreateTimeIndexString();
		db.execSQL(createTimeIndex);
	}

	public boolean deleteDatabase() {
		// Removes the whole database file through Context and returns false if it could not be
		// deleted.
		return context.deleteDatabase(DB_NAME);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 1) {// 从0升级到1,版本0为原来的tag格式，为多个tag拼接之后的字符串，而1为只有一个tag
			Cursor c = db.query(TB_NAME, null, null, null, null, null, null);
			// One ContentValues object is reused for every row; each put overwrites the previous
			// row's value for that key.
			ContentValues values = new ContentValues();
			if (c.moveToFirst()) {
				do {
					int itemID = c.getInt(c.getColumnIndex(TB_ID));
					values.put(TB_ID, itemID);
					values.put(TB_CREATE_TIME,
							c.getLong(c.getColumnIndex(TB_CREATE_TIME)));
					values.put(TB_LAST_MODIFY_TIME,
							c.getLong(c.getColumnIndex(TB_LAST_MODIFY_TIME)));
					values.put(TB_ACCOUNT_TIME,
							c.getLong(c.getColumnIndex(TB_ACCOUNT_TIME)));
					values.put(TB_SHOW_TIME,
							c.getString(c.getColumnIndex(TB_SHOW_TIME)));

					// Money moves from a decimal amount to whole cents: 12.34 times 100 is
					// 1233.9999999999998 in double, and Math.round turns it into 1234.
					values.put(TB_MONEY,
							Math.round(c.getDouble(c.getColumnIndex(TB_MONEY)) * 100));
					values.put(TB_DESCRIPTION,
							c.getString(c.getColumnIndex(TB_DESCRIPTION)));

					// Keeps only the first ';'-separated tag, so "a;b" becomes "a"; an empty tag
					// string splits to one empty element and stays empty.
					String[] tempArray = c
							.getString(c.getColumnIndex(TB_TAG)).split(";");
					String temp = "";
					if (tempArray.length > 0) {
						temp = tempArray[0];
					}
					values.put(TB_TAG, temp);
					db.update(TB_NAME, values, TB_ID + "=?",
							new String[] { String.valueOf(itemID) });
				} while (c.moveToNext());
			}
			if (!c.isClosed()) {
				c.close();
			}
		}
		if (oldVersion < 2) { // 从1升级到2
			StringBuilder sqlString = new StringBuilder();
			sqlString.append("update ");
			sqlString.append(TB_NAME);
			sqlString.append(" set ");
			sqlString.append(TB_ACCOUNT_NAME);
			// Replaces NULL account names with the empty string.
			sqlString.append("=''");
			sqlString.append(" where ");
			sqlString.append(TB_ACCOUNT_NAME);
			sqlString.append(" is null");

			db.execSQL(sqlString.toString());
		}
		if (oldVersion < 4) {// 升级到4版本
			// Adds the (account time, account name) index; IF NOT EXISTS keeps this from failing
			// on databases that already have it.
			db.execSQL(getCreateIndexString());

			StringBuilder sqlString = new StringBuilder();
			sqlString.append("update ");
			sqlString.append(TB_NAME);
			sqlString.append(" set ");
			sqlString.append(TB_HAS_DELETED);
			// Marks every row as not deleted, giving the soft-delete column a defined value.
			sqlString.append("=0");
			db.execSQL(sqlString.toString());
		}
		if (oldVersion < 6) {// 升级到6，需要把原来的关于转账的TAG信息更新为新版
			StringBuilder sqlString = new StringBuilder();
			sqlString.append("update ");
			sqlString.append(TB_NAME);
			sqlString.append(" set ");
			sqlString.append(TB_TAG);
			// Rows whose tag equals the localized transfer_tag string get ConfigData.TAG_TRANSFER,
			// a zero upload time and the current time as last modify time. The array below fills
			// the three ? placeholders in that order.
			sqlString.append("=? , ");
			sqlString.append(TB_SERVICE_UPLOAD_TIME);
			sqlString.append("=0 , ");
			sqlString.append(TB_LAST_MODIFY_TIME);
			sqlString.append("=? where ");
			sqlString.append(TB_TAG);
			sqlString.append("=?");
			try {
				db.execSQL(
						sqlString.toString(),
						new String[] {
								ConfigData.TAG_TRANSFER,
								String.valueOf(System.currentTimeMillis()),
								context.getString(R.string.transfer_tag) });
			} catch (SQLiteException e) {
				// A failure here is printed and swallowed, so the remaining steps still run.
				e.printStackTrace();
			}
		}
		// With DB_VERSION at 6, every upgrade reaches this step; IF NOT EXISTS keeps it from
		// failing when the index already exists.
		if (oldVersion < 7) {// 添加创建时间的索引
			db.execSQL(getCreateTimeIndexString());
		}
	}

	private String getCreateIndexString() {
		StringBuilder indexString = new StringBuilder();
		indexString.append("CREATE INDEX IF NOT EXISTS ");
		indexString.append(TB_INDEX);
		indexString.append(" ON ");
		indexString.append(TB_NAME);
		indexString.append(" (");
		indexString.append(TB_ACCOUNT_TIME);
		indexString.append(",");
		indexString.append(TB_ACCOUNT_NAME);
		indexString.append(")");
		return indexString.toString();
	}

	private String getCreateTimeIndexString() {
		StringBuilder indexString = new StringBuilder();
		indexString.append("CREATE INDEX IF NOT EXISTS ");
		indexString.append(TB_CREATE_INDEX);
		indexString.append(" ON ");
		indexString.append(TB_NAME);
		indexString.append(" (");
		indexString.append(TB_CREATE_TIME);
		indexString.append(")");

		return indexString.toString();
	}

	private String getCreateTableString() {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ");
		sb.append(TB_NAME);
		sb.append(" (");
		// 0 id
		sb.append(TB_ID);
		sb.append(" integer primary key autoincrement,");
		// 1 创建时间
		sb.append(TB_CREATE_TIME);
		sb.append(" integer,");
		// 2 最后修改时间
		sb.append(TB_LAST_MODIFY_TIME);
		sb.append(" integer,");
		// 3 账单时间
		sb.append(TB_ACCOUNT_TIME);
		sb.append(" integer,");
		// 4 显示在界面的时间
		sb.append(TB_SHOW_TIME);
		sb.append(" text,");
		// 5 账单金额,以分为单位
		sb.append(TB_MONEY);
		sb.append(" integer,");
		// 6 账单描述
		sb.append(TB_DESCRIPTION);
		sb.append(" text,");
		// 7 账单标签
		sb.append(TB_TAG);
		sb.append(" text,");
		// 8 账户名
		sb.append(TB_ACCOUNT_NAME);
		sb.append(" text,");
		// 9 是否已经被删除
		sb.append(TB_HAS_DELETED);
		// The deleted flag is a text column, which the version 4 migration sets to 0.
		sb.append(" text,");
		// 10 条目的上一次上传时间
		sb.append(TB_SERVICE_UPLOAD_TIME);
		sb.append(" text,");
		// 11 预设
		sb.append(TB_REMARK4);
		sb.append(" text,");
		// 12 预设
		sb.append(TB_REMARK5);
		sb.append(" text)");
		return sb.toString();
	}
}
