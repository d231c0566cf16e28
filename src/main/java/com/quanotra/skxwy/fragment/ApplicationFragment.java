/*
 * Shows the user's work applications as an expandable list of menu groups, each with its child
 * menus, built from Apply rows stored locally through LitePal. When the view is first built, a
 * stored flag on the last Simpleness row decides whether to rebuild the list from existing rows or
 * to wipe them and seed a default menu tree. Three POST requests follow: the advert, the permitted
 * menu ids and the pending-work counts. Their answers all arrive in onTextSuccess, keyed by
 * request code. The permitted ids decide which groups and children updateMenu shows. The counts
 * are written into the Apply rows before the list is rebuilt from the database.
 */
package com.quanotra.skxwy.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.ApplyEditActivity;
import com.quanotra.skxwy.activity.main.MainActivity;
import com.quanotra.skxwy.activity.web.WorkWebActivity;
import com.quanotra.skxwy.adapter.ApplyNewExpandableAdapter;
import com.quanotra.skxwy.entity.Advertis;
import com.quanotra.skxwy.entity.Apply;
import com.quanotra.skxwy.entity.ApplyIdResult;
import com.quanotra.skxwy.entity.ApplyMenu;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.Simpleness;
import com.quanotra.skxwy.framework.httpclient.AsyncHttpClient;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.view.MyExpandbaleListView;
import com.quanotra.skxwy.util.APPCache;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * 描述：应用
 */
public class ApplicationFragment extends BaseFragmet implements View.OnClickListener {
	/**
	 * Inflated only once and reused on later onCreateView calls; it is detached from any old
	 * parent before it is returned.
	 */
	private View mView;
	private AsyncHttpClient mClient;
	private MainActivity mContext;
	// 获取应用列表
	private static final int APPLY_GET_LIST_CODE = 1;
	// 获取待办数量列表
	private static final int UNDOWORK_GET_LIST_CODE = 2;
	// 获取广告
	private static final int ADV_GET_CODE = 3;
	// 获取菜单列表
	private static final int GET_WORK_MENU_CODE = 4;

	private static final int GET_WORK_MENU_ACCESSS_CODE = 5;

	private static final int CHECK_RIGHT_CODE = 6;

	private static final int GET_ROOT_MENU_CODE = 7;

	private String advHtml;// 广告跳转URL
	private LayoutInflater mInflater;
	/**
	 * Maps a menuId to its pending-work count string, taken from the last successful count
	 * response.
	 */
	private Map<String, String> mUnDoNum;
	private TextView tv_title_left;
	private ImageView adv_image;
	private ApplyNewExpandableAdapter adapter;
	private Boolean clickable = true;// 默认可点击

	private Simpleness simpleness;
	private MyExpandbaleListView elv_apply;

	/**
	 * Parallel to mChild: mChild.get(i) holds the visible children of mGroup.get(i). The adapter
	 * keeps references to these same list objects, so updateMenu clears and refills them rather
	 * than replacing them.
	 */
	private List<Apply> mGroup = new ArrayList<>();
	private List<Apply> mGroupList = new ArrayList<>();
	private List<List<Apply>> mChild = new ArrayList<>();
	private List<List<Apply>> mChildList = new ArrayList<>();

	private int chooseParentPosition = 0; // 记录父位置
	private int chooseChildPosition = 0; // 记录子位置

	/**
	 * Starts empty, and while it is empty updateMenu shows no groups and the edit button stays
	 * unset. Once the menu response arrives it also always contains AppWyChargeAccount.
	 */
	private ArrayList<String> menuIdList = new ArrayList<>(); // 记录menuId

	private List<Apply> mList;// 显示到列表上

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mClient = HttpClientUtils.newClient();
		mInflater = getActivity().getLayoutInflater();
		// The cast assumes the host activity is MainActivity and throws ClassCastException
		// otherwise.
		mContext = (MainActivity) getContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_apply, null);
			TextView title = (TextView) mView.findViewById(R.id.id_title_center);
			if(APPCache.user != null){
				title.setText(APPCache.user.getWyName());
			}else {
				title.setText("应用");
			}
			$RelativeLayout(mView, R.id.id_title_left)
					.setOnClickListener(this);
			$RelativeLayout(mView, R.id.id_title_left)
					.setVisibility(View.VISIBLE);
			adv_image = (ImageView) mView.findViewById(R.id.adv_image);
			adv_image.setOnClickListener(this);
			elv_apply = (MyExpandbaleListView) mView
					.findViewById(R.id.elv_apply);
			// Returning true consumes the default toggle, so tapping a group only expands it and
			// can never collapse it.
			elv_apply.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					elv_apply.expandGroup(groupPosition);
					return true;
				}
			});
			// A Simpleness row must already exist, because findLast returns null when the table is
			// empty.
			simpleness = DataSupport.findLast(Simpleness.class);
			// The stored flag is compared with "17". Any other value deletes and reseeds the menu
			// rows once, then stores "17" so the next creation takes the updateMenu branch.
			if ("17".equals(simpleness.getHasUpdateApply())) {
				updateMenu();// 本地菜单已是最新，直接刷新列表
			} else {
				// Old rows are removed first so the seeded defaults are not saved on top of them
				// as duplicates.
				DataSupport.deleteAll(Apply.class);
				initData();
				simpleness.setHasUpdateApply("17"); // 标记本地菜单已更新
				simpleness.update(simpleness.getId()); // 更新数据
			}
			// The advert and the menu list are requested once per view creation. The count request
			// below runs on every onCreateView, so counts refresh each time the view is shown
			// again.
			getAdv();
			getWorkMenu();
		}
		getUndoWorkNum();
		// A view can have only one parent, so the reused view must be removed before the container
		// adds it again, or Android throws IllegalStateException.
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		return mView;
	}

	/**
	 * Group rows carry an empty last argument, and each child's last argument is its group's
	 * menuId. updateMenu relies on both to rebuild the tree from the table. The list is not shown
	 * here, because no adapter exists until updateMenu runs.
	 */
	public void initData() {
		mGroup.add(new Apply(1, "AppWyOaWork", "", "OA工作", ""));
		mGroup.add(new Apply(1, "AppWyBusi", "", "物业管理", ""));
		mGroup.add(new Apply(1, "AppWyReport", "", "报表统计", ""));
		// Replacing mChild is harmless here only because no adapter holds it yet. Children must be
		// added in the same order as their groups in mGroup.
		mChild = new ArrayList<>();
		List<Apply> taskList = new ArrayList<Apply>();
		taskList.add(new Apply(R.drawable.app_work_task, "AppWyMyJob",
				"指派给我的任务及时处理", "我的任务", "AppWyOaWork"));
		taskList.add(new Apply(R.drawable.work_notice, "AppWyOaNotify",
				"及时获取公司发布的各类通知，支持回执通知。", "行政通知", "AppWyOaWork"));
		taskList.add(new Apply(R.drawable.work_project, "AppWyOaApprove",
				"随时随地完成各类管理业务的审批工作。", "行政审批", "AppWyOaWork"));
		taskList.add(new Apply(R.drawable.icon_knowledge, "AppWyKnow", "知识手册",
				"知识库", "AppWyOaWork"));
		mChild.add(taskList);
		List<Apply> serviceList = new ArrayList<Apply>();
		serviceList.add(new Apply(R.drawable.icon_apply_cust_notify,
				"AppWyCustNotify", "项目紧急通知即时发布", "客户通知", "AppWyBusi"));
		serviceList
				.add(new Apply(R.drawable.icon_apply_ower_info, "AppWyOwnerInfo",
						" ", "业主查询", "AppWyBusi"));
		serviceList.add(new Apply(R.drawable.work_client, "AppWyCustService",
				"线上客户服务，无缝对接业主线上服务请求", "客户服务", "AppWyBusi"));
		serviceList.add(new Apply(R.drawable.icon_daily_check,
				"AppWyDailyInspection", " ", "日常巡查", "AppWyBusi"));
		serviceList.add(new Apply(R.drawable.meter_read,
				"AppWyMeterReading", "能源表移动化抄表上报，自动计费",
				"移动抄表", "AppWyBusi"));
		serviceList.add(new Apply(R.drawable.icon_apply_quality,
				"AppWyQuality", " ", "品质管理", "AppWyBusi"));
		serviceList.add(new Apply(R.drawable.work_move, "AppWyFeeReceive",
				"移动上门收费，支持现金与移动支付收缴", "移动收费", "AppWyBusi"));
		serviceList.add(new Apply(R.drawable.work_icon_moeny,
				"AppWyChargeAccount", "收费交账", "收费交账", "AppWyBusi"));
		serviceList.add(new Apply(R.drawable.icon_apply_check,
				"AppWyOB", " ", "设施设备", "AppWyBusi"));
		serviceList.add(new Apply(R.drawable.icon_apply_check,
				"AppWyOB1", " ", "离线设备", "AppWyBusi"));
		serviceList
				.add(new Apply(R.drawable.icon_work_renovation,
						"AppWyDecoration", " ", "装修管理", "AppWyBusi"));
		serviceList.add(new Apply(R.drawable.work_release,
				"AppWyInfReleasePass", "申请及审核", "物品放行", "AppWyBusi"));

		mChild.add(serviceList);
		List<Apply> reportList = new ArrayList<Apply>();
		reportList.add(new Apply(R.drawable.xq_income,
				"AppWyReportXqIncome", "整体收费情况实时掌握", "项目收费", "AppWyReport"));
		reportList.add(new Apply(R.drawable.wuye_fee_rate,
				"AppWyReportWyFeeRate", "物业费收费情况实时掌握", "本年收费率",
				"AppWyReport"));
		reportList.add(new Apply(R.drawable.wy_no_rec,
				"AppWyReportNoRecByYear", "费用欠收情况实时掌握", "旧欠收费率",
				"AppWyReport"));
		reportList.add(new Apply(R.drawable.icon_apply_service,
				"AppWyReportService", "项目投诉、报修情况实时掌握", "服务统计",
				"AppWyReport"));
		reportList.add(new Apply(R.drawable.icon_apply_meter,
				"AppWyReportMeter", "项目能耗情况实时掌握", "能源统计", "AppWyReport"));
		mChild.add(reportList);
		DataSupport.saveAll(mGroup);// 存储父列表
		for (List<Apply> list : mChild) {
			DataSupport.saveAll(list);
		}
	}

	public void updateMenu() {
		mGroup.clear();
		mChild.clear();
		// Rows are read back from the database, so seeded rows and saved counts both reach the
		// list through this call.
		List<Apply> applyList = DataSupport.findAll(Apply.class);
		for (Apply apply : applyList) {// 添加父菜单
			// A row with an empty parentMenuId is a group. Each group scans every row for
			// children, which is quadratic in the number of rows.
			if (TextUtils.isEmpty(apply.getParentMenuId())) {
				List<Apply> childList = new ArrayList<>();
				for (Apply child : applyList) {
					if (child.getParentMenuId().equals(apply.getMenuId())) {// 子菜单：parentMenuId 对应父菜单的 menuId
						// Icons are set only on the in-memory objects and are never saved. Any
						// menuId not listed here gets work_project.
						if ("AppWyOaNotify".equals(child.getMenuId())) {
							child.setImageRes(R.drawable.work_notice);
						} else if ("AppWyOaApprove".equals(child.getMenuId())) {
							child.setImageRes(R.drawable.work_project);
						} else if ("AppWyHrApprove".equals(child.getMenuId())) {
							child.setImageRes(R.drawable.work_hr);
						} else if ("AppWyXqApprove".equals(child.getMenuId())) {
							child.setImageRes(R.drawable.work_admi);
						} else if ("AppWyIncident".equals(child.getMenuId())) {
							child.setImageRes(R.drawable.work_event);
						} else if ("AppWyCustService".equals(child.getMenuId())) {
							child.setImageRes(R.drawable.work_client);
						} else if ("AppWyFeeReceive".equals(child.getMenuId())) {
							child.setImageRes(R.drawable.work_move);
						} else if ("AppWyChargeAccount".equals(child.getMenuId())) {
							child.setImageRes(R.drawable.work_icon_moeny);
						} else if ("AppWyMeterReading".equals(child.getMenuId())) {
							child.setImageRes(R.drawable.meter_read);
						} else if ("AppWyMyJob".equals(child.getMenuId())) {
							child.setImageRes(R.drawable.app_work_task);
						} else if ("AppWyReportXqIncome".equals(child.getMenuId())) {
							child.setImageRes(R.drawable.xq_income);
						} else if ("AppWyReportWyFeeRate".equals(child.getMenuId())) {
							child.setImageRes(R.drawable.wuye_fee_rate);
						} else if ("AppWyReportNoRecByYear".equals(child.getMenuId())) {
							child.setImageRes(R.drawable.wy_no_rec);
						} else if ("AppWyKnow".equals(child.getMenuId())) {
							child.setImageRes(R.drawable.icon_knowledge);
						} else if ("AppWyAttend".equals(child.getMenuId())) {
							child.setImageRes(R.drawable.icon_clock_line);
						} else if ("AppWyReportService".equals(child.getMenuId())) {
							child.setImageRes(R.drawable.icon_apply_service);
						} else if ("AppWyReportMeter".equals(child.getMenuId())) {
							child.setImageRes(R.drawable.icon_apply_meter);
						} else if ("AppWyCustNotify".equals(child.getMenuId())) {
							child.setImageRes(R.drawable.icon_apply_cust_notify);
						} else if ("AppWyOwnerInfo".equals(child.getMenuId())) {
							child.setImageRes(R.drawable.icon_apply_ower_info);
						} else if ("AppWyInspection".equals(child.getMenuId())) {
							child.setImageRes(R.drawable.icon_apply_check);
						} else if ("AppWyEquipmentIedger".equals(child.getMenuId())) {
							child.setImageRes(R.drawable.icon_apply_parameter);
						} else if ("AppWyDecoration".equals(child.getMenuId())) {
							child.setImageRes(R.drawable.icon_work_renovation);
						} else if ("AppWyQuality".equals(child.getMenuId())) {
							child.setImageRes(R.drawable.icon_apply_quality);
						}else if ("AppWyInfReleasePass".equals(child.getMenuId())) {
							child.setImageRes(R.drawable.work_release);
						}  else if ("AppWyOB".equals(child.getMenuId())) {
							child.setImageRes(R.drawable.icon_apply_check);
						}else if ("AppWyExam".equals(child.getMenuId())) {
							child.setImageRes(R.drawable.icon_onlin_exam);
						} else if ("AppWyHome".equals(child.getMenuId())) {
							child.setImageRes(R.drawable.icon_work_join);
						} else if ("AppWyDailyInspection".equals(child.getMenuId())) {
							child.setImageRes(R.drawable.icon_daily_check);
						}else if ("AppWyOB1".equals(child.getMenuId())) {
							child.setImageRes(R.drawable.icon_check_local);
						} else {
							child.setImageRes(R.drawable.work_project);
						}
						// Only the exact string "0" hides a child; other values, including null,
						// leave it visible.
						if (!"0".equals(child.getIsVisible())) {// 0 为不可见
							if (menuIdList != null && menuIdList.size() > 0) {
								// A visible child is kept if its id is permitted or is one of the
								// fixed ids listed here, which bypass the permission list. Even
								// those need menuIdList to be non-empty. Example: with menuIdList
								// ["AppWyBusi","AppWyChargeAccount"], AppWyDecoration and
								// AppWyChargeAccount stay under AppWyBusi and AppWyCustService is
								// dropped.
								if (menuIdList.contains(child.getMenuId())
										|| "AppWyDecoration".equals(child
												.getMenuId())
										|| "AppWyOB".equals(child
										.getMenuId())
										|| "AppWyExam".equals(child
										.getMenuId())
										|| "AppWyHome".equals(child
										.getMenuId())
										|| "AppWyDailyInspection".equals(child.getMenuId())
										|| "AppWyOB1".equals(child.getMenuId())
										|| "AppWyPlan".equals(child.getMenuId())
										|| "AppWyReportMeter".equals(child.getMenuId())
										) {
									childList.add(child);
								}
							}
						}
					}
				}
				// A group appears only if at least one child survived and its own menuId is
				// permitted. In the example above, AppWyBusi shows with two children, and
				// AppWyOaWork is skipped because its id is not in the list.
				if (childList.size() > 0) {// 有子菜单
					if (menuIdList != null && menuIdList.size() > 0) {
						if (menuIdList.contains(apply.getMenuId())) {// 有权限的父菜单才添加到mGroup
							mGroup.add(apply);
							mChild.add(childList);
						}
					}
				}
			}
		}

		// The adapter is created on the first call. Later calls only notify it, which works
		// because mGroup and mChild stay the same instances.
		if (adapter == null) {
			adapter = new ApplyNewExpandableAdapter(mGroup, mChild,
					getActivity());
			elv_apply.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// 展开所有group
		for (int i = 0; i < mGroup.size(); i++) {
			elv_apply.expandGroup(i);
		}
	}

	/**
	 * 获取菜单列表
	 */
	public void getWorkMenu() {
		// Unlike the other two requests, this one is sent even with no logged-in user, just
		// without a tokenId. The reply is handled under GET_WORK_MENU_CODE.
		RequestParams params = HttpClientUtils.getBaseRequestParams(mContext);
		if(APPCache.user != null){
			params.put("tokenId", APPCache.user.getTokenId());
		}
		mClient.post("https://www.server.example/rest/wy/work/getMenuList", params,
				new TextHandler(GET_WORK_MENU_CODE, this));
	}

	/**
	 * 获取待办数量列表
	 */
	public void getUndoWorkNum() {
		if (APPCache.user!=null) {
			RequestParams params = HttpClientUtils
					.getBaseRequestParams(mContext);
			if(APPCache.user != null){
				params.put("tokenId", APPCache.user.getTokenId());
			}
			mClient.post("https://www.server.example/rest/wy/work/getUndoWorkNum", params,
					new TextHandler(UNDOWORK_GET_LIST_CODE, this));
		}
	}

	/**
	 * Shared by all three requests: any failure closes the host's progress dialog and shows a
	 * generic toast.
	 */
	@Override
	public void onTextFailure(int requestCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		mContext.dismissProgressDialog();
		showShortToast("加载失败");
	}

	/**
	 * 获取广告
	 */
	public void getAdv() {
		if (APPCache.user!=null) {
			RequestParams params = HttpClientUtils
					.getBaseRequestParams(mContext);
			if(APPCache.user != null){
				params.put("tokenId", APPCache.user.getTokenId());
			}
			// Selects which advert placement the server returns.
			params.put("simpleParam", "WyWorkPage");
			System.out.println(params.toString());
			mClient.post("https://www.server.example/rest/wy/ad/getAdInfoByAdPlace", params,
					new TextHandler(ADV_GET_CODE, this));
		}
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers,
			String responseString) {
		// Dispatches on the code given to each TextHandler. For every response body, resultCode 1
		// means success, -3 sends the ACTION_LINKLIST broadcast with tab=close, and other codes
		// show the server message, except for adverts.
		super.onTextSuccess(requestCode, headers, responseString);
		mContext.dismissProgressDialog();
		Gson gson = new Gson();
		switch (requestCode) {
		case UNDOWORK_GET_LIST_CODE:
			ResultList<ApplyMenu> result4;
			try {
				result4 = gson.fromJson(responseString,
						new TypeToken<ResultList<ApplyMenu>>() {
						}.getType());
			} catch (JsonSyntaxException e) {
				showShortToast("数据异常");
				return;
			}
			if (result4.getResultCode() == 1) {
				mUnDoNum = result4.getResultEntity().getUndoNumMap();
				// A null map returns before anything is cleared, so the previous counts stay on
				// screen.
				if (mUnDoNum == null) {
					return;
				}
				// Counts are cleared in memory and in every stored row first, so a menu missing
				// from the new map loses its old badge.
				for (List<Apply> list : mChild) {
					for (Apply apply : list) {
						apply.setUndoNum("");
					}
				}
				ContentValues cleared = new ContentValues();
				cleared.put("undonum", "");
				DataSupport.updateAll(Apply.class, cleared);
				// Only children currently in mChild are matched, so counts for hidden menus stay
				// cleared. Example: the map {"AppWyMyJob":"3"} sets that child to "3" and updates
				// each row where menuid = AppWyMyJob.
				for (List<Apply> list : mChild) {
					for (Apply apply : list) {
						if (mUnDoNum != null) {
							for (String key : mUnDoNum.keySet()) {
								if (apply.getMenuId().equals(key)) {// 按menuId匹配待办数量并保存
									apply.setUndoNum(mUnDoNum.get(key));
									ContentValues values = new ContentValues();
									values.put("undonum", mUnDoNum.get(key));
									DataSupport
											.updateAll(Apply.class, values,
													"menuid= ?",
													apply.getMenuId());
								}
							}
						}
					}
				}
				// Rebuilding reloads from the database, so the list shows the counts just written
				// rather than these in-memory objects.
				updateMenu();
			} else if (-3 == result4.getResultCode()) {
				if (mContext != null) {
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					mContext.sendBroadcast(intent);
				}
			} else {
				showShortToast(result4.getResultMsg());
			}
			break;
		case GET_WORK_MENU_CODE:
			ApplyIdResult result5;
			try {
				result5 = gson.fromJson(responseString,
						new TypeToken<ApplyIdResult>() {
						}.getType());
			} catch (JsonSyntaxException e) {
				showShortToast("数据异常");
				return;
			}
			if (result5.getResultCode() == 1) {
				// The cast expects Gson to have produced an ArrayList, which the list is later
				// passed into an Intent as.
				menuIdList = (ArrayList<String>) result5.getResultList();
				if (menuIdList != null) {
					// The appended id always passes the permission check. It also makes any
					// non-null list non-empty, so the edit button is enabled.
					menuIdList.add("AppWyChargeAccount");
				}
				if (menuIdList != null && menuIdList.size() > 0) {
					// The edit button is labelled and made clickable only after a permission list
					// arrives.
					$TextView(mView, R.id.tv_title_ringht).setText("编辑");
					$TextView(mView, R.id.tv_title_ringht).setTextSize(17);
					$TextView(mView, R.id.tv_title_ringht).setVisibility(
							View.VISIBLE);
					$RelativeLayout(mView, R.id.id_title_ringht)
							.setOnClickListener(this);
				}
				updateMenu();
			} else if (-3 == result5.getResultCode()) {
				if (mContext != null) {
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					mContext.sendBroadcast(intent);
				}
			} else {
				showShortToast(result5.getResultMsg());
			}
			break;
		case ADV_GET_CODE:
			ResultList<Advertis> result1;
			try {
				result1 = new Gson().fromJson(responseString,
						new TypeToken<ResultList<Advertis>>() {
						}.getType());
			} catch (JsonSyntaxException e) {
				// Advert errors are ignored silently; a parse error, null body or bad code leaves
				// the image untouched.
				break;
			}
			if (result1 == null) {
				break;
			}
			if (result1.getResultCode() == 1) {
				List<Advertis> list = result1.getResultList();
				if (result1.getResultList() != null
						&& !result1.getResultList().isEmpty()) {
					// Only the first advert is used, and the image is made visible only when it
					// has a non-empty URL.
					String imageUrl = list.get(0).getAdImgUrl();
					// Stored so a tap on the image can open this page.
					advHtml = list.get(0).getAdHtmlUrl();
					if (!TextUtils.isEmpty(imageUrl)) {
						adv_image.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(imageUrl,
								adv_image);
					}
				}
			} else if (-3 == result1.getResultCode()) {
				if (mContext != null) {
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					mContext.sendBroadcast(intent);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.adv_image:
			// A tap does nothing until an advert with a page URL has loaded.
			if (!TextUtils.isEmpty(advHtml)) {
				Intent intent = new Intent(mContext, WorkWebActivity.class);
				intent.putExtra("url", advHtml);
				startActivity(intent);
			}
			break;
		case R.id.id_title_ringht:
			Intent intent = new Intent(getActivity(), ApplyEditActivity.class);
			// The edit screen opens only when permissions have loaded, and it receives the same id
			// list used to filter menus.
			if (menuIdList != null && menuIdList.size() > 0) {
				intent.putStringArrayListExtra("menuIdList", menuIdList);
				startActivity(intent);
			}
			break;
		}

	}
}
