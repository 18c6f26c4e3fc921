package com.ralbera.middleware.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Wraps one shared SQLiteDatabase handle. Every data call takes the static lock (outside the
 * calling thread's own transaction) and reopens the handle first if it was closed.
 */
public abstract class BaseDbHelper extends SQLiteOpenHelper {

	public static final int KHH_BAD_VALUE = -1;

	protected SQLiteDatabase mSqLiteDatabase = null;

	public abstract void deleteDb(SQLiteDatabase db);

	public BaseDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		// Opening here runs onCreate or onUpgrade during the super constructor, before subclass
		// fields are initialised.
		mSqLiteDatabase = getReadableDatabase();
	}

	/**
	 * Any version increase drops everything through deleteDb and recreates it, so no data survives
	 * an upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion && db != null) {
			deleteDb(db);

			// 重新建立新版本的数据库
			onCreate(db);
		}
	}

	/**
	 * Returns -1 for a null cursor, a null key or a missing column, which cannot be told apart
	 * from a stored -1. The cursor must already be on a row.
	 */
	public static int getIntegerValue(Cursor cursor, String Key) {
		int iValue = KHH_BAD_VALUE;

		if (cursor != null && Key != null) {
			int iColumnIndex = cursor.getColumnIndex(Key);
			if (KHH_BAD_VALUE != iColumnIndex) {
				iValue = cursor.getInt(iColumnIndex);
			}
		}
		return iValue;
	}

	/**
	 * Returns null for a missing column, the same value as a SQL NULL.
	 */
	public static String getStringValue(Cursor cursor, String Key) {
		String strValue = null;

		if (cursor != null && Key != null) {
			int iColumnIndex = cursor.getColumnIndex(Key);
			if (KHH_BAD_VALUE != iColumnIndex) {
				strValue = cursor.getString(iColumnIndex);
			}
		}
		return strValue;
	}

	public static byte[] getBlobValue(Cursor cursor, String Key) {
		byte[] blobValue = null;
		if (cursor != null && Key != null) {
			int iColumnIndex = cursor.getColumnIndex(Key);
			if (KHH_BAD_VALUE != iColumnIndex) {
				blobValue = cursor.getBlob(iColumnIndex);
			}
		}
		return blobValue;
	}

	// 同步锁
	public static Byte[] KHH_SQLITE_SYNCHRONIZED_LOCK = new Byte[0];

	/**
	 * No lock for a thread inside its own transaction: it holds the one connection, and a thread
	 * that holds the lock while waiting for that connection would otherwise wait for it forever.
	 */
	private Object lock() {
		return (mSqLiteDatabase.isOpen() && mSqLiteDatabase.inTransaction()) ? new Object()
				: KHH_SQLITE_SYNCHRONIZED_LOCK;
	}

	// 数据库接口
	public void execSQL(String sql) {
		// The lock is static, so calls on every helper in the process are serialised, not only
		// calls on this instance.
		if (mSqLiteDatabase != null) {
			synchronized (lock()) {
				boolean bIsOpen = mSqLiteDatabase.isOpen();
				if (!bIsOpen) {
					Log.e("com.ralbera.middleware",
					"BaseDbOperation.java,exeSQL1,db is close by other thread");
					// 取得新的数据库指针
					mSqLiteDatabase = getWritableDatabase();
					if (mSqLiteDatabase == null) {
						Log.e("com.ralbera.middleware",
								"BaseDbOperation.java,exeSQL1,get new db fail");
						return;
					} else {
						Log.e("com.ralbera.middleware",
								"BaseDbOperation.java,exeSQL1,get new db success");
					}
				}
				mSqLiteDatabase.execSQL(sql);
			}
		}
	}

	public void execSQL(String sql, Object[] bindArgs) {
		if (mSqLiteDatabase != null) {
			synchronized (lock()) {
				boolean bIsOpen = mSqLiteDatabase.isOpen();
				if (!bIsOpen) {
					Log.e("com.ralbera.middleware",
					"BaseDbOperation.java,exeSQL2,db is close by other thread");
					// 取得新的数据库指针
					mSqLiteDatabase = getWritableDatabase();
					if (mSqLiteDatabase == null) {
						Log.e("com.ralbera.middleware",
								"BaseDbOperation.java,exeSQL2,get new db fail");
						return;
					} else {
						Log.e("com.ralbera.middleware",
								"BaseDbOperation.java,exeSQL2,get new db success");
					}
				}
				mSqLiteDatabase.execSQL(sql, bindArgs);
			}
		}
	}

	/**
	 * Returns -1 when there is no handle, otherwise the number of deleted rows.
	 */
	public int delete(String table, String whereClause, String[] whereArgs) {
		int iAffectedRows = -1;

		if (mSqLiteDatabase != null) {
			synchronized (lock()) {
				boolean bIsOpen = mSqLiteDatabase.isOpen();
				if (!bIsOpen) {
					Log.e("com.ralbera.middleware",
					"BaseDbOperation.java,delete,db is close by other thread");
					// 取得新的数据库指针
					mSqLiteDatabase = getWritableDatabase();
					if (mSqLiteDatabase == null) {
						Log.e("com.ralbera.middleware",
								"BaseDbOperation.java,delete,get new db fail");
						return iAffectedRows;
					} else {
						Log.e("com.ralbera.middleware",
								"BaseDbOperation.java,delete,get new db success");
					}
				}
				iAffectedRows = mSqLiteDatabase.delete(table, whereClause,
						whereArgs);
			}
		}

		// 返回操作影响到的数据条数
		return iAffectedRows;
	}

	/**
	 * Returns -1 both when there is no handle and when SQLite rejects the row.
	 */
	public long insert(String table, String nullColumnHack,
			ContentValues values) {
		long uRowID = -1;

		if (mSqLiteDatabase != null) {
			synchronized (lock()) {
				boolean bIsOpen = mSqLiteDatabase.isOpen();
				if (!bIsOpen) {
					Log.e("com.ralbera.middleware",
					"BaseDbOperation.java,insert,db is close by other thread");
					// 取得新的数据库指针
					mSqLiteDatabase = getWritableDatabase();
					if (mSqLiteDatabase == null) {
						Log.e("com.ralbera.middleware",
								"BaseDbOperation.java,insert,get new db fail");
						return uRowID;
					} else {
						Log.e("com.ralbera.middleware",
								"BaseDbOperation.java,insert,get new db success");
					}
				}
				uRowID = mSqLiteDatabase.insert(table, nullColumnHack, values);
			}
		}

		// 返回新创建的对象在数据库内的ID
		return uRowID;
	}

	/**
	 * Constraint errors throw SQLException here instead of returning -1.
	 */
	public long insertOrThrow(String table, String nullColumnHack,
			ContentValues values) {
		long uRowID = -1;

		if (mSqLiteDatabase != null) {
			synchronized (lock()) {
				boolean bIsOpen = mSqLiteDatabase.isOpen();
				if (!bIsOpen) {
					Log.e("com.ralbera.middleware",
					"BaseDbOperation.java,insertOrThrow,db is close by other thread");
					// 取得新的数据库指针
					mSqLiteDatabase = getWritableDatabase();
					if (mSqLiteDatabase == null) {
						Log.e("com.ralbera.middleware",
								"BaseDbOperation.java,insertOrThrow,get new db fail");
						return uRowID;
					} else {
						Log.e("com.ralbera.middleware",
								"BaseDbOperation.java,insertOrThrow,get new db success");
					}
				}
				uRowID = mSqLiteDatabase.insertOrThrow(table, nullColumnHack,
						values);
			}
		}

		// 返回新创建的对象在数据库内的ID
		return uRowID;
	}

	/**
	 * The cursor is returned after the lock is released, so reading it is not serialised. The
	 * caller must close it.
	 */
	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		Cursor cursor = null;

		if (mSqLiteDatabase != null) {
			synchronized (lock()) {
				boolean bIsOpen = mSqLiteDatabase.isOpen();
				if (!bIsOpen) {
					Log.e("com.ralbera.middleware",
					"BaseDbOperation.java,query1,db is close by other thread");
					// 取得新的数据库指针
					mSqLiteDatabase = getReadableDatabase();
					if (mSqLiteDatabase == null) {
						Log.e("com.ralbera.middleware",
								"BaseDbOperation.java,query1,get new db fail");
						return null;
					} else {
						Log.e("com.ralbera.middleware",
								"BaseDbOperation.java,query1,get new db success");
					}
				}
				cursor = mSqLiteDatabase.query(table, columns, selection,
						selectionArgs, groupBy, having, orderBy, limit);
			}
		}

		return cursor;
	}

	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		Cursor cursor = null;

		if (mSqLiteDatabase != null) {
			synchronized (lock()) {
				boolean bIsOpen = mSqLiteDatabase.isOpen();
				if (!bIsOpen) {
					Log.e("com.ralbera.middleware",
					"BaseDbOperation.java,query2,db is close by other thread");
					// 取得新的数据库指针
					mSqLiteDatabase = getReadableDatabase();
					if (mSqLiteDatabase == null) {
						Log.e("com.ralbera.middleware",
								"BaseDbOperation.java,query2,get new db fail");
						return null;
					} else {
						Log.e("com.ralbera.middleware",
								"BaseDbOperation.java,query2,get new db success");
					}
				}
				cursor = mSqLiteDatabase.query(table, columns, selection,
						selectionArgs, groupBy, having, orderBy);
			}
		}

		return cursor;
	}

	public Cursor query(boolean distinct, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		Cursor cursor = null;

		if (mSqLiteDatabase != null) {
			synchronized (lock()) {
				boolean bIsOpen = mSqLiteDatabase.isOpen();
				if (!bIsOpen) {
					Log.e("com.ralbera.middleware",
					"BaseDbOperation.java,query3,db is close by other thread");
					// 取得新的数据库指针
					mSqLiteDatabase = getReadableDatabase();
					if (mSqLiteDatabase == null) {
						Log.e("com.ralbera.middleware",
								"BaseDbOperation.java,query3,get new db fail");
						return null;
					} else {
						Log.e("com.ralbera.middleware",
								"BaseDbOperation.java,query3,get new db success");
					}
				}
				cursor = mSqLiteDatabase.query(distinct, table, columns,
						selection, selectionArgs, groupBy, having, orderBy,
						limit);
			}
		}

		return cursor;
	}

	/**
	 * This read reopens with getWritableDatabase, unlike the query methods.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		Cursor cursor = null;

		if (mSqLiteDatabase != null) {
			synchronized (lock()) {
				boolean bIsOpen = mSqLiteDatabase.isOpen();
				if (!bIsOpen) {
					Log.e("com.ralbera.middleware",
					"BaseDbOperation.java,rawQuery,db is close by other thread");
					// 取得新的数据库指针
					mSqLiteDatabase = getWritableDatabase();
					if (mSqLiteDatabase == null) {
						Log.e("com.ralbera.middleware",
								"BaseDbOperation.java,rawQuery,get new db fail");
						return cursor;
					} else {
						Log.e("com.ralbera.middleware",
								"BaseDbOperation.java,rawQuery,get new db success");
					}
				}

				cursor = mSqLiteDatabase.rawQuery(sql, selectionArgs);
			}
		}

		return cursor;
	}

	/**
	 * A row that conflicts on a unique key is replaced. Returns -1 on error or when there is no
	 * handle.
	 */
	public long replace(String table, String nullColumnHack,
			ContentValues initialValues) {
		long uRowID = -1;

		if (mSqLiteDatabase != null) {
			synchronized (lock()) {
				boolean bIsOpen = mSqLiteDatabase.isOpen();
				if (!bIsOpen) {
					Log.e("com.ralbera.middleware",
					"BaseDbOperation.java,replace,db is close by other thread");
					// 取得新的数据库指针
					mSqLiteDatabase = getWritableDatabase();
					if (mSqLiteDatabase == null) {
						Log.e("com.ralbera.middleware",
								"BaseDbOperation.java,replace,get new db fail");
						return uRowID;
					} else {
						Log.e("com.ralbera.middleware",
								"BaseDbOperation.java,replace,get new db success");
					}
				}
				uRowID = mSqLiteDatabase.replace(table, nullColumnHack,
						initialValues);
			}
		}

		// 返回新创建的对象在数据库内的ID
		return uRowID;
	}

	/**
	 * Closing does not clear the handle; the next data call sees it closed and reopens it.
	 */
	public void close() {
		if (mSqLiteDatabase != null) {
			synchronized (KHH_SQLITE_SYNCHRONIZED_LOCK) {
				boolean bIsOpen = mSqLiteDatabase.isOpen();
				if (!bIsOpen) {
					Log.e("com.ralbera.middleware",
					"BaseDbOperation.java,close,db is close by other thread");
				} else {
					mSqLiteDatabase.close();
				}
			}
		}
	}

	/**
	 * Returns the number of changed rows, or -1 when there is no handle.
	 */
	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		int iAffectedRows = -1;

		if (mSqLiteDatabase != null) {
			synchronized (lock()) {
				boolean bIsOpen = mSqLiteDatabase.isOpen();
				if (!bIsOpen) {
					Log.e("com.ralbera.middleware",
					"BaseDbOperation.java,update,db is close by other thread");
					// 取得新的数据库指针
					mSqLiteDatabase = getWritableDatabase();
					if (mSqLiteDatabase == null) {
						Log.e("com.ralbera.middleware",
								"BaseDbOperation.java,update,get new db fail");
						return iAffectedRows;
					} else {
						Log.e("com.ralbera.middleware",
								"BaseDbOperation.java,update,get new db success");
					}
				}
				iAffectedRows = mSqLiteDatabase.update(table, values,
						whereClause, whereArgs);
			}
		}

		return iAffectedRows;
	}

	/**
	 * Transactions do not take the lock. Begin, setTransactionSuccessful and end must be paired on
	 * one thread; ending without marking success rolls the work back.
	 */
	public void beginTransaction() {
		if (mSqLiteDatabase != null) {
			mSqLiteDatabase.beginTransaction();
		}
	}

	public void setTransactionSuccessful() {
		if (mSqLiteDatabase != null) {
			mSqLiteDatabase.setTransactionSuccessful();
		}
	}

	public void endTransaction() {
		if (mSqLiteDatabase != null) {
			mSqLiteDatabase.endTransaction();
		}
	}
}
