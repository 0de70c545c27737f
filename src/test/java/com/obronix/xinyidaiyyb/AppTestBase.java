package com.obronix.xinyidaiyyb;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obronix.xinyidaiyyb.activity.LoginActivity;
import com.obronix.xinyidaiyyb.bean.GloData;
import com.obronix.xinyidaiyyb.pull.XListView;
import com.obronix.xinyidaiyyb.stub.StubServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the server stand-in behind the JVM's proxy setting, and waiting for the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        // The server starts once per JVM and is shared by all test classes. Each class points the
        // JVM proxy at it again, which the client picks up through default proxy selection.
        if (server == null) {
            server = StubServer.start();
        }
        server.useAsProxy();
    }

    /** Logged out, and in touch mode as on a phone (XListView pulls only at the top of the list). */
    @Before
    public void loggedOut() {
        // Global login state is reset so that tests do not depend on each other.
        GloData.setCustomerDTO(null);
        GloData.setNum(0);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /** Runs the main looper (where the answers land) until the condition holds; fails after 10 s. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Answers are posted to the main looper, so it must be idled. The requests themselves
            // run on other threads, hence the sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The timeout is checked after the condition, so a condition that holds on the last
            // pass still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Waits until the newest toast says text. */
    protected static void awaitToast(final String text) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits until activity started an activity of the given class, and returns its intent. */
    protected static Intent awaitStarted(final Activity activity, final Class<?> started) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued, so only a match is taken off below. Another
                // activity started earlier stays at the head and blocks the match until the
                // timeout.
                Intent next = shadowOf(activity).peekNextStartedActivity();
                return next != null && started.getName().equals(next.getComponent().getClassName());
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick returns true only when a listener is attached, so a view without a handler
        // fails here. The idle then runs whatever the click posted.
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds a customer with the password secret123 and logs in as it. */
    protected static void login(String mobile) throws Exception {
        server.addCustomer(mobile, "secret123");
        login(mobile, "secret123");
    }

    /** Logs in with mobile and password through the login screen, as a user does. */
    protected static void login(String mobile, String password) throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.tv_login);
        type(login, R.id.et_login_mobile, mobile);
        type(login, R.id.et_login_code, password);
        click(login, R.id.btn_login);
        awaitLoggedIn(mobile);
    }

    protected static void awaitLoggedIn(String mobile) throws Exception {
        await(() -> GloData.getCustomerDTO() != null);
        assertEquals(mobile, GloData.getCustomerDTO().getMobile());
    }

    /** Waits until view shows a captcha other than old and the layout's placeholder; returns it. */
    protected static Drawable awaitCaptcha(ImageView view, Drawable old) throws Exception {
        Drawable.ConstantState placeholder = view.getContext().getDrawable(R.drawable.load_ing_long).getConstantState();
        // Drawables loaded from the same resource share a ConstantState, so comparing states tells
        // the placeholder apart from a loaded captcha.
        await(() -> view.getDrawable() != old && view.getDrawable().getConstantState() != placeholder);
        return view.getDrawable();
    }

    /** The view of the activity's fragment of the given class (e.g. a HomeActivity tab). */
    protected static View fragmentView(Activity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The text of the TextView id in the list's row at position (as its adapter builds the row). */
    protected static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The number of items an XListView shows (its adapter's rows without the header and the footer). */
    protected static int items(XListView list) {
        // getCount includes the header and the footer, one each: a count of 12 means 10 items.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Pulls the XListView down past its refresh height, lets go, and waits until the refresh is answered. The list
     * must be at its top as on a phone, in touch mode.
     */
    protected static void pullToRefresh(XListView list) throws Exception {
        assertTrue("open the screen in touch mode", list.isInTouchMode());
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // A 400 px downward move grows the header by 400 / 1.8, about 222 px. That passes the 60
        // dp trigger up to density 3 (180 px).
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 400, 0));
        // The busy text must show right after release, proving the refresh started. Then the wait
        // lasts until stopRefresh restores the idle text.
        awaitText(list, R.id.xlistview_header_text, "正在刷新...", "下拉刷新");
    }

    /** Taps the XListView's footer (load more) and waits until the next page is answered. */
    protected static void loadMore(XListView list) throws Exception {
        // The click counts even on a hidden footer, but with loading disabled the busy-text check
        // below fails.
        assertTrue(list.findViewById(R.id.xlistview_footer_text).performClick());
        awaitText(list, R.id.xlistview_footer_text, "正在加载...", "查看更多");
    }

    private static void awaitText(View list, int id, String busy, String done) throws Exception {
        TextView text = (TextView) list.findViewById(id);
        // The busy text is checked at once, so a request that never started fails the test instead
        // of passing at once.
        assertTrue(busy.equals(text.getText().toString()));
        await(() -> done.equals(text.getText().toString()));
    }
}
