/*
 * Loads phone contacts through the platform loader framework and returns a cleaned, de-duplicated
 * list of name and number pairs. getContactInfo starts loader 0 on the activity's LoaderManager.
 * ContactLoaderCallbacks then creates a UserContactLoader that queries phone rows, and
 * onLoadFinished turns the cursor into ContactBeans. The list goes to the callback on the main
 * thread, where loader callbacks run.
 */
package com.belvono.mono.util;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.belvono.mono.model.ContactBean;

import java.util.ArrayList;
import java.util.List;

public class ContactHelper {

    public static void getContactInfo(final Activity activity, final ContactResultCallback resultCallback) {
        // initLoader reuses a loader already registered under id 0, so a repeat call swaps in the
        // new callbacks instead of creating a new loader.
        activity.getLoaderManager().initLoader(0, null,
                new ContactLoaderCallbacks(activity, resultCallback));
    }

    static class UserContactLoader extends CursorLoader {

        /**
         * Only DISPLAY_NAME and NUMBER are read back in onLoadFinished.
         */
        final String[] CONTACT_PROJECTION = new String[] {
                Contacts._ID,
                Contacts.DISPLAY_NAME,
                Phone.NUMBER,
                Contacts.SORT_KEY_PRIMARY
        };

        public UserContactLoader(Context context) {
            super(context);
            setProjection(CONTACT_PROJECTION);
            // This URI returns one row per phone number, so a contact with two numbers yields two
            // rows.
            setUri(Phone.CONTENT_URI);
            // Keeps only rows whose contact has a phone number; the value 1 is bound as a
            // selection argument.
            setSelection(Contacts.HAS_PHONE_NUMBER + "=?");
            setSelectionArgs(new String[] {"1"});
            // Rows are sorted by the contact's primary sort key, and the result list keeps that
            // order.
            setSortOrder(Contacts.SORT_KEY_PRIMARY + " ASC");
        }
    }

    static class ContactLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        private Context mContext;
        private ContactResultCallback resultCallback;

        public ContactLoaderCallbacks(Context context, ContactResultCallback resultCallback) {
            mContext = context;
            this.resultCallback = resultCallback;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
            return new UserContactLoader(mContext);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A null cursor returns without calling the callback.
            if (data == null) {
                return;
            }
            String name;
            String number;

            List<ContactBean> contactBeans = new ArrayList<>();
            while (data.moveToNext()) {
                name = data.getString(data.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
                number = data.getString(data.getColumnIndexOrThrow(Phone.NUMBER));

                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number)) {
                    continue;
                }

                // All whitespace is stripped and a leading +86 is dropped: "+86 123 4567 8901"
                // becomes "+8612345678901" and then "12345678901".
                number = number.replaceAll("\\s*", "");
                if (number.startsWith("+86")) {
                    number = number.substring(3, number.length());
                }
                // A number that was only "+86" is empty at this point. Any number that
                // TextUtil.validPhoneNumber rejects is also skipped.
                if (TextUtils.isEmpty(number) || !TextUtil.validPhoneNumber(number)) {
                    continue;
                }

                ContactBean contactBean = new ContactBean();
                contactBean.contactName = name;
                contactBean.contactNumber = number;
                // Repeats are dropped using ContactBean's equals, and the first row in sort order
                // is kept.
                if (!contactBeans.contains(contactBean)) {
                    contactBeans.add(contactBean);
                }
            }

           // A null callback means the loaded list is discarded.
           if (resultCallback != null) {
               resultCallback.onResultCallback(contactBeans);
           }
        }

        /**
         * The callbacks keep no reference to the cursor, so a reset has nothing to clear.
         */
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    }

    public interface ContactResultCallback {
        void onResultCallback(List<ContactBean> contactBeans);
    }
}
