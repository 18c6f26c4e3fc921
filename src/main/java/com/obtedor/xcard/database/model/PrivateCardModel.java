/*
 * Converts between CardModel and its PrivateCardModel subclass, either one card or a whole list at
 * a time. The list methods walk the input, convert each non-null element with the matching
 * single-card method, and collect the results in order. Each single-card method builds a fresh
 * target and copies fields across by reference. It skips blank strings, empty lists and
 * non-positive ids, so those target fields keep their defaults. The two isNotNull helpers decide
 * what counts as blank or empty.
 */
package com.obtedor.xcard.database.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds no fields of its own, so it differs from CardModel only by type.
 */
public class PrivateCardModel extends CardModel implements java.io.Serializable {
	private static final long serialVersionUID = -6189770785165963032L;

	/**
	 * Returns null, not an empty list, when listCard is null or empty. For example, [cardA, null,
	 * cardB] yields two converted cards in the same order, with the null element dropped.
	 */
	public static List<PrivateCardModel> getPrivateCard(List<CardModel> listCard) {
		List<PrivateCardModel> listPrivateCard = null;

		if (listCard != null && listCard.size() > 0) {
			listPrivateCard = new ArrayList<PrivateCardModel>();
			if (listPrivateCard == null) {
				listPrivateCard = null;
			} else {
				PrivateCardModel tmp = null;
				for (CardModel card : listCard) {
					if (card != null) {
						tmp = getPrivateCard(card);
						if (tmp != null) {
							listPrivateCard.add(tmp);
						}
					}
				}
			}
		}

		return listPrivateCard;
	}

	/**
	 * A null card gives null. Flags, type, template id and template reference are copied
	 * unconditionally. mUserId, mVersion, mCompanyId and mReceiverUserId are not copied and keep
	 * their defaults of -1, 0, 0 and 0.
	 */
	public static PrivateCardModel getPrivateCard(CardModel card) {
		PrivateCardModel privateCard = null;
		if (card == null) {
			privateCard = null;
		} else {
			privateCard = new PrivateCardModel();
			if (privateCard == null) {
				privateCard = null;
			} else {
				privateCard.mIsNeedReply = card.mIsNeedReply;
				privateCard.mIsNewCard = card.mIsNewCard;
				privateCard.mType = card.mType;
				privateCard.mTemplateId = card.mTemplateId;
				privateCard.mTemplate = card.mTemplate;

				// An id of 0 or below is skipped, leaving the target's default of 0.
				if (card.mId > 0) {
					privateCard.mId = card.mId;
				}

				// A null or whitespace-only string such as "  " is skipped, so the target field
				// stays null rather than blank.
				if (isNotNull(card.mCity)) {
					privateCard.mCity = card.mCity;
				}

				if (isNotNull(card.mCompany)) {
					privateCard.mCompany = card.mCompany;
				}

				if (isNotNull(card.mCountry)) {
					privateCard.mCountry = card.mCountry;
				}

				if (isNotNull(card.mDepartment)) {
					privateCard.mDepartment = card.mDepartment;
				}

				if (isNotNull(card.mDetailAddress)) {
					privateCard.mDetailAddress = card.mDetailAddress;
				}

				if (isNotNull(card.mLogo)) {
					privateCard.mLogo = card.mLogo;
				}

				if (isNotNull(card.mMSN)) {
					privateCard.mMSN = card.mMSN;
				}

				if (isNotNull(card.mName)) {
					privateCard.mName = card.mName;
				}

				if (isNotNull(card.mProvince)) {
					privateCard.mProvince = card.mProvince;
				}

				if (isNotNull(card.mQQ)) {
					privateCard.mQQ = card.mQQ;
				}

				if (isNotNull(card.mSinaWeibo)) {
					privateCard.mSinaWeibo = card.mSinaWeibo;
				}

				if (isNotNull(card.mTitle)) {
					privateCard.mTitle = card.mTitle;
				}

				if (isNotNull(card.mWebPage)) {
					privateCard.mWebPage = card.mWebPage;
				}

				if (isNotNull(card.mZipCode)) {
					privateCard.mZipCode = card.mZipCode;
				}

				// Lists are assigned by reference, so the source and the result share the same
				// list objects. An empty list is skipped and the field stays null.
				if (isNotNull(card.mEmailList)) {
					privateCard.mEmailList = card.mEmailList;
				}

				if (isNotNull(card.mCoEmailList)) {
					privateCard.mCoEmailList = card.mCoEmailList;
				}

				if (isNotNull(card.mFaxList)) {
					privateCard.mFaxList = card.mFaxList;
				}

				if (isNotNull(card.mMoblieList)) {
					privateCard.mMoblieList = card.mMoblieList;
				}

				if (isNotNull(card.mTelephoneList)) {
					privateCard.mTelephoneList = card.mTelephoneList;
				}

				if (isNotNull(card.mSlideList)) {
					privateCard.mSlideList = card.mSlideList;
				}
			}
		}

		return privateCard;
	}

	/**
	 * Mirrors the list conversion above: null or empty input returns null, null elements are
	 * dropped, and order is kept.
	 */
	public static List<CardModel> getCardModels(
			List<PrivateCardModel> listPrivateCard) {
		List<CardModel> listCard = null;
		if (listPrivateCard != null && listPrivateCard.size() > 0) {
			listCard = new ArrayList<CardModel>();
			if (listCard == null) {
				listCard = null;
			} else {
				CardModel tmp = null;
				for (PrivateCardModel privateCard : listPrivateCard) {
					if (privateCard != null) {
						tmp = getCardModel(privateCard);
						if (tmp != null) {
							listCard.add(tmp);
						}
					}
				}
			}
		}

		return listCard;
	}

	/**
	 * Reverses getPrivateCard(CardModel) with the same copy rules. The new CardModel keeps mUserId
	 * at -1 and mVersion, mCompanyId and mReceiverUserId at 0.
	 */
	public static CardModel getCardModel(PrivateCardModel privateCard) {
		CardModel card = null;
		if (privateCard == null) {
			card = null;
		} else {
			card = new CardModel();
			if (card == null) {
				card = null;
			} else {
				card.mIsNeedReply = privateCard.mIsNeedReply;
				card.mIsNewCard = privateCard.mIsNewCard;
				card.mType = privateCard.mType;
				card.mTemplateId = privateCard.mTemplateId;
				card.mTemplate = privateCard.mTemplate;

				// Same positive-id rule as the forward direction: 0 or a negative id leaves the
				// result at 0.
				if (privateCard.mId > 0) {
					card.mId = privateCard.mId;
				}

				if (isNotNull(privateCard.mCity)) {
					card.mCity = privateCard.mCity;
				}

				if (isNotNull(privateCard.mCompany)) {
					card.mCompany = privateCard.mCompany;
				}

				if (isNotNull(privateCard.mCountry)) {
					card.mCountry = privateCard.mCountry;
				}

				if (isNotNull(privateCard.mDepartment)) {
					card.mDepartment = privateCard.mDepartment;
				}

				if (isNotNull(privateCard.mDetailAddress)) {
					card.mDetailAddress = privateCard.mDetailAddress;
				}

				if (isNotNull(privateCard.mLogo)) {
					card.mLogo = privateCard.mLogo;
				}

				if (isNotNull(privateCard.mMSN)) {
					card.mMSN = privateCard.mMSN;
				}

				if (isNotNull(privateCard.mName)) {
					card.mName = privateCard.mName;
				}

				if (isNotNull(privateCard.mProvince)) {
					card.mProvince = privateCard.mProvince;
				}

				if (isNotNull(privateCard.mQQ)) {
					card.mQQ = privateCard.mQQ;
				}

				if (isNotNull(privateCard.mSinaWeibo)) {
					card.mSinaWeibo = privateCard.mSinaWeibo;
				}

				if (isNotNull(privateCard.mTitle)) {
					card.mTitle = privateCard.mTitle;
				}

				if (isNotNull(privateCard.mWebPage)) {
					card.mWebPage = privateCard.mWebPage;
				}

				if (isNotNull(privateCard.mZipCode)) {
					card.mZipCode = privateCard.mZipCode;
				}

				// Same shared-reference list copy as the forward direction, so edits to one card's
				// list show in the other card.
				if (isNotNull(privateCard.mEmailList)) {
					card.mEmailList = privateCard.mEmailList;
				}

				if (isNotNull(privateCard.mCoEmailList)) {
					card.mCoEmailList = privateCard.mCoEmailList;
				}

				if (isNotNull(privateCard.mFaxList)) {
					card.mFaxList = privateCard.mFaxList;
				}

				if (isNotNull(privateCard.mMoblieList)) {
					card.mMoblieList = privateCard.mMoblieList;
				}

				if (isNotNull(privateCard.mTelephoneList)) {
					card.mTelephoneList = privateCard.mTelephoneList;
				}

				if (isNotNull(privateCard.mSlideList)) {
					card.mSlideList = privateCard.mSlideList;
				}
			}
		}

		return card;
	}

	/**
	 * True only when the string is non-null and still non-empty after trim(), so "" and "   " both
	 * count as blank.
	 */
	private static boolean isNotNull(String str) {
		boolean result = false;

		if (str != null && str.trim().length() > 0) {
			result = true;
		}

		return result;
	}

	/**
	 * True only for a non-null list with at least one element. The elements themselves are not
	 * checked, so a list holding a single null counts as non-empty.
	 */
	private static <T> boolean isNotNull(List<T> list) {
		boolean result = false;

		if (list != null && list.size() > 0) {
			result = true;
		}

		return result;
	}

}
