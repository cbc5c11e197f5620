/*
 * Drives the account screens end to end under Robolectric. Each test either fixes saved data or
 * types into fields, clicks real views, then idles the main looper until a toast, a flag on the
 * Global or a saved value shows the outcome. Expected texts and accounts are the ones the local
 * BackendServer answers with, such as 13800000000 with password 123456, named 张三. The helpers
 * share the mine field: loginScreen sets it, and later name(mine) assertions read the header of
 * that same tab.
 */
package com.example.sglm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.selrivo.HttpRequest;
import org.util.Utils;
import org.zalrefen.CustomAlertDialog;

import com.example.sglm.common.AgreementActivity;
import com.example.sglm.mine.BindAccountActivity;
import com.example.sglm.mine.SettingActivity;

import server.BackendServer;

/** Account jobs (jobs.md J1-J6): start, register, log in, third-party login, password reset, log out. */
public class AccountTest extends AppTest {

    @Test
    public void aLaterStartLogsInWithTheSavedAccount() {
        // With first_start false and a local login type saved, starting the app is expected to log
        // in with userIdx and password, with no typing.
        Utils.saveBooleanData(global(), "first_start", false);
        Utils.saveData(global(), "login_type", "local");
        Utils.saveData(global(), "userIdx", "13800000000");
        Utils.saveData(global(), "password", "123456");
        assertEquals("张三", userNameShownAfterStart());
        assertTrue(global().isLogin);
    }

    @Test
    public void aScreenOpenedWithoutAUserLogsInAgainAndThenShowsIt() throws Exception {
        // HttpRequest keeps the Global of the process's start; on a device there is one, here each test makes its own
        Field held = HttpRequest.class.getDeclaredField("global");
        held.setAccessible(true);
        held.set(null, global());
        // The tab is opened while nothing is saved, so the final assertion checks that this
        // already-open screen picks up the later login.
        Activity mine = tab(4);
        Utils.saveData(global(), "login_type", "local");
        Utils.saveData(global(), "userIdx", "13800000000");
        Utils.saveData(global(), "password", "123456");
        open(AgreementActivity.class);
        // Waits on isLogin rather than on a toast, since the re-login is expected to happen
        // without any user action.
        waitFor(() -> global().isLogin);
        assertEquals("张三", name(mine));
    }

    @Test
    public void passwordsTravelInTheRequestBodyNotInTheUrl() {
        List<Request> sent = new ArrayList<>();
        Interceptor record = chain -> {
            sent.add(chain.request());
            return chain.proceed(chain.request());
        };
        // The OkHttp client is shared by the whole process, so the interceptor is removed in
        // finally, even when the login assertion fails.
        OkHttpUtils.getClient().interceptors().add(record);
        try {
            assertEquals("登陆成功", logIn(loginScreen(), "13800000000", "123456"));
        } finally {
            OkHttpUtils.getClient().interceptors().remove(record);
        }
        // findFirst().get() throws, failing the test, if no request to /User/login was sent at
        // all.
        Request login = sent.stream().filter(r -> r.urlString().contains("/User/login")).findFirst().get();
        assertEquals("POST", login.method());
        // Only the URL is checked here; the request body is not inspected.
        assertFalse(login.urlString().contains("123456"));
    }

    @Test
    public void registerWithTheSmsCodeThenLogInWithTheNewAccount() {
        Activity register = follow(clickRegister());
        // The agreement link is checked first and must start AgreementActivity; the register
        // screen itself stays the one used below.
        register.findViewById(R.id.tv_register_agreement).performClick();
        assertEquals(AgreementActivity.class, follow(register).getClass());

        type(register, R.id.et_register_account, "13812345678");
        assertEquals("验证码已发送", toastAfter(register, R.id.tv_register_auth_code));
        type(register, R.id.et_register_password, "abc123");
        // BackendServer.smsCode gives the code issued for this number after 验证码已发送, so the typed
        // code matches it.
        type(register, R.id.et_register_auth_code, BackendServer.smsCode("13812345678"));
        assertEquals("注册成功", toastAfter(register, R.id.bt_green));
        // A successful registration must close the register screen.
        assertTrue(register.isFinishing());

        assertEquals("登陆成功", logIn(loginScreen(), "13812345678", "abc123"));
        // waitFor(() -> true) idles the looper once so that posted work can run before the header
        // is read.
        waitFor(() -> true);
        // Reads the header of the tab that clickRegister opened; the expected name ends in 5678,
        // the new number's last four digits.
        assertEquals("用户5678", name(mine));
    }

    @Test
    public void registerChecksEachFieldAndTheCode() {
        Activity register = follow(clickRegister());
        // The order matters: an empty number is refused by both buttons, then a malformed one, and
        // only then the missing password and code.
        assertEquals("请输入手机号码", toastAfter(register, R.id.tv_register_auth_code));
        assertEquals("请输入手机号码", toastAfter(register, R.id.bt_green));
        type(register, R.id.et_register_account, "12345678901");
        assertEquals("请输入正确的手机号码", toastAfter(register, R.id.tv_register_auth_code));
        assertEquals("请输入正确的手机号码", toastAfter(register, R.id.bt_green));
        type(register, R.id.et_register_account, "13812345678");
        assertEquals("请设置用户密码", toastAfter(register, R.id.bt_green));
        type(register, R.id.et_register_password, "abc123");
        assertEquals("请输入验证码", toastAfter(register, R.id.bt_green));
        assertEquals("验证码已发送", toastAfter(register, R.id.tv_register_auth_code));
        // 000000 serves as a wrong code, and the screen must stay open afterwards.
        type(register, R.id.et_register_auth_code, "000000");
        assertEquals("验证码错误", toastAfter(register, R.id.bt_green));
        assertFalse(register.isFinishing());
        // 13800000000 already has an account, so asking a code for it must be refused.
        type(register, R.id.et_register_account, "13800000000");
        assertEquals("该手机号已注册", toastAfter(register, R.id.tv_register_auth_code));
    }

    @Test
    public void logInFromMineShowsTheUserOnTheTabs() {
        LoginActivity login = loginScreen();
        assertEquals("登陆成功", logIn(login, "13800000000", "123456"));
        assertTrue(login.isFinishing());
        waitFor(() -> true);
        assertEquals("张三", name(mine));
        // A password login must record login_type local, the value the saved-start tests set by
        // hand.
        assertEquals("local", Utils.readData(global(), "login_type"));
    }

    @Test
    public void logInRefusesEmptyFieldsAndAWrongPassword() {
        LoginActivity login = loginScreen();
        assertEquals("请输入账号和密码", logIn(login, "13800000000", ""));
        assertEquals("请输入账号和密码", logIn(login, "", "123456"));
        assertEquals("登陆失败，请检查账号或者密码是否正确", logIn(login, "13800000000", "654321"));
        // After three refusals nothing may change: the screen stays open, there is no session and
        // the header still reads 未登录.
        assertFalse(login.isFinishing());
        assertFalse(global().isLogin);
        assertEquals("未登录", name(mine));
    }

    @Test
    public void thirdPartyLoginBindsOnceThenLogsInDirectlyAndOnLaterStarts() {
        // Sets the user id and token that the third-party login expects to receive; other tests
        // expect them absent, hence the clear in finally.
        System.setProperty("sglm.share.userid", "wx-openid-1");
        System.setProperty("sglm.share.token", "wx-token-1");
        try {
            LoginActivity login = loginScreen();
            login.findViewById(R.id.ll_login_wechat).performClick();
            // The bind prompt is a CustomAlertDialog that appears after an asynchronous answer, so
            // the wait is on that dialog type.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog);
            clickDialog("去绑定");
            Activity bind = follow(login);
            assertEquals(BindAccountActivity.class, bind.getClass());
            type(bind, R.id.et_bind_account_id, "13800000000");
            type(bind, R.id.et_bind_account_pass_word, "123456");
            // Binding with an existing local account's password logs in as that account, so the
            // header must show 张三.
            assertEquals("绑定成功", toastAfter(bind, R.id.btn_bind_account_bind));
            waitFor(() -> true);
            assertEquals("张三", name(mine));

            // Clearing only isLogin reopens the login screen while the binding remains; a second
            // WeChat click must now log in directly, with no bind dialog.
            global().isLogin = false;
            assertEquals("登陆成功", toastAfter(loginScreen(), R.id.ll_login_wechat));
            assertEquals("wx", Utils.readData(global(), "login_type"));

            // A fresh empty User and a non-first start then check that the splash screen logs in
            // again with the saved wx login type.
            global().isLogin = false;
            global().user = new org.tormerix.User();
            Utils.saveBooleanData(global(), "first_start", false);
            assertEquals("张三", userNameShownAfterStart());
        } finally {
            System.clearProperty("sglm.share.userid");
            System.clearProperty("sglm.share.token");
        }
    }

    @Test
    public void thirdPartyLoginFailsWithoutAuthorisationOrAWrongBindPassword() {
        LoginActivity login = loginScreen();
        // Clicked before the properties are set, so no authorisation is available and 授权失败 is
        // expected.
        assertEquals("授权失败", toastAfter(login, R.id.ll_login_qq));
        System.setProperty("sglm.share.userid", "qq-openid-1");
        System.setProperty("sglm.share.token", "qq-token-1");
        try {
            login.findViewById(R.id.ll_login_qq).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog);
            clickDialog("去绑定");
            Activity bind = follow(login);
            type(bind, R.id.et_bind_account_id, "13800000000");
            type(bind, R.id.et_bind_account_pass_word, "654321");
            // A wrong password must refuse the binding and leave no session.
            assertEquals("绑定失败", toastAfter(bind, R.id.btn_bind_account_bind));
            assertFalse(global().isLogin);
        } finally {
            System.clearProperty("sglm.share.userid");
            System.clearProperty("sglm.share.token");
        }
    }

    @Test
    public void passwordResetLetsOnlyTheNewPasswordLogIn() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.tv_login_find_password).performClick();
        Activity find = follow(login);
        type(find, R.id.et_find_password_account, "13900000000");
        assertEquals("验证码已发送", toastAfter(find, R.id.tv_find_password_auth_code));
        type(find, R.id.et_find_password_auth_code, BackendServer.smsCode("13900000000"));
        // A verified code must start the set-password screen, which shows the account it was
        // given.
        assertEquals("验证成功", toastAfter(find, R.id.bt_green));
        Activity set = follow(find);
        assertEquals("13900000000", text(set, R.id.tv_find_set_password_account));
        type(set, R.id.et_find_set_password, "newpass");
        assertEquals("密码重置成功", toastAfter(set, R.id.bt_green));
        assertTrue(set.isFinishing());

        // After the reset, the old password 123456 must fail and only the new one may log in.
        assertEquals("登陆失败，请检查账号或者密码是否正确", logIn(login, "13900000000", "123456"));
        assertEquals("登陆成功", logIn(login, "13900000000", "newpass"));
    }

    @Test
    public void passwordResetChecksTheFieldsAndTheCode() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.tv_login_find_password).performClick();
        Activity find = follow(login);
        assertEquals("请输入手机号码", toastAfter(find, R.id.bt_green));
        type(find, R.id.et_find_password_account, "13912345678");
        // An unregistered number must be refused at the code request.
        assertEquals("该手机号未注册", toastAfter(find, R.id.tv_find_password_auth_code));
        type(find, R.id.et_find_password_account, "13900000000");
        assertEquals("请输入验证码", toastAfter(find, R.id.bt_green));
        // "1" cannot match any issued code.
        type(find, R.id.et_find_password_auth_code, "1");
        assertEquals("验证码错误", toastAfter(find, R.id.bt_green));
        // No activity may be started, so a wrong code keeps the user on the find-password screen.
        assertNull(shadowOf(find).getNextStartedActivity());
    }

    @Test
    public void logOutClearsTheSessionAndTheSavedAccount() {
        login();
        // Here mine is a local variable, not the field, because loginScreen is never called.
        Activity mine = tab(4);
        assertEquals("张三", name(mine));
        mine.findViewById(R.id.fl_my_more_setting).performClick();
        Activity setting = follow(mine);
        assertEquals(SettingActivity.class, setting.getClass());
        setting.findViewById(R.id.bt_setting_exit).performClick();
        // 确定 confirms the logout dialog that the exit button opens.
        clickDialog("确定");
        assertTrue(setting.isFinishing());
        assertFalse(global().isLogin);
        // Logging out must blank the saved account, so a later start does not log in again.
        assertEquals("", Utils.readData(global(), "userIdx"));
        assertEquals("", Utils.readData(global(), "password"));
        assertEquals("未登录", name(mine));
    }

    @Test
    public void aFailedSavedLoginClearsTheSavedAccount() {
        Utils.saveBooleanData(global(), "first_start", false);
        Utils.saveData(global(), "login_type", "local");
        Utils.saveData(global(), "userIdx", "13800000000");
        // A wrong saved password makes the splash login fail.
        Utils.saveData(global(), "password", "wrong");
        Activity splash = open(SplashActivity.class);
        // The cleared password marks the failed login; idle(3000) then lets the splash's delayed
        // move to MainActivity run.
        waitFor(() -> Utils.readData(global(), "password").isEmpty());
        idle(3000);
        assertEquals(MainActivity.class, follow(splash).getClass());
        assertEquals("", Utils.readData(global(), "userIdx"));
        assertFalse(global().isLogin);
    }

    // ---- helpers

    /** LoginActivity (from 我的) after its 注册 was clicked. */
    private Activity clickRegister() {
        // Opening the login screen also sets the mine field, which the register test reads later.
        LoginActivity login = loginScreen();
        login.findViewById(R.id.tv_login_register).performClick();
        return login;
    }

    /**
     * Set by loginScreen and read by name(mine) in tests that call it; tests that declare their
     * own mine hide this field.
     */
    private Activity mine;

    /** 我的 tab, logged out: its header opens LoginActivity. */
    private LoginActivity loginScreen() {
        // tab(4) builds a new MainActivity on each call, so mine always points at the latest one.
        mine = tab(4);
        mine.findViewById(R.id.fl_my_head).performClick();
        return (LoginActivity) follow(mine);
    }

    private static String name(Activity mine) {
        return text(mine, R.id.tv_my_login_user_name);
    }

    /** Starts the app again from SplashActivity (saved credentials) and reads 我的 in the MainActivity it opens. */
    private String userNameShownAfterStart() {
        Activity splash = open(SplashActivity.class);
        waitFor(() -> global().isLogin);
        // Advances the clock three seconds so the splash screen's delayed start of MainActivity
        // fires before follow looks for it.
        idle(3000);
        TabActivity main = (TabActivity) follow(splash);
        // Index 4 is the 我的 tab, whose header shows the user name.
        main.getTabHost().setCurrentTab(4);
        return name(main.getLocalActivityManager().getCurrentActivity());
    }

    /**
     * Both fields are set even when empty, so a value left over from an earlier call cannot leak
     * into this attempt.
     */
    private static String logIn(LoginActivity login, String mobile, String password) {
        type(login, R.id.et_login_account, mobile);
        type(login, R.id.et_login_password, password);
        return toastAfter(login, R.id.bt_green);
    }

    /** Clicks the view and returns the toast it leads to. */
    private static String toastAfter(Activity activity, int id) {
        // Counting toasts before the click lets the wait tell a new toast from an earlier one with
        // the same text.
        int shown = ShadowToast.shownToastCount();
        activity.findViewById(id).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        // If the click led to several toasts, only the latest one's text is returned.
        return ShadowToast.getTextOfLatestToast();
    }
}
