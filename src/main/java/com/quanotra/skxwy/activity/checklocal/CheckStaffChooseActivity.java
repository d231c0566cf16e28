/*
 * Lets the user pick one staff member from the CheckStaff rows stored locally through LitePal, and
 * returns that entry to the caller as the activity result. onCreate loads every row into
 * mAllStatffList, then initView builds the history list from rows whose history flag is "1" and
 * shows it. Searching filters the same in-memory objects by name. The adapter always draws
 * whatever mList currently points to, so each view switch reassigns mList and then notifies the
 * adapter. Confirming flags the chosen staff as history in the database if it is not already
 * there.
 */
package com.quanotra.skxwy.activity.checklocal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.CheckStaff;
import com.quanotra.skxwy.util.OSSUitls;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class CheckStaffChooseActivity extends BaseActivity implements View.OnClickListener, OSSUitls.OSSUploadCallback {

    // 成员变量
    private final static int GET_SEARCH_STAFF_LIST_CODE = 1;
    private final static int DO_APPROVE_SUBMIT_CODE = 2;

    private String type;

    private EditText et_search;
    private TextView btn_searcher;
    private ListView list_person;
    private MyApdapter adapter;
    /**
     * The search results are rebuilt from mAllStatffList on every search; they hold the same
     * CheckStaff objects, not copies.
     */
    private List<CheckStaff> mSearchList = new ArrayList<>();//搜索结果列表
    private List<CheckStaff> mHistoryList = new ArrayList<>();
    private List<CheckStaff> mAllStatffList = new ArrayList<>();
    /**
     * Starts at 1 and is reset to 1 when the search is cleared; the shown code sets no other
     * value. The long-press delete dialog checks it.
     */
    private int nowListType = 1;//当前列表类型：1为搜索历史
    /**
     * Whatever list the adapter reads. It is an alias of mHistoryList or mSearchList, so an
     * isChoose flag set through it changes the shared objects that all three lists hold.
     */
    private List<CheckStaff> mList = new ArrayList<>();
    /**
     * Read in initView from the "order" extra, with 1 as the default.
     */
    private int order = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approve_person);

        // Must run before initView, which builds the history list from mAllStatffList.
        getLocStaff();

        initView();

    }

    private void getLocStaff() {
        // Reads every stored row once; search only ever sees the rows loaded here.
        List<CheckStaff> list = DataSupport.findAll(CheckStaff.class);
        mAllStatffList.addAll(list);
    }

    private void initView() {

        order = getIntent().getIntExtra("order",1);

        ((TextView) findViewById(R.id.id_title_center)).setText("人员选择");
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);

        $TextView(R.id.tv_title_ringht).setVisibility(View.VISIBLE);
        $TextView(R.id.tv_title_ringht).setText("确定");
        $TextView(R.id.tv_title_ringht).setTextColor(getResources().getColor(R.color.btn_blue));
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);

        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        $RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);

        btn_searcher = $TextView(R.id.btn_searcher);
        btn_searcher.setOnClickListener(this);

        et_search = $EditText(R.id.et_search);

        // Only changes the keyboard's action key; the search itself starts from the btn_searcher
        // click.
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEND);
        $TextView(R.id.tv_no_content).setText("您还没有输入姓名哦~");

        list_person = $ListView(R.id.list_person);
        if (mAllStatffList != null && mAllStatffList.size() > 0) {
            for (CheckStaff staff : mAllStatffList) {
                // The constant comes first in equals, so a null flag simply counts as not in
                // history.
                if ("1".equals(staff.getSingnHis())) {
                    mHistoryList.add(staff);
                }
            }
        }
        // Aliases the history list, so later changes to mHistoryList reach the adapter directly.
        mList = mHistoryList;
        adapter = new MyApdapter();
        list_person.setAdapter(adapter);
        // The placeholder's text was already set above to ask for a name.
        if (mList == null || mList.size() == 0)
            $LinearLayout(R.id.ll_nocontent).setVisibility(View.VISIBLE);

        et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The button is shown on focus but never hidden again here.
                if (hasFocus) {
                    btn_searcher.setVisibility(View.VISIBLE);
                }
            }
        });
        //清除搜索
        $LinearLayout(R.id.ll_to_null).setOnClickListener(this);
    }

    /**
     * Does a case-sensitive substring match on the trimmed text, so "王" matches both "王五" and
     * "小王". The onClick check makes sure the text is not empty; with empty text every name would
     * match.
     */
    public void getSearchList() {
        String searchText = et_search.getText().toString().trim();
        mSearchList.clear();
        for (CheckStaff staff : mAllStatffList) {
            if (staff.getStaffName().contains(searchText)) {
                mSearchList.add(staff);
            }
        }
        mList = mSearchList;
        adapter.notifyDataSetChanged();
        // The placeholder's text switches to "no results" here. Clearing the search sets the
        // history text again.
        if (mSearchList.size()==0){
            $LinearLayout(R.id.ll_nocontent).setVisibility(View.VISIBLE);
            $TextView(R.id.tv_no_content).setText("无搜索结果");
        }else{
            $LinearLayout(R.id.ll_nocontent).setVisibility(View.GONE);
        }

    }

    @Override
    public void onTextFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onTextFailure(statusCode, headers, responseString, throwable);
        // Closes any progress dialog before showing the failure toast, so the dialog does not stay
        // open after a failed request.
        dismissProgressDialog();
        showShortToast("加载失败");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_searcher://搜索
                // The emptiness check runs on the trimmed text, as the search does, so input made
                // only of spaces asks for a name.
                if (!TextUtils.isEmpty(et_search.getText().toString().trim())) {
                    getSearchList();
                } else {
                    showShortToast("请输入搜索姓名");
                }
                break;
            case R.id.id_title_left:
                finish();
                break;

            // Takes the first chosen entry in the current list. The row click handler keeps at
            // most one entry chosen within that list.
            case R.id.id_title_ringht:
                boolean isCheckMan = false;
                for (CheckStaff templet : mList) {
                    if (templet.getIsChoose()) {
                        isCheckMan = true;
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("choose_staff", templet);
                        intent.putExtras(bundle);

                        boolean iswe = false;
                        // Clears the flag on the shared object so it does not show as chosen if
                        // this list is shown again.
                        templet.setIsChoose(false);
                        // Matches by staff id instead of object identity to decide whether the
                        // staff is already in history.
                        for (CheckStaff staff : mHistoryList) {
                            if(staff.getStaffId().equals(templet.getStaffId())){
                                iswe = true;
                            }
                        }

                        if(!iswe){
                            // Marks the row as history and saves it by its database id, so the
                            // next time the activity opens it appears in the history list.
                            templet.setSingnHis("1");
                            templet.update(templet.getId());
                        }

                        setResult(RESULT_OK, intent);
                        finish();
                        // Leaves the loop after the first chosen entry. Because isCheckMan is now
                        // true, the toast below is skipped.
                        break;
                    }
                }
                if (!isCheckMan) {
                    showShortToast("请选择人员");
                }
                break;
            case R.id.ll_to_null://清除搜索
                et_search.setText("");
                nowListType = 1;
                // Goes back to the history list. The search results are kept, but nothing displays
                // them.
                mList = mHistoryList;
                adapter.notifyDataSetChanged();
                if (mHistoryList.size() == 0) {
                    $LinearLayout(R.id.ll_nocontent).setVisibility(View.VISIBLE);
                    $TextView(R.id.tv_no_content).setText("您还没有输入姓名哦~");
                } else {
                    $LinearLayout(R.id.ll_nocontent).setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * These three upload callbacks from OSSUitls.OSSUploadCallback have empty bodies here.
     */
    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
    }

    @Override
    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
    }

    @Override
    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
    }

    /**
     * Every method reads mList at call time, so reassigning mList and then calling
     * notifyDataSetChanged swaps the whole content.
     */
    class MyApdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }
        @Override
        public CheckStaff getItem(int position) {
            return mList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return mList.size();
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs only once
            // for each inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(CheckStaffChooseActivity.this, R.layout.item_search_staff_list, null);
                holder.tv_link_name = (TextView) convertView.findViewById(R.id.tv_link_name);
                holder.tv_link_department = (TextView) convertView.findViewById(R.id.tv_link_department);
                holder.tv_link_work = (TextView) convertView.findViewById(R.id.tv_link_work);
                holder.rb_radio = (ImageView) convertView.findViewById(R.id.rb_radio);
                holder.tv_onJobStatus = (TextView) convertView.findViewById(R.id.tv_onJobStatus);
                holder.iv_onJobStatus = (ImageView) convertView.findViewById(R.id.iv_onJobStatus);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final CheckStaff mStaff = getItem(position);
            holder.tv_link_name.setText(mStaff.getStaffName());
            holder.tv_link_department.setText(mStaff.getPositionName());
            holder.tv_link_work.setText(mStaff.getPositionName());

            //在岗状态 (on-在岗,out-脱岗,busy-忙碌)

            if (!TextUtils.isEmpty(mStaff.getOnJobStatus())) {
                switch (mStaff.getOnJobStatus()) {
                    case "on":
                        holder.tv_link_name.setText(mStaff.getStaffName() + "(在岗)");
                        break;
                    case "out":
                        holder.tv_link_name.setText(mStaff.getStaffName() + "(脱岗)");
                        break;
                    case "busy":
                        holder.tv_link_name.setText(mStaff.getStaffName() + "(忙碌)");
                        break;
                }
            }

            if (mStaff.getIsChoose()) {
                holder.rb_radio.setImageResource(R.drawable.question_single_choice_true);
            } else {
                holder.rb_radio.setImageResource(R.drawable.question_single_choice_false);
            }
            // The listener is set again on every bind because a recycled row may now show a
            // different position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the tapped entry and clears every other entry in the current list.
                    // Example: with three rows and row 0 chosen, tapping row 2 leaves only row 2
                    // chosen; tapping row 2 again leaves none. Entries that are not in mList keep
                    // their flags.
                    for (int i = 0; i < mList.size(); i++) {
                        if (i == position) {
                            if (!mList.get(position).getIsChoose()) {
                                mList.get(position).setIsChoose(true);
                            } else {
                                mList.get(position).setIsChoose(false);
                            }
                        } else {
                            mList.get(i).setIsChoose(false);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true below consumes the long press, so the row's click toggle does
                    // not also fire.
                    if (nowListType == 1) {
                        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(CheckStaffChooseActivity.this);
                        builder.setTitle("温馨提醒");
                        builder.setMessage("确定要删除该条历史记录吗？");
                        //当点确定按钮时
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears the history flag on the shared object and saves it. The
                                // history list is then rebuilt from mAllStatffList, which already
                                // holds the changed object, so the entry drops out.
                                mStaff.setSingnHis("");
                                mStaff.update(mStaff.getId());
                                mHistoryList.clear();
                                for (CheckStaff staff : mAllStatffList) {
                                    if ("1".equals(staff.getSingnHis())) {
                                        mHistoryList.add(staff);
                                    }
                                }
                                mList = mHistoryList;
                                adapter.notifyDataSetChanged();
                                // The placeholder is only shown here when the list becomes empty;
                                // it is not hidden in the other case.
                                if (mHistoryList.size() == 0) {
                                    $LinearLayout(R.id.ll_nocontent).setVisibility(View.VISIBLE);
                                    $TextView(R.id.tv_no_content).setText("您还没有输入姓名哦~");
                                }
                                dialog.dismiss();
                            }
                        });
                        //当点取消按钮时
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create();
                        builder.show();
                    }
                    return true;
                }
            });

            return convertView;
        }
    }

    /**
     * Caches one row's views so a recycled row can be bound again without any lookups.
     */
    class ViewHolder {
        private TextView tv_link_name,
                tv_link_department,
                tv_link_work,
                tv_onJobStatus; //状态
        private ImageView iv_onJobStatus;
        private ImageView rb_radio;
    }
}
