package com.ralbera.middleware.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 功能描述：数据表操作基类，通过getDbHelper取得的BaseDbHelper读写各表
 */
public abstract class BaseDbManager
{
	/**
	 * Turns the row the cursor is on into one list element. query and rawQuery move the cursor;
	 * handlers only read it.
	 */
	public static interface QueryHandler
	{
		public <T> T handle(Cursor cursor);
	}

	/**
	 * Held by a thread from beginTransaction to endTransaction and around every other call. The
	 * helper's calls take its lock but its transactions don't, so without this a call on another
	 * thread could hold the helper's lock while it waits for the transaction's connection, and the
	 * transaction wait for that lock.
	 */
	private static final ReentrantLock KHH_TRANSACTION_LOCK = new ReentrantLock();

	protected Context mContext = null;
	protected BaseDbHelper mDbHelper = null;

	public BaseDbManager(Context context)
	{
		// getDbHelper reads mContext, so it is set first.
		mContext = context;
		mDbHelper = getDbHelper();
	}

	protected abstract BaseDbHelper getDbHelper();

	/**
	 * Returns the new row id, or -1 on failure.
	 */
	protected <T> long insert(BaseTbl tbl, T model)
	{
		ContentValues values = null;
		try
		{
			values = null == tbl ? null : tbl.getInsertValue(model);
		}
		catch(Exception e)
		{
			Log.e("com.ralbera.middleware", "BaseDbManager.java,insert(),exception occur:" + e.getLocalizedMessage());
		}
		return insert(tbl, values);
	}

	protected long insert(BaseTbl tbl, ContentValues values)
	{
		if(mDbHelper == null || tbl == null || values == null)
		{
			return -1;
		}
		KHH_TRANSACTION_LOCK.lock();
		try
		{
			return mDbHelper.insert(tbl.getTblName(), null, values);
		}
		catch(Exception e)
		{
			Log.e("com.ralbera.middleware", "BaseDbManager.java,insert(),exception occur:" + e.getLocalizedMessage());
		}
		finally
		{
			KHH_TRANSACTION_LOCK.unlock();
		}
		return -1;
	}

	/**
	 * True when the delete ran, even if no row matched.
	 */
	protected boolean delete(BaseTbl tbl, String where, String[] args)
	{
		if(mDbHelper == null || tbl == null)
		{
			return false;
		}
		KHH_TRANSACTION_LOCK.lock();
		try
		{
			return mDbHelper.delete(tbl.getTblName(), where, args) >= 0;
		}
		catch(Exception e)
		{
			Log.e("com.ralbera.middleware", "BaseDbManager.java,delete(),exception occur:" + e.getLocalizedMessage());
		}
		finally
		{
			KHH_TRANSACTION_LOCK.unlock();
		}
		return false;
	}

	/**
	 * Returns the number of changed rows, or -1 on failure.
	 */
	protected int update(BaseTbl tbl, ContentValues values, String where, String[] args)
	{
		if(mDbHelper == null || tbl == null || values == null)
		{
			return -1;
		}
		KHH_TRANSACTION_LOCK.lock();
		try
		{
			return mDbHelper.update(tbl.getTblName(), values, where, args);
		}
		catch(Exception e)
		{
			Log.e("com.ralbera.middleware", "BaseDbManager.java,update(),exception occur:" + e.getLocalizedMessage());
		}
		finally
		{
			KHH_TRANSACTION_LOCK.unlock();
		}
		return -1;
	}

	protected <T> List<T> query(BaseTbl tbl, String[] columns, String selection, String[] args, QueryHandler handler)
	{
		return query(tbl, columns, selection, args, null, null, null, handler);
	}

	/**
	 * One element per row, in cursor order. Returns null on failure.
	 */
	protected <T> List<T> query(BaseTbl tbl, String[] columns, String selection, String[] args,
			String groupBy, String having, String orderBy, QueryHandler handler)
	{
		if(mDbHelper == null || tbl == null || handler == null)
		{
			return null;
		}
		Cursor cursor = null;
		KHH_TRANSACTION_LOCK.lock();
		try
		{
			cursor = mDbHelper.query(tbl.getTblName(), columns, selection, args, groupBy, having, orderBy);
			return handleRows(cursor, handler);
		}
		catch(Exception e)
		{
			Log.e("com.ralbera.middleware", "BaseDbManager.java,query(),exception occur:" + e.getLocalizedMessage());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
			KHH_TRANSACTION_LOCK.unlock();
		}
		return null;
	}

	protected <T> List<T> rawQuery(String sql, String[] args, QueryHandler handler)
	{
		if(mDbHelper == null || sql == null || handler == null)
		{
			return null;
		}
		Cursor cursor = null;
		KHH_TRANSACTION_LOCK.lock();
		try
		{
			cursor = mDbHelper.rawQuery(sql, args);
			return handleRows(cursor, handler);
		}
		catch(Exception e)
		{
			Log.e("com.ralbera.middleware", "BaseDbManager.java,rawQuery(),exception occur:" + e.getLocalizedMessage());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
			KHH_TRANSACTION_LOCK.unlock();
		}
		return null;
	}

	private <T> List<T> handleRows(Cursor cursor, QueryHandler handler)
	{
		if(cursor == null)
		{
			return null;
		}
		List<T> list = new ArrayList<T>();
		while(cursor.moveToNext())
		{
			T item = handler.handle(cursor);
			list.add(item);
		}
		return list;
	}

	public void beginTransaction()
	{
		KHH_TRANSACTION_LOCK.lock();
		if(mDbHelper != null)
		{
			mDbHelper.beginTransaction();
		}
	}

	public void setTransactionSuccessful()
	{
		if(mDbHelper != null)
		{
			mDbHelper.setTransactionSuccessful();
		}
	}

	public void endTransaction()
	{
		try
		{
			if(mDbHelper != null)
			{
				mDbHelper.endTransaction();
			}
		}
		finally
		{
			if(KHH_TRANSACTION_LOCK.isHeldByCurrentThread())
			{
				KHH_TRANSACTION_LOCK.unlock();
			}
		}
	}
}
