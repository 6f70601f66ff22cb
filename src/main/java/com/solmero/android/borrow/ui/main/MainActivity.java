/*
 * Hosts the borrower home screen: a drawer, a pull-to-refresh area, and a content slot whose
 * fragment is chosen from the current loan status. refreshData picks one of two request chains
 * based on a resource flag. The NBA chain loads the summary and then the current loan; the regular
 * chain loads the current loan and then the borrower info. Each chain merges its results into one
 * shared summaryWrapper, posts it on OttoBus, and swaps in the fragment that chooseHomeFragment
 * maps from the status. Login, logout and reload events arrive through onSubscribe, and a
 * session-expired flow registered with ServiceCreator signs the user out once. The
 * depositCheckPending and started flags limit the deposit-status query to one attempt per login
 * while the screen is visible.
 */
package com.solmero.android.borrow.ui.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solmero.android.account.utils.AuthUrlBuilder;
import com.solmero.android.analytics2.DRAnalytics2;
import com.solmero.android.borrow.R;
import com.solmero.android.borrow.BorrowApplication;
import com.solmero.android.borrow.base.BaseActivity;
import com.solmero.android.borrow.common.Constants;
import com.solmero.android.borrow.common.Utils;
import com.solmero.android.borrow.service.BaseInfoRequest;
import com.solmero.android.borrow.service.BorrowQueryRequest;
import com.solmero.android.borrow.service.CouponListRequest;
import com.solmero.android.borrow.service.DepositRequest;
import com.solmero.android.borrow.service.NBABorrowerQueryRequest;
import com.solmero.android.borrow.service.SignRequest;
import com.solmero.android.borrow.service.VerifyRequest;
import com.solmero.android.borrow.service.entity.BorrowEntity;
import com.solmero.android.borrow.service.entity.BorrowSummaryWrapper;
import com.solmero.android.borrow.service.entity.BorrowerInfoEntity;
import com.solmero.android.borrow.service.entity.CouponListEntity;
import com.solmero.android.borrow.service.entity.DepositStatusEntity;
import com.solmero.android.borrow.service.entity.IDVerifyDetailEntity;
import com.solmero.android.borrow.service.entity.JwtTokenEntity;
import com.solmero.android.borrow.service.entity.NBABorrowerSummaryEntity;
import com.solmero.android.borrow.service.entity.UnreadEntity;
import com.solmero.android.borrow.ui.baseinfo.AccountNatureOption;
import com.solmero.android.borrow.ui.baseinfo.AnnualIncomeOption;
import com.solmero.android.borrow.ui.baseinfo.Education;
import com.solmero.android.borrow.ui.baseinfo.JobCategory;
import com.solmero.android.borrow.ui.baseinfo.JobNatureOption;
import com.solmero.android.borrow.ui.baseinfo.LoanPurpose;
import com.solmero.android.borrow.ui.baseinfo.MarriageStatus;
import com.solmero.android.borrow.ui.baseinfo.RepaymentOriginOption;
import com.solmero.android.borrow.ui.cetification.CertificateActivity;
import com.solmero.android.borrow.ui.coupon.CouponsHelper;
import com.solmero.android.borrow.ui.deposit.DepositUtils;
import com.solmero.android.borrow.ui.dialog.LoanReviewPassDialogFragment;
import com.solmero.android.borrow.ui.dialog.NotificationDialogFragment;
import com.solmero.android.borrow.ui.loan.LoanPrepareFundFragment;
import com.solmero.android.borrow.ui.loan.LoanWithdrawFragment;
import com.solmero.android.borrow.ui.main.loan.BaseLoanFragment;
import com.solmero.android.borrow.ui.main.loan.CreateLoanFragment;
import com.solmero.android.borrow.ui.main.loan.LoanApplyFragment;
import com.solmero.android.borrow.ui.main.loan.LoanConfirmBFragment;
import com.solmero.android.borrow.ui.main.loan.LoanConfirmFragment;
import com.solmero.android.borrow.ui.main.loan.LoanIncreaseCreditFragment;
import com.solmero.android.borrow.ui.main.loan.LoanIssueFailFragment;
import com.solmero.android.borrow.ui.main.loan.LoanIssueSuccessFragment;
import com.solmero.android.borrow.ui.main.loan.LoanIssuingFragment;
import com.solmero.android.borrow.ui.main.loan.LoanRejectFragment;
import com.solmero.android.borrow.ui.main.loan.LoanRepaymentFragment;
import com.solmero.android.borrow.ui.main.loan.LoanReviewFragment;
import com.solmero.android.borrow.ui.main.loan.LoanSettledFragment;
import com.solmero.android.borrow.ui.nba.fragment.LoanProgressFragment;
import com.solmero.android.borrow.ui.nba.fragment.NbaLoanConfirmFragment;
import com.solmero.android.borrow.ui.nba.fragment.NbaLoanPrepareFundFragment;
import com.solmero.android.borrow.ui.nba.fragment.NbaMainFragment;
import com.solmero.android.borrow.ui.usercenter.MessageActivity;
import com.solmero.android.borrow.ui.webview.IWebListener;
import com.solmero.android.borrow.util.ABTestHelper;
import com.solmero.android.borrow.util.DeviceFPUtil;
import com.solmero.android.borrow.util.FixDrawerScrollConflictHelper;
import com.solmero.android.borrow.util.LocationUtils;
import com.solmero.android.borrow.util.ShumengUtils;
import com.solmero.android.borrow.widget.URefreshHeader;
import com.solmero.android.common.OttoBus;
import com.solmero.android.common.utils.ContextUtils;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.drprotection.DrProtection;
import com.solmero.android.fastlogin.FastLogin;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.network.OkCookieStore;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.push.DRPush;
import com.solmero.android.upgrade.controller.UpgradeManager;
import com.solmero.android.user.UserStatus;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.squareup.otto.Subscribe;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;

import org.reactivestreams.Publisher;

/**
 * 主界面的Activity.
 */
public class MainActivity extends BaseActivity implements BaseLoanFragment.ICurrentLoan, IWebListener {
    private static final String logTag = "MainActivity";
    /**
     * Request code for the unknown-sources settings screen; onActivityResult compares against it
     * to know that the user came back from that screen.
     */
    private static final int unknownSourcesRequestCode = Constants.INSTANCE.nextId();

    /**
     * Declared in the layout and looked up in setupToolbar; it is passed to the scroll helper
     * together with the drawer.
     */
    private DrawerFragment drawerFragment;
    private FixDrawerScrollConflictHelper drawerScrollHelper;

    /**
     * Set by handleUnread and read by onPrepareOptionsMenu, which shows exactly one of the two
     * message menu items depending on it.
     */
    private boolean hasUnread = false;
    /**
     * One instance for the activity's lifetime: each load overwrites parts of it. The same object
     * is posted on the bus and returned by getBorrowSummary, so readers see later updates.
     */
    private BorrowSummaryWrapper summaryWrapper = new BorrowSummaryWrapper();
    /**
     * Guards the session-expired sign-out so it runs once. buildSessionExpiredError sets it to
     * true and a login event sets it back to false.
     */
    private boolean loggedIn = false;

    private boolean initialLoad = true;
    /**
     * Armed in initView and on every login event; checkDepositStatus clears it after its single
     * attempt.
     */
    private boolean depositCheckPending = false;
    /**
     * True only between onStart and onStop; checkDepositStatus refuses to query while it is false.
     */
    private boolean started = false;
    /**
     * Supplied by the current fragment; while it is non-null, it rather than the double-press exit
     * decides what back does.
     */
    private NavigationBackListener backListener;
    /**
     * Cleared by resetBackPressed 2000 ms after the first press, so two presses must fall inside
     * that window.
     */
    private boolean backPressedOnce; //用于判断是否连续点击Main页面进行了退出操作

    /**
     * 根据提供的Context创建带有ACTION_HOME这个Action的Intent对象.
     *
     * @param context 上下文
     * @return intent对象
     */
    public static Intent createHomeIntent(Context context) {
        // Restricting the implicit action to this package means only this app's components can
        // receive it.
        Intent intent = new Intent("com.solmero.android.borrow.ACTION_HOME");
        intent.setPackage(context.getPackageName());
        return intent;
    }

    /**
     * 获取对应Activity布局文件的资源id.
     *
     * @return 布局文件
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * 初始化Activity实例.
     *
     * @param savedInstanceState 包含了Activity的状态信息.
     */
    @Override
    public void initView(Bundle savedInstanceState) {
        // setupToolbar must run first because it creates the scroll helper that dispatchTouchEvent
        // uses on every touch. The session factory is registered before any request below can hit
        // an expired session.
        setupToolbar();
        setupTitle();
        initServiceSession();
        DRPush.getInstance().onAppStart(this);

        // A fragment already restored under this tag after re-creation is kept rather than
        // replaced. The tag here is always MainFragment's class name, even when createMainFragment
        // returns NbaMainFragment, whereas showContentFragment tags by the fragment's actual
        // class.
        FragmentManager fsm = getSupportFragmentManager();
        if (fsm.findFragmentByTag(MainFragment.class.getName()) == null) {
            Fragment frag = createMainFragment();
            fsm.beginTransaction()
                .replace(R.id.frameLayoutContentMain, frag, MainFragment.class.getName())
                .commitAllowingStateLoss();
            updateBackground(frag);
        }
        setupRefresh();
        showNotificationDialog();
        checkUpgrade();
        loadOptionData();
        // Arms the deposit check so that the first load finishing while the screen is started
        // performs it.
        depositCheckPending = true;
        // Called with an empty id before any login; the login branch of onSubscribe calls it again
        // with the user's aid.
        setUserLoggedIn("");
    }

    /**
     * 如果Intent中携带了EXTRA_TAG_CLOSE_DRAWER这个标记的话，关闭左侧的菜单。
     */
    @Override
    @Instrumented
    public void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // Lets callers bring this existing instance to the front and have the drawer closed at the
        // same time.
        if (intent.getBooleanExtra("EXTRA_TAG_CLOSE_DRAWER", false)) {
            drawer_layout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * 如果drawerLayout被触发了滑动动作,则drawer会完全拦截所有touch事件。在这样的情况下，抽屉中的scrollView无法接收到任何滑动事件。
     * 为了消除drawingLayout的这个缺陷，如果产生了滑动事件之后我们做了处理，那么drawerLayout将不能拦截事件。
     *
     * @param ev 触摸事件
     * @return 是否处理成功
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The helper sees every event before normal dispatch, and the event is always passed on to
        // super as well.
        drawerScrollHelper.handleTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 设置下拉刷新.
     */
    private void setupRefresh() {
        swipeLayout.setOnRefreshListener(this::onRefresh);
        swipeLayout.setRefreshHeader(new URefreshHeader(this));
        // Refresh stays off until the user is ready; the login branch of onSubscribe enables it
        // later. setSwipeEnabled additionally requires the resource flag.
        if (UserStatus.isReady()) {
            setSwipeEnabled(true);
        } else {
            setSwipeEnabled(false);
        }
    }

    /**
     * 下拉刷新回调.
     *
     * @param refreshlayout 刷新控件
     */
    private void onRefresh(RefreshLayout refreshlayout) {
        // A pull both reloads loan data and re-checks unread messages; swipeLayout.finishRefresh
        // is called by the loan-load callbacks.
        refreshData();
        checkUnreadMessages();
    }

    /**
     * 初始化左上角、右上角的操作区域
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The toggle is attached as a drawer listener and synced. The navigation icon and click
        // listener set just below replace what the toggle set on the toolbar, so taps go to
        // onNavigationClick.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer_layout, toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer_layout.addDrawerListener(toggle);
        toggle.syncState();

        toolbar.setNavigationIcon(R.drawable.ic_navigation_home);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        // The drawer stays locked closed for users who are not ready, so it cannot be swiped open
        // before login.
        if (UserStatus.isReady()) {
            unlockDrawer();
        } else {
            lockDrawer();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The drawer fragment comes from the layout, so it is found by container id rather than
        // added here.
        drawerFragment = (DrawerFragment) fragmentManager.findFragmentById(R.id.fragmentMenu);
        drawerScrollHelper = new FixDrawerScrollConflictHelper(drawerFragment, drawer_layout);
    }

    /**
     * 左上角的点击事件回调方法。
     */
    private void onNavigationClick(View view) {
        // A ready user toggles the drawer. Otherwise fast login starts only when
        // DrProtection.showIfNeeded returns false.
        if (UserStatus.isReady()) {
            toggleDrawer();
        } else {
            if (!DrProtection.showIfNeeded(this)) {
                FastLogin.startFastLogin(this);
            }
        }
    }

    /**
     * 如果通知栏没有打开，则显示打开通知栏的对话框.
     */
    private void showNotificationDialog() {
        // Checked each time initView runs, so the dialog reappears on every creation while
        // notifications remain disabled.
        boolean enable = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (!enable) {
            NotificationDialogFragment f = new NotificationDialogFragment();
            FragmentManager fm = getSupportFragmentManager();
            f.show(fm, "NotificationDialogFragment");
            if (VdsAgent.isRightClass("com/solmero/android/borrow/ui/dialog/NotificationDialogFragment", "show",
                    "(Landroid/support/v4/app/FragmentManager;Ljava/lang/String;)V",
                    "android/support/v4/app/DialogFragment")) {
                VdsAgent.showDialogFragment(f, fm, "NotificationDialogFragment");
            }
        }
    }

    /**
     * 检测是否有未读消息.
     */
    private void checkUnreadMessages() {
        // The request is issued through the BaseActivity helper under a name. Success updates the
        // unread flag; a failure is only logged.
        request("checkLetter",
                NetworkFactory.getRetrofit().create(BaseInfoRequest.class).checkUnreadMessage("ULoan"),
                res -> handleUnread(res),
                err -> logUnreadError(err)
        );
    }

    /**
     * 提取回返的是否存在未读消息字段.
     *
     * @param res 网络请求结果传递过来的用于解析的包装类
     */
    private void handleUnread(ContentWrapper<UnreadEntity> res) throws Exception {
        UnreadEntity e = res.getContent();
        // Null content or a count of zero both mean no unread messages. invalidateOptionsMenu
        // makes the system call onPrepareOptionsMenu again to swap the icons.
        hasUnread = e != null && e.getUnreadNum() > 0;
        invalidateOptionsMenu();
    }

    private static void logUnreadError(Throwable err) throws Exception {
        Log.e(logTag, err.getMessage(), err);
    }

    /**
     * 根据depositCode确定是否需要打开充值的界面.
     *
     * @param depositCode 充值的状态码
     * @param loanId      贷款的id
     */
    private void checkDepositStatus(int depositCode, long loanId) {
        // Runs at most once per armed flag, and only while started. The flag is cleared even when
        // the code needs no query, so a later pull-to-refresh skips the check until the next login
        // re-arms it. Example: on the first load after login the query is sent if needed; on a
        // refresh a minute later nothing is sent.
        if (depositCheckPending && started) {
            if (DepositUtils.needQueryDepositStatus(depositCode)) {
                request("queryDepositStatus",
                        NetworkFactory.getRetrofit().create(DepositRequest.class).queryDepositStatus(),
                        res -> handleDepositStatus(loanId, res),
                        err -> logDepositError(err)
                );
            }
            depositCheckPending = false;
        }
    }

    /**
     * 处理充值状态的查询结果.
     */
    private void handleDepositStatus(long loanId, ContentWrapper<DepositStatusEntity> res) throws Exception {
        // Delegates the decision of whether to open the deposit screen to DepositUtils, passing
        // the loan id that was chosen by the caller.
        DepositUtils.handleDepositStatus(this, loanId, res.getContent(), true);
    }

    private static void logDepositError(Throwable err) throws Exception {
        Log.e(logTag, err.getMessage(), err);
    }

    /**
     * 检查当前版本是否需要更新.
     */
    private void checkUpgrade() {
        // The upgrade manager calls onUpgradeMissPermission whenever it needs a permission it does
        // not hold.
        UpgradeManager.getInstance().checkUpgrade(this, getString(R.string.CMS_HOST),
            getResources().getString(R.string.app_upgrade_platform), ContextUtils.getVersionName(this),
            this::onUpgradeMissPermission);
    }

    /**
     * 动态权限相关的回调.
     *
     * @param permission Manifest.permission.*
     * @param isForce    是否强制升级
     */
    private void onUpgradeMissPermission(String permission, boolean isForce) {
        Log.d(MainActivity.logTag, "miss permission: " + permission + " force upgrade: " + isForce);
        // Storage goes through a runtime request. The install permission is only handled on O and
        // later; on older versions nothing is done here.
        if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestStoragePermission(isForce);
        } else if (permission.equals(Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                requestInstallPermission();
            }
        }
    }

    /**
     * 检测是否分配到了读写SD卡的权限.
     *
     * @param isForce 是否强制升级
     */
    private void requestStoragePermission(boolean isForce) {
        // Below M, permissions are granted at install time, so the download starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            RxPermissions rxPermission = new RxPermissions(this);
            rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(this::handleStoragePermission,
                            err -> logPermissionError(err));
        } else {
            UpgradeManager.getInstance().startDownload(this);
        }
    }

    /**
     * Receives the request outcome: granted starts the download, and denied shows a dialog that
     * offers going to settings.
     */
    private void handleStoragePermission(Boolean granted) throws Exception {
        //分配了权限
        if (granted) {
            UpgradeManager.getInstance().startDownload(this);
            //没有分配权限
        } else {
            Utils.instance.showPermissionDialog(this,
                    getString(R.string.cannot_write_storage), getString(R.string.connot_write_storage_content),
                    getString(R.string.cancel), getString(R.string.goSetting));
        }
    }

    private static void logPermissionError(Throwable throwable) throws Exception {
        Log.e(logTag, throwable.toString());
    }

    /**
     * android O之后应用的升级权限要求
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private  void requestInstallPermission() {
        // Opens the unknown-sources settings for this package only. The return to this activity is
        // matched in onActivityResult by the request code.
        Uri packageUri = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        startActivityForResult(intent, unknownSourcesRequestCode);
    }

    /**
     * Clears the default title so that only the custom toolbar_title view shows the app name.
     */
    private void setupTitle() {
        setTitle("");
        ((TextView) rootView.findViewById(R.id.toolbar_title)).setText(R.string.app_name);
    }

    /**
     * 从安装未知来源应用的设置页返回时，根据是否已授权继续升级.
     *
     * @param requestCode 请求的代码
     * @param resultCode  返回的代码
     * @param data        返回的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not consulted. The grant is read again from the package manager, and
        // a toast is shown if it is still missing.
        if (requestCode == unknownSourcesRequestCode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (getPackageManager().canRequestPackageInstalls()) {
                    UpgradeManager.getInstance().startDownload(this);
                } else {
                    ToastUtil.show(this, "请先允许安装未知来源应用的权限！");
                }
            }
        }
    }

    /**
     * 点击返回按钮的时候进行的操作.
     */
    @Override
    public void onBackPressed() {
        // 拦截返回事件
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START);
            // Activity监听Fragment的Navigation
        } else if (backListener != null) {
            // The listener returns whether default back handling should also run. The drawer is
            // checked first, so an open drawer is always closed before the listener is consulted.
            boolean callSuper = backListener.onNavigationBack();
            if (callSuper) {
                super.onBackPressed();
            }
        } else {
            handleBackPress();
        }
    }


    /**
     * 准备创建右上角的选项.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Exactly one of the two message items is visible at a time; each is hidden whenever the
        // other is shown.
        if (hasUnread) {
            menu.findItem(R.id.media_unread_menu_item).setVisible(true);
            menu.findItem(R.id.media_route_menu_item).setVisible(false);
        } else {
            menu.findItem(R.id.media_unread_menu_item).setVisible(false);
            menu.findItem(R.id.media_route_menu_item).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * 拿到创建右上角选项的布局文件资源id，对右上角进行初始化.
     *
     * @param menu 菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    /**
     * Menu的点击事件.
     *
     * @param item 点击选项
     */
    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        int id = item.getItemId();
        // Both items open the message list, but only for a ready user. super is still called, and
        // its result is what gets returned.
        if ((id == R.id.media_unread_menu_item || id == R.id.media_route_menu_item) && UserStatus.isReady()) {
            startActivity(new Intent(this, MessageActivity.class));
        }
        boolean handled = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(handled));
        return handled;
    }

    @Override
    public void setNavigationBackListener(NavigationBackListener listener) {
        // Only one listener is held at a time; each call replaces the previous one, and null
        // restores the double-press exit.
        backListener = listener;
    }

    private Publisher createSessionExpiredFlow() {
        // The supplier defers building the error, so the sign-out side effects in
        // buildSessionExpiredError run when the flow is subscribed, not when it is created.
        return Flowable.error(this::buildSessionExpiredError);
    }

    private void initServiceSession() {
        // Gives ServiceCreator a factory whose flows always end in a session-expired error.
        ServiceCreator.setLoginServiceFactory(this::createSessionExpiredFlow);
    }

    /**
     * On the first call it closes this screen, reopens home, starts fast login, and clears the
     * ready flag, the jwt header, the fast-login flag and all cookies. Further calls before the
     * next login only return the error.
     */
    private Throwable buildSessionExpiredError() throws Exception {
        //如果当前的session过期了，并且页面没有登出过，这时候需要跳转到登陆界面，促使用用户重新登录
        if (!loggedIn) {
            loggedIn = true;
            finish();
            startActivity(createHomeIntent(this));
            FastLogin.startFastLogin(this);
            UserStatus.setReady(false);
            NetworkFactory.removeHeader("auth-jwt");
            Utils.instance.setFastLogin(false);
            OkCookieStore.getInstance().removeAllCookies();
        }
        return new Throwable(getString(R.string.session_expired));
    }

    private void toggleDrawer() {
        // Closes unless the drawer is locked open, and opens unless it is locked closed. For
        // example, a visible drawer locked open falls to the second branch and is asked to open
        // again.
        int mode = drawer_layout.getDrawerLockMode(GravityCompat.START);
        if (drawer_layout.isDrawerVisible(GravityCompat.START) && mode != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
            drawer_layout.closeDrawer(GravityCompat.START);
        } else if (mode != DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
            drawer_layout.openDrawer(GravityCompat.START);
        }
    }

    private void unlockDrawer() {
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    private void lockDrawer() {
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    private void setSwipeEnabled(boolean enabled) {
        // The resource flag can keep refresh disabled regardless of login state.
        swipeLayout.setEnabled(enabled && getResources().getBoolean(R.bool.borrower_config_is_swipe_enabled));
    }

    private void handleBackPress() {
        // A second press inside the window signs the user out locally: it clears the header,
        // cookies and ready flag, then finishes. A first press only arms the flag and shows a
        // toast.
        if (backPressedOnce) {
            NetworkFactory.removeHeader("auth-jwt");
            OkCookieStore.getInstance().removeAllCookies();
            UserStatus.setReady(false);
            finish();
            return;
        }
        backPressedOnce = true;
        ToastUtil.show(this, getString(R.string.pressMoreToExit), Toast.LENGTH_SHORT);
        // The Handler binds to the current looper (the main thread here) and runs the reset after
        // 2000 ms.
        new Handler().postDelayed(this::resetBackPressed, 2000);
    }

    private void resetBackPressed() {
        backPressedOnce = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads each time the screen becomes visible for a ready user, for example when
        // returning from another activity.
        started = true;
        if(UserStatus.isReady()) {
            refreshData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Prevents the deposit check from running while the screen is not visible.
        started = false;
    }

    @Override
    public void onDestroy() {
        // Releases the upgrade manager's hold on this activity before the base teardown.
        UpgradeManager.getInstance().release();
        super.onDestroy();
    }

    @Subscribe
    public void onSubscribe(Intent intent) {
        // Two kinds of events count as a login here: a login action, or a gesture or fingerprint
        // unlock.
        if ("com.solmero.android.common.ACTION_LOGGED_IN".equals(intent.getAction()) ||
                "com.solmero.android.protection.ACTION_UNLOCK_GESTURE_SUCCESS".equals(intent.getAction()) ||
                "com.solmero.android.protection.ACTION_UNLOCK_FINGERPRINT_SUCCESS".equals(intent.getAction())) {

            ToastUtil.show(this, "欢迎回来! ");
            unlockDrawer();
            setSwipeEnabled(true);

            // Stays empty when no user object exists, and is then passed on as is.
            String aid = "";
            if (UserStatus.getUser() != null) {
                aid = UserStatus.getUser().getAid();
            }
            setUserLoggedIn(aid);
            //重置充值检查信息
            depositCheckPending = true;
            // Reload runs after depositCheckPending is re-armed, so the load that finishes can
            // perform the deposit check.
            refreshData();
            if (UserStatus.getUser() != null) {
                DRAnalytics2.login(UserStatus.getUser().getAid());
            }

            //快速登录
            if (TextUtils.equals(
                    intent.getStringExtra("extra_send_from"),
                    "fastLogin")) {
                // Fast login reuses the jwt already held by UserStatus; every other path fetches a
                // fresh token.
                NetworkFactory.addHeader("auth-jwt", UserStatus.getJwtToken());
                Utils.instance.setFastLogin(true);
            } else {
                //常规登陆
                if ("com.solmero.android.common.ACTION_LOGGED_IN".equals(intent.getAction())) {
                    // Only a real login clears the fast-login flag; the unlock actions leave it as
                    // it was.
                    Utils.instance.setFastLogin(false);
                }
                fetchJwtToken();
            }

            DrProtection.handleAccountSwitch(this);
            checkIdDetails();
            checkUnreadMessages();

            //打点：登录
            DeviceFPUtil.uploadDeviceFingerprint("LOGIN");

            // Re-arms session-expired handling so that a later expiry signs the user out again.
            loggedIn = false;
            requestLocationPermission();
        } else if ("com.solmero.android.common.ACTION_LOGGED_OUT".equals(intent.getAction())) {
            DRAnalytics2.logout();
            ToastUtil.show(this, getString(R.string.logout_success));
            finish();
            Utils.instance.setFastLogin(false);
            // A copy of the home intent is started with CLEAR_TOP and NEW_TASK, so the home screen
            // opens in a new task after logout.
            Intent homeIntent = new Intent(createHomeIntent(this));
            //退出登录之后在新的task中打开首页
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
        } else if ("ACTION_RELOAD_CURRENT".equals(intent.getAction())) {
            // Fragments can post this action to force a full reload of loan and user data.
            refreshData();
        } else if ("ACTION_LETTER_UNREAD_CHANGED".equalsIgnoreCase(intent.getAction())) {
            checkUnreadMessages();
        }
    }

    private void checkIdDetails() {
        request("hasIdDetails",
                NetworkFactory.getRetrofit().create(VerifyRequest.class).queryIdCardDetails(),
                res -> handleIdVerify(res),
                err -> logIdCardError(err)
        );
    }

    /**
     * 处理身份验证，如果身份证已过期那么跳转到认证界面.
     */
    private void handleIdVerify(ContentWrapper<IDVerifyDetailEntity> res) throws Exception {
        IDVerifyDetailEntity idDetail = res.getContent();
        if (idDetail != null) {
            if (idDetail.isExpired()) {
                // An expired ID sends the user to the certificate screen; when the content is
                // null, nothing happens.
                this.startActivity(CertificateActivity.createIntent(MainActivity.this, true));
            } else {
                idDetail.isIdentityCardInfoComplete();
            }
        }
    }

    private static void logIdCardError(Throwable err) throws Exception {
        Log.e(logTag, err.getMessage(), err);
    }

    protected void refreshData() {
        //读取配置文件，是否为nba用户，如果为nba用户，那么请求借款信息
        if(getResources().getBoolean(R.bool.borrower_config_is_nba_type)) {
            Utils.instance.setLoanTypeIsNba(true);
            loadNbaSummary();
        } else {
            Utils.instance.setLoanTypeIsNba(false);
            loadLoanInfo();
        }
        // User info and coupon requests run alongside the loan chain and are not ordered with it.
        requestUserInfo();
    }

    protected void loadNbaSummary() {
        showLoading(true);
        // The token request is independent and is not awaited before the summary request goes out.
        fetchJwtToken();
        // Summary (NBA retrofit) goes through fetchCurrentLoan and then handleBorrowEntity. An
        // error in either request goes to onSummaryLoadError.
        addDisposable(ServiceCreator.createFlowableV3("requestSummary",
                BorrowApplication.Companion.getNbaRetrofit().create(NBABorrowerQueryRequest.class).requestSummary())
                .flatMap(this::fetchCurrentLoan)
                .subscribe((Consumer<ContentWrapper>) res -> handleBorrowEntity(res),
                        (Consumer<Throwable>) err -> onSummaryLoadError(err))
        );
    }

    /**
     * Utils类保存了使用所需的信息.
     */
    private Publisher fetchCurrentLoan(ContentWrapper<NBABorrowerSummaryEntity> res) throws Exception {
        // Copies the loan, credit and tag ids into Utils for other screens, updates the user's
        // name and phone if a user exists, and stores the summary before the current-loan request
        // is returned.
        NBABorrowerSummaryEntity borrowerSummary = res.getContent();
        Utils.instance.setLoanAppId(borrowerSummary.getLoanAppId());
        Utils.instance.setLoanId(borrowerSummary.getLoanId());
        Utils.instance.setCreditAppId(borrowerSummary.getCreditAppId());
        Utils.instance.setUserTag(borrowerSummary.getUserTag());
        if (UserStatus.getUser() != null) {
            UserStatus.getUser().setRealName(borrowerSummary.getName());
            UserStatus.getUser().setPhone(borrowerSummary.getCellphone());
        }
        summaryWrapper.setNbaSummary(borrowerSummary);
        // The second leg uses the regular retrofit, not the NBA one.
        return ServiceCreator.createFlowable("requestCurrent", retrofit.create(BorrowQueryRequest.class).requestCurrentLoan());
    }

    private void handleBorrowEntity(ContentWrapper<BorrowEntity> res) throws Exception {
        hideLoading(true);
        BorrowEntity borrowEntity = res.getContent();
        unlockDrawer();
        swipeLayout.finishRefresh();
        summaryWrapper.setBorrowEntity(borrowEntity);
        // The NBA path takes the bank account number and loanId from the wrapper. The regular path
        // uses the borrower entity's number and the loanAppId instead.
        checkDepositStatus(summaryWrapper.getBankAccountNum(), summaryWrapper.getLoanId());
        // Posting before the fragment swap lets subscribers see the new summary first.
        OttoBus.post(summaryWrapper);
        showContentFragment(chooseHomeFragment());
    }

    private void onSummaryLoadError(Throwable err) throws Exception {
        hideLoading(false);
        Log.e(logTag, err.getMessage(), err);
        swipeLayout.finishRefresh();
        ToastUtil.show(this, err.getMessage());
    }

    /**
     * Current loan, then borrower info through fetchBorrowerInfo, and finally handleBorrowerInfo.
     */
    protected void loadLoanInfo() {
        showLoading(true);
        fetchJwtToken();
        //获取借款信息
        addDisposable(ServiceCreator.createFlowable("requestLoanInfo",
                retrofit.create(BorrowQueryRequest.class).requestCurrentLoan())
            .flatMap(this::fetchBorrowerInfo)
            .subscribe((Consumer<ContentWrapper>) res -> handleBorrowerInfo(res),
                (Consumer<Throwable>) err -> onLoanInfoError(err))
        );
    }

    private Publisher fetchBorrowerInfo(ContentWrapper<BorrowEntity> res) throws Exception {
        hideLoading(false);
        // The loan is stored in the wrapper before the borrower request, so the wrapper keeps it
        // even if that second request fails.
        BorrowEntity borrowEntity = res.getContent();
        Utils.instance.setLoanAppId(borrowEntity.getLoanAppId());
        Utils.instance.setLoanId(borrowEntity.getApproveLoanId());
        summaryWrapper.setBorrowEntity(borrowEntity);
        Utils.instance.setMarketChannel(borrowEntity.getMarketChannel());
        return ServiceCreator.createFlowable("requestBorrowerInfo", retrofit.create(BorrowQueryRequest.class).getBorrowerInfo());
    }

    private void handleBorrowerInfo(ContentWrapper<BorrowerInfoEntity> res) throws Exception {
        hideLoading(false);
        BorrowerInfoEntity entity = res.getContent();

        if (UserStatus.getUser() != null) {
            UserStatus.getUser().setRealName(entity.getName());
            UserStatus.getUser().setPhone(entity.getCellphone());
        }

        // The scroll helper is reset only when the borrower has a non-empty name.
        if (!TextUtils.isEmpty(entity.getName())) {
            drawerScrollHelper.reset();
        }

        swipeLayout.finishRefresh();
        summaryWrapper.setUloanBorrowerInfo(entity);

        checkDepositStatus(entity.getBankAccountNum(), summaryWrapper.getLoanAppId());
        OttoBus.post(summaryWrapper);
        // Both the wrapper and the raw entity are posted; Otto delivers each to the subscribers of
        // its type.
        OttoBus.post(entity);
        showContentFragment(chooseHomeFragment());

    }

    private void onLoanInfoError(Throwable err) throws Exception {
        hideLoading(false);
        swipeLayout.finishRefresh();
        ToastUtil.show(this, err.getMessage());
    }

    private void requestUserInfo() {
        request("requestIdentityInfo",
            retrofit.create(BorrowQueryRequest.class).getIdentityInfo(),
            res -> handleIdentityInfo(res),
            err -> onIdentityError(err)
        );

        // Coupons always come from the NBA retrofit, whichever loan type is active.
        addDisposable(ServiceCreator.createFlowableV3("reqeustCouponInfo",
            BorrowApplication.Companion.getNbaRetrofit().create(CouponListRequest.class).getAvailableCoupons())
            .subscribe(res -> handleCouponList(res), err -> onCouponError(err))
        );
    }

    private static void handleIdentityInfo(ContentWrapper res) throws Exception {
        // Posts the content as it is; subscribers are chosen by its runtime type.
        OttoBus.post(res.getContent());
    }

    private void onIdentityError(Throwable err) throws Exception {
        ToastUtil.show(this, err.getMessage());
    }

    private static void handleCouponList(ContentWrapper<CouponListEntity> res) throws Exception {
        // setPrimaryCoupon is called even with null content, but only non-null content is posted.
        CouponsHelper.setPrimaryCoupon(res.getContent());
        if (res.getContent() != null) {
            OttoBus.post(res.getContent());
        }
    }

    private void onCouponError(Throwable err) throws Exception {
        ToastUtil.show(this, err.getMessage());
    }

    protected void fetchJwtToken() {
        // Only a success callback is passed; the token is fetched from the auth server's jwt query
        // endpoint built by AuthUrlBuilder.
        request("requestJwtToken",
            NetworkFactory.getRetrofit().create(SignRequest.class)
                .getJwtToken(AuthUrlBuilder.buildUrl("auth-server/api/jwt/sso/query")),
            res -> saveJwtToken(res));
    }

    private static void saveJwtToken(ContentWrapper<JwtTokenEntity> res) throws Exception {
        // The token is kept both for the current session and for the next fast login.
        String token = res.getContent().getAuthenticationJwt();
        UserStatus.setJwtToken(token);
        //save token to fast login
        FastLogin.saveLastToken(token);
    }

    private Fragment chooseHomeFragment() {
        Fragment frag;

        // An empty loan status means there is no current loan. NBA users get NbaMainFragment, a
        // borrower with a real name gets CreateLoanFragment, and anything else gets the configured
        // main fragment.
        if (TextUtils.isEmpty(summaryWrapper.getStatus())) {
            if(isNbaType()) {
                frag = new NbaMainFragment();
            }
            else if (!TextUtils.isEmpty(summaryWrapper.getName())) {
                frag = CreateLoanFragment.newInstance(summaryWrapper.getName(), summaryWrapper.getGender());
            } else {
                frag = createMainFragment();
            }
        } else if (summaryWrapper.getStatus().equals("L_APPLY")) {
            if(isNbaType()) {
                frag = LoanProgressFragment.newInstance(summaryWrapper.getPercent(), summaryWrapper.getLoanType());
            } else {
                frag = LoanApplyFragment.newInstance(summaryWrapper.getName(), summaryWrapper.getGender());
            }
        } else if (summaryWrapper.getStatus().equals("L_APPROVE")) {
            frag = LoanReviewFragment.newInstance();
        } else if (summaryWrapper.getStatus().equals("L_ERROR") || summaryWrapper.getStatus().equals("L_CLOSE")) {
            String subStatus = summaryWrapper.getSubStatus();
            // REJECTED is shown only when isDisplay is true, and SETTLED only until its page has
            // been seen for this loanAppId. Everything else falls back exactly like the no-loan
            // case.
            if (TextUtils.equals(subStatus, "REJECTED") && summaryWrapper.isDisplay()) {
                frag = LoanRejectFragment.newInstance();
            } else if (TextUtils.equals(subStatus, "SETTLED") && !Utils.instance.isLoanSettledDisplayed(summaryWrapper.getLoanAppId())) {    //结清且没看过页面
                frag = LoanSettledFragment.newInstance();
            } else {
                if(isNbaType()) {
                    frag = new NbaMainFragment();
                }
                else if (!TextUtils.isEmpty(summaryWrapper.getName())) {
                    frag = CreateLoanFragment.newInstance(summaryWrapper.getName(), summaryWrapper.getGender());
                } else {
                    frag = createMainFragment();
                }
            }
        } else if (summaryWrapper.getStatus().equals("L_INCREASE_CREDIT")) {
            frag = LoanIncreaseCreditFragment.newInstance();
        } else if (summaryWrapper.getStatus().equals("L_CONTRACT")) {
            frag = new LoanWithdrawFragment();
        } else if (summaryWrapper.getStatus().equals("L_ISSUE")) {
            if (TextUtils.equals(summaryWrapper.getSubStatus(), "ISSUED")) {
                //在一天之内则显示提现成功
                if (Utils.instance.isWithinOneDay(summaryWrapper.getLoanStartDate())) {
                    frag = LoanIssueSuccessFragment.newInstance();
                }
                //超过一天则显示已还款的界面
                else {
                    frag = LoanRepaymentFragment.newInstance();
                }
            }
            else if (TextUtils.equals(summaryWrapper.getSubStatus(), "ISSUE_FAILED_INVALID_BANKCARD")) {
                // The invalid-bankcard failure has its own page; any other sub-status in L_ISSUE
                // shows the issuing page.
                frag = LoanIssueFailFragment.newInstance();
            }
            else {
                frag = LoanIssuingFragment.newInstance();
            }
        } else if (summaryWrapper.getStatus().equals("L_CONFIRMING_LOAN")) {
            if(isNbaType()) {
                frag = NbaLoanConfirmFragment.newInstance();
            }
            else if (ABTestHelper.isUsingNewIncreaseCredit(this, "" + summaryWrapper.getLoanAppId())) {
                frag = LoanConfirmBFragment.newInstance();
            } else {
                frag = LoanConfirmFragment.newInstance();
            }
            // The approval dialog is shown once per loanAppId and is marked as shown right away,
            // so later refreshes with the same status skip it.
            if (!Utils.instance.isLoanReviewSuccessDialogDisplayed(summaryWrapper.getLoanAppId())) {
                LoanReviewPassDialogFragment f = new LoanReviewPassDialogFragment();
                FragmentManager fm = getSupportFragmentManager();
                f.show(fm, "LoanReviewPassDialogFragment");
                if (VdsAgent.isRightClass("com/solmero/android/borrow/ui/dialog/LoanReviewPassDialogFragment",
                        "show", "(Landroid/support/v4/app/FragmentManager;Ljava/lang/String;)V",
                        "android/support/v4/app/DialogFragment")) {
                    VdsAgent.showDialogFragment(f, fm, "LoanReviewPassDialogFragment");
                }
                Utils.instance.setLoanReviewSuccessDialogDisplayed(summaryWrapper.getLoanAppId(), true);
            }
        } else if(summaryWrapper.getStatus().equals("L_PREPARING_FUND")) {
            if(isNbaType()) {
                frag = new NbaLoanPrepareFundFragment();
            }
            else {
                frag = new LoanPrepareFundFragment();
            }
        } else {
            // Any status not listed above falls back to the main fragment for the active loan
            // type.
            if(isNbaType()) {
                frag = new NbaMainFragment();
            }
            else {
                frag = createMainFragment();
            }
        }
        return frag;
    }

    private void showContentFragment(Fragment frag) {
        if(frag == null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The replacement is skipped when a fragment of the same class is already there. Example:
        // a refresh that again yields CreateLoanFragment keeps the old instance, and the new name
        // and gender arguments are not applied.
        if (fragmentManager.findFragmentByTag(frag.getClass().getName()) == null) {
            fragmentManager.beginTransaction()
                .replace(R.id.frameLayoutContentMain, frag, frag.getClass().getName())
                .commitAllowingStateLoss();
            updateBackground(frag);
        }
    }

    /**
     * NbaMainFragment gets its own header image; every other fragment gets the default top image.
     */
    private void updateBackground(Fragment frag) {
        if (frag != null) {
            if (frag instanceof NbaMainFragment) {
                imageView2.setImageResource(R.drawable.bg_certificate);
            } else {
                imageView2.setImageResource(R.drawable.bg_main_top);
            }
        }
    }

    /**
     * initView and setupToolbar use these views, so they must be bound before initView runs.
     */
    @Res
    private DrawerLayout drawer_layout;

    @Res
    private ImageView imageView2;

    @Res
    private SmartRefreshLayout swipeLayout;

    @Override
    public BorrowSummaryWrapper getBorrowSummary() {
        return summaryWrapper;
    }

    private void loadOptionData() {
        // Each option set loads with this activity as context; then the A/B breakers are fetched.
        JobCategory cat = new JobCategory();
        cat.loadOptions(this);

        MarriageStatus marStat = new MarriageStatus();
        marStat.loadOptions(this);

        Education edu = new Education();
        edu.loadOptions(this);

        LoanPurpose lp = new LoanPurpose();
        lp.loadOptions(this);

        AnnualIncomeOption ai = new AnnualIncomeOption();
        ai.loadOptions(this);

        AccountNatureOption an = new AccountNatureOption();
        an.loadOptions(this);

        JobNatureOption jn = new JobNatureOption();
        jn.loadOptions(this);

        RepaymentOriginOption ro = new RepaymentOriginOption();
        ro.loadOptions(this);

        ABTestHelper.fetchBreakers(this);
    }

    protected Fragment createMainFragment() {
        // Reads the resource flag directly, while isNbaType reads the Utils flag that refreshData
        // copies from that same resource.
        if(getResources().getBoolean(R.bool.borrower_config_is_nba_type)) {
            return new NbaMainFragment();
        }
        else {
            return new MainFragment();
        }
    }

    protected boolean isNbaType() {
        // Reflects the value last set by refreshData; before the first refresh it is whatever
        // Utils already holds.
        return Utils.instance.isLoanTypeNba();
    }

    private void setUserLoggedIn(String aid) {
        // Uses the application context and the given aid, which is empty until login.
        ShumengUtils.fetchShumengIdAsync(getApplicationContext(), aid);
    }

    /**
     * 拿到地理位置权限相关.
     */
    public void requestLocationPermission(){
        RxPermissions rxPermission = new RxPermissions(this);
        // requestEach emits one result per permission, so onLocationPermission may run up to three
        // times. Each granted result requests a location upload.
        rxPermission
                .requestEach(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE)
                .subscribe(this::onLocationPermission);
    }

    private void onLocationPermission(Permission permission)throws Exception{
        // Denied results are ignored; nothing is shown to the user.
        if(permission.granted){
            LocationUtils.requestLocationUpload(this,"LOGIN");
        }
    }

}
