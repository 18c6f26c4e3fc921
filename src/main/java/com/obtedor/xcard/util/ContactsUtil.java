/*
 * Reads contacts from the device contacts provider and from the SIM card's contact table into
 * CardModel objects, and writes CardModel objects back to either store. getContacts is the main
 * read path: it first sets the shared sort key, then gathers local phone rows grouped by display
 * name, then appends SIM cards whose first mobile number is not already present. addLocalContact
 * is the main write path: it checks both stores for the card's first mobile number, then builds
 * one batch whose first operation inserts a raw contact and whose later operations point back to
 * it at index 0. Other methods load full per-contact detail, check for duplicates, insert through
 * the legacy People API, or count contacts.
 */
package com.obtedor.xcard.util;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.util.Log;

import com.obtedor.xcard.database.model.CardModel;
import com.ralbera.middleware.sqlite.BaseDbHelper;
import com.ralbera.middleware.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactsUtil
{
	/**
	 * URI of the SIM contact table. The same URI is queried for reading, duplicate checks and
	 * counting, and addSimContact inserts into it.
	 */
	private static final String JHH_SIM_CONTACTS_URI = "content://icc/adn";
	/**
	 * Column keys for the SIM table. Reads take the name from NAME, while addSimContact writes the
	 * name under TAG; NUMBER is used for both reading and writing.
	 */
	private static final String JHH_SIM_CONTACTS_TAG = "tag";
	private static final String JHH_SIM_CONTACTS_NAME = "name";
	private static final String JHH_SIM_CONTACTS_PHONE_NUMBER = "number";

	/**
	 * Shared across calls. It is set only by getContacts and also read by getSimContacts,
	 * getSIMCardCount and getLocalContactsMergedByName. Before the first getContacts call it is
	 * null, so those queries use the provider's default order.
	 */
	private static String mSortKey = null;

	/**
	 * Returns local cards followed by SIM-only cards. Returns null when the context is null or
	 * when both sources yield null. The sort key has to be set before the two readers run, because
	 * both pass mSortKey to their queries.
	 */
	public static List<CardModel> getContacts(Context context)
	{
		if (context == null)
		{
			return null;
		}

		// Above FROYO the provider orders rows by its SORT_KEY_PRIMARY column. On older levels the
		// query is unsorted, and the list is sorted in memory afterwards.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
		{
			mSortKey = ContactsContract.Contacts.SORT_KEY_PRIMARY;
		}
		else
		{
			mSortKey = null;
		}
		// Cards built here come from phone rows grouped by name, so each one carries only a name
		// and a mobile list. Company, email and address stay unset.
		List<CardModel> localContacts = getLocalContactsMergedByName(context);
		if (mSortKey == null)
		{
			// Reached only when the provider gives no sort key, so the local list is reordered by
			// ChineseSpellUtil.sortList instead.
			localContacts = ChineseSpellUtil.sortList(localContacts);
		}

		
		// SIM cards are merged after the local ones, so when a number appears in both stores the
		// local card is kept and the SIM card is dropped.
		List<CardModel> simContacts = getSimContacts(context);
		List<CardModel> totalContacts = mergeContacts(localContacts,
				simContacts);

		return totalContacts;
	}

	/**
	 * Appends each source card whose first mobile number is not found among the mobile numbers of
	 * the destination cards. If either list is null, the other one is returned unchanged. Example:
	 * the destination holds a card with mobiles ["100"], and the source holds cards with first
	 * numbers "100" and "200". Only the "200" card is appended.
	 */
	public static List<CardModel> mergeContacts(List<CardModel> destContacts,
			List<CardModel> srcContacts)
	{
		List<CardModel> resultContacts = null;
		if (destContacts == null && srcContacts == null)
		{
			resultContacts = null;
		}
		else if (destContacts == null)
		{
			resultContacts = srcContacts;
		}
		else if (srcContacts == null)
		{
			resultContacts = destContacts;
		}
		else
		{
			// The result is the destination list itself, so the caller's list grows in place.
			// Source cards appended earlier in this loop are checked against later ones, so two
			// SIM entries with the same first number keep only the first.
			resultContacts = destContacts;
			for (CardModel tmpCard : srcContacts)
			{
				boolean ret = isCardAlreadyExist(destContacts, tmpCard);
				if (!ret)
				{
					resultContacts.add(tmpCard);
				}
			}
		}

		return resultContacts;
	}

	/**
	 * Returns true when the input's trimmed first mobile number equals, as an exact string, any
	 * entry of any card's mobile list. Fax and telephone lists are never compared. An empty list,
	 * a null card, or a card without a usable first number gives false, so such a card always
	 * counts as new.
	 */
	private static boolean isCardAlreadyExist(List<CardModel> cardList,
			CardModel inputCard)
	{
		boolean isAlreadyExits = false;

		if (cardList == null || cardList.size() <= 0 || inputCard == null)
		{
			return isAlreadyExits;
		}

		String phoneNumToBeVerify = getFirstPhoneNumber(inputCard);
		if (phoneNumToBeVerify == null || phoneNumToBeVerify.length() <= 0)
		{
			return isAlreadyExits;
		}

		for (CardModel tmpCard : cardList)
		{
			// Cards without a mobile list cannot match and are passed over.
			if (tmpCard.mMoblieList == null)
			{
				continue;
			}

			for (String phone : tmpCard.mMoblieList)
			{
				if (phoneNumToBeVerify.equals(phone))
				{
					isAlreadyExits = true;
					return isAlreadyExits;
				}
			}
		}

		return isAlreadyExits;
	}

	/**
	 * Builds one fully loaded card per contact that has a phone number. Each card costs four more
	 * queries: organization, phone, email and postal. Returns null, not an empty list, when the
	 * cursor is missing or has no rows.
	 */
	public static List<CardModel> getLocalContacts(Context context)
	{
		if (context == null)
		{
			return null;
		}

		ContentResolver cr = context.getContentResolver();
		if (cr == null)
		{
			return null;
		}

		Cursor contactsCursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
				null, null, null, null);
		if (contactsCursor == null)
		{
			return null;
		}

		int contactsCount = contactsCursor.getCount();
		if (contactsCount <= 0)
		{
			contactsCursor.close();
			return null;
		}

		boolean moveRet = contactsCursor.moveToFirst();
		if (!moveRet)
		{
			contactsCursor.close();
			return null;
		}

		List<CardModel> localContactsList = new ArrayList<CardModel>();
		if (localContactsList == null)
		{
			contactsCursor.close();
			return null;
		}

		// Starts from the first row. Contacts for which getLocalContact returns null are left out,
		// and the cursor is closed once the rows run out.
		while (true)
		{
			CardModel card = getLocalContact(context, contactsCursor);
			if (card != null)
			{
				localContactsList.add(card);
			}

			boolean nextRet = contactsCursor.moveToNext();
			if (!nextRet || contactsCursor.isAfterLast())
			{
				break;
			}
		}

		contactsCursor.close();
		return localContactsList;
	}

	/**
	 * Reads the contact at the cursor's current row without moving the cursor, so the caller
	 * controls iteration. Returns null for a non-positive id or a contact with no phone number. A
	 * failure in any of the four setters is only logged, and the partly filled card is still
	 * returned.
	 */
	private static CardModel getLocalContact(Context context, Cursor cursor)
	{
		CardModel card = null;
		if (cursor == null)
		{
			return card;
		}

		// The id is read through the integer accessor and widened to a Long. It becomes the
		// contact filter for all four detail queries.
		Long contactsID = (long) BaseDbHelper.getIntegerValue(cursor,
				ContactsContract.Contacts._ID);
		if (contactsID <= 0)
		{
			return card;
		}
		
		int hasPhoneNumber = BaseDbHelper.getIntegerValue(cursor,
				ContactsContract.Contacts.HAS_PHONE_NUMBER);
		// Contacts without any phone number are dropped here, before any per-contact query runs.
		if (hasPhoneNumber == 0)
		{
			return card;
		}

		card = new CardModel();
		if (card == null)
		{
			return card;
		}

		String name = BaseDbHelper.getStringValue(cursor,
				ContactsContract.Contacts.DISPLAY_NAME);
		if (name != null && name.length() > 0)
		{
			card.mName = name;
		}

		// The four setters write separate CardModel fields, so their order does not change the
		// result.
		boolean infoRet = setCompanyInfo(context, contactsID, card);
		if (!infoRet)
		{
			Log.d("XCard Project",
					"ContactsUtil.java,getLocalContact(),set company info fail!");
		}

		boolean phoneRet = setPhone(context, contactsID, card);
		if (!phoneRet)
		{
			Log.d("XCard Project",
					"ContactsUtil.java,getLocalContact(),set phone fail!");
		}

		boolean emailRet = setEmail(context, contactsID, card);
		if (!emailRet)
		{
			Log.d("XCard Project",
					"ContactsUtil.java,getLocalContact(),set email fail!");
		}

		boolean addressRet = setAddress(context, contactsID, card);
		if (!addressRet)
		{
			Log.d("XCard Project",
					"ContactsUtil.java,getLocalContact(),set address fail!");
		}

		return card;
	}

	/**
	 * 设置联系人的公司信息：1. 公司名称; 2. 职位; 3. 部门; 
	 * 查询失败时返回false，否则返回true（没有公司信息也返回true）
	 */
	private static boolean setCompanyInfo(Context context, Long contactsID,
			CardModel card)
	{
		if (context == null || contactsID == null || contactsID <= 0
				|| card == null)
		{
			return false;
		}

		ContentResolver cr = context.getContentResolver();
		if (cr == null)
		{
			return false;
		}

		String[] projection = new String[]
		{ ContactsContract.CommonDataKinds.Organization.COMPANY,
				ContactsContract.CommonDataKinds.Organization.TITLE,
				ContactsContract.CommonDataKinds.Organization.DEPARTMENT };
		// Selects this contact's Data rows of the organization kind only. The two parameters bind
		// to the placeholders in the same order.
		String where = ContactsContract.Data.CONTACT_ID + "=? AND "
				+ ContactsContract.Data.MIMETYPE + "=?";
		String[] whereParameters = new String[]
		{ Long.toString(contactsID), ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE };
		Cursor notesCur = cr.query(ContactsContract.Data.CONTENT_URI,
				projection, where, whereParameters, null);

		if (notesCur == null)
		{
			return false;
		}

		int notesCount = notesCur.getCount();
		if (notesCount <= 0)
		{
			// 没有公司信息，不算错误
			notesCur.close();
			return true;
		}

		// Only the first organization row is read; any further rows are ignored. Empty values
		// leave the card's fields as they were.
		boolean moveRet = notesCur.moveToFirst();
		if (!moveRet)
		{
			notesCur.close();	
			return false;
		}
		
		String company = BaseDbHelper.getStringValue(notesCur,
				ContactsContract.CommonDataKinds.Organization.COMPANY);
		if (company != null && company.length() > 0)
		{
			card.mCompany = company;
		}

		String title = BaseDbHelper.getStringValue(notesCur,
				ContactsContract.CommonDataKinds.Organization.TITLE);
		if (title != null && title.length() > 0)
		{
			card.mTitle = title;
		}

		String department = BaseDbHelper.getStringValue(notesCur,
				ContactsContract.CommonDataKinds.Organization.DEPARTMENT);
		if (department != null && department.length() > 0)
		{
			card.mDepartment = department;
		}

		notesCur.close();
		return true;
	}

	/**
	 * 获取联系人的电话信息，按类型存入手机、传真或电话列表
	 */
	private static boolean setPhone(Context context, Long contactsID,
			CardModel card)
	{
		if (context == null || contactsID == null || contactsID <= 0
				|| card == null)
		{
			return false;
		}

		ContentResolver cr = context.getContentResolver();
		if (cr == null)
		{
			return false;
		}

		// Fetches every phone row of this contact with all columns and no sort order, so numbers
		// are stored in the provider's order. Returns false only on bad input, a missing resolver
		// or cursor, or a failed moveToFirst.
		String where = ContactsContract.CommonDataKinds.Phone.CONTACT_ID
				+ " = ?";
		String[] whereParameters = new String[]
		{ Long.toString(contactsID) };
		Cursor phonesCur = cr
				.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null, where, whereParameters, null);
		if (phonesCur == null)
		{
			return false;
		}

		int phoneCount = phonesCur.getCount();
		if (phoneCount <= 0)
		{
			// 没有电话信息，不算错误
			phonesCur.close();
			return true;
		}

		boolean firstRet = phonesCur.moveToFirst();

		if (!firstRet)
		{
			phonesCur.close();
			return false;
		}

		while (true)
		{
			String phoneNum = BaseDbHelper.getStringValue(phonesCur,
					ContactsContract.CommonDataKinds.Phone.NUMBER);
			// Numbers are trimmed before storing, so variants that differ only in surrounding
			// spaces collapse into one. Blank rows are skipped, and the loop just advances the
			// cursor.
			phoneNum = phoneNum == null ? null : phoneNum.trim();
			if (phoneNum != null && phoneNum.length() > 0)
			{
				int type = BaseDbHelper.getIntegerValue(phonesCur,
						ContactsContract.CommonDataKinds.Phone.TYPE);

				// A number that fails to store is logged, and the loop goes on to the next row.
				boolean storeRet = storePhoneNumByType(phoneNum, type, card);
				if (!storeRet)
				{
					Log.d("XCard Project", "ContactsUtil.java,setPhone(), store phone: " + phoneNum + " fail");
				}

				boolean nextRet = phonesCur.moveToNext();
				if (!nextRet)
				{
					break;
				}
			}
			else
			{
				boolean nextRet = phonesCur.moveToNext();
				if (!nextRet)
				{
					break;
				}
			}
		}

		phonesCur.close();
		return true;
	}

	/**
	 * Puts a number into one of three card lists by its provider type and skips exact duplicates
	 * within that list. Returns false only for a null or empty number or a null card; any valid
	 * input returns true, even when the number was already present.
	 */
	private static boolean storePhoneNumByType(String phoneNum, int type,
			CardModel card)
	{
		boolean res = true;
		if (phoneNum == null || phoneNum.length() <= 0 || card == null)
		{
			return false;
		}

		switch (type)
		{
		// Mobile bucket. Only this list feeds getFirstPhoneNumber, and so the duplicate checks,
		// SIM writes and merging.
		case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
		case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
		case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
		case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
		case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:
		{
			if (card.mMoblieList == null)
			{
				card.mMoblieList = new ArrayList<String>();
			}

			if (card.mMoblieList != null)
			{
				boolean isExist = false;
				// The comparison is exact, so "123 456" and "123456" are both kept as separate
				// entries.
				for (String tmpNum : card.mMoblieList)
				{
					if (tmpNum.equals(phoneNum))
					{
						isExist = true;
						break;
					}
				}

				if (!isExist)
				{
					card.mMoblieList.add(phoneNum);
				}
			}
			break;
		}
		// Fax bucket, for the three fax types listed.
		case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
		case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
		case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
		{
			if (card.mFaxList == null)
			{
				card.mFaxList = new ArrayList<String>();
			}

			if (card.mFaxList != null)
			{
				boolean isExist = false;
				for (String tmpNum : card.mFaxList)
				{
					if (tmpNum.equals(phoneNum))
					{
						isExist = true;
						break;
					}
				}

				if (!isExist)
				{
					card.mFaxList.add(phoneNum);
				}
			}
			break;
		}
		// Any other type lands in the telephone list. Example: a TYPE_HOME row "12345" goes to
		// mTelephoneList, because TYPE_HOME is in neither case list above.
		default:
		{
			if (card.mTelephoneList == null)
			{
				card.mTelephoneList = new ArrayList<String>();
			}

			if (card.mTelephoneList != null)
			{
				boolean isExist = false;
				for (String tmpNum : card.mTelephoneList)
				{
					if (tmpNum.equals(phoneNum))
					{
						isExist = true;
						break;
					}
				}

				if (!isExist)
				{
					card.mTelephoneList.add(phoneNum);
				}
			}
			break;
		}
		}

		return res;
	}

	/**
	 * 获取联系人的邮箱地址
	 */
	private static boolean setEmail(Context context, Long contactsID,
			CardModel card)
	{
		if (context == null || contactsID == null || contactsID <= 0
				|| card == null)
		{
			return false;
		}

		ContentResolver cr = context.getContentResolver();
		if (cr == null)
		{
			return false;
		}

		// Unlike phone numbers, email addresses are not checked for duplicates: every non-blank
		// row is appended, trimmed, in provider order.
		String where = ContactsContract.CommonDataKinds.Email.CONTACT_ID
				+ " = ?";
		String[] whereParameters = new String[]
		{ Long.toString(contactsID) };
		Cursor emailCur = cr.query(
				ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
				where, whereParameters, null);

		if (emailCur == null)
		{
			return false;
		}

		int emailCount = emailCur.getCount();
		if (emailCount <= 0)
		{
			emailCur.close();
			return true;
		}

		boolean moveRet = emailCur.moveToFirst();
		if (!moveRet)
		{
			emailCur.close();
			return false;
		}

		while (true)
		{
			String email = BaseDbHelper.getStringValue(emailCur,
					ContactsContract.CommonDataKinds.Email.ADDRESS);
			email = email == null ? null : email.trim();
			if (email != null && email.length() > 0)
			{
				if (card.mEmailList == null)
				{
					card.mEmailList = new ArrayList<String>();
				}

				if (card.mEmailList != null)
				{
					card.mEmailList.add(email);
				}
			}

			boolean nextRet = emailCur.moveToNext();
			if (!nextRet)
			{
				break;
			}
		}

		emailCur.close();
		return true;
	}

	private static boolean setAddress(Context context, Long contactsID,
			CardModel card)
	{
		if (context == null || contactsID == null || contactsID <= 0
				|| card == null)
		{
			return false;
		}

		ContentResolver cr = context.getContentResolver();
		if (cr == null)
		{
			return false;
		}

		// Reads postal rows of this contact. Only the first row is used, with REGION stored as
		// mProvince and STREET as mDetailAddress.
		String where = ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID
				+ " = ?";
		String[] whereParameters = new String[]
		{ Long.toString(contactsID) };
		Cursor addrCur = cr.query(
				ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
				null, where, whereParameters, null);
		if (addrCur == null)
		{
			return false;
		}

		int addrCount = addrCur.getCount();
		if (addrCount <= 0)
		{
			addrCur.close();
			return true;
		}

		boolean moveRet = addrCur.moveToFirst();
		if (!moveRet)
		{
			addrCur.close();
			return false;
		}

		// Empty columns leave the matching card fields unchanged, so a field set earlier is never
		// cleared here.
		String country = BaseDbHelper.getStringValue(addrCur,
				ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY);
		if (country != null && country.length() > 0)
		{
			card.mCountry = country;
		}

		String province = BaseDbHelper.getStringValue(addrCur,
				ContactsContract.CommonDataKinds.StructuredPostal.REGION);
		if (province != null && province.length() > 0)
		{
			card.mProvince = province;
		}

		String city = BaseDbHelper.getStringValue(addrCur,
				ContactsContract.CommonDataKinds.StructuredPostal.CITY);
		if (city != null && city.length() > 0)
		{
			card.mCity = city;
		}

		String detailAddr = BaseDbHelper.getStringValue(addrCur,
				ContactsContract.CommonDataKinds.StructuredPostal.STREET);
		if (detailAddr != null && detailAddr.length() > 0)
		{
			card.mDetailAddress = detailAddr;
		}

		String zipCode = BaseDbHelper.getStringValue(addrCur,
				ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE);
		if (zipCode != null && zipCode.length() > 0)
		{
			card.mZipCode = zipCode;
		}

		addrCur.close();
		return true;
	}

	/**
	 * Returns one card per SIM row with a non-blank name and number, ordered by mSortKey when it
	 * is set. Returns null rather than an empty list when the table is missing or empty.
	 */
	public static List<CardModel> getSimContacts(Context context)
	{
		if (context == null)
		{
			return null;
		}

		ContentResolver cr = context.getContentResolver();
		if (cr == null)
		{
			return null;
		}

		Uri uri = Uri.parse(JHH_SIM_CONTACTS_URI);
		if (uri == null)
		{
			return null;
		}

		Cursor contactsCursor = cr.query(uri, null, null, null, mSortKey);
		if (contactsCursor == null)
		{
			return null;
		}

		int contactsCount = contactsCursor.getCount();
		if (contactsCount <= 0)
		{
			contactsCursor.close();
			return null;
		}

		boolean moveRet = contactsCursor.moveToFirst();
		if (!moveRet)
		{
			contactsCursor.close();
			return null;
		}

		List<CardModel> simContactsList = new ArrayList<CardModel>();
		if (simContactsList == null)
		{
			contactsCursor.close();
			return null;
		}

		while (true)
		{
			CardModel card = getSimContact(context, contactsCursor);
			if (card != null)
			{
				simContactsList.add(card);
			}

			boolean nextRet = contactsCursor.moveToNext();
			if (!nextRet || contactsCursor.isAfterLast())
			{
				break;
			}
		}

		contactsCursor.close();
		return simContactsList;
	}

	/**
	 * Builds a card holding the row's name and its single number as the only mobile entry. The
	 * number is stored untrimmed. Returns null when either value is blank.
	 */
	private static CardModel getSimContact(Context context, Cursor cursor)
	{
		CardModel card = null;
		if (cursor == null)
		{
			return card;
		}

		String name = BaseDbHelper.getStringValue(cursor, JHH_SIM_CONTACTS_NAME);
		if (name == null || name.length() <= 0)
		{
			return card;
		}

		String number = BaseDbHelper.getStringValue(cursor,
				JHH_SIM_CONTACTS_PHONE_NUMBER);
		if (number == null || number.length() <= 0)
		{
			return card;
		}

		card = new CardModel();
		if (card == null)
		{
			return card;
		}

		card.mName = name;
		if (card.mMoblieList == null)
		{
			card.mMoblieList = new ArrayList<String>();
		}

		if (card.mMoblieList != null)
		{
			card.mMoblieList.add(number);
		}

		return card;
	}

	/**
	 * Returns true when any Data row, of any kind, has DATA1 exactly equal to the card's first
	 * mobile number. The match is on the raw column text, so formatting differences such as spaces
	 * make two numbers unequal. Returns false when the card has no usable first number.
	 */
	public static boolean isContactAlreadyExistInLocal(Context context,
			CardModel card)
	{
		boolean isAlreadyExist = false;
		if (context == null || card == null)
		{
			return isAlreadyExist;
		}

		String number = getFirstPhoneNumber(card);
		if (number == null || number.length() <= 0)
		{
			return isAlreadyExist;
		}

		ContentResolver cr = context.getContentResolver();
		if (cr == null)
		{
			return isAlreadyExist;
		}

		String where = ContactsContract.Data.DATA1 + "=?";
		String[] whereParameters = new String[]
		{ number };
		Cursor cur = cr.query(ContactsContract.Data.CONTENT_URI, null, where,
				whereParameters, null);
		if (cur == null)
		{
			return isAlreadyExist;
		}

		int count = cur.getCount();
		if (count <= 0)
		{
			cur.close();
			return isAlreadyExist;
		}

		cur.close();
		isAlreadyExist = true;
		return isAlreadyExist;
	}

	/**
	 * Scans every SIM row and compares its untrimmed number to the card's trimmed first mobile
	 * number by exact equality. The cursor is closed before the early return on a match and again
	 * after a full scan.
	 */
	public static boolean isContactAlreadyExistInSIM(Context context,
			CardModel card)
	{
		boolean isAlreadyExist = false;
		if (context == null || card == null)
		{
			return isAlreadyExist;
		}

		String number = getFirstPhoneNumber(card);
		if (number == null || number.length() <= 0)
		{
			return isAlreadyExist;
		}

		ContentResolver cr = context.getContentResolver();
		if (cr == null)
		{
			return isAlreadyExist;
		}

		Uri uri = Uri.parse(JHH_SIM_CONTACTS_URI);
		if (uri == null)
		{
			return isAlreadyExist;
		}

		Cursor contactsCursor = cr.query(uri,
				null,
				null,
				null,
				null);
		if (contactsCursor == null)
		{
			return isAlreadyExist;
		}

		int contactsCount = contactsCursor.getCount();
		if (contactsCount <= 0)
		{
			contactsCursor.close();
			return isAlreadyExist;
		}

		boolean moveRet = contactsCursor.moveToFirst();
		if (!moveRet)
		{
			contactsCursor.close();
			return isAlreadyExist;
		}

		while (true)
		{
			String expectedNumber = BaseDbHelper.getStringValue(contactsCursor,
					JHH_SIM_CONTACTS_PHONE_NUMBER);
			if (expectedNumber != null && expectedNumber.length() > 0)
			{
				if (expectedNumber.equals(number))
				{
					isAlreadyExist = true;
					contactsCursor.close();
					return isAlreadyExist;
				}
			}

			boolean nextRet = contactsCursor.moveToNext();
			if (!nextRet)
			{
				break;
			}
		}

		contactsCursor.close();
		return isAlreadyExist;
	}

	/**
	 * Returns true both after a successful insert and when the first mobile number already exists
	 * in either store; in the second case nothing is written. Returns false on null input, a
	 * missing resolver, or an exception from the batch.
	 */
	public static boolean addLocalContact(Context context, CardModel card)
	{
		boolean isSucess = false;
		if (context == null || card == null)
		{
			return isSucess;
		}

		// The local store is checked first. The SIM scan runs only when no local match was found.
		boolean exitRet = isContactAlreadyExistInLocal(context, card);
		if (exitRet)
		{
			isSucess = true;
			return isSucess;
		}

		boolean existSIM = isContactAlreadyExistInSIM(context, card);
		if (existSIM)
		{
			isSucess = true;
			return isSucess;
		}

		ContentResolver cr = context.getContentResolver();
		if (cr == null)
		{
			return isSucess;
		}

		ArrayList<ContentProviderOperation> contentProviderOperationList = new ArrayList<ContentProviderOperation>();
		if (contentProviderOperationList == null)
		{
			return isSucess;
		}

		// This operation must stay first, because every later operation back-references index 0
		// for its RAW_CONTACT_ID. If it were missing or moved, the data rows would reference the
		// wrong result.
		ContentProviderOperation accountCPO = getContactAccountCPO();
		if (accountCPO != null)
		{
			contentProviderOperationList.add(accountCPO);
		}

		if (card.mName != null && card.mName.length() > 0)
		{
			ContentProviderOperation nameCPO = getNameCPO(card.mName);
			if (nameCPO != null)
			{
				contentProviderOperationList.add(nameCPO);
			}
		}

		// Company and address rows are added only when mCompany is non-null. A card with an
		// address but a null company gets no address row.
		if (card.mCompany != null)
		{
			ArrayList<ContentProviderOperation> companyCPOList = getCompanyCPO(card);
			if (companyCPOList != null && companyCPOList.size() > 0)
			{
				for (ContentProviderOperation tmpCpo : companyCPOList)
				{
					contentProviderOperationList.add(tmpCpo);
				}
			}
		}

		// Adds at most one phone, one telephone, one fax and one email row, whatever the list
		// sizes.
		ArrayList<ContentProviderOperation> communicateCPOList = getCommunicateCPO(card);
		if (communicateCPOList != null && communicateCPOList.size() > 0)
		{
			for (ContentProviderOperation tmpCpo : communicateCPOList)
			{
				contentProviderOperationList.add(tmpCpo);
			}
		}

		// 图标
		if (card.mLogo != null && card.mLogo.length() > 0)
		{
			ContentProviderOperation logoCPO = getLogoCPO(card.mLogo);
			if (logoCPO != null)
			{
				contentProviderOperationList.add(logoCPO);
			}
		}

		// All collected operations go to the provider in one applyBatch call. Any exception is
		// logged and leaves the result false.
		try
		{
			context.getContentResolver().applyBatch(
					ContactsContract.AUTHORITY, contentProviderOperationList);
			isSucess = true;
		}
		catch (Exception e)
		{
			Log.d("XCard Project",
					"ContactsUtil.java,addLocalContact(),exception occur:"
							+ e.getLocalizedMessage());
			e.printStackTrace();
		}

		return isSucess;
	}

	/**
	 * Builds the raw contact insert that all other operations refer to. A null account type and
	 * name place it in the device's local account. Disabled aggregation stops the provider from
	 * joining it automatically with existing contacts.
	 */
	private static ContentProviderOperation getContactAccountCPO()
	{
		ContentProviderOperation cpo = null;

		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(ContactsContract.RawContacts.CONTENT_URI);
		if (builder == null)
		{
			return cpo;
		}

		builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null);
		builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null);
		builder.withValue(ContactsContract.RawContacts.AGGREGATION_MODE,
				ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED);

		cpo = builder.build();
		return cpo;
	}

	/**
	 * Builds a StructuredName row carrying only DISPLAY_NAME. Returns null for a blank name, and
	 * in that case the contact is inserted without a name row.
	 */
	private static ContentProviderOperation getNameCPO(String name)
	{
		ContentProviderOperation cpo = null;
		if (name == null || name.length() <= 0)
		{
			return cpo;
		}

		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(android.provider.ContactsContract.Data.CONTENT_URI);

		if (builder == null)
		{
			return cpo;
		}

		// 关联到第0个操作插入的RawContact
		builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
		builder.withValue(
				ContactsContract.Data.MIMETYPE,
				android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		builder.withValue(
				android.provider.ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
				name);

		cpo = builder.build();
		return cpo;
	}

	/**
	 * Returns a list with the company row, when the name is non-empty, and then the address row.
	 * getAddressCPO returns an operation whenever the card is non-null, so an address row is added
	 * even when every address field is empty.
	 */
	private static ArrayList<ContentProviderOperation> getCompanyCPO(
			CardModel card)
	{
		if (card == null)
		{
			return null;
		}

		ArrayList<ContentProviderOperation> cpoList = new ArrayList<ContentProviderOperation>();
		if (cpoList == null)
		{
			return null;
		}

		if (card.mCompany != null && card.mCompany.length() > 0)
		{
			ContentProviderOperation companyCPO = getCompanyNameCPO(card.mCompany);
			if (companyCPO != null)
			{
				cpoList.add(companyCPO);
			}
		}

		ContentProviderOperation addressCPO = getAddressCPO(card);
		if (addressCPO != null)
		{
			cpoList.add(addressCPO);
		}

		return cpoList;
	}

	/**
	 * Company rows are always written as TYPE_WORK organizations.
	 */
	private static ContentProviderOperation getCompanyNameCPO(String companyName)
	{
		ContentProviderOperation cpo = null;
		if (companyName == null || companyName.length() <= 0)
		{
			return cpo;
		}

		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI);
		if (builder == null)
		{
			return cpo;
		}

		builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
		builder.withValue(
				ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
		builder.withValue(
				ContactsContract.CommonDataKinds.Organization.COMPANY,
				companyName);
		builder.withValue(ContactsContract.CommonDataKinds.Organization.TYPE,
				ContactsContract.CommonDataKinds.Organization.TYPE_WORK);

		cpo = builder.build();
		return cpo;
	}

	/**
	 * Sets only the address fields that are non-empty and marks the row TYPE_WORK. With all fields
	 * empty, the row carries just the mimetype and type.
	 */
	private static ContentProviderOperation getAddressCPO(CardModel card)
	{
		ContentProviderOperation cpo = null;
		if (card == null)
		{
			return cpo;
		}

		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI);
		if (builder == null)
		{
			return cpo;
		}

		builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
		builder.withValue(
				ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);

		if (card.mCountry != null && card.mCountry.length() > 0)
		{
			builder.withValue(
					ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
					card.mCountry);
		}

		if (card.mProvince != null && card.mProvince.length() > 0)
		{
			builder.withValue(
					ContactsContract.CommonDataKinds.StructuredPostal.REGION,
					card.mProvince);
		}

		if (card.mCity != null && card.mCity.length() > 0)
		{
			builder.withValue(
					ContactsContract.CommonDataKinds.StructuredPostal.CITY,
					card.mCity);
		}

		if (card.mDetailAddress != null && card.mDetailAddress.length() > 0)
		{
			builder.withValue(
					ContactsContract.CommonDataKinds.StructuredPostal.STREET,
					card.mDetailAddress);
		}

		if (card.mZipCode != null && card.mZipCode.length() > 0)
		{
			builder.withValue(
					ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
					card.mZipCode);
		}

		builder.withValue(
				ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
				ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);

		cpo = builder.build();
		return cpo;
	}

	/**
	 * Takes element 0 of each list and maps it to a fixed type: mobile as TYPE_MOBILE, telephone
	 * as TYPE_WORK, fax as TYPE_FAX_WORK and email as TYPE_WORK. Example: with mobiles ["1","2"]
	 * and telephones ["3"], two phone rows are built, "1" as mobile and "3" as work, and "2" is
	 * not written.
	 */
	private static ArrayList<ContentProviderOperation> getCommunicateCPO(
			CardModel card)
	{
		if (card == null)
		{
			return null;
		}

		ArrayList<ContentProviderOperation> cpoList = new ArrayList<ContentProviderOperation>();
		if (cpoList == null)
		{
			return null;
		}

		// 手机
		if (card.mMoblieList != null)
		{
			String number = card.mMoblieList.get(0);
			if (number != null && number.length() > 0)
			{
				ContentProviderOperation phoneCPO = getPhoneCPO(
						number,
						ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
				if (phoneCPO != null)
				{
					cpoList.add(phoneCPO);
				}
			}
		}

		// 电话
		if (card.mTelephoneList != null)
		{
			String number = card.mTelephoneList.get(0);
			if (number != null && number.length() > 0)
			{
				ContentProviderOperation phoneCPO = getPhoneCPO(
						number,
						ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
				if (phoneCPO != null)
				{
					cpoList.add(phoneCPO);
				}
			}
		}

		// 传真
		if (card.mFaxList != null)
		{
			String number = card.mFaxList.get(0);
			if (number != null && number.length() > 0)
			{
				ContentProviderOperation phoneCPO = getPhoneCPO(
						number,
						ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
				if (phoneCPO != null)
				{
					cpoList.add(phoneCPO);
				}
			}
		}

		// 邮件
		if (card.mEmailList != null)
		{
			String email = card.mEmailList.get(0);
			if (email != null && email.length() > 0)
			{
				ContentProviderOperation emailCPO = getEmailCPO(email,
						ContactsContract.CommonDataKinds.Email.TYPE_WORK);
				if (emailCPO != null)
				{
					cpoList.add(emailCPO);
				}
			}
		}

		return cpoList;
	}

	/**
	 * Builds one Phone data row for the raw contact at index 0. Returns null for a blank number.
	 */
	private static ContentProviderOperation getPhoneCPO(String number,
			int phoneType)
	{
		ContentProviderOperation phoneCPO = null;
		if (number == null || number.length() <= 0)
		{
			return phoneCPO;
		}

		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI);
		if (builder == null)
		{
			return phoneCPO;
		}

		builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
		builder.withValue(
				ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		builder.withValue(
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				number);
		builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
				phoneType);

		phoneCPO = builder.build();
		return phoneCPO;
	}

	/**
	 * Email.DATA holds the address, the same column setEmail reads through Email.ADDRESS.
	 */
	private static ContentProviderOperation getEmailCPO(String email,
			int emailType)
	{
		ContentProviderOperation emailCPO = null;
		if (email == null || email.length() <= 0)
		{
			return emailCPO;
		}

		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI);
		if (builder == null)
		{
			return emailCPO;
		}

		builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
		builder.withValue(
				ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
		builder.withValue(
				ContactsContract.CommonDataKinds.Email.DATA,
				email);
		builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE,
				emailType);

		emailCPO = builder.build();
		return emailCPO;
	}

	/**
	 * Decodes the image file through ImageUtil, converts it to bytes and stores them as a Photo
	 * row. Returns null when decoding or conversion gives nothing, so the contact is then inserted
	 * without a photo.
	 */
	private static ContentProviderOperation getLogoCPO(String imagePath)
	{
		ContentProviderOperation cpo = null;
		if (imagePath == null || imagePath.length() <= 0)
		{
			return cpo;
		}

		// 取得图标的字节数组
		Bitmap bitmap = ImageUtil.decodeBitmap(imagePath, 0, 0);
		if (bitmap == null)
		{
			return cpo;
		}

		byte[] logoBuff = ImageUtil.BitmapToByte(bitmap);
		if (logoBuff == null || logoBuff.length <= 0)
		{
			return cpo;
		}

		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI);
		if (builder == null)
		{
			return cpo;
		}

		builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);

		builder.withValue(
				ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
		builder.withValue(ContactsContract.CommonDataKinds.Photo.PHOTO,
				logoBuff);

		cpo = builder.build();
		return cpo;
	}

	/* 增加SIM联系人 */
	public static void addSimContact(Context context, CardModel card)
	{
		// Inserts the card's name under the tag column, together with its first mobile number, and
		// writes nothing if either is missing. It does not check for an existing entry, and the
		// insert result is ignored, so the caller cannot tell whether the SIM write succeeded.
		if (context == null || card == null)
		{
			return;
		}

		// Uri插入
		String number = getFirstPhoneNumber(card);
		if (number == null || number.length() <= 0)
		{
			return;
		}

		String tag = card.mName;
		if (tag == null || tag.length() <= 0)
		{
			return;
		}

		Uri uri = Uri.parse(JHH_SIM_CONTACTS_URI);
		if (uri == null)
		{
			return;
		}

		ContentResolver cr = context.getContentResolver();
		if (cr == null)
		{
			return;
		}

		ContentValues values = new ContentValues();
		if (values == null)
		{
			return;
		}

		values.put(JHH_SIM_CONTACTS_TAG, tag);
		values.put(JHH_SIM_CONTACTS_PHONE_NUMBER, number);
		cr.insert(uri, values);
	}

	/**
	 * Returns the first mobile entry, trimmed. Returns null when there is no list, the entry is
	 * null, or it is blank after trimming. Telephone and fax lists are never consulted, so a card
	 * holding only telephone numbers has no number as far as duplicate checks and SIM writes are
	 * concerned.
	 */
	private static String getFirstPhoneNumber(CardModel card)
	{
		if (card == null)
		{
			return null;
		}

		if (card.mMoblieList == null)
		{
			return null;
		}

		String phoneNum = card.mMoblieList.get(0);
		if (phoneNum == null)
		{
			return null;
		}

		phoneNum = phoneNum.trim();
		if (phoneNum.length() <= 0)
		{
			return null;
		}

		return phoneNum;
	}

	// 按姓名合并号码，传真号码除外
	public static List<CardModel> getLocalContactsMergedByName(Context context)
	{
		// Reads the display name and number of every phone row whose TYPE differs from all three
		// listed values, ordered by mSortKey. Rows are grouped by exact display name, so rows from
		// different contacts with the same name end up on one card. Example: rows (Ann,1),
		// (Bob,2), (Ann,3) give two cards, Ann with [1,3] and Bob with [2]. Returns null when
		// there are no rows.
		if (context == null)
		{
			return null;
		}

		List<CardModel> tempList = null;

		ContentResolver cr = context.getContentResolver();
		if (cr == null)
		{
			return null;
		}

		String[] projection = new String[]
		{ ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER };
		// The three values bind in order to the three TYPE <> ? placeholders, so a row is kept
		// only when its type equals none of them.
		String[] arrayParmas =
		{ "5", "4", "13" };
		String strWhere = ContactsContract.CommonDataKinds.Phone.TYPE + "<>? and "
				+ ContactsContract.CommonDataKinds.Phone.TYPE + "<>? and "
				+ ContactsContract.CommonDataKinds.Phone.TYPE + "<>?";

		Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				projection,
				strWhere,
				arrayParmas,
				mSortKey);
		if (cur == null)
		{
			return null;
		}

		int count = cur.getCount();
		if (count <= 0)
		{
			cur.close();
			return null;
		}

		tempList = new ArrayList<CardModel>();
		if (tempList == null)
		{
			return null;
		}

		boolean moveRet = cur.moveToFirst();
		int nameIndex;
		int numberIndex;
		String name;
		String number;
		boolean isExist = false;
		CardModel model = null;

		if (moveRet)
		{
			nameIndex = cur.getColumnIndex(projection[0]);
			numberIndex = cur.getColumnIndex(projection[1]);
			do
			{
				model = new CardModel();

				if (null != model)
				{
					name = cur.getString(nameIndex);
					model.mName = name;
					isExist = false;

					// Each row scans every card built so far, so the work grows with the square of
					// the row count.
					for (CardModel item : tempList)
					{
						// A null or empty name leaves the scan with isExist still false, so each
						// nameless row becomes a card of its own and is never merged.
						if ("".equals(model.mName) || model.mName == null)
						{
							break;
						}

						// 若联系人已经存在，只追加号码
						if (model.mName.equals(item.mName))
						{
							// The number is appended to the existing card as read: untrimmed, with
							// no duplicate check, and possibly null if the column is null.
							item.mMoblieList.add(cur.getString(numberIndex));
							isExist = true;
							break;
						}
					}

					if (!isExist)
					{
						model.mMoblieList = new ArrayList<String>();
						if (model.mMoblieList != null)
						{
							model.mMoblieList.add(cur.getString(numberIndex));
						}

						if (model != null)
						{
							tempList.add(model);
						}
					}
				}
			}
			while (cur.moveToNext());
		}

		cur.close();
		return tempList;
	}

	/**
	 * Uses the legacy android.provider.Contacts People table. It inserts a person with the card's
	 * name, then one phone row under that person. The number is the first mobile, else the first
	 * telephone, else a single space, and it is always stored with the mobile type. Returns true
	 * only when the phone insert returns a URI.
	 */
	public static boolean addLocalContactToPeople(Context context, CardModel card)
	{
		boolean res = false;
		if (context == null || card == null)
		{
			return res;
		}

		ContentResolver cr = context.getContentResolver();
		if (cr == null)
		{
			return res;
		}

		ContentValues cvValues = new ContentValues();
		if (cvValues == null)
		{
			return res;
		}

		cvValues.put(Contacts.People.NAME, card.mName);
		Uri uri = Contacts.People.CONTENT_URI;
		uri = cr.insert(uri, cvValues);
		// Appending the phones directory to the new person's URI makes the phone insert belong to
		// that person.
		uri = Uri.withAppendedPath(uri, Contacts.People.Phones.CONTENT_DIRECTORY);

		// The same ContentValues object is reused, so clearing it keeps the name out of the phone
		// row.
		cvValues.clear();
		cvValues.put(Contacts.People.Phones.TYPE, Contacts.PhonesColumns.TYPE_MOBILE);
		String number = " ";
		if (card.mMoblieList != null)
		{
			number = card.mMoblieList.get(0);
		}
		else if (card.mTelephoneList != null)
		{
			number = card.mTelephoneList.get(0);
		}
		cvValues.put(Contacts.People.Phones.NUMBER, number);

		Uri u = cr.insert(uri, cvValues);

		if (u != null)
		{
			res = true;
			return res;
		}

		return res;
	}

	/**
	 * Sums the SIM row count and the local contact count. Each helper returns 0 on its own
	 * failure, so one missing source does not stop the other from being counted.
	 */
	public static int getLocalContactCardCount(Context context)
	{
		if (context == null)
		{
			return 0;
		}

		int res = getSIMCardCount(context);
		res += getLocalCardCount(context);

		return res;
	}
	
	/**
	 * Counts every SIM row, including rows that getSimContacts skips for a blank name or number,
	 * so this count can exceed the size of that list. A non-positive count is reported as 0.
	 */
	private static int getSIMCardCount(Context context)
	{
		int res = 0;
		if (context == null)
		{
			return res;
		}
	
		ContentResolver cr = context.getContentResolver();
		if (cr == null)
		{
			return res;
		}
		
        Uri simUri = Uri.parse(JHH_SIM_CONTACTS_URI); 
        if (simUri == null)
        {
        	return res;
        }
          
        Cursor cur = cr.query(simUri, null, null, null, mSortKey); 
        if (cur == null)
        {
        	return res;
        }
           
        res = cur.getCount(); 
        cur.close();
        if (res <= 0)
        {
        	res = 0;
        }

        return res;
	}
	
	/**
	 * Queries the contacts table with only the _COUNT column and no selection, then reads that
	 * column's integer value from the first row. Unlike getLocalContact, it applies no
	 * HAS_PHONE_NUMBER filter. Returns 0 when the cursor is missing or has no first row.
	 */
	private static int getLocalCardCount(Context context)
	{
		int res = 0;
		if (context == null)
		{
			return res;
		}
	
		ContentResolver cr = context.getContentResolver();
		if (cr == null)
		{
			return res;
		}
		
        String[] projection = new String[]
    			{ ContactsContract.Contacts._COUNT };
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, projection, 
        	null, null, null);
        if (cur == null)
        {
        	return res;
        }

        boolean ret = cur.moveToFirst();
        if (!ret)
        {
        	cur.close();
        	return res;
        }

        res = cur.getInt(0);
        cur.close();
        return res;
	}
}
