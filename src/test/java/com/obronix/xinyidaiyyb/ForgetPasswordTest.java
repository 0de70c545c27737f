/*
 * Covers password recovery, which starts from the login screen's password mode. A mobile screen
 * checks the phone number, an image captcha and an SMS code, then hands mobile and code to a reset
 * screen. Saving there logs the user in. The tests also check refusals for missing or wrong input
 * and that the new password works afterwards.
 */
package com.obronix.xinyidaiyyb;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.obronix.xinyidaiyyb.activity.ForgetPwdActivity;
import com.obronix.xinyidaiyyb.activity.LoginActivity;
import com.obronix.xinyidaiyyb.activity.MobileActivity;
import com.obronix.xinyidaiyyb.bean.GloData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ForgetPasswordTest extends AppTestBase {

    @Test
    public void resetFromLoginLogsInClosesThreeScreensAndNewPasswordWorks() throws Exception {
        String mobile = "13700000301";
        server.addCustomer(mobile, "oldpass1");
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.tv_login);
        // The forget-password link is shown once the login screen is in password mode.
        assertTrue(login.findViewById(R.id.forget_pwd).isShown());
        click(login, R.id.forget_pwd);
        MobileActivity mobileScreen = open(MobileActivity.class, awaitStarted(login, MobileActivity.class));
        ImageView captcha = mobileScreen.findViewById(R.id.iv_code);
        // Passing null waits for any captcha image; passing the first drawable after the tap waits
        // for a different one, proving the tap reloads it.
        Drawable first = awaitCaptcha(captcha, null);
        click(mobileScreen, R.id.iv_code);
        awaitCaptcha(captcha, first);

        type(mobileScreen, R.id.et_mobile, mobile);
        type(mobileScreen, R.id.et_img_code, server.imageCode());
        click(mobileScreen, R.id.tv_code);
        awaitToast("短信已发送,请注意查收");
        // The SMS code is read after the send toast, so it is the one just issued.
        String code = server.smsCode(mobile);
        type(mobileScreen, R.id.et_code, code);
        click(mobileScreen, R.id.tv_right);
        Intent intent = awaitStarted(mobileScreen, ForgetPwdActivity.class);
        assertEquals(mobile, intent.getStringExtra("mobile"));
        assertEquals(code, intent.getStringExtra("code"));

        ForgetPwdActivity reset = open(ForgetPwdActivity.class, intent);
        type(reset, R.id.et_password, "newpass9");
        click(reset, R.id.btn_save);
        // Saving logs in directly, and the login, mobile and reset screens must all be finishing
        // afterwards.
        awaitLoggedIn(mobile);
        assertTrue(login.isFinishing());
        assertTrue(mobileScreen.isFinishing());
        assertTrue(reset.isFinishing());

        // Clearing the stored customer logs out, so this login must succeed on the new password
        // alone.
        GloData.setCustomerDTO(null);
        login(mobile, "newpass9");
    }

    @Test
    public void missingFieldsAreRefused() {
        MobileActivity mobileScreen = open(MobileActivity.class, null);
        // Each row holds the mobile typed, the toast after get-code and the toast after next. In
        // the last row the mobile is valid but no image code is typed, so get-code asks for the
        // image code while next asks for the SMS code.
        String[][] steps = {{"", "请输入手机号码!", "请输入手机号码!"}, {"2370000030", "请输入正确的手机号!", "请输入正确的手机号!"},
                {"13700000301", "请输入图形验证码!", "请输入验证码"}};
        for (String[] step : steps) {
            type(mobileScreen, R.id.et_mobile, step[0]);
            click(mobileScreen, R.id.tv_code);
            assertEquals(step[1], ShadowToast.getTextOfLatestToast());
            click(mobileScreen, R.id.tv_right);
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused steps may start another screen.
        assertTrue(shadowOf(mobileScreen).getNextStartedActivity() == null);

        // The reset screen is opened directly with made-up extras because only its own password
        // checks run here.
        Intent intent = new Intent().putExtra("mobile", "13700000301").putExtra("code", "123456");
        ForgetPwdActivity reset = open(ForgetPwdActivity.class, intent);
        click(reset, R.id.btn_save);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.et_password, "12345");
        click(reset, R.id.btn_save);
        // Five characters falls below the 6-18 length range, so the screen stays open.
        assertEquals("请输入长度6-18位的密码", ShadowToast.getTextOfLatestToast());
        assertFalse(reset.isFinishing());
    }

    @Test
    public void unregisteredMobileIsRefusedOnGetCode() throws Exception {
        MobileActivity mobileScreen = open(MobileActivity.class, null);
        awaitCaptcha(mobileScreen.findViewById(R.id.iv_code), null);
        type(mobileScreen, R.id.et_mobile, "13700000302");
        type(mobileScreen, R.id.et_img_code, server.imageCode());
        click(mobileScreen, R.id.tv_code);
        awaitToast("该手机号未注册");
    }
}
