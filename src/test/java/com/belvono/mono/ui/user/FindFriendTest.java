/*
 * Registers a ContentProvider under the contacts authority that answers every query with the same
 * six rows. It then reaches the contacts screen from the me tab as a user would. The first test
 * checks which rows the screen keeps and how it splits them into app users and invites, along with
 * search, the SMS invite, and a follow stored in the backend. The second test checks that, without
 * a bound phone, the screen asks to bind first and leaves the list empty. The class config adds a
 * GIF shadow and instruments the GIF package for the screens that load them.
 */
package com.belvono.mono.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.ui.tabMono.Me;
import com.belvono.mono.ui.user.activity.BindPhoneActivity;
import com.belvono.mono.ui.user.activity.FindFriendActivity;
import com.belvono.mono.ui.user.activity.FindThirdPartFriendActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Finding friends among the phone's contacts, from the me tab's find-users button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGifViewUtils.class, instrumentedPackages = "pl.droidsonroids.gif")
public class FindFriendTest {

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    /** The phone's address book: what the contacts provider answers for phone numbers. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * The rows cover a +86 number written with spaces, one number written twice under two
         * names, a landline, a row with an empty name and sort key, and a number that belongs to
         * an app user. Only three rows end up shown: the app user, the +86 contact and one Amy
         * row.
         */
        static final Object[][] ROWS = {
                {1, "丁一", "+86 139 0000 1701", "DING YI"},
                {2, "Amy", "131 2345 6789", "AMY"},
                {3, "Amy 工作", "13123456789", "AMY GONG ZUO"},
                {4, "座机", "010-12345678", "ZUO JI"},
                {5, "", "13800000000", ""},
                {6, "小白", "138 0000 0002", "XIAO BAI"},
        };

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query gets the same rows whatever its uri, projection or selection. The
            // columns are the contact id, display name, phone number and primary sort key, so the
            // screen's reads must use these column names.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.SORT_KEY_PRIMARY});
            for (Object[] row : ROWS) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The contacts screen as the user reaches it: me tab, find users, contacts. */
    static Activity contacts() {
        // The provider is set up before the screen opens so that the screen's contact queries
        // reach PhoneContacts; each test calls this again.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        Activity main = Me.meTab();
        Me.tab(main).findViewById(R.id.btn_user).performClick();
        Activity find = Screens.next(main);
        assertTrue(find instanceof FindFriendActivity);
        find.findViewById(R.id.find_contacts).performClick();
        Activity contacts = Screens.next(find);
        assertTrue(contacts instanceof FindThirdPartFriendActivity);
        return contacts;
    }

    /**
     * The valid numbers of the address book, once each: first the contacts who use the app, as
     * those users, to follow; then the others, to invite by SMS; searched by name or number.
     */
    @Test
    public void followAndInviteContacts() {
        Me.signIn("1001", "alice-token-0001");
        Activity contacts = contacts();
        assertEquals("通讯录", ((TextView) contacts.findViewById(R.id.head_title)).getText().toString());
        RecyclerView list = contacts.findViewById(R.id.contact_recycler_view);
        // 138 0000 0002 is 白舟's number; the avatar shows an invite's initial.
        Screens.waitUntil(() -> shown(list).equals(Arrays.asList("白舟 小白", "丁 丁一", "A Amy")));
        View bai = list.findViewHolderForAdapterPosition(0).itemView;
        // The app user's row shows the follow icon, which is checked by the drawable resource it
        // was created from.
        assertEquals(R.drawable.icon_friend_follow, shadowOf(((ImageView) bai.findViewById(R.id.btn_follow_user)).getDrawable()).getCreatedFromResId());

        EditText search = contacts.findViewById(R.id.et_search);
        // Searching the digits 1701 keeps only the contact whose number contains them, and it also
        // shows the clear button.
        search.setText("1701");
        Screens.waitUntil(() -> shown(list).equals(Arrays.asList("丁 丁一")));
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.btn_clear).getVisibility());
        contacts.findViewById(R.id.btn_clear).performClick();
        // Clearing the search brings all three rows back.
        Screens.waitUntil(() -> shown(list).size() == 3);

        // Row 1 is an invite, and its button starts an SMS to the number in plain digits. For
        // example, +86 139 0000 1701 becomes smsto:13900001701, with a body that names the app.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_follow_user).performClick();
        Intent sms = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900001701", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("MONO"));

        // Row 0's button follows the app user behind that number. The follow is then awaited in
        // the follows store as user 1001 following user 1002.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_follow_user).performClick();
        Screens.waitUntil(() -> !Me.stored("follows", f -> Me.is(f, "user_id", "1001") && Me.is(f, "target_id", "1002")).isEmpty());
    }

    /** Without a bound phone the contacts are not read: the screen asks to bind one and hands over to binding. */
    @Test
    public void bindPhoneFirst() {
        Me.signIn("1706", "wu-token-1706");
        Activity contacts = contacts();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(ask.getWindow().getDecorView()).contains("绑定手机号,方便好友在MONO找到你"));
        // The list is still empty while the dialog is up, so no contacts show before a phone is
        // bound.
        assertEquals(0, ((RecyclerView) contacts.findViewById(R.id.contact_recycler_view)).getAdapter().getItemCount());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming closes the contacts screen and starts BindPhoneActivity in its place.
        Screens.waitUntil(contacts::isFinishing);
        assertEquals(BindPhoneActivity.class.getName(), shadowOf(contacts).getNextStartedActivity().getComponent().getClassName());
    }

    /** The texts each row shows, in order. */
    static List<String> shown(RecyclerView list) {
        // The list is measured and laid out at its current size before it is read, because
        // findViewHolderForAdapterPosition returns only holders that are laid out. Rows with no
        // holder are skipped, so the result can be shorter than the item count.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                rows.add(String.join(" ", Screens.texts(holder.itemView)));
            }
        }
        return rows;
    }
}
