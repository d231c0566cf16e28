package com.quanotra.skxwy.activity.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quanotra.skxwy.AppRun;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.backend.BackendStandIn;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.User;
import com.quanotra.skxwy.fragment.ChargeAccountFragment;
import com.quanotra.skxwy.fragment.ChargeNotAccountFragment;
import com.quanotra.skxwy.framework.dialog.CommomDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static com.quanotra.skxwy.AppRun.settleUntil;
import static com.quanotra.skxwy.AppRun.withText;

/** Charge accounts: the pending charges handed in, the handed-in ones withdrawn, and an invoice for a charge. */
@RunWith(RobolectricTestRunner.class)
public class ChargeAccountJobTest {

    /**
     * Pay-type dictionary with two items. Their codes are sent as payType and their names label
     * the filter dialog's rows, so tapping the first name sends its code, as the filter test
     * traces.
     */
    private static final String PAY_TYPES = "{\"resultCode\":1,\"resultList\":["
            + "{\"itemCode\":\"weixin\",\"itemName\":\"微信\"},{\"itemCode\":\"cash\",\"itemName\":\"现金\"}]}";
    /**
     * Two pending charges of 30 and 20.5, so with every row chosen the page starts at two records
     * and 50.5. Only the first is not yet invoiced, which is why the invoice test sees just its
     * row's invoice button.
     */
    private static final String PENDING = "{\"resultCode\":1,\"resultList\":["
            + "{\"recId\":\"rec-1\",\"custName\":\"李四\",\"assetName\":\"1栋1单元101\",\"payAmount\":30,"
            + "\"payTime\":\"2024-03-01 10:00\",\"checkStatus\":\"未交账\",\"invoiceStatus\":\"未开票\",\"recItemPayType\":\"微信\"},"
            + "{\"recId\":\"rec-2\",\"custName\":\"王五\",\"assetName\":\"1栋1单元102\",\"payAmount\":20.5,"
            + "\"payTime\":\"2024-03-02 10:00\",\"checkStatus\":\"未交账\",\"invoiceStatus\":\"已开票\",\"recItemPayType\":\"现金\"}]}";
    /**
     * Three handed-in charges: two still awaiting check (40 and 10) and one already checked (5).
     * Choosing all picks only the first two, giving two records and 50.0, and only their ids are
     * sent back.
     */
    private static final String HANDED_IN = "{\"resultCode\":1,\"resultList\":["
            + "{\"recId\":\"rec-3\",\"custName\":\"赵六\",\"assetName\":\"2栋1单元201\",\"payAmount\":40,"
            + "\"checkStatus\":\"待核账\",\"invoiceStatus\":\"已开票\"},"
            + "{\"recId\":\"rec-4\",\"custName\":\"钱七\",\"assetName\":\"2栋1单元202\",\"payAmount\":10,"
            + "\"checkStatus\":\"待核账\",\"invoiceStatus\":\"已开票\"},"
            + "{\"recId\":\"rec-5\",\"custName\":\"孙八\",\"assetName\":\"2栋1单元203\",\"payAmount\":5,"
            + "\"checkStatus\":\"已核账\",\"invoiceStatus\":\"已开票\"}]}";

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        AppRun.laterLaunch();
        User user = new User();
        user.setTokenId("t-1");
        user.save();
        // The chosen estate for this screen type. The tests expect its name as the screen title
        // and its id as xqId in the list and hand-in requests.
        AssestChoose chosen = new AssestChoose();
        chosen.setType("AppWyChargeAccount");
        chosen.setXqId("xq-1");
        chosen.setXqName("阳光小区");
        chosen.save();
        // The pending page asks for the pay-type dictionary when it opens, so this answer is set
        // before any test opens the screen.
        run.backend.answer("/rest/wy/pub/getDictItemList", PAY_TYPES);
    }

    @After
    public void tearDown() {
        run.close();
    }

    private JSONObject args(String path) throws Exception {
        // Parses the simpleArgs form field of the latest request on the path as JSON. The list,
        // hand-in and invoice requests carry their filters as one JSON string in that field.
        return new JSONObject(run.backend.last(path).param("simpleArgs"));
    }

    /** The requests that the stand-in had after the given one. */
    private Predicate<BackendStandIn.Request> after(BackendStandIn.Request earlier) {
        return r -> run.backend.requests().indexOf(r) > run.backend.requests().indexOf(earlier);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        // Returns the first attached fragment of the given type. fail throws, so the null return
        // after it is never reached.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        fail("no page " + type.getSimpleName());
        return null;
    }

    /** Taps the row that shows the text: the nearest ancestor that listens for taps, or the list's item. */
    private static void tapRow(Activity activity, View root, String text) throws InterruptedException {
        List<TextView> found = withText(root, text);
        assertFalse("nothing shows " + text, found.isEmpty());
        View v = found.get(0);
        // Climbs from the matching text view until it reaches a view with a click listener or a
        // direct child of an adapter view. The text must therefore sit inside a clickable view or
        // a list row.
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.hasOnClickListeners()) {
            v.performClick();
        } else {
            // List rows carry no click listener of their own, so the tap goes through the adapter
            // view with the row's position and id, as a real tap on the row would.
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        }
        AppRun.settle(activity);
    }

    private static void tapInLatestDialog(Activity activity, String text) throws InterruptedException {
        // Settles first so that the dialog opened by the preceding click is showing before its
        // views are searched.
        AppRun.settle(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        tapRow(activity, dialog.getWindow().getDecorView(), text);
    }

    private static void confirm(Activity activity) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Hand-in and withdrawal both ask for confirmation in a CommomDialog, and its submit
        // button is what sends the request.
        assertTrue(dialog instanceof CommomDialog && dialog.isShowing());
        dialog.findViewById(R.id.tv_commom_submit).performClick();
        AppRun.settle(activity);
    }

    @Test
    public void thePendingChargesComeChosenAndTheOnesLeftChosenAreHandedIn() throws Exception {
        run.backend.answer("/rest/wy/work/fee/getMyReceive1", PENDING);
        ChargeAccountActivity screen = AppRun.open(ChargeAccountActivity.class);
        View pending = page(screen, ChargeAccountFragment.class).getView();
        // Waits for the list's adapter, which the tests take as the first load's answer having
        // reached the page.
        settleUntil(screen, () -> ((ListView) pending.findViewById(R.id.lv_list)).getAdapter() != null);
        assertEquals("阳光小区", text(screen.getWindow().getDecorView(), R.id.id_title_center));
        JSONObject list = args("/rest/wy/work/fee/getMyReceive1");
        assertEquals("0", list.getString("isSubmit"));
        assertEquals("xq-1", list.getString("xqId"));
        // Every row starts chosen: two records and 30 + 20.5 = 50.5.
        assertEquals("2个记录", text(pending, R.id.tv_record));
        assertEquals("共50.5元", text(pending, R.id.tv_total_fee));

        // Tapping the first charge unchooses it and leaves the second: one record and 20.5. The
        // all-choose label goes back to its select-all text because not every row is chosen now.
        tapRow(screen, pending.findViewById(R.id.lv_list), "姓名：李四");
        assertEquals("1个记录", text(pending, R.id.tv_record));
        assertEquals("共20.5元", text(pending, R.id.tv_total_fee));
        assertEquals("全选", text(pending, R.id.tv_account_all));

        run.backend.answer("/rest/wy/work/fee/submitToCheckOrCallback", "{\"resultCode\":1}");
        pending.findViewById(R.id.tv_account).performClick();
        confirm(screen);
        // Waiting on the hand-in request also waits for its answer to reach the screen, so the
        // toast and the reload that follows can be checked.
        BackendStandIn.Request submitted = AppRun.request(screen, "/rest/wy/work/fee/submitToCheckOrCallback");
        JSONObject submit = args("/rest/wy/work/fee/submitToCheckOrCallback");
        // Only the charge still chosen is handed in, and isSubmit 0 marks the pending side.
        assertEquals("rec-2", submit.getString("recIds"));
        assertEquals("0", submit.getString("isSubmit"));
        assertEquals("xq-1", submit.getString("xqId"));
        assertEquals("交账成功", ShadowToast.getTextOfLatestToast());
        // after(submitted) skips the list request made when the screen opened. This finds the
        // reload that the successful hand-in sends, which starts from page 1.
        assertEquals("1", AppRun.request(screen, "/rest/wy/work/fee/getMyReceive1", after(submitted)).param("page"));
    }

    @Test
    public void thePendingListIsFilteredByPayTypeAndTheFilterCanBeCleared() throws Exception {
        run.backend.answer("/rest/wy/work/fee/getMyReceive1", PENDING);
        ChargeAccountActivity screen = AppRun.open(ChargeAccountActivity.class);
        View pending = page(screen, ChargeAccountFragment.class).getView();
        settleUntil(screen, () -> ((ListView) pending.findViewById(R.id.lv_list)).getAdapter() != null);
        AppRun.request(screen, "/rest/wy/pub/getDictItemList");
        // The pay-type dictionary is requested by its dictionary type.
        assertEquals("PAYTYPE", args("/rest/wy/pub/getDictItemList").getString("DictType"));

        pending.findViewById(R.id.tv_pay_method).performClick();
        tapInLatestDialog(screen, "微信");
        assertEquals("微信", text(pending, R.id.tv_pay_method));
        // The predicate waits for the filtered list request itself, because the first load's
        // request on the same path is already recorded.
        BackendStandIn.Request weixin = AppRun.request(screen, "/rest/wy/work/fee/getMyReceive1", r -> r.param("simpleArgs").contains("weixin"));
        assertEquals("weixin", args("/rest/wy/work/fee/getMyReceive1").getString("payType"));

        pending.findViewById(R.id.tv_pay_method).performClick();
        tapInLatestDialog(screen, "清空选项");
        assertEquals("支付方式", text(pending, R.id.tv_pay_method));
        // After clearing, the label returns to its placeholder. A new request, later than the
        // filtered one, goes out with no payType key at all.
        AppRun.request(screen, "/rest/wy/work/fee/getMyReceive1", after(weixin));
        assertFalse(args("/rest/wy/work/fee/getMyReceive1").has("payType"));
    }

    @Test
    public void handedInChargesAwaitingCheckAreWithdrawnOnceEach() throws Exception {
        run.backend.answer("/rest/wy/work/fee/getMyReceive1", PENDING);
        ChargeAccountActivity screen = AppRun.open(ChargeAccountActivity.class);
        View pending = page(screen, ChargeAccountFragment.class).getView();
        settleUntil(screen, () -> ((ListView) pending.findViewById(R.id.lv_list)).getAdapter() != null);
        // Set before the tab switch so that the handed-in page's first load gets the three
        // handed-in charges.
        run.backend.answer("/rest/wy/work/fee/getMyReceive1", HANDED_IN);
        AppRun.click(screen, R.id.tv_2);
        View handedIn = page(screen, ChargeNotAccountFragment.class).getView();
        // The pending page's requests use the same path, so the wait matches on isSubmit 1 to find
        // the handed-in page's load.
        AppRun.request(screen, "/rest/wy/work/fee/getMyReceive1", r -> r.param("simpleArgs").contains("\"isSubmit\":\"1\""));
        JSONObject list = args("/rest/wy/work/fee/getMyReceive1");
        assertEquals("1", list.getString("isSubmit"));
        assertEquals("0", list.getString("checkStatus"));
        assertEquals("待核账", text(handedIn, R.id.tv_nuclear_account));
        // Unlike the pending page, this page starts with nothing chosen.
        assertEquals("0个记录", text(handedIn, R.id.tv_record));

        // one row, then all: each charge awaiting check is chosen once, the checked one not at all
        tapRow(screen, handedIn.findViewById(R.id.lv_list), "姓名：赵六");
        assertEquals("1个记录", text(handedIn, R.id.tv_record));
        handedIn.findViewById(R.id.tv_account_all).performClick();
        AppRun.settle(screen);
        assertEquals("2个记录", text(handedIn, R.id.tv_record));
        // The total counts only the two charges awaiting check, 40 + 10. It is shown with one
        // decimal even for a whole amount.
        assertEquals("共50.0元", text(handedIn, R.id.tv_total_fee));

        run.backend.answer("/rest/wy/work/fee/submitToCheckOrCallback", "{\"resultCode\":1}");
        handedIn.findViewById(R.id.tv_account).performClick();
        confirm(screen);
        AppRun.request(screen, "/rest/wy/work/fee/submitToCheckOrCallback");
        JSONObject submit = args("/rest/wy/work/fee/submitToCheckOrCallback");
        // Ids are joined with commas in list order. isSubmit 1 makes the same endpoint withdraw
        // charges instead of handing them in.
        assertEquals("rec-3,rec-4", submit.getString("recIds"));
        assertEquals("1", submit.getString("isSubmit"));
        assertEquals("交账退回成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anElectronicInvoiceIsAskedForAChargeAndTheListReloads() throws Exception {
        run.backend.answer("/rest/wy/work/fee/getMyReceive1", PENDING);
        ChargeAccountActivity screen = AppRun.open(ChargeAccountActivity.class);
        View pending = page(screen, ChargeAccountFragment.class).getView();
        settleUntil(screen, () -> ((ListView) pending.findViewById(R.id.lv_list)).getAdapter() != null);
        List<TextView> invoiceButtons = withText(pending.findViewById(R.id.lv_list), "开票");
        // The buttons come back in row order. The uninvoiced first charge shows its invoice button
        // and the already invoiced second hides it.
        assertEquals(View.VISIBLE, invoiceButtons.get(0).getVisibility());
        assertEquals(View.GONE, invoiceButtons.get(1).getVisibility());
        invoiceButtons.get(0).performClick();
        tapInLatestDialog(screen, "开具电子发票");

        // The electronic-invoice option starts DrawBillActivity. next opens it with that intent,
        // which carries the charge's recId.
        Activity bill = AppRun.next(screen);
        assertTrue(bill instanceof DrawBillActivity);
        assertEquals("rec-1", bill.getIntent().getStringExtra("recId"));
        assertEquals("开具电子发票", text(bill.getWindow().getDecorView(), R.id.id_title_center));
        // The bill title starts as the payer's name. The fee is the charge's amount with two
        // decimals, so 30 becomes 30.00.
        assertEquals("李四", text(bill.getWindow().getDecorView(), R.id.edt_bill_title));
        assertEquals("30.00元", text(bill.getWindow().getDecorView(), R.id.tv_fee));

        // a company title needs its tax number, and a mail address must be well formed
        AppRun.click(bill, R.id.rb_company);
        assertEquals(View.VISIBLE, bill.findViewById(R.id.ll_tax_code).getVisibility());
        ((EditText) bill.findViewById(R.id.edt_bill_title)).setText("阳光科技有限公司");
        AppRun.click(bill, R.id.btn_submit);
        // With the company title chosen, the submit stops at the missing tax number.
        assertEquals("请输入税号", ShadowToast.getTextOfLatestToast());
        ((EditText) bill.findViewById(R.id.edt_tax_code)).setText("91310000MA1FL0000X");
        ((EditText) bill.findViewById(R.id.edt_emails)).setText("li4@example");
        AppRun.click(bill, R.id.btn_submit);
        // The first address, which has no dot after the at sign, is refused; the next one is
        // accepted.
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());

        ((EditText) bill.findViewById(R.id.edt_emails)).setText("li4@mail.example");
        run.backend.answer("/rest/wy/work/fee/commitInvoice", "{\"resultCode\":1}");
        AppRun.click(bill, R.id.btn_submit);
        // The charge id travels in the simpleParam field and the invoice details in simpleArgs.
        assertEquals("rec-1", AppRun.request(bill, "/rest/wy/work/fee/commitInvoice").param("simpleParam"));
        JSONObject invoice = args("/rest/wy/work/fee/commitInvoice");
        // Elec and Company follow from the electronic-invoice option and the company radio button.
        assertEquals("Elec", invoice.getString("invoiceTypeReal"));
        assertEquals("Company", invoice.getString("invoiceTitleType"));
        assertEquals("阳光科技有限公司", invoice.getString("invoiceTitleName"));
        assertEquals("91310000MA1FL0000X", invoice.getString("taxNo"));
        assertEquals("li4@mail.example", invoice.getString("email"));
        assertFalse(invoice.has("invoiceNo"));
        assertTrue(bill.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bill).getResultCode());

        // Clearing the recorded requests lets the next request() find only what the returned
        // result triggers. receiveResult matches the bill's intent to the one the screen started
        // for a result.
        run.backend.clearRequests();
        shadowOf(screen).receiveResult(bill.getIntent(), Activity.RESULT_OK, null);
        assertEquals("1", AppRun.request(screen, "/rest/wy/work/fee/getMyReceive1").param("page"));
    }
}
