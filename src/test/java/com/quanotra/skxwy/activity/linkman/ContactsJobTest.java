/*
 * Drives the contacts tab and the contact detail screen under Robolectric against answers
 * registered per path on run.backend, then checks what the screens show, what they send and what
 * they store. setUp saves a signed-in User and answers the tab-title and favourites requests.
 * Every test therefore starts from contactsTab, which opens MainActivity, switches to the tab and
 * waits for the favourites request. The detail tests build ContactDetailActivity from detailOf,
 * whose "type" extra is "1" for a contact already in the favourites and "0" otherwise. They then
 * check the add or delete request, the toast and the LitePal Contact table.
 */
package com.quanotra.skxwy.activity.linkman;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.quanotra.skxwy.AppRun;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.MainActivity;
import com.quanotra.skxwy.entity.Contact;
import com.quanotra.skxwy.entity.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacts: the favourite contacts, searching the company, and adding or dropping a favourite. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobTest {

    /**
     * Paths of the two list requests; the tests read the parameters of the latest request recorded
     * for each.
     */
    private static final String FAVOURITES = "/rest/wy/contact/getUsContactList";
    private static final String SEARCH = "/rest/wy/contact/getContactList";

    /**
     * Holds the registered answers and the recorded requests; made fresh for each test and closed
     * in tearDown.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // Later-launch state, so no first-run consent dialog comes up in front of the main screen.
        AppRun.laterLaunch();
        // The saved User supplies the tokenId sent with contact requests; the add test reads "t-1"
        // back from the favourites request.
        User user = new User();
        user.setTokenId("t-1");
        user.setXqId("x-1");
        user.save();
        // The tab title is taken from this entity: "1-通讯录" yields the title "通讯录" asserted in the
        // first test.
        run.backend.answer("/rest/wy/pub/getParamsValueByXq", "{\"resultCode\":1,\"resultEntity\":\"1-通讯录\"}");
        // A single favourite, s-2. The bracketed otherMsg "[物业公司]" becomes the search hint
        // "在物业公司中搜索", and loading the list stores s-2 locally with isUs "1".
        run.backend.answer(FAVOURITES, "{\"resultCode\":1,\"otherMsg\":\"[物业公司]\",\"resultList\":["
                + "{\"staffId\":\"s-2\",\"staffName\":\"李四\",\"topOrgName\":\"物业服务中心\",\"positionName\":\"客服主管\","
                + "\"mobile\":\"13800000002\"}]}");
    }

    @After
    public void tearDown() {
        run.close();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The main screen on its contacts tab, titled as the backend names it. */
    private static MainActivity contactsTab() throws Exception {
        // Waits for the title request first, then switches to tab index 2 and waits for the
        // favourites request, so both answers are in before the list is read.
        MainActivity main = AppRun.open(MainActivity.class);
        AppRun.request(main, "/rest/wy/pub/getParamsValueByXq");
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        AppRun.request(main, FAVOURITES);
        return main;
    }

    /**
     * Puts the contact as a Serializable under "contact" plus the "type" flag, the same extras a
     * click in the search list is checked to send.
     */
    private static Intent detailOf(Contact contact, String type) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("contact", contact);
        return new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class)
                .putExtras(bundle).putExtra("type", type);
    }

    @Test
    public void theFavouritesAreShownAndStoredAndASearchMarksThem() throws Exception {
        // The search finds s-2, already a favourite, and s-3, which is not; the clicks below tell
        // them apart by the type they pass.
        run.backend.answer(SEARCH, "{\"resultCode\":1,\"resultList\":["
                + "{\"staffId\":\"s-2\",\"staffName\":\"李四\",\"topOrgName\":\"物业服务中心\",\"mobile\":\"13800000002\"},"
                + "{\"staffId\":\"s-3\",\"staffName\":\"李五\",\"topOrgName\":\"工程部\",\"positionName\":\"电工\",\"mobile\":\"13800000003\"}]}");
        MainActivity main = contactsTab();
        View root = main.getWindow().getDecorView();
        assertEquals("通讯录", text(root, R.id.id_title_center));
        // The favourites request is expected to carry page "2".
        assertEquals("2", run.backend.last(FAVOURITES).param("page"));
        ListView favourites = root.findViewById(R.id.link_men_list);
        assertEquals("李四", text(favourites.getChildAt(0), R.id.tv_link_name));
        assertEquals("客服主管", text(favourites.getChildAt(0), R.id.tv_link_work));
        assertEquals("在物业公司中搜索", ((EditText) root.findViewById(R.id.et_search)).getHint().toString());
        // Loading the favourites wrote s-2 to the local Contact table, marked as a favourite.
        assertEquals("1", DataSupport.findFirst(Contact.class).getIsUs());

        EditText search = root.findViewById(R.id.et_search);
        // With the box focused but empty, btn_cancle only gives the enter-a-condition toast; the
        // search runs once text is present.
        search.requestFocus();
        AppRun.click(main, R.id.btn_cancle);
        assertEquals("请输入搜索条件", ShadowToast.getTextOfLatestToast());
        search.setText("李");
        AppRun.click(main, R.id.btn_cancle);
        // The search text is sent as simpleParam.
        assertEquals("李", AppRun.request(main, SEARCH).param("simpleParam"));
        ListView found = root.findViewById(R.id.list_search_link);
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_search_link).getVisibility());
        assertEquals("李五", text(found.getChildAt(1), R.id.tv_link_name));

        // Row 0 is s-2, found in the stored favourites, so its detail opens with type "1"; row 1
        // is s-3 and opens with type "0" and that contact.
        found.getChildAt(0).performClick();
        Intent known = shadowOf(main).getNextStartedActivity();
        assertEquals("1", known.getStringExtra("type"));
        found.getChildAt(1).performClick();
        Intent other = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("0", other.getStringExtra("type"));
        assertEquals("s-3", ((Contact) other.getSerializableExtra("contact")).getStaffId());
    }

    @Test
    public void addingAFavouriteTellsTheBackendStoresItAndRefreshesTheList() throws Exception {
        run.backend.answer("/rest/wy/contact/addUsContact", "{\"resultCode\":1}");
        MainActivity main = contactsTab();
        Contact contact = new Contact();
        contact.setStaffId("s-3");
        contact.setStaffName("李五");
        contact.setSex("woman");
        contact.setMobile("13800000003");
        contact.setTel("010-66660003");
        // Built through a controller so the test can pause, stop and destroy the screen itself
        // when it returns.
        ActivityController<ContactDetailActivity> controller =
                Robolectric.buildActivity(ContactDetailActivity.class, detailOf(contact, "0")).setup();
        ContactDetailActivity detail = controller.get();
        View root = detail.getWindow().getDecorView();
        assertEquals("李五", text(root, R.id.contact_name));
        assertEquals("010-66660003", text(root, R.id.tv_phone2));
        CheckBox favourite = detail.findViewById(R.id.cb_collect);
        // Type "0" opens the screen with the favourite box unchecked.
        assertTrue(!favourite.isChecked());

        // Checking the box sends addUsContact with the staff id, and on resultCode 1 shows the
        // success toast and saves the contact locally.
        favourite.performClick();
        AppRun.settle(detail);
        assertEquals("s-3", AppRun.request(detail, "/rest/wy/contact/addUsContact").param("simpleParam"));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals("s-3", DataSupport.where("staffid=?", "s-3").findFirst(Contact.class).getStaffId());

        // Clears the requests so that the favourites request found below is the one sent after
        // returning, not the one sent by contactsTab.
        run.backend.clearRequests();
        AppRun.click(detail, R.id.rl_return);
        controller.pause().stop().destroy();
        // Returning to the main screen is expected to reload the favourites with the user's
        // tokenId.
        AppRun.settle(main);
        assertEquals("t-1", AppRun.request(main, FAVOURITES).param("tokenId"));
    }

    @Test
    public void droppingAFavouriteTellsTheBackendAndForgetsIt() throws Exception {
        run.backend.answer("/rest/wy/contact/delUsContact", "{\"resultCode\":1}");
        contactsTab();
        // The s-2 favourite stored while the tab loaded, passed with type "1" so the box starts
        // checked.
        Contact contact = DataSupport.findFirst(Contact.class);
        ContactDetailActivity detail = AppRun.open(ContactDetailActivity.class, detailOf(contact, "1"));
        CheckBox favourite = detail.findViewById(R.id.cb_collect);
        assertTrue(favourite.isChecked());
        favourite.performClick();
        AppRun.settle(detail);
        assertEquals("s-2", AppRun.request(detail, "/rest/wy/contact/delUsContact").param("simpleParam"));
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        // Unchecking deletes the contact from the local table once the backend accepts.
        assertNull(DataSupport.where("staffid=?", "s-2").findFirst(Contact.class));
    }
}
