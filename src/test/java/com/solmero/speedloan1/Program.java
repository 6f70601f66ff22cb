package com.solmero.speedloan1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.solmero.android.drevent.service.EventService;
import com.solmero.android.drsocket.service.SocketService;
import com.solmero.android.foxtalk.ChatFileProvider;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stub.backend.Backend;

/**
 * The program as Android would run it, under Robolectric: the backend stand-in, the manifest's Application, the
 * activity an intent resolves to, and the activities they start, finish and answer (a back stack), with the main
 * looper and real time running. Robolectric's WebView shows no page, so Program is also the browser of the pages on
 * screen: it loads each page from the stand-in, tells the page clients, and runs the bridge calls the page makes
 * when it has loaded (WebViewJavascriptBridge.callHandler('name', 'literal data')). Used by Start and the tests.
 */
public final class Program {
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private static final Pattern LOAD_CALL = Pattern.compile("callHandler\\('(\\w+)', '([^']*)'\\)");
    private static final Pattern TITLE = Pattern.compile("<title>([^<]*)</title>");

    private final List<Entry> stack = new ArrayList<>();
    /** What the app started that no activity of its own answers (dialer, mail, pickers, browsers). */
    private final List<ShadowActivity.IntentForResult> outside = new ArrayList<>();
    /** The page each WebView on screen was last given. */
    private final Map<WebView, String> pages = new WeakHashMap<>();

    private Program() {
    }

    /** Starts the backend stand-in and launches the intent, or the manifest's LAUNCHER activity when it is null. */
    public static Program start(Intent intent) {
        try {
            Backend.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        host(RuntimeEnvironment.getApplication());
        Program program = new Program();
        program.launch(intent != null ? intent : launcherIntent(), -1);
        return program;
    }

    /**
     * What Android does for the manifest and Robolectric leaves out: the services that the app binds (the chat's
     * socket and event services) are created and handed to bindService, and the chat's file provider is created.
     */
    private static void host(Application app) {
        for (Class<? extends Service> type : List.of(SocketService.class, EventService.class)) {
            Intent intent = new Intent(app, type);
            if (app.getPackageManager().resolveService(intent, 0) != null) {
                Service service = Robolectric.buildService(type, intent).create().get();
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type),
                        service.onBind(intent));
            }
        }
        ProviderInfo chatFiles = app.getPackageManager().resolveContentProvider(app.getPackageName()
                + ".drchat.fileprovider", PackageManager.GET_META_DATA);
        if (chatFiles != null) {
            try {
                // a new process: FileProvider keeps the paths of an earlier test's data folder otherwise
                Field paths = FileProvider.class.getDeclaredField("sCache");
                paths.setAccessible(true);
                ((Map<?, ?>) paths.get(null)).clear();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            Robolectric.buildContentProvider(ChatFileProvider.class).create(chatFiles);
        }
    }

    /** An activity class name, or a link: a VIEW intent, or the router's action when no activity views it. */
    public static Intent intentFor(String arg) {
        if (!arg.contains(":")) {
            return new Intent().setClassName(RuntimeEnvironment.getApplication(), arg);
        }
        Uri uri = Uri.parse(arg);
        Intent view = new Intent(Intent.ACTION_VIEW, uri);
        if (resolve(view) != null) {
            return view;
        }
        Intent router = new Intent("android.intent.action.drrouter", uri).putExtra("extra_uri", arg);
        for (String name : uri.getQueryParameterNames()) {
            router.putExtra(name, uri.getQueryParameter(name));
        }
        return router;
    }

    private static Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return main;
    }

    private static String resolve(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        return found.isEmpty() ? null : found.get(0).activityInfo.name;
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent, int requestCode) {
        String name = resolve(intent);
        if (name == null) {
            throw new IllegalArgumentException("no activity for " + intent);
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        if (deliverToOpen(name, intent)) {
            return;
        }
        Activity below = top();
        if (below != null) {
            current().controller.pause();
        }
        stack.add(new Entry(Robolectric.buildActivity(type, intent).setup(), requestCode));
        if (below != null && !below.isFinishing()) {
            stack.get(stack.size() - 2).controller.stop();
        }
    }

    /**
     * A singleTask activity already open, or a singleTop one on top, gets the intent (onNewIntent) instead of a new
     * instance, and the activities above it finish.
     */
    private boolean deliverToOpen(String name, Intent intent) {
        int mode;
        try {
            mode = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), name), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (entry.controller.get().getClass().getName().equals(name) && (mode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || mode == ActivityInfo.LAUNCH_SINGLE_TOP && i == stack.size() - 1)) {
                for (int j = stack.size() - 1; j > i; j--) {
                    stack.get(j).controller.get().finish();
                }
                entry.controller.newIntent(intent);
                return true;
            }
        }
        return false;
    }

    private Entry current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** The activity on top, or null once the last one has finished. */
    public Activity top() {
        Entry entry = current();
        return entry == null ? null : entry.controller.get();
    }

    /** Lets the program run for this long: the main looper, background threads and the backend. */
    public Program run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
        return this;
    }

    /** Runs until the condition holds (15 s at most). */
    public Program until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (last toast: " + ShadowToast.getTextOfLatestToast() + "); on screen:\n" + screen());
            }
            step();
        }
        return this;
    }

    /** Runs until an activity of this class is on top, and returns it. */
    public <T extends Activity> T until(Class<T> type) {
        until(type.getSimpleName(), () -> type.isInstance(top()));
        return type.cast(top());
    }

    private void step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        follow();
        loadPages();
    }

    private void loadPages() {
        Activity top = top();
        if (top != null) {
            loadPages(top.getWindow().getDecorView());
        }
    }

    private void loadPages(View view) {
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            String url = web.getUrl();
            if (url != null && url.startsWith("http") && !url.equals(pages.get(web))) {
                pages.put(web, url);
                load(web, url);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                loadPages(group.getChildAt(i));
            }
        }
    }

    /** What the browser does with a page: fetches it, tells the page clients, runs the calls it makes on load. */
    private static void load(WebView web, String url) {
        String html = fetch(url);
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        client.onPageStarted(web, url, null);
        if (chrome != null) {
            chrome.onProgressChanged(web, 100);
            Matcher title = TITLE.matcher(html);
            if (title.find()) {
                chrome.onReceivedTitle(web, title.group(1));
            }
        }
        client.onPageFinished(web, url);
        JSONArray calls = new JSONArray();
        Matcher call = LOAD_CALL.matcher(html);
        while (call.find()) {
            calls.put(message(call.group(1), call.group(2)));
        }
        if (calls.length() > 0) {
            send(web, calls);
        }
    }

    private static JSONObject message(String handler, String data) {
        try {
            return new JSONObject().put("handlerName", handler).put("data", data);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A call from the page to the app's bridge handler, as the page's bridge sends it. */
    public static void callFromPage(WebView web, String handler, String data) {
        send(web, new JSONArray().put(message(handler, data)));
    }

    private static void send(WebView web, JSONArray messages) {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "yy://return/" + Uri.encode(messages.toString()));
    }

    /** Where a request to the backend stand-in leads: the Location it answers (redirects are not followed). */
    public static String location(String method, String url) throws IOException {
        try (Response response = new OkHttpClient.Builder().followRedirects(false).build().newCall(new Request.Builder().url(url)
                .method(method, "POST".equals(method) ? RequestBody.create(null, new byte[0]) : null).build()).execute()) {
            return response.header("Location");
        }
    }

    private static String fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(HostMap.local(url)).openConnection();
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            try (InputStream body = in) {
                return body == null ? "" : new String(body.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return "";
        }
    }

    /** The first WebView on the top screen. */
    public WebView webView() {
        return find(top().getWindow().getDecorView(), WebView.class);
    }

    /** The first view of this class on the top screen. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts what the activities started, and closes what finished, handing results back. */
    private void follow() {
        for (boolean changed = true; changed; ) {
            changed = false;
            Activity top = top();
            if (top == null) {
                return;
            }
            ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
            if (started != null) {
                String name = resolve(started.intent);
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                    // the system's permission dialog: the test grants or denies through the shadows
                } else if (name != null) {
                    launch(started.intent, started.requestCode);
                } else {
                    outside.add(started);
                }
                changed = true;
                continue;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry entry = stack.get(i);
                Activity activity = entry.controller.get();
                if (!activity.isFinishing()) {
                    continue;
                }
                boolean wasTop = i == stack.size() - 1;
                if (wasTop) {
                    entry.controller.pause();
                }
                entry.controller.stop().destroy();
                stack.remove(i);
                if (wasTop && current() != null) {
                    Activity back = top();
                    if (entry.requestCode >= 0) {
                        shadowOf(back).callOnActivityResult(entry.requestCode, shadowOf(activity).getResultCode(),
                                shadowOf(activity).getResultIntent());
                    }
                    current().controller.restart().resume();
                }
                changed = true;
                break;
            }
        }
    }

    /** The next intent the app started for another app; fails when there is none. */
    public ShadowActivity.IntentForResult outside() {
        follow();
        if (outside.isEmpty()) {
            throw new AssertionError("nothing was started outside the app");
        }
        return outside.remove(0);
    }

    public ShadowActivity.IntentForResult outsideOrNull() {
        follow();
        return outside.isEmpty() ? null : outside.remove(0);
    }

    /** The other app's answer to the top activity. */
    public void answer(ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        shadowOf(top()).callOnActivityResult(started.requestCode, resultCode, data);
        follow();
    }

    /** Presses back on the top activity. */
    public Program back() {
        top().onBackPressed();
        follow();
        return this;
    }

    /** Destroys every activity still open (the shell keeps its home page in static fields until then). */
    public void close() {
        for (boolean top = true; !stack.isEmpty(); top = false) {
            Entry entry = stack.remove(stack.size() - 1);
            // the activities below the top are stopped already
            (top ? entry.controller.pause().stop() : entry.controller).destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The top activity and each visible view: id name, class and text; then the activities under it, the same way. */
    public String screen() {
        if (top() == null) {
            return "(no activity: the program has finished)\n";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).controller.get();
            sb.append(i < stack.size() - 1 ? "under it: " : "").append(activity.getClass().getName()).append('\n');
            describe(activity.getWindow().getDecorView(), 1, sb);
        }
        return sb.toString();
    }

    private static void describe(View view, int depth, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "-";
        if (view.getId() != View.NO_ID) {
            try {
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = "#" + Integer.toHexString(view.getId());
            }
        }
        sb.append("  ".repeat(depth)).append(id).append(' ').append(view.getClass().getSimpleName());
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof WebView && ((WebView) view).getUrl() != null) {
            sb.append(" <").append(((WebView) view).getUrl()).append('>');
        }
        sb.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth + 1, sb);
            }
        }
    }

    /** Draws the top activity's window into a PNG file. */
    public File png(File file) throws IOException {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
