/*
 * Stores and reads in-app messages in a SQLite table, and every selection is scoped to the user id
 * from GetLastLoginRealUserId, so results change when another user logs in. A lazily created
 * singleton holds the table handle and the preferences. Each public method builds a selection with
 * bound arguments and hands it to the inherited query, insert, update or delete helpers, and
 * toModel turns rows into MessageModel objects. Comma-separated id strings from callers are first
 * rebuilt by toIdList, so only parsed integers reach the inlined IN clauses. System messages are
 * hidden through an is_delete flag, while other messages are removed outright.
 */
package com.obtedor.xcard.database.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obtedor.xcard.database.model.MessageModel;
import com.obtedor.xcard.database.table.MessageTable;
import com.obtedor.xcard.util.UserPreferences;
import com.ralbera.middleware.sqlite.BaseDbHelper;
import com.ralbera.middleware.sqlite.BaseDbManager;

import java.util.List;

public class MessageDBManager extends XCardBaseDbManager {

	/**
	 * Created once by getInstance with the application context, so the singleton does not keep an
	 * activity alive.
	 */
	private static MessageDBManager mInstance = null;
	private MessageTable mMsgTable = null;
	private UserPreferences mUserPreferences = null;

	public MessageDBManager(Context context) {
		super(context);
		mMsgTable = MessageTable.getInstance();
		mUserPreferences = UserPreferences.getInstance(context);
	}

	/**
	 * Returns null if no instance exists yet and the context is null; later calls ignore the
	 * context and return the first instance.
	 */
	public static MessageDBManager getInstance(Context context) {
		if (mInstance == null && context != null) {
			mInstance = new MessageDBManager(context.getApplicationContext());
		}
		return mInstance;
	}

	public void addMessage(MessageModel msgModel) {

		if (null == msgModel || mMsgTable == null) {
			return;
		}

		// Rows already stored for this id, current user and system flag are skipped, so a message
		// delivered twice is stored once; isExist reports ids of zero or below as absent, so such
		// messages are always inserted.
		if (isExist(msgModel.mMsgID, msgModel.mIsSystem)) {
			return;
		}

		// 插入数据库
		insert(mMsgTable, msgModel);
	}

	public MessageModel getMessageItem(int msgId) {

		MessageModel model = null;
		String selection = "id = ? AND user_id = ?";
		String[] selectionArgs = {
				Integer.toString(msgId),
				String.valueOf(mUserPreferences.GetLastLoginRealUserId()) };
		// The handler maps the cursor through toModel, and only the first model of the returned
		// list is used, so duplicate rows for the same id and user are ignored.
		List<MessageModel> list = query(mMsgTable, null, selection,
				selectionArgs, new BaseDbManager.QueryHandler() {
					@Override
					public <T> T handle(Cursor cursor) {
						return (T) toModel(cursor);
					}
				});
		if (list != null && list.size() > 0) {
			model = list.get(0);
			if (model == null) {
				model = null;
			}
		}

		return model;
	}

	protected MessageModel toModel(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		MessageModel model = new MessageModel();
		if (model == null) {
			return null;
		}

		model.mMsgID = BaseDbHelper.getIntegerValue(cursor, "id");
		model.mUserID = BaseDbHelper.getIntegerValue(cursor, "user_id");
		model.mSenderID = BaseDbHelper.getIntegerValue(cursor, "sender_id");
		model.mMsgType = BaseDbHelper.getStringValue(cursor, "type");
		model.mMsgTime = BaseDbHelper.getStringValue(cursor, "time");
		model.mMsgContent = BaseDbHelper.getStringValue(cursor, "content");
		model.mMsgImageLink = BaseDbHelper.getStringValue(cursor,
				"image_link");
		// Integer flag columns are read as booleans: any value above 0 is true, and 0 or below is
		// false.
		int isRead = BaseDbHelper.getIntegerValue(cursor, "is_read");
		if (isRead > 0) {
			model.mIsRead = true;
		} else {
			model.mIsRead = false;
		}

		int isSystem = BaseDbHelper.getIntegerValue(cursor, "is_system");
		if (isSystem > 0) {
			model.mIsSystem = true;
		} else {
			model.mIsSystem = false;
		}

		return model;
	}

	public List<MessageModel> getAllMsgs() {

		List<MessageModel> list = null;
		if (mUserPreferences != null) {

			int userId = mUserPreferences.GetLastLoginRealUserId();

			// Soft-deleted rows, whose is_delete flag is set to 1 by updateDeleteState, are
			// excluded here and in getNewMessageCount.
			String selection = "user_id = ? AND is_delete = ?";
			String[] selectionArgs = { Integer.toString(userId), "0" };

			// Unread messages come first, then system messages before others, then ascending id;
			// e.g. an unread system message with id 9 precedes an unread user message with id 2,
			// which precedes a read system message with id 1.
			String orderby = "is_read ASC, is_system DESC,id ASC ";

			list = query(mMsgTable, null, selection, selectionArgs, null,
					null, orderby, new BaseDbManager.QueryHandler() {
						@Override
						public <T> T handle(Cursor cursor) {
							return (T) toModel(cursor);
						}
					});
		}

		// Null when preferences are missing; otherwise whatever the query helper returned.
		return list;
	}

	public boolean updateReadState(String msgIdList, boolean isRead) {
		boolean rtnValue = false;

		if (msgIdList != null && msgIdList.trim().length() > 0
				&& mUserPreferences != null && mMsgTable != null) {

			// The ids are inlined into the IN clause rather than bound, so they must pass toIdList
			// first; any non-integer item returns false before the table is touched.
			String idList = toIdList(msgIdList);
			if (idList == null) {
				return rtnValue;
			}

			// For input "4, 7" this gives "id in ( 4,7 ) AND user_id = ?", with only the user id
			// bound.
			String condition = "id in ( " + idList + " ) AND user_id = ?";

			String[] selectionArgs = { String.valueOf(mUserPreferences
					.GetLastLoginRealUserId()) };

			ContentValues values = new ContentValues();

			if (values != null) {
				if (isRead) {
					values.put("is_read", 1);
				} else {
					values.put("is_read", 0);
				}

				// True when at least one row changed; ids that belong to another user match
				// nothing and give false.
				int count = update(mMsgTable, values, condition, selectionArgs);
				if (count > 0) {
					rtnValue = true;
				}
			}
		}
		return rtnValue;
	}

	public boolean updateDeleteState(int msgId, boolean isDelete) {
		boolean isSucceed = false;

		// Only rows with is_system = 1 can be flagged, so calling this for a non-system message
		// updates nothing and returns false; non-system messages are removed by deleteMessageById
		// instead.
		if (msgId >= 0 && mUserPreferences != null && mMsgTable != null) {
			String condition = "id = ? AND user_id = ? AND is_system = ?";

			String[] selectionArgs = {
					String.valueOf(msgId),
					String.valueOf(mUserPreferences.GetLastLoginRealUserId()),
					String.valueOf(1) };

			ContentValues values = new ContentValues();
			if (values != null) {
				if (isDelete) {
					values.put("is_delete", 1);
				} else {
					values.put("is_delete", 0);
				}
				int count = update(mMsgTable, values, condition, selectionArgs);
				if (count > 0) {
					isSucceed = true;

				}
			}
		}
		return isSucceed;
	}

	public boolean updateMessage(MessageModel msgModel) {
		boolean rtnValue = false;
		// An id of 0 is accepted here, unlike in isExist.
		if (msgModel == null || msgModel.mMsgID < 0 || mUserPreferences == null
				|| mMsgTable == null) {
			return rtnValue;
		}

		String whereClause = "id = ? AND user_id = ?";

		String[] whereArgs = { Integer.toString(msgModel.mMsgID),
				String.valueOf(mUserPreferences.GetLastLoginRealUserId()) };

		// The columns to write are built from the whole model by the table's getInsertValue; a
		// null result skips the update and returns false.
		ContentValues values = mMsgTable.getInsertValue(msgModel);

		if (values != null) {
			int count = update(mMsgTable, values, whereClause, whereArgs);
			if (count > 0) {
				rtnValue = true;
			}
		}
		return rtnValue;
	}

	public boolean deleteMessages(List<MessageModel> messageList) {

		boolean isSucceed = false;

		if (messageList == null || messageList.size() <= 0
				|| mUserPreferences == null || mMsgTable == null) {
			return isSucceed;
		}

		// A list holding only null models gives an empty string, which the trim check below turns
		// into false.
		String msgIds = getMessageIds(messageList);

		if (msgIds != null && msgIds.trim().length() > 0) {
			isSucceed = deleteMessageById(msgIds);
		}
		return isSucceed;
	}

	public boolean deleteMessageById(String messageIds) {
		boolean rtnValue = false;

		if (messageIds != null && messageIds.trim().length() > 0) {

			String idList = toIdList(messageIds);
			if (idList == null) {
				return rtnValue;
			}

			// Only non-system rows (is_system = 0) of the current user are deleted; system
			// messages are hidden through updateDeleteState.
			String whereClause = "id in ( " + idList
					+ " ) AND user_id = ? AND is_system = ?";

			String[] whereArgs = {
					String.valueOf(mUserPreferences
							.GetLastLoginRealUserId()), String.valueOf(0) };

			rtnValue = delete(mMsgTable, whereClause, whereArgs);
		}
		return rtnValue;
	}

	/**
	 * 将逗号分隔的ID串重新组装为只含整数的列表，含非整数项时返回null
	 */
	private String toIdList(String ids) {
		// Example: " 3, 12 " becomes "3,12"; "3,,5" returns null because the empty middle item
		// fails to parse; in "3," split drops the trailing empty item, giving "3".
		StringBuilder builder = new StringBuilder();
		for (String item : ids.split(",")) {
			try {
				builder.append(Integer.parseInt(item.trim())).append(",");
			} catch (NumberFormatException e) {
				return null;
			}
		}

		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}

		return builder.toString();
	}

	private String getMessageIds(List<MessageModel> messageList) {

		String msgIDs = null;
		if (messageList == null || messageList.size() <= 0) {
			return msgIDs;
		}

		StringBuilder builder = new StringBuilder();
		if (null == builder) {
			return msgIDs;
		}

		for (MessageModel msgModel : messageList) {
			if (msgModel != null) {
				builder.append(msgModel.mMsgID).append(",");
			}
		}

		// Removes the trailing comma: a single id such as 5 gives "5," of length 2, which is still
		// trimmed, while an empty builder is left as it is.
		if (builder.length() > 1) {
			builder.deleteCharAt(builder.length() - 1);
		}

		msgIDs = builder.toString();

		return msgIDs;
	}

	private boolean isExist(int msgID, boolean isSystem) {
		boolean rtnValue = false;

		// Ids of zero or below are reported as not existing without running a query.
		if (msgID <= 0 || mUserPreferences == null || mMsgTable == null) {
			return rtnValue;
		}

		if (msgID <= 0) {
			return rtnValue;
		}

		int nIsSystem = 0;

		if (isSystem) {
			nIsSystem = 1;
		}

		String selection = "id = ? AND user_id = ? AND is_system = ?";
		String[] selectionArgs = {
				Integer.toString(msgID),
				String.valueOf(mUserPreferences.GetLastLoginRealUserId()),
				String.valueOf(nIsSystem) };

		// The handler answers whether the cursor has any rows and the first answer decides; a null
		// or empty list means false.
		List<Boolean> list = query(mMsgTable, null, selection, selectionArgs,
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

	public int getNewMessageCount() {

		int msgCount = 0;

		if (mUserPreferences != null && mMsgTable != null) {

			int userId = mUserPreferences.GetLastLoginRealUserId();

			// Counts the current user's unread, non-deleted messages from the cursor's row count.
			String selection = "is_read = ? AND user_id = ? AND is_delete =? ";

			String[] selectionArgs = { Integer.toString(0),
					String.valueOf(userId), Integer.toString(0) };

			List<Integer> list = query(mMsgTable, null, selection,
					selectionArgs, new BaseDbManager.QueryHandler() {
						@Override
						public <T> T handle(Cursor cursor) {
							if (cursor != null && cursor.getCount() > 0) {
								return (T) Integer.valueOf(cursor.getCount());
							} else {
								return (T) Integer.valueOf(0);
							}
						}
					});

			if (list != null && list.size() > 0) {
				msgCount = list.get(0).intValue();
			}
		}
		return msgCount;
	}
}
