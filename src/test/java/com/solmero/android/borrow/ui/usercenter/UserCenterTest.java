package com.solmero.android.borrow.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmero.android.account.utils.RouterResponseHelper;
import com.solmero.android.borrow.BorrowApplication;
import com.solmero.android.borrow.R;
import com.solmero.android.borrow.ui.SuperUserActivity;
import com.solmero.android.borrow.ui.main.LoanHomeTest;
import com.solmero.android.borrow.ui.main.MainActivity;
import com.solmero.android.common.OttoBus;
import com.solmero.android.dialog.ICommonDialog;
import com.solmero.android.feedback.FeedbackActivity;
import com.solmero.android.network.OkCookieStore;
import com.solmero.android.user.UserStatus;
import com.solmero.android.web.WebControllerActivity;
import com.solmero.speedloan1.Program;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import stub.backend.Backend;
import stub.backend.LoanApi;
import stub.backend.RepayApi;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private Map<String, Object> borrower;
    private Program program;

    @Before
    public void setUp() throws Exception {
        borrower = LoanHomeTest.signIn("1373333" + (System.nanoTime() % 10000));
        LoanHomeTest.certified(borrower);
    }

    @After
    public void tearDown() {
        program.close();
    }

    private Program open(Class<?> screen) {
        return Program.start(new Intent().setClassName("com.solmero.speedloan1", screen.getName()));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private Map<String, Object> message(String title, long time, boolean read) {
        Map<String, Object> m = new HashMap<>(Map.of("borrowerId", borrower.get("id"), "title", title, "content", title + "的内容",
                "time", time, "read", read));
        Backend.get().table(LoanApi.MESSAGES).put(String.valueOf(System.nanoTime()), m);
        return m;
    }

    /** The home marks the unread message; reading it in the message centre clears the mark. */
    @Test
    public void readingAMessageClearsTheUnreadMark() {
        message("借款已放款", System.currentTimeMillis() - 86400000L, true);
        Map<String, Object> unread = message("还款提醒", System.currentTimeMillis(), false);
        program = LoanHomeTest.home();
        MainActivity main = program.until(MainActivity.class);
        OttoBus.post(RouterResponseHelper.loginIntent()); // signed in: the home asks for the unread count
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        program.until("the unread mark", () -> toolbar.getMenu().findItem(R.id.media_unread_menu_item).isVisible());
        main.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.media_unread_menu_item));

        ViewGroup list = program.until(MessageActivity.class).findViewById(R.id.rvMsg);
        program.until("the messages", () -> row(list, "还款提醒") != null);
        assertEquals(View.VISIBLE, row(list, "还款提醒").findViewById(R.id.ivRedDot).getVisibility());
        assertEquals(View.GONE, row(list, "借款已放款").findViewById(R.id.ivRedDot).getVisibility());
        row(list, "还款提醒").performClick();
        MessageDetailActivity detail = program.until(MessageDetailActivity.class);
        assertEquals("还款提醒的内容", text(detail, R.id.tvContent));
        program.until("read on the server", () -> Boolean.TRUE.equals(unread.get("read")));

        program.back().back();
        program.until("the unread mark gone", () -> !toolbar.getMenu().findItem(R.id.media_unread_menu_item).isVisible());
    }

    /** Twenty messages fill the first page; the next page, asked for at the list's end, is empty and the list stays. */
    @Test
    public void aFullLastPageOfMessagesStaysShown() {
        for (int i = 0; i < 20; i++) {
            message("消息" + i, System.currentTimeMillis() - i * 60000L, true);
        }
        program = open(MessageActivity.class);
        RecyclerView list = program.until(MessageActivity.class).findViewById(R.id.rvMsg);
        program.until("the first page", () -> row(list, "消息0") != null);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        program.until("the list's end", () -> !list.canScrollVertically(1));
        int asked = Backend.get().log.size();
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        program.until("the next page asked for", () -> {
            synchronized (Backend.get().log) {
                return Backend.get().log.subList(asked, Backend.get().log.size()).contains("GET BORROWER /api/v2/user/appmsgs");
            }
        });
        program.run(500);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    private static View row(ViewGroup list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tvTitle);
            if (tv != null && title.contentEquals(tv.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The loan history from the home's drawer lists the application the lender turned down, not the one in review. */
    @Test
    public void loanHistoryListsTheDecidedApplications() {
        LoanHomeTest.application(borrower, "L_ERROR", "REJECTED").put("submittedTime", System.currentTimeMillis() - 40 * 86400000L);
        LoanHomeTest.application(borrower, "L_APPROVE", null);
        program = LoanHomeTest.home();
        program.until(MainActivity.class).findViewById(R.id.tvBorrowRecord).performClick();
        RecyclerView list = program.until(BorrowRecordActivity.class).findViewById(R.id.rvLoan);
        program.until("the rows", () -> list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("申请失败", text(list.getChildAt(0), R.id.tvStatus));
    }

    /** The settings (and the User-Agent) show the app's version; logging out from them ends the session on this device. */
    @Test
    public void logOutFromSettings() {
        program = open(SettingActivity.class);
        SettingActivity settings = program.until(SettingActivity.class);
        assertTrue(text(settings, R.id.tvVersion).startsWith("版本 1.0.0-"));
        assertTrue(BorrowApplication.Companion.getUserAgent().contains("  ClientType/Android 速贷/1.0.0  "));
        settings.findViewById(R.id.rlLogout).performClick();
        ((ICommonDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        program.until("the settings closed", settings::isFinishing);
        assertFalse(UserStatus.isReady());
        // the session cookie is gone (the logout's own calls may still bring the servers' other cookies)
        assertTrue(OkCookieStore.getInstance().loadForRequest(HttpUrl.parse(Backend.Server.BORROWER.url())).stream()
                .noneMatch(cookie -> cookie.name().equals("SESSION")));
    }

    /** Only a borrower the stand-in marks special sees the super-user row; its screen clears the loan. */
    @Test
    public void superUserClearsTheLoan() {
        Map<String, Object> app = LoanHomeTest.application(borrower, "L_APPLY", "APPLY_INFO");
        int asked = Backend.get().log.size();
        program = open(SettingActivity.class);
        SettingActivity plain = program.until(SettingActivity.class);
        program.until("the borrower info", () -> {
            synchronized (Backend.get().log) {
                return Backend.get().log.subList(asked, Backend.get().log.size()).contains("GET BORROWER /api/v2/borrower/info");
            }
        }).run(500);
        assertEquals(View.GONE, plain.findViewById(R.id.rlSuperAdmin).getVisibility());
        program.close();

        RepayApi.setSpecialActor(borrower, true);
        program = open(SettingActivity.class);
        SettingActivity settings = program.until(SettingActivity.class);
        program.until("the super-user row", () -> settings.findViewById(R.id.rlSuperAdmin).getVisibility() == View.VISIBLE);
        settings.findViewById(R.id.rlSuperAdmin).performClick();
        SuperUserActivity superUser = program.until(SuperUserActivity.class);
        program.until("the loan", () -> String.valueOf(app.get("id")).equals(text(superUser, R.id.tvLoanID)));
        superUser.findViewById(R.id.llClearLoanInfo).performClick();
        program.until("cleared", superUser::isFinishing);
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertFalse(Backend.get().table(LoanApi.LOAN_APPS).containsKey(String.valueOf(app.get("id"))));
    }

    /** The help centre opens the repayment FAQ page and the feedback screen. */
    @Test
    public void helpCentreOpensFaqAndFeedback() {
        program = open(ServiceFeedBackActivity.class);
        ServiceFeedBackActivity help = program.until(ServiceFeedBackActivity.class);
        help.findViewById(R.id.llCard).performClick();
        program.until(WebControllerActivity.class);
        program.until("the FAQ page", () -> program.webView() != null
                && String.valueOf(program.webView().getUrl()).endsWith("u-wallet-faq/index.html#/repayment"));
        program.back();
        help.findViewById(R.id.tvOtherQuestion).performClick();
        program.until(FeedbackActivity.class);
    }
}
