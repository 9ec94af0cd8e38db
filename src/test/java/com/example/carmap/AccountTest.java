/*
 * Drives the account screen end to end under Robolectric. Each test sets server replies by path,
 * opens the home screen, taps through to AccountFragment, and checks views, toasts, stored
 * preferences and recorded requests. Replies come asynchronously, so tests wait on conditions
 * instead of assuming timing. Some tests set the held latch, change a view, then count it down,
 * expecting a pending reply to act only afterwards. Cases cover login with the activation code,
 * phone checks, errors, the subscription and agent lines, the message badge, logout and outside
 * links.
 */
package com.example.carmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.carmap.fragment.AboutUsFragment;
import com.example.carmap.fragment.AccountFragment;
import com.example.carmap.fragment.HomeFragment;
import com.example.carmap.fragment.LoginFragment;
import com.example.carmap.fragment.NotifFragment;
import com.example.carmap.fragment.SettingFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

public class AccountTest extends AppTestBase {

    /**
     * The same auth file the fragments read and write, so tests can seed it and inspect login
     * state.
     */
    private final SharedPreferences auth = RuntimeEnvironment.getApplication().getSharedPreferences("auth", Context.MODE_PRIVATE);

    /** The account screen, opened from the home screen, for the user logged in with this phone (or nobody). */
    private void account(String phone) {
        // Null means logged out: nothing is written, so the login panel is expected. With a phone,
        // commit stores a logged-in user and mac 501 synchronously, before the activity starts.
        if (phone != null) {
            auth.edit().putString("login_status", "login").putString("phone", phone).putString("name", "سارا").commit();
            RuntimeEnvironment.getApplication().getSharedPreferences("mac_address", Context.MODE_PRIVATE).edit()
                    .putInt("mac", 501).commit();
        }
        start();
        activity.findViewById(R.id.btn_account).performClick();
        assertTrue(current() instanceof AccountFragment);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void loginByPhoneThenActivationCodeShowsThePanel() {
        // Sets the /login reply to code 54321 and mac 1003; later asserts expect the panel to use
        // these values from the reply.
        replies.put("/login", "{\"code\":\"54321\",\"phone\":\"09121234567\",\"mac\":1003}");
        account(null);
        type(R.id.edt_login_phone, "09121234567");
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(() -> current() instanceof LoginFragment);
        // The typed phone is expected as the only query parameter.
        assertTrue(requests.contains("/login?phone=09121234567"));

        type(R.id.edt_name, "علی");
        // A wrong code comes first and must raise LoginFragment's mismatch toast; the right code
        // then pops back to AccountFragment.
        type(R.id.edt_code, "12345");
        activity.findViewById(R.id.btn_activate).performClick();
        assertEquals("کد فعال سازی صحیح نیست !", ShadowToast.getTextOfLatestToast());
        type(R.id.edt_code, "54321");
        activity.findViewById(R.id.btn_activate).performClick();

        assertTrue(current() instanceof AccountFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_auth_ok).getVisibility());
        assertEquals("09121234567", text(R.id.tv_phone));
        assertEquals("علی", text(R.id.tv_account_name));
        // 1003 comes from the login reply, not from the 501 that account() stores, since
        // account(null) stored none.
        assertEquals("آیدی کاربری : 1003", text(R.id.tv_mac));
    }

    @Test
    public void loginErrorResetsTheButtonAndLeavingBeforeTheReplyIsSafe() {
        // No /login reply is set here; the test expects the failure toast, the spinner gone and
        // the button back to its idle text.
        account(null);
        type(R.id.edt_login_phone, "09121234567");
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "عدم اتصال به سرور لطفا بعدا تلاش نمایید".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarLogin).getVisibility());
        assertEquals("ورود به CAR MAP", text(R.id.tv_login));

        replies.put("/login", "{\"code\":\"54321\",\"phone\":\"09121234567\",\"mac\":1003}");
        // The latch is released only after the pop, so the login reply lands after AccountFragment
        // has left; the test expects HomeFragment to be showing afterwards.
        held = new CountDownLatch(1);
        activity.findViewById(R.id.btn_login).performClick();
        activity.getSupportFragmentManager().popBackStackImmediate();
        held.countDown();
        settle();
        assertTrue(current() instanceof HomeFragment);
    }

    @Test
    public void phoneMustBeElevenDigitsStartingWith09() {
        account(null);
        // Empty, ten digits, and eleven digits starting with 1: each must be refused locally with
        // the same toast.
        for (String phone : new String[]{"", "0912123456", "19121234567"}) {
            type(R.id.edt_login_phone, phone);
            activity.findViewById(R.id.btn_login).performClick();
            assertEquals("شماره موبایل را به طور کامل و صحیح وارد نمایید !", ShadowToast.getTextOfLatestToast());
            // Resets the toast record, so the next pass's assert checks a new toast and not this
            // one.
            ShadowToast.reset();
        }
        // Confirms that the checks happen before any login request is sent.
        assertFalse(requests.stream().anyMatch(request -> request.startsWith("/login")));
    }

    @Test
    public void panelShowsAgentAndNameTapShowsUserId() {
        replies.put("/agent", "{\"agent\":\"A12\",\"name\":\"نمایندگی تهران\"}");
        account("09120000001");
        waitFor(() -> activity.findViewById(R.id.tv_agent).getVisibility() == View.VISIBLE);
        assertTrue(requests.contains("/agent?phone=09120000001"));
        // Agent code and name are expected in one line, in this exact text, trailing space
        // included.
        assertEquals("کد نماینده : A12 (نمایندگی تهران) ", text(R.id.tv_agent));
        assertEquals("سارا", text(R.id.tv_account_name));
        activity.findViewById(R.id.tv_account_name).performClick();
        // 501 is the mac that account() stored, so the name tap is expected to show the stored
        // value.
        assertEquals("آیدی کاربری شما : 501", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void subscriptionShowsDaysOrEndedAndHidesForFree() {
        replies.put("/sub", "{\"sub\":\"12\"}");
        account("09120000001");
        TextView sub = activity.findViewById(R.id.tv_sub);
        // A positive day count is expected as a days line; the next case, -3, expects the ended
        // text instead.
        waitFor(() -> sub.getText().toString().equals("اشتراک : 12 روز"));

        replies.put("/sub", "{\"sub\":\"-3\"}");
        // A fresh AccountFragment requests /sub again and picks up the changed reply.
        open(new AccountFragment());
        TextView ended = activity.findViewById(R.id.tv_sub);
        waitFor(() -> ended.getText().toString().equals("وضعیت اشتراک : پایان یافته"));

        replies.put("/sub", "{\"sub\":\"free\"}");
        held = new CountDownLatch(1);
        open(new AccountFragment());
        View free = activity.findViewById(R.id.tv_sub);
        // Forced visible while the reply is held, so seeing GONE afterwards shows that the "free"
        // reply hides the line, not that it was never shown.
        free.setVisibility(View.VISIBLE);
        held.countDown();
        waitFor(() -> free.getVisibility() == View.GONE);
    }

    @Test
    public void noMessagesSubscriptionOrAgentLeaveTheirLinesHidden() {
        replies.put("/messages", "[]");
        // Empty messages, no /sub reply and an empty agent object are expected to leave all three
        // lines hidden.
        replies.remove("/sub");
        replies.put("/agent", "{}");
        account("09120000001");
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_number_notif).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_sub).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_agent).getVisibility());
        activity.findViewById(R.id.iv_acc_notif).performClick();
        settle();
        // An empty message list gives an empty ListView.
        assertEquals(0, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());

        // With no /agent reply at all, the test expects the failure toast.
        replies.remove("/agent");
        open(new AccountFragment());
        waitFor(() -> "عدم اتصال به سرور لطفا بعدا تلاش نمایید".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newMessageShowsTheBadgeUntilTheMessagesAreSeen() {
        replies.put("/messages", "[{\"sms\":\"جدید\"},{\"sms\":\"قدیمی\"}]");
        // The stored message differs from the reply's first, so the badge is expected to show.
        auth.edit().putString("sms", "قدیمی").commit();
        account(null);
        waitFor(() -> activity.findViewById(R.id.tv_number_notif).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.iv_acc_notif).performClick();
        assertTrue(current() instanceof NotifFragment);
        ListView list = activity.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        // Rows follow reply order, and opening the list stores the first text as the newest seen.
        assertEquals("قدیمی", list.getAdapter().getItem(1));
        assertEquals("جدید", auth.getString("sms", null));

        held = new CountDownLatch(1);
        activity.findViewById(R.id.ib_car_back).performClick();
        assertTrue(current() instanceof AccountFragment);
        View badge = activity.findViewById(R.id.tv_number_notif);
        // Forced visible while the reply is held; after it is released the badge must hide again,
        // since the stored sms now matches the newest message.
        badge.setVisibility(View.VISIBLE);
        held.countDown();
        waitFor(() -> badge.getVisibility() == View.GONE);
    }

    @Test
    public void logoutShowsTheLoginPanelAgain() {
        account("09120000001");
        activity.findViewById(R.id.iv_acc_setting).performClick();
        assertTrue(current() instanceof SettingFragment);
        activity.findViewById(R.id.btn_logout).performClick();
        // Logout pops straight back, and the two auth panels are expected to swap visibility.
        assertTrue(current() instanceof AccountFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_auth_failed).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_auth_ok).getVisibility());
    }

    @Test
    public void aboutUsAndTheLinksOpen() {
        account(null);
        assertTrue(opens(activity.findViewById(R.id.tv_more_about)) instanceof AboutUsFragment);
        activity.findViewById(R.id.btn_help).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // Only the start of the help link is checked, so the rest may vary.
        assertTrue(help.getDataString().startsWith("https://site.example/map-info/30/"));
        activity.findViewById(R.id.tv_install).performClick();
        assertEquals("https://site.example/train-page", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.iv_instagram).performClick();
        // By default the link intent is expected to target the app's package.
        assertEquals("com.instagram.android", shadowOf(activity).getNextStartedActivity().getPackage());
        // Without Instagram's app, the browser opens the page.
        Uri page = Uri.parse("https://instagram.com/sample_account");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);
        // With activity checking on, an intent no installed activity can handle fails, so the
        // package-targeted intent cannot resolve and the registered browser handles the page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.tv_ilex).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(page, opened.getData());
        // The page intent has no package, so any browser that matches may handle it.
        assertNull(opened.getPackage());
    }
}
