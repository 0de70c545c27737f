/*
 * Drives the profile screen under Robolectric through the AppTestBase helpers and the stub server
 * they share. The first test reaches the screen from HomeActivity's header after logging in, fills
 * every field, has one save refused, and saves again. It then checks the stored customer, GloData,
 * the home header and a freshly opened screen. The second test puts a customer into GloData
 * without logging in and taps save once per missing field, in the order the screen reports them.
 * It ends on the server's answer for a request with no session. The private helpers share one
 * pattern: tap a row, take ShadowDialog's latest dialog and act on its views.
 */
package com.obronix.xinyidaiyyb;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obronix.xinyidaiyyb.activity.HomeActivity;
import com.obronix.xinyidaiyyb.activity.UserInfoNewActivity;
import com.obronix.xinyidaiyyb.bean.CustomerDTO;
import com.obronix.xinyidaiyyb.bean.GloData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserInfoNewActivityTest extends AppTestBase {

    @Test
    public void headerOpensProfileWhichSavesChoicesAndShowsThemAgain() throws Exception {
        final String mobile = "13500000020";
        final HomeActivity home = open(HomeActivity.class, null);
        awaitCities();
        login(mobile);
        click(home, R.id.tv_my);
        click(home, R.id.fl_my);
        // awaitStarted gives the intent that the header tap used to start the profile screen, so
        // the screen opens with exactly what home passed to it.
        final UserInfoNewActivity profile = open(UserInfoNewActivity.class, awaitStarted(home, UserInfoNewActivity.class));
        // The mobile field starts out holding the number that was logged in.
        assertEquals(mobile, text(profile, R.id.et_mobile));

        type(profile, R.id.et_name, "张三");
        type(profile, R.id.et_id_card, "440101199001011234");
        // Rows are zero-based, and the codes checked on the server below are each row plus one:
        // job row 2 is stored as 3, income row 3 as 4, and credit-card row 0 as 1.
        choose(profile, R.id.tv_job, 2);
        choose(profile, R.id.tv_income, 3);
        choose(profile, R.id.tv_xyk, 0);
        chooseCity(profile, 1, 0);
        assertEquals("浙江省杭州市", text(profile, R.id.tv_city));
        // a save the server refuses, then another city: the next save sends the new one
        server.addCustomer("13500000024", "secret123");
        type(profile, R.id.et_mobile, "13500000024");
        click(profile, R.id.btn_save);
        awaitToast("该手机号已被使用");
        // With the number set back to the logged-in one, the next save no longer asks for a change
        // of mobile.
        type(profile, R.id.et_mobile, mobile);
        chooseCity(profile, 1, 1);
        // The refused save must leave the earlier choices on screen.
        assertEquals("企业主", text(profile, R.id.tv_job));
        assertEquals("8000-10000元/月", text(profile, R.id.tv_income));
        assertEquals("有", text(profile, R.id.tv_xyk));
        assertEquals("浙江省宁波市", text(profile, R.id.tv_city));

        click(profile, R.id.btn_save);
        awaitToast("保存成功");
        // The screen closes only on a successful save; in the second test it stays open after the
        // server refuses.
        assertTrue(profile.isFinishing());
        // customerField reads the stub server's stored customer by mobile, so these lines check
        // what the edit request actually carried.
        assertEquals("张三", server.customerField(mobile, "name"));
        assertEquals("440101199001011234", server.customerField(mobile, "selfCard"));
        assertEquals("3", server.customerField(mobile, "profession"));
        assertEquals("4", server.customerField(mobile, "incomeType"));
        assertEquals("1", server.customerField(mobile, "haveCreditCard"));
        assertEquals("330200", server.customerField(mobile, "cityId"));
        // Besides the server's copy, the session customer in GloData and the name view in the home
        // header must show the new name.
        assertEquals("张三", GloData.getCustomerDTO().getName());
        assertEquals("张三", text(home, R.id.tv_name));

        // A new instance opened with no intent must fill every field from the saved data, the city
        // text included.
        UserInfoNewActivity again = open(UserInfoNewActivity.class, null);
        assertEquals("张三", text(again, R.id.et_name));
        assertEquals("440101199001011234", text(again, R.id.et_id_card));
        assertEquals("企业主", text(again, R.id.tv_job));
        assertEquals("8000-10000元/月", text(again, R.id.tv_income));
        assertEquals("有", text(again, R.id.tv_xyk));
        assertEquals("浙江省宁波市", text(again, R.id.tv_city));
    }

    @Test
    public void eachMissingFieldHasItsToastAndWithoutSessionTheServerSays() throws Exception {
        open(HomeActivity.class, null);
        awaitCities();
        // The customer goes into GloData directly, with no login call, so the final save meets the
        // server's answer for a request without a session.
        CustomerDTO customer = new CustomerDTO();
        customer.setName("");
        customer.setMobile("13500000021");
        customer.setSelfCard("");
        GloData.setCustomerDTO(customer);
        UserInfoNewActivity profile = open(UserInfoNewActivity.class, null);

        // Each saveExpect checks one message and the next line fills that field, so these pairs
        // follow the order in which the screen checks its fields; a reordered check there fails
        // here.
        saveExpect(profile, "请输入姓名");
        type(profile, R.id.et_name, "李四");
        // The mobile field is filled from the GloData customer, so it has to be cleared to reach
        // its message.
        type(profile, R.id.et_mobile, "");
        saveExpect(profile, "请输入手机号码");
        type(profile, R.id.et_mobile, "13500000021");
        saveExpect(profile, "请输入身份证号码");
        type(profile, R.id.et_id_card, "440101199001014321");
        saveExpect(profile, "请选择职业身份");
        choose(profile, R.id.tv_job, 0);
        saveExpect(profile, "请选择收入金额");
        choose(profile, R.id.tv_income, 0);
        saveExpect(profile, "请选择是否有信用卡");
        choose(profile, R.id.tv_xyk, 1);
        saveExpect(profile, "请选择城市");
        click(profile, R.id.tv_city);
        // Confirming without moving either picker keeps the dialog's starting choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_city_sure).performClick();
        assertEquals("广东省广州市", text(profile, R.id.tv_city));

        click(profile, R.id.btn_save);
        // Every field now passes the screen's checks, so the request reaches the stub server,
        // which answers 401 with this message when no session matches.
        awaitToast("请先登录");
        assertFalse(profile.isFinishing());
    }

    /**
     * Picks a province and a city by index in the city dialog, then confirms.
     * NumberPicker.setValue does not call the value-change listener, so the test reads the
     * picker's private listener field and calls it with the old and new values, as a user's scroll
     * would. The city is set only after that call, so anything the listener does to the city
     * picker has already happened.
     */
    private static void chooseCity(Activity screen, int province, int city) {
        click(screen, R.id.tv_city);
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker provinces = (NumberPicker) dialog.findViewById(R.id.np_province);
        int old = provinces.getValue();
        provinces.setValue(province);
        ReflectionHelpers.<NumberPicker.OnValueChangeListener>getField(provinces, "mOnValueChangeListener")
                .onValueChange(provinces, old, province);
        ((NumberPicker) dialog.findViewById(R.id.np_city)).setValue(city);
        dialog.findViewById(R.id.btn_city_sure).performClick();
    }

    /**
     * Polls through the base class's await until GloData.getList() stops returning null; both
     * tests do this right after opening HomeActivity.
     */
    private static void awaitCities() throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GloData.getList() != null;
            }
        });
    }

    /** Taps the choice row and picks a row of the list it pops up. */
    private static void choose(Activity screen, int id, int row) {
        click(screen, id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.lv_data);
        // The click passes a null view and uses the row as its id. The main looper is then idled
        // so that posted work runs before the dialog is checked as dismissed.
        list.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Only the newest toast is compared, so a tap that shows no toast is caught only when the
     * previous toast's text differs.
     */
    private static void saveExpect(Activity screen, String toast) {
        click(screen, R.id.btn_save);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * EditText extends TextView, so this reads both the input fields and the choice rows.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
