/*
 * Shows the user's frequent contacts and a server-backed contact search, each in its own list
 * inside one reused view. On first view creation it asks the server for the frequent list,
 * replaces the local LitePal Contact table with it and binds it to link_men_list. On every later
 * creation it rebinds the list from that table through locationRefresh. Typing in the search field
 * switches to search mode, posts the query, and onTextSuccess tells the two replies apart by
 * request code. signIsUs marks each search result with isUs "1" or "0" by comparing staffId
 * against usList. Each row opens ContactDetailActivity, and its call area opens a popup that dials
 * the contact once the CALL_PHONE permission is held.
 */
package com.quanotra.skxwy.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.VFunApplication;
import com.quanotra.skxwy.activity.linkman.ContactDetailActivity;
import com.quanotra.skxwy.activity.main.MainActivity;
import com.quanotra.skxwy.entity.Contact;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.view.CircleImageView;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.APPUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class LinkmenFragment extends BaseFragmet implements View.OnClickListener{

    /**
     * Request codes handed to TextHandler; onTextSuccess switches on them to tell the
     * frequent-list reply from the search reply.
     */
    private static final int GET_ALL_CANTACT_LIST_COSE = 1;
    private static final int GET_CONTACT_LIST_COSE = 2;
    public static final int REFRESH_LINK = 201;


    private View mView;
    /**
     * Set in onCreate by casting the host activity, so any host other than MainActivity fails with
     * ClassCastException; also used for the progress dialog and window dimming.
     */
    private MainActivity mContext;

    private EditText et_search;
    private ListView link_men_list, list_search_link;
    private ProgressBar search_progress;

    /**
     * adapterUs backs link_men_list and earchAdapter backs list_search_link; each is created on
     * its first data and afterwards only handed a new list.
     */
    private LinkAdapter adapterUs, earchAdapter;
    /**
     * usList holds the frequent contacts and searchList the last search results; searchList stays
     * null until a search succeeds, and signIsUs needs both lists.
     */
    private List<Contact> usList, searchList;
    private View noContent, noSearchContent;
    /**
     * Scratch flag that signIsUs resets for each search result.
     */
    private boolean isTrue;
    /**
     * Contact from the latest toCall, kept so onRequestPermissionsResult can dial it after the
     * permission is granted.
     */
    private Contact contactMobile;
    private PopupWindow popupWindow;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = (MainActivity)getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so widgets and listeners are set up
        // and the server fetch runs only on the first call.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_link_men, null);

            $RelativeLayout(mView, R.id.id_title_left).setOnClickListener(this);
            mView.findViewById(R.id.btn_title_left).setVisibility(View.VISIBLE);
            ((TextView)mView.findViewById(R.id.id_title_center)).setText(VFunApplication.getInstance().fragmentName);

            $ImageView(mView, R.id.btn_search).setOnClickListener(this);
            et_search = $EditText(mView, R.id.et_search);
            // Makes the keyboard action Send, which the editor-action listener below turns into a
            // search.
            et_search.setImeOptions(EditorInfo.IME_ACTION_SEND);
            $TextView(mView, R.id.btn_cancle).setOnClickListener(this);
            search_progress = (ProgressBar) mView.findViewById(R.id.search_progress);
            $Button(mView, R.id.btn_to_null).setOnClickListener(this);
            // Placeholder for a search with no results; it starts hidden and is shown by the
            // search reply when the result list is empty.
            noSearchContent = View.inflate(mContext, R.layout.no_content, null);
            $TextView(noSearchContent, R.id.tv_no_content).setText("无该联系人");
            noSearchContent.setVisibility(View.GONE);
            $RelativeLayout(mView, R.id.ll_search_link).addView(noSearchContent);

            FrameLayout mFrameLayout = (FrameLayout) mView.findViewById(R.id.fl_link_list);
            // Placeholder for an empty frequent list; its text includes the same fragmentName used
            // in the title.
            noContent = View.inflate(mContext, R.layout.no_content, null);
            $TextView(noContent, R.id.tv_no_content).setText("暂无常用联系人，可去公司"+VFunApplication.getInstance().fragmentName+"中添加");
            noContent.setVisibility(View.GONE);
            mFrameLayout.addView(noContent);

            list_search_link = (ListView) mView.findViewById(R.id.list_search_link);
            et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus shows the back button and swaps to search mode; losing focus
                    // does nothing here, and changeToUs clears focus so the next tap triggers this
                    // again.
                    if(hasFocus){
                        $RelativeLayout(mView, R.id.id_title_left).setVisibility(View.VISIBLE);
                        changeToSearch();
                    }
                }
            });
            et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // IME actions can arrive with a null event, so both the Send action and a
                    // hardware Enter key are accepted; returning true consumes the key.
                    if (actionId == EditorInfo.IME_ACTION_SEND
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        getSearchList();
                        return true;
                    }
                    return false;
                }
            });

            link_men_list = (ListView) mView.findViewById(R.id.link_men_list);
            getContactList();
        }
        // Runs on every view creation, so a returning user sees whatever the last successful fetch
        // saved to the database.
        locationRefresh();
        // The same view instance is returned each time, and a view may have only one parent, so it
        // is detached from the previous container first.
        ViewGroup parent = (ViewGroup)mView.getParent();
        if(parent != null){
            parent.removeView(mView);
        }
        return mView;
    }

    /**
     * Rebinds the frequent list from the local Contact table: toggles the empty placeholder, gives
     * the rows to adapterUs and copies them into usList.
     */
    public void locationRefresh(){
        List<Contact> contactList = DataSupport.findAll(Contact.class);

        // 无内容是的显示
        if(contactList.size() > 0){
            noContent.setVisibility(View.GONE);
            link_men_list.setVisibility(View.VISIBLE);
        }else{
            noContent.setVisibility(View.VISIBLE);
            link_men_list.setVisibility(View.GONE);
        }

        if(contactList != null){
            if(adapterUs == null){
                adapterUs = new LinkAdapter(contactList);
                link_men_list.setAdapter(adapterUs);
            }else{
                adapterUs.update(contactList);
                link_men_list.setAdapter(adapterUs);
            }
        }
        if(usList != null){
            usList.clear();
            // usList keeps its identity but gets a copy of the rows, while adapterUs holds
            // contactList itself, so the two are separate lists from here on.
            usList.addAll(contactList);
        }else {
            usList = new ArrayList<>(contactList);
        }
        // Search results are re-marked because the frequent set may have changed since the search
        // ran.
        if(searchList != null){
            //处理searchList中已经添加过的显示未隐藏
            signIsUs();
        }
    }

    /**
     * 搜索联系人
     */
    public void getSearchList(){
        // The text is trimmed, so input made only of spaces counts as empty and produces the
        // prompt toast instead of a request.
        String simpleParam = et_search.getText().toString().trim();
        if(!TextUtils.isEmpty(simpleParam)){
            RequestParams params = HttpClientUtils.getBaseRequestParams(mContext);
            params.put("tokenId", APPCache.user.getTokenId());
            params.put("simpleParam", simpleParam);
            // The reply comes back through onTextSuccess with GET_CONTACT_LIST_COSE.
            HttpClientUtils.newClient().post("https://service.example/rest/wy/contact/getContactList", params, new TextHandler(GET_CONTACT_LIST_COSE, this));
        }else {
            showShortToast("请输入搜索条件");
        }
    }

    /**
     * 获取常用联系人列表
     */
    public void getContactList(){
        // Without a cached user no request is sent, and the list keeps whatever locationRefresh
        // loaded from the database.
        if(APPCache.user != null){
            RequestParams params = HttpClientUtils.getBaseRequestParams(mContext);
            params.put("tokenId", APPCache.user.getTokenId());
            params.put("page", "2");
            HttpClientUtils.newClient().post("https://service.example/rest/wy/contact/getUsContactList", params, new TextHandler(GET_ALL_CANTACT_LIST_COSE, this));
        }
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        // Closes the dialog that the search button opens; it runs for both request codes.
        mContext.dismissProgressDialog();
        System.out.println(responseString);
        // Both replies are parsed as ResultList<Contact>; result code 1 is handled as data, -3
        // sends a broadcast, and any other code shows the server message.
        ResultList<Contact> list = new Gson().fromJson(responseString, new TypeToken<ResultList<Contact>>(){}.getType());
        switch (requestCode){
            case GET_ALL_CANTACT_LIST_COSE:
                if(1 == list.getResultCode()){
                    // The server list replaces usList outright, and every entry is flagged isUs
                    // "1" before it is saved.
                    usList = list.getResultList();
                    for (int s = 0 ; s < usList.size(); s++){
                        usList.get(s).setIsUs("1");
                    }
                    // Deleting and then saving replaces the cached table wholesale, so the next
                    // locationRefresh shows exactly this set.
                    DataSupport.deleteAll(Contact.class);
                    DataSupport.saveAll(usList);
                    if(searchList != null){
                        //处理searchList中已经添加过的显示未隐藏
                        signIsUs();
                    }
                    if(usList.size() > 0){
                        noContent.setVisibility(View.GONE);
                        link_men_list.setVisibility(View.VISIBLE);
                    }else{
                        noContent.setVisibility(View.VISIBLE);
                        link_men_list.setVisibility(View.GONE);
                    }
                    if(usList != null){
                        if(adapterUs == null){
                            adapterUs = new LinkAdapter(usList);
                            link_men_list.setAdapter(adapterUs);
                        }else{
                            adapterUs.update(usList);
                            link_men_list.setAdapter(adapterUs);
                        }
                    }
                    String otherMsg = list.getOtherMsg();
                    // Drops the first and last character of otherMsg for the search hint; for
                    // example "(Abc)" gives the hint "在Abc中搜索".
                    String substring = otherMsg.substring(1,otherMsg.length()-1);
                    $TextView(mView, R.id.et_search).setHint("在"+substring+"中搜索");
                }else if(-3 == list.getResultCode()){
                    if(mContext!=null){
                        // On code -3 a broadcast with action ACTION_LINKLIST and extra tab=close
                        // is sent; the fragment itself takes no other action.
                        Intent logoutIntent = new Intent("ACTION_LINKLIST");
                        logoutIntent.putExtra("tab","close");
                        mContext.sendBroadcast(logoutIntent);
                    }
                }else{
                    showShortToast(list.getResultMsg());
                }
                break;
            case GET_CONTACT_LIST_COSE:
                mContext.dismissProgressDialog();
                if(1 == list.getResultCode()){
                    // signIsUs runs before binding so each row's isUs, which the detail screen
                    // receives as "type", reflects membership in usList.
                    searchList = list.getResultList();
                    signIsUs();
                    if(searchList.size() == 0){
                        showShortToast("无该联系人");
                        noSearchContent.setVisibility(View.VISIBLE);
                    }else{
                        noSearchContent.setVisibility(View.GONE);
                    }
                    if(searchList != null){
                        if(earchAdapter == null){
                            earchAdapter = new LinkAdapter(searchList);
                            // Adapter-level flag, separate from the per-contact isUs that the row
                            // click actually passes on.
                            earchAdapter.setIsUs("0");
                            list_search_link.setAdapter(earchAdapter);
                        }else{
                            earchAdapter.update(searchList);
                            earchAdapter.setIsUs("0");
                            list_search_link.setAdapter(earchAdapter);
                        }
                    }
                }else if(-3 == list.getResultCode()){
                    if(mContext!=null){
                        Intent logoutIntent = new Intent("ACTION_LINKLIST");
                        logoutIntent.putExtra("tab","close");
                        mContext.sendBroadcast(logoutIntent);
                    }
                }else{
                    showShortToast(list.getResultMsg());
                }
                break;
        }
    }

    /**
     * 设置搜索列表的添加标记
     */
    private void signIsUs() {
        // Compares by staffId with a nested scan; for example, usList ids {A, B} and search ids
        // {B, C} mark B as "1" and C as "0".
        for (int i = 0; i < searchList.size(); i++) {
            isTrue = false;
            for (int j = 0; j < usList.size(); j++) {
                if (usList.get(j).getStaffId().equals(searchList.get(i).getStaffId())) {
                    isTrue = true;
                    break;
                }
            }
            if (isTrue) {
                searchList.get(i).setIsUs("1");
            } else {
                searchList.get(i).setIsUs("0");
            }
        }
    }

    /**
     * 转化成搜索界面
     */
    public void changeToSearch() {
        $TextView(mView, R.id.btn_cancle).setVisibility(View.VISIBLE);
        $LinearLayout(mView, R.id.ll_link_list).setVisibility(View.GONE);
        $RelativeLayout(mView, R.id.ll_search_link).setVisibility(View.VISIBLE);
    }

    /**
     * 转化成自己列表
     */
    public void changeToUs() {
        // Clearing focus lets the next tap on the search field fire the focus listener and
        // re-enter search mode.
        et_search.clearFocus();
        $TextView(mView, R.id.btn_cancle).setVisibility(View.GONE);
        $LinearLayout(mView, R.id.ll_link_list).setVisibility(View.VISIBLE);
        $RelativeLayout(mView, R.id.ll_search_link).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Despite its id, this button runs the search; it shows a progress dialog that
            // onTextSuccess dismisses.
            case  R.id.btn_cancle:
                if(TextUtils.isEmpty(et_search.getText().toString().trim())){
                    showShortToast("请输入搜索条件");
                }else{
                    showShortToast("搜索中。。");
                    mContext.showProgressDialog("");
                    getSearchList();
                }
                break;
            case R.id.btn_to_null:
                // Clears only the query text; the previous results stay in the search list.
                et_search.setText("");
                break;
            case R.id.id_title_left://回到联系人列表界面
                changeToUs();
                // Hides the back button that the focus listener showed.
                $RelativeLayout(mView, R.id.id_title_left).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Keeps a reference to the list it is given rather than a copy; update swaps the reference and
     * redraws.
     */
    class LinkAdapter extends BaseAdapter{
        private List<Contact> mList;
        private String isUs;

        public LinkAdapter(List<Contact> list){
            this.mList = list;
        }

        public void update(List<Contact> list){
            this.mList = list;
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
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when no recycled view is given; the holder keeps the
            // looked-up children in the view's tag.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_link_men, null);
                holder.iv_link_head = (CircleImageView) convertView.findViewById(R.id.iv_link_head);
                holder.tv_link_name = (TextView) convertView.findViewById(R.id.tv_link_name);
                holder.tv_link_department = (TextView) convertView.findViewById(R.id.tv_link_department);
                holder.tv_link_work = (TextView) convertView.findViewById(R.id.tv_link_work);
                holder.ll_call = (LinearLayout) convertView.findViewById(R.id.ll_call);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            final Contact contact = getItem(position);
            if(!TextUtils.isEmpty(contact.getIcon())){
                ImageLoader.getInstance().displayImage(contact.getIcon(), holder.iv_link_head);
            }

            holder.tv_link_name.setText(contact.getStaffName());
            holder.tv_link_department.setText(contact.getTopOrgName());
            holder.tv_link_work.setText(contact.getPositionName());
            // Listeners are set again on every bind so a recycled row always acts on the contact
            // it now shows.
            holder.ll_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toCall(contact);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ContactDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // Sends the Contact as a Serializable extra, and its isUs flag as "type".
                    bundle.putSerializable("contact", getItem(position));
                    intent.putExtras(bundle);
                    intent.putExtra("type", getItem(position).getIsUs());
                    startActivity(intent);
                }
            });
            return convertView;
        }
        public String getIsUs() {
            return isUs;
        }
        public void setIsUs(String isUs) {
            this.isUs = isUs;
        }
    }
    class ViewHolder{
        private LinearLayout ll_call;
        private CircleImageView iv_link_head;
        private TextView tv_link_name;
        private TextView tv_link_department;
        private TextView tv_link_work;
    }

    /**
     * Reuses the change_head_image popup layout, hides its lower section and puts the mobile
     * number in the first row; the width is two thirds of the screen, for example 1080 gives 720.
     */
    public void toCall(final Contact contact) {
        contactMobile = contact;
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.change_head_image, null);
        popupWindow = new PopupWindow(inflate, APPUtils.getWidth(mContext) * 2 / 3, WindowManager.LayoutParams.WRAP_CONTENT, true);
        //获取弹出框布局
        //让底部按钮不显示
        $LinearLayout(inflate, R.id.ll_linearLayout2).setVisibility(View.GONE);
        //修改文字
        TextView take_a_picture = $TextView(inflate, R.id.take_a_picture);
        take_a_picture.setText(contact.getMobile());

        $LinearLayout(inflate, R.id.ll_linearLayout1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android 6.0 on, CALL_PHONE must be granted at runtime; if it is missing,
                // the request uses code 999 and dialing moves to onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //判断是否为6.0以上版本，如果是，需要申请运行时权限
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {//判断是否有拨打电话权限
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 999);//请求权限
                    } else {
                        callPhone(contact);
                    }
                } else {
                    callPhone(contact);
                }
            }
        });
        $TextView(inflate, R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A transparent background is set so getBackground below is non-null; its alpha of 140 out
        // of 255 is applied after showing.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
        popupWindow.getBackground().setAlpha(140);
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        // Dims the host window to 0.7 while the popup is open; the dismiss listener sets it back
        // to 1.
        lp.alpha = 0.7f;
        mContext.getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            //在dismiss中恢复透明度
            public void onDismiss() {
                WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
                lp.alpha = 1f;
                mContext.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * ACTION_CALL places the call without a confirmation screen, which is why toCall checks
     * CALL_PHONE first.
     */
    private void callPhone(Contact contact) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + contact.getMobile()));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 999:
                // Dials only when the first result is granted; a denial or an empty result array
                // does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone(contactMobile);
                }
                break;
        }
    }
}
