/*
 * Part of the app's host stand-in: the device's contacts provider (ContactsContract, authority
 * "com.android.contacts") and its SIM phone book (IccProvider, authority "icc", path "adn"), which
 * Robolectric lacks. It keeps what the app inserts (raw contacts and data rows, one by one or through
 * applyBatch; SIM entries) in an in-memory SQLite database and answers the queries ContactsUtil makes:
 * contacts (with _count), data and its phones/emails/postals views, and the SIM list. Each raw
 * contact is its own contact; its display name is its name row's and is also its sort key.
 */
package stub.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.Arrays;

import org.robolectric.Robolectric;

public class ContactsProviderStandIn extends ContentProvider {
	private static final String NAME = "vnd.android.cursor.item/name";
	private static final String PHONE = "vnd.android.cursor.item/phone_v2";

	private SQLiteDatabase mDb = null;

	/** Registers the phone's contacts provider and the SIM's, as a device has them. */
	public static void register() {
		Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(ContactsProviderStandIn.class, "icc");
	}

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE adn (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number TEXT, emails TEXT)");
		mDb.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
				+ " account_type TEXT, aggregation_mode INTEGER)");
		StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " raw_contact_id INTEGER, mimetype TEXT");
		for (int i = 1; i < 15; i++) {
			data.append(", data").append(i).append(" TEXT");
		}
		mDb.execSQL(data.append(", data15 BLOB)").toString());
		mDb.execSQL("CREATE VIEW contacts AS SELECT *, display_name AS sort_key FROM (SELECT r._id AS _id,"
				+ " (SELECT data1 FROM data WHERE raw_contact_id = r._id AND mimetype = '" + NAME + "') AS display_name,"
				+ " EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = '" + PHONE + "')"
				+ " AS has_phone_number FROM raw_contacts r)");
		mDb.execSQL("CREATE VIEW data_view AS SELECT d.*, d.raw_contact_id AS contact_id, c.display_name,"
				+ " c.sort_key FROM data d JOIN contacts c ON c._id = d.raw_contact_id");
		return true;
	}

	/** The table a path names, and for the data views the kind of row they show. */
	private static String[] table(Uri uri) {
		switch (String.valueOf(uri.getPath())) {
			case "/adn": return new String[] { "adn", null };
			case "/raw_contacts": return new String[] { "raw_contacts", null };
			case "/contacts": return new String[] { "contacts", null };
			case "/data": return new String[] { "data_view", null };
			case "/data/phones": return new String[] { "data_view", PHONE };
			case "/data/emails": return new String[] { "data_view", "vnd.android.cursor.item/email_v2" };
			case "/data/postals": return new String[] { "data_view", "vnd.android.cursor.item/postal-address_v2" };
			default: throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String[] t = table(uri);
		if (null != t[1]) {
			selection = "mimetype = ?" + (null == selection ? "" : " AND (" + selection + ")");
			String[] all = new String[1 + (null == args ? 0 : args.length)];
			all[0] = t[1];
			if (null != args) {
				System.arraycopy(args, 0, all, 1, args.length);
			}
			args = all;
		}
		if (null != projection && Arrays.asList(projection).contains(ContactsContract.Contacts._COUNT)) {
			projection = new String[] { "COUNT(*) AS " + ContactsContract.Contacts._COUNT };
		}
		// The SIM's provider has no sort key and ignores any order asked for.
		return mDb.query(t[0], projection, selection, args, null, null, "adn".equals(t[0]) ? null : sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri)[0];
		ContentValues row = null == values ? new ContentValues() : new ContentValues(values);
		if ("adn".equals(table) && row.containsKey("tag")) {
			row.put("name", row.getAsString("tag"));
			row.remove("tag");
		}
		long id = mDb.insert("data_view".equals(table) ? "data" : table, "_id", row);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// In this stub, updates change nothing and report 0 rows, unlike the platform's contacts
		// and SIM providers, which update the matching rows.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		// In this stub, nothing is deleted and 0 is returned, unlike the platform's providers,
		// which delete the matching rows and return their count.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// This stub gives null for every URI, unlike the platform's contacts provider, which
		// returns the MIME type of the URI's rows.
		return null;
	}
}
