/*
 * Runs a screen for filing an out-of-office request: the user picks a start and end time, types a
 * reason, attaches photos from the camera or gallery, and submits. Photo paths live in dataList
 * with a trailing "000000" cell, and uploadFileCount tracks how many real photos there are. On
 * submit, onClick validates the form, MyThread uploads the photos through OSSUitls, and mHandler
 * then calls submit on the main thread to post the form. onTextSuccess reads the result and either
 * finishes, broadcasts a close, or opens an approver chooser, whose result (request 5000) triggers
 * a second submit with the chosen approver.
 */
package com.quanotra.skxwy.activity.outwork;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.pub.UpImageShowActivity;
import com.quanotra.skxwy.adapter.UploadImageAdapter;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.Staff;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.view.StoragePermissionDialog;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.APPUtils;
import com.quanotra.skxwy.util.DateTimeHelper;
import com.quanotra.skxwy.util.DateTimePickDialogUtils;
import com.quanotra.skxwy.util.GlideEngine;
import com.quanotra.skxwy.util.JsonList;
import com.quanotra.skxwy.util.OSSUitls;
import com.quanotra.skxwy.util.ToastUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AddOutWorkActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	/**
	 * Used both as the TextHandler code for the submit request and as the message sent to mHandler
	 * once the upload finishes.
	 */
	private static final int SUBMIT_OUT_WORK_CODE = 0x0000;
	/**
	 * Count of attached photos. It is raised per camera shot, set from the list size in
	 * loadAdpater, and lowered on long-press removal; onItemClick compares it with uploadMaxCount.
	 */
	private int uploadFileCount = 0;
	private int uploadMaxCount = 9;
	/**
	 * Timestamps returned by the time pickers, passed back as each picker's starting value when it
	 * is reopened.
	 */
	private String startTime = "";
	private String endtime = "";
	/**
	 * Results of the permission helpers, kept as fields because the permission callbacks set them
	 * asynchronously.
	 */
	private boolean externalStorage = false;
	private boolean cameraStorage = false;

	private TextView tv_start_time;
	private EditText et_reason;
	private TextView tv_end_time;
	private LinearLayout ll_end_time;
	private LinearLayout ll_start_time;
	/**
	 * Result of the photo upload in MyThread; it stays null until an upload has run, and submit
	 * only sends picUrlList when it is set.
	 */
	private List<String> netPaths;
	/**
	 * Approver chosen on the screen opened for request 5000; submit adds it to the request only
	 * when it is non-null.
	 */
	private Staff chooseStaff;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_work_add);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.id_title_center)).setText("申请外出");
		((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
		// The whole left title area, not just the button, is the click target that finishes the
		// activity.
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		ll_start_time = $LinearLayout(R.id.ll_start_time);
		ll_start_time.setOnClickListener(this);
		tv_start_time = $TextView(R.id.tv_start_time);
		ll_end_time = $LinearLayout(R.id.ll_end_time);
		ll_end_time.setOnClickListener(this);
		tv_end_time = $TextView(R.id.tv_end_time);
		et_reason = $EditText(R.id.et_reason);
		GridView imageListView = (GridView) findViewById(R.id.gv_imagelist);
		$Button(R.id.btn_ok).setOnClickListener(this);
		// "000000" is the placeholder entry for the add-image cell
		dataList.add("000000");
		imageAdapter = new UploadImageAdapter(this, dataList);
		imageListView.setAdapter(imageAdapter);
		imageListView.setOnItemClickListener(this);
		imageListView.setOnItemLongClickListener(this);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 5000 returns from the approver chooser opened in onTextSuccess; once an approver
		// is picked, the form is resubmitted straight away with the photo URLs already stored in
		// netPaths.
		if (resultCode == RESULT_OK && requestCode == 5000 && data!=null) {
			chooseStaff = (Staff) data.getExtras().getSerializable("choose_staff");
			showProgressDialog("");
			submit();

		}
		// Request 1011 returns from the photo preview with the list that remains. The list is
		// rebuilt and the add cell is appended again so the grid keeps its trailing add entry.
		if (requestCode == 1011 && data!=null) {
			dataList.clear();
			ArrayList<String>  imgList = data.getStringArrayListExtra("imgUrl");
			if (imgList!=null) {
				dataList.addAll(imgList);
			}
			dataList.add("000000");
			imageAdapter.update(dataList);
		}
	}

	private void loadAdpater(List<String> imgList) {
		// The count is taken before the placeholder is removed. Callers pass baseImgList with the
		// placeholder already stripped, so the count equals the number of real images.
		uploadFileCount = imgList.size();
		if (dataList != null && dataList.size() > 0) {
			dataList.clear();
		}
		if (imgList.contains("000000")) {
			imgList.remove("000000");
		}
		dataList.addAll(imgList);

		List<String> netList = new ArrayList<String>();
		List<String> selectList = new ArrayList<String>();
		// Entries that start with "http" are treated as already uploaded. All others are local
		// paths.
		for (String s : dataList) {
			if (s.startsWith("http")) {
				netList.add(s);
			} else {
				selectList.add(s);
			}
		}
		dataList.clear();
		dataList.addAll(selectList);
		dataList.addAll(netList);
		dataList.add("000000");
		imageAdapter.update(dataList);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the add cell opens the source chooser only while fewer than uploadMaxCount
		// photos are attached. Any other tap, including the add cell once the limit is reached,
		// opens the preview with the whole list and the tapped position.
		if ("000000".equals((String) parent.getItemAtPosition(position)) && uploadFileCount < uploadMaxCount) {
			showPictureDailog(this,true, dataList);
		} else {
			Intent intent = new Intent(this, UpImageShowActivity.class);
			intent.putStringArrayListExtra("imgUrl",dataList);
			intent.putExtra("position",position);
			startActivityForResult(intent,1011);
		}
	}

	/**
	 * Offers camera, gallery or cancel. Each choice checks storage permission first, so the picker
	 * opens here only when permission is already granted; otherwise getExternalStorage opens it
	 * from its grant callback.
	 */
	private void showPictureDailog(Context context,final boolean isAlbum,final ArrayList<String> imgList) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(new CharSequence[]{"拍摄照片", "选择照片", "取消"}, (dialog, which) -> {
			if (which == 0) {
				if (getExternalStorage(1)) {
					PictureSelector.create(this)
							.openCamera(SelectMimeType.ofImage())
							.forResult(new OnResultCallbackListener<LocalMedia>() {
								@Override
								public void onResult(ArrayList<LocalMedia> medias) {
									if (medias == null||medias.size() == 0) return;
									// The shot is counted before it is stamped by
									// drawTextToBitmap, and the stamped path is handed to
									// setImageTime together with the list and adapter.
									uploadFileCount++;
									String realPath = APPUtils.drawTextToBitmap(AddOutWorkActivity.this,medias.get(0).getRealPath());
									setImageTime(AddOutWorkActivity.this,realPath, dataList,imageAdapter);
								}

								@Override
								public void onCancel() {

								}
							});
				}

			} else if (which == 1) {
				// canChoosePhone gates gallery selection; when it is false, only a toast is shown.
				if (canChoosePhone) {
					if (getExternalStorage(2)) {
						// The gallery limit is 6 minus the photos already attached, not counting
						// the add cell. For example, [a, b, "000000"] gives maxNum 2, so up to 4
						// more can be picked.
						int i = 6;
						int maxNum;
						if (imgList.contains("000000")) {
							maxNum = imgList.size() - 1;
						} else {
							maxNum = imgList.size();
						}
						i = i - maxNum;
						PictureSelector.create(this)
								.openGallery(SelectMimeType.ofImage())
								.setMaxSelectNum(i)
								.isDisplayCamera(false)
								.setSelectionMode(2)
								.setImageEngine(GlideEngine.createGlideEngine())
								.forResult(new OnResultCallbackListener<LocalMedia>() {
									@Override
									public void onResult(ArrayList<LocalMedia> medias) {
										if (medias == null||medias.size() == 0) return;

										// baseImgList is rebuilt as the current photos without the
										// add cell, plus each newly picked image after
										// drawTextToBitmap. loadAdpater then reorders the list and
										// appends the add cell.
										baseImgList.clear();
										baseImgList.addAll(dataList);
										baseImgList.remove("000000");
										for (LocalMedia media : medias) {
											String realPath = APPUtils.drawTextToBitmap(AddOutWorkActivity.this,media.getRealPath());
											baseImgList.add(realPath);
										}

										if (baseImgList != null && !baseImgList.isEmpty()) {
											loadAdpater(baseImgList);
										}
									}

									@Override
									public void onCancel() {

									}
								});
					}

				} else {
					showShortToast("不可选择照片");
				}
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Returns the storage flag as it stands when called. If permission is already granted, it sets
	 * the flag to true first. Otherwise it shows the explanation dialog and returns the earlier
	 * flag value, and the picker for type 1 (camera) or type 2 (gallery) is opened later from
	 * onGranted.
	 */
	private boolean getExternalStorage(int type) {
		if (!XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
			StoragePermissionDialog dialog = new StoragePermissionDialog(this);
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnAgreeClickListener(() -> {
				if(XXPermissions.isGranted(this,Permission.Group.STORAGE)) {
					externalStorage = true;
				} else {
					XXPermissions.with(this)
							.permission(Permission.Group.STORAGE)
							.request(new OnPermissionCallback(){
								@Override
								public void onGranted(List<String> permissions, boolean all) {
									externalStorage = true;


									// Type 2 repeats the gallery flow from showPictureDailog, with
									// the same 6-photo limit computed from dataList. Any other
									// type opens the camera.
									if (type == 2) {
										int i = 6;
										int maxNum;
										if (dataList.contains("000000")) {
											maxNum = dataList.size() - 1;
										} else {
											maxNum = dataList.size();
										}
										i = i - maxNum;
										PictureSelector.create(AddOutWorkActivity.this)
												.openGallery(SelectMimeType.ofImage())
												.setMaxSelectNum(i)
												.isDisplayCamera(false)
												.setSelectionMode(2)
												.setImageEngine(GlideEngine.createGlideEngine())
												.forResult(new OnResultCallbackListener<LocalMedia>() {
													@Override
													public void onResult(ArrayList<LocalMedia> medias) {
														if (medias == null||medias.size() == 0) return;

														baseImgList.clear();
														baseImgList.addAll(dataList);
														baseImgList.remove("000000");
														for (LocalMedia media : medias) {
															String realPath = APPUtils.drawTextToBitmap(AddOutWorkActivity.this,media.getRealPath());
															baseImgList.add(realPath);
														}

														if (baseImgList != null && !baseImgList.isEmpty()) {
															loadAdpater(baseImgList);
														}
													}

													@Override
													public void onCancel() {

													}
												});
									} else {
										PictureSelector.create(AddOutWorkActivity.this)
												.openCamera(SelectMimeType.ofImage())
												.forResult(new OnResultCallbackListener<LocalMedia>() {
													@Override
													public void onResult(ArrayList<LocalMedia> medias) {
														if (medias == null||medias.size() == 0) return;
														uploadFileCount++;
														String realPath = APPUtils.drawTextToBitmap(AddOutWorkActivity.this,medias.get(0).getRealPath());
														setImageTime(AddOutWorkActivity.this,realPath, dataList,imageAdapter);
													}

													@Override
													public void onCancel() {

													}
												});
									}
								}

								@Override
								public void onDenied(List<String> permissions, boolean never) {
									// When the user has chosen never to be asked again, the system
									// permission settings page is opened. In both cases, the flag
									// is cleared and a toast is shown.
									if (never) {
										externalStorage = false;
										XXPermissions.startPermissionActivity(AddOutWorkActivity.this, permissions);
									} else {
										externalStorage = false;
									}
									ToastUtils.showToast(AddOutWorkActivity.this,"相册权限被拒绝");
								}
							});
				}
			});
		} else {
			externalStorage = true;
		}

		return externalStorage;
	}

	/**
	 * Works like getExternalStorage for the camera permission. On a fresh grant, it opens the
	 * camera and counts and stamps the shot the same way.
	 */
	private boolean getCamera(){
		if (!XXPermissions.isGranted(this,Permission.CAMERA)) {
			StoragePermissionDialog dialog = new StoragePermissionDialog(this);
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnAgreeClickListener(() -> {
				if(XXPermissions.isGranted(this,Permission.CAMERA)) {
					cameraStorage = true;
				} else {
					XXPermissions.with(this)
							.permission(Permission.CAMERA)
							.request(new OnPermissionCallback(){
								@Override
								public void onGranted(List<String> permissions, boolean all) {
									cameraStorage = true;

									PictureSelector.create(AddOutWorkActivity.this)
											.openCamera(SelectMimeType.ofImage())
											.forResult(new OnResultCallbackListener<LocalMedia>() {
												@Override
												public void onResult(ArrayList<LocalMedia> medias) {
													if (medias == null||medias.size() == 0) return;
													uploadFileCount++;
													String realPath = APPUtils.drawTextToBitmap(AddOutWorkActivity.this,medias.get(0).getRealPath());
													setImageTime(AddOutWorkActivity.this,realPath, dataList,imageAdapter);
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
										XXPermissions.startPermissionActivity(AddOutWorkActivity.this, permissions);
									} else {
										cameraStorage = false;
									}
									ToastUtils.showToast(AddOutWorkActivity.this,"相机权限被拒绝");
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
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The add cell cannot be removed. For a photo, the entry at the pressed position is
		// removed and the count is lowered. Returning true consumes the long press, so no item
		// click follows it.
		if(!"000000".equals((String) parent.getItemAtPosition(position))){
			dataList.remove(position);
			uploadFileCount--;
			imageAdapter.update(dataList);
		}
		return true;
	}

	/**
	 * Must run on the main thread because it reads the time and reason views. It is reached
	 * through mHandler after the upload, or directly from onActivityResult after an approver is
	 * chosen.
	 */
	private void submit() {
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		if (chooseStaff != null) {
			params.put("approveUser", chooseStaff.getStaffId());
			params.put("approveUserName", chooseStaff.getStaffName());
		}
		if (APPCache.user != null) {
			params.put("tokenId", APPCache.user.getTokenId());
		}
		// The displayed time texts are sent, not the stored timestamps.
		params.put("beginTime", tv_start_time.getText().toString().trim());
		params.put("endTime", tv_end_time.getText().toString().trim());
		params.put("reason", et_reason.getText().toString().trim());
		// picUrlList is the JSON list of uploaded photo paths.
		if (netPaths != null) params.put("picUrlList", JsonList.toJsonList(netPaths));

		HttpClientUtils.newClient().post("https://app.example/rest/wy/clock/leave/waiChu", params, new TextHandler(SUBMIT_OUT_WORK_CODE, this));
	}

	@Override
	public void onTextFailure(int code, Header[] arg1, String arg2, Throwable arg3) {
		super.onTextFailure(code, arg1, arg2, arg3);
		showShortToast("加载失败");
		dismissProgressDialog();
	}

	@Override
	public void onTextSuccess(int code, Header[] headers, String url) {
		super.onTextSuccess(code, headers, url);
		Gson gson = new Gson();
		// The progress dialog is closed before parsing, so it goes away whatever the result code
		// is.
		dismissProgressDialog();
		ResultList<?> result = gson.fromJson(url, new TypeToken<ResultList<?>>() {
		}.getType());
		// Result code 1 means the request was accepted, and RESULT_OK goes back to the caller.
		// Code -3 broadcasts ACTION_LINKLIST with tab "close" and finishes. Code -1 with otherMsg
		// "10001" opens the approver chooser for request 5000. Any other result only shows the
		// message from the server.
		if (result.getResultCode() == 1) {
			showShortToast("提交成功");
			setResult(RESULT_OK);
			this.finish();
		} else if (result.getResultCode() == -3) {
			Intent intentRefresh = new Intent("ACTION_LINKLIST");
			intentRefresh.putExtra("tab", "close");
			sendBroadcast(intentRefresh);
			this.finish();
		} else if (-1 == result.getResultCode()) {
			if ("10001".equals(result.getOtherMsg())) {
				Intent intent = new Intent(this, ApproveStaffChooseActivity.class);
				this.startActivityForResult(intent, 5000);
				showShortToast(result.getResultMsg());
			} else {
				showShortToast(result.getResultMsg());
			}

		} else {
			showShortToast(result.getResultMsg());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_ok:
			// The start and end texts still show their prompt strings until a time is picked, so a
			// prompt string means no time was chosen.
			if ("选择开始时间".equals(tv_start_time.getText().toString().trim())) {
				showShortToast("请选择开始时间");
			} else if ("选择结束时间".equals(tv_end_time.getText().toString().trim())) {
				showShortToast("请选择结束时间");
			} else if (DateTimeHelper.timeCompare(tv_start_time.getText().toString().trim(),
					tv_end_time.getText().toString().trim(), "yyyy-MM-dd HH:mm")
          || tv_start_time.getText().toString().trim().equals(tv_end_time.getText().toString().trim())) {
				  showShortToast("结束时间需大于开始时间");
			} else if(TextUtils.isEmpty(et_reason.getText().toString().trim())) {
				showShortToast("请输入申请理由");
			} else {
				// The progress dialog cannot be cancelled while the upload thread runs.
				// onTextSuccess or onTextFailure closes it.
				showProgressDialog("",false);
				new MyThread().start();
			}
			break;

		case R.id.id_title_left:
			this.finish();
			break;
		case R.id.ll_start_time:
			// Each tap builds a new picker seeded with the last chosen timestamp. The callback
			// stores the timestamp, shows the formatted date and switches the text to the normal
			// color.
			DateTimePickDialogUtils dateTimePickerDialog = new DateTimePickDialogUtils(this, startTime);
			dateTimePickerDialog.setOnPositionTime(new DateTimePickDialogUtils.OnPositionTime() {
				@Override
				public void getTime(String newDate, String timestamp) {
					startTime = timestamp;
					tv_start_time.setText(newDate);
					tv_start_time.setTextColor(getResources().getColor(R.color.black_de));
				}
			});
			break;
		case R.id.ll_end_time:
			DateTimePickDialogUtils dateTimePickerDialog2 = new DateTimePickDialogUtils(this, endtime);
				dateTimePickerDialog2.setOnPositionTime(new DateTimePickDialogUtils.OnPositionTime() {
					@Override
					public void getTime(String newDate, String timestamp) {
						endtime = timestamp;
						tv_end_time.setText(newDate);
						tv_end_time.setTextColor(getResources().getColor(R.color.black_de));
					}
				});

			break;
		}
	}

	/**
	 * Created as a field initializer with the no-argument constructor, so it is bound to the
	 * looper of the thread that builds the activity. This lets submit run on the main thread after
	 * MyThread has finished. The message's what value is not checked.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			submit();
		}
	};

	/**
	 * Uploads the attached photos off the main thread, then signals mHandler. Its OSS progress,
	 * success and failure callbacks are left empty, so the outcome reaches the activity only
	 * through the returned list stored in netPaths.
	 */
	public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {
		/**
		 * The field is initialized when the thread object is constructed in onClick, so the upload
		 * works on the list as it was at submit time, unaffected by later grid edits.
		 */
		private final ArrayList<String> uploadList = new ArrayList<String>(dataList);

		@Override
		public void run() {
			super.run();
			if (uploadList.contains("000000")) {
				uploadList.remove("000000");
			}
			// netPaths is assigned before the message is sent, so submit reads the returned list.
			netPaths = OSSUitls.asyncUploadFiles(this, uploadList, OSSUitls.addressArr[2]);
			mHandler.sendEmptyMessage(SUBMIT_OUT_WORK_CODE);
		}

		@Override
		public void onSuccess(PutObjectRequest request, PutObjectResult result) {

		}

		@Override
		public void onFailure(PutObjectRequest request, ClientException clientException,
													ServiceException serviceException) {

		}

		@Override
		public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

		}
	}

}
