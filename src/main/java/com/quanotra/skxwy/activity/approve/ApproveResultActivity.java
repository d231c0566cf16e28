/*
 * Records an approval decision on a task. The intent's type picks the action; the user may pick a
 * target staff member and a copy recipient, write a comment and attach images, then submit. Picked
 * image paths live in dataList, whose "000000" entry is the grid's add cell. Submitting removes
 * that entry, uploads the remaining paths on MyThread, and mHandler brings control back to post
 * the form. The server reply lands in onTextSuccess or onTextFailure, which restore the add cell
 * and re-enable the button. Staff pickers and the image viewer report back through
 * onActivityResult, keyed by request code.
 */
package com.quanotra.skxwy.activity.approve;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quanotra.skxwy.R;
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
import com.quanotra.skxwy.util.GlideEngine;
import com.quanotra.skxwy.util.JsonList;
import com.quanotra.skxwy.util.OSSUitls;
import com.quanotra.skxwy.util.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class ApproveResultActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
	/**
	 * Request code handed to TextHandler for the submit call, so the reply reaches onTextSuccess
	 * or onTextFailure tagged with it.
	 */
	private static final int DO_APPROVE_SUBMIT_CODE = 1;

	private HorizontalScrollView hsv_approve_person;
	private LinearLayout ll_approve_person;

	private EditText rt_suggestion;

	private GridView gv_imagelist;

	private Button btn_ok;

	private RequestParams params;

	/**
	 * Set only when the server answers a submit with -1 and "10001" and the user then picks a
	 * staff member under request 5000; its choice triggers an immediate resubmit.
	 */
	private Staff chooseStaff;
	/**
	 * Picked by tapping the person row (request 123); types 1 and 2 refuse to submit while this is
	 * null.
	 */
	private Staff approveStaff;
	/**
	 * Picked through the send icon (request 222) and sent as staffIds.
	 */
	private Staff copyStaff;
	/**
	 * Read from the intent, defaulting to 1. Types 1 and 2 show the person chooser, 3 and 5 hide
	 * it, and the value is posted as approveResult.
	 */
	private int type;// 审批类型
	private ImageView iv_send;
	private TextView tv_send_name;
	/**
	 * Paths returned by the upload in MyThread; null until the first upload, and sent as filePaths
	 * only when non-empty.
	 */
	private List<String> netPaths;
	/**
	 * Count of images added through the pickers, decremented on long-press delete; tapping the add
	 * cell only opens the picker while it is below uploadMaxCount.
	 */
	private int uploadFileCount = 0;
	private int uploadMaxCount = 9;
	/**
	 * Cleared when OK starts an upload and set back by either server callback, so a second tap in
	 * between does nothing.
	 */
	private boolean canAdd = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approve_jointly);
		initView();
	}

	/**
	 * Holds a single entry that is shown as the person row; onActivityResult replaces it with the
	 * picked staff.
	 */
	List<Staff> mPersonList = new ArrayList<Staff>();

	private void initView() {
		type = getIntent().getIntExtra("type", 1);
		switch (type) {
		case 1:
			$TextView(R.id.tv_1).setText("协派人");
			$TextView(R.id.tv_type).setText("协派");
			break;
		case 2:
			$TextView(R.id.tv_1).setText("委派人");
			$TextView(R.id.tv_type).setText("委派");
			break;
		case 3:
			$TextView(R.id.tv_type).setText("通过");
			$LinearLayout(R.id.ll_person_choose).setVisibility(View.GONE);
			break;
		case 5:
			$TextView(R.id.tv_type).setText("驳回");
			$LinearLayout(R.id.ll_person_choose).setVisibility(View.GONE);
			break;
		}
		((TextView) findViewById(R.id.id_title_center)).setText("审批意见");
		((ImageButton) findViewById(R.id.btn_title_left))
				.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);

		hsv_approve_person = (HorizontalScrollView) findViewById(R.id.hsv_approve_person);

		ll_approve_person = $LinearLayout(R.id.ll_approve_person);
		rt_suggestion = $EditText(R.id.rt_suggestion);

		gv_imagelist = (GridView) findViewById(R.id.gv_imagelist);
		// 初始化dataList数据
		dataList.add("000000");
		// dataList starts with only the placeholder, so the grid first shows just the add cell.
		imageAdapter = new UploadImageAdapter(this, dataList);
		gv_imagelist.setAdapter(imageAdapter);
		gv_imagelist.setOnItemClickListener(this);
		gv_imagelist.setOnItemLongClickListener(this);

		btn_ok = $Button(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		// Placeholder staff with an empty id: refreshProcess shows its name but loads no icon and
		// keeps the default colour until a real pick replaces it.
		mPersonList.add(new Staff("", "姓名"));
		iv_send = $ImageView(R.id.iv_send);
		tv_send_name = $TextView(R.id.tv_send_name);
		iv_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ApproveResultActivity.this,
						ApproveStaffChooseActivity.class);
				intent.putExtra("order", 1);
				// Request code 222 routes the picked staff into copyStaff and the send icon.
				startActivityForResult(intent, 222);
			}
		});
		refreshProcess();
	}

	/**
	 * Builds the form from the current picks, comment and uploaded paths and posts it. It is
	 * called from mHandler after the upload and again from onActivityResult when a staff member is
	 * picked under request 5000.
	 */
	public void submitResult() {
		showProgressDialog("");
		params = HttpClientUtils.getBaseRequestParams(this);

		if (chooseStaff != null) {
			params.put("approveUser", chooseStaff.getStaffId());
			params.put("approveUserName", chooseStaff.getStaffName());
		}

		params.put("tokenId", APPCache.user.getTokenId());
		params.put("taskId", getIntent().getStringExtra("taskId"));
		params.put("approveResult", String.valueOf(type));
		// approveStaff is put after chooseStaff under the same two keys, so these are the last
		// values written when both are set.
		if (approveStaff != null) {

			params.put("approveUser", approveStaff.getStaffId());
			params.put("approveUserName", approveStaff.getStaffName());

		}
		// staffIds carries a single id, the copy recipient's.
		if (copyStaff != null) {
			params.put("staffIds", copyStaff.getStaffId());
		}

		params.put("approveComment", rt_suggestion.getText().toString());
		// Stays empty when no image was attached or the upload produced no paths.
		if (netPaths != null && netPaths.size() > 0) {
			params.put("filePaths", JsonList.toJsonList(netPaths));
		}

		// TextHandler delivers the reply to this activity's onTextSuccess or onTextFailure with
		// DO_APPROVE_SUBMIT_CODE.
		HttpClientUtils
				.newClient()
				.post("https://www.approve-service.example/rest/wy/work/approve/doApproveSubmit", params,
						new TextHandler(DO_APPROVE_SUBMIT_CODE, this));
	}

	/**
	 * Handles the submit reply. It first restores the grid that MyThread emptied of its add cell
	 * and re-enables OK, then branches on the parsed result code.
	 */
	@Override
	public void onTextSuccess(int statusCode, Header[] headers,
			String responseString) {
		super.onTextSuccess(statusCode, headers, responseString);
		dismissProgressDialog();
		// MyThread removed the placeholder before uploading; it is put back unless the grid
		// already holds six entries.
		if (!dataList.contains("000000") && dataList.size() < 6) {
			dataList.add("000000");
		}
		canAdd = true;
		imageAdapter.update(dataList);
		Gson gson = new Gson();
		ResultList resultList = gson.fromJson(responseString,
				new TypeToken<ResultList<?>>() {
				}.getType());
		// Success tells the list screens over ACTION_LINKLIST to show the "noDo" tab, then closes
		// with RESULT_OK so the caller can refresh.
		if (resultList.getResultCode() == 1) {
			Intent intent = new Intent("ACTION_LINKLIST");
			intent.putExtra("tab", "noDo");
			sendBroadcast(intent);
			showShortToast("提交成功");
			setResult(Activity.RESULT_OK);
			finish();

		} else if (-3 == resultList.getResultCode()) {
			Intent intent = new Intent("ACTION_LINKLIST");
			intent.putExtra("tab", "close");
			sendBroadcast(intent);
			finish();
		} else if (-1 == resultList.getResultCode()) {

			// -1 with "10001" opens the staff chooser under request 5000; onActivityResult then
			// stores chooseStaff and submits again.
			if ("10001".equals(resultList.getOtherMsg())) {
				Intent intent = new Intent(ApproveResultActivity.this,
						ApproveStaffChooseActivity.class);
				startActivityForResult(intent, 5000);
				showShortToast(resultList.getResultMsg());
				return;
			}
			showShortToast(resultList.getResultMsg());
		} else {
			showShortToast(resultList.getResultMsg());
		}
	}

	/**
	 * 渲染
	 */
	private void refreshProcess() {
		// Appends one inflated row per entry without clearing first, so a caller that re-renders
		// must call removeAllViews beforehand, as onActivityResult does.
		for (int i = 0; i < mPersonList.size(); i++) {
			View view = View.inflate(this, R.layout.item_approve_person, null);
			ImageView iv_person = (ImageView) view.findViewById(R.id.iv_person);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_name.setText(mPersonList.get(i).getStaffName());
			// Only a real staff member (non-empty id) gets an icon and the text_6 colour; the
			// seeded placeholder keeps the layout defaults.
			if (!TextUtils.isEmpty(mPersonList.get(i).getStaffId())) {
				ImageLoader
						.getInstance().displayImage(
								mPersonList.get(i).getIcon(), iv_person);
				tv_name.setTextColor(getResources().getColor(R.color.text_6));
			}
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ApproveResultActivity.this,
							ApproveStaffChooseActivity.class);
					intent.putExtra("order", 1);
					// Request 123 returns the pick to onActivityResult, which sets approveStaff.
					startActivityForResult(intent, 123);

				}
			});
			ll_approve_person.addView(view);
		}

	}

	/**
	 * On a network failure the add cell is restored and OK re-enabled, just as on success, so the
	 * user can retry; netPaths from the last upload are kept.
	 */
	@Override
	public void onTextFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		super.onTextFailure(statusCode, headers, responseString, throwable);
		if (!dataList.contains("000000") && dataList.size() < 6) {
			dataList.add("000000");
		}
		canAdd = true;
		dismissProgressDialog();
		showShortToast("加载失败");
	}

	/**
	 * Staff picks are handled only for RESULT_OK with data, and each request code sends the picked
	 * staff to a different field. The image viewer's request 1011 is checked afterwards for any
	 * result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Staff staff;
		if (resultCode == Activity.RESULT_OK) {
			if (data == null) {
				return;
			}
			staff = (Staff) data.getExtras().getSerializable("choose_staff");
			if (requestCode == 123) {
				Boolean isOnList = false;
				for (Staff st : mPersonList) {
					// Compares ids against the shown entry; if the picked staff is already there,
					// the row is not rebuilt.
					if (st.getStaffId().equals(staff.getStaffId())) {
						isOnList = true;
						break;
					}
				}
				if (!isOnList) {
					mPersonList.clear();
					mPersonList.add(staff);
					ll_approve_person.removeAllViews();
					refreshProcess();
				}
				// Assigned whether or not the row changed, so re-picking the shown person still
				// sets approveStaff.
				approveStaff = staff;
			} else if (requestCode == 222) {
				ImageLoader.getInstance()
						.displayImage(staff.getIcon(), iv_send);
				tv_send_name.setTextColor(getResources().getColor(
						R.color.text_6));
				tv_send_name.setText(staff.getStaffName());
				copyStaff = staff;
			}else if (requestCode == 5000) {

				if (data == null) {
					return;
				}
				chooseStaff = (Staff) data.getExtras().getSerializable(
						"choose_staff");
				if (chooseStaff == null) {
					return;
				}
				submitResult();

			}

		}
        // The viewer returns the full list it holds under "imgUrl", so dataList is replaced
        // wholesale and a fresh placeholder is appended.
        if(requestCode == 1011 && data != null){
            dataList.clear();
            ArrayList<String> urls = data.getStringArrayListExtra("imgUrl");
            if(urls != null){
                dataList.addAll(urls);
            }
            dataList.add("000000");
            imageAdapter.update(dataList);
        }
	}

	/**
	 * Merges picked paths into the grid and counts them. Example: dataList [a, b, add] with four
	 * picks becomes [a, b] plus four = six entries, so no add cell is re-added; with three picks
	 * it is five and the add cell returns.
	 */
	private void loadAdpater(List<String> paths) {
		uploadFileCount += paths.size();
		if (dataList.contains("000000")) {
			dataList.remove("000000");
		}
		dataList.addAll(paths);
		if (dataList.size() != 6) {
			dataList.add("000000");
		}
		imageAdapter.update(dataList);
	}

	@Override
	public void onClick(View v) {
		// Only the back area and OK are handled here; the title's right area is registered but
		// falls to default.
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.btn_ok:
			// Blocks a second submit while an upload or request is still running.
			if (!canAdd) {
				return;
			}

			// Types 1 and 2 need a target person; 3 and 5 hide the chooser and skip this check.
			if (approveStaff == null && type == 1) {
				showShortToast("请选择协办人");
				return;
			}
			if (approveStaff == null && type == 2) {
				showShortToast("请选择委派人");
				return;
			}
			showProgressDialog("");
			// The upload runs off the main thread; canAdd is cleared so further taps are ignored
			// until a server callback sets it again.
			new MyThread().start();
			canAdd = false;

			break;

		default:
			break;
		}
	}

	/**
	 * Removes the add cell so only real image paths are uploaded, stores the returned paths in
	 * netPaths, then signals mHandler. The per-object OSS callbacks are left empty, so this class
	 * reacts only once the whole upload call has returned.
	 */
	public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {

		@Override
		public void run() {
			super.run();
			if (dataList.contains("000000")) {
				dataList.remove("000000");
			}
			// 上传阿里云
            netPaths = OSSUitls.asyncUploadFiles(this, dataList, OSSUitls.addressArr[2]);
			// The empty message is the only thing that moves on to submitResult; its content is
			// not read.
			mHandler.sendEmptyMessage(0);
		}

		@Override
		public void onFailure(PutObjectRequest request, ClientException clientException,
				ServiceException serviceException) {
		}

		@Override
		public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
		}

		@Override
		public void onSuccess(PutObjectRequest request, PutObjectResult result) {
		}
	}

	/**
	 * Created in a field initializer, so the no-argument Handler binds to the looper of the thread
	 * building the activity, the main thread, and submitResult runs there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 提交
			submitResult();

		}

	};

	/**
	 * Tapping the add cell opens the photo dialog while uploadFileCount is below nine; any other
	 * tap opens the viewer on the whole list at the tapped position, with its result returning
	 * under 1011.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String curAction = (String) parent.getItemAtPosition(position);
        if ("000000".equals(curAction) && uploadFileCount < uploadMaxCount) {
            showPictureDailog(this,true,dataList);
        } else {
            Intent intent = new Intent(this, UpImageShowActivity.class);
            intent.putStringArrayListExtra("imgUrl", dataList);
            intent.putExtra("position", position);
            startActivityForResult(intent,1011);
        }
	}

	/**
	 * Deletes the pressed image, lowers the count and makes sure an add cell is present; returning
	 * true consumes the long press so onItemClick does not also fire.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 删除
		String curAction = (String) parent.getItemAtPosition(position);
		if (!"000000".equals(curAction)) {
			dataList.remove(position);
			uploadFileCount--;
			if (!dataList.contains("000000")) {
				dataList.add("000000");
			}
			imageAdapter.update(dataList);
		}
		return true;
	}

	/**
	 * Cached grant flags that the permission helpers return; they only change when a check or
	 * request completes.
	 */
	private boolean externalStorage = false;
	private boolean cameraStorage = false;

	/**
	 * Offers camera, gallery or cancel. Each picker result is passed through
	 * APPUtils.drawTextToBitmap before it enters the grid, camera shots one at a time through
	 * setImageTime and gallery picks in a batch through loadAdpater.
	 */
	private void showPictureDailog(Context context, final boolean showCamera, ArrayList<String> dataList) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(new String[]{"拍摄照片", "选择照片", "取消"}, (dialogInterface, which) -> {
			switch (which) {
				case 0:
					// Argument 1 makes the permission callback open the camera if access is
					// granted later.
					if (getExternalStorage(1)) {
						PictureSelector.create(this)
								.openCamera(SelectMimeType.ofImage())
								.forResult(new OnResultCallbackListener<LocalMedia>() {
									@Override
									public void onResult(ArrayList<LocalMedia> result) {
										if (result == null || result.size() == 0) {
											return;
										}
										// The camera returns one image, so the count goes up by
										// exactly one.
										uploadFileCount++;
										String resultPath = result.get(0).getRealPath();
										String filePath = APPUtils.drawTextToBitmap(ApproveResultActivity.this, resultPath);
										setImageTime(ApproveResultActivity.this, filePath, dataList, imageAdapter);
									}

									@Override
									public void onCancel() {

									}
								});
					}

					break;
                case 1:
                    // 选择照片
                    if (canChoosePhone) {
                        if (getExternalStorage(2)) {
                            // Free slots are six minus the real images. Example: [a, b, add] has
                            // size 3, so 6 − (3 − 1) = 4 picks are allowed.
                            int surplusCount = 6 - (dataList.contains("000000") ? dataList.size() - 1 : dataList.size());
                            PictureSelector.create(this)
                                    .openGallery(SelectMimeType.ofImage())
                                    .setMaxSelectNum(surplusCount)
                                    .isDisplayCamera(false)
                                    .setSelectionMode(SelectModeConfig.MULTIPLE)
                                    .setImageEngine(GlideEngine.createGlideEngine())
                                    .forResult(new OnResultCallbackListener<LocalMedia>() {
                                        @Override
                                        public void onResult(ArrayList<LocalMedia> result) {
                                            // Shared buffer emptied before each batch, so earlier
                                            // picks are never re-added.
                                            baseImgList.clear();
                                            if (result == null || result.size() == 0) {
                                                return;
                                            }
                                            for (LocalMedia localMedia : result) {
                                                String resultPath = localMedia.getRealPath();
                                                String filePath = APPUtils.drawTextToBitmap(ApproveResultActivity.this, resultPath);
                                                baseImgList.add(filePath);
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
					break;
				case 2:

					break;
			}
		});
		builder.create().show();
	}

	/**
	 * Returns true at once when storage access is already granted. Otherwise it shows the
	 * explanation dialog and returns the cached flag straight away; if access is granted later,
	 * onGranted opens the picker itself, the gallery for argument 2 and the camera for anything
	 * else. Here type is the parameter, not the approval type.
	 */
	private boolean getExternalStorage(int type) {
        if (!XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
			StoragePermissionDialog storagePermissionDialog = new StoragePermissionDialog(this);
			storagePermissionDialog.show();
			storagePermissionDialog.setCanceledOnTouchOutside(false);
			storagePermissionDialog.setOnAgreeClickListener(() -> {
                if (XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
					externalStorage = true;
				} else {
					XXPermissions.with(this)
                            // 请求多个权限
							.permission(Permission.Group.STORAGE)
							.request(new OnPermissionCallback() {
								@Override
								public void onGranted(List<String> permissions, boolean all) {
									// Repeats the gallery flow from showPictureDailog, including
									// the six-slot limit.
									if (type == 2) {
										externalStorage = true;
										int surplusCount = 6 - (dataList.contains("000000") ? dataList.size() - 1 : dataList.size());
										PictureSelector.create(ApproveResultActivity.this)
												.openGallery(SelectMimeType.ofImage())
												.setMaxSelectNum(surplusCount)
												.isDisplayCamera(false)
												.setSelectionMode(SelectModeConfig.MULTIPLE)
												.setImageEngine(GlideEngine.createGlideEngine())
												.forResult(new OnResultCallbackListener<LocalMedia>() {
													@Override
													public void onResult(ArrayList<LocalMedia> result) {
														baseImgList.clear();
														if (result == null || result.size() == 0) {
															return;
														}
														for (LocalMedia localMedia : result) {
															String resultPath = localMedia.getRealPath();
															String filePath = APPUtils.drawTextToBitmap(ApproveResultActivity.this, resultPath);
															baseImgList.add(filePath);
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
										PictureSelector.create(ApproveResultActivity.this)
												.openCamera(SelectMimeType.ofImage())
												.forResult(new OnResultCallbackListener<LocalMedia>() {
													@Override
													public void onResult(ArrayList<LocalMedia> result) {
														if (result == null || result.size() == 0) {
															return;
														}
														uploadFileCount++;
														String resultPath = result.get(0).getRealPath();
														String filePath = APPUtils.drawTextToBitmap(ApproveResultActivity.this, resultPath);
														setImageTime(ApproveResultActivity.this, filePath, dataList, imageAdapter);
													}

													@Override
													public void onCancel() {

													}
												});
									}


								}

								@Override
								public void onDenied(List<String> permissions, boolean never) {
									// A permanent denial sends the user to the system permission
									// page, since the app can no longer ask.
									if (never) {
										externalStorage = false;
										XXPermissions.startPermissionActivity(ApproveResultActivity.this, permissions);
									} else {
										externalStorage = false;
									}
									ToastUtils.showToast(ApproveResultActivity.this, "相册权限被拒绝");
								}
							});
				}
			});
		} else {
			// Granted already, so the caller launches the picker itself.
			externalStorage = true;
		}
		return externalStorage;
	}

	/**
	 * Same pattern as getExternalStorage for the camera permission: returns true at once when
	 * granted, otherwise shows the dialog and opens the camera from onGranted, with cameraStorage
	 * as the cached flag.
	 */
	private boolean getCamera() {
        if (!XXPermissions.isGranted(this, Permission.CAMERA)) {
			StoragePermissionDialog storagePermissionDialog = new StoragePermissionDialog(this);
			storagePermissionDialog.show();
			storagePermissionDialog.setCanceledOnTouchOutside(false);
			storagePermissionDialog.setOnAgreeClickListener(() -> {
                if (XXPermissions.isGranted(this, Permission.CAMERA)) {
					cameraStorage = true;
				} else {
					XXPermissions.with(this)
							.permission(Permission.CAMERA)
							.request(new OnPermissionCallback() {
								@Override
								public void onGranted(List<String> permissions, boolean all) {
									cameraStorage = true;
									PictureSelector.create(ApproveResultActivity.this)
											.openCamera(SelectMimeType.ofImage())
											.forResult(new OnResultCallbackListener<LocalMedia>() {
												@Override
												public void onResult(ArrayList<LocalMedia> result) {
													if (result == null || result.size() == 0) {
														return;
													}
													uploadFileCount++;
													String resultPath = result.get(0).getRealPath();
													String filePath = APPUtils.drawTextToBitmap(ApproveResultActivity.this, resultPath);
													setImageTime(ApproveResultActivity.this, filePath, dataList, imageAdapter);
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
										XXPermissions.startPermissionActivity(ApproveResultActivity.this, permissions);
									} else {
										cameraStorage = false;
									}
									ToastUtils.showToast(ApproveResultActivity.this, "相机权限被拒绝");
								}
							});

				}
			});
		} else {
			cameraStorage = true;
		}
		return cameraStorage;
	}

}
