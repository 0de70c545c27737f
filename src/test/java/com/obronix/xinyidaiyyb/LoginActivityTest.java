/*
 * Tests both login modes. SMS mode needs a valid mobile and image captcha to request a code, then
 * counts down on the get-code button before a retry. Password mode shows the server's message on a
 * wrong password. Each form refuses missing or malformed fields in a fixed order, and a wrong
 * captcha reloads the image and clears its field.
 */
package com.obronix.xinyidaiyyb;

import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obronix.xinyidaiyyb.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void smsCodeCountsDownAndLogsIn() throws Exception {
        String mobile = "13700000101";
        server.addCustomer(mobile, "secret123");
        LoginActivity login = open(LoginActivity.class, null);
        awaitCaptcha(login.findViewById(R.id.iv_code_1), null);
        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_img_code_1, server.imageCode());
        click(login, R.id.tv_code);
        awaitToast("短信已发送,请注意查收");
        TextView getCode = login.findViewById(R.id.tv_code);
        // While counting down, the button text ends with a seconds suffix and the button cannot be
        // clicked.
        await(() -> getCode.getText().toString().endsWith("s"));
        assertFalse(getCode.isClickable());
        // Advancing the main looper's clock by 61 seconds runs the whole countdown without real
        // waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新获取", getCode.getText().toString());
        assertTrue(getCode.isClickable());

        // The code sent before the countdown ended still logs in.
        type(login, R.id.et_code, server.smsCode(mobile));
        click(login, R.id.btn_login);
        awaitLoggedIn(mobile);
        assertTrue(login.isFinishing());
    }

    @Test
    public void passwordModeShowsServerMessageThenLogsIn() throws Exception {
        String mobile = "13700000102";
        server.addCustomer(mobile, "secret123");
        LoginActivity login = open(LoginActivity.class, null);
        // Switches to password mode, which has its own mobile and password fields.
        click(login, R.id.tv_login);
        type(login, R.id.et_login_mobile, mobile);
        type(login, R.id.et_login_code, "wrong123");
        click(login, R.id.btn_login);
        // A wrong password shows the server's message and keeps the screen open.
        awaitToast("手机号或密码错误");
        assertFalse(login.isFinishing());

        type(login, R.id.et_login_code, "secret123");
        click(login, R.id.btn_login);
        awaitLoggedIn(mobile);
        assertTrue(login.isFinishing());
    }

    @Test
    public void missingFieldsAreRefused() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        // The mobile is checked first, then its format, then the image code, and each click
        // reports only the first failure.
        click(login, R.id.tv_code);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_mobile, "2370000010");
        click(login, R.id.tv_code);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_mobile, "13700000101");
        click(login, R.id.tv_code);
        assertEquals("请输入图形验证码", ShadowToast.getTextOfLatestToast());
        // With a valid mobile, login asks for the SMS code; clearing the mobile makes it ask for
        // the mobile again, so the mobile is checked before the code.
        click(login, R.id.btn_login);
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_mobile, "");
        click(login, R.id.btn_login);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        click(login, R.id.tv_login);
        // In password mode an empty mobile gets the format message with a trailing "!", not the
        // empty-mobile one.
        click(login, R.id.btn_login);
        assertEquals("请输入正确的手机号!", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_login_mobile, "13700000101");
        click(login, R.id.btn_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Five characters is one short of the 6-character minimum.
        type(login, R.id.et_login_code, "12345");
        click(login, R.id.btn_login);
        assertEquals("请输入长度6-18位的密码", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongImageCodeLoadsNewCaptchaAndUnregisteredMobileIsRefused() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        ImageView captcha = login.findViewById(R.id.iv_code_1);
        Drawable first = awaitCaptcha(captcha, null);
        type(login, R.id.et_mobile, "13700000103");
        type(login, R.id.et_img_code_1, "abcd");
        click(login, R.id.tv_code);
        // A different captcha image replaces the first and the typed code is cleared, so a new
        // code must be entered.
        awaitToast("图形验证码错误或已过期");
        awaitCaptcha(captcha, first);
        assertEquals("", ((EditText) login.findViewById(R.id.et_img_code_1)).getText().toString());

        type(login, R.id.et_img_code_1, server.imageCode());
        click(login, R.id.tv_code);
        // The get-code button stays clickable because no countdown starts when the mobile is
        // refused.
        awaitToast("该手机号未注册");
        assertTrue(login.findViewById(R.id.tv_code).isClickable());
    }
}
