/*
 * Covers registration, reached from the login screen's title button. The screen loads a captcha
 * and sends an SMS code once a mobile and the image code are given. Registering then logs the user
 * in and finishes both the register screen and the login screen. The input checks run in a fixed
 * order, each reported by a toast, and a mobile already on the server is refused when the code is
 * sent. The server helper supplies the current image and SMS codes.
 */
package com.obronix.xinyidaiyyb;

import android.content.Intent;
import android.widget.TextView;

import com.obronix.xinyidaiyyb.activity.LoginActivity;
import com.obronix.xinyidaiyyb.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RegisterActivityTest extends AppTestBase {

    @Test
    public void registerFromLoginLogsInAndClosesBothScreens() throws Exception {
        String mobile = "13700000201";
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.tv_right);
        Intent intent = awaitStarted(login, RegisterActivity.class);
        // The activity is built from the intent that login started, so it gets the same extras
        // login passed.
        RegisterActivity register = open(RegisterActivity.class, intent);
        // The captcha must be shown before server.imageCode() is read, so the code typed matches
        // the image on screen.
        awaitCaptcha(register.findViewById(R.id.iv_code), null);
        type(register, R.id.et_mobile, mobile);
        type(register, R.id.et_img_code, server.imageCode());
        click(register, R.id.tv_code);
        awaitToast("短信已发送,请注意查收");
        // After a send, the code button shows a countdown whose text ends in "s".
        assertTrue(((TextView) register.findViewById(R.id.tv_code)).getText().toString().endsWith("s"));

        type(register, R.id.et_pwd, "newpass1");
        type(register, R.id.et_code, server.smsCode(mobile));
        click(register, R.id.btn_register);
        awaitLoggedIn(mobile);
        assertEquals("恭喜您,注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(mobile, server.customerField(mobile, "mobile"));
        assertTrue(register.isFinishing());
        // The static LoginActivity.loginActivity is finished by the register screen too, so the
        // user does not land back on login.
        assertTrue(LoginActivity.loginActivity.isFinishing());
    }

    @Test
    public void missingFieldsAreRefused() {
        RegisterActivity register = open(RegisterActivity.class, null);
        // The send-code check runs in this order: mobile present, image code present, then mobile
        // format. The ten-digit "2370000020" passes the first check but is refused only once the
        // image code is filled in.
        click(register, R.id.tv_code);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_mobile, "2370000020");
        click(register, R.id.tv_code);
        assertEquals("请输入图形验证码", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_img_code, "1234");
        click(register, R.id.tv_code);
        assertEquals("请输入正确的手机号!", ShadowToast.getTextOfLatestToast());

        // The register button has its own chain of checks: mobile present, mobile format, password
        // present, password length 6-18 (5 characters are refused, 6 pass), then SMS code. Its
        // format toast differs from the send-code one, as it has no "!".
        type(register, R.id.et_mobile, "");
        click(register, R.id.btn_register);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_mobile, "1370000020");
        click(register, R.id.btn_register);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_mobile, "13700000201");
        click(register, R.id.btn_register);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_pwd, "12345");
        click(register, R.id.btn_register);
        assertEquals("请输入长度6-18位的密码", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_pwd, "123456");
        click(register, R.id.btn_register);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
    }

    @Test
    public void registeredMobileIsRefusedAtSendCode() throws Exception {
        String mobile = "13700000202";
        // The customer is added straight to the server, so the mobile already exists before the
        // screen opens.
        server.addCustomer(mobile, "secret123");
        RegisterActivity register = open(RegisterActivity.class, null);
        awaitCaptcha(register.findViewById(R.id.iv_code), null);
        type(register, R.id.et_mobile, mobile);
        type(register, R.id.et_img_code, server.imageCode());
        click(register, R.id.tv_code);
        awaitToast("该手机号已注册");
    }
}
