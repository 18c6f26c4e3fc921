/*
 * Keeps one row per company in the company table, keyed by the id column, and maps rows to
 * CompanyModel, turning the company_templateId column into a list through StringUtil. Writes go
 * through addCompany, which inserts unknown companies and, for known ones, merges one new template
 * id into the stored list before rewriting the row. Reads use getCompany, isExist and the private
 * template helpers. A single lazily built instance, made from the application context, is shared
 * by callers of getInstance.
 */
package com.obtedor.xcard.database.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obtedor.xcard.database.model.CompanyModel;
import com.obtedor.xcard.database.table.CompanyTable;
import com.ralbera.middleware.sqlite.BaseDbHelper;
import com.ralbera.middleware.util.StringUtil;

import java.util.List;

/**
 * 数据库管理类
 */
public class CompanyDBManager extends XCardBaseDbManager {
    // 实例对象
    private static CompanyDBManager mInstance = null;

    // 表管理类
    private CompanyTable mCompanyTable = null;

    /**
     * 构造函数
     */
    public CompanyDBManager(Context context) {
        super(context);

        mCompanyTable = CompanyTable.getInstance();
    }

    /**
     * 获取实例对象
     */
    public static CompanyDBManager getInstance(Context context) {
        // The instance is built only on the first call with a non-null context. Until then a null
        // context yields null, and later calls ignore their argument.
        if (mInstance == null) {
            if (context != null) {
                mInstance = new CompanyDBManager(context.getApplicationContext());
            }
        }

        return mInstance;
    }

    /**
     * 添加公司信息
     */
    public void addCompany(CompanyModel company) {
        if (company == null) {
            return;
        }
        // isExist reports ids of zero or below as absent, so such companies always take the insert
        // branch.
        if (isExist(company.mCompanyId)) {
            // For a known company only the first entry of the incoming template list is checked,
            // so that list must hold at least one element or get(0) throws. Example: with stored
            // templates 3,7, an incoming 7 leaves the row untouched, while an incoming 9 rewrites
            // it with 3,7,9.
            if (!templateIsExist(company.mCompanyId, company.mTemplateId.get(0))) {
                // 新模板ID追加到已保存的模板列表
                String newTemplateId = company.mTemplateId.get(0);
                // The incoming list is replaced by the stored one so earlier templates are kept.
                // The other fields written by updateCompany still come from the incoming model.
                company.mTemplateId = getTemplateId(company.mCompanyId);
                company.mTemplateId.add(newTemplateId);
                updateCompany(company);
            }
        } else {
            // A new company is stored with its whole incoming template list.
            insert(mCompanyTable, company);
        }
    }

    public void deleteCard(int compID) {
        if (mCompanyTable == null) {
            return;
        }

        // 过滤条件
        String selection = new StringBuilder("id").append(" = ?").toString();
        String[] selectionArgs = {Integer.toString(compID)};

        // 执行删除
        delete(mCompanyTable, selection, selectionArgs);
    }

    /**
     * Rewrites every column produced by getInsertValue on the row whose id matches, and returns
     * the row count reported by update.
     */
    public int updateCompany(CompanyModel company) {
        // 更新时过滤条件
        String selection = new StringBuilder("id").append(" = ?").toString();
        String[] selectionArgs = {Integer.toString(company.mCompanyId)};

        // 更新行数
        int result = 0;

        // ContentValues
        ContentValues cv = mCompanyTable.getInsertValue(company);
        // 更新
        result = super.update(mCompanyTable, cv, selection, selectionArgs);
        return result;
    }

    public CompanyModel getCompany(int compID) {
        String selection = new StringBuilder("id").append(" = ?").toString();
        String[] selectionArgs = {Integer.toString(compID)};
        List<CompanyModel> companyList = query(mCompanyTable, null, selection, selectionArgs, new QueryHandler() {
            public <T> T handle(Cursor cursor) {
                return (T) toModel(cursor);
            }

        });
        // Only the first mapped row is returned. With no match the result is null.
        if (companyList != null && companyList.size() > 0) {
            CompanyModel result = companyList.get(0);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    private boolean templateIsExist(int compID, String tempId) {
        // The stored list is joined and split again on commas, and each part is compared by exact
        // string equality, so a value with surrounding spaces does not match.
        String temp[] = StringUtil.transformListToString(getTemplateId(compID)).split(",");
        for (int i = 0; i < temp.length; i++) {
            if (temp[i].equals(tempId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the stored template list of the first row with this id, or null when no row matches.
     */
    private List<String> getTemplateId(int compID) {
        String selection = new StringBuilder("id").append(" = ?").toString();
        String[] selectionArgs = {Integer.toString(compID)};
        List<CompanyModel> companyList = query(mCompanyTable, null, selection, selectionArgs, new QueryHandler() {
            public <T> T handle(Cursor cursor) {
                return (T) toModel(cursor);
            }

        });
        if (companyList != null && companyList.size() > 0) {
            CompanyModel result = companyList.get(0);
            if (result != null) {
                return result.mTemplateId;
            }
        }
        return null;
    }

    protected CompanyModel toModel(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        CompanyModel value = new CompanyModel();
        toModel(cursor, value);

        return value;
    }

    protected void toModel(Cursor cursor, CompanyModel company) {
        if (cursor == null || company == null) {
            return;
        }

        company.mCompanyId = BaseDbHelper.getIntegerValue(cursor,
                "id");

        company.mCompanyName = BaseDbHelper.getStringValue(cursor,
                "company_name");

        company.mTemplateId = StringUtil.transformStringToList(BaseDbHelper.getStringValue(cursor,
                "company_templateId"));
    }

    public boolean isExist(int compId) {
        // 数据无效处理
        if (compId <= 0) {
            return false;
        }

        // 条件
        String selection = new StringBuilder("id").append(" = ?").toString();
        String[] selectionArgs = {Integer.toString(compId)};

        // 执行查询处理
        List<Boolean> isExist = query(mCompanyTable, null, selection, selectionArgs, new QueryHandler() {
            public <T> T handle(Cursor cursor) {
                boolean result = false;
                if (cursor != null && cursor.getCount() > 0) {
                    result = true;
                }
                return (T) Boolean.valueOf(result);
            }
        });
        // The handler's verdict is read from the first list element. A null or empty list counts
        // as no match.
        if (isExist != null && isExist.size() > 0) {
            boolean result = isExist.get(0);
            return result;
        }
        return false;
    }

}
