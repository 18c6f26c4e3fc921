/*
 * Stores received cards together with their ordered slide images and their company link, scoped to
 * the user id read from UserPreferences. addCard either inserts a card, its slides and its
 * company, or hands off to updateCard, which rewrites the card row and replaces its slides by
 * deleting them and inserting them again. getCard reads a card, attaches its slides (padded with a
 * default url by fixSlideList), and through relateTemplate fills in its template from
 * TemplateDBManager, falling back to GetOlnyTemplateAPI. Card-row filters use the static
 * lastUserID captured at construction, while slide filters read the current user id from
 * preferences on every call.
 */
package com.obtedor.xcard.database.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.database.model.CardSlideModel;
import com.obtedor.xcard.database.model.CompanyModel;
import com.obtedor.xcard.database.model.TemplateModel;
import com.obtedor.xcard.database.table.CardSlideTable;
import com.obtedor.xcard.database.table.CardTable;
import com.obtedor.xcard.database.table.CompanyTable;
import com.obtedor.xcard.http.api.card.GetOlnyTemplateAPI;
import com.obtedor.xcard.util.UserPreferences;
import com.ralbera.middleware.sqlite.BaseDbHelper;
import com.ralbera.middleware.sqlite.BaseDbManager;
import com.ralbera.middleware.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CardDBManager extends XCardBaseDbManager {
    private CardTable mCardTable = null;
    private CardSlideTable mCardSlideTable = null;
    private CompanyTable mCompanyTable = null;
    private static CardDBManager mInstance = null;
    private TemplateDBManager mTemplateDBManager = null;
    private CompanyDBManager mCompanyDBManager = null;
    private GetOlnyTemplateAPI mGetOlnyTemplateAPI = null;
    private UserPreferences mUserPreferences = null;
    /**
     * Set from preferences in every constructor call and used in all card-table filters on
     * receiver_userId. It is not refreshed afterwards, so a later login change is reflected in the
     * slide queries but not in the card queries until a new manager is built.
     */
    public static int lastUserID = 0;
    
    /**
     * The template and company managers and the preferences are fetched before lastUserID is read,
     * because that read goes through mUserPreferences.
     */
    public CardDBManager(Context context) {
        super(context);
        mCardTable = CardTable.getInstance();
        mCardSlideTable = CardSlideTable.getInstance();
        mCompanyTable = CompanyTable.getInstance();
        mTemplateDBManager = TemplateDBManager.getInstance(mContext);
        mCompanyDBManager = CompanyDBManager.getInstance(mContext);
        mUserPreferences =  UserPreferences.getInstance(mContext);
        lastUserID = mUserPreferences.GetLastLoginRealUserId();
        mGetOlnyTemplateAPI = GetOlnyTemplateAPI.getInstance(mContext);
    }

    public static CardDBManager getInstance(Context context) {
        if (mInstance == null && context != null) {
            mInstance = new CardDBManager(context.getApplicationContext());
        }

        return mInstance;
    }

    /**
     * Inserts only when no row exists for this id and the captured user. An existing card goes
     * through updateCard instead, which replaces its slides but never calls addCompany.
     */
    public void addCard(CardModel card) {
        if ((card == null) || (mCardTable == null)) {
            return;
        }
        
        if (isExist(card.mId)) {
            updateCard(card);
        } else {
            insert(mCardTable, card);
            addCardSlides(card);
            addCompany(card);
        }
    }
    
    /**
     * Inserts each slide as given. It neither checks for existing rows nor sets a card id, so
     * callers clear old slides first, as updateCardSlides does.
     */
    private void addCardSlides(CardModel card) {
        if ((mCardSlideTable == null) || (card == null) 
                || (card.mSlideList == null)) {
            return;
        }
        
        for(CardSlideModel cardSlide : card.mSlideList) {
            insert(mCardSlideTable, cardSlide);
        }
    }
    
    /**
     * Deletes the card row for the captured user, then its slides for the user currently in
     * preferences.
     */
    public void deleteCard(int cardId) {
        if (mCardTable == null) {
            return;
        }
        
        String whereClause = "id = ? AND receiver_userId = ?";
        String[] params = new String[2];
        params[0] = Integer.toString(cardId);
        params[1] = String.valueOf(lastUserID);

        delete(mCardTable, whereClause, params);
        
        // delete card slide
        deleteCardSlides(cardId);
    }
    
    /**
     * Removes all slide rows of the card for the current preference user, so that the slide list
     * can then be reinserted in full.
     */
    private void deleteCardSlides(int cardId) {
        if (mCardSlideTable == null) {
            return;
        }
        String whereClause = "card_id = ? AND user_id = ?";
        String[] params = new String[2];
        params[0] = Integer.toString(cardId);
        params[1] = String.valueOf(mUserPreferences.GetLastLoginRealUserId());
        
        delete(mCardSlideTable, whereClause, params);
    }
    
    /**
     * Returns the row count from update, with card and user id as the match keys. The card must be
     * non-null, since its id is read before any check. Slides are replaced whatever the count,
     * even when no card row matched.
     */
    public int updateCard(CardModel card) {
        int result = 0;
        
        String whereClause = "id = ? AND receiver_userId = ?";
        
        String[] params = new String[2];
        params[0] = Integer.toString(card.mId);
        params[1] = String.valueOf(lastUserID);
        ContentValues values = mCardTable.getInsertValue(card);
        result = update(mCardTable, values, whereClause, params);
        
        updateCardSlides(card);
        
        return result;
    }
    
    private void updateCardSlides(CardModel card) {
        if (card == null) {
            return;
        }
        
        deleteCardSlides(card.mId);
        addCardSlides(card);
    }
    
    /**
     * Returns null when no card row matches. Otherwise the card's own slides are loaded, an empty
     * list stands in for a null result, and fixSlideList may pad that list before it is attached.
     */
    public CardModel getCard(int cardId) {
        CardModel result = null;

        String selection = "id = ? AND receiver_userId = ?";
        String[] selectionArgs = new String[2];
        selectionArgs[0] = Integer.toString(cardId);
        selectionArgs[1] = String.valueOf(lastUserID);
        List<CardModel> cardList = query(mCardTable, null, selection, selectionArgs, new BaseDbManager.QueryHandler() {
            public <T> T handle(Cursor cursor) {
                return (T) toModel(cursor);
            }
        });
        if ((cardList != null) && (cardList.size() > 0)) {
            CardModel cardModel = cardList.get(0);
            if (cardModel != null) {
                List<CardSlideModel> slideList = getCardSlides(cardId);
                if (slideList == null)  {
                    slideList = new ArrayList<CardSlideModel>();
                }
                
                fixSlideList(cardModel.mId, slideList);
                cardModel.mSlideList = slideList;
                
                result = cardModel;
            }
        }
        
        return result;
    }
    
    /**
     * Slide rows are matched by card id and the current preference user, not by lastUserID.
     */
    public List<CardSlideModel> getCardSlides(int cardId) {
        String selection = "card_id = ? AND user_id = ?";
        String[] selectionArgs = new String[2];
        selectionArgs[0] = Integer.toString(cardId);
        selectionArgs[1] = String.valueOf(mUserPreferences.GetLastLoginRealUserId());
        
        List<CardSlideModel> list = query(mCardSlideTable, null, selection, selectionArgs, new BaseDbManager.QueryHandler() {
            public <T> T handle(Cursor cursor) {
                return (T) toCardSlideModel(cursor);
            }
        });
        
        return list;
    }
    
    protected CardModel toModel(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        
        CardModel result = new CardModel();
        if (result == null) {
            return null;
        }
        
        toModel(cursor, result);
        
        return result;
    }
    
    /**
     * Copies the columns of one row into the given card. The last step, relateTemplate, can add a
     * template row or call the template API, so reading a card has these side effects.
     */
    protected void toModel(Cursor cursor, CardModel card) {
        if ((cursor == null) || (card == null)) {
            return;
        }
        card.mId = BaseDbHelper.getIntegerValue(cursor, "id");
        card.mUserId = BaseDbHelper.getIntegerValue(cursor, "user_id");
        card.mVersion = BaseDbHelper.getIntegerValue(cursor, "version");
        card.mType = BaseDbHelper.getIntegerValue(cursor, "card_type");
        card.mLogo = BaseDbHelper.getStringValue(cursor, "logo");
        card.mName = BaseDbHelper.getStringValue(cursor, "name");
        card.mTitle = BaseDbHelper.getStringValue(cursor, "title");
        card.mCompany = BaseDbHelper.getStringValue(cursor, "company_name");
        card.mDepartment = BaseDbHelper.getStringValue(cursor, "dept");
        card.mCountry = BaseDbHelper.getStringValue(cursor, "addr_country");
        card.mProvince = BaseDbHelper.getStringValue(cursor, "addr_province");
        card.mCity = BaseDbHelper.getStringValue(cursor, "addr_city");
        card.mDetailAddress = BaseDbHelper.getStringValue(cursor, "addr_detail");
        card.mZipCode = BaseDbHelper.getStringValue(cursor, "zip_code");
        // The mobile, telephone, fax and email columns each hold a list in one string, which
        // StringUtil.transformStringToList splits back into a list.
        card.mMoblieList = StringUtil.transformStringToList(BaseDbHelper.getStringValue(cursor, "mobiles"));
        card.mTelephoneList = StringUtil.transformStringToList(BaseDbHelper.getStringValue(cursor, "telephones"));
        card.mFaxList = StringUtil.transformStringToList(BaseDbHelper.getStringValue(cursor, "faxs"));
        card.mEmailList = StringUtil.transformStringToList(BaseDbHelper.getStringValue(cursor, "emails"));
        card.mSinaWeibo = BaseDbHelper.getStringValue(cursor, "sina_weibo");
        card.mQQ = BaseDbHelper.getStringValue(cursor, "qq");
        card.mMSN = BaseDbHelper.getStringValue(cursor, "msn");
        card.mWebPage = BaseDbHelper.getStringValue(cursor, "web_page");
        card.mReceiverUserId = BaseDbHelper.getIntegerValue(cursor, "user_id");
        
        // The flags stay at the model's defaults unless the column holds "y" in any case. For
        // example, "Y" sets the flag, and "n" leaves it as it was.
        if ((BaseDbHelper.getStringValue(cursor, "reply")).compareToIgnoreCase("y") == 0) {
            card.mIsNeedReply = true;
        }
        
        if ((BaseDbHelper.getStringValue(cursor, "new_card")).compareToIgnoreCase("y") == 0) {
            card.mIsNewCard = true;
        }
        
        card.mCoEmailList = StringUtil.transformStringToList(BaseDbHelper.getStringValue(cursor, "company_emails")); //公司共享邮箱
        
        card.mCompanyId = BaseDbHelper.getIntegerValue(cursor, "company_id");
        card.mTemplateId = BaseDbHelper.getIntegerValue(cursor, "template_id");
        // The template id is read just above, because relateTemplate looks it up.
        relateTemplate(card);
    }
    
    protected CardSlideModel toCardSlideModel(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        
        CardSlideModel result = new CardSlideModel();
        if (result == null) {
            return null;
        }
        
        result.mCardId = BaseDbHelper.getIntegerValue(cursor, "card_id");
        result.mIndex = BaseDbHelper.getIntegerValue(cursor, "slide_index");
        result.mUrl = BaseDbHelper.getStringValue(cursor, "url");

        return result;
    }

    /**
     * Ids of zero or below are reported as absent without running a query. Otherwise the answer is
     * the first value the handler produces for the query on id and captured user, and false when
     * the list comes back null or empty.
     */
    public boolean isExist(int cardId) {
        boolean result = false;

        if (cardId <= 0) {
            return result;
        }
        
        String selection = "id = ? AND receiver_userId = ?";
        String[] selectionArgs = new String[2];
        selectionArgs[0] = Integer.toString(cardId);
        selectionArgs[1] = String.valueOf(lastUserID);
        List<Boolean> list = query(mCardTable, null, selection,
                selectionArgs, new BaseDbManager.QueryHandler() {
                    public <T> T handle(Cursor cursor) {
                        if ((cursor == null) || (cursor.getCount() <= 0)) {
                            return (T) Boolean.valueOf(false);
                        }

                        return (T) Boolean.valueOf(true);
                    }
                });

        if ((list != null) && (list.size() > 0)) {
            result = list.get(0);
        }

        return result;
    }
    
    /**
     * Gives the slide list one entry per index from 1 up to the highest index seen, changing the
     * list in place. It returns true when the list was settled, and false for a null list, a
     * non-positive card id, or a gap that cannot be filled because the default url is missing.
     */
    protected boolean fixSlideList(int cardId, List<CardSlideModel> slideList) {
        boolean result = false;
        
        if ((slideList == null) || (cardId <= 0)) {
            return result;
        }
        
        // Starts at 1, so an empty list is treated as needing one slide. For example, an empty
        // list becomes a single index-1 slide that carries the default url.
        int slideNum = 1;
        for(CardSlideModel slideModel : slideList) {
            if (slideModel.mIndex > slideNum) {
                slideNum = slideModel.mIndex;
            }
        }
        
        if (slideNum <= 0) {
            return result;
        }
        
        // When the highest index equals the entry count, such as indices 1, 2 and 3 in three
        // entries, the list is accepted as it is. A larger count, from duplicates for example,
        // takes the iterator branch.
        if (slideNum == slideList.size()) {
            result = true;
        } else if (slideNum < slideList.size()) {
            Iterator<CardSlideModel> iterator = slideList.iterator();
            while (iterator.hasNext()) {
                CardSlideModel slideModel = iterator.next();
                if (slideModel.mIndex > slideNum) {
                    iterator.remove();
                }
            }
            
            result = true;
        } else if (slideNum > slideList.size()) {
            // different number
            String url = UserPreferences.getInstance(mContext).GetDefaultCardSlideUrl();
            // Without a default url there is nothing to fill the gaps with, so the list is left
            // short and false is returned.
            if ((url == null) || (url.length() <= 0)) {
                return result;
            }
            
            // Adds a default-url slide for every missing index. For example, indices {1, 3} give a
            // highest index of 3 with only two entries, so one slide is added at index 2. Added
            // slides go to the end of the list, not into index order.
            for(int i=1; i<=slideNum; i++) {
                boolean find = false;
                
                for(CardSlideModel slideModel : slideList) {
                    if (slideModel.mIndex == i) {
                        find = true;
                    }
                }
                
                if (!find) {
                    CardSlideModel slideModel = new CardSlideModel();
                    if (slideModel != null) {
                        slideModel.mCardId = cardId;
                        slideModel.mIndex = i;
                        slideModel.mUrl = url;
                        slideList.add(slideModel);
                    }
                }
            }
            
            result = true;
        }
        
        return result;
    }

    /**
     * Attaches a template to the card. A negative template id is skipped, but zero is still looked
     * up. The local template manager is checked first; on a miss, the template is requested from
     * GetOlnyTemplateAPI and stored locally, so that the next read is served locally. The method
     * returns false when neither source yields a template.
     */
    protected boolean relateTemplate(CardModel cardModel) {
        boolean result = false;
        if ((cardModel == null) || (cardModel.mTemplateId < 0)
                || (mTemplateDBManager == null)) {
            return result;
        }
        
        TemplateModel template = mTemplateDBManager.getTemplate(cardModel.mTemplateId);
        if (template == null) {
            if (mGetOlnyTemplateAPI == null) {
                return result;
            }
            
            // The API takes the template id as a string.
            template = mGetOlnyTemplateAPI.getTemplates(String.valueOf(cardModel.mTemplateId));
            if (template == null) {
                return result;
            }
            
            mTemplateDBManager.addTemplate(template);
        }
        
        cardModel.mTemplate = template;
        result = true;
        return result;
    }
    /**
     * Records a company only for a positive company id. The company's template list holds just
     * this card's template id, stored as a string.
     */
    private void addCompany(CardModel cardModel) {
        if ((mCompanyTable == null) || (cardModel == null)) {
            return;
        }

        if (cardModel.mCompanyId > 0) {
            CompanyModel company = new CompanyModel();
            company.mCompanyId = cardModel.mCompanyId;
            company.mCompanyName = cardModel.mCompany;

            List<String> tempArray = new ArrayList<String>();
            tempArray.add(cardModel.mTemplateId+ "");
            company.mTemplateId = tempArray;

            mCompanyDBManager.addCompany(company);
        }
    }
}
