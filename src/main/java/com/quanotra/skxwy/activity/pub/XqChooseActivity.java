/*
 * Lets the user pick a project (an Xq) from a list fetched from the server, shown sorted by
 * initial letter with a letter side bar, and records the pick per feature type as a local
 * AssestChoose row. initView reads the "type" and "order" extras and calls initDate, whose reply
 * reaches onTextSuccess; that appends the projects to mList and calls sortList, which builds the
 * SortLetter rows the list shows and reorders mList to match them. A tap reaches onItemClick,
 * which branches on type: most branches upsert the AssestChoose row keyed by type, may open a
 * follow-on screen when order matches, then set RESULT_OK and finish. "AppWyFeeReceive" first asks
 * the server through getAllow and completes in onTextSuccess, and any type with no branch returns
 * the chosen Xq in the result intent. mList, mSortList and choosePosition are shared by these
 * callbacks, and mList must stay aligned with the shown rows by position.
 */
package com.quanotra.skxwy.activity.pub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.account.ChargeAccountActivity;
import com.quanotra.skxwy.activity.check.CheckMainActivity;
import com.quanotra.skxwy.activity.checklocal.CheckLocalMainActivity;
import com.quanotra.skxwy.activity.daycheck.DayCheckMainActivity;
import com.quanotra.skxwy.activity.homejoin.HomeJoinMainActivity;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.mobileform.ReportFormsHomeActivity;
import com.quanotra.skxwy.activity.notify.CustomNotifyMainActivity;
import com.quanotra.skxwy.activity.owerinfo.QueryOwerMainActivity;
import com.quanotra.skxwy.activity.parameter.ParameterMainActivity;
import com.quanotra.skxwy.activity.quality.QualityCheckMainActivity;
import com.quanotra.skxwy.activity.release.ReleaseActivity;
import com.quanotra.skxwy.activity.renovation.RenovationMainActivity;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.Xq;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.view.select.LetterComparator;
import com.quanotra.skxwy.framework.view.select.LetterSortAdapter;
import com.quanotra.skxwy.framework.view.select.SearchFilterUtil;
import com.quanotra.skxwy.framework.view.select.SideBar;
import com.quanotra.skxwy.framework.view.select.SortLetter;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;

import org.litepal.crud.DataSupport;

/**
 * 选择小区
 */
public class XqChooseActivity extends BaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener {
    /**
     * Request codes given to each TextHandler and matched in onTextSuccess, so the list reply and
     * the fee-permission reply are told apart; the two values must stay distinct.
     */
    private static final int GET_XQ_LIST_COSE = 1;//获取小区列表
    private static final int GET_ALLOW_COSE=2;
    private EditText searchBox;
    private TextView tv_letter_overlay;//弹出来显示选择的字母
    private ListView lv_xq;
    /**
     * Touching a letter on this bar calls mLetterChangedListener, which scrolls the list to that
     * letter's rows.
     */
    private SideBar sidrbar_city;
    /**
     * Built anew on each sortList call and null until the first list reply. mLetterChangedListener
     * reads it only when mSortList is non-empty, and mSortList only gains rows inside sortList,
     * just before this is set.
     */
    private LetterSortAdapter sortAdapter;
    private EditText et_input_id;
    /**
     * Projects from the last list reply. After sortList they are in the same order as mSortList,
     * so a row position from a tap indexes this list directly.
     */
    private List<Xq> mList = new ArrayList<Xq>();
    /**
     * Feature key from the launching intent. It picks the branch in onItemClick and is the type
     * column of the saved AssestChoose row. If the extra is absent it is null, every
     * "X".equals(type) test fails, and the tap falls to the branch that returns the Xq.
     */
    private String type;
    /**
     * Overwritten by getStringExtra in initView, so it is null when the extra is absent. It is
     * only compared as "1".equals(order) or "2".equals(order), so null just means no follow-on
     * screen is opened.
     */
    private String order="";
    /**
     * Rows shown by sortAdapter, one per project in mList. The search handler clears it before a
     * new request, because sortList only appends to it.
     */
    private List<SortLetter> mSortList = new ArrayList<SortLetter>();
    /**
     * Row position saved when an "AppWyFeeReceive" tap starts getAllow. The permission reply comes
     * back later in onTextSuccess, which uses this to find the project it belongs to.
     */
    private int choosePosition;
    /**
     * Filled by sortList with each distinct initial that is a single letter A–Z, kept in sorted
     * order.
     */
    private ArrayList<String> mIndexString = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, because every findViewById call there depends on
        // it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xq_choose_pub);
        initView();
    }

    private void initView(){
        // Both extras are read before any request is sent, because every tap branch and the saved
        // row depend on them.
        type = getIntent().getStringExtra("type");
        order = getIntent().getStringExtra("order");
        TextView tv_title_center = (TextView) findViewById(R.id.id_title_center);
        tv_title_center.setText("项目选择");
        // The back area of the title bar. Its clicks go to onClick, which finishes without setting
        // a result.
        RelativeLayout id_title_left =  $RelativeLayout(R.id.id_title_left);
        id_title_left.setVisibility(View.VISIBLE);
        id_title_left.setOnClickListener(this);
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        lv_xq = $ListView(R.id.lv_xq);
        //当选择字母更改的时候
        tv_letter_overlay = $TextView(R.id.tv_letter_overlay);
        sidrbar_city = (SideBar) findViewById(R.id.sidrbar_city);
        // The bar reports a touched letter to the listener and shows the letter in the overlay
        // TextView passed below.
        sidrbar_city.setOnTouchingLetterChangedListener(mLetterChangedListener);
        sidrbar_city.setIndexTextView(tv_letter_overlay);
        // The text here is for the empty view that onTextSuccess makes visible when a list reply
        // holds no projects.
        setNoContentView("暂无可选小区");
        searchBox = (EditText) findViewById(R.id.et_search);
        // On the keyboard's search action, both lists are cleared first, because onTextSuccess
        // appends the reply to mList and sortList appends rows to mSortList. Without the clear,
        // the new results would be added after the old ones. Returning false leaves the event
        // unconsumed.
        searchBox.setOnEditorActionListener((v1, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                mList.clear();
                mSortList.clear();
                // The raw box text is sent. Empty text sends no name filter, so it asks for the
                // full list, like the first load.
                initDate(searchBox.getText().toString());
            }
            return false;
        });
        // First load with an empty name, so no simpleArgs are sent and the server's full project
        // list is requested.
        initDate("");
        // Item clicks reach onItemClick with the row position. That position also indexes mList
        // once sortList has reordered it.
        lv_xq.setOnItemClickListener(this);
    }
    /**
     * 得到拼音分组后并去重的list
     * @param lists
     */
    private void sortList(List<Xq> lists){
        // One SearchFilterUtil instance is shared: parseName fills each row's search token, and
        // initSortDatas below hands it the final rows.
        SearchFilterUtil sfu = SearchFilterUtil.getInstance();
        // Keyed by object identity, so each newly created SortLetter maps back to its own Xq. This
        // holds even if SortLetter equality would treat two projects with the same name or code as
        // one key.
        Map<SortLetter, Xq> rows = new IdentityHashMap<SortLetter, Xq>();
        for (int i = 0; i < lists.size(); i++) {
            SortLetter sortLetter = new SortLetter();
            Xq temp = lists.get(i);
            // The initial is the first character of getXqFLetter, upper-cased, so "xyz" gives "X".
            // Each Xq must have a non-empty XqFLetter: substring(0, 1) on an empty string throws
            // StringIndexOutOfBoundsException, and a null value throws NullPointerException.
            String sortString = temp.getXqFLetter().substring(0, 1).toUpperCase(Locale.getDefault());
            sortLetter.setName(temp.getXqName());
            sortLetter.setCode(temp.getXqId());
            sortLetter.sortToken = sfu.parseName(temp.getXqName(), temp.getXqFLetter());
            sortLetter.setSortLetter(sortString);
            // Only a single letter A–Z enters the index list, and each letter enters once. A
            // project whose initial is a digit or a symbol still gets a row but adds no index
            // letter.
            if(sortString.matches("[A-Z]")){
                if(!mIndexString.contains(sortString)){
                    mIndexString.add(sortString);
                }
            }
            // Appends to the field rather than a local list, so the caller must have cleared
            // mSortList before a new result set.
            mSortList.add(sortLetter);
            rows.put(sortLetter, temp);
        }
        Collections.sort(mIndexString);
        // The displayed order is whatever LetterComparator defines over the rows. mList is rebuilt
        // below to follow it.
        Collections.sort(mSortList, new LetterComparator());
        // Taps read mList by row position, so mList takes the same order as the rows shown.
        lists.clear();
        // Rebuild mList from the sorted rows. If the server returned [P-project, A-project] and
        // the comparator puts the A row first, mList becomes [A-project, P-project], and a tap on
        // row 0 picks A-project.
        for (SortLetter shown : mSortList) {
            lists.add(rows.get(shown));
        }
        // A new adapter over mSortList replaces any earlier one, so the list shows only the rows
        // built in this call.
        sortAdapter = new LetterSortAdapter(this, mSortList);
        lv_xq.setAdapter(sortAdapter);
        sfu.initSortDatas(mSortList);
    }

    private void initDate(String xqName){
        // Nothing is sent without a logged-in user in APPCache, and no progress dialog appears
        // then.
        if(APPCache.user != null){
            // The dialog is dismissed at the top of onTextSuccess.
            showProgressDialog("");
            RequestParams params = HttpClientUtils.getBaseRequestParams(this);
            params.put("tokenId",APPCache.user.getTokenId());
            JsonParam simpleArgs =new JsonParam();
            // The name filter is added only for non-empty text. An empty name leaves simpleArgs
            // out of the request entirely.
            if (!TextUtils.isEmpty(xqName)){
                simpleArgs.put("xqName", xqName);
                params.put("simpleArgs", simpleArgs);
            }
            // The reply is delivered to onTextSuccess with GET_XQ_LIST_COSE.
            HttpClientUtils.newClient().post("https://www.service.example/rest/wy/user/getMgrXqList", params, new TextHandler(GET_XQ_LIST_COSE,this));
        }
    }

    /**
     * Asks the server whether the user may collect fees in the given project. choosePosition must
     * already hold the tapped row, because the reply handler reads it to know which project to
     * save.
     */
    private void getAllow(String xqId){
        if(APPCache.user != null){
            showProgressDialog("");
            RequestParams params = HttpClientUtils.getBaseRequestParams(this);
            params.put("tokenId",APPCache.user.getTokenId());
            // The project id goes alone as simpleParam. The reply comes back to onTextSuccess with
            // GET_ALLOW_COSE.
            params.put("simpleParam",xqId);
            HttpClientUtils.newClient().post("https://www.service.example/rest/wy/work/fee/chkFeeRight", params, new TextHandler(GET_ALLOW_COSE,this));
        }
    }


    /**
     * Confirmation dialog for the "AppWyMeterReading" type when order is not "1". Only the confirm
     * button saves and finishes; the cancel button leaves the user on this screen to pick again.
     */
    public void showMessage(final int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提醒");
        builder.setMessage("切换小区将清空本地已有抄表，是否切换？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The position is read when the button is pressed, so it relies on mList not
                // having changed since the tap.
                Xq we = mList.get(position);
                // Upsert keyed by the fixed type "AppWyMeterReading". If any row exists, the first
                // one is updated in place by id; otherwise a new row is saved. Only one row per
                // type is ever written here.
                List<AssestChoose> lists = DataSupport.where("type=?","AppWyMeterReading").find(AssestChoose.class);
                if(lists != null && lists.size()!= 0){
                    AssestChoose assestChoose = lists.get(0);
                    assestChoose.setType("AppWyMeterReading");
                    assestChoose.setXqId(we.getXqId());
                    assestChoose.setXqName(we.getXqName());
                    assestChoose.update(assestChoose.getId());
                }else{
                    AssestChoose assestChoose = new AssestChoose();
                    assestChoose.setType("AppWyMeterReading");
                    assestChoose.setXqId(we.getXqId());
                    assestChoose.setXqName(we.getXqName());
                    assestChoose.save();
                }
                // RESULT_OK carries no data intent; the choice exists only in the saved row.
                setResult(RESULT_OK);
                finish();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog. Nothing is saved and the activity stays open.
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String response) {
        super.onTextSuccess(requestCode, headers, response);
        // Dismissed first, so the dialog closes whichever branch follows.
        dismissProgressDialog();
        Gson gson = new Gson();
        ResultList<Xq> listResult;
        switch (requestCode){
            case GET_XQ_LIST_COSE:
                listResult = gson.fromJson(response,new TypeToken<ResultList<Xq>>(){}.getType());
                if(listResult.getResultCode() ==  1){
                    // Appends to mList. This replaces the old results only because the search
                    // handler clears mList first; on the first load mList starts empty.
                    mList.addAll(listResult.getResultList());
                    // Builds the rows and reorders mList in place to match them. This must follow
                    // the addAll, because sortList reads mList.
                    sortList(mList);
                    // The empty view is only made visible here, never hidden again, and only if
                    // the base class has created it.
                    if(mList.size() == 0 && no_content_view != null)
                        no_content_view.setVisibility(View.VISIBLE);
                }else if(listResult.getResultCode() == -3){
                    // On -3, the broadcast asks a receiver listening for "ACTION_LINKLIST" to act
                    // on tab "close", and this screen finishes without a result.
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab","close");
                    this.sendBroadcast(intent);
                    XqChooseActivity.this.finish();
                }else{
                    // Any code other than 1 or -3 leaves the list unchanged and shows the server's
                    // message.
                    showShortToast(listResult.getResultMsg());
                }
                break;
            case GET_ALLOW_COSE:
                ResultList<Boolean> listResults =  gson.fromJson(response,new TypeToken<ResultList<?>>(){}.getType());
                if(listResults.getResultCode() == 1){
                    // The entity is compared with true. A true reply saves the project and
                    // finishes; a false reply shows a toast and leaves the user on the list.
                    if(listResults.getResultEntity() == true){
                        // Uses the position saved by the tap that started getAllow, not a position
                        // from this reply.
                        Xq we = mList.get(choosePosition);
                        // Same upsert as the other branches, keyed by the current type: the first
                        // existing row is updated by id, otherwise a new row is saved.
                        List<AssestChoose> lists = DataSupport.where("type=?",type).find(AssestChoose.class);
                        if(lists != null && lists.size() != 0){
                            AssestChoose assestChoose = lists.get(0);
                            assestChoose.setType(type);
                            assestChoose.setXqId(we.getXqId());
                            assestChoose.setXqName(we.getXqName());
                            assestChoose.update(assestChoose.getId());
                        }else{
                            AssestChoose assestChoose = new AssestChoose();
                            assestChoose.setType(type);
                            assestChoose.setXqId(we.getXqId());
                            assestChoose.setXqName(we.getXqName());
                            assestChoose.save();
                        }
                        // As in the other saving branches, no data intent is returned; the saved
                        // row carries the choice.
                        setResult(RESULT_OK);
                        finish();
                    }else{
                        showShortToast("该小区您没有收费权限");
                    }
                }else if(listResults.getResultCode() == -3){
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab","close");
                    this.sendBroadcast(intent);
                    // Same handling of -3 as the list reply.
                    XqChooseActivity.this.finish();
                }else{
                    showShortToast(listResults.getResultMsg());
                }
                break;
        }
    }

    /**
     * Moves the list to the first row under the touched letter and shows that letter in the
     * overlay.
     */
    SideBar.OnTouchingLetterChangedListener mLetterChangedListener = new SideBar.OnTouchingLetterChangedListener() {
        @Override
        public void onTouchingLetterChanged(String s) {
            tv_letter_overlay.setText(s);
            // Skipped before any rows exist, which also keeps sortAdapter from being used before
            // sortList has created it.
            if(mSortList.size() >0 ){
                // The section key is the first character of the touched letter string. -1 means no
                // row starts with it, so the list stays where it is.
                int position = sortAdapter.getPositionForSection(s.charAt(0));
                if(position != -1){
                    lv_xq.setSelection(position);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the title-bar back area is handled; it finishes without setting a result.
        switch (v.getId()){
            case R.id.id_title_left:
                finish();
                break;
        }
    }

    /**
     * Holds a row's TextView so a recycled row does not need findViewById again.
     */
    class ViewHolder{
        private TextView tv_xq;
    }
    /**
     * Adapter over mList. It repeats the per-type handling of onItemClick on each
     * row's own click listener, but it has no "AppWyInfReleasePass" branch, so that type falls to
     * the default branch here and only returns the project.
     */
    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Xq getItem(int position) {
            return mList.get(position);
        }
        /**
         * Inflates a row only when convertView is null and otherwise reuses it through its
         * ViewHolder tag, then shows the project name for the position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(XqChooseActivity.this,R.layout.item_choose_xq, null);
                holder.tv_xq = (TextView) convertView.findViewById(R.id.tv_xq);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_xq.setText(getItem(position).getXqName());
            // A new listener is set on every bind, replacing the earlier one. The captured
            // position therefore always matches the row being bound, even when the view is reused
            // for another position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With order "1", the row is saved and the next screen is opened straight
                    // away. Any other order goes through showMessage's confirmation first.
                    if("AppWyMeterReading".equals(type)){
                        if("1".equals(order)){
                            Xq we = mList.get(position);
                            List<AssestChoose> lists = DataSupport.where("type=?","AppWyMeterReading").find(AssestChoose.class);
                            if(lists != null && lists.size() != 0){
                                AssestChoose assestChoose = lists.get(0);
                                assestChoose.setType("AppWyMeterReading");
                                assestChoose.setXqId(we.getXqId());
                                assestChoose.setXqName(we.getXqName());
                                assestChoose.update(assestChoose.getId());
                            }else{
                                AssestChoose assestChoose = new AssestChoose();
                                assestChoose.setType("AppWyMeterReading");
                                assestChoose.setXqId(we.getXqId());
                                assestChoose.setXqName(we.getXqName());
                                assestChoose.save();
                            }
                            setResult(RESULT_OK);
                            Intent intent = new Intent(XqChooseActivity.this,ReportFormsHomeActivity.class);
                            startActivity(intent);
                            finish();
                        }else{
                            showMessage(position);
                        }
                    }else if("AppWyFeeReceive".equals(type)){
                        // The saved position is read later by the permission reply in
                        // onTextSuccess.
                        choosePosition = position;
                        getAllow(mList.get(position).getXqId());
                    }else if("AppWyChargeAccount".equals(type)){
                        Xq we = mList.get(position);
                        List<AssestChoose> lists = DataSupport.where("type=?",type).find(AssestChoose.class);
                        if(lists != null && lists.size() != 0){
                            AssestChoose assestChoose = lists.get(0);
                            assestChoose.setType(type);
                            assestChoose.setXqId(we.getXqId());
                            assestChoose.setXqName(we.getXqName());
                            assestChoose.update(assestChoose.getId());
                        }else{
                            AssestChoose assestChoose = new AssestChoose();
                            assestChoose.setType(type);
                            assestChoose.setXqId(we.getXqId());
                            assestChoose.setXqName(we.getXqName());
                            assestChoose.save();
                        }
                        if("1".equals(order)){
                            startActivity(new Intent(XqChooseActivity.this,ChargeAccountActivity.class));
                        }
                        setResult(RESULT_OK);
                        finish();
                    }else if("AppWyCustNotify".equals(type)){
                        Xq we = mList.get(position);
                        List<AssestChoose> lists = DataSupport.where("type=?",type).find(AssestChoose.class);
                        if(lists != null && lists.size() != 0){
                            AssestChoose assestChoose = lists.get(0);
                            assestChoose.setType(type);
                            assestChoose.setXqId(we.getXqId());
                            assestChoose.setXqName(we.getXqName());
                            assestChoose.update(assestChoose.getId());
                        }else{
                            AssestChoose assestChoose = new AssestChoose();
                            assestChoose.setType(type);
                            assestChoose.setXqId(we.getXqId());
                            assestChoose.setXqName(we.getXqName());
                            assestChoose.save();
                        }
                        // For this type the follow-on screen opens on order "2", not "1".
                        if("2".equals(order)){
                            Intent intent = new Intent(XqChooseActivity.this,CustomNotifyMainActivity.class);
                            startActivity(intent);
                        }
                        setResult(RESULT_OK);
                        finish();
                    }else if("AppWyInspection".equals(type)||"AppWyOB".equals(type)){
                        Xq we = mList.get(position);
                        List<AssestChoose> lists = DataSupport.where("type=?",type).find(AssestChoose.class);
                        if(lists != null && lists.size() != 0){
                            AssestChoose assestChoose = lists.get(0);
                            assestChoose.setType(type);
                            assestChoose.setXqId(we.getXqId());
                            assestChoose.setXqName(we.getXqName());
                            assestChoose.update(assestChoose.getId());
                        }else{
                            AssestChoose assestChoose = new AssestChoose();
                            assestChoose.setType(type);
                            assestChoose.setXqId(we.getXqId());
                            assestChoose.setXqName(we.getXqName());
                            assestChoose.save();
                        }
                        // The same next screen serves both types, and it receives the type as an
                        // extra.
                        if("1".equals(order)){
                            Intent intent = new Intent(XqChooseActivity.this,CheckMainActivity.class);
                            intent.putExtra("type",type);
                            startActivity(intent);
                        }
                        setResult(RESULT_OK);
                        finish();
                    }else if("AppWyOB1".equals(type)){
                        Xq we = mList.get(position);
                        List<AssestChoose> lists = DataSupport.where("type=?",type).find(AssestChoose.class);
                        if(lists != null && lists.size() != 0){
                            AssestChoose assestChoose = lists.get(0);
                            assestChoose.setType(type);
                            assestChoose.setXqId(we.getXqId());
                            assestChoose.setXqName(we.getXqName());
                            assestChoose.update(assestChoose.getId());
                        }else{
                            AssestChoose assestChoose = new AssestChoose();
                            assestChoose.setType(type);
                            assestChoose.setXqId(we.getXqId());
                            assestChoose.setXqName(we.getXqName());
                            assestChoose.save();
                        }
                        if("1".equals(order)){
                            Intent intent = new Intent(XqChooseActivity.this,CheckLocalMainActivity.class);
                            intent.putExtra("type",type);
                            startActivity(intent);
                        }
                        setResult(RESULT_OK);
                        finish();
                    }else if("AppWyOwnerInfo".equals(type)){
                        Xq we = mList.get(position);
                        List<AssestChoose> lists = DataSupport.where("type=?",type).find(AssestChoose.class);
                        if(lists != null && lists.size() != 0){
                            AssestChoose assestChoose = lists.get(0);
                            assestChoose.setType(type);
                            assestChoose.setXqId(we.getXqId());
                            assestChoose.setXqName(we.getXqName());
                            assestChoose.update(assestChoose.getId());
                        }else{
                            AssestChoose assestChoose = new AssestChoose();
                            assestChoose.setType(type);
                            assestChoose.setXqId(we.getXqId());
                            assestChoose.setXqName(we.getXqName());
                            assestChoose.save();
                        }
                        if("1".equals(order)){
                            startActivity(new Intent(XqChooseActivity.this,QueryOwerMainActivity.class));
                        }
                        setResult(RESULT_OK);
                        finish();
                    }else if("AppWyEquipmentIedger".equals(type)){
                        Xq we = mList.get(position);
                        List<AssestChoose> lists = DataSupport.where("type=?",type).find(AssestChoose.class);
                        if(lists != null && lists.size() != 0){
                            AssestChoose assestChoose = lists.get(0);
                            assestChoose.setType(type);
                            assestChoose.setXqId(we.getXqId());
                            assestChoose.setXqName(we.getXqName());
                            assestChoose.update(assestChoose.getId());
                        }else{
                            AssestChoose assestChoose = new AssestChoose();
                            assestChoose.setType(type);
                            assestChoose.setXqId(we.getXqId());
                            assestChoose.setXqName(we.getXqName());
                            assestChoose.save();
                        }
                        if("1".equals(order)){
                            startActivity(new Intent(XqChooseActivity.this,ParameterMainActivity.class));
                        }
                        setResult(RESULT_OK);
                        finish();
                    }else if("AppWyHome".equals(type)){
                        Xq we = mList.get(position);
                        List<AssestChoose> lists = DataSupport.where("type=?",type).find(AssestChoose.class);
                        if(lists != null && lists.size() != 0){
                            AssestChoose assestChoose = lists.get(0);
                            assestChoose.setType(type);
                            assestChoose.setXqId(we.getXqId());
                            assestChoose.setXqName(we.getXqName());
                            assestChoose.update(assestChoose.getId());
                        }else{
                            AssestChoose assestChoose = new AssestChoose();
                            assestChoose.setType(type);
                            assestChoose.setXqId(we.getXqId());
                            assestChoose.setXqName(we.getXqName());
                            assestChoose.save();
                        }
                        if("1".equals(order)){
                            startActivity(new Intent(XqChooseActivity.this,HomeJoinMainActivity.class));
                        }
                        setResult(RESULT_OK);
                        finish();
                    }else if("AppWyDecoration".equals(type)){
                        Xq we = mList.get(position);
                        List<AssestChoose> lists = DataSupport.where("type=?",type).find(AssestChoose.class);
                        if(lists != null && lists.size() != 0){
                            AssestChoose assestChoose = lists.get(0);
                            assestChoose.setType(type);
                            assestChoose.setXqId(we.getXqId());
                            assestChoose.setXqName(we.getXqName());
                            assestChoose.update(assestChoose.getId());
                        }else{
                            AssestChoose assestChoose = new AssestChoose();
                            assestChoose.setType(type);
                            assestChoose.setXqId(we.getXqId());
                            assestChoose.setXqName(we.getXqName());
                            assestChoose.save();
                        }
                        if("1".equals(order)){
                            startActivity(new Intent(XqChooseActivity.this,RenovationMainActivity.class));
                        }
                        setResult(RESULT_OK);
                        finish();
                    }else if("AppWyQuality".equals(type)){
                        Xq we = mList.get(position);
                        List<AssestChoose> lists = DataSupport.where("type=?",type).find(AssestChoose.class);
                        if(lists != null && lists.size() != 0){
                            AssestChoose assestChoose = lists.get(0);
                            assestChoose.setType(type);
                            assestChoose.setXqId(we.getXqId());
                            assestChoose.setXqName(we.getXqName());
                            assestChoose.update(assestChoose.getId());
                        }else{
                            AssestChoose assestChoose = new AssestChoose();
                            assestChoose.setType(type);
                            assestChoose.setXqId(we.getXqId());
                            assestChoose.setXqName(we.getXqName());
                            assestChoose.save();
                        }
                        if("1".equals(order)){
                            startActivity(new Intent(XqChooseActivity.this,QualityCheckMainActivity.class));
                        }
                        setResult(RESULT_OK);
                        finish();
                    }else if("AppWyDailyInspection".equals(type)){//日巡检
                        // Uses the saveChoose helper instead of the inline upsert the other
                        // branches repeat.
                        saveChoose(position,type);
                        if("1".equals(order)){
                            startActivity(new Intent(XqChooseActivity.this,DayCheckMainActivity.class));
                        }
                        setResult(RESULT_OK);
                        finish();
                    } else{
                        // Any other type saves nothing. The chosen Xq is returned as a
                        // Serializable under "chooseXq" for the caller to read from the result.
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("chooseXq", mList.get(position));
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Upserts the AssestChoose row for type s with the project at position in mList. The first
     * existing row with that type is updated by id; otherwise a new row is saved. It neither sets
     * a result nor finishes, so callers do both.
     */
    public void saveChoose(int position,String s){
        Xq we = mList.get(position);
        // Only the first match is used. For example, a second tap with s = "AppWyDailyInspection"
        // overwrites that row's project instead of adding another row.
        List<AssestChoose> lists = DataSupport.where("type=?",s).find(AssestChoose.class);
        if(lists != null && lists.size() != 0){
            AssestChoose assestChoose = lists.get(0);
            assestChoose.setType(s);
            assestChoose.setXqId(we.getXqId());
            assestChoose.setXqName(we.getXqName());
            assestChoose.update(assestChoose.getId());
        }else{
            AssestChoose assestChoose = new AssestChoose();
            assestChoose.setType(s);
            assestChoose.setXqId(we.getXqId());
            assestChoose.setXqName(we.getXqName());
            assestChoose.save();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Meter reading: order "1" saves and opens ReportFormsHomeActivity at once; any other
        // order shows the confirmation dialog, which saves only on confirm.
        if("AppWyMeterReading".equals(type)){
            if("1".equals(order)){
                Xq we = mList.get(position);
                List<AssestChoose> lists = DataSupport.where("type=?","AppWyMeterReading").find(AssestChoose.class);
                if(lists != null && lists.size() != 0){
                    AssestChoose assestChoose = lists.get(0);
                    assestChoose.setType("AppWyMeterReading");
                    assestChoose.setXqId(we.getXqId());
                    assestChoose.setXqName(we.getXqName());
                    assestChoose.update(assestChoose.getId());
                }else{
                    AssestChoose assestChoose = new AssestChoose();
                    assestChoose.setType("AppWyMeterReading");
                    assestChoose.setXqId(we.getXqId());
                    assestChoose.setXqName(we.getXqName());
                    assestChoose.save();
                }
                // RESULT_OK is set before this screen finishes, while the next screen is started
                // as a separate activity.
                setResult(RESULT_OK);
                Intent intent = new Intent(this,ReportFormsHomeActivity.class);
                startActivity(intent);
                finish();
            }else{
                // Nothing is saved yet. The dialog's confirm button does the upsert and finishes.
                showMessage(position);
            }
        }else if("AppWyFeeReceive".equals(type)){
            // The choice is not saved here. It is saved only if the permission reply in
            // onTextSuccess is true, using this saved position.
            choosePosition = position;
            getAllow(mList.get(position).getXqId());
        }else if("AppWyChargeAccount".equals(type)){
            // Each remaining branch has the same upsert keyed by type, followed by an optional
            // follow-on screen and then RESULT_OK and finish. Only the screen and the order value
            // that opens it differ.
            Xq we = mList.get(position);
            List<AssestChoose> lists = DataSupport.where("type=?",type).find(AssestChoose.class);
            if(lists != null && lists.size() != 0){
                AssestChoose assestChoose = lists.get(0);
                assestChoose.setType(type);
                assestChoose.setXqId(we.getXqId());
                assestChoose.setXqName(we.getXqName());
                assestChoose.update(assestChoose.getId());
            }else{
                AssestChoose assestChoose = new AssestChoose();
                assestChoose.setType(type);
                assestChoose.setXqId(we.getXqId());
                assestChoose.setXqName(we.getXqName());
                assestChoose.save();
            }
            // Order "1" also opens the charge account screen; any other value just saves and
            // returns.
            if("1".equals(order)){
                startActivity(new Intent(this,ChargeAccountActivity.class));
            }
            setResult(RESULT_OK);
            finish();
        }else if("AppWyCustNotify".equals(type)){
            Xq we = mList.get(position);
            List<AssestChoose> lists = DataSupport.where("type=?",type).find(AssestChoose.class);
            if(lists != null && lists.size() != 0){
                AssestChoose assestChoose = lists.get(0);
                assestChoose.setType(type);
                assestChoose.setXqId(we.getXqId());
                assestChoose.setXqName(we.getXqName());
                assestChoose.update(assestChoose.getId());
            }else{
                AssestChoose assestChoose = new AssestChoose();
                assestChoose.setType(type);
                assestChoose.setXqId(we.getXqId());
                assestChoose.setXqName(we.getXqName());
                assestChoose.save();
            }
            // This branch opens its screen only on order "2".
            if("2".equals(order)){
                Intent intent = new Intent(this,CustomNotifyMainActivity.class);
                startActivity(intent);
            }
            setResult(RESULT_OK);
            finish();
        }else if("AppWyInspection".equals(type)||"AppWyOB".equals(type)){
            Xq we = mList.get(position);
            List<AssestChoose> lists = DataSupport.where("type=?",type).find(AssestChoose.class);
            if(lists != null && lists.size() != 0){
                AssestChoose assestChoose = lists.get(0);
                assestChoose.setType(type);
                assestChoose.setXqId(we.getXqId());
                assestChoose.setXqName(we.getXqName());
                assestChoose.update(assestChoose.getId());
            }else{
                AssestChoose assestChoose = new AssestChoose();
                assestChoose.setType(type);
                assestChoose.setXqId(we.getXqId());
                assestChoose.setXqName(we.getXqName());
                assestChoose.save();
            }
            if("1".equals(order)){
                Intent intent = new Intent(this,CheckMainActivity.class);
                intent.putExtra("type",type);
                startActivity(intent);
            }
            setResult(RESULT_OK);
            finish();
        }else if("AppWyOB1".equals(type)){
            Xq we = mList.get(position);
            List<AssestChoose> lists = DataSupport.where("type=?",type).find(AssestChoose.class);
            if(lists != null && lists.size() != 0){
                AssestChoose assestChoose = lists.get(0);
                assestChoose.setType(type);
                assestChoose.setXqId(we.getXqId());
                assestChoose.setXqName(we.getXqName());
                assestChoose.update(assestChoose.getId());
            }else{
                AssestChoose assestChoose = new AssestChoose();
                assestChoose.setType(type);
                assestChoose.setXqId(we.getXqId());
                assestChoose.setXqName(we.getXqName());
                assestChoose.save();
            }
            if("1".equals(order)){
                Intent intent = new Intent(this,CheckLocalMainActivity.class);
                intent.putExtra("type",type);
                startActivity(intent);
            }
            setResult(RESULT_OK);
            finish();
        }else if("AppWyOwnerInfo".equals(type)){
            Xq we = mList.get(position);
            List<AssestChoose> lists = DataSupport.where("type=?",type).find(AssestChoose.class);
            if(lists != null && lists.size() != 0){
                AssestChoose assestChoose = lists.get(0);
                assestChoose.setType(type);
                assestChoose.setXqId(we.getXqId());
                assestChoose.setXqName(we.getXqName());
                assestChoose.update(assestChoose.getId());
            }else{
                AssestChoose assestChoose = new AssestChoose();
                assestChoose.setType(type);
                assestChoose.setXqId(we.getXqId());
                assestChoose.setXqName(we.getXqName());
                assestChoose.save();
            }
            // Owner info: order "1" opens the owner query screen after saving.
            if("1".equals(order)){
                startActivity(new Intent(this,QueryOwerMainActivity.class));
            }
            setResult(RESULT_OK);
            finish();
        }else if("AppWyEquipmentIedger".equals(type)){
            Xq we = mList.get(position);
            List<AssestChoose> lists = DataSupport.where("type=?",type).find(AssestChoose.class);
            if(lists != null && lists.size() != 0){
                AssestChoose assestChoose = lists.get(0);
                assestChoose.setType(type);
                assestChoose.setXqId(we.getXqId());
                assestChoose.setXqName(we.getXqName());
                assestChoose.update(assestChoose.getId());
            }else{
                AssestChoose assestChoose = new AssestChoose();
                assestChoose.setType(type);
                assestChoose.setXqId(we.getXqId());
                assestChoose.setXqName(we.getXqName());
                assestChoose.save();
            }
            // Order "1" opens the parameter screen after saving.
            if("1".equals(order)){
                startActivity(new Intent(this,ParameterMainActivity.class));
            }
            setResult(RESULT_OK);
            finish();
        }else if("AppWyHome".equals(type)){
            Xq we = mList.get(position);
            List<AssestChoose> lists = DataSupport.where("type=?",type).find(AssestChoose.class);
            if(lists != null && lists.size() != 0){
                AssestChoose assestChoose = lists.get(0);
                assestChoose.setType(type);
                assestChoose.setXqId(we.getXqId());
                assestChoose.setXqName(we.getXqName());
                assestChoose.update(assestChoose.getId());
            }else{
                AssestChoose assestChoose = new AssestChoose();
                assestChoose.setType(type);
                assestChoose.setXqId(we.getXqId());
                assestChoose.setXqName(we.getXqName());
                assestChoose.save();
            }
            // Order "1" opens the home join screen after saving.
            if("1".equals(order)){
                startActivity(new Intent(this,HomeJoinMainActivity.class));
            }
            setResult(RESULT_OK);
            finish();
        }else if("AppWyDecoration".equals(type)){
            Xq we = mList.get(position);
            List<AssestChoose> lists = DataSupport.where("type=?",type).find(AssestChoose.class);
            if(lists != null && lists.size() != 0){
                AssestChoose assestChoose = lists.get(0);
                assestChoose.setType(type);
                assestChoose.setXqId(we.getXqId());
                assestChoose.setXqName(we.getXqName());
                assestChoose.update(assestChoose.getId());
            }else{
                AssestChoose assestChoose = new AssestChoose();
                assestChoose.setType(type);
                assestChoose.setXqId(we.getXqId());
                assestChoose.setXqName(we.getXqName());
                assestChoose.save();
            }
            // Order "1" opens the renovation screen after saving.
            if("1".equals(order)){
                startActivity(new Intent(this,RenovationMainActivity.class));
            }
            setResult(RESULT_OK);
            finish();
        }else if("AppWyQuality".equals(type)){
            Xq we = mList.get(position);
            List<AssestChoose> lists = DataSupport.where("type=?",type).find(AssestChoose.class);
            if(lists != null && lists.size() != 0){
                AssestChoose assestChoose = lists.get(0);
                assestChoose.setType(type);
                assestChoose.setXqId(we.getXqId());
                assestChoose.setXqName(we.getXqName());
                assestChoose.update(assestChoose.getId());
            }else{
                AssestChoose assestChoose = new AssestChoose();
                assestChoose.setType(type);
                assestChoose.setXqId(we.getXqId());
                assestChoose.setXqName(we.getXqName());
                assestChoose.save();
            }
            // Order "1" opens the quality check screen after saving.
            if("1".equals(order)){
                startActivity(new Intent(this,QualityCheckMainActivity.class));
            }
            setResult(RESULT_OK);
            finish();
        }else if("AppWyDailyInspection".equals(type)){//日巡检
            // Same upsert done through saveChoose; order "1" then opens the daily inspection
            // screen.
            saveChoose(position,type);
            if("1".equals(order)){
                startActivity(new Intent(this,DayCheckMainActivity.class));
            }
            setResult(RESULT_OK);
            finish();
        }else if("AppWyInfReleasePass".equals(type)){
            Xq we = mList.get(position);
            List<AssestChoose> lists = DataSupport.where("type=?",type).find(AssestChoose.class);
            if(lists != null && lists.size() != 0){
                AssestChoose assestChoose = lists.get(0);
                assestChoose.setType(type);
                assestChoose.setXqId(we.getXqId());
                assestChoose.setXqName(we.getXqName());
                assestChoose.update(assestChoose.getId());
            }else{
                AssestChoose assestChoose = new AssestChoose();
                assestChoose.setType(type);
                assestChoose.setXqId(we.getXqId());
                assestChoose.setXqName(we.getXqName());
                assestChoose.save();
            }
            if("2".equals(order)){
                startActivity(new Intent(this,ReleaseActivity.class));
            }
            setResult(RESULT_OK);
            finish();
        }
        else{
            // Types with no branch save nothing. The chosen Xq is returned as a Serializable under
            // "chooseXq", so the caller reads the choice from the result intent rather than the
            // local table.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("chooseXq", mList.get(position));
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
