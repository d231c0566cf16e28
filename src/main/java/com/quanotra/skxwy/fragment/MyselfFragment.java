/*
 * Builds the profile tab: it shows the signed-in staff member's avatar, name, position and on-duty
 * status, and routes taps to install, personal-info, help, feedback and parameter screens and to a
 * WeChat share dialog. onCreateView inflates the layout once and fills it from the cached user in
 * APPCache. initData then posts a staff-info request, and the reply arrives in onTextSuccess,
 * where the request code tells the replies apart. A duty-status change runs through
 * showOnJobStatus, changeOnJobStatus and the CHANGE_JOBS_STATUS_CODE branch, which saves the
 * chosen code before redrawing. For avatar changes the fragment only checks storage permission and
 * broadcasts ACTION_LINKLIST with a tab extra.
 */
package com.quanotra.skxwy.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.FeedBankActivity;
import com.quanotra.skxwy.activity.main.InstallActivity;
import com.quanotra.skxwy.activity.myinfo.MyInformationActivity;
import com.quanotra.skxwy.activity.notify.NotifyDetailsActivity;
import com.quanotra.skxwy.activity.parameter.ParameterMainActivity;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.Staff;
import com.quanotra.skxwy.entity.User;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.popupselect.PopupSelectWindow;
import com.quanotra.skxwy.framework.popupselect.SelectorInfo;
import com.quanotra.skxwy.framework.view.CircleImageView;
import com.quanotra.skxwy.framework.view.StoragePermissionDialog;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.OSSUitls;
import com.quanotra.skxwy.util.ToastUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Acts as the click listener for its own views and also for the rows inside the avatar popup and
 * the share dialog it builds, so onClick dispatches on all of those view ids.
 */
public class MyselfFragment extends BaseFragmet implements View.OnClickListener, OSSUitls.OSSUploadCallback {
	/**
	 * Request codes are handed to each TextHandler and switched on in onTextSuccess to tell the
	 * replies apart.
	 */
	private static final int GET_STAFF_INFO_COSE = 1; //获取人员数据
	private static final int UPDATE_STAFF_INFO_CODE = 2; //更新人员资料
	private static final int CHANGE_JOBS_STATUS_CODE = 3; //更新在岗状态
	private static final String ACTION_REFRESH_INFORMATION = "REFRESH_INFORMATION";
	public static Uri photoUri; //拍照选择图片获取到
	/**
	 * 图像
	 */
	private CircleImageView iv_head_image;
	/**
	 * 姓名
	 */
	private TextView tv_persnal_name;
	/**
	 * 岗位
	 */
	private TextView tv_persnal_work;
	private String imagePath;
	/**
	 * 在岗状态
	 */
	private TextView tv_onJobStatus;
	private ImageView iv_onJobStatus;
	/**
	 * Status code picked in the popup, held until the update reply comes back so that the success
	 * branch can persist that same value.
	 */
	private String onJobStatus;
	/**
	 * Root view kept across onCreateView calls, so the layout is inflated and the staff request is
	 * sent only once per fragment instance.
	 */
	private View mView;
	/**
	 * Avatar-source popup; the take-photo, album and cancel handlers dismiss it, and its dismiss
	 * listener restores the window alpha.
	 */
	private PopupWindow popupWindow;
	//微信分享APP
	private String downloadnUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.quanotra.property";
	/**
	 * WeChat API handle, created and registered on the first onCreateView and used by sendShare.
	 */
	private IWXAPI api;
	/**
	 * Last staff record from the getStaffInfo reply; it stays null until that request succeeds.
	 */
	private Staff staff;
	private LinearLayout ll_feed_back, ll_personal;
	private ArrayList<String> dataList = new ArrayList<>();

	private Activity mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity is captured once here; request parameters, broadcasts, navigation
		// intents and the window dimming all go through it.
		mContext = getActivity();
	}

	private String cacheImagePath;

	public String getImagePath() {
		return imagePath;
	}

	/**
	 * Stores the new avatar path and loads it into the head image, so it needs onCreateView to
	 * have bound iv_head_image first.
	 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
		ImageLoader.getInstance().displayImage(imagePath, iv_head_image);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflation, listener wiring and the first staff request happen only on the first call;
		// later calls reuse the same tree.
		if (mView == null) {
			// The WeChat API is created and registered with the same app id string before
			// sendShare calls isWXAppInstalled or sendReq.
			api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WX_APP_ID");
			api.registerApp("YOUR_WX_APP_ID");
			mView = inflater.inflate(R.layout.fragment_myself, null);
			tv_persnal_name = $TextView(mView, R.id.tv_persnal_name);
			tv_persnal_work = $TextView(mView, R.id.tv_persnal_work);
			iv_head_image = mView.findViewById(R.id.iv_head_image);
			iv_head_image.setOnClickListener(this);
			tv_onJobStatus = $TextView(mView, R.id.tv_onJobStatus);
			$LinearLayout(mView, R.id.ll_onJobStatus).setOnClickListener(this);
			$Button(mView, R.id.btn_install).setOnClickListener(this);
			$LinearLayout(mView, R.id.ll_personal).setOnClickListener(this);
			$LinearLayout(mView, R.id.ll_help).setOnClickListener(this);
			$LinearLayout(mView, R.id.ll_feed_back).setOnClickListener(this);
			$LinearLayout(mView, R.id.ll_shara_app).setOnClickListener(this);
			$LinearLayout(mView, R.id.ll_parameter).setOnClickListener(this);
			iv_onJobStatus = $ImageView(mView, R.id.iv_onJobStatus);
			// Shows the cached icon at once so the header is not blank while getStaffInfo is in
			// flight; the reply may replace it.
			if (!TextUtils.isEmpty(APPCache.user.getUserIcon())) {
				ImageLoader.getInstance().displayImage(APPCache.user.getUserIcon(), iv_head_image);
			} else {
				iv_head_image.setImageResource(R.drawable.default_people);
			}
			tv_persnal_name.setText(APPCache.user.getUserName());
			// The duty status comes only from the cache here; the staff-info reply does not change
			// it.
			setJobStatus();
			initData();
		}
		// A retained view can still be attached to the previous container; removing it first
		// avoids the framework's "child already has a parent" error when the view is added again.
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		return mView;
	}

	private void setJobStatus() {
		// Maps the cached code to a label and icon: on gives 在岗 with the online icon, busy gives
		// 忙碌 and out gives 脱岗. Any other code, or no user, leaves the views unchanged.
		if (APPCache.user != null && !TextUtils.isEmpty(APPCache.user.getOnJobStatus())) {
			String onJobStatus = APPCache.user.getOnJobStatus();
			switch (onJobStatus) {
				case "on":
					tv_onJobStatus.setText("在岗");
					iv_onJobStatus.setImageResource(R.drawable.icon_online);
					break;
				case "busy":
					tv_onJobStatus.setText("忙碌");
					iv_onJobStatus.setImageResource(R.drawable.icon_busy);
					break;
				case "out":
					tv_onJobStatus.setText("脱岗");
					iv_onJobStatus.setImageResource(R.drawable.icon_no_one);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Posts the cached tokenId with code GET_STAFF_INFO_COSE; it does nothing when no user is
	 * cached.
	 */
	public void initData() {
		if (APPCache.user != null) {
			RequestParams requestParams = HttpClientUtils.getBaseRequestParams(mContext);
			requestParams.put("tokenId", APPCache.user.getTokenId());
			HttpClientUtils.newClient().post("https://www.office-service.example/rest/wy/user/getStaffInfo", requestParams, new TextHandler(GET_STAFF_INFO_COSE, this));
		}
	}



	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String result) {
		// Every reply is parsed as ResultList<Staff>, whatever its request code; for the status
		// update only the result code and message are read.
		super.onTextSuccess(requestCode, headers, result);
		Gson gson = new Gson();
		ResultList<Staff> resultList = gson.fromJson(result, new TypeToken<ResultList<Staff>>() {
		}.getType());
		switch (requestCode) {
			case GET_STAFF_INFO_COSE: //获取人员信息
				// Result code 1 means success, -3 sends the close broadcast, and any other code
				// shows the server message as a toast.
				if (1 == resultList.getResultCode()) {
					staff = (Staff) resultList.getResultEntity();
					if (!TextUtils.isEmpty(staff.getIcon())) {
						ImageLoader.getInstance().displayImage(staff.getIcon(), iv_head_image);
					} else {
						iv_head_image.setImageResource(R.drawable.default_people);
					}
					tv_persnal_name.setText(staff.getStaffName());
					tv_persnal_work.setText(staff.getPositionName());
				} else if (-3 == resultList.getResultCode()) {
					// On -3 it broadcasts ACTION_LINKLIST with tab set to close, the same channel
					// the avatar actions below use.
					if (mContext != null) {
						Intent intent = new Intent("ACTION_LINKLIST");
						intent.putExtra("tab", "close");
						mContext.sendBroadcast(intent);
					}
				} else {
					showShortToast(resultList.getResultMsg());
				}
				break;
			case CHANGE_JOBS_STATUS_CODE:
				if (1 == resultList.getResultCode()) {
					// Saves the new status on the most recently stored User row through LitePal,
					// then copies it into APPCache so that setJobStatus, which reads only the
					// cache, shows it. Example: choosing busy sets onJobStatus to busy; a reply
					// with code 1 writes busy to both places and the label becomes 忙碌.
					User user = DataSupport.findLast(User.class);
					user.setOnJobStatus(onJobStatus);
					user.update(user.getId());

					// Only a non-empty code updates the cache, while the database write above runs
					// regardless.
					if (!TextUtils.isEmpty(onJobStatus)){
						APPCache.user.setOnJobStatus(onJobStatus);
					}

					setJobStatus();
				} else if (-3 == resultList.getResultCode()) {
					if (mContext != null) {
						Intent intent = new Intent("ACTION_LINKLIST");
						intent.putExtra("tab", "close");
						mContext.sendBroadcast(intent);
					}
				} else {
					showShortToast(resultList.getResultMsg());
				}

				break;
			default:
				break;
		}
	}

	/**
	 * 显示在岗状态选择弹窗
	 */
	public void showOnJobStatus() {
		// These codes must match the cases in setJobStatus, or a chosen status would be saved but
		// not displayed.
		List<SelectorInfo> list = new ArrayList<>();
		list.add(new SelectorInfo("on", "在岗"));
		list.add(new SelectorInfo("busy", "忙碌"));
		list.add(new SelectorInfo("out", "脱岗"));
		PopupSelectWindow.showItem(getActivity(), list, new PopupSelectWindow.OnSelectItemListener() {
			@Override
			public void selectedData(String code, String name, int index) {
				// The code is stored before the request so the reply handler knows what to
				// persist; a second pick before the first reply arrives overwrites it.
				onJobStatus = code;
				changeOnJobStatus(code);
			}
		});
	}

	/**
	 * Sends staffId and the new code in a JsonParam under simpleArgs, with tokenId alongside; the
	 * UI changes only after a successful CHANGE_JOBS_STATUS_CODE reply.
	 */
	public void changeOnJobStatus(String code) {
		RequestParams requestParams = HttpClientUtils.getBaseRequestParams(mContext);
		requestParams.put("tokenId", APPCache.user.getTokenId());
		JsonParam jsonParam = new JsonParam();
		jsonParam.put("staffId", APPCache.user.getStaffId());
		jsonParam.put("onJobStatus", code);
		requestParams.put("simpleArgs", jsonParam);
		HttpClientUtils.newClient().post("https://www.office-service.example/rest/wy/login/updateStaffOnJobStatus", requestParams, new TextHandler(CHANGE_JOBS_STATUS_CODE, this));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_onJobStatus:
				showOnJobStatus();
				break;
			case R.id.iv_head_image:
				// A fresh popup is built on every avatar tap and replaces the previous reference;
				// its three rows use this fragment as their listener, so their taps come back into
				// this switch.
				View contentView=LayoutInflater.from(mContext).inflate(R.layout.change_head_image,null);
				//设置PopupSelect窗体
				popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				//拍照
				TextView take_a_picture= $TextView(contentView, R.id.take_a_picture);
				take_a_picture.setOnClickListener(this);
				//我的相册
				TextView select_image=$TextView(contentView, R.id.select_image);
				select_image.setOnClickListener(this);
				//取消
				TextView cancle= $TextView(contentView, R.id.cancle);
				cancle.setOnClickListener(this);
				//重置背景色和获取焦点 (必须设置否刚才设置的focusable才有效)
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
				// The popup is anchored to the bottom of the fragment's root view.
				popupWindow.showAtLocation(mView,Gravity.BOTTOM, 0, 0);
				//设置背景颜色变暗
				WindowManager.LayoutParams lp=mContext.getWindow().getAttributes();
				// Dims the host window to 70% opacity while the popup is open; only the dismiss
				// listener puts it back to 1.
				lp.alpha=0.7f;
				mContext.getWindow().setAttributes(lp);
				//监听关闭
				popupWindow.setOnDismissListener(() -> {
					WindowManager.LayoutParams lp1=mContext.getWindow().getAttributes();
					lp1.alpha=1f;
					mContext.getWindow().setAttributes(lp1);
				});
				break;
			case R.id.take_a_picture://拍照
				if (popupWindow!=null)
				popupWindow.dismiss();
				// Broadcasts here only when storage is already granted. When the permission dialog
				// has to be shown first, the grant callback sends the broadcast itself; argument 1
				// stands for camera and 2 for album.
				if (getExternalStorage(1)) {
					Intent intent = new Intent();
					intent.setAction("ACTION_LINKLIST");
					intent.putExtra("tab", "take_photo");
					getActivity().sendBroadcast(intent);
				}
			break;
			case R.id.select_image://我的相册
				if (popupWindow!=null)
				popupWindow.dismiss();
				if (getExternalStorage(2)) {
					Intent intent = new Intent();
					intent.setAction("ACTION_LINKLIST");
					intent.putExtra("tab", "choose_pictrue");
					getActivity().sendBroadcast(intent);
				}
			break;
			case R.id.cancle://取消
				if (popupWindow!=null)
				popupWindow.dismiss();
			break;
			case R.id.btn_install: //更多的安装选项
				Intent installActIntent = new Intent(mContext, InstallActivity.class);
				startActivity(installActIntent);
				break;
			case R.id.ll_personal:
				Intent persnalIntent=new Intent(mContext,MyInformationActivity.class);
				startActivity(persnalIntent);
				break;
			case R.id.ll_help:
				Intent infoIntent = new Intent(getContext(), NotifyDetailsActivity.class);
				infoIntent.putExtra("title", "帮助文档");
				infoIntent.putExtra("notifyUrl", "https://docs.example/help/453609");
				startActivity(infoIntent);
				break;
			case R.id.ll_feed_back:
				Intent feedBack = new Intent(mContext, FeedBankActivity.class);
				startActivity(feedBack);
				break;
			case R.id.ll_shara_app: //分享app
				showShareDialog();
				break;
			// These two ids belong to the rows of the dialog from showShareDialog; 0 and 1 become
			// the WeChat scene, chat session or timeline.
			case R.id.layout_wxhy: //微信联系人
				sendShare(0);
				break;
			case R.id.layout_pxq: //朋友圈
				sendShare(1);
				break;
			case R.id.ll_parameter: //参数设置
				Intent parameterIntent = new Intent(mContext, ParameterMainActivity.class);
				startActivity(parameterIntent);
				break;
		}

	}
	/**
	 * Holds the outcome of the latest storage check. On the dialog path the method returns before
	 * the user answers, so the callbacks handle the outcome themselves.
	 */
	private boolean externalStorage=false;
	//获取外部存储的动态权限
	private boolean getExternalStorage(int i){
		// Without the storage group granted, it shows the explanation dialog first and asks the
		// system only after the user agrees.
		if (!XXPermissions.isGranted(requireActivity(), Permission.Group.STORAGE)){
			StoragePermissionDialog dis = new StoragePermissionDialog(requireActivity());
			dis.show();
			dis.setCanceledOnTouchOutside(false);
			dis.setOnAgreeClickListener(()->{
				if (XXPermissions.isGranted(requireActivity(), Permission.Group.STORAGE)){
					externalStorage=true;
				}else {
					// In onGranted, i chooses the broadcast: 2 sends choose_pictrue and any other
					// value sends take_photo.
					XXPermissions.with(requireActivity()).permission(Permission.Group.STORAGE).request(new OnPermissionCallback() {
						@Override
						public void onGranted(List<String> permissions, boolean all) {
							externalStorage=true;
							if (i==2){
								Intent intent = new Intent();
								intent.setAction("ACTION_LINKLIST");
								intent.putExtra("tab", "choose_pictrue");
								getActivity().sendBroadcast(intent);
							}else {
								Intent intent = new Intent();
								intent.setAction("ACTION_LINKLIST");
								intent.putExtra("tab", "take_photo");
								getActivity().sendBroadcast(intent);
							}
						}
						@Override
						public void onDenied(List<String> permissions, boolean never) {
							// When the denial is permanent (never is true), the system will not
							// prompt again, so the app's permission settings page is opened;
							// either way a toast reports the denial.
							if (never) {
								externalStorage=false;
								XXPermissions.startPermissionActivity(requireActivity(),permissions);
							}else {
								externalStorage=false;
							}
							ToastUtils.showToast(requireActivity(),"相册权限被拒绝");
						}
					});
				}
			});

		}else {
			externalStorage=true;
		}
		return externalStorage;
	}

	/**
	 * getCamera follows the same dialog-then-request flow for the camera permission, and a grant
	 * always broadcasts take_photo.
	 */
	private boolean cameraStorage=false;
	//获取相机的动态权限
	private boolean getCamera(){
		if (!XXPermissions.isGranted(requireActivity(), Permission.CAMERA)){
			StoragePermissionDialog dis = new StoragePermissionDialog(requireActivity());
			dis.show();
			dis.setCanceledOnTouchOutside(false);
			dis.setOnAgreeClickListener(()->{
				if (XXPermissions.isGranted(requireActivity(), Permission.CAMERA)){
					cameraStorage=true;
				}else {
					XXPermissions.with(requireActivity()).permission(Permission.CAMERA).request(new OnPermissionCallback() {
						@Override
						public void onGranted(List<String> permissions, boolean all) {
							cameraStorage=true;
							Intent intent = new Intent();
							intent.setAction("ACTION_LINKLIST");
							intent.putExtra("tab", "take_photo");
							getActivity().sendBroadcast(intent);
						}
						@Override
						public void onDenied(List<String> permissions, boolean never) {
							if (never) {
								cameraStorage=false;
								XXPermissions.startPermissionActivity(requireActivity(),permissions);
							}else {
								cameraStorage=false;
							}
							ToastUtils.showToast(requireActivity(),"相机权限被拒绝");
						}
					});
				}
			});
		}else {
			cameraStorage=true;
		}
		return cameraStorage;
	}

	/**
	 * 分享应用到微信
	 *
	 * @param flag 0 微信联系人，1 朋友圈
	 */
	private void sendShare(int flag) {
		// Stops with a toast when WeChat is not installed, before any message is built.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(getContext(), "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = downloadnUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "邀请你使用超赞的物业移动办公APP";
		msg.description = "内部通知、行政审批、人资审批、项目审批、紧急事件上报，项目收入、物业费、项目欠收统计报表查看。";
		// The launcher icon is decoded and encoded as PNG to form the share thumbnail.
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		msg.thumbData = bmpToByteArray(thumb, true);
		msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is the type followed by the millisecond clock, so successive shares
		// get distinct ids unless they are sent within the same millisecond.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = flag;
		api.sendReq(req);
	}

	private String buildTransaction(final String type) {
		// A null type yields the bare millisecond count.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Compresses to PNG, where the quality value 100 has no effect because the format is lossless,
	 * optionally recycles the source, then returns the bytes. Closing a ByteArrayOutputStream does
	 * nothing, so the catch never fires in practice.
	 */
	public byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 显示需要分享app的弹窗
	 */
	private void showShareDialog() {
		// The dialog instance is not kept; its two rows route back to onClick's layout_wxhy and
		// layout_pxq cases.
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("分享应用到微信");
		View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_share, null);
		LinearLayout pengyouql = view.findViewById(R.id.layout_pxq);
		pengyouql.setOnClickListener(this);
		LinearLayout weixinhy = view.findViewById(R.id.layout_wxhy);
		weixinhy.setOnClickListener(this);
		builder.setView(view);
		builder.create().show();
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
