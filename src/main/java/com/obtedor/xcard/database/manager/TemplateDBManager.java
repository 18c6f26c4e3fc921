/*
 * Stores card templates and their attribute rows, keeping the two tables in step: each write to a
 * template row is followed by the matching writes to its attribute rows, and each template read
 * pulls its attributes with a second query. Access goes through a lazily created singleton holding
 * the template table, the attribute table and UserPreferences. Listing accepts templates owned by
 * 0 and by the last logged-in user. syncTemplats applies an incoming list, deleting, updating or
 * inserting each template by its version and whether its id is stored.
 */
package com.obtedor.xcard.database.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obtedor.xcard.database.model.TemplateAttrModel;
import com.obtedor.xcard.database.model.TemplateModel;
import com.obtedor.xcard.database.table.TemplateAttrTable;
import com.obtedor.xcard.database.table.TemplateTable;
import com.obtedor.xcard.util.UserPreferences;
import com.ralbera.middleware.sqlite.BaseDbHelper;

import java.util.ArrayList;
import java.util.List;

public class TemplateDBManager extends XCardBaseDbManager
{
    private static TemplateDBManager mInstance = null;
    private TemplateTable mTemplateTable = null;
    private TemplateAttrTable mTemplateAttrTable = null;
    private UserPreferences mUserPreferences = null;

    public TemplateDBManager(Context context)
    {
        super(context);
        mTemplateTable = TemplateTable.getInstance();
        mTemplateAttrTable = TemplateAttrTable.getInstance();
        mUserPreferences = UserPreferences.getInstance(context);
    }

    public static TemplateDBManager getInstance(Context context)
    {
        // Created once on the application context; returns null if first called with a null
        // context.
        if (mInstance == null && context != null)
        {
            mInstance = new TemplateDBManager(context.getApplicationContext());
        }
        return mInstance;
    }

    public TemplateModel getTemplate(int tempID)
    {
        String selection = "id = ?";
        String[] selectionArgs = {Integer.toString(tempID)};
        List<TemplateModel> list = query(mTemplateTable, null, selection, selectionArgs, new QueryHandler()
        {
            @Override
            public <T> T handle(Cursor cursor)
            {
                return (T) toModel(cursor);
            }
        });
        // Gives the first matching template with its attributes, or null when no row has that id.
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    private TemplateModel toModel(Cursor cursor)
    {
        // Builds one template from the cursor's current row, then runs a nested query on the
        // attribute table for its id, so reading N templates costs N+1 queries.
        TemplateModel templateModel = cursor == null ? null : new TemplateModel();
        if (templateModel != null)
        {
            templateModel.mId = BaseDbHelper.getIntegerValue(cursor, "id");
            templateModel.mImageUrl = BaseDbHelper.getStringValue(cursor, "image_url");
            templateModel.mOwnerId = BaseDbHelper.getIntegerValue(cursor, "owner_user_id");
            templateModel.mType = BaseDbHelper.getIntegerValue(cursor, "type");
            templateModel.mVersion = BaseDbHelper.getIntegerValue(cursor, "version");
            List<TemplateAttrModel> attrList = getTemplateAttrs(templateModel.mId);
            if (attrList != null && attrList.size() > 0)
            {
                // mAttrList is assigned only when attributes exist; for a template without any it
                // keeps whatever TemplateModel starts it with.
                templateModel.mAttrList = new ArrayList<TemplateAttrModel>(attrList);
            }
        }
        return templateModel;
    }

    public List<TemplateModel> getAllTemplates()
    {
        String selection = "owner_user_id IN ( ? , ? ) ";
        // Owner id "0" and the current user's id are both accepted, so the list mixes templates
        // owned by 0 with the user's own.
        String[] selectionArgs = {"0", Integer.toString(mUserPreferences.GetLastLoginRealUserId())};
        List<TemplateModel> templateList = query(mTemplateTable, null, selection, selectionArgs, new QueryHandler()
        {
            @Override
            public <T> T handle(Cursor cursor)
            {
                return (T) toModel(cursor);
            }
        });
        return templateList;
    }

    private List<TemplateAttrModel> getTemplateAttrs(int tempID)
    {
        String selection = "template_id = ?";
        String[] selectionArgs = {Integer.toString(tempID)};
        List<TemplateAttrModel> attrList = query(mTemplateAttrTable, null, selection, selectionArgs, new QueryHandler()
        {
            @Override
            public <T> T handle(Cursor cursor)
            {
                // Each attribute row becomes a TemplateAttrModel carrying position, size, font,
                // colour and name.
                return (T) toAttrModel(cursor);
            }
        });
        return attrList;
    }

    private TemplateAttrModel toAttrModel(Cursor cursor)
    {
        TemplateAttrModel templateAttrModel = cursor == null ? null : new TemplateAttrModel();
        if (templateAttrModel != null)
        {
            templateAttrModel.mId = BaseDbHelper.getIntegerValue(cursor, "id");
            templateAttrModel.mXPos = BaseDbHelper.getIntegerValue(cursor, "x_pos");
            templateAttrModel.mYPos = BaseDbHelper.getIntegerValue(cursor, "y_pos");
            templateAttrModel.mColor = BaseDbHelper.getStringValue(cursor, "font_color");
            templateAttrModel.mTemplateId = BaseDbHelper.getIntegerValue(cursor, "template_id");
            templateAttrModel.mFontSize = BaseDbHelper.getIntegerValue(cursor, "font_size");
            templateAttrModel.mFontType = BaseDbHelper.getIntegerValue(cursor, "font_type");
            templateAttrModel.mName = BaseDbHelper.getStringValue(cursor, "name");
            templateAttrModel.mWidth = BaseDbHelper.getIntegerValue(cursor, "width");
            templateAttrModel.mHeight = BaseDbHelper.getIntegerValue(cursor, "height");
        }
        return templateAttrModel;
    }

    public long addTemplate(TemplateModel templateModel)
    {
        long lRet = -1;
        if (templateModel != null)
        {
            // Attributes are written only when the template insert did not return -1; their own
            // insert results are discarded, so the returned row id reflects the template alone.
            lRet = insert(mTemplateTable, templateModel);

            if (-1 != lRet)
            {
                if (templateModel.mAttrList != null && templateModel.mAttrList.size() > 0)
                {
                    for (TemplateAttrModel templateAttrModel : templateModel.mAttrList)
                    {
                        addTemplateAttr(templateAttrModel);
                    }
                }
            }
        }
        return lRet;
    }

    private long addTemplateAttr(TemplateAttrModel templateAttrModel)
    {
        if (templateAttrModel == null)
        {
            // -1 matches the failure value the insert results are checked against.
            return -1;
        }
        return insert(mTemplateAttrTable, templateAttrModel);
    }

    public boolean deleteTemplate(int tempID)
    {
        String where = "id = ?";
        String[] args = {Integer.toString(tempID)};
        // Attribute rows are removed only after the template delete reports success; otherwise
        // they stay in place.
        boolean bRet = delete(mTemplateTable, where, args);
        if (bRet)
        {
            deleteTemplateAttr(tempID);
        }
        return bRet;
    }

    private boolean deleteTemplateAttr(int tempID)
    {
        String where = "template_id = ?";
        String[] args = {Integer.toString(tempID)};
        return delete(mTemplateAttrTable, where, args);
    }

    public int updateTemplate(TemplateModel templateModel)
    {
        String where = "id = ?";
        String[] args = {Integer.toString(templateModel.mId)};
        // Writes the template row by mId, then each listed attribute by its own mId; an attribute
        // whose id has no row matches nothing and is not inserted, and stored attributes left out
        // of the list keep their values.
        ContentValues cv = mTemplateTable.getInsertValue(templateModel);
        int rows = update(mTemplateTable, cv, where, args);
        if (rows > 0)
        {
            if (templateModel.mAttrList != null && templateModel.mAttrList.size() > 0)
            {
                for (TemplateAttrModel templateAttrModel : templateModel.mAttrList)
                {
                    // Per-attribute row counts are ignored; the return value is the template row
                    // count.
                    updateTemplateAttr(templateAttrModel);
                }
            }
        }
        return rows;
    }

    private int updateTemplateAttr(TemplateAttrModel templateAttrModel)
    {
        String where = "id = ?";
        String[] args = new String[]{Integer.toString(templateAttrModel.mId)};
        ContentValues cv = mTemplateAttrTable.getInsertValue(templateAttrModel);
        int rows = update(mTemplateAttrTable, cv, where, args);
        return rows;
    }

    public boolean syncTemplats(List<TemplateModel> templateList)
    {
        if (templateList != null && templateList.size() > 0)
        {
            // Example: a template with version -1 is deleted together with its attributes; a
            // stored id is updated; an unknown id, or one of 0 or below, is inserted with its
            // attributes. True is returned whatever each step did.
            for (TemplateModel template : templateList)
            {
                //假删除
                if (-1 == template.mVersion)
                {
                    //删除
                    deleteTemplate(template.mId);
                }
                else
                {
                    //修改
                    if (isExist(template.mId))
                    {
                        updateTemplate(template);
                    }
                    else//新增
                    {
                        addTemplate(template);
                    }
                }
            }
        }
        return true;
    }

    public boolean isExist(int templateId)
    {
        boolean result = false;
        // Non-positive ids are reported absent without a query.
        if (templateId <= 0)
        {
            return result;
        }
        String selection = "id = ?";
        String[] selectionArgs = {Integer.toString(templateId)};
        List<Boolean> list = query(mTemplateTable, null, selection, selectionArgs, new QueryHandler()
        {
            @Override
            public <T> T handle(Cursor cursor)
            {
                // The handler answers for the whole cursor, so the first list element decides; no
                // element means false.
                return cursor != null && cursor.getCount() > 0 ? (T) Boolean.valueOf(true) : (T) Boolean.valueOf(false);
            }
        });
        result = list != null && list.size() > 0 ? list.get(0) : false;
        return result;
    }
}
