/*
 * Runs an event-report form where the user picks a project, an event type, an urgency level and a
 * time, types a title and a description, and attaches up to six photos. On start it fires three
 * lookups whose replies, routed by request code through onTextSuccess, fill chooseMapList and
 * xqMapList for the pickers. Every pick is written straight into the shared putParams. Pressing OK
 * validates the labels and hands the photos to the inherited startUpImage. When the base class
 * calls endUpImg, eventSubmitContent posts everything. A reply asking for an approver opens a
 * staff chooser, and onActivityResult re-posts the same putParams with that person added.
 */
package com.quanotra.skxwy.activity.approve.add;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.nostra13.universalimageloader.utils.L;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.pub.UpImageShowActivity;
import com.quanotra.skxwy.adapter.UploadImageAdapter;
import com.quanotra.skxwy.entity.DictItem;
import com.quanotra.skxwy.entity.MyTime;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.Staff;
import com.quanotra.skxwy.entity.Xq;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.popupselect.PopupSelectTimeWindow;
import com.quanotra.skxwy.framework.popupselect.PopupSelectWindow;
import com.quanotra.skxwy.framework.popupselect.SelectorInfo;
import com.quanotra.skxwy.framework.view.GridViewViewForScrollView;
import com.quanotra.skxwy.framework.view.StoragePermissionDialog;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.APPUtils;
import com.quanotra.skxwy.util.DateTimePickDialogUtils;
import com.quanotra.skxwy.util.GlideEngine;
import com.quanotra.skxwy.util.JsonList;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.OSSUitls;
import com.quanotra.skxwy.util.ToastUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the listener for its own grid taps and long presses and as the OSS upload callback.
 * The grid's backing list dataList, the adapter, the image lists and the upload helpers are
 * inherited, not declared here.
 */
public class AddEventActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener,
		 AdapterView.OnItemClickListener, OSSUitls.OSSUploadCallback {
	/**
	 * Request codes handed to each TextHandler and matched again in the switch in onTextSuccess,
	 * so one reply handler can tell the requests apart.
	 */
	private static final int GET_APPLY_TYPE_COSE = 1;
	private static final int GET_DEPARTMENT_LIST_COSE = 2;
	private static final int GGET_XQ_LIST_COSE = 3;
	private static final int GET_APPLY_LEVEL_COSE = 4;
	private static final int SUBMIT_EVENT_APPLY_COSE = 5;
	/**
	 * A single parameter set, created in onCreate, that collects xqId, accidentType,
	 * emergencyDegree and accidentDate as the user picks them. The same set is reused for the
	 * first submit and for the resubmit with an approver, so values chosen earlier are still
	 * present on the second post.
	 */
	private RequestParams putParams;
	/**
	 * Number of real photos in the grid, not counting the placeholder entry. Camera results add
	 * one, gallery results add the count picked, a long press subtracts one, and a preview result
	 * resets it to the returned list's size.
	 */
	private int uploadFileCount = 0;
	private int uploadMaxCount = 6;

	/**
	 * Dictionary type names. Each is sent as DictType in a lookup and then reused as the putParams
	 * key under which the chosen item's code is stored.
	 */
	private static final String TYPE_KEY = "accidentType";
	private static final String DEGREE_KEY = "emergencyDegree";
	private static final String DEPARTMENT_KEY = "applyOrg";
	/**
	 * Used both as the key into xqMapList and as the parameter name for the chosen project id.
	 */
	private static final String XQ_KEY = "xqId";
	/**
	 * Filled from the form labels and fields when OK is pressed; title and content are what
	 * eventSubmitContent sends.
	 */
	private String time, type, project, degree, department, title, content;
	private EditText notice_title;
	private EditText edi_notice_content;
	private List<String> pathList;
	private Staff chooseStaff;
	/**
	 * Lookup results keyed by dictionary type. The map stays empty until a reply with result code
	 * 1 arrives, and until then the matching picker does nothing when tapped.
	 */
	private Map<String, List<DictItem>> chooseMapList = new HashMap<>();
	private Map<String, List<Xq>> xqMapList = new HashMap<>();
	/**
	 * Answer last recorded by getExternalStorage; it changes only inside that method and its
	 * dialog and permission callbacks.
	 */
	private boolean externalStorage = false;
	private boolean cameraStorage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_put_event);
		// Built before initView so that every selection callback wired there already has a
		// parameter set to write into.
		putParams = HttpClientUtils.getBaseRequestParams(this);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("事件上报");
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
		GridViewViewForScrollView gv = (GridViewViewForScrollView) findViewById(R.id.gv_imagelist);
		$Button(R.id.btn_ok).setOnClickListener(this);
		// Seeds the grid with the placeholder entry "000000", which onItemClick treats as the
		// add-photo tile. The class later adds it only where it is absent and drops it when six
		// photos fill the grid.
		dataList.add("000000");
		imageAdapter = new UploadImageAdapter(this, dataList);
		gv.setAdapter(imageAdapter);
		gv.setOnItemClickListener(this);
		gv.setOnItemLongClickListener(this);
		$LinearLayout(R.id.ll_select_project).setOnClickListener(this);
		$LinearLayout(R.id.ll_select_type).setOnClickListener(this);
		$LinearLayout(R.id.ll_select_time).setOnClickListener(this);
		$LinearLayout(R.id.ll_select_degree).setOnClickListener(this);
		// The three lookups run independently and their replies may arrive in any order. Each
		// reply fills only its own map entry.
		getProject();
		getApplyType();
		getApplyLevel();
	}

	private void getApplyType() {
		// With no cached user no request is sent, so the type list never loads and its picker
		// stays inert.
		if (null != APPCache.user) {
			RequestParams params = HttpClientUtils.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());
			JsonParam jp = new JsonParam();
			// The same endpoint serves both dictionaries; only this DictType value decides whether
			// types or urgency levels come back.
			jp.put("DictType", TYPE_KEY);
			params.put("simpleArgs", jp);
			HttpClientUtils.newClient().post("https://www.appserver.example/rest/wy/pub/getDictItemList", params, new TextHandler(GET_APPLY_TYPE_COSE, this));
		}
	}

	private void getApplyLevel() {
		if (null != APPCache.user) {
			RequestParams params = HttpClientUtils.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());
			JsonParam jp = new JsonParam();
			jp.put("DictType", DEGREE_KEY);
			params.put("simpleArgs", jp);
			HttpClientUtils.newClient().post("https://www.appserver.example/rest/wy/pub/getDictItemList", params, new TextHandler(GET_APPLY_LEVEL_COSE, this));
		}
	}

	private void getProject() {
		if (null != APPCache.user) {
			RequestParams params = HttpClientUtils.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());
			// Unlike the dictionary lookups, the project list request sends only the token, with
			// no simpleArgs.
			HttpClientUtils.newClient().post("https://www.appserver.example/rest/wy/user/getMgrXqList", params, new TextHandler(GGET_XQ_LIST_COSE, this));
		}
	}

	/**
	 * Adds token, title, content and image list to putParams and posts it. The project, type,
	 * urgency and time must already be in putParams from the pickers, since nothing here sets
	 * them.
	 */
	private void eventSubmitContent() {
		putParams.put("tokenId", APPCache.user.getTokenId());
		putParams.put("accidentName", title);
		putParams.put("accidentContent", content);
		// baseNetList is the inherited list this method reads for the image entry; nothing in this
		// class writes to it.
		putParams.put("accidentImgs", JsonList.toJsonList(baseNetList));
		HttpClientUtils.newClient().post("https://www.appserver.example/rest/wy/work/accident/accidentSubmit", putParams, new TextHandler(SUBMIT_EVENT_APPLY_COSE, this));
	}

	/**
	 * Puts the placeholder back into dataList if an earlier step took it out, then closes any
	 * progress dialog and reports the failure.
	 */
	@Override
	public void onTextFailure(int requestCode, Header[] headers, String responseString, Throwable throwable) {
		super.onTextFailure(requestCode, headers, responseString, throwable);
		if (!dataList.contains("000000")) {
			dataList.add("000000");
		}
		dismissProgressDialog();
		showShortToast("请求失败");
	}

	/**
	 * Reads the cached list for currentKey. If nothing is cached yet, because the lookup is still
	 * pending or failed, it returns without any message; an empty cached list shows a toast
	 * instead.
	 */
	private void showChoosePopupWindow(final String currentKey) {
		if (!chooseMapList.isEmpty()) {
			if (chooseMapList.containsKey(currentKey)) {
				List<DictItem> dictList = chooseMapList.get(currentKey);
				if (dictList.size() != 0) {
					PopupSelectWindow.showItem(this, changeSelectorInfo(dictList), new PopupSelectWindow.OnSelectItemListener() {

						@Override
						public void selectedData(String key, String value, int position) {
							if (TYPE_KEY.equals(currentKey)) {
								$TextView(R.id.tv_type).setText(value);
								$TextView(R.id.tv_type).setTextColor(getResources().getColor(R.color.black_de));
							} else if (DEGREE_KEY.equals(currentKey)) {
								$TextView(R.id.tv_event_degree).setText(value);
								$TextView(R.id.tv_event_degree).setTextColor(getResources().getColor(R.color.black_de));
							} else if (XQ_KEY.equals(currentKey)) {
								$TextView(R.id.tv_business_time).setText(value);
								$TextView(R.id.tv_business_time).setTextColor(getResources().getColor(R.color.black_de));
							}
							// Stores the item code, not its display name, under the dictionary
							// key. For example, a chosen type is sent as accidentType with its
							// itemCode, and a second pick overwrites the first.
							putParams.put(currentKey, key);
						}
					});
				} else {
					showShortToast("无内容");
				}
			}
		}
	}

	private void showChooseTimePopupWindow() {
		new PopupSelectTimeWindow().showItem(this, new PopupSelectTimeWindow.OnSelectTimeListener() {

			@Override
			public void selectedData(MyTime daytime, String ampm, String hour, String min) {
				Calendar calendar = Calendar.getInstance();
				int hour_24 = Integer.valueOf(hour);
				if ("下午".equals(ampm)) {
					hour_24 = Integer.valueOf(hour) + 12;
					if (hour_24 == 24) {
						hour_24 = 0;
					}
				}
				String hourStr;
				if (hour_24 < 10) {
					hourStr = "0" + hour_24;
				} else {
					hourStr = String.valueOf(hour_24);
				}
				$TextView(R.id.tv_business_time).setText(calendar.get(Calendar.YEAR) + "年" + daytime.getMonth() + "月" + daytime.getData() + "日" + hourStr + ":" + min);
				$TextView(R.id.tv_business_time).setTextColor(getResources().getColor(R.color.black_de));
				putParams.put("accidentDate", calendar.get(Calendar.YEAR) + "-" + daytime.getMonth() + "-" + daytime.getData() + " " + hourStr + ":" + min);
			}
		});
	}

	/**
	 * Same flow as showChoosePopupWindow but for the project list. The chosen name goes on the
	 * project label and the xqId into putParams.
	 */
	private void showChooseXqPopupWindow(final String xqKey) {
		if (!xqMapList.isEmpty()) {
			if (xqMapList.containsKey(xqKey)) {
				List<Xq> xqidList = xqMapList.get(xqKey);
				if (xqidList.size() != 0) {
					PopupSelectWindow.showItem(this, changeXqSelectorInfo(xqidList), new PopupSelectWindow.OnSelectItemListener() {

						@Override
						public void selectedData(String key, String value, int position) {
							if (XQ_KEY.equals(xqKey)) {
								$TextView(R.id.tv_project).setText(value);
								$TextView(R.id.tv_project).setTextColor(getResources().getColor(R.color.black_de));
							}
							putParams.put(xqKey, key);
						}
					});
				} else {
					showShortToast("无内容");
				}
			}
		}
	}

	/**
	 * Maps projects to popup entries, with xqId as the id and xqName as the label, keeping list
	 * order. An empty input gives an empty list.
	 */
	private List<SelectorInfo> changeXqSelectorInfo(List<Xq> list) {
		List<SelectorInfo> infoList = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			SelectorInfo info = new SelectorInfo();
			info.setId(list.get(i).getXqId());
			info.setName(list.get(i).getXqName());
			infoList.add(info);
		}
		return infoList;
	}

	/**
	 * Maps dictionary items to popup entries using itemCode as the id and itemName as the label,
	 * in the server's order.
	 */
	private List<SelectorInfo> changeSelectorInfo(List<DictItem> list) {
		List<SelectorInfo> infoList = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			SelectorInfo info = new SelectorInfo();
			info.setId(list.get(i).getItemCode());
			info.setName(list.get(i).getItemName());
			infoList.add(info);
		}
		return infoList;
	}

	/**
	 * Every request here reports back through this one method. It restores the placeholder and
	 * dismisses the progress dialog before looking at the request code. In each branch, result
	 * code 1 means success, -3 sends the ACTION_LINKLIST broadcast with tab=close and closes the
	 * screen, and other codes show the server's message.
	 */
	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
		super.onTextSuccess(requestCode, headers, responseString);
		if (!dataList.contains("000000")) {
			dataList.add("000000");
		}
		dismissProgressDialog();
		Gson gson = new Gson();
		ResultList resultList;
		switch (requestCode) {
		case SUBMIT_EVENT_APPLY_COSE:
			// A wildcard element type is enough here because only the result code and the messages
			// are read, never the list.
			resultList = gson.fromJson(responseString, new TypeToken<ResultList<?>>() {
			}.getType());
			dismissProgressDialog();
			if (resultList.getResultCode() == 1) {
				showShortToast("发布成功");
				// Tells listeners of ACTION_REFREESH_WORK, with refresh_type "0", to reload before
				// this screen closes.
				Intent in = new Intent("ACTION_REFREESH_WORK");
				in.putExtra("refresh_type", "0");
				sendBroadcast(in);
				finish();
			} else if (resultList.getResultCode() == -3) {
				Intent in = new Intent("ACTION_LINKLIST");
				in.putExtra("tab", "close");
				sendBroadcast(in);
				finish();
			} else if (-1 == resultList.getResultCode()) {
				// Code -1 with otherMsg "10001" means the server wants an approver. The staff
				// chooser opens with request code 5000, and onActivityResult then re-posts the
				// form; any other -1 only shows the message.
				if ("10001".equals(resultList.getOtherMsg())) {
					Intent i = new Intent(this, ApproveStaffChooseActivity.class);
					startActivityForResult(i, 5000);
					showShortToast(resultList.getResultMsg());
				} else {
					showShortToast(resultList.getResultMsg());
				}
			} else {
				showShortToast(resultList.getResultMsg());
			}
			break;
		case GET_APPLY_TYPE_COSE:
			resultList = gson.fromJson(responseString, new TypeToken<ResultList<DictItem>>() {
			}.getType());
			if (resultList.getResultCode() == 1) {
				List<DictItem> typeList = resultList.getResultList();
				// Replaces any earlier list for this key, so later taps on the type picker use the
				// newest reply.
				chooseMapList.put(TYPE_KEY, typeList);
			} else if (resultList.getResultCode() == -3) {
				Intent in = new Intent("ACTION_LINKLIST");
				in.putExtra("tab", "close");
				sendBroadcast(in);
				finish();
			} else {
				showShortToast(resultList.getResultMsg());
			}
			break;
		case GET_DEPARTMENT_LIST_COSE:
			resultList = gson.fromJson(responseString, new TypeToken<ResultList<DictItem>>() {
			}.getType());
			if (resultList.getResultCode() == 1) {
				List<DictItem> levelList = resultList.getResultList();
				chooseMapList.put(DEPARTMENT_KEY, levelList);
			} else if (resultList.getResultCode() == -3) {
				Intent in = new Intent("ACTION_LINKLIST");
				in.putExtra("tab", "close");
				sendBroadcast(in);
				finish();
			} else {
				showShortToast(resultList.getResultMsg());
			}
			break;
		case GET_APPLY_LEVEL_COSE:
			resultList = gson.fromJson(responseString, new TypeToken<ResultList<DictItem>>() {
			}.getType());
			if (resultList.getResultCode() == 1) {
				List<DictItem> levelList = resultList.getResultList();
				chooseMapList.put(DEGREE_KEY, levelList);
			} else if (resultList.getResultCode() == -3) {
				Intent in = new Intent("ACTION_LINKLIST");
				in.putExtra("tab", "close");
				sendBroadcast(in);
				finish();
			} else {
				showShortToast(resultList.getResultMsg());
			}
			break;

		case GGET_XQ_LIST_COSE:
			resultList = gson.fromJson(responseString, new TypeToken<ResultList<Xq>>() {
			}.getType());
			if (resultList.getResultCode() == 1) {
				List<Xq> xqList = resultList.getResultList();
				// Only a successful reply caches projects. On any other code xqMapList stays empty
				// and the project picker does nothing.
				xqMapList.put(XQ_KEY, xqList);
			} else if (resultList.getResultCode() == -3) {
				Intent in = new Intent("ACTION_LINKLIST");
				in.putExtra("tab", "close");
				sendBroadcast(in);
				finish();
			} else {
				showShortToast(resultList.getResultMsg());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Items are the grid's path strings, so the placeholder is recognised by comparing against
		// "000000".
		String name = (String) parent.getItemAtPosition(position);
		// The tile opens the chooser only while uploadFileCount is below 6. After that, tapping it
		// does nothing.
		if ("000000".equals(name) && uploadFileCount < uploadMaxCount) {
			showPictureDailog(this, true, dataList);
		} else if (!"000000".equals(name)) {
			// Opens the preview on the tapped photo. The whole dataList, placeholder included when
			// present, is passed, and the edited list comes back under request code 1011.
			Intent i = new Intent(this, UpImageShowActivity.class);
			i.putStringArrayListExtra("imgUrl", dataList);
			i.putExtra("position", position);
			startActivityForResult(i, 1011);
		}
	}

	/**
	 * Builds a three-item chooser where index 0 is the camera, 1 is the gallery, and 2 (cancel)
	 * falls to default and only closes the dialog. The dataList parameter is the same list
	 * onItemClick passes from the field.
	 */
	private void showPictureDailog(final Context context, final boolean showCamera, final ArrayList<String> dataList) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final CharSequence[] items = { "拍摄照片", "选择照片", "取消" };
		builder.setItems(items, (dialog, which) -> {
			switch (which) {
			case 0:
				// The camera opens here only if storage access is already granted. Otherwise
				// getExternalStorage returns before the user answers its dialog, and the grant
				// callback opens the camera itself.
				if (getExternalStorage(1)){
					PictureSelector.create(AddEventActivity.this)
							.openCamera(SelectMimeType.ofImage())
							.forResult(new OnResultCallbackListener<LocalMedia>() {
								@Override
								public void onResult(ArrayList<LocalMedia> result1) {
									if (result1!=null && result1.size()!=0){
										// The count goes up by one before setImageTime adds the
										// new path to the grid and refreshes the adapter it is
										// given.
										uploadFileCount++;
										String outputFilePath = result1.get(0).getRealPath();
										// From here on, the path returned by drawTextToBitmap, not
										// the camera's own file, is what enters the grid and is
										// later uploaded.
										outputFilePath = APPUtils.drawTextToBitmap(AddEventActivity.this,outputFilePath);//加文字水印
										setImageTime(AddEventActivity.this,outputFilePath,dataList,imageAdapter);
									}
								}

								@Override
								public void onCancel() {

								}
							});
				}
				break;
			case 1:
				// canChoosePhone is an inherited flag; when it is false the gallery is refused
				// with a toast.
				if (canChoosePhone){
					if (getExternalStorage(2)){
						// Counts photos already shown, leaving out the placeholder. For example,
						// [a, b, "000000"] gives tem 2, so maxSelectNum is 6 − 2 = 4.
						int tem=0;
						if (dataList.contains("000000")){
							tem = dataList.size() - 1;
						}else {
							tem = dataList.size();
						}
						int maxSelectNum = 6-tem;
						PictureSelector.create(AddEventActivity.this)
								.openGallery(SelectMimeType.ofImage())
								.setMaxSelectNum(maxSelectNum)
								.isDisplayCamera(false)
								.setSelectionMode(2)
								.setImageEngine(GlideEngine.createGlideEngine())
								.forResult(new OnResultCallbackListener<LocalMedia>() {
									@Override
									public void onResult(ArrayList<LocalMedia> result) {
										// baseImgList serves only as scratch space for this pick
										// and is cleared each time. OK later rebuilds it from
										// dataList before uploading.
										baseImgList.clear();
										if (result == null || result.size()==0){

										}else{
											for (LocalMedia localMedia : result) {
												String path = localMedia.getRealPath();
												path = APPUtils.drawTextToBitmap(AddEventActivity.this,path);//加文字水印
												baseImgList.add(path);
											}
											if (baseImgList!=null && !baseImgList.isEmpty()){
												loadAdpater(baseImgList);
											}
										}
									}

									@Override
									public void onCancel() {

									}
								});
					}
				}else {
					showShortToast("不可选择照片");
				}

				break;

			default:
				break;
			}

		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	/**
	 * Returns the flag as it stands at call time, while the dialog and permission request finish
	 * later. The type argument tells the grant callback what to open: 2 opens the gallery, and any
	 * other value opens the camera, so the user's action still goes through once access is
	 * granted.
	 */
	private boolean getExternalStorage(int type) {
		if (!XXPermissions.isGranted(this, Permission.Group.STORAGE)){
			StoragePermissionDialog dialog = new StoragePermissionDialog(this);
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnAgreeClickListener(() -> {
				// If access was granted while the dialog was up, only the flag is set and no
				// picker opens, so the user has to choose again.
				if (XXPermissions.isGranted(this, Permission.Group.STORAGE)){
					externalStorage = true;
				}else {
					XXPermissions.with(this)
							.permission(Permission.Group.STORAGE)
							.request(new OnPermissionCallback() {

								@Override
								public void onGranted(List<String> permissions, boolean all) {
									externalStorage = true;
									if (type== 2){
										int tem=0;
										if (dataList.contains("000000")){
											tem = dataList.size() - 1;
										}else {
											tem = dataList.size();
										}
										// Same limit arithmetic as in showPictureDailog: six minus
										// the photos already in the grid, not counting the
										// placeholder.
										int maxSelectNum = 6-tem;

										PictureSelector.create(AddEventActivity.this)
												.openGallery(SelectMimeType.ofImage())
												.setMaxSelectNum(maxSelectNum)
												.isDisplayCamera(false)
												.setSelectionMode(2)
												.setImageEngine(GlideEngine.createGlideEngine())
												.forResult(new OnResultCallbackListener<LocalMedia>() {
													@Override
													public void onResult(ArrayList<LocalMedia> result) {
														baseImgList.clear();
														if (result == null || result.size()==0){

														}else{
															for (LocalMedia localMedia : result) {
																String path = localMedia.getRealPath();
																path = APPUtils.drawTextToBitmap(AddEventActivity.this,path);//加文字水印
																baseImgList.add(path);
															}
															if (baseImgList!=null && !baseImgList.isEmpty()){
																loadAdpater(baseImgList);
															}
														}
													}

													@Override
													public void onCancel() {

													}
												});
									}else {
										PictureSelector.create(AddEventActivity.this)
												.openCamera(SelectMimeType.ofImage())
												.forResult(new OnResultCallbackListener<LocalMedia>() {
													@Override
													public void onResult(ArrayList<LocalMedia> result1) {
														if (result1!=null && result1.size()!=0){
															uploadFileCount++;
															String outputFilePath = result1.get(0).getRealPath();
															outputFilePath = APPUtils.drawTextToBitmap(AddEventActivity.this,outputFilePath);//加文字水印
															setImageTime(AddEventActivity.this,outputFilePath,dataList,imageAdapter);
														}
													}

													@Override
													public void onCancel() {

													}
												});
									}
								}

								@Override
								public void onDenied(List<String> permissions, boolean never) {
									// never is true when the system will no longer ask, so the
									// app's permission settings page is opened instead of
									// requesting again.
									if (never) {
										externalStorage = false;
										XXPermissions.startPermissionActivity(AddEventActivity.this, permissions);
									} else {
										externalStorage = false;
									}
									ToastUtils.showToast(AddEventActivity.this, "相册权限被拒绝");
								}
							});
				}
			});
		} else {
			externalStorage = true;
		}
		return externalStorage;
	}
	private boolean getCamera() {
		if (!XXPermissions.isGranted(this, Permission.CAMERA)){
			StoragePermissionDialog dialog = new StoragePermissionDialog(this);
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnAgreeClickListener(() -> {
				if (XXPermissions.isGranted(this, Permission.CAMERA)){
					cameraStorage = true;
				}else {
					XXPermissions.with(this)
							.permission(Permission.CAMERA)
							.request(new OnPermissionCallback() {

								@Override
								public void onGranted(List<String> permissions, boolean all) {
									cameraStorage = true;
									PictureSelector.create(AddEventActivity.this)
											.openCamera(SelectMimeType.ofImage())
											.forResult(new OnResultCallbackListener<LocalMedia>() {
												@Override
												public void onResult(ArrayList<LocalMedia> result1) {
													if (result1!=null && result1.size()!=0){
														uploadFileCount++;
														String outputFilePath = result1.get(0).getRealPath();
														outputFilePath = APPUtils.drawTextToBitmap(AddEventActivity.this,outputFilePath);//加文字水印
														setImageTime(AddEventActivity.this,outputFilePath,dataList,imageAdapter);
													}
												}

												@Override
												public void onCancel() {

												}
											});
								}

								@Override
								public void onDenied(List<String> permissions, boolean never) {
									if (never) {
										cameraStorage = false;
										XXPermissions.startPermissionActivity(AddEventActivity.this, permissions);
									} else {
										cameraStorage = false;
									}
									ToastUtils.showToast(AddEventActivity.this, "相机权限被拒绝");
								}
							});
				}
			});
		} else {
			cameraStorage = true;
		}
		return cameraStorage;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 5000 returns the approver picked after the server asked for one. The approver's id and
		// name are added to the putParams already used in the first submit, and the form is posted
		// again directly without re-uploading images.
		if (resultCode == RESULT_OK && requestCode == 5000 && null != data) {
			Bundle b = data.getExtras();
			chooseStaff = (Staff) b.getSerializable("choose_staff");
			if (null != chooseStaff) {
				showProgressDialog("");
				putParams.put("approveUser", chooseStaff.getStaffId());
				putParams.put("approveUserName", chooseStaff.getStaffName());
				L.d("提交", putParams.toString());
				HttpClientUtils.newClient().post("https://www.appserver.example/rest/wy/work/accident/accidentSubmit", putParams, new TextHandler(SUBMIT_EVENT_APPLY_COSE, this));
			}
		}
		// The preview result replaces the grid with the returned paths, whatever resultCode is.
		// For example, three returned paths give uploadFileCount 3 and a dataList of four entries
		// once the placeholder is added.
		if (requestCode==1011 && data !=null){	//预览图片点击返回
			dataList.clear();
			ArrayList<String> imgUrl = data.getStringArrayListExtra("imgUrl");
			if (imgUrl != null) {
				dataList.addAll(imgUrl);
			}
			uploadFileCount = dataList.size();
			dataList.add("000000");
			imageAdapter.update(dataList);
		}
	}

	/**
	 * Appends gallery paths after removing the placeholder, so photos stay ahead of it, then
	 * re-adds it unless the grid now holds six. For example, [a, "000000"] plus [b, c] becomes [a,
	 * b, c, "000000"] with the count up by two.
	 */
	private void loadAdpater(List<String> paths) {
		uploadFileCount += paths.size();
		if (dataList.contains("000000")) {
			// With a String argument, ArrayList.remove removes the first matching element rather
			// than an index.
			dataList.remove("000000");
		}
		dataList.addAll(paths);
		if (dataList.size() != 6) {
			dataList.add("000000");
		}
		imageAdapter.update(dataList);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		String name = (String) parent.getItemAtPosition(position);
		if (!"000000".equals(name)) {
			// Here the int overload removes by index, dropping exactly the pressed photo.
			dataList.remove(position);
			uploadFileCount--;
			// When the grid was full it had no placeholder, so removing one photo must bring the
			// add tile back.
			if (!dataList.contains("000000")) {
				dataList.add("000000");
			}
			imageAdapter.update(dataList);
		}
		// Returning true consumes the long press, so onItemClick does not also fire for the same
		// touch.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.btn_ok:
			// Labels still showing the layout's prompt "请选择" count as not chosen. The checks run
			// in order, and only the first failing one shows a toast.
			project = $TextView(R.id.tv_project).getText().toString();
			time = $TextView(R.id.tv_business_time).getText().toString();
			degree = $TextView(R.id.tv_event_degree).getText().toString();
			type = $TextView(R.id.tv_type).getText().toString();
			title = $EditText(R.id.et_title).getText().toString().trim();
			content = $EditText(R.id.et_content).getText().toString().trim();
			if (TextUtils.isEmpty(project) || "请选择".equals(project)) {
				showShortToast("请选择项目");
			} else if (TextUtils.isEmpty(title) || "请输入标题".equals(title)) {
				showShortToast("请输入标题");
			} else if (title.length() > 30) {
				showShortToast("标题输入过长不得超过30字");
			} else if (TextUtils.isEmpty(type) || "请选择".equals(type)) {
				showShortToast("请选择类别");
			} else if (TextUtils.isEmpty(degree) || "请选择".equals(degree)) {
				showShortToast("请选择紧急程度");
			} else if (TextUtils.isEmpty(time) || "请选择".equals(time)) {
				showShortToast("请选择时间");
			} else if (TextUtils.isEmpty(content) || "请填写事件说明".equals(content)) {
				showShortToast("请填写事件说明");
			} else {
				// This copies the grid paths into a separate list, leaving the tile out.
				baseImgList = new ArrayList<>(dataList);
				baseImgList.remove("000000");
				// The inherited upload starts from baseImgList, and submission happens later in
				// endUpImg rather than here.
				startUpImage();
			}
			break;
		case R.id.ll_select_type:
			showChoosePopupWindow(TYPE_KEY);
			break;
		case R.id.ll_select_time:
			// The current label is passed as the picker's starting value, with the prompt text
			// replaced by an empty string so it is not read as a time.
			String timeStr = $TextView(R.id.tv_business_time).getText().toString().trim();
			if (TextUtils.isEmpty(timeStr) || "请选择".equals(timeStr)) {
				timeStr = "";
			}
			DateTimePickDialogUtils dateTimePickDialogUtil = new DateTimePickDialogUtils(AddEventActivity.this, timeStr);
			dateTimePickDialogUtil.setOnPositionTime(new DateTimePickDialogUtils.OnPositionTime() {
				@Override
				public void getTime(String sysTime, String displayTime) {
					$TextView(R.id.tv_business_time).setText(displayTime);
					// Two forms of the time are kept: sysTime goes to the server as accidentDate,
					// and displayTime is shown on the label.
					putParams.put("accidentDate", sysTime);
					$TextView(R.id.tv_business_time).setTextColor(getResources().getColor(R.color.black_de));
				}
			});
			break;
		case R.id.ll_select_degree:
			showChoosePopupWindow(DEGREE_KEY);
			break;
		case R.id.ll_select_project:
			showChooseXqPopupWindow(XQ_KEY);
			break;
		default:
			break;
		}
	}

	public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {
		@Override
		public void run() {
			super.run();
			if (dataList.contains("000000")) {
				dataList.remove("000000");
			}
			List<String> paths = OSSUitls.asyncUploadFiles(MyThread.this, dataList, OSSUitls.addressArr[0]);
			if (paths.size() > 0) {
				putParams.put("accidentImgs", JsonList.toJsonList(paths));
			}
			mHandler.sendEmptyMessage(0);
		}

		@Override
		public void onSuccess(PutObjectRequest request, PutObjectResult result) {

		}

		@Override
		public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

		}

		@Override
		public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {

		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			eventSubmitContent();
		}
	};

	/**
	 * The base class calls this once image uploading has ended. It submits the form with whatever
	 * baseNetList then holds.
	 */
	@Override
	public void endUpImg() {
		super.endUpImg();
		eventSubmitContent();
	}

	@Override
	public void onSuccess(PutObjectRequest request, PutObjectResult result) {

	}

	@Override
	public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

	}

	@Override
	public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {

	}
}
