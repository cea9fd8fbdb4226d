/*
 * Runs the chat screens as two users who log in by turns against the stub server, starting each
 * screen for real through Robolectric. Screens are opened through open, which records their
 * controllers so that controllerOf can drive one through its lifecycle and closeAll can tear them
 * all down after each test. go turns the intent the previous screen started into a live activity
 * after checking its class. List rows are built straight from adapters, and texts skips header
 * views so that its counts cover data rows only.
 */
package com.brivotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivotro.comment.HomeAty;
import com.brivotro.comment.LoginAty;
import com.brivotro.friend.ChatAty;
import com.brivotro.friend.ContactListAty;
import com.brivotro.friend.GroupAddAty;
import com.brivotro.friend.GroupListAty;
import com.brivotro.friend.NotifyAty;
import com.brivotro.shop.GoodsDetailAty;
import com.brivotro.stub.StubServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.ml.base.widget.slider1.AbSlidingPlayView;

public class ChatTest extends AppTestBase {

    /**
     * Controllers in opening order; only screens opened through open or go are recorded here.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Destroys the screens a test opened, so that none stays registered on the event bus. */
    @After
    public void closeAll() {
        // Goes newest first, pausing, stopping and destroying each one, so later screens go before
        // the screens that opened them.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup runs create, start and resume, so the screen is showing; settle then lets any load
        // it started finish.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        settle();
        return c.get();
    }

    /** Opens the screen that {@code from} asked for. */
    private <T extends Activity> T go(Activity from, Class<T> cls) {
        // Robolectric records started intents without launching them; this takes the latest one,
        // fails if there is none or it names another class, and launches that intent so its extras
        // reach the new screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return open(cls, intent);
    }

    private ActivityController<?> controllerOf(Activity aty) {
        for (ActivityController<?> c : opened) {
            if (c.get() == aty) {
                return c;
            }
        }
        // Null when aty was not opened through open.
        return null;
    }

    /**
     * Each call opens a fresh login screen, so a second login in one test switches user while
     * earlier screens stay registered until closeAll.
     */
    private HomeAty login(String phone) {
        LoginAty aty = open(LoginAty.class, null);
        type(aty, R.id.login_et_name, phone);
        type(aty, R.id.login_et_pwd, "123456");
        click(aty, R.id.login_btn);
        return go(aty, HomeAty.class);
    }

    private static FragmentTabHost tabs(HomeAty home) {
        return (FragmentTabHost) home.findViewById(android.R.id.tabhost);
    }

    private static View row(ListView lv, int position) {
        // Builds a fresh row with no view to reuse, so it works for positions that are not laid
        // out; clicks on it do not reach the on-screen child.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void tapRow(ListView lv, int position) {
        // Passes the adapter's item id, as a real tap would.
        lv.performItemClick(row(lv, position), position, lv.getAdapter().getItemId(position));
        settle();
    }

    private static List<String> texts(ListView lv, int id) {
        List<String> l = new ArrayList<>();
        // Starts past the header views, so indexes into the result are offset from adapter
        // positions by the header count.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
            l.add(text(row(lv, i), id));
        }
        return l;
    }

    @Test
    public void aMessageShowsAsAnUnreadConversationThatOpensTheChat() {
        // User 2 opens shop 1's chat from contacts and sends a message; logging in as user 1 then
        // shows the unread count on tab 2's badge and in the conversation row.
        HomeAty home = login("13800000002");
        tabs(home).setCurrentTab(2);
        settle();
        click(home, R.id.ease_title_left);
        ContactListAty contacts = go(home, ContactListAty.class);
        ListView friends = (ListView) contacts.findViewById(R.id.ease_contact_lv);
        assertEquals("汽修一号店", text(row(friends, 1), R.id.ease_contact_name));
        tapRow(friends, 1);
        ChatAty chat = go(contacts, ChatAty.class);
        type(chat, R.id.chat_et_content, "今天有机油吗");
        click(chat, R.id.chat_btn_send);

        home = login("13800000001");
        View tab = tabs(home).getTabWidget().getChildAt(2);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tab_lay_unread).getVisibility());
        assertEquals("1", text(tab, R.id.tab_tv_unread));
        tabs(home).setCurrentTab(2);
        settle();
        ListView conversations = (ListView) home.findViewById(R.id.ease_conversation_lv);
        int i = texts(conversations, R.id.ease_conversation_name).indexOf("汽修二号店");
        // getChildAt reads the row actually laid out, so this checks the on-screen view rather
        // than a freshly built one.
        View shown = conversations.getChildAt(i);
        assertEquals("汽修二号店", text(shown, R.id.ease_conversation_name));
        assertEquals("今天有机油吗", text(shown, R.id.ease_conversation_msg));
        assertEquals("1", text(shown, R.id.ease_conversation_unread));

        tapRow(conversations, i);
        chat = go(home, ChatAty.class);
        assertEquals("今天有机油吗", text(row((ListView) chat.findViewById(R.id.chat_lv), 0), R.id.chat_item_text));
        // A pause and resume of home makes it recount unread messages; opening the chat has read
        // the message, so the badge hides.
        controllerOf(home).pause().resume();
        assertEquals(View.GONE, tab.findViewById(R.id.tab_lay_unread).getVisibility());
    }

    @Test
    public void contactsDeleteAFriendShowNotificationsAndSearchAndJoinGroups() {
        login("13800000001");
        ContactListAty contacts = open(ContactListAty.class, null);
        ListView friends = (ListView) contacts.findViewById(R.id.ease_contact_lv);
        assertEquals(3, texts(friends, R.id.ease_contact_name).size());
        // Adds the header count to turn an index from texts into the adapter position the
        // long-click listener expects.
        int d = texts(friends, R.id.ease_contact_name).indexOf("汽修二号店") + friends.getHeaderViewsCount();
        friends.getOnItemLongClickListener().onItemLongClick(friends, row(friends, d), d, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog deletes the friend on the server and refreshes the list to two
        // names.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, texts(friends, R.id.ease_contact_name).size());
        assertTrue(!texts(friends, R.id.ease_contact_name).contains("汽修二号店"));

        // Position 0 is the header holding the notification and group entries; its badge counts
        // one pending notification.
        View head = row(friends, 0);
        assertEquals(View.VISIBLE, head.findViewById(R.id.ease_contact_lay_unread).getVisibility());
        assertEquals("1", text(head, R.id.ease_contact_tv_unread));
        head.findViewById(R.id.ease_contact_notify).performClick();
        NotifyAty notify = go(contacts, NotifyAty.class);
        assertEquals("汽修三号店", text(row((ListView) notify.findViewById(R.id.notify_lv), 0), R.id.notify_item_name));

        head.findViewById(R.id.ease_contact_group).performClick();
        GroupListAty groupList = go(contacts, GroupListAty.class);
        click(groupList, R.id.ease_title_right);
        GroupAddAty add = go(groupList, GroupAddAty.class);
        // An empty search only shows a toast; "汽修" then matches two groups.
        click(add, R.id.add_serach_iv);
        assertEquals("请输入群名称", ShadowToast.getTextOfLatestToast());
        type(add, R.id.add_serach_et, "汽修");
        click(add, R.id.add_serach_iv);
        ListView groups = (ListView) add.findViewById(R.id.add_lv);
        List<String> names = texts(groups, R.id.hx_add_item_name);
        assertEquals(2, names.size());
        assertTrue(names.contains("北京汽修交流群") && names.contains("上海汽修互助群"));

        int i = names.indexOf("上海汽修互助群");
        row(groups, i).findViewById(R.id.hx_add_item_btn).performClick();
        settle();
        assertEquals("群申请已发出", ShadowToast.getTextOfLatestToast());
        // The join request is the newest joins row, pairing the user's kid with the group's.
        JsonObject join = StubServer.db().joins.get(StubServer.db().joins.size() - 1);
        assertEquals("k1", join.get("userKid").getAsString());
        assertEquals("g3", join.get("groupKid").getAsString());
    }

    @Test
    public void theShopsChatOpensFromAGoodsDetailAndShowsASentMessage() {
        HomeAty home = login("13800000001");
        // a banner hands on only the goods id: the shop comes from the detail
        ((AbSlidingPlayView) home.findViewById(R.id.main_slide)).mViewPager.getChildAt(0).performClick();
        GoodsDetailAty detail = go(home, GoodsDetailAty.class);
        click(detail, R.id.groom_btn);
        ChatAty chat = go(detail, ChatAty.class);
        // The shop name is read from the detail once it has loaded the goods, because the banner
        // passed only an id, and it must match the chat's title.
        String shop = text(detail.getWindow().getDecorView(), R.id.groom_tv_company_name);
        assertTrue(shop.length() > 0);
        assertEquals(shop, text(chat.getWindow().getDecorView(), R.id.ease_title_tv));

        type(chat, R.id.chat_et_content, "这个滤清器有货吗");
        click(chat, R.id.chat_btn_send);
        ListView lv = (ListView) chat.findViewById(R.id.chat_lv);
        View last = row(lv, lv.getAdapter().getCount() - 1);
        // A sent message is appended as the last row, with the local side's sender label.
        assertEquals("我", text(last, R.id.chat_item_from));
        assertEquals("这个滤清器有货吗", text(last, R.id.chat_item_text));
    }
}
