/*
 * Creates and drops the SQLite schema of the "xcard" database at version 4. A single helper is
 * shared through getInstance, which binds it to the application context. onCreate runs one CREATE
 * statement for each of fourteen table singletons, and deleteDb drops the same fourteen tables by
 * name in the same order. Each table is touched only when its singleton accessor returns non-null,
 * so a null accessor quietly leaves that table out of both steps. A table added to onCreate must
 * also be added to deleteDb, or it will outlive a drop.
 */
package com.obtedor.xcard.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obtedor.xcard.database.table.CacheTable;
import com.obtedor.xcard.database.table.CardSlideTable;
import com.obtedor.xcard.database.table.CardTable;
import com.obtedor.xcard.database.table.CompanyTable;
import com.obtedor.xcard.database.table.ContactCardTable;
import com.obtedor.xcard.database.table.FriendTable;
import com.obtedor.xcard.database.table.MessageTable;
import com.obtedor.xcard.database.table.MyCardTable;
import com.obtedor.xcard.database.table.PermissionTable;
import com.obtedor.xcard.database.table.PrivateCardTable;
import com.obtedor.xcard.database.table.TemplateAttrTable;
import com.obtedor.xcard.database.table.TemplateTable;
import com.obtedor.xcard.database.table.TimeStampTable;
import com.obtedor.xcard.database.table.UserTable;
import com.ralbera.middleware.sqlite.BaseDbHelper;

public class XCardDbHelper extends BaseDbHelper {
    /**
     * The name and version reach the base helper only through the private constructor, so only the
     * shared instance uses them.
     */
    private static final String KHH_XCARD_DB_NAME = "xcard";
    private static final int KHH_XCARD_DB_VERSION = 4;
    private static XCardDbHelper mInstance = null;
    
    /**
     * Lazily builds the single shared helper on first call. A null context on that first call
     * leaves the field unset and returns null, and later calls ignore their argument once an
     * instance exists. The application context is stored rather than the caller's context, so the
     * helper does not keep an Activity alive.
     */
    public static XCardDbHelper getInstance(Context context) {
        if (mInstance == null && context != null) {
            Context applicationContext = context.getApplicationContext();
            mInstance = new XCardDbHelper(applicationContext);
        }
        
        return mInstance;
    }
    
    private XCardDbHelper(Context context) {
        super(context, KHH_XCARD_DB_NAME, null, KHH_XCARD_DB_VERSION);
    }
    
    /**
     * Public path that bypasses the singleton, letting a caller open a helper with its own name,
     * cursor factory and version.
     */
    public XCardDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Builds every table from the SQL string its table singleton provides. A null database is
     * ignored rather than raising an error.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        
        // Each table is guarded the same way: if the accessor returns null, the CREATE is skipped
        // and the schema ends up without that table.
        if (CardTable.getInstance() != null) {
            db.execSQL(CardTable.getInstance().getCreateTblSql());
        }
        
        if (PermissionTable.getInstance() != null) {
            db.execSQL(PermissionTable.getInstance().getCreateTblSql());
        }
        
        if (ContactCardTable.getInstance() != null) {
            db.execSQL(ContactCardTable.getInstance().getCreateTblSql());
        }
        
        if (TemplateTable.getInstance() != null) {
            db.execSQL(TemplateTable.getInstance().getCreateTblSql());
        }
        
        if (TemplateAttrTable.getInstance() != null) {
            db.execSQL(TemplateAttrTable.getInstance().getCreateTblSql());
        }
        
        if (TimeStampTable.getInstance() != null) {
            db.execSQL(TimeStampTable.getInstance().getCreateTblSql());
        }
        
        if (UserTable.getInstance() != null) {
            db.execSQL(UserTable.getInstance().getCreateTblSql());
        }
        
        if (CardSlideTable.getInstance() != null) {
            db.execSQL(CardSlideTable.getInstance().getCreateTblSql());
        }
        
        if (MyCardTable.getInstance() != null) {
            db.execSQL(MyCardTable.getInstance().getCreateTblSql());
        }
        
        // The private card table is the only one reached through getPrivateInstance rather than
        // getInstance.
        if (PrivateCardTable.getPrivateInstance() != null) {
            db.execSQL(PrivateCardTable.getPrivateInstance().getCreateTblSql());
        }
        
        if(CacheTable.getInstance() != null) {
            db.execSQL(CacheTable.getInstance().getCreateTblSql());
        }
        if(MessageTable.getInstance() != null){
            db.execSQL(MessageTable.getInstance().getCreateTblSql());
        }
        if(FriendTable.getInstance() != null){
            db.execSQL(FriendTable.getInstance().getCreateTblSql());
        }
        if(CompanyTable.getInstance() != null){
            db.execSQL(CompanyTable.getInstance().getCreateTblSql());
        }
    }

    /**
     * Drops the tables that onCreate makes, one statement each. IF EXISTS means a table that was
     * never created, or was already dropped, does not raise an error, so the method can run on a
     * partial schema.
     */
    @Override
    public void deleteDb(SQLiteDatabase db) {
        if (db == null)
            return;

        // The trailing space is required because each table name is appended directly to this
        // prefix.
        String sql_drop_table = "DROP TABLE IF EXISTS ";
        if (CardTable.getInstance() != null) {
            db.execSQL(sql_drop_table + CardTable.getInstance().getTblName());
        }
        if (PermissionTable.getInstance() != null) {
            db.execSQL(sql_drop_table + PermissionTable.getInstance().getTblName());
        }
        if (ContactCardTable.getInstance() != null) {
            db.execSQL(sql_drop_table + ContactCardTable.getInstance().getTblName());
        }
        if (TemplateTable.getInstance() != null) {
            db.execSQL(sql_drop_table + TemplateTable.getInstance().getTblName());
        }
        if (TemplateAttrTable.getInstance() != null) {
            db.execSQL(sql_drop_table + TemplateAttrTable.getInstance().getTblName());
        }
        if (TimeStampTable.getInstance() != null) {
            db.execSQL(sql_drop_table + TimeStampTable.getInstance().getTblName());
        }
        if (UserTable.getInstance() != null) {
            db.execSQL(sql_drop_table + UserTable.getInstance().getTblName());
        }
        if (CardSlideTable.getInstance() != null) {
            db.execSQL(sql_drop_table + CardSlideTable.getInstance().getTblName());
        }
        if (MyCardTable.getInstance() != null) {
            db.execSQL(sql_drop_table + MyCardTable.getInstance().getTblName());
        }
        if (PrivateCardTable.getPrivateInstance() != null) {
            db.execSQL(sql_drop_table + PrivateCardTable.getPrivateInstance().getTblName());
        }
        if(CacheTable.getInstance() != null) {
            db.execSQL(sql_drop_table + CacheTable.getInstance().getTblName());
        }
        if(MessageTable.getInstance() != null){
            db.execSQL(sql_drop_table + MessageTable.getInstance().getTblName());
        }
        if(FriendTable.getInstance() != null){
            db.execSQL(sql_drop_table + FriendTable.getInstance().getTblName());
        }
        if(CompanyTable.getInstance() != null){
            db.execSQL(sql_drop_table + CompanyTable.getInstance().getTblName());
        }
    }
}
