/*
 * Robolectric tests walk the fee collection flow. MobileFeeHomeActivity checks the fee right and
 * lists the stored building's rooms. A room leads to its customers in ChooseRoomCustActivity, and
 * a customer leads to the arrears grouped by item in AssestCostActivity. The chosen dues become an
 * order on CostOrderActivity, and a pay channel commits it and opens ChargeActivity, then
 * ChargeResultActivity and CostOrderDetailsActivity. Each test registers JSON answers per request
 * path on the AppRun backend before the step that needs them, then checks the sent parameters and
 * the shown text. setUp stores a User and an AssestChoose of type AppWyFeeReceive, which the home
 * screen reads for its project and building.
 */
package com.quanotra.skxwy.activity.mobilefee;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quanotra.skxwy.AppRun;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.FeeOrder;
import com.quanotra.skxwy.entity.OrderCost;
import com.quanotra.skxwy.entity.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.quanotra.skxwy.AppRun.settleUntil;
import static com.quanotra.skxwy.AppRun.text;
import static com.quanotra.skxwy.AppRun.withText;

/** Fee collection: a room of the chosen building, its customer's arrears, the order, the payment and its result. */
@RunWith(RobolectricTestRunner.class)
public class MobileFeeJobTest {

    /**
     * One floor with two rooms; arrearRooms and normalRooms feed the home screen's two counters,
     * and roomCode 101 is the row the tests tap.
     */
    private static final String ROOMS = "{\"resultCode\":1,\"resultEntity\":{\"arrearRooms\":\"1\",\"normalRooms\":\"1\","
            + "\"unCheckRooms\":\"0\",\"floors\":[{\"floor\":\"1\",\"rooms\":["
            + "{\"roomId\":\"room-1\",\"roomCode\":\"101\",\"roomName\":\"1栋1单元101\",\"status\":\"1\",\"ifArrear\":\"1\"},"
            + "{\"roomId\":\"room-2\",\"roomCode\":\"102\",\"roomName\":\"1栋1单元102\",\"status\":\"1\",\"ifArrear\":\"0\"}]}]}}";
    /**
     * One customer whose dueTotalAmount of 135.5 is shown to two decimals as ¥135.50, both on the
     * customer row and as the arrears total.
     */
    private static final String CUSTOMERS = "{\"resultCode\":1,\"resultEntity\":{\"roomId\":\"room-1\",\"roomName\":\"1栋1单元101\","
            + "\"duelist\":[{\"custId\":\"cust-1\",\"custName\":\"李四\",\"custMobile\":\"13800000002\",\"dueTotalAmount\":\"135.5\"}]}}";
    /**
     * Two item groups: the property fee dues of 60.00 + 60.50 make 120.50, and water is 15.00.
     * With all three dues ticked the total is 135.50; unticking the 60.50 leaves 60.00 + 15.00 =
     * 75.00.
     */
    private static final String ARREARS = "{\"resultCode\":1,\"resultList\":["
            + "{\"itemName\":\"物业费\",\"isChoose\":\"2\",\"totalMoney\":\"120.50\",\"duelist\":["
            + "{\"dueId\":\"due-1\",\"itemId\":\"item-1\",\"dueName\":\"物业费\",\"dueYm\":\"2024-01\",\"dueTotalAmount\":\"60.00\"},"
            + "{\"dueId\":\"due-2\",\"itemId\":\"item-1\",\"dueName\":\"物业费\",\"dueYm\":\"2024-02\",\"dueTotalAmount\":\"60.50\"}]},"
            + "{\"itemName\":\"水费\",\"isChoose\":\"2\",\"totalMoney\":\"15.00\",\"duelist\":["
            + "{\"dueId\":\"due-3\",\"itemId\":\"item-2\",\"dueName\":\"水费\",\"dueYm\":\"2024-01\",\"dueTotalAmount\":\"15.00\"}]}]}";
    /**
     * The initOrder result: 75.00 ordered less a 5.00 deduction gives the payAmount of 70 shown as
     * ¥70.00. It carries two promotions, of which only prom-1 is later sent as used.
     */
    private static final String ORDER = "{\"resultCode\":1,\"resultEntity\":{\"assetId\":\"room-1\",\"assetType\":\"Room\","
            + "\"orderAmount\":\"75.00\",\"deduntionAmount\":\"5.00\",\"payAmount\":\"70\",\"orderDetails\":["
            + "{\"fees\":[{\"dueId\":\"due-1\",\"dueAmount\":\"60\",\"dueName\":\"物业费\"}]},"
            + "{\"fees\":[{\"dueId\":\"due-3\",\"dueAmount\":\"15\",\"dueName\":\"水费\"}]}],"
            + "\"orderProms\":[{\"promId\":\"prom-1\",\"promTitle\":\"满减5元\"},{\"promId\":\"prom-2\",\"promTitle\":\"不用\"}]}}";
    /**
     * The committed order's cost: orderId is what payment checks and details use, and 70.60 is the
     * amount the charge and result screens show. The remark is the QR screen's title.
     */
    private static final String COST = "{\"orderId\":\"order-1\",\"feePriceAmount\":\"70.60\",\"remark\":\"请扫码支付\","
            + "\"qrCodeUrl\":\"http://img.example/qr.png\"}";

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        AppRun.laterLaunch();
        User user = new User();
        user.setTokenId("t-1");
        user.save();
        // what the building picker leaves: the project and the building of the fee module
        AssestChoose chosen = new AssestChoose();
        chosen.setType("AppWyFeeReceive");
        chosen.setXqId("xq-1");
        chosen.setXqName("阳光小区");
        chosen.setBuildingId("unit-1");
        chosen.setBuildingName("1栋1单元");
        chosen.save();
    }

    @After
    public void tearDown() {
        run.close();
    }

    private static String param(Activity activity, String path, String name) throws InterruptedException {
        return AppRun.request(activity, path).param(name);
    }

    /** Taps the row that shows the text: the nearest ancestor that listens for taps, or the list's item. */
    private static void tapRow(Activity activity, View root, String text) throws InterruptedException {
        // Climbs from the first view showing the text to the nearest ancestor with a click
        // listener. If the climb reaches a list row first, it does an item click at that row's
        // position instead, so both plain views and AdapterView rows are handled; then it settles.
        List<TextView> found = withText(root, text);
        assertFalse("nothing shows " + text, found.isEmpty());
        View v = found.get(0);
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

    private static void tapPopupRow(Activity activity, String text) throws InterruptedException {
        // Pay channels are offered in the application's latest popup window, so the row is
        // searched only inside its content view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        tapRow(activity, popup.getContentView(), text);
    }

    /** The menu's way in (a building is stored): the fee home with its rooms, then room 101 and its customer. */
    private Activity arrearsScreen() throws Exception {
        run.backend.answer("/rest/wy/work/fee/chkFeeRight", "{\"resultCode\":1,\"resultEntity\":true}");
        run.backend.answer("/rest/wy/work/fee/getRoomList", ROOMS);
        run.backend.answer("/rest/wy/work/fee/getRoomCustArrear", CUSTOMERS);
        run.backend.answer("/rest/wy/work/fee/getRoomArrear", ARREARS);
        MobileFeeHomeActivity home = AppRun.open(MobileFeeHomeActivity.class);
        // Repeats settling until the room list adapter exists, which happens only after the rights
        // and room answers arrive.
        settleUntil(home, () -> ((ExpandableListView) home.findViewById(R.id.el_root_list)).getExpandableListAdapter() != null);
        tapRow(home, home.findViewById(R.id.el_root_list), "101");
        Activity customers = AppRun.next(home);
        AppRun.request(customers, "/rest/wy/work/fee/getRoomCustArrear");
        tapRow(customers, customers.findViewById(R.id.lv_choose_cust), "李四");
        Activity arrears = AppRun.next(customers);
        AppRun.request(arrears, "/rest/wy/work/fee/getRoomArrear");
        return arrears;
    }

    @Test
    public void theFeeHomeChecksTheRightThenListsTheBuildingsRoomsAndARoomLeadsToItsCustomersArrears() throws Exception {
        run.backend.answer("/rest/wy/work/fee/chkFeeRight", "{\"resultCode\":1,\"resultEntity\":true}");
        run.backend.answer("/rest/wy/work/fee/getRoomList", ROOMS);
        run.backend.answer("/rest/wy/work/fee/getRoomCustArrear", CUSTOMERS);
        MobileFeeHomeActivity home = AppRun.open(MobileFeeHomeActivity.class);
        settleUntil(home, () -> ((ExpandableListView) home.findViewById(R.id.el_root_list)).getExpandableListAdapter() != null);

        // The rights check sends the stored project id, and the room query sends the stored
        // building as unitId with needFeeInfo "1".
        assertEquals("xq-1", param(home, "/rest/wy/work/fee/chkFeeRight", "simpleParam"));
        JSONObject args = new JSONObject(param(home, "/rest/wy/work/fee/getRoomList", "simpleArgs"));
        assertEquals("unit-1", args.getString("unitId"));
        assertEquals("1", args.getString("needFeeInfo"));
        assertEquals("阳光小区", text(home, R.id.xq_name));
        assertEquals("1栋1单元", text(home, R.id.xq_building));
        assertEquals("欠费（1）", text(home, R.id.tv_arrearage));
        assertEquals("正常（1）", text(home, R.id.tv_normal));
        // The type bar is shown only once the right is granted; the no-right test expects it GONE.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_type).getVisibility());

        tapRow(home, home.findViewById(R.id.el_root_list), "101");
        Activity customers = AppRun.next(home);
        assertTrue(customers instanceof ChooseRoomCustActivity);
        assertEquals("room-1", customers.getIntent().getStringExtra("room_id"));
        assertEquals("xq-1", customers.getIntent().getStringExtra("xqId"));
        assertEquals("阳光小区", customers.getIntent().getStringExtra("xqName"));
        assertEquals("room-1", param(customers, "/rest/wy/work/fee/getRoomCustArrear", "simpleParam"));
        assertEquals("1栋1单元101", text(customers, R.id.tv_name));
        assertEquals(1, withText(customers.findViewById(R.id.lv_choose_cust), "欠费：¥135.50").size());

        // Registered only now, because the arrears request is made when the customer is picked.
        run.backend.answer("/rest/wy/work/fee/getRoomArrear", ARREARS);
        tapRow(customers, customers.findViewById(R.id.lv_choose_cust), "李四");
        Activity arrears = AppRun.next(customers);
        assertTrue(arrears instanceof AssestCostActivity);
        assertEquals("cust-1", arrears.getIntent().getStringExtra("cust_id"));
        JSONObject arrearArgs = new JSONObject(param(arrears, "/rest/wy/work/fee/getRoomArrear", "simpleArgs"));
        assertEquals("room-1", arrearArgs.getString("roomId"));
        assertEquals("cust-1", arrearArgs.getString("custId"));
        assertEquals("李四", text(arrears, R.id.tv_name));
        assertEquals("1栋1单元101", text(arrears, R.id.tv_asset));
        assertEquals("¥135.50", text(arrears, R.id.tv_total));
    }

    @Test
    public void aProjectWithoutTheFeeRightLoadsNoRooms() throws Exception {
        // A false right must show the refusal toast and stop: last gives null because the room
        // list is never requested.
        run.backend.answer("/rest/wy/work/fee/chkFeeRight", "{\"resultCode\":1,\"resultEntity\":false}");
        MobileFeeHomeActivity home = AppRun.open(MobileFeeHomeActivity.class);
        settleUntil(home, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该小区您没有收费权限", ShadowToast.getTextOfLatestToast());
        assertNull(run.backend.last("/rest/wy/work/fee/getRoomList"));
        assertEquals(View.GONE, home.findViewById(R.id.ll_type).getVisibility());
    }

    @Test
    public void theChosenDuesMakeTheOrderGroupedByItem() throws Exception {
        Activity arrears = arrearsScreen();
        ExpandableListView dues = arrears.findViewById(R.id.el_fee_list);
        // Only group 0 is expanded, so exactly its two due rows carry cb_checked, the second being
        // the 60.50 month.
        dues.expandGroup(0);
        AppRun.settle(arrears);
        // untick the February property fee
        List<CheckBox> boxes = new ArrayList<>();
        for (int i = 0; i < dues.getChildCount(); i++) {
            CheckBox box = dues.getChildAt(i).findViewById(R.id.cb_checked);
            if (box != null) boxes.add(box);
        }
        assertEquals(2, boxes.size());
        boxes.get(1).performClick();
        AppRun.settle(arrears);
        // 135.50 − 60.50 = 75.00, and the choose-all box clears because not every due is ticked.
        assertEquals("¥75.00", text(arrears, R.id.tv_total));
        assertFalse(((CheckBox) arrears.findViewById(R.id.cb_choose_all)).isChecked());

        run.backend.answer("/rest/wy/work/fee/initOrder", ORDER);
        run.backend.answer("/rest/wy/pub/getParamsValueByXq", "{\"resultCode\":1,\"resultEntity\":\"0\"}");
        AppRun.click(arrears, R.id.btn_total);
        // The order groups the ticked dues by item: one detail per item, with entityId set to
        // itemId and fees holding only dueIds, so due-2 is absent.
        JSONObject order = new JSONObject(param(arrears, "/rest/wy/work/fee/initOrder", "orderValue"));
        assertEquals("cust-1", order.getString("custId"));
        assertEquals("room-1", order.getString("assetId"));
        JSONArray details = order.getJSONArray("orderDetails");
        assertEquals(2, details.length());
        assertEquals("item-1", details.getJSONObject(0).getString("entityId"));
        assertEquals("[{\"dueId\":\"due-1\"}]", details.getJSONObject(0).getJSONArray("fees").toString());
        assertEquals("item-2", details.getJSONObject(1).getString("entityId"));

        Activity orderScreen = AppRun.next(arrears);
        assertTrue(orderScreen instanceof CostOrderActivity);
        assertEquals("room-1", ((FeeOrder) orderScreen.getIntent().getSerializableExtra("order_details")).getAssetId());
        assertEquals("李四", text(orderScreen, R.id.tv_name));
        // The order arrives as a serializable FeeOrder extra; its payAmount of 70 is shown as
        // ¥70.00.
        assertEquals("¥70.00", text(orderScreen, R.id.tv_result_fee));
        AppRun.request(orderScreen, "/rest/wy/pub/getParamsValueByXq");
        // A parameter answer of "0" keeps the QR share section hidden; the QR test answers "1" to
        // show it.
        assertEquals(View.GONE, orderScreen.findViewById(R.id.ll_share_wechat).getVisibility());
    }

    @Test
    public void aRefusedOrderCanBeMadeAgainWithOtherDues() throws Exception {
        Activity arrears = arrearsScreen();
        // A refused order shows resultMsg as a toast and starts nothing, leaving the arrears
        // screen for another try.
        run.backend.answer("/rest/wy/work/fee/initOrder", "{\"resultCode\":0,\"resultMsg\":\"请按月份顺序缴费\"}");
        AppRun.click(arrears, R.id.btn_total);
        AppRun.request(arrears, "/rest/wy/work/fee/initOrder");
        assertEquals("请按月份顺序缴费", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(arrears).getNextStartedActivity());

        // untick everything, then tick only the property fee group
        AppRun.click(arrears, R.id.cb_choose_all);
        assertEquals("¥0.0", text(arrears, R.id.tv_total));
        AppRun.click(arrears, R.id.btn_total);
        assertEquals("请选择缴费项", ShadowToast.getTextOfLatestToast());
        ExpandableListView dues = arrears.findViewById(R.id.el_fee_list);
        // With the groups collapsed, the first laid-out child is the property fee header. Its
        // iv_all_checked ticks both of its dues: 60.00 + 60.50 = 120.50.
        dues.getChildAt(0).findViewById(R.id.iv_all_checked).performClick();
        AppRun.settle(arrears);
        assertEquals("¥120.50", text(arrears, R.id.tv_total));
        AppRun.click(arrears, R.id.btn_total);
        // The predicate skips the earlier refused request, which still held due-3, and waits for
        // the one without it.
        AppRun.request(arrears, "/rest/wy/work/fee/initOrder", r -> !r.param("orderValue").contains("due-3"));
        JSONArray details = new JSONObject(param(arrears, "/rest/wy/work/fee/initOrder", "orderValue")).getJSONArray("orderDetails");
        assertEquals(1, details.length());
        assertEquals("item-1", details.getJSONObject(0).getString("entityId"));
        assertEquals(2, details.getJSONObject(0).getJSONArray("fees").length());
    }

    /** The order screen as the arrears screen opens it, with the order the backend made. */
    private CostOrderActivity orderScreen() throws Exception {
        Activity arrears = arrearsScreen();
        run.backend.answer("/rest/wy/work/fee/initOrder", ORDER);
        run.backend.answer("/rest/wy/pub/getParamsValueByXq", "{\"resultCode\":1,\"resultEntity\":\"0\"}");
        AppRun.click(arrears, R.id.btn_total);
        return (CostOrderActivity) AppRun.next(arrears);
    }

    @Test
    public void theOrderIsCommittedWithThePickedChannelAndCashIsTakenWithRounding() throws Exception {
        CostOrderActivity order = orderScreen();
        // Channel keys are codes and values are labels: the popup lists the labels, and the picked
        // code is sent as payType.
        run.backend.answer("/rest/wy/work/fee/getPayChannel", "{\"resultCode\":1,\"resultEntity\":{\"cash\":\"现金\",\"weixin\":\"微信\"}}");
        run.backend.answer("/rest/wy/work/fee/commitOrder", "{\"resultCode\":1,\"resultEntity\":" + COST + "}");
        AppRun.click(order, R.id.btn_total);
        // The pay button first asks for the project's channels, sending xqId from the stored
        // choice.
        assertEquals("xq-1", new JSONObject(param(order, "/rest/wy/work/fee/getPayChannel", "simpleArgs")).getString("xqId"));
        tapPopupRow(order, "现金");

        assertEquals("cash", param(order, "/rest/wy/work/fee/commitOrder", "payType"));
        JSONObject value = new JSONObject(param(order, "/rest/wy/work/fee/commitOrder", "orderValue"));
        assertEquals("70", value.getString("payAmount"));
        assertEquals("cust-1", value.getString("custId"));
        assertEquals(2, value.getJSONArray("orderDetails").getJSONObject(0).getJSONArray("fees").length());
        // payAmount comes from the ORDER answer, and only prom-1 goes into useProms.
        assertEquals("[\"prom-1\"]", value.getString("useProms"));

        Activity charge = AppRun.next(order);
        assertTrue(charge instanceof ChargeActivity);
        assertEquals("order-1", ((OrderCost) charge.getIntent().getSerializableExtra("order_cost")).getOrderId());
        assertEquals("cash", charge.getIntent().getStringExtra("cost_type_code"));
        // A cash charge titles the screen from the channel label and shows the cash confirm
        // button.
        assertEquals("现金收费", text(charge, R.id.id_title_center));
        assertEquals(View.VISIBLE, charge.findViewById(R.id.btn_cash_ok).getVisibility());

        assertEquals(View.VISIBLE, charge.findViewById(R.id.ll_not_count_small).getVisibility());
        // Dropping the small change rounds 70.60 down to ￥70 and shows the original ￥70.60. These
        // screens use the full-width yen sign, unlike the arrears and order screens.
        AppRun.click(charge, R.id.tv_not_count_small_download);
        assertEquals("￥70", text(charge, R.id.tv_receive_money));
        assertEquals(View.VISIBLE, charge.findViewById(R.id.tv_original_price).getVisibility());
        assertEquals("￥70.60", text(charge, R.id.tv_original_price));
        ((TextView) charge.findViewById(R.id.et_fee_remark)).setText(" 零头免收 ");
        run.backend.answer("/rest/wy/work/fee/orderCashPay", "{\"resultCode\":1}");
        AppRun.click(charge, R.id.btn_cash_ok);
        JSONObject cash = new JSONObject(param(charge, "/rest/wy/work/fee/orderCashPay", "simpleArgs"));
        assertEquals("order-1", cash.getString("orderId"));
        assertEquals("down", cash.getString("recType"));
        assertEquals("cash", cash.getString("payType"));
        assertEquals("零头免收", cash.getString("remark"));

        // Confirming cash finishes the charge screen and opens the result with the rounded ￥70.
        Activity result = AppRun.next(charge);
        assertTrue(result instanceof ChargeResultActivity);
        assertTrue(charge.isFinishing());
        assertEquals("现金支付", text(result, R.id.tv_pay_method));
        assertEquals("￥70", text(result, R.id.tv_pay_money));
        // the paid order closes the order screen and the arrears screen behind it
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(order.isFinishing());
    }

    @Test
    public void aQrPaymentIsCheckedAndTheResultLeadsToTheOrderDetails() throws Exception {
        CostOrderActivity order = orderScreen();
        run.backend.answer("/rest/wy/work/fee/getPayChannel", "{\"resultCode\":1,\"resultEntity\":{\"cash\":\"现金\",\"weixin\":\"微信\"}}");
        run.backend.answer("/rest/wy/work/fee/commitOrder", "{\"resultCode\":1,\"resultEntity\":" + COST + "}");
        AppRun.click(order, R.id.btn_total);
        // The channel answer is awaited before the popup row is tapped.
        AppRun.request(order, "/rest/wy/work/fee/getPayChannel");
        tapPopupRow(order, "微信");
        assertEquals("weixin", param(order, "/rest/wy/work/fee/commitOrder", "payType"));
        Activity charge = AppRun.next(order);
        assertEquals("李四", charge.getIntent().getStringExtra("CustName"));
        assertEquals("微信收费", text(charge, R.id.id_title_center));
        // A QR charge shows COST's remark as its title and the code image.
        assertEquals("请扫码支付", text(charge, R.id.tv_title));
        assertEquals(View.VISIBLE, charge.findViewById(R.id.iv_code).getVisibility());

        // otherMsg "0" gives the unpaid toast and keeps the charge screen; "1" opens the result.
        run.backend.answer("/rest/wy/work/fee/checkPay", "{\"resultCode\":1,\"otherMsg\":\"0\"}");
        AppRun.click(charge, R.id.tv_selector_pay);
        assertEquals("order-1", param(charge, "/rest/wy/work/fee/checkPay", "simpleParam"));
        assertEquals("暂未付款", ShadowToast.getTextOfLatestToast());
        assertFalse(charge.isFinishing());

        run.backend.answer("/rest/wy/work/fee/checkPay", "{\"resultCode\":1,\"otherMsg\":\"1\"}");
        AppRun.click(charge, R.id.tv_selector_pay);
        Activity result = AppRun.next(charge);
        assertTrue(result instanceof ChargeResultActivity);
        assertEquals("微信支付", text(result, R.id.tv_pay_method));
        // A QR payment is not rounded, so the result shows the full ￥70.60.
        assertEquals("￥70.60", text(result, R.id.tv_pay_money));

        run.backend.answer("/rest/wy/work/fee/getOrderInfo", "{\"resultCode\":1,\"resultEntity\":{"
                + "\"baseInfo\":{\"orderXq\":\"阳光小区\",\"orderAddress\":\"1栋1单元101\",\"orderTime\":\"2024-03-01 10:00\"},"
                + "\"payInfo\":{\"orderAmount\":\"75\",\"promAmount\":\"5\",\"payAmount\":\"70.6\",\"payChannel\":\"微信\","
                + "\"payTime\":\"2024-03-01 10:05\",\"invoiceStatus\":\"MakeOuted\"},"
                + "\"feeInfo\":[{\"itemName\":\"物业费\",\"itemAmount\":\"60\"}]}}");
        AppRun.click(result, R.id.tv_read_details);
        Activity details = AppRun.next(result);
        assertTrue(details instanceof CostOrderDetailsActivity);
        assertEquals("order-1", param(details, "/rest/wy/work/fee/getOrderInfo", "simpleParam"));
        assertEquals("李四", details.getIntent().getStringExtra("name"));
        // payAmount "70.6" is shown as is, without two-decimal formatting, and MakeOuted is shown
        // as the issued-invoice text.
        assertEquals("￥70.6", text(details, R.id.tv_fact_pay));
        assertEquals("已开票", text(details, R.id.tv_invoice_status));

        AppRun.click(result, R.id.btn_finish);
        // Finishing the result with RESULT_OK is the result code the cash test fed back to close
        // the order screen.
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        assertTrue(result.isFinishing());
    }

    @Test
    public void aQrCodeOrderIsPaidFromItsDialogAndTheResultShowsThePaidOrder() throws Exception {
        Activity arrears = arrearsScreen();
        run.backend.answer("/rest/wy/work/fee/initOrder", ORDER);
        // Answering "1" to the AR.PAY.SCAN.TYPE.XQ parameter shows the QR share section on the
        // order screen.
        run.backend.answer("/rest/wy/pub/getParamsValueByXq", "{\"resultCode\":1,\"resultEntity\":\"1\"}");
        AppRun.click(arrears, R.id.btn_total);
        CostOrderActivity order = (CostOrderActivity) AppRun.next(arrears);
        JSONObject asked = new JSONObject(param(order, "/rest/wy/pub/getParamsValueByXq", "simpleArgs"));
        assertEquals("AR.PAY.SCAN.TYPE.XQ", asked.getString("paramCode"));
        assertEquals("xq-1", asked.getString("xqId"));
        assertEquals(View.VISIBLE, order.findViewById(R.id.ll_share_wechat).getVisibility());

        run.backend.answer("/rest/wy/work/fee/commitOrder", "{\"resultCode\":1,\"resultEntity\":" + COST + "}");
        // A QR code order is committed with shareFlg "1" and no payType, and its amount is shown
        // in a dialog instead of a new screen.
        AppRun.click(order, R.id.ll_qr_code);
        assertEquals("1", param(order, "/rest/wy/work/fee/commitOrder", "shareFlg"));
        assertNull(param(order, "/rest/wy/work/fee/commitOrder", "payType"));
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        assertEquals("￥70.60", ((TextView) qr.findViewById(R.id.tv_receive_money)).getText().toString());

        run.backend.answer("/rest/wy/work/fee/checkPay", "{\"resultCode\":1,\"otherMsg\":\"1\"}");
        // A paid check from the dialog opens the result with the OrderCost and customer, and
        // finishes the order screen with RESULT_OK.
        qr.findViewById(R.id.tv_selector_pay).performClick();
        AppRun.settle(order);
        assertEquals("order-1", param(order, "/rest/wy/work/fee/checkPay", "simpleParam"));
        Activity result = AppRun.next(order);
        assertTrue(result instanceof ChargeResultActivity);
        assertEquals("order-1", ((OrderCost) result.getIntent().getSerializableExtra("order_cost")).getOrderId());
        assertEquals("李四", result.getIntent().getStringExtra("CustName"));
        assertEquals("￥70.60", text(result, R.id.tv_pay_money));
        assertTrue(order.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
    }

    @Test
    public void theHistoryOpensAPaidOrderAndTakesPaymentForAnOpenOne() throws Exception {
        run.backend.answer("/rest/wy/work/fee/chkFeeRight", "{\"resultCode\":1,\"resultEntity\":true}");
        run.backend.answer("/rest/wy/work/fee/getRoomList", ROOMS);
        // Two history rows: the one with flagPayed "2" opens its details, and the one with "1"
        // starts a payment.
        run.backend.answer("/rest/wy/work/fee/getMyReceive", "{\"resultCode\":1,\"resultList\":["
                + "{\"orderId\":\"order-9\",\"custName\":\"王五\",\"roomName\":\"1栋1单元102\",\"feePriceAmount\":\"30\","
                + "\"flagPayed\":\"2\",\"invoiceStatus\":\"NoSupport\"},"
                + "{\"orderId\":\"order-1\",\"custName\":\"李四\",\"roomName\":\"1栋1单元101\",\"feePriceAmount\":\"70.60\","
                + "\"flagPayed\":\"1\",\"invoiceStatus\":\"NoMakeOut\"}]}");
        MobileFeeHomeActivity home = AppRun.open(MobileFeeHomeActivity.class);
        settleUntil(home, () -> ((ExpandableListView) home.findViewById(R.id.el_root_list)).getExpandableListAdapter() != null);
        AppRun.click(home, R.id.rl_cost_history);
        Activity history = AppRun.next(home);
        assertTrue(history instanceof CostFeeHistoryActivity);
        assertEquals("xq-1", history.getIntent().getStringExtra("XqId"));
        // The history screen takes the project from the XqId extra and asks for page 1.
        assertEquals("1", param(history, "/rest/wy/work/fee/getMyReceive", "page"));

        tapRow(history, history.findViewById(R.id.order_root), "王五");
        Activity details = AppRun.next(history);
        assertTrue(details instanceof CostOrderDetailsActivity);
        assertEquals("order-9", details.getIntent().getStringExtra("order_id"));

        run.backend.answer("/rest/wy/work/fee/getPayChannel", "{\"resultCode\":1,\"resultEntity\":{\"weixin\":\"微信\"}}");
        run.backend.answer("/rest/wy/work/fee/orderPay", "{\"resultCode\":1,\"otherMsg\":\"0\",\"resultEntity\":" + COST + "}");
        // Tapping the open row asks for channels with its orderId; picking one sends orderPay with
        // orderId and payType and then opens the charge screen.
        tapRow(history, history.findViewById(R.id.order_root), "李四");
        assertEquals("order-1", param(history, "/rest/wy/work/fee/getPayChannel", "simpleParam"));
        tapPopupRow(history, "微信");
        JSONObject pay = new JSONObject(param(history, "/rest/wy/work/fee/orderPay", "simpleArgs"));
        assertEquals("order-1", pay.getString("orderId"));
        assertEquals("weixin", pay.getString("payType"));
        Activity charge = AppRun.next(history);
        assertTrue(charge instanceof ChargeActivity);
        assertEquals("李四", charge.getIntent().getStringExtra("CustName"));
        assertEquals("微信收费", text(charge, R.id.id_title_center));
    }

    @Test
    public void leavingTheChargeScreenAsksFirst() throws Exception {
        // Opens the charge screen directly, with an OrderCost parsed from COST by Gson and the
        // cash type in its extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChargeActivity.class)
                .putExtra("order_cost", new com.google.gson.Gson().fromJson(COST, OrderCost.class))
                .putExtra("cost_type", "现金").putExtra("cost_type_code", "cash");
        ChargeActivity charge = AppRun.open(ChargeActivity.class, intent);
        // Back only shows a confirm dialog; its positive button finishes the screen with
        // RESULT_OK.
        AppRun.click(charge, R.id.id_title_left);
        assertFalse(charge.isFinishing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof AlertDialog && ask.isShowing());
        ((AlertDialog) ask).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.settle(charge);
        assertTrue(charge.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(charge).getResultCode());
    }
}
