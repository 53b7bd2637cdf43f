/*
 * Shows the device contacts that have a phone number as a list of display names, loaded by a
 * CursorLoader. Loading starts in onActivityCreated when READ_CONTACTS is already granted, or in
 * onRequestPermissionsResult once the user grants it. The loader's cursor is swapped into the
 * adapter, and a tap builds the contact's lookup Uri from the tapped cursor row. The host must
 * implement OnContactsInteractionListener and be a BaseActivity.
 */
package com.belbetra.bixi.phone;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

import com.belbetra.bixi.R;
import com.belbetra.bixi.activities.BaseActivity;

/**
 * Lists the contacts that have a phone number. A tap hands the contact's lookup Uri to the host
 * activity's onContactSelected, then pops this fragment.
 */
public class ContactFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Request code that lets onRequestPermissionsResult recognise this fragment's own permission
     * request.
     */
    private static final int REQUEST_READ_CONTACTS = 1;

    private OnContactsInteractionListener mListener;
    private SimpleCursorAdapter mAdapter;

    public interface OnContactsInteractionListener {
        void onContactSelected(Uri contactUri);

        void onSelectionCleared();
    }

    /**
     * Query of the contact list. Columns are read by the indices below.
     */
    public interface ContactsQuery {
        int QUERY_ID = 1;

        Uri CONTENT_URI = Contacts.CONTENT_URI;

        /**
         * Keeps only rows whose phone-number flag is 1, that is, contacts with at least one
         * number.
         */
        String SELECTION = Contacts.HAS_PHONE_NUMBER + "=1";

        String SORT_ORDER = Contacts.SORT_KEY_PRIMARY;

        /**
         * The order must match ID, LOOKUP_KEY and DISPLAY_NAME below, because the cursor is read
         * by column index.
         */
        String[] PROJECTION = {
                Contacts._ID,
                Contacts.LOOKUP_KEY,
                Contacts.DISPLAY_NAME_PRIMARY
        };

        int ID = 0;
        int LOOKUP_KEY = 1;
        int DISPLAY_NAME = 2;
    }

    public static Fragment newInstance() {
        return new ContactFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnContactsInteractionListener) {
            mListener = (OnContactsInteractionListener) context;
        } else {
            // Fails at attach time, because a later tap calls mListener without a null check.
            throw new RuntimeException(context.toString() + " must implement OnContactsInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment holds no reference to the activity.
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created without a cursor, so the list stays empty until onLoadFinished swaps one in. The
        // display name column is bound to text1 by name, so that column must stay in PROJECTION.
        mAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
                new String[]{Contacts.DISPLAY_NAME_PRIMARY}, new int[]{android.R.id.text1}, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shown while the adapter has no rows, which includes the time before the permission is
        // granted.
        setEmptyText(getString(R.string.contact_list_empty));
        setListAdapter(mAdapter);
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            getLoaderManager().initLoader(ContactsQuery.QUERY_ID, null, this);
        } else {
            // The fragment's own requestPermissions is used, so the answer comes back to this
            // fragment's onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A cancelled request gives an empty grantResults and a refusal gives a denial. In both
        // cases no loader starts and the list stays on its empty text.
        if (requestCode == REQUEST_READ_CONTACTS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // initLoader with the same id reuses an existing loader, so a repeated grant does not
            // start a second query.
            getLoaderManager().initLoader(ContactsQuery.QUERY_ID, null, this);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes the loader's cursor directly, because the list has no header rows.
        Cursor cursor = mAdapter.getCursor();
        cursor.moveToPosition(position);
        // A lookup Uri pairs the row id with the lookup key, so it still finds the contact if its
        // row id changes.
        Uri contactUri = Contacts.getLookupUri(cursor.getLong(ContactsQuery.ID), cursor.getString(ContactsQuery.LOOKUP_KEY));
        mListener.onContactSelected(contactUri);
        ((BaseActivity) getActivity()).popFragment();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), ContactsQuery.CONTENT_URI, ContactsQuery.PROJECTION,
                ContactsQuery.SELECTION, null, ContactsQuery.SORT_ORDER);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor, unlike changeCursor, does not close the old cursor; the loader owns that
        // cursor and closes it.
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor before the loader closes it, so the list never reads a closed cursor.
        mAdapter.swapCursor(null);
    }
}
