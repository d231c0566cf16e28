/*
 * Runs the app's start and sign-in screens under Robolectric: welcome, guide and consent, password
 * and code sign-in, setting a first password, registration, the agreement page, routing by
 * advertisement and push handling. Each test gets a fresh AppRun whose backend answers are
 * registered per path, and the requests it sent are read back by path and parameter name. A path
 * with no registered answer makes the request fail, which the last test relies on. Most tests
 * register answers, open a screen, type and click, then check the request sent, the toast, what
 * LitePal stored and which activity started next.
 */
package com.quanotra.skxwy.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.igexin.sdk.PushService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.skxwy.AppRun;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.VFunApplication;
import com.quanotra.skxwy.activity.task.TaskDetailsActivity;
import com.quanotra.skxwy.activity.web.WebViewActivity;
import com.quanotra.skxwy.entity.User;
import com.quanotra.skxwy.framework.view.SimpleDialog;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.OSSUitls;
import com.quanotra.skxwy.util.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.quanotra.skxwy.AppRun.text;
import static com.quanotra.skxwy.AppRun.type;

/** The start and the sign-in screens, run from the app's own classes against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Successful sign-in answer. Tests make variants by replace: otherMsg "1" leads to
     * SetPassActivity, and resultMsg "1" leads to the buildImei call.
     */
    private static final String SIGNED_IN = "{\"resultCode\":1,\"resultMsg\":\"0\",\"otherMsg\":\"0\","
            + "\"resultEntity\":{\"tokenId\":\"t-1\",\"staffId\":\"s-1\",\"userName\":\"张三\"}}";

    private static final String AD = "/rest/wy/ad/getAdInfoByAdPlace";

    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
    }

    @After
    public void tearDown() {
        run.close();
        // APPCache.user is static and outlives the activities, so it is cleared here to keep a
        // signed-in user out of the next test.
        APPCache.user = null;
    }

    /**
     * Sign-in and registration refuse to send until this box is ticked.
     */
    private static void agree(Activity activity) {
        ((CheckBox) activity.findViewById(R.id.cb_agree)).setChecked(true);
    }

    /**
     * Reads one parameter of the request recorded for the path on that screen.
     */
    private static String param(Activity activity, String path, String name) throws InterruptedException {
        return AppRun.request(activity, path).param(name);
    }

    /** The password screen of a later launch (the consent was given before). */
    private static PasswordLoginActivity passwordScreen() throws Exception {
        // isFirstIn false stands for consent already given, so no consent dialog covers the
        // password screen.
        PreferencesUtil.putBoolean("isFirstIn", false);
        return AppRun.open(PasswordLoginActivity.class);
    }

    @Test
    public void firstRunShowsGuideAndConsentAndALaterStartDoesNot() throws Exception {
        ImageLoader.getInstance().destroy(); // a fresh install: what the consent allows is not set up yet
        // With the OSS client also cleared, the test can see that accepting the consent sets it up
        // again.
        OSSUitls.oss = null;
        // On a first run the welcome screen forwards to the guide.
        Activity guide = AppRun.next(AppRun.open(WelcomeActivity.class));
        assertTrue(guide instanceof GuideActivity);
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2);
        AppRun.settle(guide);
        // The pager is moved to index 2 and settled before bt_enter is clicked.
        AppRun.click(guide, R.id.bt_enter);
        Activity login = AppRun.next(guide);
        assertTrue(login instanceof PasswordLoginActivity);

        // On a first run the password screen opens the consent dialog.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent instanceof SimpleDialog && consent.isShowing());
        // Accepting clears isFirstIn, sends the register-control parameter request, sets up the
        // image loader and OSS, and lets the push service deliver messages.
        consent.findViewById(R.id.tv_view_agree_ok).performClick();
        AppRun.settle(login);
        assertFalse(PreferencesUtil.getBoolean("isFirstIn", true));
        assertEquals("WYAPP.STAFF.REGISTER.CONTROLLER", param(login, "/rest/wy/pub/getParamsValue", "simpleParam"));
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(OSSUitls.oss != null);
        // A delivered OaNotify payload is kept as text in VFunApplication.payloadData.
        assertTrue(PushService.deliverMessage("task-1", "msg-1", "{\"sceneType\":\"OaNotify\"}".getBytes(StandardCharsets.UTF_8)));
        AppRun.settle(login);
        assertEquals("{\"sceneType\":\"OaNotify\"}", VFunApplication.payloadData.toString());

        AppRun.laterLaunch();
        // Counts the dialogs before the second launch; an unchanged count after it shows no
        // consent dialog came up again.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Activity again = AppRun.next(AppRun.open(WelcomeActivity.class));
        assertTrue(again instanceof PasswordLoginActivity);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void cancellingTheConsentClosesTheApp() throws Exception {
        // isFirstIn is left at its default, so the consent dialog shows. Cancelling it finishes
        // the screen and keeps isFirstIn true.
        Activity login = AppRun.open(PasswordLoginActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_view_agree_cancel).performClick();
        assertTrue(login.isFinishing());
        assertTrue(PreferencesUtil.getBoolean("isFirstIn", true));
    }

    @Test
    public void passwordSignInIsCheckedBeforeItIsSent() throws Exception {
        PasswordLoginActivity login = passwordScreen();
        // Checks run in a fixed order, each stopping the sign-in: agreement, empty phone, empty
        // password, phone pattern.
        AppRun.click(login, R.id.btn_login);
        assertEquals("请阅读并同意《服务协议》与《隐私政策》", ShadowToast.getTextOfLatestToast());
        agree(login);
        AppRun.click(login, R.id.btn_login);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.phone_number, "13800000000");
        AppRun.click(login, R.id.btn_login);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // "12800000000" fails the mobile pattern (see phoneNumbersFollowTheMobilePattern), so this
        // is the last check hit.
        type(login, R.id.phone_number, "12800000000");
        type(login, R.id.password, "secret1");
        AppRun.click(login, R.id.btn_login);
        assertEquals("请填写正确手机号", ShadowToast.getTextOfLatestToast());
        // None of the failed checks sent a sign-in request.
        assertNull(run.backend.last("/rest/wy/login/staffLogin"));
    }

    @Test
    public void passwordSignInSavesTheUserAndOpensTheMainScreen() throws Exception {
        run.backend.answer("/rest/wy/login/staffLogin", SIGNED_IN);
        PasswordLoginActivity login = passwordScreen();
        type(login, R.id.phone_number, "13800000000");
        type(login, R.id.password, "secret1");
        agree(login);
        AppRun.click(login, R.id.btn_login);

        assertEquals("13800000000", param(login, "/rest/wy/login/staffLogin", "userMobile"));
        assertEquals("secret1", param(login, "/rest/wy/login/staffLogin", "userPwd"));
        // The signed-in user is saved with the tokenId from the answer.
        assertEquals("t-1", DataSupport.findLast(User.class).getTokenId());
        assertTrue(AppRun.next(login) instanceof MainActivity);
    }

    @Test
    public void aFirstPasswordLeadsToSettingANewOne() throws Exception {
        run.backend.answer("/rest/wy/login/staffLogin", SIGNED_IN.replace("\"otherMsg\":\"0\"", "\"otherMsg\":\"1\""));
        run.backend.answer("/rest/wy/user/updateUserPwd", "{\"resultCode\":1}");
        PasswordLoginActivity login = passwordScreen();
        type(login, R.id.phone_number, "13800000000");
        type(login, R.id.password, "123456");
        agree(login);
        AppRun.click(login, R.id.btn_login);

        // otherMsg "1" sends the user to SetPassActivity, which is given the phone number.
        Activity setPass = AppRun.next(login);
        assertTrue(setPass instanceof SetPassActivity);
        assertEquals("13800000000", setPass.getIntent().getStringExtra("phone"));
        type(setPass, R.id.new_password, "newpass8");
        type(setPass, R.id.again_password, "newpass8");
        AppRun.click(setPass, R.id.btn_register);
        assertEquals("t-1", param(setPass, "/rest/wy/user/updateUserPwd", "tokenId"));
        // The new password goes as JSON in simpleArgs, with the tokenId from sign-in.
        assertEquals("{\"newPwd\":\"newpass8\"}", param(setPass, "/rest/wy/user/updateUserPwd", "simpleArgs"));
        assertTrue(AppRun.next(setPass) instanceof MainActivity);
    }

    /** The code screen with a code requested for the number, so its countdown runs. */
    private LoginActivity codeRequested() throws Exception {
        // Answers the code request, sends it for the typed number and checks that the button has
        // turned into a countdown.
        run.backend.answer("/rest/wy/login/getVerifyCode4StaffLogin", "{\"resultCode\":1}");
        LoginActivity login = AppRun.open(LoginActivity.class);
        type(login, R.id.edit_phone_number, "13900000000");
        AppRun.click(login, R.id.but_authCode1);
        assertEquals("13900000000", param(login, "/rest/wy/login/getVerifyCode4StaffLogin", "userMobile"));
        assertTrue(text(login, R.id.but_authCode1).endsWith("秒后重发"));
        return login;
    }

    @Test
    public void codeSignInBindsThePhoneWhenTheBackendAsks() throws Exception {
        LoginActivity login = codeRequested();
        // The first attempt is refused with resultCode -1.
        run.backend.answer("/rest/wy/login/staffLogin", "{\"resultCode\":-1,\"resultMsg\":\"验证码错误\"}");
        type(login, R.id.edit_yzm, "1111");
        agree(login);
        AppRun.click(login, R.id.btn_login);
        assertEquals("1111", param(login, "/rest/wy/login/staffLogin", "verifyCode"));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // After the refusal the progress dialog is closed and the login button can be clicked
        // again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(login.findViewById(R.id.btn_login).isClickable());

        run.backend.answer("/rest/wy/login/staffLogin", SIGNED_IN.replace("\"resultMsg\":\"0\"", "\"resultMsg\":\"1\""));
        // resultMsg "1" in the sign-in answer makes the screen call buildImei before opening the
        // main screen.
        run.backend.answer("/rest/wy/login/buildImei", "{\"resultCode\":1,\"otherMsg\":\"0\"}");
        type(login, R.id.edit_yzm, "4321");
        AppRun.click(login, R.id.btn_login);

        // Filters on verifyCode because the refused request to the same path is recorded too.
        assertEquals("4321", AppRun.request(login, "/rest/wy/login/staffLogin", r -> "4321".equals(r.param("verifyCode")))
                .param("verifyCode"));
        assertEquals("t-1", param(login, "/rest/wy/login/buildImei", "tokenId"));
        assertEquals("t-1", DataSupport.findLast(User.class).getTokenId());
        assertTrue(AppRun.next(login) instanceof MainActivity);
    }

    @Test
    public void switchingToThePasswordScreenAndBackKeepsCountdownPhoneAndCode() throws Exception {
        LoginActivity login = codeRequested();
        // Lets the password screen open without the consent dialog.
        PreferencesUtil.putBoolean("isFirstIn", false);
        type(login, R.id.edit_yzm, "5678");
        AppRun.click(login, R.id.to_password_login);
        Activity password = AppRun.next(login);
        // The "time" extra carries what is left of the countdown, less than its 60000 default.
        assertTrue(password.getIntent().getLongExtra("time", 60000) < 60000);
        assertEquals("13900000000", text(password, R.id.phone_number));

        AppRun.click(password, R.id.to_code_login);
        Activity back = AppRun.next(password);
        assertEquals("13900000000", text(back, R.id.edit_phone_number));
        assertEquals("5678", text(back, R.id.edit_yzm));
        assertTrue(text(back, R.id.but_authCode1).endsWith("秒后重发"));
    }

    @Test
    public void registrationAndTheAgreementPagesOpenFromSignIn() throws Exception {
        // resultEntity "1" for the parameter request makes the register link visible.
        run.backend.answer("/rest/wy/pub/getParamsValue", "{\"resultCode\":1,\"resultEntity\":\"1\"}");
        run.backend.answer("/rest/wy/login/staffRegister", "{\"resultCode\":1}");
        PasswordLoginActivity login = passwordScreen();
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_register).getVisibility());
        AppRun.click(login, R.id.tv_register);
        // Registration is started for a result; the test opens it itself and later hands its
        // result back through receiveResult.
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        Activity register = AppRun.open(RegisterActivity.class, asked.intent);
        type(register, R.id.edit_phone_number, "13700000000");
        type(register, R.id.edit_yzm, "2468");
        type(register, R.id.password, "pass1234");
        type(register, R.id.again_password, "pass1234");
        agree(register);
        AppRun.click(register, R.id.btn_register);
        assertEquals("2468", param(register, "/rest/wy/login/staffRegister", "verifyCode"));
        // A successful registration finishes the screen, and its result fills the phone field of
        // the password screen.
        assertTrue(register.isFinishing());
        shadowOf(login).receiveResult(asked.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals("13700000000", text(login, R.id.phone_number));

        // The agreement link opens WebViewActivity with its title and page URL.
        AppRun.click(login, R.id.tv_xieyi);
        Activity page = AppRun.next(login);
        assertTrue(page instanceof WebViewActivity);
        assertEquals("安家物管服务协议", text(page, R.id.id_title_center));
        assertEquals("http://files.property-app.example/file/service-info0.html",
                shadowOf((WebView) page.findViewById(R.id.wv_web)).getLastLoadedUrl());
    }

    @Test
    public void aStoredUserGoesToTheAdvertisementWhenThereIsOneElseToTheMainScreen() throws Exception {
        AppRun.laterLaunch();
        User user = new User();
        user.setTokenId("t-1");
        user.save();
        run.backend.answer(AD, "{\"resultCode\":1,\"resultList\":"
                + "[{\"adImgUrl\":\"http://img.example/ad.png\",\"adHtmlUrl\":\"http://img.example/ad.html\"}]}");
        // The answer comes while the opening animation runs, which starts once the screen shows:
        // the screen shows once it holds the answer.
        ActivityController<WelcomeActivity> opening = Robolectric.buildActivity(WelcomeActivity.class).create();
        WelcomeActivity welcome = opening.get();
        // Polls up to 500 times, 20 ms apart, until the welcome screen holds the advertisement
        // field, idling the main looper between tries so the answer is delivered.
        for (int i = 0; i < 500 && ReflectionHelpers.getField(welcome, "mAdvertis") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The screen is only brought to visible after the answer is in, as the comment above
        // requires.
        opening.start().postCreate(null).resume().visible();
        AppRun.settle(welcome);
        Activity ad = AppRun.next(welcome);
        assertTrue(String.valueOf(ad.getIntent()), ad instanceof AdvertisementActivity);
        assertEquals("http://img.example/ad.png", ad.getIntent().getStringExtra("imageUrl"));
        // The advertisement request names its place in simpleParam.
        assertEquals("WyGuidePage", run.backend.last(AD).param("simpleParam"));

        // An empty advertisement list sends a stored user straight to the main screen.
        run.backend.answer(AD, "{\"resultCode\":1,\"resultList\":[]}");
        assertTrue(AppRun.next(AppRun.open(WelcomeActivity.class)) instanceof MainActivity);
    }

    @Test
    public void aPushThatCameWithNoHomeScreenOpensWhenAScreenShows() throws Exception {
        AppRun.laterLaunch();
        User user = new User();
        user.setTokenId("t-1");
        user.save();
        // With a saved user, a PubTaskSubmit push that arrives before any screen is open is held
        // until a screen shows.
        assertTrue(PushService.deliverMessage("task-1", "msg-1",
                "{\"sceneType\":\"PubTaskSubmit\",\"msgBusiId\":\"t-42\"}".getBytes(StandardCharsets.UTF_8)));
        shadowOf(Looper.getMainLooper()).idle();
        // The next screen opened is expected to go on to task details for msgBusiId "t-42", after
        // which payloadData is emptied.
        Activity details = AppRun.next(AppRun.open(PasswordLoginActivity.class));
        assertTrue(details instanceof TaskDetailsActivity);
        assertEquals("t-42", details.getIntent().getStringExtra("taskId"));
        assertEquals(0, VFunApplication.payloadData.length());
    }

    @Test
    public void phoneNumbersFollowTheMobilePattern() {
        // An 11-digit number starting 13 passes; the 12 prefix and the 10-digit number fail.
        assertTrue(LoginActivity.isMobileNO("13812345678"));
        assertFalse(LoginActivity.isMobileNO("12812345678"));
        assertFalse(LoginActivity.isMobileNO("1381234567"));
    }

    @Test
    public void aFailedOrRefusedSignInTellsTheUserAndStays() throws Exception {
        PasswordLoginActivity login = passwordScreen();
        type(login, R.id.phone_number, "13800000000");
        type(login, R.id.password, "secret1");
        agree(login);
        AppRun.click(login, R.id.btn_login);
        // No answer is registered for staffLogin yet, so the request fails and the failure toast
        // shows.
        assertEquals("请求失败", ShadowToast.getTextOfLatestToast());

        run.backend.answer("/rest/wy/login/staffLogin", "{\"resultCode\":-1,\"resultMsg\":\"密码错误\"}");
        AppRun.click(login, R.id.btn_login);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A refusal shows the backend's message, starts no screen and saves no user.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(DataSupport.findLast(User.class));
    }
}
