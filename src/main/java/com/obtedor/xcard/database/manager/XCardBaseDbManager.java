/*
 * Hands the shared XCardDbHelper singleton to BaseDbManager, so the managers extending this class
 * use one database helper; null when no context was given.
 */
package com.obtedor.xcard.database.manager;

import android.content.Context;

import com.obtedor.xcard.database.XCardDbHelper;
import com.ralbera.middleware.sqlite.BaseDbHelper;
import com.ralbera.middleware.sqlite.BaseDbManager;

public abstract class XCardBaseDbManager extends BaseDbManager
{
    public XCardBaseDbManager(Context context)
    {
        super(context);
    }

    @Override
    protected BaseDbHelper getDbHelper()
    {
        return mContext == null ? null : XCardDbHelper.getInstance(mContext);
    }
}
