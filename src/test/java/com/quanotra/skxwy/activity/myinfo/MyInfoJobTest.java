/*
 * Robolectric tests cover the "my" tab and its screens: the on-duty chooser, the staff details
 * screen and its edit screen, and signing out from settings. Each test starts with a stored User
 * holding token t-1 and staff s-1, and sets backend replies for the REST paths the screen will
 * call. It then drives the views and dialogs. Finally it checks what was sent, what was stored in
 * LitePal and APPCache.user, and which screen comes next.
 */
package com.quanotra.skxwy.activity.myinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanotra.skxwy.AppRun;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.InstallActivity;
import com.quanotra.skxwy.activity.main.MainActivity;
import com.quanotra.skxwy.activity.main.PasswordLoginActivity;
import com.quanotra.skxwy.entity.Simpleness;
import com.quanotra.skxwy.entity.User;
import com.quanotra.skxwy.util.APPCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My page: the on-duty state, my details and their changes, and signing out. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoJobTest {

    /**
     * Reply for getStaffInfo. Its sex "man" is shown as 男, and positionName fills both the tab and
     * the details screen.
     */
    private static final String STAFF = "{\"resultCode\":1,\"resultEntity\":{\"staffId\":\"s-1\",\"staffName\":\"张三\","
            + "\"sex\":\"man\",\"mobile\":\"13800000001\",\"tel\":\"010-66660001\",\"address\":\"北京市朝阳区\","
            + "\"rzDate\":\"2020-05-01\",\"topOrgName\":\"物业服务中心\",\"positionName\":\"项目经理\"}}";

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        AppRun.laterLaunch();
        User user = new User();
        user.setTokenId("t-1");
        user.setStaffId("s-1");
        user.setUserName("张三");
        user.setOnJobStatus("on");
        user.save();
        // Set for each test, so any screen that asks for this parameter while opening gets an
        // answer.
        run.backend.answer("/rest/wy/pub/getParamsValueByXq", "{\"resultCode\":1,\"resultEntity\":\"0\"}");
    }

    @After
    public void tearDown() {
        run.close();
        // APPCache.user is static and outlives the test, so it is cleared here. Otherwise a later
        // test would start with this test's user, for example its t-2 token.
        APPCache.user = null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Parses the simpleArgs JSON of the last request to the path and returns the key's value as a
     * string, or null when the key is missing. It throws if nothing was sent to that path.
     */
    private String arg(String path, String key) {
        JsonObject args = JsonParser.parseString(run.backend.last(path).param("simpleArgs")).getAsJsonObject();
        return args.has(key) ? args.get(key).getAsString() : null;
    }

    /** The main screen on its "my" tab (the last one). */
    private static MainActivity myTab() throws Exception {
        // Tab index 2 is taken to be the "my" tab, so every test that uses this depends on the tab
        // order.
        MainActivity main = AppRun.open(MainActivity.class);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        AppRun.settle(main);
        return main;
    }

    @Test
    public void theOnDutyStateIsChosenSentAndKept() throws Exception {
        run.backend.answer("/rest/wy/login/updateStaffOnJobStatus", "{\"resultCode\":1}");
        MainActivity main = myTab();
        assertEquals("张三", text(main, R.id.tv_persnal_name));
        assertEquals("在岗", text(main, R.id.tv_onJobStatus));

        // Row 1 of the popup list is busy: the choice is sent with the staff id, shown as 忙碌 and
        // written to the stored user.
        AppRun.click(main, R.id.ll_onJobStatus);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_popup_select)).performItemClick(null, 1, 1);
        AppRun.request(main, "/rest/wy/login/updateStaffOnJobStatus");
        assertEquals("s-1", arg("/rest/wy/login/updateStaffOnJobStatus", "staffId"));
        assertEquals("busy", arg("/rest/wy/login/updateStaffOnJobStatus", "onJobStatus"));
        assertEquals("忙碌", text(main, R.id.tv_onJobStatus));
        assertEquals("busy", DataSupport.findLast(User.class).getOnJobStatus());
    }

    @Test
    public void myDetailsAreShownAndANewMobileIsCheckedSentAndReloaded() throws Exception {
        run.backend.answer("/rest/wy/user/getStaffInfo", STAFF);
        run.backend.answer("/rest/wy/user/updateStaffInfo", "{\"resultCode\":1,\"isChgCache\":\"1\",\"resultEntity\":{\"tokenId\":\"t-2\"}}");
        MainActivity main = myTab();
        // Opening the tab already fetches staff info with the current token. Requests are then
        // cleared, so the tab's request cannot satisfy the check that the details screen fetches
        // again.
        assertEquals("t-1", AppRun.request(main, "/rest/wy/user/getStaffInfo").param("tokenId"));
        assertEquals("项目经理", text(main, R.id.tv_persnal_work));
        run.backend.clearRequests();
        AppRun.click(main, R.id.ll_personal);
        Activity info = AppRun.next(main);
        assertTrue(info instanceof MyInformationActivity);
        AppRun.request(info, "/rest/wy/user/getStaffInfo");
        assertEquals("男", text(info, R.id.tv_sex));
        assertEquals("13800000001", text(info, R.id.tv_phone_num));
        assertEquals("项目经理", text(info, R.id.tv_work));

        AppRun.click(info, R.id.ll_phone1);
        // The edit screen is opened from the intent the details screen started for a result, so
        // its title and current mobile come from that intent's extras.
        ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
        Activity edit = AppRun.open(UpdateInformationActivity.class, asked.intent);
        assertEquals("修改电话", text(edit, R.id.id_title_center));
        assertEquals("13800000001", text(edit, R.id.tv_phone));
        ((TextView) edit.findViewById(R.id.tv_phone)).setText("12345");
        // Saving a mobile first warns that the user must sign in again. After confirming, "12345"
        // fails the mobile check and nothing is sent.
        AppRun.click(edit, R.id.id_title_ringht);
        AlertDialog warn = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修改电话后需重新登录，是否继续修改？", shadowOf(warn).getMessage().toString());
        warn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(edit);
        assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(run.backend.last("/rest/wy/user/updateStaffInfo"));

        ((TextView) edit.findViewById(R.id.tv_phone)).setText("13900000009");
        AppRun.click(edit, R.id.id_title_ringht);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A valid mobile is sent with the old token. The reply's new token t-2 replaces the token
        // both in APPCache.user and in the stored user, and the new number returns as resultInfo.
        assertEquals("13900000009", AppRun.request(edit, "/rest/wy/user/updateStaffInfo").param("mobile"));
        assertEquals("t-1", run.backend.last("/rest/wy/user/updateStaffInfo").param("tokenId"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("t-2", APPCache.user.getTokenId());
        assertEquals("t-2", DataSupport.findLast(User.class).getTokenId());
        assertEquals("13900000009", shadowOf(edit).getResultIntent().getStringExtra("resultInfo"));

        // Requests are cleared again, so the next check shows that the details screen reloads
        // after receiving RESULT_OK.
        run.backend.clearRequests();
        shadowOf(info).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        AppRun.request(info, "/rest/wy/user/getStaffInfo");
    }

    /**
     * A sex edit has no save step: tapping the other radio button sends "woman" and finishes with
     * it as resultInfo.
     */
    @Test
    public void choosingTheSexSendsItAtOnce() throws Exception {
        run.backend.answer("/rest/wy/user/updateStaffInfo", "{\"resultCode\":1}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateInformationActivity.class)
                .putExtra("title", "修改性别").putExtra("info", "man");
        Activity edit = AppRun.open(UpdateInformationActivity.class, intent);
        assertTrue(((RadioButton) edit.findViewById(R.id.man)).isChecked());
        edit.findViewById(R.id.woman).performClick();
        assertEquals("woman", AppRun.request(edit, "/rest/wy/user/updateStaffInfo").param("sex"));
        assertEquals("woman", shadowOf(edit).getResultIntent().getStringExtra("resultInfo"));
        assertTrue(edit.isFinishing());
    }

    /**
     * The limit is 45 characters, so 46 gives a length toast. A single space counts as empty and
     * gives a dialog; neither case sends anything.
     */
    @Test
    public void anAddressMustBeGivenAndShort() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateInformationActivity.class)
                .putExtra("title", "修改地址").putExtra("info", "北京市朝阳区");
        Activity edit = AppRun.open(UpdateInformationActivity.class, intent);
        assertEquals("北京市朝阳区", text(edit, R.id.tv_address));
        ((TextView) edit.findViewById(R.id.tv_address)).setText(new String(new char[46]).replace('\0', '址'));
        AppRun.click(edit, R.id.id_title_ringht);
        assertEquals("内容过长，不能超过45个字", ShadowToast.getTextOfLatestToast());
        ((TextView) edit.findViewById(R.id.tv_address)).setText(" ");
        AppRun.click(edit, R.id.id_title_ringht);
        assertEquals("修改地址不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(run.backend.last("/rest/wy/user/updateStaffInfo"));
    }

    /**
     * Signing out sends the token, deletes the stored user and clears APPCache.user. It then
     * starts password login with FLAG_ACTIVITY_CLEAR_TASK, so no earlier screen stays beneath it.
     */
    @Test
    public void signingOutForgetsTheUserAndOpensSignIn() throws Exception {
        run.backend.answer("/rest/wy/user/logout", "{\"resultCode\":1}");
        MainActivity main = myTab();
        AppRun.click(main, R.id.btn_install);
        Activity settings = AppRun.next(main);
        assertTrue(settings instanceof InstallActivity);
        AppRun.click(settings, R.id.btn_logout);
        assertEquals("t-1", AppRun.request(settings, "/rest/wy/user/logout").param("tokenId"));
        assertNull(DataSupport.findLast(User.class));
        assertNull(APPCache.user);
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(PasswordLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(settings.isFinishing());
    }

    /**
     * With isChange at "1", a warning comes before any logout request is sent. Confirming signs
     * out and also clears isChange to "".
     */
    @Test
    public void unsentMeterReadingsAreWarnedOfBeforeSigningOut() throws Exception {
        run.backend.answer("/rest/wy/user/logout", "{\"resultCode\":1}");
        Simpleness state = DataSupport.findLast(Simpleness.class);
        state.setIsChange("1");
        state.update(state.getId());
        Activity settings = AppRun.open(InstallActivity.class);
        AppRun.click(settings, R.id.btn_logout);
        AlertDialog warn = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您还有抄表数据未上传，退出将清空数据，是否退出？", shadowOf(warn).getMessage().toString());
        assertNull(run.backend.last("/rest/wy/user/logout"));

        warn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("t-1", AppRun.request(settings, "/rest/wy/user/logout").param("tokenId"));
        assertEquals("", DataSupport.findLast(Simpleness.class).getIsChange());
        assertTrue(settings.isFinishing());
    }
}
