/*
 * Shows the description text of one quality-check item. When created, it posts the "itemId" extra
 * together with the user's token and puts the returned entity into tv_main. Result code -3
 * broadcasts ACTION_LINKLIST with tab "close" and closes the screen. Any other failure shows a
 * toast, and the back area in the title bar finishes the activity.
 */
package com.quanotra.skxwy.activity.quality;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.ResultEntity;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

/**
 * 描述详情
 */
public class QualityCheckContentActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_main; // 描述内容

	/**
	 * Request code for the item-info request, given to TextHandler.
	 */
	private static final int GET_QUALITY_ITEM_INFO_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quality_check_context);
		initView();

	}

	private void initView() {

		// title标题
		TextView mtitle = (TextView) findViewById(R.id.id_title_center);
		mtitle.setText("描述详情");

		((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		// 返回UI：
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);

		tv_main = $TextView(R.id.tv_main);

		//获取详情
		initData();
	}

	/**
	 * 获取详情
	 * */
	private void initData() {
		// Both onTextSuccess and onTextFailure dismiss this dialog, so it never stays up after a
		// reply.
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId()); //当前用户标识-登陆后获得
		JsonParam jsonParam = new JsonParam();
		jsonParam.put("itemId", getIntent().getStringExtra("itemId"));
		params.put("simpleArgs", jsonParam);
		HttpClientUtils.newClient().post("https://api.quality-service.example/rest/qa/check/getItemInfo" , params, new TextHandler(GET_QUALITY_ITEM_INFO_CODE, this));
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String content) {
		super.onTextSuccess(requestCode, headers, content);
		dismissProgressDialog();
		Gson gson = new Gson();
		// The entity is read under Object. Gson maps a JSON string to String under Object, and the
		// cast below relies on that.
		ResultEntity<Object> result = gson.fromJson(content, new TypeToken<ResultEntity<Object>>() {
		}.getType());

		// Code 1 shows the text, code -3 closes through the ACTION_LINKLIST broadcast, and
		// anything else shows the server message.
		if (result.getResultCode()  == 1) {  //获取成功
			tv_main.setText((String) result.getResultEntity());

		}else if(result.getResultCode()  == -3){
			Intent intent = new Intent("ACTION_LINKLIST");
			intent.putExtra("tab", "close");
			sendBroadcast(intent);
			finish();

		} else {
			showShortToast(result.getResultMsg());
		}

	}

	/**
	 * 加载失败
	 * */
	@Override
	public void onTextFailure(int requestCode, Header[] headers, String content, Throwable error) {
		super.onTextFailure(requestCode, headers, content, error);
		dismissProgressDialog();
		showShortToast("加载失败");

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left: // 返回
			finish();
			break;
		default:
			break;
		}
	}

}
