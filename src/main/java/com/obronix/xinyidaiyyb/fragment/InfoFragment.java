/*
 * Edits the customer's job and income profile. Six spinners and one text field are filled from the
 * shared customer object in GloData, and each spinner choice is written straight back into that
 * object and into a matching field. The view is inflated once and kept in myView, so later
 * onCreateView calls only detach it from its old parent before binding and filling it again.
 * Pressing save checks the shared object in a fixed order and stops at the first unset item.
 * Otherwise saveData posts seven values, and on a 200 status it replaces and persists the shared
 * customer from the server's reply.
 */
package com.obronix.xinyidaiyyb.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.obronix.xinyidaiyyb.http.utils.OkHttpUtils;
import com.obronix.xinyidaiyyb.utils.SharedPreferencesUtil;

import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本信息
 */

public class InfoFragment extends Fragment implements View.OnClickListener {

    /**
     * The inflated layout, kept across onCreateView calls so the same view tree is reused instead
     * of being inflated again.
     */
    View myView;
    private Spinner spinner_job, spinner_sr, spinner_gs, spinner_gzsj, spinner_gjj, spinner_sb;
    private EditText et_sr;
    private Button btn_save;
    /**
     * Spinner positions chosen on this screen. 0 means the placeholder or nothing chosen here yet,
     * and in that case onClick copies the value from the shared customer.
     */
    long profession, incomeType, companyType, workTime, sixProvident, sixSocial;
    String income;

    /**
     * Index 0 of each option array is the placeholder 请选择, so a stored 0 means nothing chosen. The
     * index is what gets stored and sent, not the text; for example 上班族 is 1.
     */
    String job[] = new String[]{"请选择", "上班族", "个体户", "企业主", "自由职业", "学生"};
    String sr[] = new String[]{"请选择", "银行代发", "转账工资", "现金发放"};
    String gs[] = new String[]{"请选择", "普通企业", "国企", "世界500强", "上市企业", "其他"};
    String gzsj[] = new String[]{"请选择", "未满3月", "3-5月", "6-12月", "1-3年", "4-7年", "7年以上"};
    /**
     * Shared by the provident fund and social security spinners: 1 is 是, 2 is 否.
     */
    String jn[] = new String[]{"请选择", "是", "否"};

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (myView == null) {
            myView = inflater.inflate(R.layout.fragment_info, container, false);
        } else { //已经加载过了，一定要注意这里
            // A reused view may still be attached to the container from the previous creation.
            // Adding a view that already has a parent throws IllegalStateException, so it is
            // removed first.
            ViewParent parent = myView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(myView);    //先从原父布局中移除，才能再次添加
            }
        }
        // Binding and filling run on every call, including for a reused view, so the widgets
        // always start from what the shared customer currently holds.
        initView(myView);
        addAction();
        return myView;
    }

    /**
     * Gives each spinner its adapter, selects the position stored in the shared customer, installs
     * a listener that writes each new position back, and finally fills the income text.
     * GloData.getCustomerDTO() is dereferenced without a null check here, so a customer must be
     * set before this view is created.
     */
    private void addAction() {

        //  设置 职业身份
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, job);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_job.setAdapter(adapter);
        // The stored long is cast to an int position; for example, a stored profession of 3
        // selects 企业主.
        spinner_job.setSelection((int) GloData.getCustomerDTO().getProfession(), true);
        spinner_job.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                profession = position;
                // Writing into the shared object at once lets the save checks, which read that
                // object, see the choice. Picking 请选择 again stores 0 and makes the profession
                // check fail.
                GloData.getCustomerDTO().setProfession(profession);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // 设置 收入形式
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, sr);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_sr.setAdapter(adapter2);
        spinner_sr.setSelection((int) GloData.getCustomerDTO().getIncomeType(), true);
        spinner_sr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                incomeType = position;
                GloData.getCustomerDTO().setIncomeType(incomeType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // 设置 公司类型
        ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, gs);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_gs.setAdapter(adapter3);
        spinner_gs.setSelection((int) GloData.getCustomerDTO().getCompanyType(), true);
        spinner_gs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                companyType = position;
                GloData.getCustomerDTO().setCompanyType(companyType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // 设置 工作时间
        ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, gzsj);
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_gzsj.setAdapter(adapter4);
        spinner_gzsj.setSelection((int) GloData.getCustomerDTO().getWorkTime(), true);
        spinner_gzsj.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                workTime = position;
                GloData.getCustomerDTO().setWorkTime(workTime);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // 设置 公积金情况
        ArrayAdapter<String> adapter5 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, jn);
        adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_gjj.setAdapter(adapter5);
        // A stored 2 selects 否, and a stored 0 leaves the placeholder shown.
        spinner_gjj.setSelection((int) GloData.getCustomerDTO().getSixProvident(), true);
        spinner_gjj.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sixProvident = position;
                GloData.getCustomerDTO().setSixProvident(sixProvident);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // 设置社保情况
        ArrayAdapter<String> adapter6 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, jn);
        adapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_sb.setAdapter(adapter6);
        spinner_sb.setSelection((int) GloData.getCustomerDTO().getSixSocial(), true);
        spinner_sb.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                sixSocial = position;
                GloData.getCustomerDTO().setSixSocial(sixSocial);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // 设置收入
        et_sr.setText(GloData.getCustomerDTO().getIncome());
    }


    private void initView(View myView) {

        spinner_job = (Spinner) myView.findViewById(R.id.spinner_job);
        spinner_sr = (Spinner) myView.findViewById(R.id.spinner_sr);
        spinner_gs = (Spinner) myView.findViewById(R.id.spinner_gs);
        spinner_gzsj = (Spinner) myView.findViewById(R.id.spinner_gzsj);
        spinner_gjj = (Spinner) myView.findViewById(R.id.spinner_gjj);
        spinner_sb = (Spinner) myView.findViewById(R.id.spinner_sb);

        et_sr = (EditText) myView.findViewById(R.id.et_sr);
        btn_save = (Button) myView.findViewById(R.id.btn_save);

        // Only the save button is routed through onClick; the spinners report through their own
        // listeners.
        btn_save.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Checks run in the order profession, income type, income, company type, work time,
            // provident fund, social security. The first item still at 0 or empty shows its own
            // toast and returns, so nothing is sent until all seven are set.
            case R.id.btn_save:      // 保存

                // The typed income is trimmed and stored in the shared customer before any check,
                // so the emptiness check below tests this input. "  5000 " becomes "5000", while
                // input of only spaces becomes "" and is rejected.
                String income = et_sr.getText().toString().trim();
                GloData.getCustomerDTO().setIncome(income);
                // 职业身份
                if (GloData.getCustomerDTO().getProfession() == 0) {
                    Toast.makeText(getActivity(), "请选择职业身份", Toast.LENGTH_SHORT).show();
                    return;
                } else if (profession == 0) {
                    // Fills the field when this screen never changed the spinner. For example, a
                    // field of 0 with a stored profession of 2 makes the field 2, which saveData
                    // sends as "2"; the other five fallbacks below work the same way.
                    profession = GloData.getCustomerDTO().getProfession();
                }

                // 收入形式
                if (GloData.getCustomerDTO().getIncomeType() == 0) {
                    Toast.makeText(getActivity(), "请选择收入形式", Toast.LENGTH_SHORT).show();
                    return;
                } else if (incomeType == 0) {
                    incomeType = GloData.getCustomerDTO().getIncomeType();
                }

                // 月收入
                if (GloData.getCustomerDTO().getIncome() == null || GloData.getCustomerDTO().getIncome().isEmpty()) {
                    Toast.makeText(getActivity(), "请填写月收入", Toast.LENGTH_SHORT).show();
                    return;
                } else if (income == null) {
                    income = GloData.getCustomerDTO().getIncome();
                }

                // 公司类型
                if (GloData.getCustomerDTO().getCompanyType() == 0) {
                    Toast.makeText(getActivity(), "请选择公司类型", Toast.LENGTH_SHORT).show();
                    return;
                } else if (companyType == 0) {
                    companyType = GloData.getCustomerDTO().getCompanyType();
                }

                // 工作时间
                if (GloData.getCustomerDTO().getWorkTime() == 0) {
                    Toast.makeText(getActivity(), "请选择当前公司工作时间", Toast.LENGTH_SHORT).show();
                    return;
                } else if (workTime == 0) {
                    workTime = GloData.getCustomerDTO().getWorkTime();
                }

                //公积金情况
                if (GloData.getCustomerDTO().getSixProvident() == 0) {
                    Toast.makeText(getActivity(), "请选择公积金情况", Toast.LENGTH_SHORT).show();
                    return;
                } else if (sixProvident == 0) {
                    sixProvident = GloData.getCustomerDTO().getSixProvident();
                }

                //社保情况
                if (GloData.getCustomerDTO().getSixSocial() == 0) {
                    Toast.makeText(getActivity(), "请选择社保情况", Toast.LENGTH_SHORT).show();
                    return;
                } else if (sixSocial == 0) {
                    sixSocial = GloData.getCustomerDTO().getSixSocial();
                }

                // The trimmed local income is passed in, while the other six values reach saveData
                // through the fields set above.
                saveData(income);
                break;
        }
    }


    /**
     * 上传数据
     */
    private void saveData(String income) {
        // The request is built from the fields that onClick has just filled, not read from the
        // shared customer.
        HttpParams params = new HttpParams();
        params.put("profession", profession + "");//profession是long类型，需转换为String类型
        params.put("incomeType", incomeType + ""); //incomeType是long类型，需转换为String类型
        params.put("income", income); //income是string类型
        params.put("companyType", companyType + ""); //companyType是long类型，需转换为String类型
        params.put("workTime", workTime + ""); //workTime是long类型，需转换为String类型
        params.put("sixProvident", sixProvident + ""); //sixProvident是long类型，需转换为String类型
        params.put("sixSocial", sixSocial + ""); //sixSocial是long类型，需转换为String类型

        // Posts to URLDefind.EDIT with caching turned off, and tag(this) labels the request with
        // this fragment.
        OkHttpUtils.post(URLDefind.EDIT).tag(this)
                .params(params)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new DialogCallback<String>(getActivity(), String.class, null) {
                    // Left empty, so a cached reply is not acted on.
                    @Override
                    public void onCacheResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                    }

                    @Override
                    public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                        // The statusCode in the JSON reply decides the branch. A malformed reply
                        // or a missing key throws JSONException, which is only printed, so no
                        // toast appears.
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("statusCode");
                            Gson gson = new Gson();
                            if (code == 200) {
                                String data = jsonObject.getString("data");
                                // The anonymous TypeToken subclass gives Gson the CustomerDTO type
                                // to build from the data string.
                                Type type = new TypeToken<CustomerDTO>() {
                                }.getType();
                                CustomerDTO customerDTO = gson.fromJson(data, type);
                                // The server's copy replaces the shared customer, so the spinners
                                // and income field show it the next time this view is filled.
                                GloData.setCustomerDTO(customerDTO);
                                // Saved as JSON under the preference name and key "custormer";
                                // MyFragment writes the same entry after a head image upload.
                                SharedPreferencesUtil.putString(getActivity(), "custormer", "custormer", gson.toJson(customerDTO));
                                Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
                            } else {
                                // Any other status shows the message field from the reply.
                                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // Error handling is left entirely to DialogCallback.
                        super.onError(isFromCache, call, response, e);
                    }
                });
    }

}
