/*
 * Lists the staff in one attendance category for a clock point and day, opened from the rows of
 * the count screen. onCreate reads the raw category key from the Intent and maps it to a Chinese
 * label for the title, builds the views with a hidden empty-state view, then initData posts the
 * raw key, the point id and the date. onTextSuccess stores the returned staff and shows either the
 * list or the empty-state view, and onTextFailure closes the progress dialog with a toast. The
 * Intent must carry "type" and "date", and a stored ClockPostion must exist, because initData
 * reads its id without a check.
 */
package com.quanotra.skxwy.activity.clock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.ClockPostion;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.Staff;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.view.CircleImageView;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 对应状态的明细列表
 */
public class ClockUnusualActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Request code matched in onTextSuccess to recognise the list reply.
	 */
	private static final int GET_ATTEND_ORG_LIST_CODE = 0;
	/**
	 * After onCreate this holds the display label, not the raw key; initData rereads the raw key
	 * from the Intent.
	 */
	private String type;
	private ClockPostion location;
	private ListView lv_staff_list;
	private List<Staff> mContactList;
	private View noContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_abnormal);
		// The point comes from the last LitePal row, not from the Intent.
		location = DataSupport.findLast(ClockPostion.class);
		type = getIntent().getStringExtra("type");
		// Maps each known key to its label; any other value is kept unchanged and shown as is.
		if("QUEKA".equals(type))
			type="缺卡";
		if("CHIDAO".equals(type))
			type="迟到";
		if("ZAOTUI".equals(type))
			type="早退";
		if("KUANGGONG".equals(type))
			type="旷工";
		if("QINGJIA".equals(type))
			type="请假";
		initView();
		initData();
	}

	private void initData() {
		showProgressDialog("");
		RequestParams params = HttpClientUtils
				.getBaseRequestParams(ClockUnusualActivity.this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam param = new JsonParam();
		// The server receives the raw key such as CHIDAO, not the label held in type.
		param.put("queryType", getIntent().getStringExtra("type"));
		param.put("clockPointId", location.getPointId());
		param.put("queryDate", getIntent().getStringExtra("date"));
		params.put("simpleArgs", param);
		HttpClientUtils
				.newClient()
				.post("https://app.example/rest/wy/clock/getAttendOrgList",
						params,
						new TextHandler(GET_ATTEND_ORG_LIST_CODE, this));
	}

	private void initView() {
		((TextView) findViewById(R.id.id_title_center))
				.setText(type+"明细");
		((ImageButton) findViewById(R.id.btn_title_left))
				.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		// The count comes from the caller and defaults to 0; for example nums 3 with type 迟到 gives
		// "共3人迟到".
		int nums =getIntent().getIntExtra("nums", 0);
		$TextView(R.id.tv_person_nums).setText("共"+nums+"人"+type);
		lv_staff_list = $ListView(R.id.lv_staff_list);
		
		LinearLayout ll_main = $LinearLayout(R.id.ll_main);
		// The empty-state view is appended to ll_main and stays hidden until a reply shows whether
		// there are rows.
		noContent = View.inflate(this, R.layout.no_content, null);
		TextView tv_no_content = $TextView(noContent, R.id.tv_no_content);
		tv_no_content.setText("暂无记录");
		ll_main.addView(noContent);
		noContent.setVisibility(View.GONE);
		
		// The count line stays hidden until a non-empty list arrives.
		$TextView(R.id.tv_person_nums).setVisibility(View.GONE);
	}

	@Override
	public void onTextSuccess(int code, Header[] headers, String content) {
		super.onTextSuccess(code, headers, content);
		dismissProgressDialog();
		Gson gson = new Gson();
		if (code == GET_ATTEND_ORG_LIST_CODE) {
			ResultList<Staff> resultList = (ResultList<Staff>) gson.fromJson(
					content, new TypeToken<ResultList<Staff>>() {
					}.getType());
			if (resultList.getResultCode() == 1) {
				mContactList = resultList.getResultList();
				lv_staff_list.setAdapter(new MyAdapter());
				// getCount treats a null list as empty, so attaching the adapter before this check
				// works for both outcomes.
				if(mContactList==null||mContactList.size()==0){
					noContent.setVisibility(View.VISIBLE);
					lv_staff_list.setVisibility(View.GONE);
				}else{
					noContent.setVisibility(View.GONE);
					lv_staff_list.setVisibility(View.VISIBLE);
					$TextView(R.id.tv_person_nums).setVisibility(View.VISIBLE);
				}
			} else if(-3 == resultList.getResultCode()){
				Intent intent=new Intent("ACTION_LINKLIST");
				intent.putExtra("tab", "close");
				sendBroadcast(intent);
			}else{
				showShortToast(resultList.getResultMsg());
			}
		}
	}

	@Override
	public void onTextFailure(int statusCode, Header[] headers,
							  String responseString, Throwable throwable) {
		super.onTextFailure(statusCode, headers, responseString, throwable);
		dismissProgressDialog();
		showShortToast("加载失败");
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null list counts as zero rows, which covers a reply without a result list.
			return mContactList == null ? 0 : mContactList.size();
		}

		@Override
		public Staff getItem(int position) {
			return mContactList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = View.inflate(ClockUnusualActivity.this,
						R.layout.item_link_men, null);
				mHolder.iv_link_head = (CircleImageView) convertView
						.findViewById(R.id.iv_link_head);
				mHolder.tv_link_name = (TextView) convertView
						.findViewById(R.id.tv_link_name);
				mHolder.tv_link_department = (TextView) convertView
						.findViewById(R.id.tv_link_department);
				mHolder.tv_link_work = (TextView) convertView
						.findViewById(R.id.tv_link_work);
				mHolder.ll_call = (LinearLayout) convertView
						.findViewById(R.id.ll_call);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			// Each row shows the staff member's icon, name, organisation and position from the
			// returned Staff.
			Staff contact = getItem(position);
			ImageLoader.getInstance().displayImage(contact.getIcon(),
					mHolder.iv_link_head);
			mHolder.tv_link_name.setText(contact.getStaffName());
			mHolder.tv_link_department.setText(contact.getOrgName());
			mHolder.tv_link_work.setText(contact.getPositionName());
			// The call area of the shared row layout is hidden on every row of this screen.
			mHolder.ll_call.setVisibility(View.GONE);
			return convertView;
		}

		class ViewHolder {
			private LinearLayout ll_call;
			private CircleImageView iv_link_head;
			private TextView tv_link_name, tv_link_department, tv_link_work;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the title's left area is registered with this listener, and it closes the screen.
		if(v.getId()==R.id.id_title_left){
			finish();
		}
	}
}
