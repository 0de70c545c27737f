/*
 * Shows the user's profile as three swipeable pages linked to a TabLayout: personal, identity and
 * asset information. Page order and tab titles come from two parallel collections, fragments and
 * titles. Both are indexed by the same position, so they must stay the same length and in the same
 * order.
 */
package com.obronix.xinyidaiyyb.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.fragment.CapitalFragment;
import com.obronix.xinyidaiyyb.fragment.InfoFragment;
import com.obronix.xinyidaiyyb.fragment.UserFragment;
import com.obronix.xinyidaiyyb.utils.SecondTitle;

import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends BaseActivity {
    TabLayout sliding_tabs;
    ViewPager vp;

    private String[] titles = {"个人信息", "身份信息", "资产信息"};
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        new SecondTitle(this).setTitle("我的资料", null);

        initView();
    }

    private void initView() {
        sliding_tabs = (TabLayout) findViewById(R.id.sliding_tabs);
        vp = (ViewPager) findViewById(R.id.vp);

        UserFragment userFragment = new UserFragment();
        InfoFragment infoFragment = new InfoFragment();
        CapitalFragment capitalFragment = new CapitalFragment();

        // Insertion order sets page order and must match titles: index 0 is UserFragment, 1 is
        // InfoFragment, 2 is CapitalFragment.
        fragments.add(userFragment);
        fragments.add(infoFragment);
        fragments.add(capitalFragment);

        FragmentPagerAdapter fa = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {

                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Uses the same position as getItem. A fragment with no matching title would throw
                // ArrayIndexOutOfBoundsException.
                return titles[position];
            }
        };
        vp.setAdapter(fa);
        //设置ViewPager当前页两侧保留的页面个数
        vp.setOffscreenPageLimit(3);
        // Builds one tab per adapter page, using getPageTitle for the labels, and keeps tab and
        // page selection in sync.
        sliding_tabs.setupWithViewPager(vp);//将TabLayout和ViewPager关联起来。
    }
}
