/*
 * Drives the settings and session flows through real screens against the backend that JobTestBase
 * starts. The flows are changing the password with a code read back from the backend, changing the
 * mobile number, logging out, and being sent to login once the server ends the session. The tests
 * also check the alias and tags the app last gave JPushInterface. Each step opens screens with
 * open() and followIntent(), so a step must have started its activity before the next one is
 * followed.
 */
package com.selnedex.kw.user.ui.config;

import android.app.Activity;
import android.view.View;

import com.selnedex.kw.user.App;
import com.selnedex.kw.user.JobTestBase;
import com.selnedex.kw.user.R;
import com.selnedex.kw.user.ui.SplashScreenActivity;
import com.selnedex.kw.user.ui.WelcomeActivity;
import com.selnedex.kw.user.ui.homepage.HomePageActivity;
import com.selnedex.kw.user.ui.mine.CouponActivity;
import com.selnedex.kw.user.ui.register_login.LoginActivity;
import com.selnedex.kw.user.utils.UserInfoUtils;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings jobs (change password / mobile number, log out), session expiry and push registration. */
public class AccountJobsTest extends JobTestBase {

    /** Logs in on the login screen the Mine toolbar opens, with the WeChat button. */
    private static void weixinLogin(HomePageActivity home) {
        // With nobody logged in, ProfileMainView on the Mine tab opens the login screen.
        Activity login = open(home, R.id.ProfileMainView);
        login.findViewById(R.id.LoginByWeixin).performClick();
        // The login screen finishing marks the login as done.
        waitFor(login::isFinishing);
    }

    @Test
    public void changePasswordSendsTheCodeToTheStoredPhoneAndTheNewPasswordWorks() {
        // The last assertion checks that this phone belongs to user id 1002 at the backend.
        logIn("13800000002", "abc123");
        Activity config = open(mineTab(), R.id.Config);
        Activity step1 = open(config, R.id.ChangePasswordView);
        // The first step shows the stored phone, so the code goes to the logged-in number.
        assertEquals("13800000002", text(step1, R.id.UserNameTv));
        tapAndSeeToast(step1, R.id.GetVerifyBtn, "验证码已发送");
        // The code is read from the backend for that phone instead of being typed from a message.
        type(step1, R.id.VerifyCodeEt, backend.lastCode("13800000002"));
        Activity step2 = open(step1, R.id.NextStepBtn);
        type(step2, R.id.PasswordEt, "abc456");
        tapAndSeeToast(step2, R.id.NextStepBtn, "密码修改成功");
        assertTrue(step2.isFinishing());

        // Logging out and back in with the new password shows that the server stored it.
        config.findViewById(R.id.LogoutBtn).performClick();
        waitFor(config::isFinishing);
        logIn("13800000002", "abc456");
        assertEquals("1002", App.getInstance().getUserInfoEntity().getId());
    }

    @Test
    public void changeMobileNumberSendsTheCodeToTheNewNumberAndSettingsShowsItMasked() {
        logIn("13800000001", "abc123");
        Activity config = open(mineTab(), R.id.Config);
        // Settings masks the middle four digits: 13800000001 shows as 138****0001.
        assertEquals("138****0001", text(config, R.id.NotLoginTip));
        Activity change = open(config, R.id.ChangeMobileNoView);
        // Unlike the password flow, this field takes the new number, and the code goes to that
        // number.
        type(change, R.id.UserNameTv, "13700000001");
        tapAndSeeToast(change, R.id.GetVerifyBtn, "验证码已发送");
        type(change, R.id.VerifyCodeEt, backend.lastCode("13700000001"));
        tapAndSeeToast(change, R.id.NextStepBtn, "手机号修改成功");
        assertTrue(change.isFinishing());
        // Settings shows the new masked number on return without being reopened.
        assertEquals(View.VISIBLE, config.findViewById(R.id.NotLoginTip).getVisibility());
        assertEquals("137****0001", text(config, R.id.NotLoginTip));
    }

    @Test
    public void logOutClearsTheSessionAndPushAlias() {
        // Starts logged out; the WeChat button logs in without a phone or password.
        HomePageActivity home = mineTab();
        weixinLogin(home);
        Activity config = open(home, R.id.Config);
        config.findViewById(R.id.LogoutBtn).performClick();
        waitFor(config::isFinishing);
        // After logout the stored token and the user id are both empty strings.
        assertEquals("", UserInfoUtils.restoreToken());
        assertEquals("", App.getInstance().getUserInfoEntity().getId());
        // Logout sets the alias and the single tag to the text null, while the intro sets tag 1
        // (see the last test).
        assertEquals("null", JPushInterface.lastAlias);
        assertEquals(Collections.singleton("null"), JPushInterface.lastTags);
        assertEquals("登录/注册", text(home, R.id.Name));
        config = open(home, R.id.Config);
        assertEquals("未登录", text(config, R.id.NotLoginTip));
        // The logout button is hidden while nobody is logged in.
        assertEquals(View.GONE, config.findViewById(R.id.LogoutBtn).getVisibility());
    }

    @Test
    public void loginScreenOpensWithoutATokenAndWhenTheServerEndsTheSession() throws Exception {
        HomePageActivity home = mineTab();
        // Unused tickets need a login, so with no token stored the tap opens LoginActivity.
        Activity login = open(home, R.id.TicketUnused);
        assertTrue(login instanceof LoginActivity);
        login.findViewById(R.id.LoginByWeixin).performClick();
        waitFor(login::isFinishing);

        // The session ends on the server (as after a logout elsewhere).
        HttpURLConnection end = (HttpURLConnection) new URL(backend.url() + "customer/logout").openConnection();
        // Ends the session on the server directly with the app's own token, which stays stored in
        // the app.
        end.setRequestMethod("POST");
        end.setRequestProperty("authorization", UserInfoUtils.restoreToken());
        assertEquals(200, end.getResponseCode());

        // With a token still stored the coupon screen opens first; the login screen follows only
        // after its request reaches the server.
        assertTrue(open(home, R.id.TicketUnused) instanceof CouponActivity);
        // Waits for that second started activity, which comes after the server's answer.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(followIntent() instanceof LoginActivity);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theIntroRegistersTheNotLoggedInAliasWithJPush() {
        // Cleared first, so the alias assertion can only pass if this launch sets the alias.
        JPushInterface.lastAlias = null;
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(followIntent() instanceof WelcomeActivity);
        assertEquals("null", JPushInterface.lastAlias);
        // Before any login the tag set is the single value 1.
        assertEquals(Collections.singleton("1"), JPushInterface.lastTags);
    }
}
