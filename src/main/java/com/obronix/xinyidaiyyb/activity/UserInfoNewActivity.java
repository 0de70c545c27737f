/*
 * Lets the signed-in customer view and edit a profile held in GloData's shared customer object,
 * then posts it to the server. onCreate binds the views, then fills them from that object, turning
 * stored codes for job, income, credit card and city into display text through the TagData and
 * city lists. Choice fields are picked in bottom dialogs or the city chooser, and each pick writes
 * both an activity field and the shared object. The save button copies the text fields in,
 * validates everything in a fixed order and calls saveData, which on success replaces the shared
 * object, persists it and closes the screen.
 */
package com.obronix.xinyidaiyyb.activity;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obronix.xinyidaiyyb.Constant.URLDefind;
import com.obronix.xinyidaiyyb.Constant.TagData;
import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.adapter.UserAdapter;
import com.obronix.xinyidaiyyb.bean.CustomerDTO;
import com.obronix.xinyidaiyyb.bean.GloData;
import com.obronix.xinyidaiyyb.bean.UserData;
import com.obronix.xinyidaiyyb.cache.CacheMode;
import com.obronix.xinyidaiyyb.callback.DialogCallback;
import com.obronix.xinyidaiyyb.fragment.MyFragment;
import com.obronix.xinyidaiyyb.http.model.HttpParams;
import com.obronix.xinyidaiyyb.http.utils.OkHttpUtils;
import com.obronix.xinyidaiyyb.utils.ChooseCity;
import com.obronix.xinyidaiyyb.utils.ChooseCityInterface;
import com.obronix.xinyidaiyyb.utils.SharedPreferencesUtil;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoNewActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_left;
    private TextView tv_title;
    private EditText et_name,et_mobile,et_id_card;
    private TextView tv_job, tv_income, tv_xyk, tv_city;
    private ListView lv_data;
    private Button btn_save;
    private UserAdapter userAdapter;
    private PopupWindow mPopupWindow;
    private View mView;
    String[] job = {"请选择", "上班族", "个体户", "企业主", "自由职业", "学生"};
    String[] sr = {"请选择", "2000元/月以下", "2000-5000元/月", "5000-8000元/月", "8000-10000元/月", "10000-15000元/月", "15000-20000元/月", "20000元/月以上"};
    String[] xyk = {"请选择", "有", "无"};

    /**
     * Province and city names given to the city chooser as its starting selection; addAction and
     * the chooser callback always replace this and oldCodeArray together, so names and codes stay
     * aligned.
     */
    String[] oldCityArray = {"北京市" ,"北京市" };
    /**
     * Codes matching oldCityArray position by position: index 0 is the province value, index 1 the
     * city value that becomes the city id.
     */
    String[] oldCodeArray = {"1" ,"1" };
    /**
     * Codes sent by saveData; 0 means nothing was picked on this screen, and the save handler then
     * falls back to the value stored in the shared customer object.
     */
    int cityid=0;
    int profession = 0;
    int incomeType = 0;
    int haveCreditCard = 0;


    /**
     * initView must bind the views before addAction writes the saved profile into them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_new);
        initView();
        addAction();
    }

    /**
     * Fills the form from GloData's customer object, which must already hold a non-null name and
     * ID card, since length() is called on both. Each choice code becomes text by scanning the
     * matching TagData list for the entry whose position equals it. With no match the label keeps
     * its layout text, and with several matches the last one wins, because the loops never break.
     * A code of 0 is treated as unset and skipped.
     */
    private void addAction() {
        et_mobile.setText(""+GloData.getCustomerDTO().getMobile());
        if (GloData.getCustomerDTO().getSelfCard().length()>0)
            et_id_card.setText(""+GloData.getCustomerDTO().getSelfCard());
        if (GloData.getCustomerDTO().getName().length()>0){
            et_name.setText(GloData.getCustomerDTO().getName());
        }
        if (GloData.getCustomerDTO().getSelfCard().length()>0){
            et_id_card.setText(GloData.getCustomerDTO().getSelfCard());
        }
        if (GloData.getCustomerDTO().getProfession() != 0){
            for (int i = 0; i < TagData.getUserJob().size(); i++) {
                if (GloData.getCustomerDTO().getProfession() == TagData.getUserJob().get(i).getPosition()){
                    tv_job.setText(TagData.getUserJob().get(i).getText());
                }
            }
        }
        if (GloData.getCustomerDTO().getIncomeType() != 0){
             for (int i = 0; i < TagData.getUserSr().size(); i++) {
                if ( GloData.getCustomerDTO().getIncomeType() == TagData.getUserSr().get(i).getPosition()){
                    tv_income.setText(TagData.getUserSr().get(i).getText());
                }
            }
        }
        if (GloData.getCustomerDTO().getHaveCreditCard() != 0){
              for (int i = 0; i < TagData.getUserXyk().size(); i++) {
                if ( GloData.getCustomerDTO().getHaveCreditCard() == TagData.getUserXyk().get(i).getPosition()){
                    tv_xyk.setText(TagData.getUserXyk().get(i).getText());
                }
            }
        }
        // Find the saved city in the province list to show its name and preset the chooser
        if (GloData.getCustomerDTO().getCityId() != 0){
            for (int i = 0; i < GloData.getList().size(); i++) {
                for (int j = 0; j < GloData.getList().get(i).child.size(); j++) {
                    // Child values are strings, so the numeric id is turned into text before
                    // comparing. For example, a city id of 110 matches a child whose value is
                    // "110". The label then becomes the province name followed by the city name
                    // with no separator, and both arrays are reset to that pair.
                    if (GloData.getList().get(i).child.get(j).value.equals(GloData.getCustomerDTO().getCityId()+"")){
                        Log.v("code1", GloData.getList().get(i).child.get(j).value+ "==========");
                        tv_city.setText(GloData.getList().get(i).name + GloData.getList().get(i).child.get(j).name);
                        oldCityArray=new String[]{GloData.getList().get(i).name, GloData.getList().get(i).child.get(j).name};
                        oldCodeArray=new String[]{GloData.getList().get(i).value, GloData.getList().get(i).child.get(j).value};
                    }
                }
            }
        }

    }

    /**
     * Binds the views and routes the back arrow, the four choice labels and the save button to
     * onClick; the three edit texts get no listener.
     */
    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我的资料");
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setOnClickListener(this);

        et_name = (EditText) findViewById(R.id.et_name);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_id_card = (EditText) findViewById(R.id.et_id_card);

        tv_job = (TextView) findViewById(R.id.tv_job);
        tv_income = (TextView) findViewById(R.id.tv_income);
        tv_xyk = (TextView) findViewById(R.id.tv_xyk);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_city.setOnClickListener(this);
        tv_job.setOnClickListener(this);
        tv_income.setOnClickListener(this);
        tv_xyk.setOnClickListener(this);

        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            // Text fields are written into the shared customer object before validation, so edits
            // stay in GloData even when a check below stops the save. Mobile and ID card are
            // trimmed; the name is kept as typed.
            case R.id.btn_save:
                String name = et_name.getText().toString();
                GloData.getCustomerDTO().setName(name);
                String mobile = et_mobile.getText().toString().trim();
                GloData.getCustomerDTO().setMobile(mobile);
                String ID_card = et_id_card.getText().toString().trim();
                GloData.getCustomerDTO().setSelfCard(ID_card);
                // Checks run in the order name, mobile, ID card, job, income, credit card, city;
                // the first empty one shows its prompt and returns without sending anything.
                if (GloData.getCustomerDTO().getName() == null || GloData.getCustomerDTO().getName().isEmpty()) {
                    Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (name == null) {
                    name = GloData.getCustomerDTO().getName();
                }
                if (GloData.getCustomerDTO().getMobile() == null || GloData.getCustomerDTO().getMobile().isEmpty()) {
                    Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mobile == null) {
                    mobile = GloData.getCustomerDTO().getMobile();
                }
                if (GloData.getCustomerDTO().getSelfCard() == null || GloData.getCustomerDTO().getSelfCard().isEmpty()) {
                    Toast.makeText(this, "请输入身份证号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (ID_card == null) {
                    ID_card = GloData.getCustomerDTO().getSelfCard();
                }
                if (GloData.getCustomerDTO().getProfession() == 0) {
                    Toast.makeText(this, "请选择职业身份", Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    // The field is still 0 when the user picked no job on this screen, so it takes
                    // the saved code loaded into the object; for example, a stored profession of 3
                    // is sent as 3 unchanged. The same fallback follows for income, credit card
                    // and city.
                    if (profession == 0)
                    profession = (int) GloData.getCustomerDTO().getProfession();
                }
                if (GloData.getCustomerDTO().getIncomeType() == 0) {
                    Toast.makeText(this, "请选择收入金额", Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    if (incomeType == 0)
                    incomeType = (int) GloData.getCustomerDTO().getIncomeType();
                }
                if (GloData.getCustomerDTO().getHaveCreditCard() == 0) {
                    Toast.makeText(this, "请选择是否有信用卡", Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    if (haveCreditCard == 0)
                    haveCreditCard = (int) GloData.getCustomerDTO().getHaveCreditCard();
                }
                if (GloData.getCustomerDTO().getCityId() == 0) {
                    Toast.makeText(this, "请选择城市", Toast.LENGTH_SHORT).show();
                    return;
                }else {
                    if (cityid == 0)
                        cityid = (int)GloData.getCustomerDTO().getCityId();
                }
                // Only the text values travel as arguments; saveData reads the four codes from the
                // fields settled just above.
                saveData(name, mobile, ID_card);
                break;
            case R.id.tv_job:
                // The second argument selects which field and label the dialog's item click
                // updates: 1 job, 2 income, 3 credit card.
                showDialog(TagData.getUserJob(), 1);
                break;
            case R.id.tv_income:
                showDialog(TagData.getUserSr(), 2);
                break;
            case R.id.tv_xyk:
                showDialog(TagData.getUserXyk(), 3);
                break;
            case R.id.tv_city:
                // The chooser opens preset with the current province and city pair, so reopening
                // it starts from the last choice.
                ChooseCity chooseCity = new ChooseCity();
                chooseCity.createDialog(UserInfoNewActivity.this, oldCityArray, oldCodeArray, new ChooseCityInterface() {
                    @Override
                    public void sure(String[] newCityArray, String[] newCodeArray) {
                        Log.v("code", Long.parseLong(newCodeArray[1])+ "==========");
                        if (newCityArray != null && newCodeArray != null) {
                            // Index 1 holds the city code. It is parsed as a long for the shared
                            // object and kept as an int in cityid; a non-numeric code throws
                            // NumberFormatException here.
                            GloData.getCustomerDTO().setCityId(Long.parseLong(newCodeArray[1]));
                            cityid = (int) GloData.getCustomerDTO().getCityId();
                            tv_city.setText(newCityArray[0] + newCityArray[1]);
                            // Storing the new pair makes it the chooser's starting point the next
                            // time tv_city is tapped.
                            oldCityArray=new String[]{newCityArray[0],newCityArray[1]};
                            oldCodeArray=new String[]{newCodeArray[0],newCodeArray[1]};
                        }
                    }
                });
                break;
        }
    }

    /**
     * Nulling the field after dismissing makes the next showPopuWindow call build a fresh window
     * with its new list and type.
     */
    public void closePop() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    /**
     * Changes the alpha of the whole activity window: 0.5 dims it behind the popup and 1 restores
     * it.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Uses the mView, lv_data and userAdapter that showDialog creates, so showDialog must have run
     * at least once first. The list, width and item listener are set only when a new window is
     * built; while a window is kept, later calls reuse the list and type captured at build time.
     */
    public void showPopuWindow(View parent, final List<UserData> list, final int type) {
        if (mPopupWindow == null) {
            userAdapter.setList(list);
            int width = getResources().getDisplayMetrics().widthPixels;
            // Full screen width, with the height wrapping the list.
            mPopupWindow = new PopupWindow(mView, width, WindowManager.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
            // Each pick stores the entry's position as the code in both the field and the shared
            // object, shows the entry's text, then closes the popup.
            lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    UserData data = (UserData) userAdapter.getItem(position);
                    switch (type) {
                        case 1:
                            profession = data.getPosition();
                            GloData.getCustomerDTO().setProfession(profession);
                            tv_job.setText(data.getText());
                            break;
                        case 2:
                            incomeType = data.getPosition();
                            GloData.getCustomerDTO().setIncomeType(incomeType);
                            tv_income.setText(data.getText());
                            break;
                        case 3:
                            haveCreditCard = data.getPosition();
                            GloData.getCustomerDTO().setHaveCreditCard(haveCreditCard);
                            tv_xyk.setText(data.getText());
                            break;
                    }

                    closePop();
                }
            });
        }
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        // Translucent black: the alpha byte 0xb0 is 176 of 255.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        mPopupWindow.setBackgroundDrawable(dw);
        setBackgroundAlpha(0.5f);
        // Anchored to a newly inflated copy of this screen's layout and shown at the bottom,
        // centred horizontally.
        View rootview = LayoutInflater.from(this).inflate(R.layout.activity_user_info_new, null);
        mPopupWindow.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Restores full opacity whenever the popup goes away, whether through an item pick or an
        // outside touch.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });

    }

    /**
     * Builds a new bottom dialog on every call, with its own inflated list and adapter, and stores
     * them in mView, lv_data and userAdapter, replacing those from the last call. Tapping outside
     * closes it without changing anything.
     */
    public void showDialog(List<UserData> list, final int type) {
        final Dialog dialog = new Dialog(this, R.style.mask_dialog);
        dialog.setCanceledOnTouchOutside(true);

        mView = getLayoutInflater().inflate(R.layout.layout_popupwindow, null);
        lv_data = (ListView) mView.findViewById(R.id.lv_data);
        userAdapter = new UserAdapter(this);
        lv_data.setAdapter(userAdapter);
        userAdapter.setList(list);

        // The content spans the display width.
        dialog.setContentView(mView, new RelativeLayout.LayoutParams(
                getWindowManager().getDefaultDisplay().getWidth(),
                RelativeLayout.LayoutParams.MATCH_PARENT));

        lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserData data = (UserData) userAdapter.getItem(position);
                // The dialog closes first, then the chosen position becomes the code for this
                // call's type. For example, type 2 and an entry at position 4 set incomeType and
                // the object's income type to 4 and show that entry's text.
                dialog.dismiss();
                switch (type) {
                    case 1:
                        profession = data.getPosition();
                        GloData.getCustomerDTO().setProfession(profession);
                        tv_job.setText(data.getText());

                        break;
                    case 2:
                        incomeType = data.getPosition();
                        GloData.getCustomerDTO().setIncomeType(incomeType);
                        tv_income.setText(data.getText());
                        break;
                    case 3:
                        haveCreditCard = data.getPosition();
                        GloData.getCustomerDTO().setHaveCreditCard(haveCreditCard);
                        tv_xyk.setText(data.getText());
                        break;
                }
            }
        });

        dialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        Window dialogWindow = dialog.getWindow();

        // Pins the dialog to the bottom edge, with the same animation style as the popup.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.popwin_anim_style);
        dialog.show();

    }

    /**
     * Posts every profile field as a string form parameter to the edit URL. The four codes come
     * from the activity fields, so the save handler's fallbacks must run before this call.
     */
    private void saveData(String name, String mobile, String id_card) {
        HttpParams hp = new HttpParams();
        hp.put("name", name);
        hp.put("mobile", mobile);
        hp.put("selfCard", id_card);
        hp.put("profession", profession + "");
        hp.put("incomeType", incomeType + "");
        hp.put("haveCreditCard", haveCreditCard + "");
        hp.put("cityId", cityid + "");

        // Tagged with this activity and sent with caching turned off.
        OkHttpUtils.post(URLDefind.EDIT)
                .tag(this)
                .params(hp)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new DialogCallback<String>(this, String.class, null) {
                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int statusCode = jsonObject.getInt("statusCode");
                            Gson gson = new Gson();
                            // On status 200 the returned data replaces the shared customer and is
                            // stored as JSON in the "custormer" preferences so it survives a
                            // restart; the profile fragment then reloads and the screen closes.
                            // Any other status shows the server's message and keeps the form open.
                            if (statusCode == 200) {
                                String data = jsonObject.getString("data");
                                TypeToken<CustomerDTO> tt = new TypeToken<CustomerDTO>() { };
                                CustomerDTO customerDTO = gson.fromJson(data, tt.getType());
                                GloData.setCustomerDTO(customerDTO);
                                SharedPreferencesUtil.putString(UserInfoNewActivity.this,"custormer", "custormer", gson.toJson(customerDTO));
                                // Goes through the fragment's static instance, which must be set
                                // by the time a save succeeds.
                                MyFragment.myFragment.loadData();
                                Toast.makeText(UserInfoNewActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(UserInfoNewActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            // A malformed body or a missing key only prints the trace; the form
                            // stays open and shows no message.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCacheResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // Errors are left to DialogCallback's own handling.
                        super.onError(isFromCache, call, response, e);
                    }
                });

    }
}
