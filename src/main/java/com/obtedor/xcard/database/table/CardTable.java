/*
 * Describes the received-card table, which holds one row per card per receiving user. Each row has
 * contact fields, list fields flattened into text, and two yes/no flags. getInstance lazily
 * creates one shared CardTable. getCreateTblSql delegates to the protected
 * getCreateTblSql(String), so a subclass can build the same columns under another table name, as
 * PrivateCardTable does. getInsertValue maps a CardModel into a ContentValues row and fills the
 * receiver column from CardDBManager.lastUserID rather than from the model, so that static value
 * decides which user a row is filed under.
 */
package com.obtedor.xcard.database.table;

import android.content.ContentValues;
import android.util.Log;

import com.obtedor.xcard.database.manager.CardDBManager;
import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.util.ChineseSpellUtil;
import com.ralbera.middleware.sqlite.BaseTbl;
import com.ralbera.middleware.util.StringUtil;

/**
 * 名片库的数据库操作,封装了名片各个字段(ID, 卡类型, 模板id, logo, 名字, 职位, 公司名称, 部门, 地址(国家,省,市,详细地址)
 * 邮编, 手机, 座机, 传真, 电子邮箱, QQ, MSN, 新浪微博, 个人网站)
 **/
public class CardTable extends BaseTbl
{

    /**
     * Subclasses hide this with their own TBL_NAME, but code inside CardTable that names TBL_NAME
     * directly always gets "card". That is why PrivateCardTable overrides both getTblName and
     * getCreateTblSql.
     */
    public static final String TBL_NAME = "card";

    /* 所属用户ID key */
    public static final String KEY_USER_ID = "user_id";
    /* 所属接收人ID key */
    public static final String KEY_RECEIVER_USER_ID = "receiver_userId";
    /* 卡片版本号 key */
    public static final String KEY_VERSION = "version";
    /* 卡片ID key */
    public static final String KEY_ID = "id";
    /* 卡类型key */
    public static final String KEY_CARD_TYPE = "card_type";
    /* 名片模板ID key */
    public static final String KEY_TEMPLATE_ID = "template_id";
    /* 公司名片logo key */
    public static final String KEY_LOGO = "logo";
    /* 姓名key */
    public static final String KEY_NAME = "name";
    /* 姓名首字母拼写 key */
    public static final String KEY_NAME_SPELL = "name_spell";
    /* 职位key */
    public static final String KEY_TITLE = "title";
    /* 公司名key */
    public static final String KEY_COMAPNAY_NAME = "company_name";
    /* 所属部门key */
    public static final String KEY_DEPARTMENT = "dept";
    /* 国家 key */
    public static final String KEY_ADDRESS_COUNTRY = "addr_country";
    /* 省份 key */
    public static final String KEY_ADDRESS_PROVINCE = "addr_province";
    /* 城市key */
    public static final String KEY_ADDRESS_CITY = "addr_city";
    /* 详细地址key */
    public static final String KEY_ADDRESS_DETAIL = "addr_detail";
    /* 邮编key */
    public static final String KEY_ZIP_CODE = "zip_code";
    /* 手机号key */
    public static final String KEY_MOBILES = "mobiles";
    /* 座机号key */
    public static final String KEY_TELEPHONES = "telephones";
    /* 传真号 key */
    public static final String KEY_FAXS = "faxs";
    /* 邮箱key */
    public static final String KEY_EMAILS = "emails";
    /* 新浪微博key */
    public static final String KEY_SINA_WEIBO = "sina_weibo";
    /* QQ key */
    public static final String KEY_QQ = "qq";
    /* MSN key */
    public static final String KEY_MSN = "msn";
    /* 个人网站 key */
    public static final String KEY_WEB_PAGE = "web_page";
    /* 是否需要回复 key */
    public static final String KEY_REPLY = "reply";
    /* 新名片标记 key */
    public static final String KEY_NEW_CARD = "new_card";
    /* 公司邮箱 key */
    public static final String KEY_COMPANY_EMAILS = "company_emails";
    /* 公司ID key */
    public static final String KEY_COMPANY_ID = "company_id";

    /**
     * Holds only a CardTable built by this class; PrivateCardTable keeps its own instance field,
     * so the two tables do not share an object.
     */
    private static CardTable mInstance = null;

    public static CardTable getInstance()
    {

        if (mInstance == null)
        {
            mInstance = new CardTable();
        }

        return mInstance;
    }

    /**
     * Protected rather than private so that PrivateCardTable can extend the class.
     */
    protected CardTable()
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
        // Column names here are literals, not the KEY_ constants, so renaming a constant without
        // editing this text makes getInsertValue put into a column the table lacks. The composite
        // key lets the same card id exist once per receiving user; for example, card 7 received by
        // users u1 and u2 is two rows.
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName 
                + " (id INTEGER NOT NULL, receiver_userId TEXT NOT NULL, user_id TEXT, version INTEGER, "
                + "card_type INTEGER, template_id INTEGER, "
                + "logo TEXT, name TEXT, title TEXT, company_name TEXT, dept TEXT, " 
                + "addr_country TEXT, addr_province TEXT, addr_city TEXT, addr_detail TEXT, zip_code TEXT, "
                + "mobiles TEXT, telephones TEXT, faxs TEXT, emails TEXT, "
                + "sina_weibo TEXT, qq TEXT, msn TEXT, web_page TEXT, "
                + "reply TEXT, new_card TEXT, company_emails TEXT, company_id INTEGER, name_spell TEXT, " +
                "PRIMARY KEY(receiver_userId, id ASC) " +//主健由个人id和名片id联合组成
                ")";
        return sql;
    }


    @Override
    public <T> ContentValues getInsertValue(T model)
    {
        if (model == null)
        {
            return null;
        }

        // The cast is outside the try, so a non-CardModel argument throws ClassCastException to
        // the caller.
        CardModel cardModel = (CardModel) model;
        ContentValues newValues = null;

        try
        {
            newValues = new ContentValues();
            if (null == newValues)
            {
                return null;
            }

            newValues.put(KEY_ID, cardModel.mId);
            newValues.put(KEY_USER_ID, cardModel.mUserId);
            newValues.put(KEY_VERSION, cardModel.mVersion);
            newValues.put(KEY_CARD_TYPE, cardModel.mType);
            newValues.put(KEY_TEMPLATE_ID, cardModel.mTemplateId);
            newValues.put(KEY_LOGO, cardModel.mLogo);
            newValues.put(KEY_NAME, cardModel.mName);
            newValues.put(KEY_TITLE, cardModel.mTitle);
            newValues.put(KEY_COMAPNAY_NAME, cardModel.mCompany);
            newValues.put(KEY_DEPARTMENT, cardModel.mDepartment);
            newValues.put(KEY_ADDRESS_COUNTRY, cardModel.mCountry);
            newValues.put(KEY_ADDRESS_PROVINCE, cardModel.mProvince);
            newValues.put(KEY_ADDRESS_CITY, cardModel.mCity);
            newValues.put(KEY_ADDRESS_DETAIL, cardModel.mDetailAddress);
            newValues.put(KEY_ZIP_CODE, cardModel.mZipCode);
            // Each list is flattened by StringUtil.transformListToString into one TEXT value, so a
            // card's mobiles, telephones, faxes and emails each live in a single column, not in
            // separate rows.
            newValues.put(KEY_MOBILES, StringUtil.transformListToString(cardModel.mMoblieList));
            newValues.put(KEY_TELEPHONES, StringUtil.transformListToString(cardModel.mTelephoneList));
            newValues.put(KEY_FAXS, StringUtil.transformListToString(cardModel.mFaxList));
            newValues.put(KEY_EMAILS, StringUtil.transformListToString(cardModel.mEmailList));
            newValues.put(KEY_SINA_WEIBO, cardModel.mSinaWeibo);
            newValues.put(KEY_QQ, cardModel.mQQ);
            newValues.put(KEY_MSN, cardModel.mMSN);
            newValues.put(KEY_WEB_PAGE, cardModel.mWebPage);
            // Booleans are stored as the text "y" or "n", not as 1 or 0, so queries that filter on
            // reply or new_card must compare with these letters.
            if (cardModel.mIsNeedReply)
            {
                newValues.put(KEY_REPLY, "y");
            }
            else
            {
                newValues.put(KEY_REPLY, "n");
            }
            if (cardModel.mIsNewCard)
            {
                newValues.put(KEY_NEW_CARD, "y");
            }
            else
            {
                newValues.put(KEY_NEW_CARD, "n");
            }

            newValues.put(KEY_COMPANY_EMAILS, StringUtil.transformListToString(cardModel.mCoEmailList));
            newValues.put(KEY_COMPANY_ID, cardModel.mCompanyId);
            // The spell column is derived from mName at insert time. The receiver column filled
            // next is read from the static CardDBManager.lastUserID at call time. That value must
            // hold the intended receiver before the insert, because it forms half of the primary
            // key.
            newValues.put(KEY_NAME_SPELL, ChineseSpellUtil.converterToFirstSpell(cardModel.mName));

            //接收目标的个人ID
            newValues.put(KEY_RECEIVER_USER_ID, CardDBManager.lastUserID);
        }
        catch (Exception ex)
        {
            // Any exception while filling the row is logged and becomes a null return, matching
            // the null-model case.
            Log.e("LoveCard Project", "GuideTbl.java" + ",getInsertValue()" + ",exception occure:" + ex.getLocalizedMessage());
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
