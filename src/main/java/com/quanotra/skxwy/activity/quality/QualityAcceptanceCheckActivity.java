/*
 * Records the acceptance decision for one quality-check detail: either pass, or send it for reform
 * with a reform staff member, a reform time, a remark and photos. Photos come from the camera or
 * the gallery into dataList. dataList normally ends with a "000000" placeholder that the grid
 * shows as the add tile. Tapping the add tile opens the picture chooser, tapping any other tile
 * opens a viewer, and a long press removes a photo. Pressing OK validates the form, then MyThread
 * strips the placeholder, uploads the photos to OSS and keeps the returned paths in netPaths.
 * MyThread then messages mHandler, which runs submitInfo on the main thread. The server reply is
 * parsed in onTextSuccess, and result code 1 finishes the screen with RESULT_OK.
 */
package com.quanotra.skxwy.activity.quality;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import com.quanotra.skxwy.activity.approve.ApproveStaffChooseActivity;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.pub.UpImageShowActivity;
import com.quanotra.skxwy.adapter.UploadImageAdapter;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.Staff;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.view.GridViewViewForScrollView;
import com.quanotra.skxwy.framework.view.StoragePermissionDialog;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.APPUtils;
import com.quanotra.skxwy.util.GlideEngine;
import com.quanotra.skxwy.util.JsonList;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.OSSUitls;
import com.quanotra.skxwy.util.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 验收人员提交
 */
public class QualityAcceptanceCheckActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, OSSUitls.OSSUploadCallback {

	/**
	 * Request code given to TextHandler so that onTextSuccess can recognise the acceptance reply.
	 * It is separate from the activity request codes 1000 and 1011 used below.
	 */
	private static final int ACCAPT_QUALITY_CHECK_CODE = 1;

	private EditText edt_remark;
	private LinearLayout ll_choose_time,ll_choose_reform;
	private TextView tv_reform_time;// 整改时间

	private ImageView iv_inside_head; //内部人员选择
	private TextView tv_inside_name; //报障内部人员名称

	/**
	 * Staff member who must carry out the reform. It is seeded from the "reformStaff" extra and
	 * replaced by the Staff returned from ApproveStaffChooseActivity. onClick requires it only
	 * when ifPass is "4".
	 */
	private Staff reformStaff;

	/**
	 * A camera shot adds one, a gallery batch adds its size and a long press removes one.
	 * onItemClick compares this count with uploadMaxCount before offering the chooser.
	 */
	private int uploadFileCount = 0;// 已上传图片数量
	private int uploadMaxCount = 12;// 一次上传最大数量

	private String reformTime;
	/**
	 * Sent unchanged as "ifPass". cb_pass switches it, and the box starts checked, so a new screen
	 * defaults to "3".
	 */
	private String ifPass = "3"; //3验收通过  4整改
	/**
	 * Written on the MyThread worker and read afterwards by submitInfo on the main thread through
	 * mHandler. It stays null until the first submit.
	 */
	private List<String> netPaths; //上传后得到的文件路径

	/**
	 * Last known results of the storage and camera permission checks. getExternalStorage and
	 * getCamera return these flags.
	 */
	private boolean externalStorage = false;
	private boolean cameraStorage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_quality_input);
		Bundle bundle = getIntent().getExtras(); //获取从其他activity传递过来的的数据包
		if (bundle != null) {
			this.reformStaff = (Staff) bundle.getSerializable("reformStaff");

		}
		initView();
	}

	private void initView() {
		TextView mtitle = (TextView) findViewById(R.id.id_title_center);
		mtitle.setText("录入验收信息");

		((ImageButton)findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);

		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);

		GridViewViewForScrollView gridview_image = (GridViewViewForScrollView) findViewById(R.id.gv_imagelist);

		$Button(R.id.btn_ok).setOnClickListener(this);

		// The "000000" placeholder is the add tile. It sits at the end of dataList so that tapping
		// it opens the picture dialog, and it is removed before uploading.
		dataList.add("000000");
		imageAdapter = new UploadImageAdapter(this, dataList);

		gridview_image.setAdapter(imageAdapter);
		gridview_image.setOnItemClickListener(this);
		gridview_image.setOnItemLongClickListener(this);

		edt_remark = $EditText(R.id.edt_remark);

		ll_choose_time = $LinearLayout(R.id.ll_choose_time);
		ll_choose_time.setOnClickListener(this);
		tv_reform_time = $TextView(R.id.tv_reform_time);

		$LinearLayout(R.id.ll_person_choose1).setOnClickListener(this);

		iv_inside_head = $ImageView(R.id.iv_inside_head);
		tv_inside_name = $TextView(R.id.tv_inside_name);

		if (reformStaff != null) {
			//在这里显示选择到的reformStaff整改人员信息
			ImageLoader.getInstance().displayImage(reformStaff.getIcon(), iv_inside_head);
			tv_inside_name.setText(reformStaff.getStaffName());
		}
		ll_choose_reform = $LinearLayout(R.id.ll_choose_reform);
		CheckBox cb_pass = (CheckBox) findViewById(R.id.cb_pass);
		// The box starts checked, so the reform panel starts hidden and ifPass keeps "3" until the
		// user clears the box.
		cb_pass.setChecked(true);
		ll_choose_reform.setVisibility(View.GONE);
		cb_pass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					ll_choose_reform.setVisibility(View.GONE);
					ifPass = "3";
				} else {
					ll_choose_reform.setVisibility(View.VISIBLE);
					ifPass = "4";
				}
			}
		});

	}

	/**
	 * The Handler is built in a field initializer while the activity is constructed on the main
	 * thread, so handleMessage runs there. That lets submitInfo read edt_remark and tv_reform_time
	 * safely once MyThread reports that the uploads are done.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			submitInfo();
		}
	};

	/**
	 * claimFinishTime is always sent, and it is an empty string when no date was picked.
	 * personUser is added only when reformStaff is set, and imgList only when netPaths holds
	 * paths, so a pass with no photos sends neither.
	 */
	public void submitInfo() {
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		JsonParam jsonParam = new JsonParam();
		jsonParam.put("detailId", getIntent().getStringExtra("detailId"));
		jsonParam.put("ifPass", ifPass);
		jsonParam.put("remark",edt_remark.getText().toString().trim());
		if (reformStaff != null) {
			jsonParam.put("personUser", reformStaff.getStaffId()); //整改人的ID
		}
		jsonParam.put("claimFinishTime", tv_reform_time.getText().toString().trim());
		params.put("simpleArgs", jsonParam);
		if (null != netPaths && netPaths.size() > 0) {
			params.put("imgList", JsonList.toJsonList(netPaths));
		}
		HttpClientUtils.newClient().post("https://api.quality-service.example/rest/qa/check/accept",params, new TextHandler(ACCAPT_QUALITY_CHECK_CODE, this));
	}


	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String content) {
		super.onTextSuccess(requestCode, headers, content);
		dismissProgressDialog();
		// 增加上传按钮
		if (!dataList.contains("000000")) {
			dataList.add("000000");
		}

		Gson gson = new Gson();
		ResultList resultEntity = gson.fromJson(content, new TypeToken<ResultList<?>>() {
		}.getType());

		switch (requestCode) {

			case ACCAPT_QUALITY_CHECK_CODE: //提交验收信息
				// Code 1 finishes with RESULT_OK. Code -3 broadcasts ACTION_LINKLIST with tab
				// "close" and closes this screen. Any other code shows the server's message and
				// leaves the form open for another try.
				if (resultEntity.getResultCode() == 1) {
					dismissProgressDialog();
					showShortToast("上传成功");
					setResult(RESULT_OK);
					finish();
				}else if(resultEntity.getResultCode() == -3){
					Intent intent = new Intent("ACTION_LINKLIST");
					intent.putExtra("tab", "close");
					sendBroadcast(intent);
					finish();
				} else {
					showShortToast(resultEntity.getResultMsg());
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 信息提交失败
	 * */
	@Override
	public void onTextFailure(int requestCode, Header[] headers, String content, Throwable error) {
		super.onTextFailure(requestCode, headers, content, error);
		dismissProgressDialog();
		showShortToast("提交失败");
		// Restores the add tile that MyThread removed, as onTextSuccess does.
		if (!dataList.contains("000000")) {
			dataList.add("000000");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
		case R.id.id_title_left:
			finish();
			break;
		case R.id.btn_ok:
			// In reform mode both a reform staff member and a non-empty reform time are required
			// before any upload starts. A pass skips both checks.
			if ("4".equals(ifPass)) {
				//整改时必须选择整改人和整改时间
				if (reformStaff == null) {
					showShortToast("请选择整改人");
					return;
				}

				if (TextUtils.isEmpty(tv_reform_time.getText().toString().trim())) {
					showShortToast("请选择整改时间");
					return;
				}
			}
			// The progress dialog cannot be cancelled; it is dismissed by onTextSuccess or
			// onTextFailure.
			showProgressDialog("", false);
			// Uploading runs off the main thread, and submission follows later through mHandler.
			new MyThread().start();
			break;

		case R.id.ll_choose_time:
			Calendar mycalendar = Calendar.getInstance();
			// tv_reform_time is the view handed to the date picker, and submitInfo reads its text
			// back as claimFinishTime.
			showDatePickerDialog(this, tv_reform_time, mycalendar);
			break;



		case R.id.ll_person_choose1:
			Intent intent = new Intent(this,ApproveStaffChooseActivity.class);
			// Request code 1000. The chosen Staff comes back through onActivityResult.
			startActivityForResult(intent, 1000);
			break;
		default:
			break;
		}
	}

	@SuppressLint("NonConstantResourceId")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = (String) parent.getItemAtPosition(position);
		// The add tile opens the chooser only while uploadFileCount is below uploadMaxCount (12).
		// Any other tile, or the add tile once the count reaches 12, opens UpImageShowActivity at
		// that position with the whole list, and the result returns under 1011.
		if ("000000".equals(path) && uploadFileCount < uploadMaxCount) {
			showPictureDailog(this, true, dataList);

		} else {
			Intent intent = new Intent(this, UpImageShowActivity.class);
			intent.putStringArrayListExtra("imgUrl", dataList);
			intent.putExtra("position", position);
			startActivityForResult(intent, 1011);
		}
	}

	private void showPictureDailog(Context context, boolean isPaizhao, ArrayList<String> dataList) {
		AlertDialog.Builder builder = new AlertDialog.Builder(QualityAcceptanceCheckActivity.this);
		final String[] items = { "拍摄照片", "选择照片", "取消" };
		builder.setItems(items, (dialog, which) -> {
			switch (which) {
				case 0:
					// The camera opens here only when storage is already granted. Otherwise the
					// grant callback in getExternalStorage(1) opens the camera itself.
					if (getExternalStorage(1)) {
						PictureSelector.create(QualityAcceptanceCheckActivity.this)
								.openCamera(SelectMimeType.ofImage())
								.forResult(new OnResultCallbackListener<LocalMedia>() {
									@Override
									public void onResult(ArrayList<LocalMedia> result) {
										if (null == result || result.size() == 0) {
											return;
										}
										// One shot adds one to the count. drawTextToBitmap yields
										// a new path, and that path is passed to setImageTime
										// along with dataList and imageAdapter.
										uploadFileCount++;
										String filePath = result.get(0).getRealPath();
										String realPath = APPUtils.drawTextToBitmap(QualityAcceptanceCheckActivity.this, filePath);
										setImageTime(QualityAcceptanceCheckActivity.this, realPath, dataList, imageAdapter);
									}

									@Override
									public void onCancel() {

									}
								});
					}
					break;
				case 1:
					// canChoosePhone gates the gallery; when it is false, only a toast is shown.
					if (canChoosePhone) {
						if (getExternalStorage(2)) {
							// The gallery limit is 6 minus the real photos, with the placeholder
							// left out of the count. For example, [a, b, "000000"] gives 6 - (3 -
							// 1) = 4, and six photos with no placeholder give 0.
							int maxSelectNum = 6 ;
							if(dataList.contains("000000")){
								maxSelectNum = maxSelectNum - (dataList.size()-1) ;
							}else{
								maxSelectNum = maxSelectNum - dataList.size();
							}
							PictureSelector.create(QualityAcceptanceCheckActivity.this)
									.openGallery(SelectMimeType.ofImage())
									.setMaxSelectNum(maxSelectNum)
									.isDisplayCamera(false)
									.setSelectionMode(SelectModeConfig.MULTIPLE)
									.setImageEngine(GlideEngine.createGlideEngine())
									.forResult(new OnResultCallbackListener<LocalMedia>() {
										@Override
										public void onResult(ArrayList<LocalMedia> result) {
											// Cleared first so that loadAdpater receives only this
											// batch, never photos from an earlier pick.
											baseImgList.clear();
											if (null == result || result.size() == 0) {
												return;
											}
											for (LocalMedia localMedia : result) {
												String filePath = localMedia.getRealPath();
												String realPath = APPUtils.drawTextToBitmap(QualityAcceptanceCheckActivity.this, filePath);
												baseImgList.add(realPath);
											}
											if (null != baseImgList && !baseImgList.isEmpty()) {
												loadAdpater(baseImgList);
											}
										}

										@Override
										public void onCancel() {
											//取消
										}
									});
						}
					} else {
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
	 * Returns true at once when the storage group is already granted. Otherwise it shows
	 * StoragePermissionDialog and returns the current externalStorage value without waiting for
	 * the user. On agree, it requests the group, and on grant it opens the camera (type 1) or the
	 * gallery (type 2) from the callback.
	 */
	private boolean getExternalStorage(final int type) {

		if (!XXPermissions.isGranted(this, Permission.Group.STORAGE)) {
			final StoragePermissionDialog dialog = new StoragePermissionDialog(this);
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnAgreeClickListener(() -> {
				if (XXPermissions.isGranted(QualityAcceptanceCheckActivity.this, Permission.Group.STORAGE)) {
					externalStorage = true;
				} else {
					XXPermissions.with(this).permission(Permission.Group.STORAGE).request(new OnPermissionCallback() {
						@Override
						public void onGranted(List<String> permissions, boolean allGranted) {
							externalStorage = true;
							if (type == 2) {
								// Same limit rule as the gallery branch in showPictureDailog.
								int maxSelectNum = 6 ;
								if(dataList.contains("000000")){
									maxSelectNum = maxSelectNum - (dataList.size()-1) ;
								}else{
									maxSelectNum = maxSelectNum - dataList.size();
								}
								PictureSelector.create(QualityAcceptanceCheckActivity.this)
										.openGallery(SelectMimeType.ofImage())
										.setMaxSelectNum(maxSelectNum)
										.isDisplayCamera(false)
										.setSelectionMode(SelectModeConfig.MULTIPLE)
										.setImageEngine(GlideEngine.createGlideEngine())
										.forResult(new OnResultCallbackListener<LocalMedia>() {
											@Override
											public void onResult(ArrayList<LocalMedia> result) {
												baseImgList.clear();
												if (null == result || result.size() == 0) {
													return;
												}
												for (LocalMedia localMedia : result) {
													String filePath = localMedia.getRealPath();
													String realPath = APPUtils.drawTextToBitmap(QualityAcceptanceCheckActivity.this, filePath);
													baseImgList.add(realPath);
												}
												if (null != baseImgList && !baseImgList.isEmpty()) {
													loadAdpater(baseImgList);
												}
											}

											@Override
											public void onCancel() {
												//取消
											}
										});
							}else{
								PictureSelector.create(QualityAcceptanceCheckActivity.this)
										.openCamera(SelectMimeType.ofImage())
										.forResult(new OnResultCallbackListener<LocalMedia>() {
											@Override
											public void onResult(ArrayList<LocalMedia> result) {
												if (null == result || result.size() == 0) {
													return;
												}
												uploadFileCount++;
												String filePath = result.get(0).getRealPath();
												String realPath = APPUtils.drawTextToBitmap(QualityAcceptanceCheckActivity.this, filePath);
												setImageTime(QualityAcceptanceCheckActivity.this, realPath, dataList, imageAdapter);
											}

											@Override
											public void onCancel() {

											}
										});
							}
						}
						@Override
						public void onDenied(List<String> permissions, boolean doNotAskAgain) {
							// With "don't ask again" set, the app's permission settings page is
							// opened. Either way the flag ends up false and a toast is shown.
							if (doNotAskAgain) {
								externalStorage = false;
								XXPermissions.startPermissionActivity(QualityAcceptanceCheckActivity.this, permissions);
							} else {
								externalStorage = false;
							}
							ToastUtils.showToast(QualityAcceptanceCheckActivity.this, "相册权限被拒绝");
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
	 * Follows the same pattern as getExternalStorage, but for CAMERA. It returns true when the
	 * permission is granted; otherwise it shows the dialog, requests the permission, opens the
	 * camera on grant, and returns cameraStorage as it stands.
	 */
	private boolean getCamera(){
		if (!XXPermissions.isGranted(this, Manifest.permission.CAMERA)) {
			final StoragePermissionDialog dialog = new StoragePermissionDialog(this);
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnAgreeClickListener(() -> {
				if (XXPermissions.isGranted(QualityAcceptanceCheckActivity.this, Manifest.permission.CAMERA)) {
					cameraStorage = true;
				} else {
					XXPermissions.with(this).permission(Manifest.permission.CAMERA).request(new OnPermissionCallback() {
						@Override
						public void onGranted(List<String> permissions, boolean allGranted) {
							cameraStorage = true;
							PictureSelector.create(QualityAcceptanceCheckActivity.this)
									.openCamera(SelectMimeType.ofImage())
									.forResult(new OnResultCallbackListener<LocalMedia>() {
										@Override
										public void onResult(ArrayList<LocalMedia> result) {
											if (null == result || result.size() == 0) {
												return;
											}
											uploadFileCount++;
											String filePath = result.get(0).getRealPath();
											String realPath = APPUtils.drawTextToBitmap(QualityAcceptanceCheckActivity.this, filePath);
											setImageTime(QualityAcceptanceCheckActivity.this, realPath, dataList, imageAdapter);
										}

										@Override
										public void onCancel() {

										}
									});
						}
						@Override
						public void onDenied(List<String> permissions, boolean doNotAskAgain) {
							if (doNotAskAgain) {
								cameraStorage = false;
								XXPermissions.startPermissionActivity(QualityAcceptanceCheckActivity.this, permissions);
							} else {
								cameraStorage = false;
							}
							ToastUtils.showToast(QualityAcceptanceCheckActivity.this, "相机权限被拒绝");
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
		//如果是指派处理人，在这里选择接收相关信息并显示出来
		//接收从 ApproveStaffChooseActivity 传递回来的值，得到Staff实体类
		if (resultCode == RESULT_OK && data != null) {
			Bundle bundle = data.getExtras();
			Staff staff = (Staff) bundle.getSerializable("choose_staff");
			if (staff != null) {
				//在这里显示选择到的reformStaff整改人员信息
				ImageLoader.getInstance().displayImage(staff.getIcon(), iv_inside_head);
				tv_inside_name.setText(staff.getStaffName());
				tv_inside_name.setTextColor(getResources().getColor(R.color.text_6));
				reformStaff = staff;
			}
		}

		// Runs whenever data is present, whatever the resultCode. dataList is rebuilt from the
		// "imgUrl" list sent back by the viewer, and the add tile is appended after it.
		if (requestCode == 1011 && data != null) { //查看图片返回
			dataList.clear();
			List<String> deleteImgUrl = data.getStringArrayListExtra("imgUrl");
			if (deleteImgUrl != null) {
				dataList.addAll(deleteImgUrl);
			}
			dataList.add("000000");
			imageAdapter.update(dataList);
		}
	}

	/**
	 * select photo path
	 *
	 * @param seletePath
	 */
	private void loadAdpater(List<String> seletePath) {
		// The placeholder is removed, the batch is appended, and the placeholder is re-added
		// unless the list now holds exactly 6. For example, 4 photos plus 2 picked gives 6 with no
		// add tile, while 4 photos plus 1 picked gives 5 and the add tile.
		uploadFileCount += seletePath.size();
		if (dataList.contains("000000")) {
			dataList.remove("000000");

		}
		dataList.addAll(seletePath);

		if (dataList.size() != 6) {
			dataList.add("000000");

		}
		imageAdapter.update(dataList);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The add tile is ignored. Returning true consumes the long press, so onItemClick does not
		// also fire for it.
		String path = (String) parent.getItemAtPosition(position);
		if (!"000000".equals(path)) {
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
	 * 线程
	 */
	public class MyThread extends Thread implements OSSUitls.OSSUploadCallback {

		public MyThread() {
			super();
		}

		@Override
		public void run() {
			super.run();
			// 上传文件之前，先剔除map中的添加按钮 000000
			if (dataList.contains("000000")) {
				dataList.remove("000000");

			}

			// 将验收图片上传到OSS服务器
			netPaths = OSSUitls.asyncUploadFiles(this, dataList, OSSUitls.addressArr[3]);
			// Hands control back to the main thread, where mHandler calls submitInfo.
			mHandler.sendEmptyMessage(0);
		}

		@Override
		public void onSuccess(PutObjectRequest request, PutObjectResult result) {

		};

		@Override
		public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

		}

		@Override
		public void onFailure(PutObjectRequest request, ClientException clientException,
				ServiceException serviceException) {

		}

	};

	@Override
	public void onSuccess(PutObjectRequest request, PutObjectResult result) {

	}

	@Override
	public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

	}

	@Override
	public void onFailure(PutObjectRequest request, ClientException clientException,
			ServiceException serviceException) {

	}

}
