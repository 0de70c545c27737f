/*
 * Tests the three-tab profile screen, whose pages are UserFragment, InfoFragment and
 * CapitalFragment inside a ViewPager. The first test fills each page, saves it, and checks the
 * values stored on the server and in GloData. The second test saves each page while fields are
 * missing, filling one field at a time, and checks that the toast names the next missing field in
 * order. Both tests first open home and wait for GloData.getList(), and page() reads the fragments
 * of the screen field.
 */
package com.obronix.xinyidaiyyb;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.obronix.xinyidaiyyb.activity.HomeActivity;
import com.obronix.xinyidaiyyb.activity.UserInfoActivity;
import com.obronix.xinyidaiyyb.bean.CustomerDTO;
import com.obronix.xinyidaiyyb.bean.GloData;
import com.obronix.xinyidaiyyb.fragment.CapitalFragment;
import com.obronix.xinyidaiyyb.fragment.InfoFragment;
import com.obronix.xinyidaiyyb.fragment.UserFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserInfoActivityTest extends AppTestBase {
    /**
     * Each test sets this before calling page().
     */
    private UserInfoActivity screen;

    @Test
    public void eachTabSavesItsFields() throws Exception {
        final String m = "13500000022";
        startWithCities();
        login(m);
        screen = open(UserInfoActivity.class, null);
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.sliding_tabs);
        // Tab 2 is the capital tab, and selecting it checks that the pager follows the tabs.
        assertEquals("资产信息", tabs.getTabAt(2).getText().toString());
        tabs.getTabAt(2).select();
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.vp)).getCurrentItem());

        // page() finds the fragment by class, not by pager position, so each page can be filled
        // whichever tab is current.
        View user = page(UserFragment.class);
        set(user, R.id.et_name, "王五");
        set(user, R.id.et_id_card, "330101198505051111");
        // Confirms the city dialog's default choice, which is saved as cityId "440100" below.
        chooseFirstCity(user);
        // On this page, spinner_city sets marriage and spinner_xyk sets edcation; positions 2 and
        // 3 save as "2" and "3".
        pick(user, R.id.spinner_city, 2);
        pick(user, R.id.spinner_xyk, 3);
        // The save waits for the success toast and then checks one field; the other fields are
        // checked after it.
        saveAndAwait(user, m, "edcation", "3");
        assertEquals("王五", server.customerField(m, "name"));
        assertEquals("330101198505051111", server.customerField(m, "selfCard"));
        assertEquals("440100", server.customerField(m, "cityId"));
        assertEquals("2", server.customerField(m, "marriage"));

        View info = page(InfoFragment.class);
        pick(info, R.id.spinner_job, 1);
        pick(info, R.id.spinner_sr, 2);
        set(info, R.id.et_sr, "8000");
        pick(info, R.id.spinner_gs, 3);
        pick(info, R.id.spinner_gzsj, 4);
        pick(info, R.id.spinner_gjj, 1);
        pick(info, R.id.spinner_sb, 2);
        saveAndAwait(info, m, "sixSocial", "2");
        // Positions map directly to stored values, e.g. spinner_gzsj position 4 saves workTime
        // "4". The income comes from the text field.
        assertEquals("1 2 8000 3 4 1", fields(m, "profession", "incomeType", "income", "companyType", "workTime", "sixProvident"));

        View capital = page(CapitalFragment.class);
        pick(capital, R.id.spinner_xyk, 1);
        pick(capital, R.id.spinner_fc, 2);
        pick(capital, R.id.spinner_cc, 3);
        pick(capital, R.id.spinner_dk, 2);
        pick(capital, R.id.spinner_xy, 1);
        // Both the info and capital pages write companyType, so position 5 here replaces the "3"
        // saved earlier.
        pick(capital, R.id.spinner_gs, 5);
        saveAndAwait(capital, m, "creditCase", "1");
        assertEquals("1 2 3 2 5", fields(m, "haveCreditCard", "housePropety", "carPropety", "haveLoan", "companyType"));
        // GloData is updated as well: the name saved on the first page is still there, and
        // creditCase comes from the third.
        assertEquals("王五", GloData.getCustomerDTO().getName());
        assertEquals(1, GloData.getCustomerDTO().getCreditCase());
    }

    @Test
    public void eachTabNamesItsMissingFields() throws Exception {
        startWithCities();
        // The customer is put straight into GloData with an empty name and ID card but a mobile,
        // and the test does not log in.
        CustomerDTO customer = new CustomerDTO();
        customer.setName("");
        customer.setMobile("13500000023");
        customer.setSelfCard("");
        GloData.setCustomerDTO(customer);
        screen = open(UserInfoActivity.class, null);

        View user = page(UserFragment.class);
        saveExpect(user, "请输入姓名");
        set(user, R.id.et_name, "赵六");
        set(user, R.id.et_mobile, "");
        // The mobile is cleared to show that it is checked after the name and before the ID card.
        saveExpect(user, "请输入手机号码");
        set(user, R.id.et_mobile, "13500000023");
        saveExpect(user, "请输入身份证号码");
        set(user, R.id.et_id_card, "330101198505052222");
        saveExpect(user, "请选择城市");
        chooseFirstCity(user);
        // After the city, marriage is checked and then education; spinner_city position 1 fills
        // marriage.
        saveExpect(user, "请选择婚姻状况");
        pick(user, R.id.spinner_city, 1);
        saveExpect(user, "请选择文化程度");

        View info = page(InfoFragment.class);
        saveExpect(info, "请选择职业身份");
        pick(info, R.id.spinner_job, 1);
        saveExpect(info, "请选择收入形式");
        pick(info, R.id.spinner_sr, 1);
        saveExpect(info, "请填写月收入");
        set(info, R.id.et_sr, "5000");
        saveExpect(info, "请选择公司类型");
        pick(info, R.id.spinner_gs, 1);
        saveExpect(info, "请选择当前公司工作时间");
        pick(info, R.id.spinner_gzsj, 1);
        saveExpect(info, "请选择公积金情况");
        pick(info, R.id.spinner_gjj, 1);
        saveExpect(info, "请选择社保情况");

        View capital = page(CapitalFragment.class);
        saveExpect(capital, "请选择是否有信用卡");
        pick(capital, R.id.spinner_xyk, 1);
        saveExpect(capital, "请选择是否有房产");
        pick(capital, R.id.spinner_fc, 1);
        saveExpect(capital, "请选择是否有车产");
        pick(capital, R.id.spinner_cc, 1);
        saveExpect(capital, "请选择是否有贷款记录");
        pick(capital, R.id.spinner_dk, 1);
        saveExpect(capital, "请选择信用情况");
    }

    /**
     * Opens home and waits until GloData.getList() returns non-null, so the later steps that use
     * that list find it filled.
     */
    private static void startWithCities() throws Exception {
        open(HomeActivity.class, null);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GloData.getList() != null;
            }
        });
    }

    /**
     * Returns the root view of the first fragment of the given class, or fails with that class's
     * simple name if none exists.
     */
    private View page(Class<? extends Fragment> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /**
     * Opens the city dialog and confirms its default choice without changing it.
     */
    private static void chooseFirstCity(View page) {
        page.findViewById(R.id.tv_city).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_city_sure).performClick();
    }

    private static void set(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** A user's pick in the spinner. */
    private static void pick(View page, int id, int position) {
        ((Spinner) page.findViewById(id)).setSelection(position);
        // Idling runs the work the spinner posts, such as its selection callback, before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The toast is read right after the looper is idled, with no waiting.
     */
    private static void saveExpect(View page, String toast) {
        assertTrue(page.findViewById(R.id.btn_save).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void saveAndAwait(View page, final String mobile, final String field, final String value) throws Exception {
        // Clearing old toasts keeps an earlier "保存成功" from satisfying the wait.
        ShadowToast.reset();
        assertTrue(page.findViewById(R.id.btn_save).performClick());
        awaitToast("保存成功");
        assertEquals(value, server.customerField(mobile, field));
    }

    /**
     * Joins the server values with single spaces, e.g. ("a", "b") gives "va vb"; a missing value
     * is written as "null".
     */
    private static String fields(String mobile, String... names) {
        StringBuilder out = new StringBuilder();
        for (String name : names) {
            out.append(out.length() == 0 ? "" : " ").append(server.customerField(mobile, name));
        }
        return out.toString();
    }
}
