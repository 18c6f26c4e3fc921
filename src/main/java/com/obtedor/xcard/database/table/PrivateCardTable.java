package com.obtedor.xcard.database.table;

/**
 * 私有名片库的数据库操作,字段与CardTable相同
 * 
 **/
public final class PrivateCardTable extends CardTable
{

    /**************************** TABLE NAME *****************************/
    public static final String TBL_NAME = "private_card";

    /**************************** TABLE INSTANCE *****************************/
    private static PrivateCardTable mInstance = null;
    
    /**
     * Declared to return CardTable so it hides CardTable.getInstance() with a compatible
     * signature. Both this and getPrivateInstance return the one private_card instance, which is
     * separate from CardTable's.
     */
    public static CardTable getInstance()
    {
	return getPrivateInstance();
    }

    public static PrivateCardTable getPrivateInstance()
    {

	if (mInstance == null)
	{
	    mInstance = new PrivateCardTable();
	}

	return mInstance;
    }

    protected PrivateCardTable()
    {
	super();
    }

    /**
     * The columns and key are the same as card; only the table name differs.
     */
    @Override
    public String getCreateTblSql()
    {
	String sql = getCreateTblSql(TBL_NAME);
	return sql;
    }

    @Override
    public String getTblName()
    {
	return TBL_NAME;
    }
}
