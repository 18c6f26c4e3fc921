/*
 * Defines the company table, keyed by the company id taken from the model, with a name and a
 * flattened list of template ids. getInstance lazily creates one shared object, and
 * getCreateTblSql delegates to a protected overload that takes the table name. getInsertValue
 * turns a CompanyModel into a ContentValues row.
 */
package com.obtedor.xcard.database.table;

import android.content.ContentValues;
import android.util.Log;

import com.obtedor.xcard.database.model.CompanyModel;
import com.ralbera.middleware.sqlite.BaseTbl;
import com.ralbera.middleware.util.StringUtil;

/**
 * 
 * @ClassName: CompanyTable
 **/
public class CompanyTable extends BaseTbl 
{

    /**************************** TABLE NAME *****************************/
    public static final String TBL_NAME = "company";
    
    /**************************** TABLE KEY *****************************/
    /* 公司ID key*/
    public static final String KEY_ID = "id";
    /* 公司名称key*/
    public static final String KEY_COMPANY_NAME = "company_name";
    /* 模板ID key*/
    public static final String KEY_TEMPLATE_ID = "company_templateId";

    /**************************** TABLE INSTANCE *****************************/
    private static CompanyTable mInstance = null;

    
    public static CompanyTable getInstance()
    {
	if (mInstance == null)
	{
	    mInstance = new CompanyTable();
	}
	return mInstance;
    }

    protected CompanyTable()
    {
	super();
    }
    
    @Override
    public String getCreateTblSql()
    {
	String sql = getCreateTblSql(TBL_NAME);
	return sql;
    }

    protected String getCreateTblSql(String tableName)
    {
	// id is declared with no type, so SQLite gives it no type affinity and keeps each value in
	// whatever type it was put. company_templateId is TEXT because it holds a list joined into one
	// string.
	String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" 
    	    	+ KEY_ID
    	    	+ " PRIMARY KEY , "
    	    	
                + KEY_COMPANY_NAME
                + " TEXT, "
                
                + KEY_TEMPLATE_ID
                + " TEXT "
                + ")";
	
	return sql;
    }

    @Override
    public <T> ContentValues getInsertValue(T model)
    {

	if (model == null)
	{
	    return null;

	}

	CompanyModel companyModel = (CompanyModel) model;
	ContentValues newValues = null;

	try
	{
	    newValues = new ContentValues();
	    if (null == newValues)
	    {
		return null;
	    }

	    // The key comes straight from mCompanyId, so two models with the same company id map to
	    // the same row key.
	    newValues.put(KEY_ID, companyModel.mCompanyId);
	    newValues.put(KEY_COMPANY_NAME, companyModel.mCompanyName);
	    newValues.put(KEY_TEMPLATE_ID, StringUtil.transformListToString(companyModel.mTemplateId));

	}
	catch (Exception ex)
	{
	    // Failures are logged and reported as a null return.
	    Log.e("XCardNew Project", "CompanyTbl.java" + ",getInsertValue()" + ",exception occure:" + ex.getLocalizedMessage());
	    ex.printStackTrace();
	    newValues = null;
	}

	return newValues;
    }

    @Override
    public String getTblName()
    {
	return TBL_NAME;
    }

}
