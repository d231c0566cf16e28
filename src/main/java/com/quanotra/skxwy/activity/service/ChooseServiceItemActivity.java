/*
 * Lets the user pick one service subitem and returns it to the calling screen as an activity
 * result. onCreate builds the views, then posts a request filtered by the serviceType and xqId
 * intent extras. onTextSuccess turns the reply into SrItem groups, which are shown fully expanded
 * in an ExpandableListView. Tapping a child returns that subitem under the "item" key with
 * RESULT_OK and closes the screen, while the adapter's detail callback shows the subitem's remark
 * in a dialog. mList is filled only by the response, and both click paths read it.
 */
package com.quanotra.skxwy.activity.service;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.adapter.ServiceItemExpandListAdapter;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.SrItem;
import com.quanotra.skxwy.entity.SubitemItem;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseServiceItemActivity extends BaseActivity implements View.OnClickListener{

	private ExpandableListView		ex_list;
	/**
	 * Groups from the last successful response; the child-click and detail callbacks index into it
	 * by group and child position, so it must hold the same data the adapter was built from.
	 */
	private List<SrItem>			mList;
	private View					no_content;
	private static final int GET_SERVICE_ITEM_LIST_CODE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_service_item);
		initView();
		getServiceItem();
	}
	
	private void initView(){
		((TextView) findViewById(R.id.id_title_center)).setText("服务项选择");
        
        no_content = findViewById(R.id.no_content);
        no_content.setVisibility(View.GONE);
        ((TextView)findViewById(R.id.tv_no_content)).setText("暂无服务项");
        
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        ex_list = (ExpandableListView) findViewById(R.id.ex_list);
        // Groups are always expanded; swallow clicks so they cannot collapse
        ex_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
        
        ex_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The chosen subitem is cast to Serializable so it can travel in the bundle; the
				// caller reads it back under "item".
				bundle.putSerializable("item", (Serializable) mList.get(groupPosition).getSubitemList().get(childPosition));
				intent.putExtras(bundle);
				// RESULT_OK with the item tells a pick apart from the title back button, which
				// finishes without calling setResult.
				setResult(RESULT_OK,intent);
				finish();
				return true;
			}
		});
	}
	
	private void getServiceItem(){
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JSONObject simpleArgs = new JSONObject();
		try {
			// If an extra is missing, getStringExtra gives null, and JSONObject.put removes the
			// key instead of sending a null value.
			simpleArgs.put("srItemCode", getIntent().getStringExtra("serviceType"));
			simpleArgs.put("xqId", getIntent().getStringExtra("xqId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("simpleArgs", simpleArgs);
		// GET_SERVICE_ITEM_LIST_CODE travels with the TextHandler and comes back as what, which
		// onTextSuccess checks before parsing.
		HttpClientUtils.newClient().post("https://www.property-app.example/rest/wy/sr/getServiceItemList", params, new TextHandler(GET_SERVICE_ITEM_LIST_CODE, this));
	}
	
	@Override
	public void onTextSuccess(int what, Header[] headers, String t) {
		super.onTextSuccess(what, headers, t);
		dismissProgressDialog();
		Gson gson = new Gson();
		// httpRequest from BaseActivity decides whether the reply is usable; when it returns false
		// nothing below runs and the current list stays as it was.
		if(!httpRequest(gson, t))
			return;
		if(what== GET_SERVICE_ITEM_LIST_CODE){
			ResultList<SrItem> list = gson.fromJson(t, new TypeToken<ResultList<SrItem>>(){}.getType());
			// A fresh list on each reply, so a repeated response replaces the groups instead of
			// adding to them.
			mList = new ArrayList<SrItem>();
			mList.addAll(list.getResultList());
			if(mList.size()==0)
				no_content.setVisibility(View.VISIBLE);
			else
				no_content.setVisibility(View.GONE);

			ServiceItemExpandListAdapter adapter = new ServiceItemExpandListAdapter(mList, this);
			ex_list.setAdapter(adapter);
			// Expanding has to follow setAdapter, because the group count comes from the adapter;
			// with zero groups the loop does nothing.
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				ex_list.expandGroup(i);
			}
			adapter.setOnClickDispalyDetails(new ServiceItemExpandListAdapter.OnClickDispalyDetails() {
				
				@Override
				public void OnClickDispaly(int groupPosition,int childPosition) {
					showDilog(mList.get(groupPosition).getSubitemList().get(childPosition).getRemark());
				}
			});
		}
	}

	/**
	 * Shows the text as the dialog message, not as a title, with one button whose only action is
	 * to dismiss.
	 */
	public void showDilog(String title){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(title);
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		
		builder.show();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.id_title_left){
			finish();
		}
	}
	
}
