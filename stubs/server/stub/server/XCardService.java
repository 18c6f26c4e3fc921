/*
 * Stand-in for the XCard backend server (the app's XCardServer behind MyBaseHttpRestApi), which
 * can't be had. This file is its state, kept in memory, and the methods the app calls by name
 * (plus the admin actions for what the app can't create). Every change stamps the touched rows
 * with a new value of one change counter; the syncs hand out rows stamped after the counter value
 * the client sends back.
 */
package stub.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Keeps users, cards, card-book entries, templates, companies, messages and pending shakes in
 * memory, and every entry point is synchronized on the one instance. call() runs login,
 * registration and password reset only when ex is true, and every other method only when ex is
 * false; run() picks the handler by name, the handler fills the response map and returns a state
 * code, and a thrown RuntimeException becomes state -1. The card-book sync pages entries by the
 * pair of counter stamp and entry id, so a page boundary between rows with the same stamp loses
 * nothing. A friends-only card keeps a frozen copy, and visibleCard() hands that copy to holders
 * whose card the owner has not put in the friend group. Uploaded or generated files go into a
 * path-to-bytes map under a fresh path each, and getFile() serves them.
 */
class XCardService {
	/** MyBaseHttpRestApi.KHH_HTTP_REST_BASE_DES_KEY and DesCoder's IV. */
	private static final String DES_KEY = "YOUR_KEY";
	private static final byte[] DES_IV = {1, 2, 3, 4, 5, 6, 7, 8};
	private static final int DEFAULT_TEMPLATE = 42;
	private static final String BACK_PHOTO = "image/back_photo.jpg";
	private static final String[] DETAILS = {"name", "jobTitle", "companyName", "col2", "country", "province",
			"city", "address", "zipcode", "email", "col1", "fax", "telephone", "mobilephone", "qq", "msn", "web"};

	static class User {
		int mId;
		String mIdString;
		String mMobile;
		String mPassword;
		/** Friend group 1: card ids from this user's card book. */
		TreeSet<Integer> mFriends = new TreeSet<Integer>();
		List<Map<String, String>> mLogins = new ArrayList<Map<String, String>>();
	}

	/** An own card (cardTypeId 1-4) or, with mPrivate, a private card. */
	static class Card {
		int mId;
		int mOwner;
		boolean mPrivate;
		int mType = 1;
		int mTemplateId;
		int mVersion = 1;
		boolean mDeleted;
		long mSeq;
		Map<String, String> mDetails = new HashMap<String, String>();
		String mLogo = null;
		int mCompanyId;
		TreeMap<Integer, String> mSlides = new TreeMap<Integer, String>();
		boolean mFriendsOnly;
		/** What holders who aren't friends keep seeing while mFriendsOnly. */
		Card mFrozen = null;

		Card copy() {
			Card c = new Card();
			c.mId = mId;
			c.mOwner = mOwner;
			c.mPrivate = mPrivate;
			c.mType = mType;
			c.mTemplateId = mTemplateId;
			c.mVersion = mVersion;
			c.mDetails.putAll(mDetails);
			c.mLogo = mLogo;
			c.mCompanyId = mCompanyId;
			c.mSlides.putAll(mSlides);
			return c;
		}
	}

	/** A card in a user's card book. */
	static class Entry {
		int mId;
		int mHolder;
		int mCardId;
		boolean mNeedReply;
		boolean mDeleted;
		long mSeq;
	}

	static class Template {
		int mId;
		String mImage;
		int mVersion = 1;
		boolean mDeleted;
		long mSeq;
		List<String[]> mItems = new ArrayList<String[]>();
	}

	static class Company {
		int mId;
		String mName;
		String mLogo;
	}

	/** A message to a user (mTo > 0) or a system message (mTo == 0). */
	static class Message {
		int mId;
		int mTo;
		int mFrom;
		String mType;
		String mText;
		List<String> mImages = new ArrayList<String>();
		String mTime;
		boolean mRead;
	}

	static class Shake {
		int mUser;
		int mCardId;
		int mTarget;
		double mLongitude;
		double mLatitude;
		boolean mGps;
		long mExpires;
	}

	private long mSeq = 0;
	private int mNextUser = 1;
	private int mNextCard = 1;
	private int mNextEntry = 1;
	private int mNextOther = 1;
	private final Map<Integer, User> mUsers = new TreeMap<Integer, User>();
	private final Map<Integer, Card> mCards = new TreeMap<Integer, Card>();
	private final List<Entry> mEntries = new ArrayList<Entry>();
	private final Map<Integer, Template> mTemplates = new TreeMap<Integer, Template>();
	private final List<Company> mCompanies = new ArrayList<Company>();
	private final List<Message> mMessages = new ArrayList<Message>();
	private final List<Shake> mShakes = new ArrayList<Shake>();
	/** Cards sent to mobiles without an account yet: {mobile, card id}. */
	private final List<String[]> mPendingSends = new ArrayList<String[]>();
	private final List<Map<String, String>> mSignIns = new ArrayList<Map<String, String>>();
	private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
	private String mApkVersion = null;
	private String mApkMessage = null;
	private String mApk = null;

	XCardService() {
		mFiles.put(BACK_PHOTO, image(640, 360, new Color(70, 110, 160), "jpg"));
		Template t = new Template();
		t.mId = DEFAULT_TEMPLATE;
		t.mImage = "image/template_42.png";
		mFiles.put(t.mImage, image(450, 270, templateColor(t.mId), "png"));
		t.mSeq = ++mSeq;
		t.mItems.add(new String[] {"name", "top: 40; left: 30; width: 240; height: 36; font-size: 28; color: #222222; fontWeight: bold"});
		t.mItems.add(new String[] {"jobTitle", "top: 80; left: 30; width: 240; height: 24; font-size: 16; color: #555555; fontWeight: normal"});
		t.mItems.add(new String[] {"companyName", "top: 130; left: 30; width: 390; height: 24; font-size: 18; color: #336699; fontWeight: bold"});
		t.mItems.add(new String[] {"mobilephone", "top: 170; left: 30; width: 390; height: 20; font-size: 14; color: #333333; fontWeight: normal"});
		t.mItems.add(new String[] {"email", "top: 195; left: 30; width: 390; height: 20; font-size: 14; color: #333333; fontWeight: normal"});
		t.mItems.add(new String[] {"address", "top: 220; left: 30; width: 390; height: 20; font-size: 14; color: #333333; fontWeight: normal"});
		mTemplates.put(t.mId, t);
	}

	synchronized byte[] getFile(String path) {
		return mFiles.get(path);
	}

	/** The user named by a Basic header (id string, mobile or numeric id) with the right password. */
	synchronized User authenticate(String header) {
		User u = null;
		if (null != header && header.regionMatches(true, 0, "Basic ", 0, 6)) {
			try {
				String s = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
				int colon = s.indexOf(':');
				if (colon > 0) {
					u = findUser(s.substring(0, colon));
					if (null != u && !u.mPassword.equals(s.substring(colon + 1))) {
						u = null;
					}
				}
			} catch (IllegalArgumentException e) {
				u = null;
			}
		}
		return u;
	}

	/** Runs the app method named by method; returns {"jsonData":{"state":...,...}}. */
	synchronized Map<String, Object> call(String method, XCardServer.Req r, boolean ex) {
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("state", 0);
		String m = null == method ? "" : method;
		boolean exMethod = m.equals("accountService.login") || m.equals("accountService.registerAccount")
				|| m.equals("userPasswordService.resetPwd");
		int state = -1;
		if (ex == exMethod) {
			try {
				state = run(m, r, r.mUser, d);
			} catch (RuntimeException e) {
				e.printStackTrace();
				state = -1;
			}
		}
		d.put("state", state);
		Map<String, Object> root = new LinkedHashMap<String, Object>();
		root.put("jsonData", d);
		return root;
	}

	private int run(String m, XCardServer.Req r, User u, Map<String, Object> d) {
		switch (m) {
		case "accountService.login": return login(r, d);
		case "accountService.registerAccount": return register(r, d);
		case "userPasswordService.resetPwd": return resetPassword(r);
		case "userPasswordService.updatePwd": return updatePassword(r, u);
		case "kinghhLoginInfoService.saveLoginInfo": return saveLoginInfo(r, u);
		case "clientVersionService.syncClientVersion": return syncClientVersion(r, d);
		case "userPasswordService.syncAllInfo": return syncAll(r, u, d);
		case "kinghhCardService.synCard":
			d.put("synTime", Long.toString(mSeq));
			d.put("myCard", cardList(u, false, since(p(r, "lastUpdateDateStr")), r));
			return 0;
		case "kinghhPrivateCardService.synCard":
			d.put("synTime", Long.toString(mSeq));
			d.put("myPrivateCard", cardList(u, true, since(p(r, "lastUpdateDateStr")), r));
			return 0;
		case "kinghhTemplateService.synTemplate":
			d.put("synTime", Long.toString(mSeq));
			d.put("templatelist", templateList(since(p(r, "lastUpdateDateStr")), r));
			return 0;
		case "kinghhTemplateService.getOnlyTemplate": return getOnlyTemplate(r, d);
		case "exchangeCardService.getReceiverCardBookSyn": return cardBook(r, u, d);
		case "kinghhCardService.create": return createCard(r, u, d, false);
		case "kinghhPrivateCardService.create": return createCard(r, u, d, true);
		case "kinghhCardService.update": return updateCard(r, u, false, "card.cardId");
		case "kinghhPrivateCardService.update": return updateCard(r, u, true, "card.Id");
		case "kinghhCardService.delete": return deleteCard(r, u, false, "card.cardId");
		case "kinghhPrivateCardService.delete": return deleteCard(r, u, true, "card.id");
		case "kinghhUserLinkService.updateCardLink": return updateCardLink(r, u);
		case "sendCardService.sendCard": return sendCard(r, u);
		case "sendCardService.sendCardByReceiverId": return replyCard(r, u);
		case "shakeExchangeCardService.shakeExchangeCard": return shake(r, u);
		case "exchangeCardService.wheatherExchangeCard": return acceptCard(r, u);
		case "relationGroupService.deleteCardBook": return deleteCardBook(r, u);
		case "relationGroupService.addRelationGroupByCard": return setFriends(r, u);
		case "groupVisibleService.getGroupUserIdByGroupId":
			d.put("allCardIdList", new ArrayList<Integer>(u.mFriends));
			return 0;
		case "groupVisibleService.addGroupVisible": return setFriendsOnly(r, u, true);
		case "groupVisibleService.delGroupVisible": return setFriendsOnly(r, u, false);
		case "kinghhCompanyService.getCompanyMessage": return companyLogo(r, d);
		case "kinghhEmployeeVisitCustomService.signIn": return signIn(r, u);
		case "customFsendService.list": return messageList(r, u, d);
		case "customFsendService.delete": return readMessages(r, u);
		case "tellActiveService.list": return sysMessageList(d);
		default: return -1;
		}
	}

	// ---- accounts

	private int login(XCardServer.Req r, Map<String, Object> d) {
		User u = findUser(p(r, "accountNo"));
		String pwd = des(p(r, "userPassword"));
		if (null == u || null == pwd || !pwd.equals(u.mPassword)) {
			return -1;
		}
		d.put("id", u.mIdString);
		d.put("mobile", u.mMobile);
		return 0;
	}

	private int register(XCardServer.Req r, Map<String, Object> d) {
		String mobile = p(r, "accountNo");
		String pwd = des(p(r, "userPassword"));
		if (isEmpty(mobile) || isEmpty(pwd)) {
			return -1;
		}
		if (null != byMobile(mobile)) {
			return -3;
		}
		d.put("id", addUser(mobile.trim(), pwd).mIdString);
		return 0;
	}

	private User addUser(String mobile, String pwd) {
		User u = new User();
		u.mId = mNextUser++;
		u.mIdString = "UID" + u.mId + "XCD";
		u.mMobile = mobile;
		u.mPassword = pwd;
		mUsers.put(u.mId, u);
		for (Iterator<String[]> it = mPendingSends.iterator(); it.hasNext();) {
			String[] send = it.next();
			if (digits(send[0]).equals(digits(mobile))) {
				deliver(u.mId, Integer.parseInt(send[1]), true);
				it.remove();
			}
		}
		return u;
	}

	private int resetPassword(XCardServer.Req r) {
		User u = byMobile(p(r, "mobile"));
		if (null == u) {
			return -1;
		}
		// stands in for the SMS with the new password
		u.mPassword = String.format("%06d", new Random().nextInt(1000000));
		System.out.println("XCardServer: new password for " + u.mMobile + ": " + u.mPassword);
		return 0;
	}

	private int updatePassword(XCardServer.Req r, User u) {
		String oldPwd = des(p(r, "oldPassword"));
		String newPwd = des(p(r, "newPassword"));
		if (null == oldPwd || !oldPwd.equals(u.mPassword)) {
			return -13;
		}
		if (isEmpty(newPwd)) {
			return -1;
		}
		u.mPassword = newPwd;
		return 0;
	}

	private int saveLoginInfo(XCardServer.Req r, User u) {
		Map<String, String> info = new TreeMap<String, String>(r.mParams);
		info.keySet().removeAll(Arrays.asList("method", "timestamp", "format", "sign"));
		info.put("time", now());
		u.mLogins.add(info);
		return 0;
	}

	private int syncClientVersion(XCardServer.Req r, Map<String, Object> d) {
		boolean newer = null != mApk && compareVersions(mApkVersion, p(r, "clientVersion")) > 0;
		d.put("result", newer ? 1 : 0);
		if (newer) {
			d.put("message", mApkMessage);
			d.put("updateUrl", r.mBase + "/" + mApk);
		}
		return 0;
	}

	private static int compareVersions(String a, String b) {
		String[] x = (null == a ? "" : a.trim()).split("[.\\-_ ]");
		String[] y = (null == b ? "" : b.trim()).split("[.\\-_ ]");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String s = i < x.length ? x[i] : "0";
			String t = i < y.length ? y[i] : "0";
			int c = s.matches("\\d+") && t.matches("\\d+") ? Long.compare(Long.parseLong(s), Long.parseLong(t)) : s.compareTo(t);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	// ---- syncs

	private int syncAll(XCardServer.Req r, User u, Map<String, Object> d) {
		long since = since(p(r, "lastUpdateDateStr"));
		d.put("synTime", Long.toString(mSeq));
		d.put("myCard", cardList(u, false, since, r));
		d.put("myPrivateCard", cardList(u, true, since, r));
		d.put("templatelist", templateList(since, r));
		List<Object> links = new ArrayList<Object>();
		links.add(slideJson(0, 1, r.mBase + "/" + BACK_PHOTO));
		d.put("linkList", links);
		return 0;
	}

	/**
	 * The counter value a client sends back, or -1 for none (then deleted templates and card-book
	 * rows are left out).
	 */
	private static long since(String s) {
		try {
			return null == s ? -1 : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Deleted cards too, even on a full sync: the app drops them only when told (isDelete). */
	private List<Object> cardList(User u, boolean priv, long since, XCardServer.Req r) {
		List<Object> list = new ArrayList<Object>();
		for (Card c : mCards.values()) {
			if (c.mOwner == u.mId && c.mPrivate == priv && c.mSeq > since) {
				list.add(cardJson(c, c.mDeleted, r));
			}
		}
		return list;
	}

	private List<Object> templateList(long since, XCardServer.Req r) {
		List<Object> list = new ArrayList<Object>();
		for (Template t : mTemplates.values()) {
			if (t.mSeq > since && (since >= 0 || !t.mDeleted)) {
				list.add(templateJson(t, r));
			}
		}
		return list;
	}

	private int getOnlyTemplate(XCardServer.Req r, Map<String, Object> d) {
		Template t = mTemplates.get(pi(r, "templateId", -1));
		if (null == t) {
			return -1;
		}
		d.put("templatelist", templateJson(t, r));
		return 0;
	}

	/** The caller's card book after the cursor (lastUpdTime, lastCardbookId), number entries at most. */
	private int cardBook(XCardServer.Req r, User u, Map<String, Object> d) {
		long seq = since(p(r, "lastUpdTime"));
		long id = since(p(r, "lastCardbookId"));
		int number = pi(r, "number", 50);
		List<Entry> page = new ArrayList<Entry>();
		for (Entry e : mEntries) {
			if (e.mHolder == u.mId && (seq < 0 ? !e.mDeleted : (e.mSeq > seq || (e.mSeq == seq && e.mId > id)))) {
				page.add(e);
			}
		}
		page.sort((a, b) -> a.mSeq != b.mSeq ? Long.compare(a.mSeq, b.mSeq) : Integer.compare(a.mId, b.mId));
		if (number > 0 && page.size() > number) {
			page = page.subList(0, number);
		}
		List<Object> list = new ArrayList<Object>();
		for (Entry e : page) {
			Map<String, Object> w = new LinkedHashMap<String, Object>();
			w.put("col1", e.mNeedReply ? "y" : "n");
			w.put("isDelete", e.mDeleted ? "y" : "n");
			w.put("card", cardJson(visibleCard(mCards.get(e.mCardId), e.mHolder), e.mDeleted, r));
			list.add(w);
		}
		if (!page.isEmpty()) {
			d.put("synTime", Long.toString(page.get(page.size() - 1).mSeq));
			d.put("lastCardbookId", Integer.toString(page.get(page.size() - 1).mId));
		}
		d.put("cardBookList", list);
		return 0;
	}

	// ---- own and private cards

	private int createCard(XCardServer.Req r, User u, Map<String, Object> d, boolean priv) {
		Card c = new Card();
		c.mId = mNextCard++;
		c.mOwner = u.mId;
		c.mPrivate = priv;
		c.mTemplateId = pi(r, "card.templateId", DEFAULT_TEMPLATE);
		for (String key : DETAILS) {
			c.mDetails.put(key, nz(p(r, "detail." + key)));
		}
		setImages(r, c);
		c.mSeq = ++mSeq;
		mCards.put(c.mId, c);
		d.put("id", c.mId);
		return 0;
	}

	/** Replaces all details (absent = cleared); keeps the template, logo and slides unless new ones come. */
	private int updateCard(XCardServer.Req r, User u, boolean priv, String idKey) {
		Card c = ownCard(u, pi(r, idKey, -1), priv);
		if (null == c) {
			return -1;
		}
		c.mTemplateId = pi(r, "card.templateId", c.mTemplateId);
		for (String key : DETAILS) {
			c.mDetails.put(key, nz(p(r, "detail." + key)));
		}
		if (null != r.mRaw) {
			c.mLogo = storeImage(r.mRaw);
		}
		setImages(r, c);
		c.mVersion++;
		touch(c);
		return 0;
	}

	private void setImages(XCardServer.Req r, Card c) {
		if (null != r.mFiles.get("logoImage")) {
			c.mLogo = storeImage(r.mFiles.get("logoImage"));
		}
		for (int i = 0; null != r.mFiles.get("cardLinkImages[" + i + "]"); i++) {
			c.mSlides.put(pi(r, "cardLinks[" + i + "].few", i + 1), storeImage(r.mFiles.get("cardLinkImages[" + i + "]")));
		}
	}

	private int updateCardLink(XCardServer.Req r, User u) {
		Card c = ownCard(u, pi(r, "cardLink.id", -1), false);
		int few = pi(r, "cardLink.few", 0);
		if (null == c || few <= 0 || null == r.mRaw) {
			return -1;
		}
		c.mSlides.put(few, storeImage(r.mRaw));
		touch(c);
		return 0;
	}

	private int deleteCard(XCardServer.Req r, User u, boolean priv, String idKey) {
		Card c = ownCard(u, pi(r, idKey, -1), priv);
		if (null == c) {
			return -1;
		}
		c.mDeleted = true;
		c.mSeq = ++mSeq;
		return 0;
	}

	/** Stamps the card and the card-book entries of the holders who see its current content. */
	private void touch(Card c) {
		c.mSeq = ++mSeq;
		for (Entry e : mEntries) {
			if (e.mCardId == c.mId && visibleCard(c, e.mHolder) == c) {
				e.mSeq = ++mSeq;
			}
		}
	}

	// ---- sending, replying, shaking

	private int sendCard(XCardServer.Req r, User u) {
		Card c = ownCard(u, pi(r, "cardId", -1), false);
		String mobiles = p(r, "mobiles");
		if (null == c || isEmpty(mobiles)) {
			return -1;
		}
		for (String mobile : mobiles.split("[;,]")) {
			User to = byMobile(mobile);
			if (null != to && to != u) {
				deliver(to.mId, c.mId, true);
			} else if (null == to && digits(mobile).length() > 0) {
				mPendingSends.add(new String[] {mobile.trim(), Integer.toString(c.mId)});
			}
		}
		return 0;
	}

	private int replyCard(XCardServer.Req r, User u) {
		Card c = ownCard(u, pi(r, "cardId", -1), false);
		User to = mUsers.get(pi(r, "receiverId", -1));
		if (null == c || null == to) {
			return -1;
		}
		deliver(to.mId, c.mId, false);
		for (Entry e : mEntries) {
			if (e.mHolder == u.mId && e.mNeedReply && mCards.get(e.mCardId).mOwner == to.mId) {
				e.mNeedReply = false;
				e.mSeq = ++mSeq;
			}
		}
		return 0;
	}

	private int shake(XCardServer.Req r, User u) {
		Card c = ownCard(u, pi(r, "shakeInfo.card.cardId", -1), false);
		if (null == c) {
			return -1;
		}
		Shake me = new Shake();
		me.mUser = u.mId;
		me.mCardId = c.mId;
		me.mTarget = pi(r, "shakeInfo.userId", 0);
		me.mLongitude = pd(r, "shakeInfo.longitude");
		me.mLatitude = pd(r, "shakeInfo.latitude");
		me.mGps = "true".equalsIgnoreCase(p(r, "shakeInfo.hasGps"));
		long now = System.currentTimeMillis();
		me.mExpires = now + pi(r, "shakeInfo.invalidTime", 15000);
		if (me.mLongitude == 0 && me.mLatitude == 0) {
			return -14;
		}
		mShakes.removeIf(s -> s.mExpires < now || s.mUser == u.mId || null == ownCard(mUsers.get(s.mUser), s.mCardId, false));
		for (Shake s : mShakes) {
			if ((s.mTarget == 0 || s.mTarget == u.mId) && (me.mTarget == 0 || me.mTarget == s.mUser)
					&& distance(me, s) <= (me.mGps && s.mGps ? 1000 : 5000)) {
				mShakes.remove(s);
				if (holds(u.mId, s.mCardId) && holds(s.mUser, c.mId)) {
					return -12;
				}
				deliver(u.mId, s.mCardId, false);
				deliver(s.mUser, c.mId, false);
				return 0;
			}
		}
		mShakes.add(me);
		return -11;
	}

	/** Metres between two shakes (haversine). */
	private static double distance(Shake a, Shake b) {
		double dLat = Math.toRadians(b.mLatitude - a.mLatitude);
		double dLon = Math.toRadians(b.mLongitude - a.mLongitude);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.mLatitude))
				* Math.cos(Math.toRadians(b.mLatitude)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** Accepts a received card; with isExchange also sends back the caller's newest card. */
	private int acceptCard(XCardServer.Req r, User u) {
		Entry e = entry(u.mId, pi(r, "pendingCardID", -1));
		if (null == e || e.mDeleted) {
			return -1;
		}
		e.mNeedReply = false;
		e.mSeq = ++mSeq;
		if ("true".equalsIgnoreCase(p(r, "isExchange"))) {
			Card mine = null;
			for (Card c : mCards.values()) {
				if (c.mOwner == u.mId && !c.mPrivate && !c.mDeleted) {
					mine = c;
				}
			}
			if (null != mine) {
				deliver(mCards.get(e.mCardId).mOwner, mine.mId, false);
			}
		}
		return 0;
	}

	private void deliver(int holder, int cardId, boolean needReply) {
		Entry e = entry(holder, cardId);
		if (null == e) {
			e = new Entry();
			e.mId = mNextEntry++;
			e.mHolder = holder;
			e.mCardId = cardId;
			mEntries.add(e);
		}
		e.mDeleted = false;
		e.mNeedReply = needReply;
		e.mSeq = ++mSeq;
	}

	private Entry entry(int holder, int cardId) {
		for (Entry e : mEntries) {
			if (e.mHolder == holder && e.mCardId == cardId) {
				return e;
			}
		}
		return null;
	}

	private boolean holds(int holder, int cardId) {
		Entry e = entry(holder, cardId);
		return null != e && !e.mDeleted;
	}

	// ---- card book, friends, visibility

	private int deleteCardBook(XCardServer.Req r, User u) {
		for (int id : ids(p(r, "cardBookVo.cardIds"))) {
			Entry e = entry(u.mId, id);
			if (null != e && !e.mDeleted) {
				e.mDeleted = true;
				e.mNeedReply = false;
				e.mSeq = ++mSeq;
			}
			u.mFriends.remove(id);
		}
		friendsChanged(u);
		return 0;
	}

	/** Refuses the whole list if it names a card not in the caller's card book (such as id 0). */
	private int setFriends(XCardServer.Req r, User u) {
		List<Integer> ids = ids(p(r, "cardBookVo.cardIds"));
		for (int id : ids) {
			if (!holds(u.mId, id)) {
				return -1;
			}
		}
		u.mFriends.clear();
		u.mFriends.addAll(ids);
		friendsChanged(u);
		return 0;
	}

	/** Who sees the current content of the owner's friends-only cards may have changed. */
	private void friendsChanged(User owner) {
		for (Card c : mCards.values()) {
			if (c.mOwner == owner.mId && c.mFriendsOnly) {
				for (Entry e : mEntries) {
					if (e.mCardId == c.mId) {
						e.mSeq = ++mSeq;
					}
				}
			}
		}
	}

	private int setFriendsOnly(XCardServer.Req r, User u, boolean on) {
		Card c = ownCard(u, pi(r, "groupVisibleVO.cardId", -1), false);
		if (null == c) {
			return -1;
		}
		c.mFriendsOnly = on;
		c.mFrozen = on ? c.copy() : null;
		if (!on) {
			touch(c);
		}
		return 0;
	}

	/** The content of card c that holder sees: the frozen copy if c is friends-only and holder no friend. */
	private Card visibleCard(Card c, int holder) {
		if (c.mFriendsOnly && null != c.mFrozen) {
			for (int id : mUsers.get(c.mOwner).mFriends) {
				if (mCards.get(id).mOwner == holder) {
					return c;
				}
			}
			return c.mFrozen;
		}
		return c;
	}

	// ---- company, messages

	private int companyLogo(XCardServer.Req r, Map<String, Object> d) {
		Company co = company(p(r, "companyName"));
		if (null == co || null == co.mLogo) {
			return -1;
		}
		d.put("companyLogo", r.mBase + "/" + co.mLogo);
		return 0;
	}

	private int signIn(XCardServer.Req r, User u) {
		if (null == ownCard(u, pi(r, "bean.cardId", -1), false)) {
			return -1;
		}
		Map<String, String> visit = new TreeMap<String, String>();
		for (String key : new String[] {"cardId", "deviceToken", "country", "province", "city", "address", "longitude", "latitude"}) {
			visit.put(key, nz(p(r, "bean." + key)));
		}
		visit.put("userId", Integer.toString(u.mId));
		visit.put("time", now());
		mSignIns.add(visit);
		return 0;
	}

	private int messageList(XCardServer.Req r, User u, Map<String, Object> d) {
		List<Object> list = new ArrayList<Object>();
		for (Message msg : mMessages) {
			if (msg.mTo == u.mId && !msg.mRead) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("id", msg.mId);
				m.put("companyName", msg.mType);
				m.put("message", msg.mText);
				List<String> urls = new ArrayList<String>();
				for (String img : msg.mImages) {
					urls.add(r.mBase + "/" + img);
				}
				m.put("imgPath", String.join(",", urls));
				m.put("gmtSendTime", msg.mTime);
				m.put("userId", msg.mFrom);
				list.add(m);
			}
		}
		d.put("list", list);
		return 0;
	}

	private int readMessages(XCardServer.Req r, User u) {
		for (int id : ids(p(r, "ids"))) {
			for (Message msg : mMessages) {
				if (msg.mId == id && msg.mTo == u.mId) {
					msg.mRead = true;
				}
			}
		}
		return 0;
	}

	private int sysMessageList(Map<String, Object> d) {
		List<Object> list = new ArrayList<Object>();
		for (Message msg : mMessages) {
			if (msg.mTo == 0) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("id", msg.mId);
				m.put("col1", msg.mType);
				m.put("message", msg.mText);
				m.put("gmtCreateTime", msg.mTime);
				list.add(m);
			}
		}
		d.put("tellActives", list);
		return 0;
	}

	// ---- admin: what the app can't create

	/**
	 * action=user (mobile, password) | company (name, logo) | card (mobile, company, cardTypeId,
	 * templateId, name, jobTitle, ... any card detail key) | message (mobile, from, type, message, img)
	 * | sysMessage (type, message) | template (id; laid out as the default one) | clientVersion
	 * (version, message, apk). Files (logo, img, apk)
	 * come as multipart file parts of that name or as local file paths.
	 */
	synchronized String admin(XCardServer.Req r) {
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("state", 0);
		try {
			admin(r, d);
		} catch (RuntimeException e) {
			d.put("state", -1);
			d.put("error", String.valueOf(e.getMessage()));
		}
		return XCardServer.toJson(d);
	}

	private void admin(XCardServer.Req r, Map<String, Object> d) {
		String action = nz(p(r, "action"));
		User u = byMobile(p(r, "mobile"));
		if (action.equals("user")) {
			if (isEmpty(p(r, "mobile")) || isEmpty(p(r, "password"))) {
				d.put("state", -1);
			} else if (null != u) {
				d.put("state", -3);
			} else {
				u = addUser(p(r, "mobile").trim(), p(r, "password"));
				d.put("id", u.mIdString);
				d.put("userId", u.mId);
			}
		} else if (action.equals("company") && !isEmpty(p(r, "name"))) {
			Company co = new Company();
			co.mId = mNextOther++;
			co.mName = p(r, "name").trim();
			byte[] logo = adminFile(r, "logo");
			co.mLogo = null == logo ? null : storeImage(logo);
			mCompanies.add(co);
			d.put("companyId", co.mId);
		} else if (action.equals("card") && null != u) {
			Company co = company(p(r, "company"));
			Card c = new Card();
			c.mId = mNextCard++;
			c.mOwner = u.mId;
			c.mType = pi(r, "cardTypeId", 4);
			c.mTemplateId = pi(r, "templateId", DEFAULT_TEMPLATE);
			for (String key : DETAILS) {
				c.mDetails.put(key, nz(p(r, key)));
			}
			if (null != co) {
				c.mCompanyId = co.mId;
				c.mLogo = co.mLogo;
				if (isEmpty(c.mDetails.get("companyName"))) {
					c.mDetails.put("companyName", co.mName);
				}
			}
			c.mSeq = ++mSeq;
			mCards.put(c.mId, c);
			d.put("cardId", c.mId);
		} else if ((action.equals("message") && null != u) || action.equals("sysMessage")) {
			Message msg = new Message();
			msg.mId = mNextOther++;
			msg.mTo = action.equals("message") ? u.mId : 0;
			User from = byMobile(p(r, "from"));
			msg.mFrom = null == from ? 0 : from.mId;
			msg.mType = nz(p(r, "type"));
			msg.mText = nz(p(r, "message"));
			msg.mTime = now();
			for (String name : new TreeSet<String>(r.mFiles.keySet())) {
				if (name.startsWith("img")) {
					msg.mImages.add(storeImage(r.mFiles.get(name)));
				}
			}
			if (!isEmpty(p(r, "img")) && !r.mFiles.containsKey("img")) {
				for (String path : p(r, "img").split(",")) {
					msg.mImages.add(storeImage(readFile(path)));
				}
			}
			mMessages.add(msg);
			d.put("id", msg.mId);
		} else if (action.equals("template") && !mTemplates.containsKey(pi(r, "id", DEFAULT_TEMPLATE))) {
			Template t = new Template();
			t.mId = pi(r, "id", -1);
			t.mImage = "image/template_" + t.mId + ".png";
			mFiles.put(t.mImage, image(450, 270, templateColor(t.mId), "png"));
			t.mItems.addAll(mTemplates.get(DEFAULT_TEMPLATE).mItems);
			t.mSeq = ++mSeq;
			mTemplates.put(t.mId, t);
		} else if (action.equals("clientVersion") && !isEmpty(p(r, "version")) && null != adminFile(r, "apk")) {
			mApkVersion = p(r, "version").trim();
			mApkMessage = nz(p(r, "message"));
			mApk = storeFile(adminFile(r, "apk"), "apk/xcard-", "apk");
		} else {
			d.put("state", -1);
		}
	}

	private byte[] adminFile(XCardServer.Req r, String name) {
		return null != r.mFiles.get(name) ? r.mFiles.get(name) : (isEmpty(p(r, name)) ? null : readFile(p(r, name)));
	}

	private static byte[] readFile(String path) {
		try {
			return Files.readAllBytes(Paths.get(path.trim()));
		} catch (Exception e) {
			throw new IllegalArgumentException("can't read " + path, e);
		}
	}

	// ---- JSON shapes

	private Map<String, Object> cardJson(Card c, boolean deleted, XCardServer.Req r) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put(c.mPrivate ? "id" : "cardId", c.mId);
		m.put(c.mPrivate ? "belongUserId" : "userId", c.mOwner);
		if (!c.mPrivate) {
			m.put("cardTypeId", c.mType);
			m.put("companyId", c.mCompanyId);
		}
		m.put("templateId", c.mTemplateId);
		m.put("version", c.mVersion);
		m.put("isDelete", deleted ? "y" : "n");
		for (String key : DETAILS) {
			m.put(key, nz(c.mDetails.get(key)));
		}
		if (null != c.mLogo) {
			m.put("logoImage", r.mBase + "/" + c.mLogo);
		}
		if (!c.mPrivate) {
			List<Object> links = new ArrayList<Object>();
			for (Map.Entry<Integer, String> s : c.mSlides.entrySet()) {
				links.add(slideJson(c.mId, s.getKey(), r.mBase + "/" + s.getValue()));
			}
			m.put("cardLinkList", links);
		}
		return m;
	}

	private static Map<String, Object> slideJson(int cardId, int few, String url) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("cardId", cardId);
		m.put("few", few);
		m.put("linkUrl", url);
		return m;
	}

	private Map<String, Object> templateJson(Template t, XCardServer.Req r) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", t.mId);
		m.put("imageUrl", r.mBase + "/" + t.mImage);
		m.put("templateType", "public");
		m.put("userId", 0);
		m.put("version", t.mVersion);
		m.put("isDelete", t.mDeleted ? "y" : "n");
		List<Object> details = new ArrayList<Object>();
		for (int i = 0; i < t.mItems.size(); i++) {
			Map<String, Object> a = new LinkedHashMap<String, Object>();
			a.put("id", t.mId * 100 + i + 1);
			a.put("templateId", t.mId);
			a.put("item", t.mItems.get(i)[0]);
			a.put("style", t.mItems.get(i)[1]);
			details.add(a);
		}
		m.put("details", details);
		return m;
	}

	// ---- helpers

	/** A request value by name, the name matched case-insensitively if not exactly. */
	private static String p(XCardServer.Req r, String key) {
		String v = r.mParams.get(key);
		if (null == v) {
			for (Map.Entry<String, String> e : r.mParams.entrySet()) {
				if (e.getKey().equalsIgnoreCase(key)) {
					v = e.getValue();
				}
			}
		}
		return v;
	}

	private static int pi(XCardServer.Req r, String key, int def) {
		try {
			return Integer.parseInt(p(r, key).trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static double pd(XCardServer.Req r, String key) {
		try {
			return Double.parseDouble(p(r, key).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** Ids joined by ",", "|" or ";". */
	private static List<Integer> ids(String s) {
		List<Integer> list = new ArrayList<Integer>();
		for (String id : nz(s).split("[,|;]")) {
			if (id.trim().matches("\\d+")) {
				list.add(Integer.parseInt(id.trim()));
			}
		}
		return list;
	}

	private User findUser(String key) {
		if (isEmpty(key)) {
			return null;
		}
		for (User u : mUsers.values()) {
			if (u.mIdString.equals(key.trim())) {
				return u;
			}
		}
		User u = byMobile(key);
		if (null == u && key.trim().matches("\\d{1,9}")) {
			u = mUsers.get(Integer.parseInt(key.trim()));
		}
		return u;
	}

	private User byMobile(String mobile) {
		if (null != mobile && digits(mobile).length() > 0) {
			for (User u : mUsers.values()) {
				if (digits(u.mMobile).equals(digits(mobile))) {
					return u;
				}
			}
		}
		return null;
	}

	private Company company(String name) {
		for (Company co : mCompanies) {
			if (null != name && co.mName.equalsIgnoreCase(name.trim())) {
				return co;
			}
		}
		return null;
	}

	/** The caller's live card (own or private) with this id. */
	private Card ownCard(User u, int id, boolean priv) {
		Card c = mCards.get(id);
		return (null != c && null != u && c.mOwner == u.mId && c.mPrivate == priv && !c.mDeleted) ? c : null;
	}

	/** DesCoder.decrpty with the app's key: DES/CBC/PKCS5Padding over Base64 text. */
	private static String des(String data) {
		try {
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8), "DES"),
					new IvParameterSpec(DES_IV));
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(data.trim())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** A new path for every upload, so what's behind a handed-out URL never changes. */
	private String storeImage(byte[] data) {
		boolean png = data.length > 4 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
		return storeFile(data, "image/", png ? "png" : "jpg");
	}

	private String storeFile(byte[] data, String prefix, String ext) {
		String path = prefix + (mNextOther++) + "." + ext;
		mFiles.put(path, data);
		return path;
	}

	/** A light colour of its own for each template, its hue spread by the id; the card's dark text reads on it. */
	private static Color templateColor(int id) {
		return Color.getHSBColor(id * 0.618034f % 1f, 0.4f, 0.95f);
	}

	private static byte[] image(int width, int height, Color color, String format) {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, format, bos);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return bos.toByteArray();
	}

	private static String digits(String s) {
		return null == s ? "" : s.replaceAll("[^0-9]", "");
	}

	private static boolean isEmpty(String s) {
		return null == s || s.trim().length() <= 0;
	}

	private static String nz(String s) {
		return null == s ? "" : s;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
