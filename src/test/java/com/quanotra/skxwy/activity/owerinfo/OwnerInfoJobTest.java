/*
 * Drives the owner-lookup screens for the project saved as AssestChoose of type AppWyOwnerInfo.
 * QueryOwerMainActivity loads that project's customers as a map from id to label. It then either
 * filters them by typed text or narrows to one room through ChooseSearchBuildingActivity, building
 * first and then room, and opens QueryOwerResultActivity, which shows the room's owners and extra
 * fields. AddOwnerActivity adds or edits a customer after checking name, phone and relation type.
 * setUp scripts the two customer queries every test needs, the helpers carry each test to its
 * starting screen, and results are passed back by hand through receiveResult.
 */
package com.quanotra.skxwy.activity.owerinfo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.skxwy.AppRun;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.backend.BackendStandIn;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.quanotra.skxwy.AppRun.settleUntil;
import static com.quanotra.skxwy.AppRun.text;
import static com.quanotra.skxwy.AppRun.type;
import static com.quanotra.skxwy.AppRun.withText;

/** Owner lookup: the customers of the project found by text or by building and room, and added or edited. */
@RunWith(RobolectricTestRunner.class)
public class OwnerInfoJobTest {

    /**
     * Customer list reply: resultEntity maps each busiId to the label shown in the list. Only
     * room-1's label contains 101, so that row is the one a text search for 101 leaves and the one
     * tapRow taps.
     */
    private static final String CUSTOMERS = "{\"resultCode\":1,\"resultEntity\":"
            + "{\"room-1\":\"1栋1单元101 李四\",\"room-2\":\"1栋1单元102 王五\"}}";
    /**
     * Owner reply for one room: a single customer whose userType Owner is shown as its label, plus
     * one custMap entry for the other-info list. custId, userType and engrossBeginDate reappear in
     * the edit test.
     */
    private static final String OWNERS = "{\"resultCode\":1,\"resultEntity\":{\"roomInfo\":\"1栋1单元101\"},"
            + "\"resultList\":[{\"custId\":\"cust-1\",\"userName\":\"李四\",\"mobile\":\"13800000002\",\"userType\":\"Owner\","
            + "\"custType\":\"individual\",\"engrossBeginDate\":\"2020-05-01\"}],"
            + "\"custMap\":[{\"title\":\"面积\",\"value\":\"89㎡\"}]}";

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        AppRun.laterLaunch();
        User user = new User();
        user.setTokenId("t-1");
        user.save();
        AssestChoose chosen = new AssestChoose();
        chosen.setType("AppWyOwnerInfo");
        chosen.setXqId("xq-1");
        chosen.setXqName("阳光小区");
        chosen.save();
        // Both queries are answered for every test, because the lookup screen fetches the customer
        // list when it opens and the owners screen fetches the room's owners when it opens.
        run.backend.answer("/rest/cs/customer/info/getCustmerInfoList", CUSTOMERS);
        run.backend.answer("/rest/cs/customer/info/getCustmerInfo", OWNERS);
    }

    @After
    public void tearDown() {
        run.close();
    }

    /**
     * Waits for a request to the path, then returns one named parameter of it.
     */
    private static String param(Activity activity, String path, String name) throws InterruptedException {
        return AppRun.request(activity, path).param(name);
    }

    /** Taps the row that shows the text: the nearest ancestor that listens for taps, or the list's item. */
    private static void tapRow(Activity activity, View root, String text) throws InterruptedException {
        List<TextView> found = withText(root, text);
        assertFalse("nothing shows " + text, found.isEmpty());
        View v = found.get(0);
        // Climbs from the matched text view until it reaches a view that handles clicks itself or
        // a direct child of an AdapterView. A row without a click listener is then tapped through
        // the list's performItemClick at that row's position.
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.hasOnClickListeners()) {
            v.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        }
        AppRun.settle(activity);
    }

    /** The lookup screen of the chosen project, once the project's customers have arrived. */
    private QueryOwerMainActivity lookup() throws Exception {
        QueryOwerMainActivity lookup = AppRun.open(QueryOwerMainActivity.class);
        // The screen counts as ready only once the list request is recorded and the latest dialog
        // exists and is no longer showing; the null check comes first so isShowing is never called
        // on nothing.
        settleUntil(lookup, () -> run.backend.last("/rest/cs/customer/info/getCustmerInfoList") != null
                && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        return lookup;
    }

    /** The owners of room 101, opened from the lookup's text search. */
    private Activity ownersOf101() throws Exception {
        QueryOwerMainActivity lookup = lookup();
        // Typing 101 leaves only room-1's row, and its owners screen counts as loaded once ll_main
        // turns visible.
        type(lookup, R.id.et_search, "101");
        AppRun.settle(lookup);
        tapRow(lookup, lookup.findViewById(R.id.lv_result_list), "1栋1单元101 李四");
        Activity owners = AppRun.next(lookup);
        settleUntil(owners, () -> owners.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE);
        return owners;
    }

    @Test
    public void typingFiltersTheProjectsCustomersAndARowOpensItsOwners() throws Exception {
        QueryOwerMainActivity lookup = lookup();
        assertEquals("阳光小区", text(lookup, R.id.id_title_center));
        JSONObject asked = new JSONObject(param(lookup, "/rest/cs/customer/info/getCustmerInfoList", "simpleArgs"));
        assertEquals("xq-1", asked.getString("xqId"));
        // The lookup starts in room mode, so busiType is Room, and xqId comes from the saved
        // project.
        assertEquals("Room", asked.getString("busiType"));

        type(lookup, R.id.et_search, "101");
        AppRun.settle(lookup);
        ListView rows = lookup.findViewById(R.id.lv_result_list);
        assertEquals(1, rows.getAdapter().getCount());
        // While searching by text, the building-and-room search block stays hidden.
        assertEquals(View.GONE, lookup.findViewById(R.id.ll_search_method2).getVisibility());
        tapRow(lookup, rows, "1栋1单元101 李四");

        Activity owners = AppRun.next(lookup);
        assertTrue(owners instanceof QueryOwerResultActivity);
        settleUntil(owners, () -> owners.findViewById(R.id.ll_main).getVisibility() == View.VISIBLE);
        JSONObject info = new JSONObject(param(owners, "/rest/cs/customer/info/getCustmerInfo", "simpleArgs"));
        // The key of the tapped row in the customer map becomes busiId.
        assertEquals("room-1", info.getString("busiId"));
        assertEquals("Room", info.getString("busiType"));
        assertEquals("xq-1", info.getString("xqId"));
        assertEquals("阳光小区", text(owners, R.id.tv_xq_name));
        ListView list = owners.findViewById(R.id.lv_info_list);
        assertEquals(1, withText(list, "李四").size());
        // userType Owner is shown as its label, not as the raw code.
        assertEquals(1, withText(list, "业主").size());
        assertEquals(1, withText(owners.findViewById(R.id.lv_info_other), "89㎡").size());
    }

    @Test
    public void aRoomIsFoundByBuildingThenRoom() throws Exception {
        QueryOwerMainActivity lookup = lookup();
        // Choosing a room before a building, and searching with neither chosen, each stop at a
        // toast before any room list is requested.
        AppRun.click(lookup, R.id.tv_choose_room);
        assertEquals("请先选择楼栋", ShadowToast.getTextOfLatestToast());
        AppRun.click(lookup, R.id.btn_searcher2);
        assertEquals("请选择楼栋", ShadowToast.getTextOfLatestToast());

        // One building holding two rooms. The chooser first lists bdUnitName; opened again for
        // rooms, it lists the room codes.
        run.backend.answer("/rest/wy/pub/getXqRoomList", "{\"resultCode\":1,\"resultList\":[{\"bdId\":\"bd-1\","
                + "\"unitId\":\"unit-1\",\"bdUnitName\":\"1栋1单元\",\"listOfRoom\":["
                + "{\"roomId\":\"room-1\",\"roomCode\":\"101\"},{\"roomId\":\"room-2\",\"roomCode\":\"102\"}]}]}");
        AppRun.click(lookup, R.id.tv_choose_Building);
        ShadowActivity.IntentForResult askBuilding = shadowOf(lookup).getNextStartedActivityForResult();
        Activity buildings = AppRun.open(ChooseSearchBuildingActivity.class, askBuilding.intent);
        settleUntil(buildings, () -> ((ListView) buildings.findViewById(R.id.lv_list)).getAdapter() != null);
        // Here the project id is sent as simpleParam, not inside a simpleArgs JSON object.
        assertEquals("xq-1", param(buildings, "/rest/wy/pub/getXqRoomList", "simpleParam"));
        tapRow(buildings, buildings.findViewById(R.id.lv_list), "1栋1单元");
        // Tapping a building finishes the chooser with a result, which the test then hands back to
        // the lookup.
        assertTrue(buildings.isFinishing());
        shadowOf(lookup).receiveResult(askBuilding.intent, shadowOf(buildings).getResultCode(), shadowOf(buildings).getResultIntent());
        assertEquals("1栋1单元", text(lookup, R.id.tv_choose_Building));
        AppRun.click(lookup, R.id.btn_searcher2);
        assertEquals("请选择房号", ShadowToast.getTextOfLatestToast());

        // With recorded requests cleared, the assertNull below shows that the room chooser lists
        // its rooms without a new getXqRoomList request.
        run.backend.clearRequests();
        AppRun.click(lookup, R.id.tv_choose_room);
        ShadowActivity.IntentForResult askRoom = shadowOf(lookup).getNextStartedActivityForResult();
        Activity rooms = AppRun.open(ChooseSearchBuildingActivity.class, askRoom.intent);
        assertNull(run.backend.last("/rest/wy/pub/getXqRoomList"));
        tapRow(rooms, rooms.findViewById(R.id.lv_list), "102");
        shadowOf(lookup).receiveResult(askRoom.intent, shadowOf(rooms).getResultCode(), shadowOf(rooms).getResultIntent());
        assertEquals("102", text(lookup, R.id.tv_choose_room));

        // With both chosen, searching starts the owners screen directly with the chosen room's id:
        // room-2 for code 102.
        AppRun.click(lookup, R.id.btn_searcher2);
        Intent owners = shadowOf(lookup).getNextStartedActivity();
        assertEquals(QueryOwerResultActivity.class.getName(), owners.getComponent().getClassName());
        assertEquals("room-2", owners.getStringExtra("busiId"));
        assertEquals("Room", owners.getStringExtra("busiType"));
    }

    @Test
    public void parkingSpacesAreLookedUpWithoutTheBuildingSearch() throws Exception {
        QueryOwerMainActivity lookup = lookup();
        // Switching to parking spaces refetches the customer list with busiType Carport; the
        // predicate skips the earlier Room request.
        AppRun.click(lookup, R.id.rb_cart_loc_id);
        AppRun.request(lookup, "/rest/cs/customer/info/getCustmerInfoList", r -> r.param("simpleArgs").contains("Carport"));
        assertEquals("Carport", new JSONObject(param(lookup, "/rest/cs/customer/info/getCustmerInfoList", "simpleArgs")).getString("busiType"));
        assertEquals("请输入车位号", ((EditText) lookup.findViewById(R.id.et_search)).getHint().toString());
        assertEquals(View.GONE, lookup.findViewById(R.id.ll_search_method2).getVisibility());
    }

    @Test
    public void anOwnerIsAddedToTheRoomAfterTheChecksAndTheOwnersReload() throws Exception {
        // Relation-type dictionary: codes Owner and Renter, each with a label. The dialog shows
        // the labels, and the chosen label's code is sent as realType.
        run.backend.answer("/rest/wy/pub/getDictItemList", "{\"resultCode\":1,\"resultList\":["
                + "{\"itemCode\":\"Owner\",\"itemName\":\"业主\"},{\"itemCode\":\"Renter\",\"itemName\":\"租户\"}]}");
        Activity owners = ownersOf101();
        AppRun.click(owners, R.id.ll_owner_add);
        ShadowActivity.IntentForResult asked = shadowOf(owners).getNextStartedActivityForResult();
        Activity add = AppRun.open(AddOwnerActivity.class, asked.intent);
        assertEquals("add", add.getIntent().getStringExtra("type"));
        assertEquals("room-1", add.getIntent().getStringExtra("roomId"));
        assertEquals("添加客户", text(add, R.id.id_title_center));

        // The checks run in order: name, then phone, then relation type. A ten-digit number is
        // rejected and an eleven-digit one passes, and no add request goes out while a check
        // fails.
        AppRun.click(add, R.id.btn_ok);
        assertEquals("请输入业主姓名", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_owner_name, "赵六");
        type(add, R.id.et_phone, "1380000000");
        AppRun.click(add, R.id.btn_ok);
        assertEquals("请填写正确手机号", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_phone, "13800000006");
        AppRun.click(add, R.id.btn_ok);
        assertEquals("请选择关系类型", ShadowToast.getTextOfLatestToast());
        assertNull(run.backend.last("/rest/wy/user/addAuthCust"));

        // Waits for the dictionary request whose simpleArgs names AssetRealType before opening the
        // dialog that lists its labels.
        AppRun.request(add, "/rest/wy/pub/getDictItemList", r -> r.param("simpleArgs").contains("AssetRealType"));
        AppRun.click(add, R.id.ll_relation_type);
        // The picker's rows are searched from the dialog window's decor view.
        tapRow(add, ShadowDialog.getLatestDialog().getWindow().getDecorView(), "租户");
        assertEquals("租户", text(add, R.id.tv_relation_type));
        run.backend.answer("/rest/wy/user/addAuthCust", "{\"resultCode\":1}");
        AppRun.click(add, R.id.btn_ok);
        // The request carries the typed name and phone, roomId from the starting intent, Renter as
        // the code of the picked label, and individual as custType.
        BackendStandIn.Request sent = AppRun.request(add, "/rest/wy/user/addAuthCust");
        assertEquals("赵六", sent.param("custName"));
        assertEquals("13800000006", sent.param("mobile"));
        assertEquals("room-1", sent.param("roomId"));
        assertEquals("Renter", sent.param("realType"));
        assertEquals("individual", sent.param("custType"));
        assertTrue(add.isFinishing());

        // After the requests are cleared, the customer-info request checked next is the reload
        // triggered by returning the add screen's result code; a null data intent is enough to
        // trigger it.
        run.backend.clearRequests();
        shadowOf(owners).receiveResult(asked.intent, shadowOf(add).getResultCode(), null);
        assertEquals("room-1", new JSONObject(param(owners, "/rest/cs/customer/info/getCustmerInfo", "simpleArgs")).getString("busiId"));
    }

    @Test
    public void anOwnersRowOpensTheEditorFilledAndTheChangeNamesTheCustomer() throws Exception {
        Activity owners = ownersOf101();
        ListView list = owners.findViewById(R.id.lv_info_list);
        // The first row's edit icon, not the row itself, starts AddOwnerActivity in edit mode,
        // filled from the owner reply.
        list.getChildAt(0).findViewById(R.id.iv_edit).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(owners).getNextStartedActivityForResult();
        Activity edit = AppRun.open(AddOwnerActivity.class, asked.intent);
        assertEquals("修改客户", text(edit, R.id.id_title_center));
        assertEquals("李四", text(edit, R.id.et_owner_name));
        assertEquals("业主", text(edit, R.id.tv_relation_type));
        assertEquals("2020-05-01", text(edit, R.id.tv_engrossBeginDate));

        // Only the phone changes; custId cust-1 and realType Owner are carried over from the
        // filled-in owner.
        type(edit, R.id.et_phone, "13900000002");
        run.backend.answer("/rest/wy/user/modifyAuthCust", "{\"resultCode\":1}");
        AppRun.click(edit, R.id.btn_ok);
        BackendStandIn.Request sent = AppRun.request(edit, "/rest/wy/user/modifyAuthCust");
        assertEquals("cust-1", sent.param("custId"));
        assertEquals("13900000002", sent.param("mobile"));
        assertEquals("Owner", sent.param("realType"));
        // A successful edit shows a toast and finishes the editor.
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
    }
}
