/*
 * Lets the user edit their profile (name, mobile, ID card, city, marriage and education), starting
 * from the customer object held in GloData and posting the result to the EDIT endpoint.
 * onCreateView fills the form in addAction, where spinner listeners write each choice straight
 * into the GloData customer, and tapping tv_city opens a ChooseCity dialog that stores the picked
 * city id. Saving copies the text fields into that same customer, checks each value in turn, and
 * on a 200 reply replaces the GloData customer with the server's copy and stores it as JSON
 * through SharedPreferencesUtil. addAction reads the GloData customer without a null check, so a
 * customer with non-null name and selfCard must already be set.
 */
package com.obronix.xinyidaiyyb.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obronix.xinyidaiyyb.Constant.URLDefind;
import com.obronix.xinyidaiyyb.R;
import com.obronix.xinyidaiyyb.bean.CustomerDTO;
import com.obronix.xinyidaiyyb.bean.GloData;
import com.obronix.xinyidaiyyb.cache.CacheMode;
import com.obronix.xinyidaiyyb.callback.DialogCallback;
import com.obronix.xinyidaiyyb.http.model.HttpParams;
import com.obronix.xinyidaiyyb.http.request.PostRequest;
import com.obronix.xinyidaiyyb.http.utils.OkHttpUtils;
import com.obronix.xinyidaiyyb.utils.ChooseCity;
import com.obronix.xinyidaiyyb.utils.ChooseCityInterface;
import com.obronix.xinyidaiyyb.utils.SharedPreferencesUtil;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends Fragment implements View.OnClickListener {
    View myView;
    Spinner spinner_city, spinner_xyk, spinner_sr;
    /**
     * Index 0 is the placeholder "请选择"; the chosen position is used directly as the marriage code,
     * so 0 means not chosen, 1 未婚 and 2 已婚, and the save check rejects 0.
     */
    String[] marriages = new String[]{"请选择", "未婚", "已婚"};
    /**
     * Positions double as education codes in the same way: 0 is the placeholder and 1 to 5 run
     * from 高中 to 博士.
     */
    String[] edcations = new String[]{"请选择", "高中", "大专", "本科", "硕士", "博士"};
    int marriage = 0;
    int edcation = 0;
    /**
     * Stays 0 until a city is picked in the dialog or copied from the customer during save.
     */
    int cityid = 0;
    private EditText et_name, et_mobile, et_id_card;
    private Button btn_save;
    private TextView tv_city;
    /**
     * Current selection handed to the ChooseCity dialog; both arrays are replaced after each pick,
     * while addAction updates only oldCityArray when it finds the stored city.
     */
    String[] oldCityArray = {"北京市", "北京市"};
    String[] oldCodeArray = {"1", "1"};
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Same reuse as elsewhere: inflate once, otherwise detach the kept root from its previous
        // parent before returning it again.
        if (myView == null) {
            myView = inflater.inflate(R.layout.fragment_user, container, false);
        } else {
            ViewParent vp = myView.getParent();
            if (vp instanceof ViewGroup) {
                ((ViewGroup) vp).removeView(myView);
            }
        }
        initView(myView);
        addAction();
        return myView;
    }

    private void addAction() {
        btn_save.setOnClickListener(this);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, marriages);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // spinner_city is given the marriage options, and its position is stored as the marriage
        // code.
        spinner_city.setAdapter(adapter2);
        // The stored code is a long, so it is cast to int to serve as the spinner position; e.g. a
        // stored marriage of 2 selects "已婚".
        spinner_city.setSelection((int) GloData.getCustomerDTO().getMarriage(), true);
        spinner_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is written to the shared customer at once, so the choice is kept in
                // GloData even if save is never pressed.
                marriage = position;
                GloData.getCustomerDTO().setMarriage(marriage);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, edcations);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_xyk.setAdapter(adapter3);
        spinner_xyk.setSelection((int) GloData.getCustomerDTO().getEdcation(), true);
        spinner_xyk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                edcation = position;
                GloData.getCustomerDTO().setEdcation(edcation);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        et_mobile.setText("" + GloData.getCustomerDTO().getMobile());
        // length() is called directly, so selfCard and name must be non-null here; empty values
        // leave the fields blank.
        if (GloData.getCustomerDTO().getSelfCard().length() > 0) {
            et_id_card.setText("" + GloData.getCustomerDTO().getSelfCard());
        }
        if (GloData.getCustomerDTO().getName().length() > 0) {
            et_name.setText(GloData.getCustomerDTO().getName());
        }
        // Finds the display name for a stored city id by scanning every province's child cities
        // and comparing each child value with the id as a string; e.g. cityId 7 matches a child
        // whose value is "7". The loop does not stop at a match, so the last match sets the label
        // and oldCityArray.
        if (GloData.getCustomerDTO().getCityId() != 0) {
            for (int i = 0; i < GloData.getList().size(); i++) {
                for (int j = 0; j < GloData.getList().get(i).child.size(); j++) {
                    if (GloData.getList().get(i).child.get(j).value.equals("" + GloData.getCustomerDTO().getCityId())) {
                        Log.v("code1", GloData.getList().get(i).child.get(j).value + "==========");
                        tv_city.setText(GloData.getList().get(i).name + GloData.getList().get(i).child.get(j).name);
                        oldCityArray = new String[]{GloData.getList().get(i).name, GloData.getList().get(i).child.get(j).name};
                    }
                }
            }
        }

    }

    private void initView(View myView) {
        spinner_city = (Spinner) myView.findViewById(R.id.spinner_city);
        spinner_xyk = (Spinner) myView.findViewById(R.id.spinner_xyk);
        et_name = (EditText) myView.findViewById(R.id.et_name);
        et_mobile = (EditText) myView.findViewById(R.id.et_mobile);
        et_id_card = (EditText) myView.findViewById(R.id.et_id_card);
        btn_save = (Button) myView.findViewById(R.id.btn_save);
        tv_city = (TextView) myView.findViewById(R.id.tv_city);
        // Only the city label is wired here; the save button gets this listener in addAction.
        tv_city.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // Text fields are written into the shared customer before any check, so a failed
                // check still leaves the edited values in GloData.
                String name = et_name.getText().toString();
                GloData.getCustomerDTO().setName(name);
                String mobile = et_mobile.getText().toString().trim();
                GloData.getCustomerDTO().setMobile(mobile);
                String ID_card = et_id_card.getText().toString().trim();
                GloData.getCustomerDTO().setSelfCard(ID_card);
                // Checks run in order name, mobile, ID card, city, marriage, education; the first
                // failure shows its toast and returns without sending anything, e.g. an empty
                // mobile shows "请输入手机号码" and the later fields are not checked.
                if (GloData.getCustomerDTO().getName() == null || GloData.getCustomerDTO().getName().isEmpty()) {
                    Toast.makeText(getActivity(), "请输入姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (name == null) {
                    name = GloData.getCustomerDTO().getName();
                }
                if (GloData.getCustomerDTO().getMobile() == null || GloData.getCustomerDTO().getMobile().isEmpty()) {
                    Toast.makeText(getActivity(), "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mobile == null) {
                    mobile = GloData.getCustomerDTO().getMobile();
                }
                if (GloData.getCustomerDTO().getSelfCard() == null || GloData.getCustomerDTO().getSelfCard().isEmpty()) {
                    Toast.makeText(getActivity(), "请输入身份证号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (ID_card == null) {
                    ID_card = GloData.getCustomerDTO().getSelfCard();
                }
                if (GloData.getCustomerDTO().getCityId() == 0) {
                    Toast.makeText(getActivity(), "请选择城市", Toast.LENGTH_SHORT).show();
                    return;
                }
                // When no city was picked this session the field is still 0, so the stored id is
                // used; e.g. a stored cityId of 7 makes cityid 7.
                if(cityid==0){
                    cityid=(int)GloData.getCustomerDTO().getCityId();
                }
                if (GloData.getCustomerDTO().getMarriage() == 0) {
                    Toast.makeText(getActivity(), "请选择婚姻状况", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Falls back to the stored codes the same way when the spinners were not touched
                // this session.
                if(marriage==0){
                    marriage=(int)GloData.getCustomerDTO().getMarriage();
                }
                if (GloData.getCustomerDTO().getEdcation() == 0) {
                    Toast.makeText(getActivity(), "请选择文化程度", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(edcation==0){
                    edcation=(int)GloData.getCustomerDTO().getEdcation();
                }
                // Marriage and education go in as arguments, while saveData reads cityid from the
                // field.
                saveData(name, mobile, ID_card, marriage, edcation);
                break;
            case R.id.tv_city:
                ChooseCity cc = new ChooseCity();
                cc.createDialog(getActivity(), oldCityArray, oldCodeArray, new ChooseCityInterface() {
                    @Override
                    public void sure(String[] newCityArray, String[] newCodeArray) {
                        // Index 1 holds the city code and index 0 the province code; the city code
                        // is parsed as a long and becomes the customer's cityId.
                        Log.v("code", Long.parseLong(newCodeArray[1]) + "==========");
                        GloData.getCustomerDTO().setCityId(Long.parseLong(newCodeArray[1]));
                        // keep the value sent on save in step with the chosen city
                        cityid = (int) GloData.getCustomerDTO().getCityId();
                        // The label shows province and city names joined with no separator.
                        tv_city.setText(newCityArray[0] + newCityArray[1]);
                        oldCityArray = new String[]{newCityArray[0], newCityArray[1]};
                        oldCodeArray = new String[]{newCodeArray[0], newCodeArray[1]};
                    }
                });
                break;
        }
    }

    /**
     * The marriage and edcation parameters shadow the fields of the same name; every value is sent
     * as a string.
     */
    private void saveData(String name, String mobile, String id_card, long marriage, long edcation) {
        HttpParams params = new HttpParams();
        params.put("name", name);
        params.put("mobile", mobile);
        params.put("selfCard", id_card);
        params.put("cityId", "" + cityid);
        params.put("marriage", "" + marriage);
        params.put("edcation", "" + edcation);
        // NO_CACHE means the reply comes only from the network.
        PostRequest request = OkHttpUtils.post(URLDefind.EDIT).tag(this).params(params).cacheMode(CacheMode.NO_CACHE);
        request.execute(new DialogCallback<String>(getActivity(), String.class,null) {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int num = jsonObject.getInt("statusCode");
                    Gson gson = new Gson();
                    // On any status other than 200 the server's "message" text is shown instead of
                    // a success toast.
                    if (num == 200) {
                        String data = jsonObject.getString("data");
                        TypeToken<CustomerDTO> tt = new TypeToken<CustomerDTO>() {
                        };
                        // The server's copy of the customer replaces the GloData one and is saved
                        // as JSON via SharedPreferencesUtil with "custormer" arguments, so later
                        // screens read the saved values.
                        CustomerDTO cus = gson.fromJson(data, tt.getType());
                        GloData.setCustomerDTO(cus);
                        SharedPreferencesUtil.putString(getActivity(), "custormer", "custormer", gson.toJson(cus));
                        Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCacheResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                // Errors are left to DialogCallback's default handling.
                super.onError(isFromCache, call, response, e);
            }
        });
    }
}
