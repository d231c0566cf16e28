/*
 * Looks up owner records in the chosen project. It loads the project saved under type
 * AppWyOwnerInfo, posts one request for the customer list of the current busiType, and keeps the
 * returned map of busiId to label. Typing filters the labels locally, and tapping a row maps its
 * label back to a busiId and opens QueryOwerResultActivity. In Room mode the user can instead pick
 * a building, then a room, and open the same result screen with the room id. Switching project
 * clears the list, search text and picks; switching type clears the list and text; both send a new
 * request.
 */
package com.quanotra.skxwy.activity.owerinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.pub.XqChooseActivity;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.Building;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.Room;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

//查询表头
public class QueryOwerMainActivity extends BaseActivity implements OnClickListener,
        OnCheckedChangeListener {


    /**
     * Passed to TextHandler and matched in onTextSuccess, so the list response can be told apart
     * from other replies.
     */
    private static final int GET_CURSTMER_INFO_LIST_CODE = 0;//获取客户信息列表 entity-Map<String, String>
    /**
     * Request code for the building pick; onActivityResult reads the "building" extra for it.
     */
    private static final int CHOOSE_BUILING_CODE = 22;


    /**
     * Request code for the room pick; onActivityResult reads the "room" extra for it. Project
     * switching uses the literal 11 instead of a constant.
     */
    private static final int CHOOSE_ROOMG_CODE = 33;

    private ListView lv_result_list;
    private EditText et_search;
    /**
     * Rows the adapter shows. After the first filter this field points at dataDispaly itself, so
     * clearing one clears the other.
     */
    private List<String> data;
    /**
     * Every label from the last successful list response, in the map's key order; the text filter
     * reads from here.
     */
    private List<String> dataAll = new ArrayList<>();
    /**
     * Reused buffer for filter matches; it is cleared at the start of each text change.
     */
    private ArrayList<String> dataDispaly;

    private InfoAdapter adapter;

    private InputMethodManager inputMethodManager;

    private TextView btn_cancel;
    private TextView tv_choose_Building;
    private TextView tv_choose_room;


    private Button btn_searcher2;
    private LinearLayout ll_search_method2;

    private AssestChoose mAssest; // 保存下：xuqid, xqname
    /**
     * Keys are sent on as busiId and values are the labels shown in the list; the row click
     * searches it by value.
     */
    private Map<String, String> mData; //点击获取详情时，组装 busiid

    /**
     * Sent as busiType in the list request and passed on to the result screen; onCheckedChanged
     * changes it.
     */
    private String type = "Room";//Room-房间号； Carnum-车牌号； Carport-车位号；

    private TextView id_title_center; //显示小区名称

    /**
     * Set only by the building pick, and that pick needs mAssest, so mAssest is non-null whenever
     * this is set.
     */
    private Building chooseBuilding; //搜索条件 院落
    private Room chooseRoom; //搜索条件 房间


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        // Must run before initView and initData, because both read mAssest. With no saved row
        // mAssest stays null, the title stays blank and the request carries no project.
        List<AssestChoose> assests = DataSupport.where("type=?", "AppWyOwnerInfo")
                .find(AssestChoose.class);
        if (assests != null && assests.size() != 0) {
            mAssest = assests.get(0);

        }

        setContentView(R.layout.activity_query_ower);
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);


        initView();

        initData();
    }


    //获取客户列表信息
    private void initData() {
        // The dialog is dismissed in onTextSuccess or onTextFailure.
        showProgressDialog("");

        RequestParams paramsBase = HttpClientUtils.getBaseRequestParams(this);
        paramsBase.put("tokenId", APPCache.user.getTokenId());
        JsonParam paramsc = new JsonParam();
        // With no project chosen, simpleArgs goes out empty and carries no busiType either.
        if (mAssest != null) {
            paramsc.put("xqId", mAssest.getXqId());

            paramsc.put("busiType", type); //Room-房间号； Carnum-车牌号； Carport-车位号；
        }

        paramsBase.put("simpleArgs", paramsc);
        // The reply arrives through the handler as onTextSuccess or onTextFailure with request
        // code 0.
        HttpClientUtils.newClient().post("https://api.example/rest/cs/customer/info/getCustmerInfoList", paramsBase,
                new TextHandler(GET_CURSTMER_INFO_LIST_CODE, this));
    }


    /**
     * Binds the title bar, the type radios, the building and room pickers and the filtered list.
     */
    private void initView() {


        id_title_center = (TextView) findViewById(R.id.id_title_center);

        if (mAssest != null) {
            id_title_center.setText(mAssest.getXqName());
        }
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $TextView(R.id.tv_title_ringht).setVisibility(View.VISIBLE);
        $TextView(R.id.tv_title_ringht).setText("切换项目");
        $TextView(R.id.tv_title_ringht).setTextColor(getResources().getColor(R.color.btn_blue));

        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);

        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);

        btn_cancel = $TextView(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);

        ll_search_method2 = $LinearLayout(R.id.ll_search_method2);

        tv_choose_Building = $TextView(R.id.tv_choose_Building);
        tv_choose_room = $TextView(R.id.tv_choose_room);
        btn_searcher2 = $Button(R.id.btn_searcher2);

        tv_choose_Building.setOnClickListener(this);
        tv_choose_room.setOnClickListener(this);
        btn_searcher2.setOnClickListener(this);

        RadioGroup rg_type = (RadioGroup) findViewById(R.id.rg_type);
        ((RadioButton) findViewById(R.id.rb_room)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.rb_cart_loc_id)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.rb_cart_id)).setOnCheckedChangeListener(this);

        lv_result_list = $ListView(R.id.lv_result_list);
        et_search = $EditText(R.id.et_search);

        et_search.setImeOptions(EditorInfo.IME_ACTION_SEND);


        // Created before the adapter because getCount reads this field on the first layout pass.
        data = new ArrayList<String>();

        adapter = new InfoAdapter();
        lv_result_list.setAdapter(adapter);

        this.dataDispaly = new ArrayList<String>();

        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int b, int arg2, int ar) {

            }


            @Override
            public void beforeTextChanged(CharSequence s, int a, int b, int v) {

            }


            // Runs after each edit, including setText("") calls made in this class, so clearing
            // the search box always empties the shown list too.
            @Override
            public void afterTextChanged(Editable s) {

                // The building and room pickers hide while text is typed, and come back on empty
                // text only in Room mode.
                if (!TextUtils.isEmpty(et_search.getText().toString().trim())) {
                    ll_search_method2.setVisibility(View.GONE);
                } else {
                    if ("Room".equals(type)) {
                        ll_search_method2.setVisibility(View.VISIBLE);
                    }
                }

                String text = s.toString();

                dataDispaly.clear();

                // The untrimmed text is checked, so a string of spaces still runs the filter and
                // matches labels that contain it.
                if (text == null || text.length() <= 0) {

                    QueryOwerMainActivity.this.data.clear();
                    adapter.notifyDataSetChanged();
                    return;
                }


                // Case-insensitive substring match; e.g. labels "A-101" and "B-202" with text "a"
                // leave only "A-101".
                for (int i = 0; i < dataAll.size(); i++) {
                    String str = dataAll.get(i);
                    if (str.toLowerCase().contains(text.toString().toLowerCase())) {
                        dataDispaly.add(str);
                    }
                }


                // Aliases the buffer, so later data.clear() calls also empty dataDispaly.
                data = dataDispaly;

                // A new adapter is set instead of notifying, which is enough because InfoAdapter
                // reads the data field on each call.
                adapter = new InfoAdapter();
                lv_result_list.setAdapter(adapter);
            }
        });


        $Button(R.id.btn_to_null).setOnClickListener(this);

    }


    //容错显示请求结果
    @Override
    public void onTextSuccess(int reqCode, Header[] headers, String content) {
        // Any reply, successful or not, ends the progress dialog.
        super.onTextSuccess(reqCode, headers, content);
        dismissProgressDialog();
        Gson gson = new Gson();

        switch (reqCode) { //call back 返回码
            case GET_CURSTMER_INFO_LIST_CODE:

                // The entity type is a wildcard, so Gson produces a generic map that is then cast
                // to a String map.
                ResultList<?> bean = gson.fromJson(content,
                        new TypeToken<ResultList<?>>() {
                        }.getType());
                // Result code 1 means success; -3 closes the screen and any other code shows the
                // server message.
                if (bean.getResultCode() == 1) {

                    // Old labels go first, so a reply with a null entity leaves the filter source
                    // empty.
                    dataAll.clear();
                    if (bean.getResultEntity() == null) {
                        return;
                    }
                    mData = (Map<String, String>) bean.getResultEntity();
                    if (mData != null && !mData.isEmpty()) {
                        // Only the filter source is refilled; the shown list does not change until
                        // the user edits the search text.
                        for (String key : mData.keySet()) {
                            dataAll.add(mData.get(key));
                        }

                    }


                } else {

                    // Sends ACTION_LINKLIST with tab=close to listening receivers before this
                    // screen finishes.
                    if (-3 == bean.getResultCode()) {
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab", "close");
                        sendBroadcast(intent);
                        finish();
                    } else {
                        Toast.makeText(this, bean.getResultMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    //容错显示请求失败的结果
    @Override
    public void onTextFailure(int reqCode, Header[] headers, String arg2,
                              Throwable throwable) {
        super.onTextFailure(reqCode, headers, arg2, throwable);
        // Shows a generic toast only; earlier data is kept.
        dismissProgressDialog();
        showShortToast("请求失败");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pickers change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                // Returned from XqChooseActivity, which is expected to have saved the new project
                // under type AppWyOwnerInfo.
                case 11:
                    //切换小区信息
                    List<AssestChoose> datas = DataSupport.where("type=?", "AppWyOwnerInfo")
                            .find(AssestChoose.class);
                    if (datas != null && datas.size() != 0) {
                        mAssest = datas.get(0);

                        id_title_center.setText(mAssest.getXqName());

                        // The request is sent before the clearing below; its reply comes back
                        // later and only refills dataAll.
                        initData();

                        // Calls afterTextChanged, which already empties the shown list.
                        et_search.setText("");

                        this.data.clear();
                        adapter.notifyDataSetChanged();

                        //上一次的搜索院落 和 房间
                        chooseBuilding = null;
                        // Old picks belong to the previous project, so both labels and both fields
                        // are reset.
                        tv_choose_Building.setText("");
                        tv_choose_room.setText("");

                        chooseRoom = null;

                    }
                    break;
                // A new building voids the earlier room, since rooms are picked within a building.
                case CHOOSE_BUILING_CODE:
                    if (data != null) {

                        chooseBuilding = (Building) data.getSerializableExtra("building");

                        tv_choose_Building.setText(chooseBuilding.getBdUnitName());

                        //改变buiding后，把刚才选中的房间号设置成为空。
                        tv_choose_room.setText("");
                        chooseRoom = null;
                    }
                    break;
                // The room label shows the room code, while the search passes its room id.
                case CHOOSE_ROOMG_CODE:
                    if (data != null) {
                        chooseRoom = (Room) data.getSerializableExtra("room");

                        tv_choose_room.setText(chooseRoom.getRoomCode());

                    }
                    break;

                default:
                    break;
            }

        }
    }


    @Override
    public void onClick(View v) {


        switch (v.getId()) {

            // Clears the filter and closes the soft keyboard.
            case R.id.btn_cancel:

                et_search.setText("");
                //收起软键盘
                inputMethodManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0); // 强制隐藏键盘
                break;
            // Building must come before room; the search passes the room id as busiId.
            case R.id.btn_searcher2:

                if (chooseBuilding == null) {
                    showShortToast("请选择楼栋");
                    return;
                } else if (chooseRoom == null) {
                    showShortToast("请选择房号");
                    return;
                } else {
                    Intent intent = new Intent(this, QueryOwerResultActivity.class);
                    //传递必要参数（小区信息，房间号）
                    intent.putExtra("xqId", mAssest.getXqId());
                    intent.putExtra("xqName", mAssest.getXqName());
                    intent.putExtra("busiId", chooseRoom.getRoomId()); //唯一标志
                    intent.putExtra("busiType", type); //房间
                    startActivity(intent);

                }
                break;
            case R.id.btn_to_null:
                et_search.setText("");
                break;

            case R.id.id_title_left:
                finish();
                break;


            // Opens the project chooser; its result comes back as request code 11.
            case R.id.id_title_ringht:
                // 切换项目
                Intent intent = new Intent(this, XqChooseActivity.class);
                intent.putExtra("type", "AppWyOwnerInfo");
                startActivityForResult(intent, 11);
                break;

            // Buildings are listed per project, so a project is required first.
            case R.id.tv_choose_Building:

                if (mAssest == null) {
                    showShortToast("请先选择项目");
                    return;
                }
                intent = new Intent(this, ChooseSearchBuildingActivity.class);
                intent.putExtra("xqId", mAssest.getXqId());
                startActivityForResult(intent, CHOOSE_BUILING_CODE);
                break;
            // Room picking uses the same chooser activity with the chosen building added as an
            // extra and the room request code.
            case R.id.tv_choose_room:

                //先选Building才有房间
                if (chooseBuilding == null) {
                    showShortToast("请先选择楼栋");
                    return;
                }
                intent = new Intent(this, ChooseSearchBuildingActivity.class);
                intent.putExtra("xqId", mAssest.getXqId());

                Bundle bundle = new Bundle();
                bundle.putSerializable("building", chooseBuilding);
                intent.putExtras(bundle);
                startActivityForResult(intent, CHOOSE_ROOMG_CODE);
                break;

            default:
                break;
        }


    }


    /**
     * Caches the row's name view on the recycled row view.
     */
    class ViewHolder {
        private TextView tv_name;
    }


    /**
     * Shows the rows of the current data list; each row opens the result screen for its label.
     */
    class InfoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public String getItem(int arg0) {
            return data.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // The row position doubles as the id; no stable ids are declared.
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            View view;
            // Inflates the row only when there is no view to recycle; otherwise it reuses the
            // holder stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(QueryOwerMainActivity.this, R.layout.item_ower_info,
                        null);

                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            holder.tv_name.setText(getItem(position));
            // A new listener is set on each bind, so a recycled row always opens its current
            // position.
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(QueryOwerMainActivity.this,
                            QueryOwerResultActivity.class);

                    // If the map is null, the result screen starts with no extras at all.
                    if (mData != null) {

                        // 按显示的值反查对应的 busiId
                        String busiId = "";
                        // Reverse lookup by value. If two keys share a label, the last one in
                        // iteration order wins; if none match, busiId stays "".
                        Iterator<String> iterator = mData.keySet().iterator();
                        String next;
                        while (iterator.hasNext()) {
                            next = iterator.next();
                            if (getItem(position).equals(mData.get(next))) {
                                busiId = next;
                            }

                        }


                        //传递必要参数（小区信息，房间号）
                        intent.putExtra("xqId", mAssest.getXqId());
                        intent.putExtra("xqName", mAssest.getXqName());
                        intent.putExtra("building", getItem(position));
                        intent.putExtra("busiId", busiId); //唯一标志
                        intent.putExtra("busiType", type);

                    }
                    startActivity(intent);
                }
            });
            return view;
        }

    }


    // 点击radio button
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The button losing its check also calls here; only the newly checked one acts.
        if (isChecked) {

            switch (buttonView.getId()) {


                // Each branch sets the type before clearing the text, so afterTextChanged sees the
                // new type when it decides whether to show the pickers.
                case R.id.rb_room:

                    type = "Room";
                    // Sends the request for the new type; its labels take the place of the old
                    // type's list once the reply arrives.
                    initData();
                    et_search.setText("");
                    et_search.setHint("请输入房号");

                    data.clear();
                    adapter.notifyDataSetChanged();

                    ll_search_method2.setVisibility(View.VISIBLE);

                    break;
                case R.id.rb_cart_loc_id:

                    type = "Carport";
                    initData();
                    et_search.setText("");
                    et_search.setHint("请输入车位号");

                    data.clear();
                    adapter.notifyDataSetChanged();

                    // Building and room picking applies only to room lookups, so it is hidden for
                    // parking spaces and plates.
                    ll_search_method2.setVisibility(View.GONE);
                    break;
                case R.id.rb_cart_id:

                    type = "Carnum";
                    initData();
                    et_search.setText("");
                    et_search.setHint("请输入车牌号");

                    data.clear();
                    adapter.notifyDataSetChanged();

                    ll_search_method2.setVisibility(View.GONE);
                    break;


            }

        }

    }


}
