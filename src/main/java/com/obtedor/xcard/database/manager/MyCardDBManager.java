/*
 * Manages the cards linked to the logged-in user. On top of the card rows handled by
 * CardDBManager, it keeps a second table that ties card ids to a user id, with isdefault and
 * only_friend_visible flags. Adding or deleting a card writes both tables, and the card list
 * queries join the two tables on card id, requiring both the link's user id and the card's
 * receiver_userId to equal the current user. Each card these queries return gets its slides from
 * getCardSlides, which fixSlideList then pads with the default image or trims to the user's slide
 * limit. syncCards applies a server list by deleting, updating or adding each card.
 */
package com.obtedor.xcard.database.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obtedor.xcard.database.model.CardModel;
import com.obtedor.xcard.database.model.CardSlideModel;
import com.obtedor.xcard.database.model.MyCardModel;
import com.obtedor.xcard.database.table.CardTable;
import com.obtedor.xcard.database.table.MyCardTable;
import com.obtedor.xcard.util.UserPreferences;
import com.ralbera.middleware.sqlite.BaseDbHelper;
import com.ralbera.middleware.sqlite.BaseDbManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyCardDBManager extends CardDBManager {
	/**
	 * Created once with the application context; null until getMyCardInstance or getInstance is
	 * called with a non-null context.
	 */
	private static MyCardDBManager mInstance = null;
	private UserPreferences mUserPreferences = null;
	private CardTable mCardTable = null;
	private MyCardTable mMyCardTable = null;

	/**
	 * Returns the same singleton as getMyCardInstance, typed as CardDBManager.
	 */
	public static CardDBManager getInstance(Context context) {
		return getMyCardInstance(context);
	}

	public MyCardDBManager(Context context) {
		super(context);
		mCardTable = CardTable.getInstance();
		mMyCardTable = MyCardTable.getInstance();
		mUserPreferences = UserPreferences.getInstance(context);
	}

	public static MyCardDBManager getMyCardInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new MyCardDBManager(context.getApplicationContext());
		}
		return mInstance;
	}

	@Override
	public void addCard(CardModel card) {
		super.addCard(card);
		MyCardModel myCard = new MyCardModel();
		if (myCard != null) {
			myCard.mCardID = card.mId;
			myCard.mUserID = card.mUserId;
			insert(mMyCardTable, myCard);
		}
	}

	@Override
	public void deleteCard(int cardId) {
		// The link row is matched on both the card id and the current user, while the parent's
		// delete receives only the card id.
		String whereClause = "cardid = ? AND userid = ?";
		String[] whereArgs = {
				Integer.toString(cardId),
				String.valueOf(mUserPreferences.GetLastLoginRealUserId()) };
		super.deleteCard(cardId);
		delete(mMyCardTable, whereClause, whereArgs);
	}

	public List<CardModel> getAllCards() {

		int userId = mUserPreferences.GetLastLoginRealUserId();

		List<CardModel> list = null;

		StringBuffer sql = new StringBuffer();
		if (sql == null) {
			return list;
		}

		// Builds "SELECT M.* FROM <card table> M, <link table> N WHERE N.cardid = M.id AND
		// N.userid = <user> AND M.receiver_userId = <user>"; the user id is an int appended
		// directly, so no bind arguments are passed.
		sql.append("SELECT M.* FROM ");
		sql.append(mCardTable.getTblName());
		sql.append(" M, ");
		sql.append(mMyCardTable.getTblName());
		sql.append(" N ");

		sql.append("WHERE N.");
		sql.append("cardid");
		sql.append(" = M.");
		sql.append("id");

		sql.append(" AND N.");
		sql.append("userid");
		sql.append(" = ");
		sql.append(userId);

		sql.append(" AND M.");
		sql.append("receiver_userId");
		sql.append(" = ");
		sql.append(userId);

		list = rawQuery(sql.toString(), null, new BaseDbManager.QueryHandler() {
			@Override
			public <T> T handle(Cursor cursor) {
				return (T) toModel(cursor);
			}
		});

		// Each card gets its stored slides, or an empty list, adjusted by fixSlideList to the
		// slide limit; an empty result becomes null, so callers must check for null rather than
		// for an empty list.
		if (list != null && list.size() > 0) {
			for (CardModel card : list) {
				List<CardSlideModel> slideList = getCardSlides(card.mId);
				if (slideList == null) {
					slideList = new ArrayList<CardSlideModel>();
				}
				fixSlideList(card.mId, slideList);
				card.mSlideList = slideList;
			}
		} else {
			list = null;
		}

		return list;
	}

	public void setDefaultCard(int cardId) {

		if (mUserPreferences == null) {
			return;
		}

		if (cardId <= 0) {
			return;
		}

		int userId = mUserPreferences.GetLastLoginRealUserId();

		if (userId < 0) {
			return;
		}

		// 将原来的默认名片设置为非默认
		String whereClause = "userid = ? AND isdefault = ?";

		// The old default is cleared before the new one is set; in the reverse order, a card that
		// is already the default would be cleared right after being marked.
		String[] whereArgs = { Integer.toString(userId), "1" };

		ContentValues values = new ContentValues();

		if (values != null) {
			values.put("isdefault", false);
			update(mMyCardTable, values, whereClause, whereArgs);
		} else {
			return;
		}

		// 将指定名片设置为默认名片
		whereClause = "cardid = ?";
		// This update matches on card id alone, so it sets the flag on every link row for that
		// card.
		whereArgs = new String[] { Integer.toString(cardId) };

		values = new ContentValues();

		if (values != null) {
			values.put("isdefault", true);
			update(mMyCardTable, values, whereClause, whereArgs);
		}

	}

	public List<CardModel> getCompanyCard() {

		int userId = mUserPreferences.GetLastLoginRealUserId();

		List<CardModel> list = null;

		StringBuffer sql = new StringBuffer();
		if (sql == null) {
			return list;
		}

		sql.append("SELECT M.* FROM ");
		sql.append(mCardTable.getTblName());
		sql.append(" M, ");
		sql.append(mMyCardTable.getTblName());
		sql.append(" N ");

		sql.append(" WHERE N.");
		sql.append("cardid");
		sql.append(" = M.");
		sql.append("id");

		sql.append(" AND N.");
		sql.append("userid");
		sql.append(" = ");
		sql.append(userId);

		sql.append(" AND M.");
		sql.append("receiver_userId");
		sql.append(" = ");
		sql.append(userId);

		// Same join as getAllCards, narrowed to cards whose card_type equals 4.
		sql.append(" AND M.");
		sql.append("card_type");
		sql.append(" = ");
		sql.append(4);

		list = rawQuery(sql.toString(), null, new BaseDbManager.QueryHandler() {
			@Override
			public <T> T handle(Cursor cursor) {
				return (T) toModel(cursor);
			}
		});

		if (list != null && list.size() > 0) {
			for (CardModel card : list) {
				List<CardSlideModel> slideList = getCardSlides(card.mId);
				if (slideList == null) {
					slideList = new ArrayList<CardSlideModel>();
				}
				fixSlideList(card.mId, slideList);
				card.mSlideList = slideList;
			}
		} else {
			list = null;
		}

		return list;
	}

	public CardModel getDefaultCard() {

		int userId = mUserPreferences.GetLastLoginRealUserId();

		CardModel model = null;

		StringBuffer sql = new StringBuffer();
		if (sql == null) {
			return model;
		}

		sql.append("SELECT M.* FROM ");
		sql.append(mCardTable.getTblName());
		sql.append(" M, ");
		sql.append(mMyCardTable.getTblName());
		sql.append(" N ");

		sql.append("WHERE N.");
		sql.append("cardid");
		sql.append(" = M.");
		sql.append("id");

		sql.append(" AND N.");
		sql.append("userid");
		sql.append(" = ");
		sql.append(userId);

		sql.append(" AND M.");
		sql.append("receiver_userId");
		sql.append(" = ");
		sql.append(userId);

		// Adds isdefault = 1 to the getAllCards join; if several rows are flagged, the first one
		// returned is used.
		sql.append(" AND N.");
		sql.append("isdefault");
		sql.append(" = ");
		sql.append(1);

		List<CardModel> list = rawQuery(sql.toString(), null, new BaseDbManager.QueryHandler() {
			@Override
			public <T> T handle(Cursor cursor) {
				return (T) toModel(cursor);
			}
		});

		if (list != null && list.size() > 0) {
			model = list.get(0);
			if (model == null) {
				model = null;
			} else {
				// The default card's slides are fetched and fixed the same way as in getAllCards.
				List<CardSlideModel> slideList = getCardSlides(model.mId);
				if (slideList == null) {
					slideList = new ArrayList<CardSlideModel>();
				}
				fixSlideList(model.mId, slideList);
				model.mSlideList = slideList;
			}

		} else {
			// 如果没有默认名片，则取全部名片中的第一个并设置为默认
			list = getAllCards();
			// Fallback example: with no flagged row and cards 12 and 30 returned in that order,
			// card 12 is returned with the slides getAllCards gave it and is marked default, so
			// the next call takes the first branch.
			if (list != null && list.size() > 0) {
				model = list.get(0);
				if (model == null) {
					model = null;
				} else {
					setDefaultCard(model.mId);
				}

			} else {
				model = null;
			}
		}

		return model;
	}

	public boolean isDefaultCard(int cardId) {
		int userId = mUserPreferences.GetLastLoginRealUserId();
		String[] columnName = { "isdefault" };

		String selection = "userid = ? AND cardid = ?";
		String[] selectionArgs = { Integer.toString(userId),
				Integer.toString(cardId) };

		List<Boolean> list = query(mMyCardTable, columnName, selection,
				selectionArgs, new BaseDbManager.QueryHandler() {
					@Override
					public <T> T handle(Cursor cursor) {
						return (T) toIsDefaultCard(cursor);
					}
				});

		// A missing link row for this user and card counts as not default.
		if (list != null && list.size() > 0) {
			return list.get(0).booleanValue();
		} else {
			return false;
		}
	}

	private Boolean toIsDefaultCard(Cursor cursor) {
		if (cursor == null) {
			return false;
		}

		// Any isdefault value above 0 counts as true.
		int isDefault = BaseDbHelper.getIntegerValue(cursor, "isdefault");
		if (isDefault > 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean syncCards(List<CardModel> syncList) {

		if (syncList != null && syncList.size() > 0) {
			for (CardModel card : syncList) {
				// A version of -1 marks a card for removal; any other card is updated when a link
				// row exists for the current user, and otherwise goes through addCard.
				if (-1 == card.mVersion) {
					deleteCard(card.mId);
				} else {
					if (isExistInMyCard(card.mId)) {
						updateCard(card);
					} else {
						addCard(card);
					}
				}
			}
		}
		// True is returned in every case, including a null or empty list.
		return true;
	}

	/**
	 * 如果名片的slide图数量小于当前设置的，则用当前用户设置的默认图片对没有图片的空位进行填充
	 * 如果名片的slide图数量大于当前设置的，则移除序号超出限制的图片
	 */
	@Override
	protected boolean fixSlideList(int cardId, List<CardSlideModel> slideList) {
		boolean isSuccess = false;

		if (slideList == null || cardId <= 0) {
			return isSuccess;
		}

		// A limit of zero or below, like a null list or a card id of zero or below, leaves the
		// slides untouched and returns false.
		int limit = mUserPreferences.GetCardSlideNumLimit();
		if (limit <= 0) {
			return isSuccess;
		}

		if (limit == slideList.size()) {
			isSuccess = true;
		} else if (limit < slideList.size()) {
			Iterator<CardSlideModel> ite = slideList.iterator();
			while (ite.hasNext()) {
				CardSlideModel slide = ite.next();
				if (slide.mIndex > limit) {
					ite.remove();
				}
			}
			isSuccess = true;
		} else {
			// Example with limit 3 and slides indexed 1 and 3: a slide with index 2 and the
			// default URL is appended at the end, not in index order. Without a default URL
			// nothing is added and false is returned.
			String defaultUrl = mUserPreferences.GetDefaultCardSlideUrl();
			if (defaultUrl != null && defaultUrl.length() > 0) {
				for (int i = 1; i <= limit; i++) {
					boolean found = false;
					Iterator<CardSlideModel> ite = slideList.iterator();
					while (ite.hasNext()) {
						CardSlideModel slide = ite.next();
						if (slide.mIndex == i) {
							found = true;
							break;
						}
					}
					if (!found) {
						CardSlideModel slide = new CardSlideModel();
						if (slide != null) {
							slide.mCardId = cardId;
							slide.mIndex = i;
							slide.mUrl = defaultUrl;
							slideList.add(slide);
						}
					}
				}
				isSuccess = true;
			}
		}

		return isSuccess;
	}

	public void setIsOnlyFriendVisible(boolean isOnlyFriendVisible, int cardId) {
		if (mUserPreferences == null) {
			return;
		}
		if (cardId <= 0) {
			return;
		}
		int userId = mUserPreferences.GetLastLoginRealUserId();

		if (userId < 0) {
			return;
		}

		// 将默认名片设置为非默认
		String whereClause = "userid = ? AND isdefault = ?";

		String[] whereArgs = { Integer.toString(userId),
				Boolean.toString(true) };

		ContentValues values = new ContentValues();

		if (values != null) {
			values.put("isdefault", false);
			update(mMyCardTable, values, whereClause, whereArgs);
		} else {
			return;
		}

		// Sets only_friend_visible on the link rows matched by card id alone.
		whereClause = "cardid = ?";
		whereArgs = new String[] { Integer.toString(cardId) };

		values = new ContentValues();

		if (values != null) {
			values.put("only_friend_visible", isOnlyFriendVisible);
			update(mMyCardTable, values, whereClause, whereArgs);
		}
	}

	public boolean getIsOnlyFriendVisible(int cardId) {
		int userId = mUserPreferences.GetLastLoginRealUserId();
		String[] columnName = { "only_friend_visible" };

		String selection = "userid = ? AND cardid = ?";
		String[] selectionArgs = { Integer.toString(userId),
				Integer.toString(cardId) };

		List<Boolean> list = query(mMyCardTable, columnName, selection,
				selectionArgs, new BaseDbManager.QueryHandler() {
					@Override
					public <T> T handle(Cursor cursor) {
						return (T) toIsOnlyFriendVisible(cursor);
					}
				});

		// False when there is no link row for this user and card.
		if (list != null && list.size() > 0) {
			return list.get(0).booleanValue();
		} else {
			return false;
		}
	}

	private Boolean toIsOnlyFriendVisible(Cursor cursor) {
		if (cursor == null) {
			return false;
		}

		int isOnlyFriendVisible = BaseDbHelper.getIntegerValue(cursor,
				"only_friend_visible");
		if (isOnlyFriendVisible > 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isExistInMyCard(int cardId) {

		boolean rtnValue = false;

		// Ids of zero or below are treated as absent; syncCards relies on this result to choose
		// between updating and adding.
		if (cardId <= 0) {
			return rtnValue;
		}

		String selection = "cardid = ? AND userid = ?";

		String[] selectionArgs = {
				Integer.toString(cardId),
				String.valueOf(mUserPreferences.GetLastLoginRealUserId()) };

		List<Boolean> list = query(mMyCardTable, null, selection, selectionArgs,
				new BaseDbManager.QueryHandler() {
					@Override
					public <T> T handle(Cursor cursor) {
						if (cursor != null && cursor.getCount() > 0) {
							return (T) Boolean.valueOf(true);
						} else {
							return (T) Boolean.valueOf(false);
						}
					}
				});

		if (list != null && list.size() > 0) {
			rtnValue = list.get(0).booleanValue();
		}

		return rtnValue;
	}

	public int getMyCardCount() {

		int count = 0;

		if (null == mMyCardTable || null == mUserPreferences) {
			return count;
		}

		int userId = mUserPreferences.GetLastLoginRealUserId();

		String selection = "userid = ?";
		String[] selectionArgs = { String.valueOf(userId) };

		// Counts all link rows of the current user by the cursor's row count, with no join against
		// the card table or receiver_userId filter, so the result can differ from the size of
		// getAllCards.
		List<Integer> list = query(mMyCardTable, null, selection,
				selectionArgs, new BaseDbManager.QueryHandler() {
					@Override
					public <T> T handle(Cursor cursor) {
						if (null == cursor) {
							return (T) Integer.valueOf(0);
						}
						return (T) Integer.valueOf(cursor.getCount());
					}
				});

		if (null != list && list.size() > 0) {
			count = list.get(0);
		}
		return count;
	}

}
