/*
 * Shows the asset and credit section of a customer profile as six dropdowns and submits it to the
 * server. Each spinner is filled from a label array whose index 0 is the "请选择" placeholder. It
 * starts at the index stored in the shared GloData customer record and writes every later choice
 * back into that record and, for five of the six, into a long field. Pressing save checks the
 * record's values in a fixed order and stops with a toast at the first one still at 0; otherwise
 * it posts the field values. A success reply replaces the global customer record and persists it
 * as JSON in SharedPreferences.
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
import com.obronix.xinyidaiyyb.http.request.PostRequest;
import com.obronix.xinyidaiyyb.http.utils.OkHttpUtils;
import com.obronix.xinyidaiyyb.utils.SharedPreferencesUtil;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CapitalFragment extends Fragment implements View.OnClickListener {
    /**
     * Root view kept across onCreateView calls, so the inflated layout is reused when the
     * fragment's view is recreated.
     */
    View myView;
    private Spinner spinner_xyk;
    private Spinner spinner_fc;
    private Spinner spinner_cc;
    private Spinner spinner_dk;
    private Spinner spinner_xy;
    private Spinner spinner_gs;
    private Button btn_save;
    /**
     * The selected position in these arrays is the code that gets stored and sent, so 0 always
     * means the placeholder and reordering entries changes the numbers sent.
     */
    String[] xyk={"请选择","是","否"};
    String[] fc={"请选择","无房产","商品住宅","商铺","办公楼","厂房","在基地／自建房"};
    String[] cc={"请选择","无车产","有车产","有车但已抵押"};
    String[] gs={"请选择","普通企业","国企","世界500强","上市企业","其他"};
    String[] xy={"请选择","无信用记录","信用记录良好","少量逾期"};
    /**
     * Positions chosen in this fragment instance, 0 until the user picks something; onClick fills
     * any field still at zero from the global record before sending.
     */
    long haveCreditCard=0;
    long housePropety=0;
    long carPropety=0;
    long haveLoan=0;
    long creditCase=0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (myView == null) {
            myView=inflater.inflate(R.layout.fragment_capital,container,false);
        } else {
            // A reused view may still be attached to the container from its previous use; a view
            // can have only one parent, so it is detached before being returned again.
            ViewParent parent=myView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(myView);
            }
        }
        // Runs on every creation, including reuse, so each time the spinners get fresh adapters
        // and listeners and re-read their positions from the global record.
        initView(myView);
        addAction();
        return myView;
    }

    /**
     * Binds each spinner to its labels, selects the saved value and mirrors later choices into the
     * fields and the global record. The stored long is cast to int and used directly as the
     * adapter position; for example, a saved housePropety of 2 selects "商品住宅".
     */
    private void addAction() {
        ArrayAdapter<String> adapter2=new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, xyk);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_xyk.setAdapter(adapter2);
        // The true argument animates the jump to the saved position.
        spinner_xyk.setSelection((int) GloData.getCustomerDTO().getHaveCreditCard(),true);
        spinner_xyk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Writes both the field and the global record, so the validation in onClick, which
                // reads the record, sees the new choice.
                haveCreditCard=position;
                GloData.getCustomerDTO().setHaveCreditCard(haveCreditCard);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ArrayAdapter<String> adapter3=new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, fc);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_fc.setAdapter(adapter3);
        spinner_fc.setSelection((int) GloData.getCustomerDTO().getHousePropety(),true);
        spinner_fc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                housePropety=position;
                GloData.getCustomerDTO().setHousePropety(housePropety);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ArrayAdapter<String> adapter4=new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, cc);
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_cc.setAdapter(adapter4);
        spinner_cc.setSelection((int) GloData.getCustomerDTO().getCarPropety(),true);
        spinner_cc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                carPropety=position;
                GloData.getCustomerDTO().setCarPropety(carPropety);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ArrayAdapter<String> adapter6=new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, gs);
        adapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_gs.setAdapter(adapter6);
        spinner_gs.setSelection((int) GloData.getCustomerDTO().getCompanyType(),true);
        spinner_gs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Company type has no field; only the record is updated, and saveData reads it
                // from there.
                GloData.getCustomerDTO().setCompanyType(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The loan question reuses the yes/no labels of the credit card question, so its codes are
        // 1 for 是 and 2 for 否.
        ArrayAdapter<String> adapter7=new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, xyk);
        adapter7.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_dk.setAdapter(adapter7);
        spinner_dk.setSelection((int) GloData.getCustomerDTO().getHaveLoan(),true);
        spinner_dk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                haveLoan=position;
                GloData.getCustomerDTO().setHaveLoan(haveLoan);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ArrayAdapter<String> adapter8=new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, xy);
        adapter8.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_xy.setAdapter(adapter8);
        spinner_xy.setSelection((int) GloData.getCustomerDTO().getCreditCase(),true);
        spinner_xy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                creditCase=position;
                GloData.getCustomerDTO().setCreditCase(creditCase);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Looks up the six spinners and the save button in the given root and routes button clicks to
     * onClick.
     */
    private void initView(View myView) {
        spinner_xyk= (Spinner) myView.findViewById(R.id.spinner_xyk);
        spinner_fc= (Spinner) myView.findViewById(R.id.spinner_fc);
        spinner_cc= (Spinner) myView.findViewById(R.id.spinner_cc);
        spinner_gs= (Spinner) myView.findViewById(R.id.spinner_gs);
        spinner_dk= (Spinner) myView.findViewById(R.id.spinner_dk);
        spinner_xy= (Spinner) myView.findViewById(R.id.spinner_xy);
        btn_save= (Button) myView.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // Validation reads the global record, not the fields, so a value saved earlier
                // counts as answered even when its spinner was not touched in this session;
                // company type is not checked.
                if (GloData.getCustomerDTO().getHaveCreditCard()==0) {
                    Toast.makeText(getActivity(), "请选择是否有信用卡",Toast.LENGTH_SHORT).show();
                } else {
                    // The field is still 0 when the user made no choice here, so it takes the
                    // record's value and saveData sends that. Example: record haveCreditCard 1 and
                    // field 0, so the field becomes 1 and "1" is posted.
                    if (haveCreditCard==0) {
                        haveCreditCard=GloData.getCustomerDTO().getHaveCreditCard();
                    }
                    if (GloData.getCustomerDTO().getHousePropety()==0) {
                        Toast.makeText(getActivity(), "请选择是否有房产",Toast.LENGTH_SHORT).show();
                    } else {
                        if (housePropety==0) {
                            housePropety=GloData.getCustomerDTO().getHousePropety();
                        }
                        if (GloData.getCustomerDTO().getCarPropety()==0) {
                            Toast.makeText(getActivity(), "请选择是否有车产",Toast.LENGTH_SHORT).show();
                        } else {
                            if (carPropety==0) {
                                carPropety=GloData.getCustomerDTO().getCarPropety();
                            }
                            if (GloData.getCustomerDTO().getCarPropety()==0) {
                                Toast.makeText(getActivity(), "请选择是否有车产",Toast.LENGTH_SHORT).show();
                            } else {
                                if (carPropety==0) {
                                    carPropety=GloData.getCustomerDTO().getCarPropety();
                                }
                                if (GloData.getCustomerDTO().getHaveLoan()==0) {
                                    Toast.makeText(getActivity(), "请选择是否有贷款记录",Toast.LENGTH_SHORT).show();
                                } else {
                                    if (haveLoan==0) {
                                        haveLoan=GloData.getCustomerDTO().getHaveLoan();
                                    }
                                    if (GloData.getCustomerDTO().getCreditCase()==0) {
                                        Toast.makeText(getActivity(), "请选择信用情况",Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (creditCase==0) {
                                            creditCase=GloData.getCustomerDTO().getCreditCase();
                                        }
                                        // Reached only when every checked value is non-zero; each
                                        // click that gets this far sends a new request.
                                        saveData();
                                    }
                                }
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Posts the five field values and the record's company type as decimal strings to the edit
     * endpoint, with caching off, and reports the outcome with toasts.
     */
    private void saveData() {
        HttpParams params=new HttpParams();
        params.put("haveCreditCard",haveCreditCard+"");
        params.put("housePropety",housePropety+"");
        params.put("carPropety",carPropety+"");
        params.put("haveLoan",haveLoan+"");
        params.put("creditCase",creditCase+"");
        params.put("companyType",GloData.getCustomerDTO().getCompanyType()+""); // 与信息页共用, 取最后的选择
        PostRequest postRequest = OkHttpUtils.post(URLDefind.EDIT).tag(this).params(params);
            // With NO_CACHE set, the empty onCacheResponse below leaves all handling to
            // onResponse.
            postRequest.cacheMode(CacheMode.NO_CACHE);
        // DialogCallback is given the activity and String.class, so the reply body arrives as a
        // raw String that is parsed by hand below.
        postRequest.execute(new DialogCallback<String>(getActivity(),String.class,null) {
            @Override
            public void onResponse(boolean isFromCache, String s, Request request, @Nullable Response response) {
                try {
                    JSONObject jsonObject=new JSONObject(s);
                    int code= jsonObject.getInt("statusCode");
                    Gson gson = new Gson();
                    // On status 200 the server's copy in data replaces the global record, so the
                    // spinners and other readers see the saved values. The same JSON is written to
                    // SharedPreferences with name and key both "custormer".
                    if (code==200) {
                        String data=jsonObject.getString("data");
                        TypeToken<CustomerDTO> token = new TypeToken<CustomerDTO>(){};
                        CustomerDTO dto=gson.fromJson(data,token.getType());
                        GloData.setCustomerDTO(dto);
                        SharedPreferencesUtil.putString(getActivity(),"custormer","custormer", gson.toJson(dto));
                        Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // Any other status shows the server's message text as the toast.
                        Toast.makeText(getActivity(), jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing statusCode, data or message field is only
                    // logged, and the user sees no toast.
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
