/*
 * Tests group rules rather than single screens. These cover paging group 1's feed to its end,
 * which page class each kind of group opens, the join limit, anonymous users being sent to log in,
 * and CheckGroupJoinUtil filling in has_joined. They also check that a non-master gets no member
 * menu and that the member list pages through all plain members. The join-limit test adds a config
 * record and removes it in finally, so the other tests never see that limit.
 */
package com.belvono.mono.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;

import com.belvono.mono.R;
import com.belvono.mono.Screens;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.backend.Store;
import com.belvono.mono.model.Group;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.User;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.group.adapter.GroupMeowAdapter;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.belvono.mono.util.CheckGroupJoinUtil;

import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the group jobs rest on: paging, which page a group gets, joining's limits, who manages members. */
@RunWith(RobolectricTestRunner.class)
public class GroupRulesTest {
    /** Members in a page of the backend replacement's member list. */
    private static final int MEMBER_PAGE = 5;

    @BeforeClass
    public static void backend() {
        Screens.backend();
    }

    static List<String> requests(int mark) {
        // The mark is an index into the backend's request log, so the sublist holds only the
        // requests made after it.
        List<String> requests = Screens.backend().requests();
        return requests.subList(mark, requests.size());
    }

    @Test
    public void theFeedLoadsPageAfterPageUntilTheLastOne() {
        Member.signIn("1002", "bob-token-0002");
        int mark = Member.mark();
        Activity page = Member.openGroup(1);
        RecyclerView list = page.findViewById(R.id.group_content_list);
        // Page after page, each within the wait's limit: the list grows with every page until the last.
        while (!Member.texts(page).contains("已显示全部内容")) {
            int before = list.getAdapter().getItemCount();
            Screens.waitUntil(() -> {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return list.getAdapter().getItemCount() > before || Member.texts(page).contains("已显示全部内容");
            });
        }

        // Feed meows are those with source "g" in group 1, of kind 1, and not deleted (status
        // "D").
        List<JsonObject> listed = Member.stored("meows", m -> "g".equals(Store.str(m, "source")) && Store.num(m, "group_id", -1) == 1
                && Store.num(m, "kind", -1) == 1 && !"D".equals(Store.str(m, "meow_status")));
        int live = listed.size();
        // The pinned meow comes with the first page, beside the pages of the others.
        long paged = listed.stream().filter(m -> !Store.bool(m, "is_top")).count();
        GroupMeowAdapter adapter = (GroupMeowAdapter) list.getAdapter();
        int shown = 0;
        // The footer and recommendation entries are not meows, so they are skipped. Meow 1106 is
        // one that must not be listed.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Meow meow = adapter.getItem(i);
            if (!meow.isFakeFooter() && !meow.isFakeRecommend()) {
                shown++;
                assertFalse("a deleted meow is listed", meow.id == 1106);
            }
        }
        assertEquals(live, shown);
        String pages = requests(mark).toString();
        // The feed pages by 5, after the first page. For example, with 12 paged meows the requests
        // must include start=5 and start=10. With 5 or fewer paged meows, no further page is
        // expected.
        for (int start = 5; start < paged; start += 5) {
            assertTrue(pages, pages.contains("/group/1/content/kind/1/?start=" + start));
        }
    }

    @Test
    public void eachKindOfGroupGetsItsOwnPage() {
        Member.signIn("1002", "bob-token-0002");
        Activity discuss = Member.openGroup(2);
        assertTrue(discuss instanceof GroupDiscussActivity);

        Activity creator = Member.openGroup(3);
        assertTrue(creator instanceof GroupCpActivity);
        Screens.waitUntil(() -> Member.texts(creator).contains("访问光影的网站"));

        Activity topic = Member.openGroup(1101);
        assertTrue(topic instanceof GroupContentActivity);
        // Group 1101 has no playlist, so its music button stays hidden.
        assertEquals(View.GONE, topic.findViewById(R.id.playlist_view).getVisibility());

        // A group with nothing posted yet leads with the groups its members also like.
        Activity empty = Member.openGroup(1102);
        RecyclerView list = empty.findViewById(R.id.group_content_list);
        // With no posts, the only item in the list is the "also like" recommendation card.
        Screens.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(Screens.texts(list.getChildAt(0)).contains("这个小组的成员也喜欢"));
    }

    @Test
    public void joiningStopsAtTheLimitAndDiscussGroupsNeedAnAccount() {
        Member.signIn("1105", "qiushan-token-1105");
        int joined = Member.stored("group_members", m -> "1105".equals(Store.str(m, "user_id"))).size();
        JsonObject limit = new JsonObject();
        // The limit is set to the number of groups the user has already joined, so the next join
        // goes over it.
        limit.addProperty("group_join_limit", joined);
        Screens.backend().store().insert("config", limit);
        try {
            Activity page = Member.openGroup(1101);
            Member.click(page, R.id.btn_join_group);
            Member.waitForTip("关注失败，关注数已达上限");
            assertEquals(View.VISIBLE, page.findViewById(R.id.btn_join_group).getVisibility());
            assertEquals(joined, Member.stored("group_members", m -> "1105".equals(Store.str(m, "user_id"))).size());
        } finally {
            // Removal matches by identity (c == limit), so only this inserted record is removed,
            // even if an equal one exists.
            Screens.backend().store().remove("config", c -> c == limit);
        }

        User anonymous = new User();
        anonymous.user_id = "1901";
        anonymous.access_token = "anon-token-1901";
        anonymous.is_anonymous = true;
        // The anonymous user is saved first, and ApiClient is reset only after that.
        AppUserContext.sharedContext().saveUser(anonymous);
        ApiClient.resetApiClient();
        int mark = Member.mark();
        Activity discuss = Member.openGroup(1102);
        Member.click(discuss, R.id.join_group);
        // Joining as an anonymous user starts LoginActivity instead, and the join_with_push
        // request is never made.
        assertEquals(LoginActivity.class.getName(), org.robolectric.Shadows.shadowOf(discuss).getNextStartedActivity().getComponent().getClassName());
        assertFalse(requests(mark).toString().contains("join_with_push"));
    }

    @Test
    public void listsOfGroupsLearnWhichOnesTheUserJoined() {
        Member.signIn("1001", "alice-token-0001");
        List<Group> groups = new ArrayList<>();
        // The four groups are fetched from the backend. has_joined of index 1 (group 1) is then
        // forced to 0, which shows that the util sets has_joined from the stored memberships
        // rather than keeping the value it was given.
        for (int id : new int[]{3, 1, 1101, 2}) {
            groups.add(ApiClient.init().groupInfo(id).toBlocking().first());
        }
        groups.get(1).has_joined = 0;
        List<List<Group>> answer = new ArrayList<>();
        CheckGroupJoinUtil.checkJoinWithGroup(groups, answer::add);
        // The util answers through the callback, so the test waits until a list has been added.
        Screens.waitUntil(() -> !answer.isEmpty());

        List<Integer> joined = new ArrayList<>();
        List<Integer> members = new ArrayList<>();
        for (Group group : answer.get(0)) {
            joined.add(group.has_joined);
            members.add(Member.stored("group_members", m -> Store.num(m, "group_id", -1) == group.id
                    && "1001".equals(Store.str(m, "user_id"))).size());
        }
        // Each group's has_joined must equal alice's number of membership records for it, which is
        // 0 or 1. Groups 1 and 2, at indexes 1 and 3, both come out as 1.
        assertEquals(members, joined);
        assertEquals(Arrays.asList(1, 1), Arrays.asList(joined.get(1), joined.get(3)));
    }

    @Test
    public void onlyTheMasterManagesMembersAndTheListPages() {
        Member.signIn("1001", "alice-token-0001");
        Activity page = Member.openGroup(1);
        int mark = Member.mark();
        Member.click(page, R.id.group_member);
        Activity members = Screens.next(page);
        Screens.waitUntil(() -> GroupMemberTest.row(members, "白舟") != null);

        // Alice is not the master of group 1, so her long press must open no dialog.
        GroupMemberTest.row(members, "白舟").performLongClick();
        Screens.waitUntil(() -> true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The check accepts either no dialog at all or a latest dialog that is not showing.
        assertTrue(dialog == null || !dialog.isShowing());

        // The plain members arrive page by page, in the order they joined, until the last one.
        List<JsonObject> plain = Member.stored("group_members", m -> Store.num(m, "group_id", -1) == 1 && "member".equals(Store.str(m, "role")));
        // The expected last row is the name, looked up in users, of the last plain member in the
        // stored order.
        String last = Store.str(Screens.backend().store().find("users", "user_id", Store.str(plain.get(plain.size() - 1), "user_id")), "name");
        ExpandableListView list = members.findViewById(R.id.group_member_list);
        Screens.waitUntil(() -> {
            // Each pass selects the last row, which makes the list ask for the next page, until
            // the last member's name appears.
            list.setSelection(list.getCount() - 1);
            return Member.texts(members).contains(last);
        });
        // Each member is listed once, however the pages arrived.
        assertEquals(plain.size(), list.getExpandableListAdapter().getChildrenCount(1));
        // A request for the second page is expected only when the plain members exceed one page of
        // 5.
        if (plain.size() > MEMBER_PAGE) {
            assertTrue(requests(mark).toString().contains("/group/1/admins_members/?start=" + MEMBER_PAGE));
        }
    }
}
