/*
 * Runs login, registration, third-party login and forgotten-password flows from the Mine tab and
 * checks the app state each one leaves behind. The checks cover the home name label, the stored
 * token and user info, the JPushInterface alias and tags, and the backend's records. Each flow
 * starts at home and opens the login screen through the toolbar avatar with loginFrom. The
 * verification codes come from the test backend, and a finishing activity together with a toast
 * marks the end of each step.
 */
package com.selnedex.kw.user.ui.register_login;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.selnedex.kw.user.App;
import com.selnedex.kw.user.JobTestBase;
import com.selnedex.kw.user.R;
import com.selnedex.kw.user.ui.config.ChangePasswordStep2Activity;
import com.selnedex.kw.user.ui.homepage.HomePageActivity;
import com.selnedex.kw.user.utils.MD5Utils;
import com.selnedex.kw.user.utils.UserInfoUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, register and forgot password, from the Mine tab as a user does them. */
public class LoginJobsTest extends JobTestBase {

    /** The Mine toolbar's avatar opens the login screen when nobody is logged in. */
    private static LoginActivity loginFrom(HomePageActivity home) {
        // When nobody is logged in, ProfileMainView starts the login screen; a cast failure here
        // means someone is already logged in.
        home.findViewById(R.id.ProfileMainView).performClick();
        return (LoginActivity) followIntent();
    }

    @Test
    public void passwordLoginRefusesBadInputAndWrongPasswordThenShowsNicknameOnMine() {
        HomePageActivity home = mineTab();
        TextView name = home.findViewById(R.id.Name);
        assertEquals("登录/注册", name.getText().toString());
        LoginActivity login = loginFrom(home);

        // Validation happens in a fixed order: empty phone, phone format, empty password, password
        // format, and only then the server check.
        tapAndSeeToast(login, R.id.LoginBtn, "请输入手机号");
        // A seven-digit number that fails the 11-digit format.
        type(login, R.id.PhoneNum, "1380000");
        tapAndSeeToast(login, R.id.LoginBtn, "手机号格式不正确，请重新输入");
        type(login, R.id.PhoneNum, "13800000001");
        tapAndSeeToast(login, R.id.LoginBtn, "请输入密码");
        // Only three characters and contains '#', so it fails both the length and the character
        // rules.
        type(login, R.id.Password, "ab#");
        tapAndSeeToast(login, R.id.LoginBtn, "密码格式不正确，请输入6-16位字母、数字或下划线");
        type(login, R.id.Password, "abc999");
        tapAndSeeToast(login, R.id.LoginBtn, "手机号或密码错误");
        // A wrong password leaves the login screen open.
        assertFalse(login.isFinishing());

        type(login, R.id.Password, "abc123");
        // Cleared so that the alias checked afterwards can only come from this login.
        JPushInterface.lastAlias = null;
        login.findViewById(R.id.LoginBtn).performClick();
        waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertFalse(UserInfoUtils.restoreToken().isEmpty());
        assertTrue(UserInfoUtils.restoreUserInfo().contains("\"id\":\"1001\""));
        assertEquals("小王", name.getText().toString());
        assertEquals("1001", JPushInterface.lastAlias);
        // A password login also sets the push tags, here the single tag "1".
        assertEquals(Collections.singleton("1"), JPushInterface.lastTags);
        // A release build writes no request parameter, such as the password's hash, to the log.
        String sent = MD5Utils.getMD5_32("abc123");
        // Checks that no log message contains the MD5 of the password, the form in which it is
        // sent.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(sent)));
    }

    @Test
    public void smsCodeLoginCountsDownRefusesAWrongCodeAndLogsIn() {
        HomePageActivity home = mineTab();
        LoginActivity login = loginFrom(home);
        login.findViewById(R.id.LoginByVerifyCode).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.WayVerifyMainFrame).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.WayPasswordMainFrame).getVisibility());

        type(login, R.id.PhoneNum_verify, "13800000001");
        TextView getCode = login.findViewById(R.id.GetVerifyBtn);
        tapAndSeeToast(login, R.id.GetVerifyBtn, "验证码已发送");
        // The button shows a countdown that matches 50 to 59 seconds and cannot be tapped while
        // the countdown runs.
        assertTrue(getCode.getText().toString().matches("5\\d秒后重发"));
        assertFalse(getCode.isClickable());
        String code = backend.lastCode("13800000001");

        // Picks a code that cannot equal the real one: 111111 when the real code happens to be
        // 000000, otherwise 000000.
        type(login, R.id.VerifyCodeEt, code.equals("000000") ? "111111" : "000000");
        tapAndSeeToast(login, R.id.LoginBtn_verify, "验证码错误");
        type(login, R.id.VerifyCodeEt, code);
        JPushInterface.lastAlias = null;
        login.findViewById(R.id.LoginBtn_verify).performClick();
        waitFor(login::isFinishing);
        assertEquals("小王", ((TextView) home.findViewById(R.id.Name)).getText().toString());
        assertEquals("1001", JPushInterface.lastAlias);
        // The unread badge follows the server at once.
        TextView count = home.findViewById(R.id.MessageCountTv);
        // Waits until the badge is shown and matches the backend's unread count for this number.
        waitFor(() -> count.isShown() && count.getText().toString().equals("" + backend.unread("13800000001")));
    }

    /** Logs in from the Mine toolbar with a platform button; the user id the app then holds. */
    private static String platformLogin(HomePageActivity home, int button) {
        LoginActivity login = loginFrom(home);
        login.findViewById(button).performClick();
        waitFor(login::isFinishing);
        // The platform login finishes with the authorisation toast.
        assertEquals("授权成功，正在登录…", ShadowToast.getTextOfLatestToast());
        return App.getInstance().getUserInfoEntity().getId();
    }

    private static void logOut(HomePageActivity home) {
        // Logs out from the settings screen and waits for it to finish, so the next tap on the
        // toolbar avatar opens login.
        Activity config = open(home, R.id.Config);
        config.findViewById(R.id.LogoutBtn).performClick();
        waitFor(config::isFinishing);
    }

    @Test
    public void thirdPartyLoginCreatesTheCustomerOnceAndItsPasswordCannotBeChanged() {
        HomePageActivity home = mineTab();
        // Weixin, QQ and Weibo, which are matched by index to ids.
        int[] buttons = {R.id.LoginByWeixin, R.id.LoginByQQ, R.id.LoginByWeibo};
        String[] ids = new String[3];
        for (int k = 0; k < 3; k++) {
            ids[k] = platformLogin(home, buttons[k]);
            assertEquals(App.getInstance().getUserInfoEntity().getNickname(),
                    ((TextView) home.findViewById(R.id.Name)).getText().toString());
            logOut(home);
        }
        // The first round must create three distinct users.
        assertEquals(3, new HashSet<>(Arrays.asList(ids)).size());
        for (int k = 0; k < 3; k++) {
            // A second login with each platform must return the same id, so no account is created
            // twice.
            assertEquals(ids[k], platformLogin(home, buttons[k]));
            // The last platform, Weibo, stays logged in for the checks that follow.
            if (k < 2) {
                logOut(home);
            }
        }

        // Still locked after a server refresh of the user, here a new nickname.
        Activity names = open(open(home, R.id.ProfileMainView), R.id.UserNameFrame);
        type(names, R.id.NickNameEt, "微博新名");
        names.findViewById(R.id.SaveUserName).performClick();
        waitFor(names::isFinishing);
        assertEquals("微博新名", ((TextView) home.findViewById(R.id.Name)).getText().toString());
        Activity config = open(home, R.id.Config);
        // For a third-party user, password change is not clickable and is drawn in the
        // invalid-text colour.
        assertFalse(config.findViewById(R.id.ChangePasswordView).isClickable());
        assertEquals(config.getResources().getColor(R.color.textInvalid),
                ((TextView) config.findViewById(R.id.ChangePasswordTv)).getCurrentTextColor());
    }

    @Test
    public void registerNeedsTheTermsThenSetsAPasswordAndEndsLoggedInOnHome() {
        Activity register = open(loginFrom(mineTab()), R.id.Register);
        type(register, R.id.PhoneNum, "13800000001");
        register.findViewById(R.id.GetVerifyBtn).performClick();
        // An already registered number produces a message dialog rather than a toast.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.CommonMessageTv) != null);
        assertEquals("该手机号已注册", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.CommonMessageTv)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();

        type(register, R.id.PhoneNum, "13900000009");
        tapAndSeeToast(register, R.id.GetVerifyBtn, "验证码已发送");
        type(register, R.id.VerifyCodeEt, backend.lastCode("13900000009"));
        register.findViewById(R.id.NextStepBtn).performClick();
        // Waits one real second; with the terms box unticked, Next must start no activity.
        long second = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > second);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        register.findViewById(R.id.ContractCheckBox).performClick();
        register.findViewById(R.id.NextStepBtn).performClick();
        waitFor(register::isFinishing);

        Activity password = followIntent();
        assertTrue(password instanceof RegisterFinishActivity);
        type(password, R.id.PasswordEt, "pass_789");
        password.findViewById(R.id.NextStepBtn).performClick();
        waitFor(password::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        String id = (String) backend.customer("13900000009").get("id");
        assertEquals(id, App.getInstance().getUserInfoEntity().getId());
        assertEquals(id, JPushInterface.lastAlias);
        // Registering records no push tags.
        assertNull(JPushInterface.lastTags);
        assertTrue(followIntent() instanceof HomePageActivity);
        // The password set during registration works for a normal login.
        logIn("13900000009", "pass_789");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forgotPasswordFromTheLoginScreenSetsANewPasswordAndLogsIn() {
        HomePageActivity home = mineTab();
        Activity find = open(loginFrom(home), R.id.ForgetPassword);
        type(find, R.id.PhoneNum, "13800000002");
        tapAndSeeToast(find, R.id.GetVerifyBtn, "验证码已发送");
        type(find, R.id.VerifyCodeEt, backend.lastCode("13800000002"));
        Activity step2 = open(find, R.id.NextStepBtn);
        assertTrue(step2 instanceof ChangePasswordStep2Activity);
        type(step2, R.id.PasswordEt, "newpw456");
        step2.findViewById(R.id.NextStepBtn).performClick();
        waitFor(step2::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // 1002 is the id of 13800000002, so the reset also logs that user in.
        assertEquals("1002", App.getInstance().getUserInfoEntity().getId());
        assertTrue(followIntent() instanceof HomePageActivity);

        logOut(home);
        LoginActivity login = loginFrom(home);
        type(login, R.id.PhoneNum, "13800000002");
        type(login, R.id.Password, "abc123");
        // After the reset the old password is refused.
        tapAndSeeToast(login, R.id.LoginBtn, "手机号或密码错误");
        type(login, R.id.Password, "newpw456");
        login.findViewById(R.id.LoginBtn).performClick();
        waitFor(login::isFinishing);
        assertEquals("1002", App.getInstance().getUserInfoEntity().getId());
    }
}
