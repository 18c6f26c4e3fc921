/*
 * Describes one table to BaseDbManager: its name, the SQL that creates it, and the insert values
 * for a model.
 */
package com.ralbera.middleware.sqlite;

import android.content.ContentValues;

/**
 * 功能描述：数据表基类，给出表名、建表语句和一条记录的插入值
 */
public abstract class BaseTbl
{
	public abstract String getTblName();
	public abstract String getCreateTblSql();
	/** Returns null for a null model. */
	public abstract <T> ContentValues getInsertValue(T model);
}
