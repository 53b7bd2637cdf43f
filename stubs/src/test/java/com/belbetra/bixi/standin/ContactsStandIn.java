package com.belbetra.bixi.standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.List;

/**
 * Stands for the phone's contacts provider (authority com.android.contacts), with the three reads
 * the app makes: the contact list (contacts), one contact by its lookup Uri
 * (contacts/lookup/KEY/ID) and a contact's numbers (data/phones). Contacts live in an in-memory
 * SQLite database; the app's own projection, selection and sort order run against it, so a
 * column or clause the provider does not have fails as it would on a phone.
 */
public class ContactsStandIn extends ContentProvider {

    private SQLiteDatabase db;

    /** Registers the stand-in as the contacts provider of the app under test. */
    public static ContactsStandIn install() {
        return Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, lookup TEXT, display_name TEXT,"
                + " sort_key TEXT, has_phone_number INTEGER)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT)");
        return true;
    }

    /** Adds a contact with its numbers (none is allowed); returns its id. */
    public long addContact(String name, String... numbers) {
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        contact.put("sort_key", name);
        contact.put("has_phone_number", numbers.length > 0 ? 1 : 0);
        long id = db.insert("contacts", null, contact);
        ContentValues lookup = new ContentValues();
        lookup.put("lookup", "0r" + id + "-" + name.replace(' ', '_'));
        db.update("contacts", lookup, "_id = ?", new String[]{String.valueOf(id)});
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            phone.put("contact_id", id);
            phone.put("data1", number);
            db.insert("phones", null, phone);
        }
        return id;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        Cursor cursor;
        if (path.size() == 1 && path.get(0).equals("contacts")) {
            cursor = db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
        } else if (path.size() == 4 && path.get(0).equals("contacts") && path.get(1).equals("lookup")) {
            if (selection != null) {
                throw new IllegalArgumentException("selection on a lookup Uri: " + selection);
            }
            cursor = db.query("contacts", projection, "lookup = ? AND _id = ?",
                    new String[]{path.get(2), path.get(3)}, null, null, sortOrder);
        } else if (path.size() == 2 && path.get(0).equals("data") && path.get(1).equals("phones")) {
            cursor = db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
        } else {
            throw new IllegalArgumentException("Unknown contacts Uri " + uri);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The app does not write contacts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app does not write contacts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app does not write contacts");
    }
}
