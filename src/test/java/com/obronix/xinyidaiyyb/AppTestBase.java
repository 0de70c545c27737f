package com.obronix.xinyidaiyyb;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.obronix.xinyidaiyyb.activity.LoginActivity;
import com.obronix.xinyidaiyyb.bean.GloData;
import com.obronix.xinyidaiyyb.stub.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the server stand-in behind the JVM's proxy setting, and waiting for the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = StubServer.start();
        }
        server.useAsProxy();
    }

    @Before
    public void loggedOut() {
        GloData.setCustomerDTO(null);
        GloData.setNum(0);
    }

    /** Runs the main looper (where the answers land) until the condition holds; fails after 10 s. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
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
                Intent next = shadowOf(activity).peekNextStartedActivity();
                return next != null && started.getName().equals(next.getComponent().getClassName());
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in with mobile and password through the login screen, as a user does. */
    protected static void login(String mobile) throws Exception {
        server.addCustomer(mobile, "secret123");
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.tv_login);
        type(login, R.id.et_login_mobile, mobile);
        type(login, R.id.et_login_code, "secret123");
        click(login, R.id.btn_login);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GloData.getCustomerDTO() != null;
            }
        });
    }
}
