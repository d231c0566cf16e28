/*
 * Shows a contact list fetched from the server and lets the user search contacts on the server,
 * tapping any row to open a detail screen. onCreate builds the views and starts the list request.
 * Both requests post through TextHandler, which calls back into onTextSuccess with the request
 * code that picks the branch. The status field records which panel is visible, and both the
 * title-left button and the back key read it to either leave search mode or finish. Search results
 * are cross-marked against the first list by staffId so the detail screen receives a "type" flag.
 */
package com.quanotra.skxwy.activity.linkman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.VFunApplication;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.Contact;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.view.CircleImageView;
import com.quanotra.skxwy.util.APPCache;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.util.List;

/**
 * Acts as its own click listener for the title-left, search, cancel and clear buttons, all
 * dispatched through onClick by view id.
 */
public class LinkmanActivity extends BaseActivity implements View.OnClickListener {
    private ListView link_men_list;
    private ListView list_search_link;
    /**
     * adapterUs backs link_men_list and earchAdapter backs list_search_link; each is created on
     * its first successful response and later reused through update.
     */
    private LinkAdapter adapterUs,earchAdapter;
    private List<Contact> usList;
    /**
     * Stays null until the first successful search, which is why the list response checks it
     * before calling signIsUs.
     */
    private List<Contact> searchList;
    private EditText et_search;
    private View noContent,noSearchContent;
    private Activity mContext;
    /**
     * Scratch flag reset for each search item inside signIsUs; its value only matters within that
     * loop.
     */
    private boolean isTrue;
    /**
     * "0" means the contact list panel is shown and "1" the search panel; only changeToUs and
     * changeToSearch set it.
     */
    private String status="0";
    public static final int REFRESH_LINK=201;
    private ProgressBar search_progress;
    /**
     * Request codes handed to TextHandler and returned as requestCode in onTextSuccess to select
     * the parsing branch.
     */
    private final static int GET_ALL_CANTACT_LIST_COSE= 1;
    private final static int GET_CONTACT_LIST_COSE = 2;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_link_men);
        // Set before initView because inflation, toasts and request parameters all use it.
        mContext = this;
        initView();
    }
    private void initView() {
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_title_left).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.id_title_center)).setText(VFunApplication.getInstance().fragmentName);

        $ImageView(R.id.btn_search).setOnClickListener(this);
        et_search = $EditText(R.id.et_search);
        // Makes the keyboard show a search key, whose action the editor listener below catches.
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Its click goes through onClick, which runs getSearchList.
        $TextView(R.id.btn_cancle).setOnClickListener(this);
        search_progress = (ProgressBar) findViewById(R.id.search_progress);
        $Button(R.id.btn_to_null).setOnClickListener(this);

        // Empty-state view for searches, added into the search panel and hidden until a search
        // returns zero items.
        noSearchContent = View.inflate(mContext, R.layout.no_content, null);
        $TextView(noSearchContent, R.id.tv_no_content).setText("无该联系人");
        noSearchContent.setVisibility(View.GONE);
        $RelativeLayout(R.id.ll_search_link).addView(noSearchContent);

        FrameLayout fl_link_list = (FrameLayout) findViewById(R.id.fl_link_list);
        // Same empty-state layout for the main list, shown when the list response has no items.
        noContent = View.inflate(mContext, R.layout.no_content, null);
        $TextView(noContent, R.id.tv_no_content).setText("暂无联系人");
        noContent.setVisibility(View.GONE);
        fl_link_list.addView(noContent);

        list_search_link = (ListView) findViewById(R.id.list_search_link);

        et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Only gaining focus switches to the search panel; changeToUs clears focus so a
                // later tap on the field triggers this again.
                if (b) {
                    $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
                    changeToSearch();
                }
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Accepts either the IME search action or a hardware Enter key event; returning
                // true consumes it so the keyboard does not act further.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    getSearchList();
                    return true;
                }
                return false;
            }
        });

        link_men_list = (ListView) findViewById(R.id.link_men_list);
        // The list is requested as soon as the screen is built; its response also sets the search
        // field hint.
        getContactList();
    }

    public void getSearchList() {
        // Trimming makes a whitespace-only entry count as empty, which only shows a prompt and
        // sends no request.
        String ss = et_search.getText().toString().trim();
        if(!TextUtils.isEmpty(ss)){
            showShortToast("搜索中。。");
            search_progress.setVisibility(View.VISIBLE);
            // Base parameters plus the token and the query; the reply arrives in onTextSuccess
            // under GET_CONTACT_LIST_COSE.
            RequestParams rp = HttpClientUtils.getBaseRequestParams(mContext);
            rp.put("tokenId", APPCache.user.getTokenId());
            rp.put("simpleParam", ss);
            HttpClientUtils.newClient().post("https://www.propertyapp.example/rest/wy/contact/getContactList", rp, new TextHandler(GET_CONTACT_LIST_COSE, this));
        }else{
            showShortToast("请输入搜索条件");
        }
    }
    public void getContactList() {
        // With no cached user nothing is sent and the list keeps whatever it showed before.
        if(APPCache.user!=null){
            RequestParams rp = HttpClientUtils.getBaseRequestParams(mContext);
            rp.put("tokenId", APPCache.user.getTokenId());
            rp.put("page", "2");
            HttpClientUtils.newClient().post("https://www.propertyapp.example/rest/wy/contact/getUsContactList", rp, new TextHandler(GET_ALL_CANTACT_LIST_COSE, this));
        }
    }

    @Override
    public void onTextSuccess(int requestCode,Header[] headers, String responseBody) {
        super.onTextSuccess(requestCode, headers, responseBody);
        // Both replies share the ResultList<Contact> shape, so the body is parsed once before
        // branching on the request code.
        ResultList<Contact> result = new Gson().fromJson(responseBody,
                new TypeToken<ResultList<Contact>>() {
                }.getType());
        switch (requestCode){
            case GET_ALL_CANTACT_LIST_COSE:
                // Result code 1 is success, -3 broadcasts ACTION_LINKLIST with tab=close, and any
                // other code shows the server's message.
                if (1 == result.getResultCode()) {
                    usList = result.getResultList();
                    // Every item of this list is flagged "1", which the row click later passes to
                    // the detail screen as "type".
                    for(int i=0;i<usList.size();i++){
                        usList.get(i).setIsUs("1");
                    }
                    // If a search already ran, its items are re-flagged against the freshly loaded
                    // list.
                    if(searchList!=null){
                        signIsUs();
                    }
                    if(usList.size()>0){
                        noContent.setVisibility(View.GONE);
                    }else{
                        noContent.setVisibility(View.VISIBLE);
                    }
                    if (usList != null) {
                        if (adapterUs == null) {
                            adapterUs = new LinkAdapter(usList);
                            link_men_list.setAdapter(adapterUs);
                        } else {
                            adapterUs.update(usList);
                            link_men_list.setAdapter(adapterUs);
                        }
                    }
                    // Drops the first and last character of otherMsg, so "(Sales)" becomes "Sales"
                    // and the hint reads "在Sales中搜索"; otherMsg needs at least two characters or
                    // substring throws.
                    String orgName = result.getOtherMsg();
                    String org = orgName.substring(1, orgName.length() - 1);
                    $TextView(R.id.et_search).setHint("在"+org + "中搜索");
                }else  if(-3 == result.getResultCode()){
                    if (mContext != null) {
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab", "close");
                        mContext.sendBroadcast(intent);
                    }
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
            case GET_CONTACT_LIST_COSE:
                // The spinner is hidden on any search reply, before the result code is checked.
                search_progress.setVisibility(View.GONE);
                if (1 == result.getResultCode()) {
                    searchList = result.getResultList();
                    // Flags each result "1" or "0" depending on whether it also appears in usList.
                    signIsUs();
                    if(searchList.size()==0){
                        showShortToast("无该联系人");
                        noSearchContent.setVisibility(View.VISIBLE);
                    }else{
                        noSearchContent.setVisibility(View.GONE);
                    }
                    if (searchList != null) {
                        if (earchAdapter == null) {
                            earchAdapter = new LinkAdapter(searchList);
                            // Stores an adapter-level flag; getView does not read it and instead
                            // uses each contact's own getIsUs.
                            earchAdapter.setIsUs("0");
                            list_search_link.setAdapter(earchAdapter);
                        } else {
                            earchAdapter.update(searchList);
                            earchAdapter.setIsUs("0");
                            list_search_link.setAdapter(earchAdapter);
                        }
                    }
                }else  if(-3 == result.getResultCode()){
                    if (mContext != null) {
                        Intent intent = new Intent("ACTION_LINKLIST");
                        intent.putExtra("tab", "close");
                        mContext.sendBroadcast(intent);
                    }
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
        }

    }

    /**
     * For each search result, scans usList linearly for an equal staffId. Example: usList staffIds
     * {A, B} and results {B, C} give B "1" and C "0". If usList is still null the inner loop never
     * runs and every result is flagged "0".
     */
    private void signIsUs() {
        for(int i=0;i<searchList.size();i++){
            isTrue=false;
            for(int j=0;usList!=null && j<usList.size();j++){
                if(usList.get(j).getStaffId().equals(searchList.get(i).getStaffId())){
                 isTrue=true;
                    break;
                }
            }
            if(isTrue){
                searchList.get(i).setIsUs("1");
            }else{
                searchList.get(i).setIsUs("0");
            }
        }
    }
    /**
     * Enters search mode: shows the cancel button and the search panel and hides the list panel.
     */
    public void changeToSearch(){
        status="1";
        $TextView(R.id.btn_cancle).setVisibility(View.VISIBLE);
        $LinearLayout(R.id.ll_link_list).setVisibility(View.GONE);
        $RelativeLayout(R.id.ll_search_link).setVisibility(View.VISIBLE);
    }
    public void changeToUs(){
        status="0";
        // Clearing focus here is what allows the focus listener to switch back to search on the
        // next tap.
        et_search.clearFocus();
        $TextView(R.id.btn_cancle).setVisibility(View.GONE);
        $LinearLayout(R.id.ll_link_list).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.ll_search_link).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, such as from the detail screen started with request code 11, returns to
        // the list panel and refetches; requestCode is not checked.
        if(resultCode==RESULT_OK){
            changeToUs();
            getContactList();
        }
    }

    /**
     * Adapter shared by both lists; rows show the icon, name, department and position, and open
     * the detail screen when tapped.
     */
    class LinkAdapter extends BaseAdapter {
        private List<Contact> mList;
        private TextView tv_link_name;
        private String isUs;
        public LinkAdapter(List<Contact> mList) {
            super();
            this.mList = mList;
        }

        public void update(List<Contact> list) {
            // Keeps the caller's list reference, so flags changed later by signIsUs on that same
            // list show after the next refresh.
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Contact getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as its id, since contacts carry no id used here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View view;
            ViewHolder holder;
            // Inflates and caches the child views only for new rows; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.item_link_men, null);
                holder.iv_link_head = (CircleImageView)view.findViewById(R.id.iv_link_head);
                holder.tv_link_name = (TextView) view
                        .findViewById(R.id.tv_link_name);
                holder.tv_link_department = (TextView) view
                        .findViewById(R.id.tv_link_department);
                holder.tv_link_work = (TextView) view.findViewById(R.id.tv_link_work);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            Contact contact = getItem(position);
            // Loads the image only when an icon URL is present.
            if(!TextUtils.isEmpty(contact.getIcon())){
                ImageLoader.getInstance().displayImage(contact.getIcon(), holder.iv_link_head);
            }
            holder.tv_link_name.setText(contact.getStaffName());
            holder.tv_link_department.setText(contact.getTopOrgName());
            holder.tv_link_work.setText(contact.getPositionName());
            // A listener is attached on each bind, capturing the position; it sends the contact as
            // a Serializable plus its isUs flag as "type", and request code 11 brings the result
            // back to onActivityResult.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ContactDetailActivity.class);
                    Bundle contactbundle = new Bundle();
                    contactbundle.putSerializable("contact", getItem(position));
                    intent.putExtras(contactbundle);
                    intent.putExtra("type",getItem(position).getIsUs());
                    (mContext).startActivityForResult(intent, 11);
                }
            });
            return view;
        }
        public String getIsUs() {
            return isUs;
        }
        public void setIsUs(String isUs) {
            this.isUs = isUs;
        }
    }

    /**
     * Holds a row's child views so recycled rows skip findViewById.
     */
    class ViewHolder {
        private CircleImageView iv_link_head;
        private TextView tv_link_name;
        private TextView tv_link_department;
        private TextView tv_link_work;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_cancle:
                getSearchList();
                break;
            case R.id.btn_to_null:
                et_search.setText("");
                break;
            case R.id.id_title_left:
                // In search mode the title-left button returns to the list; on the list it closes
                // the screen.
                if("1".equals(status)){
                    changeToUs();
                }else if("0".equals(status)){
                    finish();
                }
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here and mirrors the title-left button: leave search
        // mode when status is "1", otherwise finish.
        if(keyCode==event.KEYCODE_BACK){
            if("1".equals(status)){
                changeToUs();
            }else if("0".equals(status)){
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
