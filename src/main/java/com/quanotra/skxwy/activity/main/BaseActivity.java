/*
 * Base screen for the app's activities. It keeps screens in portrait and reloads the cached
 * session user from LitePal. On resume it turns a pending push payload from
 * VFunApplication.payloadData into a detail screen, and marks that message read with an HTTP post
 * whose reply comes back through onTextSuccess. It also provides progress dialogs that disable a
 * view while shown, typed view lookups, watermarking and saving of pictures, photo pick and crop
 * intents, and a background picture upload that reports through baseHandler before calling
 * endUpImg.
 */
package com.quanotra.skxwy.activity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.VFunApplication;
import com.quanotra.skxwy.activity.approve.ApproveDetailsActivity;
import com.quanotra.skxwy.activity.exam.ExamExplainActivity;
import com.quanotra.skxwy.activity.notify.NotifyDetailsActivity;
import com.quanotra.skxwy.activity.notify.QuestionnaireActivity;
import com.quanotra.skxwy.activity.service.ServiceDetailsActivity;
import com.quanotra.skxwy.activity.task.TaskDetailsActivity;
import com.quanotra.skxwy.adapter.UploadImageAdapter;
import com.quanotra.skxwy.entity.ApproveMsg;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.User;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientCallBack;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.view.dialog.ProgressWheelDialog;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.BusinessUtils;
import com.quanotra.skxwy.util.DateTimeHelper;
import com.quanotra.skxwy.util.DensityUtils;
import com.quanotra.skxwy.util.OSSUitls;
import com.quanotra.skxwy.util.ToastUtils;
import com.quanotra.skxwy.util.photo.ImageUtil;
import com.quanotra.skxwy.util.photo.WaterMask;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.litepal.crud.DataSupport;

/**
 * Implements HttpClientCallBack so that requests sent with a TextHandler carrying this activity
 * report back through onTextSuccess and onTextFailure, with the handler's tag telling the replies
 * apart.
 */
public class BaseActivity extends FragmentActivity implements HttpClientCallBack {

	/**
	 * Request code that pickPhoto passes to startActivityForResult; CUT_PHOTO below is the one
	 * startPhotoZoom passes, so onActivityResult can tell a picked image from a cropped one.
	 */
	public static final int SELECT_IMAGE_RESULT_CODE = 200;
	public static final int CUT_PHOTO = 333;
	public static final int REQUEST_CAMERA_CODE = 111;
	/**
	 * Tag on the mark-read post; onTextSuccess ignores replies that carry any other tag.
	 */
	private static final int SIGN_READ_MESSAGE_CODE = 100;
	/**
	 * Set by startPhotoZoom to the cache file the crop screen writes to, before that screen is
	 * started.
	 */
	public String cropImagPath;
	/**
	 * 微信SDK api（用应用的 Context：构造时 Activity 自身还没有 Context）
	 */
	private IWXAPI api = WXAPIFactory.createWXAPI(VFunApplication.getInstance(),
			"YOUR_WX_APP_ID", true);

	/**
	 * Request codes that a multi-request progress dialog waits for; dismissProgressDialog(int)
	 * collects answered codes in responseRequestcodeList and closes the dialog once both lists
	 * have the same size.
	 */
	private List<Integer> mRequestCodeList = new ArrayList<Integer>();
	private List<Integer> responseRequestcodeList = new ArrayList<>();
	private Toast toast = null;
	private String oldMsg = "";
	private long oneTime = 0;
	private long twoTime = 0;
	private Object obj;
	public boolean canChoosePhone = true;
	// 接收到图片上传成功的消息
	protected static final int REFRESH_IMG_WHAT = 1;
	public UploadImageAdapter imageAdapter;
	public boolean imgUpSuccess = true;// 默认图片上传成功，如有失败，会临时变为false，用于处理重传
	/**
	 * Paths shown by imageAdapter; the REFRESH_IMG_WHAT case keeps a "000000" entry at the end
	 * unless the list already holds six entries.
	 */
	public ArrayList<String> dataList = new ArrayList<>();
	/**
	 * Local paths that BaseImgThread uploads; its "000000" entry is removed before upload and put
	 * back by message 0 on failure, while baseNetList receives the list the upload call returns
	 * and is cleared at the start of each upload.
	 */
	public List<String> baseImgList = new ArrayList<>();
	public List<String> baseNetList = new ArrayList<>();
	public String mImagePath;
	public boolean isWelcome = false;
	public View no_content_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 竖屏固定
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			// Any requested orientation other than landscape is replaced by portrait, so only
			// screens that ask for landscape keep it.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// 1.获取并检查当前Activity的启动Mode
		Intent intent = getIntent();
		int flags = intent.getFlags();
		// 如果应用中已存在实例则finish掉
		if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			// FLAG_ACTIVITY_BROUGHT_TO_FRONT marks a launch onto an instance already in the task,
			// so this duplicate closes at once; super.onCreate still runs first because the
			// framework throws if an Activity returns from onCreate without calling it.
			super.onCreate(savedInstanceState);
			finish();
			return;
		}
		super.onCreate(savedInstanceState);
		// The last User row stored with LitePal becomes the cached session user; it is null when
		// no row exists, and later code checks for that before reading the token.
		APPCache.user = DataSupport.findLast(User.class);
	}

	@Override
	protected void onStart() {
		// The same reload runs on every start, so the cached user comes back after the process was
		// killed and the activity restored.
		super.onStart();
		// 现场数据恢复处理
		APPCache.user = DataSupport.findLast(User.class);
	}

	/**
	 * Hides the R.id.no_content view when the layout has one and sets its text only when mess is
	 * non-empty; an empty or null mess keeps the layout's own text.
	 */
	public void setNoContentView(String mess) {
		no_content_view = (View) findViewById(R.id.no_content);
		TextView tv_no_content = $TextView(R.id.tv_no_content);
		if (no_content_view != null) {
			no_content_view.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(mess)) {
				tv_no_content.setText(mess);
			}
		}

	}

	public void showDatePickerDialog(Activity activity, final TextView tv,
			Calendar calendar) {

		DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year,
										  int month, int dayOfMonth) {
						// DatePicker months start at 0, hence the +1: January arrives as month 0
						// and is written as 1. The string is then parsed and formatted again with
						// the yyyy-MM-dd pattern before it reaches the TextView.
						String str = year + "-" + (month + 1) + "-" + dayOfMonth;
						Date date = DateTimeHelper.formatString(str, "yyyy-MM-dd");
						String jsonDateString = DateTimeHelper.formatDate(date, "yyyy-MM-dd");
						tv.setText(jsonDateString);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// A push that came while no home screen was attached opens when a screen shows.
		if (VFunApplication.payloadData.length() > 0) {
			getuiMessage(VFunApplication.payloadData.toString());
		}
	}

	/**
	 * The shared buffer is emptied before parsing, so each payload is handled once. The JSON is
	 * read as an ApproveMsg, and its scene type picks the detail screen, each given the message's
	 * business id as an extra.
	 */
	private void getuiMessage(String msg) {

		VFunApplication.payloadData.setLength(0);
		if (!TextUtils.isEmpty(msg)) {
			Gson g = new Gson();
			ApproveMsg appMsg = g.fromJson(msg,
					new TypeToken<ApproveMsg>() {
					}.getType());
			if ("WorkFlowToDo".equals(appMsg.getSceneType())
					|| "WorkFlowEnd".equals(appMsg.getSceneType())
					|| "WorkFlowCc".equals(appMsg.getSceneType())) {// 审批
				Intent intent = new Intent(BaseActivity.this,
						ApproveDetailsActivity.class);
				intent.putExtra("queryType", appMsg.getSceneType());
				intent.putExtra("message", appMsg.getInstName());
				intent.putExtra("taskId", appMsg.getMsgBusiId());
				startActivity(intent);
			} else if ("OaNotifyQues".equals(appMsg.getSceneType())) {// 问卷
				Intent intent = new Intent(BaseActivity.this,
						QuestionnaireActivity.class);
				intent.putExtra("notifyId", appMsg.getMsgBusiId());
				intent.putExtra("time", appMsg.getArriveDate());
				startActivity(intent);
			} else if ("CustNotifyPublish".equals(appMsg.getSceneType())) {// 客户通知
				Intent intent = new Intent(BaseActivity.this,
						NotifyDetailsActivity.class);
				intent.putExtra("notifyId", appMsg.getMsgBusiId());
				intent.putExtra("notifyType", "custNotify");
				intent.putExtra("notifyUrl", appMsg.getMsgUrl());
				startActivity(intent);
			} else if ("OaNotify".equals(appMsg.getSceneType())) {// 员工通知
				Intent intent = new Intent(BaseActivity.this,
						NotifyDetailsActivity.class);
				intent.putExtra("notifyId", appMsg.getMsgBusiId());
				// Joins with '&', so the notify URL is expected to already carry a query string.
				// Reads the token from APPCache.user when one is cached.
				intent.putExtra("notifyUrl", APPCache.user == null ? appMsg.getMsgUrl()
						: appMsg.getMsgUrl() + "&token="
						+ APPCache.user.getTokenId() + "&channel=ANDR");
				startActivity(intent);
			} else if ("PubTaskDeadlineMsg".equals(appMsg.getSceneType())
					|| "PubTaskSubmit".equals(appMsg.getSceneType())
					|| "PubTaskRevoke".equals(appMsg.getSceneType())
					|| "PubTaskAppoint".equals(appMsg.getSceneType())
					|| "PubTaskFinish".equals(appMsg.getSceneType())) {// 任务
				Intent intent = new Intent(BaseActivity.this,
						TaskDetailsActivity.class);
				intent.putExtra("taskId", appMsg.getMsgBusiId());
				startActivity(intent);
			} else if ("SrFinish".equals(appMsg.getSceneType())
					|| "SrOverrule".equals(appMsg.getSceneType())
					|| "SrHandler".equals(appMsg.getSceneType())
					|| "StaffSrMsg".equals(appMsg.getSceneType())
					|| "SrComplaintUp".equals(appMsg.getSceneType())
					|| "PraiseReport".equals(appMsg.getSceneType())
					|| "ServiceRemarkMsg".equals(appMsg.getSceneType())) {// 客户服务
				Intent intent = new Intent(BaseActivity.this,
						ServiceDetailsActivity.class);
				intent.putExtra("orderId", appMsg.getMsgBusiId());
				startActivity(intent);
			} else if ("OaNotifyTest".equals(appMsg.getSceneType())) {// 考试
				Intent intent = new Intent(BaseActivity.this,
						ExamExplainActivity.class);
				intent.putExtra("notifyId", appMsg.getMsgBusiId());
				startActivity(intent);
			}

			// This list holds the same nineteen scene types as the branches above, so any message
			// that opened a screen is marked read at once; any other type shows its push text in a
			// dialog and is marked read only when the user taps 已读.
			if ("OaNotifyQues".equals(appMsg.getSceneType())
					|| "WorkFlowToDo".equals(appMsg.getSceneType())
					|| "CustNotifyPublish".equals(appMsg.getSceneType())
					|| "OaNotify".equals(appMsg.getSceneType())
					|| "PubTaskDeadlineMsg".equals(appMsg.getSceneType())
					|| "PubTaskSubmit".equals(appMsg.getSceneType())
					|| "PubTaskRevoke".equals(appMsg.getSceneType())
					|| "PubTaskAppoint".equals(appMsg.getSceneType())
					|| "PubTaskFinish".equals(appMsg.getSceneType())
					|| "SrFinish".equals(appMsg.getSceneType())
					|| "SrOverrule".equals(appMsg.getSceneType())
					|| "SrHandler".equals(appMsg.getSceneType())
					|| "StaffSrMsg".equals(appMsg.getSceneType())
					|| "SrComplaintUp".equals(appMsg.getSceneType())
					|| "PraiseReport".equals(appMsg.getSceneType())
					|| "ServiceRemarkMsg".equals(appMsg.getSceneType())
					|| "WorkFlowEnd".equals(appMsg.getSceneType())
					|| "WorkFlowCc".equals(appMsg.getSceneType())
					|| "OaNotifyTest".equals(appMsg.getSceneType())) {
				// A message without an id is never marked read.
				if (!TextUtils.isEmpty(appMsg.getMsgId())) {
					signReadRequest(appMsg.getMsgId());
				}
			} else {
				showReadDialog(appMsg.getMsgId(), appMsg.getPushContent());
			}
		}

	}

	@Override
	public void onTextSuccess(int tag, Header[] headers, String json) {
		Gson g = new Gson();
		ResultList list = g.fromJson(json, new TypeToken<ResultList<?>>() {
		}.getType());
		if (tag == SIGN_READ_MESSAGE_CODE) {
			if (list.getResultCode() == 1) {
				Intent broadIntent = new Intent();
				broadIntent.setAction("GETUI_MESSAGE");
				broadIntent.putExtra("tab", "message");
				sendBroadcast(broadIntent);
			} else if (-3 == list.getResultCode()) {
				this.showShortToast("当前账号失效，请重新登录！！");
				BusinessUtils.userOut();
				Intent i = new Intent(this, PasswordLoginActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				finish();
			} else {
				this.showShortToast(list.getResultMsg());
			}
		}
	}

	private void showReadDialog(final String messageId, String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("消息内容");
		builder.setMessage(content);

		builder.setPositiveButton("已读", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!TextUtils.isEmpty(messageId)) {
					signReadRequest(messageId);
				}
			}
		});

		builder.create().show();
	}

	private void signReadRequest(String messageId) {

		// The token comes from the cached user, so with no user cached no request is sent and
		// nothing reports back.
		if (APPCache.user != null) {
			RequestParams params = HttpClientUtils
					.getBaseRequestParams(BaseActivity.this);
			params.put("tokenId", APPCache.user.getTokenId());
			params.put("simpleParam", messageId);
			// 异步请求
			HttpClientUtils
					.newClient()
					.post("https://www.service.example/rest/wy/message/markMsgReaded", params,
							new TextHandler(SIGN_READ_MESSAGE_CODE, this));
		}
	}

	@Override
	protected void onPause() {

		super.onPause();

	}

	@Override
	public void onTextFailure(int statusCode, Header[] headers, String response,
			Throwable throwable) {
		dismissProgressDialog();
	}

	/**
	 * Returns false when the text fails to parse, parses to null, or carries code -3, -2 or -1,
	 * and true for every other code. For -3 it broadcasts ACTION_LINKLIST with tab "close" and
	 * finishes this activity; for -2 and -1 it toasts the server message. Example: code 1 gives
	 * true, while code -2 gives false plus a toast.
	 */
	public Boolean httpRequest(Gson g, String str) {
		ResultList list;
		try {
			list = g.fromJson(str,
					new TypeToken<ResultList<?>>() {
					}.getType());
		} catch (Exception e) {
			return false;
		}
		if (list == null) {
			return false;
		}
		if (-3 == list.getResultCode()) {
			Intent broadIntent = new Intent("ACTION_LINKLIST");
			broadIntent.putExtra("tab", "close");
			sendBroadcast(broadIntent);
			finish();

			return false;

		} else if (-2 == list.getResultCode()
				|| -1 == list.getResultCode()) {
			showShortToast(list.getResultMsg());
			return false;
		} else {
			return true;
		}
	}

	protected void showShortToast(String text) {
		ToastUtils.showToast(this, text);
	}

	protected void showShortToast(int resId) {
		ToastUtils.showToast(this, getString(resId));
	}

	/**
	 * The typed lookups below return null when the id is not found or the view is not of the
	 * requested type, instead of throwing on the cast. Because Button and EditText extend
	 * TextView, $TextView also returns those.
	 */
	protected View $(int resid) {
		return (View) findViewById(resid);
	}

	protected View $(View root, int resid) {
		return (View) root.findViewById(resid);
	}

	protected TextView $TextView(int resid) {
		View v = $(resid);
		if (v instanceof TextView) {
			return (TextView) v;
		}
		return null;
	}

	protected TextView $TextView(View root, int resid) {
		View v = $(root, resid);
		if (v instanceof TextView) {
			return (TextView) v;
		}
		return null;
	}

	protected EditText $EditText(int resid) {
		View v = $(resid);
		if (v instanceof EditText) {
			return (EditText) v;
		}
		return null;
	}

	protected EditText $EditText(View root, int resid) {
		View v = $(root, resid);
		if (v instanceof EditText) {
			return (EditText) v;
		}
		return null;
	}

	protected ImageView $ImageView(int resid) {
		View v = $(resid);
		if (v instanceof ImageView) {
			return (ImageView) v;
		}
		return null;
	}

	protected ImageView $ImageView(View root, int resid) {
		View v = $(root, resid);
		if (v instanceof ImageView) {
			return (ImageView) v;
		}
		return null;
	}

	protected Button $Button(int resid) {
		View v = $(resid);
		if (v instanceof Button) {
			return (Button) v;
		}
		return null;
	}

	protected Button $Button(View root, int resid) {
		View v = $(root, resid);
		if (v instanceof Button) {
			return (Button) v;
		}
		return null;
	}

	protected RelativeLayout $RelativeLayout(int resid) {
		View v = $(resid);
		if (v instanceof RelativeLayout) {
			return (RelativeLayout) v;
		}
		return null;
	}

	protected RelativeLayout $RelativeLayout(View root, int resid) {
		View v = $(root, resid);
		if (v instanceof RelativeLayout) {
			return (RelativeLayout) v;
		}
		return null;
	}

	protected LinearLayout $LinearLayout(int resid) {
		View v = $(resid);
		if (v instanceof LinearLayout) {
			return (LinearLayout) v;
		}
		return null;
	}

	protected LinearLayout $LinearLayout(View root, int resid) {
		View v = $(root, resid);
		if (v instanceof LinearLayout) {
			return (LinearLayout) v;
		}
		return null;
	}

	protected ViewPager $ViewPager(int resid) {
		View v = $(resid);
		if (v instanceof ViewPager) {
			return (ViewPager) v;
		}
		return null;
	}

	protected CheckBox $CheckBox(int resid) {
		View v = $(resid);
		if (v instanceof CheckBox) {
			return (CheckBox) v;
		}
		return null;
	}

	protected ListView $ListView(int resid) {
		View v = $(resid);
		if (v instanceof ListView) {
			return (ListView) v;
		}
		return null;
	}

	/**
	 * Holds only the dialog from the latest show call; each show creates a new one, so a second
	 * show before a dismiss leaves the first dialog out of reach of dismissProgressDialog.
	 */
	private ProgressWheelDialog mProgressWheelDialog;

	/**
	 * View made unclickable while the dialog shows, so repeated taps cannot start another request;
	 * it is re-enabled on cancel or dismiss.
	 */
	private View mView;

	/**
	 * On cancel the view is re-enabled but kept in mView; the next dismissProgressDialog clears
	 * it.
	 */
	private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			if (mView != null) {
				mView.setClickable(true);
			}
		}
	};

	/**
	 * view must not be null, since it is disabled before the dialog opens.
	 */
	public void showProgressDialog(View view, String textStr) {
		mView = view;
		mView.setClickable(false);
		mProgressWheelDialog = new ProgressWheelDialog(this);
		mProgressWheelDialog.show();
		mProgressWheelDialog.setTitleText(textStr);
		mProgressWheelDialog.setOnCancelListener(mCancelListener);
	}
	
	/**
	 * mCancelable is unboxed by setCancelable, so it must not be null.
	 */
	public void showProgressDialog(View view, String textStr,Boolean mCancelable) {
		mView = view;
		mView.setClickable(false);
		mProgressWheelDialog = new ProgressWheelDialog(this);
		mProgressWheelDialog.show();
		mProgressWheelDialog.setTitleText(textStr);
		mProgressWheelDialog.setCancelable(mCancelable);
		mProgressWheelDialog.setOnCancelListener(mCancelListener);
	}

	public void showProgressDialog(View view, int resId) {
		mView = view;
		mView.setClickable(false);
		mProgressWheelDialog = new ProgressWheelDialog(this);
		mProgressWheelDialog.show();
		mProgressWheelDialog.setTitleText(resId);
		mProgressWheelDialog.setOnCancelListener(mCancelListener);
	}

	/**
	 * The list is stored by reference, not copied, so clearing it in dismissProgressDialog(int)
	 * also clears the caller's list. Example: with codes [1, 2], dismissProgressDialog(1) leaves
	 * sizes 2 and 1; dismissProgressDialog(2) makes both 2, and the dialog closes.
	 */
	public void showProgressDialog(View view, String textStr,
			List<Integer> mRequestCodeList) {
		mView = view;
		mView.setClickable(false);
		this.mRequestCodeList = mRequestCodeList;
		mProgressWheelDialog = new ProgressWheelDialog(this);
		mProgressWheelDialog.show();
		mProgressWheelDialog.setTitleText(textStr);
		mProgressWheelDialog.setOnCancelListener(mCancelListener);
	}

	/**
	 * Variants without a view leave mView alone and attach no cancel listener; this one is
	 * cancelable, while the int variant keeps the dialog's default.
	 */
	public void showProgressDialog(String textStr) {
		mProgressWheelDialog = new ProgressWheelDialog(this);
		mProgressWheelDialog.show();
		mProgressWheelDialog.setTitleText(textStr);
		mProgressWheelDialog.setCancelable(true);
	}
	
	public void showProgressDialog(String textStr,Boolean mCancelable) {
		mProgressWheelDialog = new ProgressWheelDialog(this);
		mProgressWheelDialog.show();
		mProgressWheelDialog.setTitleText(textStr);
		mProgressWheelDialog.setCancelable(mCancelable);
	}

	public void showProgressDialog(int resId) {
		mProgressWheelDialog = new ProgressWheelDialog(this);
		mProgressWheelDialog.show();
		mProgressWheelDialog.setTitleText(resId);
	}

	public void dismissProgressDialog() {
		if (mProgressWheelDialog != null)
			mProgressWheelDialog.dismiss();
		if (mView != null) {
			mView.setClickable(true);
			mView = null;
		}
	}

	/**
	 * The view is re-enabled at the first answer, even while other codes are pending. A code
	 * answered twice counts once, because it is added only when not already present.
	 */
	public void dismissProgressDialog(int requestcode) {
		if (mView != null) {
			mView.setClickable(true);
			mView = null;
		}
		if (responseRequestcodeList.isEmpty()) {
			responseRequestcodeList.add(requestcode);
		} else {
			if (!responseRequestcodeList.contains(requestcode)) {
				responseRequestcodeList.add(requestcode);
			}
		}
		if (mRequestCodeList.size() == responseRequestcodeList.size()) {
			mRequestCodeList.clear();
			responseRequestcodeList.clear();
			mProgressWheelDialog.dismiss();
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * constructs the activity, the main thread; worker threads post here to touch views.
	 */
	public Handler baseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_IMG_WHAT:
				dismissProgressDialog();
				String imgPath = (String) msg.obj;
				// Example: [a, "000000"] plus b becomes [a, "000000", b], then [a, b] once the
				// marker is removed, then [a, b, "000000"]. When the sixth path arrives, the
				// marker stays off.
				dataList.add(imgPath);
				if (dataList.contains("000000")) {
					dataList.remove("000000");
				}
				if (dataList.size() != 6) {
					dataList.add("000000");
				}
				// 通知更新界面图片
				if (imageAdapter != null) {
					imageAdapter.update(dataList);
				}
				break;
			// Message 0 comes from BaseImgThread once its upload call returns. On failure the flag
			// is reset for the next attempt, and the placeholder is put back, unless six pictures
			// fill the grid, so the list can be edited again.
			case 0:
				if (imgUpSuccess) {
					endUpImg();
				} else {
					dismissProgressDialog();
					Toast.makeText(getApplication(), "上传失败", Toast.LENGTH_SHORT).show();
					imgUpSuccess = true;
					if (!baseImgList.contains("000000") && baseImgList.size() < 6) {
						baseImgList.add("000000");
					}
				}

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Watermarks the file at path with the current time on a worker thread, then posts
	 * REFRESH_IMG_WHAT with the path. The message is posted even when no bitmap could be read, so
	 * the path is still listed without a mark. An empty path returns before the progress dialog
	 * opens.
	 */
	public void setImageTime(final Context context, final String path,
			List<String> list, UploadImageAdapter adapter) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		showProgressDialog("");
		new Thread(new Runnable() {

			@Override
			public void run() {
				WaterMask.WaterMaskParam param = new WaterMask.WaterMaskParam();
				Date date = new Date();
				String time = DateTimeHelper.formatDate(date, "yyyy-MM-dd HH:mm");
				param.txt.add(time);
				Bitmap bitmap = ImageUtil.getBitmap(path);
				if (bitmap != null) {
					WaterMask.draw(context, bitmap, path, param);
				}
				Message msg = new Message();
				msg.what = REFRESH_IMG_WHAT;
				msg.obj = path;
				baseHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 添加水印
	 *
	 * @param context
	 * @param path
	 * @return
	 */
	public String drawTextToBitmap(Context context, String path) {
		// Runs on the calling thread. The decoded bitmap is copied into a mutable one because a
		// Canvas can only draw into a mutable bitmap; the time text is then drawn near the lower
		// right corner, and the result overwrites the file at path.
		float scale = context.getResources().getDisplayMetrics().density;// 获得手机的像素密度
		Bitmap bitmap = BitmapFactory.decodeFile(path);// 转化成bitmap图片
		Bitmap.Config bitmapConfig = bitmap.getConfig();// 获取图片原来的配置
		if (bitmapConfig == null) {
			bitmapConfig = Bitmap.Config.ARGB_8888;
		}
		bitmap = bitmap.copy(bitmapConfig, true);// 复制出可修改的图片
		Canvas canvas = new Canvas(bitmap);// 新建画布
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);// 设置抗锯齿
		paint.setColor(Color.rgb(61, 61, 61));// 设置颜色
		paint.setTextSize(DensityUtils.dip2px(this, 50));// 设置字体大小
		paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);// 设置阴影
		paint.setColor(Color.WHITE);// 给画笔设置一个颜色
		// 在canvas位图上画上text，distance,y轴距离
		String time = DateTimeHelper.formatDate(new Date(), "yyyy-MM-dd HH:mm");
		Rect bounds = new Rect();
		paint.getTextBounds(time, 0, time.length(), bounds);// rect盒子,设置字体外包框
		// 测量文本内容的长度
		float length = paint.measureText(time, 0, time.length());
		// The text ends 30 px from the right edge: for a 1080 px wide image and 400 px of text, x
		// is 650. Its baseline sits the text height plus 20 px above the bottom.
		canvas.drawText(time, (int) (bitmap.getWidth() - length - 30),
				bitmap.getHeight() - bounds.height() - 20, paint);// 将水印文字画到canvas上
		return saveFile(bitmap, path);
	}

	/**
	 * 保存画好的图片
	 *
	 * @param bm
	 * @param url
	 * @return
	 */
	public String saveFile(Bitmap bm, String url) {
		// Writes JPEG at quality 80 over url and returns url whether or not the write succeeded;
		// IO errors are only printed.
		try {
			File dirfile = new File(url);

			if (!dirfile.exists()) {
				dirfile.mkdir();

			}
			File myCaptureFile = new File(url);

			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(myCaptureFile));

			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);

			bos.flush();

			bos.close();

		} catch (IOException e) {

			e.printStackTrace();

		}

		return url;
	}

	/**
	 * The chosen image arrives in onActivityResult under SELECT_IMAGE_RESULT_CODE.
	 */
	public void pickPhoto() {
		Intent intent;
		intent = new Intent(Intent.ACTION_PICK);

		intent.setType("image/*");

		startActivityForResult(intent, SELECT_IMAGE_RESULT_CODE);
	}

	/**
	 * Starts a square crop of imagePath to 300 by 300 px, written to cropImagPath, with the result
	 * coming back under CUT_PHOTO. From Android N on, the input is shared through the FileProvider
	 * with a read grant, since handing a file URI to another app there throws
	 * FileUriExposedException.
	 */
	public void startPhotoZoom(String imagePath) {
		File outputImage = new File(imagePath);
		if (!outputImage.getParentFile().exists()) {
			outputImage.getParentFile().mkdirs();
		}
		SimpleDateFormat tempdf = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.CHINA);

		// Named by time to the second, so two crops started within one second share a file.
		String newimagePath = "/" + tempdf.format(new Date()) + ".jpg";
		cropImagPath = getExternalCacheDir().getAbsolutePath() + newimagePath;
		Intent intent = new Intent("com.android.camera.action.CROP");
		Uri iamgeUrl;
		Uri imageOutPutUrl;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			iamgeUrl = FileProvider.getUriForFile(this,
					"com.quanotra.skxwy.fileprovider", outputImage);
			imageOutPutUrl = Uri.fromFile(new File(cropImagPath));
		} else {
			iamgeUrl = Uri.fromFile(outputImage);
			imageOutPutUrl = Uri.fromFile(new File(cropImagPath));
		}
		intent.setDataAndType(iamgeUrl, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageOutPutUrl);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, CUT_PHOTO);
	}

	/**
	 * Writes the bitmap at JPEG quality 100 into vfunImage under external storage, named by the
	 * current milliseconds, registers it with MediaStore, asks the media scanner to rescan and
	 * returns a file URI. Write errors are only printed, and the later steps still run.
	 */
	public Uri saveImageToPhoto(Bitmap mBitmap) {

		File file = new File(Environment.getExternalStorageDirectory(),
				"vfunImage");
		if (!file.exists()) {
			file.mkdir();
		}

		String fileName = System.currentTimeMillis() + ".jpg";
		File file2 = new File(file, fileName);
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(file2);
			// 格式为 JPEG，100表示不压缩
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 其次把文件插入到系统图库
		try {
			MediaStore.Images.Media.insertImage(getContentResolver(),
					file2.getAbsolutePath(), fileName, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// 最后通知图库更新
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://" + Environment.getExternalStorageDirectory())));

		return Uri.fromFile(file2);
	}

	/**
	 * Same steps as saveImageToPhoto, but it returns the saved file's path string instead of a
	 * URI.
	 */
	public String saveImageToPhoto1(Bitmap mBitmap) {

		File file = new File(Environment.getExternalStorageDirectory(),
				"vfunImage");
		if (!file.exists()) {
			file.mkdir();
		}

		String fileName = System.currentTimeMillis() + ".jpg";
		File file2 = new File(file, fileName);
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(file2);
			// 格式为 JPEG，100表示不压缩
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// 其次把文件插入到系统图库
		try {
			MediaStore.Images.Media.insertImage(getContentResolver(),
					file2.getAbsolutePath(), fileName, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// 最后通知图库更新
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://" + Environment.getExternalStorageDirectory())));

		return file2.toString();
	}

	long exitTime = 0;

	/**
	 * Finishes the given activity only when the previous press came at most 2000 ms earlier;
	 * otherwise it toasts and records the time. Example: a press at 10000 ms toasts, a press at
	 * 11500 finishes, and a press at 12500 instead would toast again and restart the window. Since
	 * exitTime starts at 0, the first press always toasts.
	 */
	public void onBackPressedPopOther(Activity activity) {
		long currentTimeMillis = System.currentTimeMillis();
		if ((currentTimeMillis - exitTime) > 2000) {
			showShortToast("再按一次退出");
			exitTime = currentTimeMillis;
		} else {
			activity.finish();
		}
	}

	/**
	 * Its run removes the "000000" entry, clears baseNetList, and calls OSSUitls.asyncUploadFiles
	 * with this as callback and the first entry of addressArr. It appends the returned names to
	 * baseNetList, then sends message 0 to baseHandler. onFailure clears imgUpSuccess, which case
	 * 0 reads to choose between endUpImg and a failure toast.
	 */
	public class BaseImgThread extends Thread implements OSSUitls.OSSUploadCallback {
		private Context context;

		public BaseImgThread(Context context) {
			this.context = context;
		}

		@Override
		public void run() {
			super.run();
			if (baseImgList.contains("000000")) {
				baseImgList.remove("000000");
			}
			baseNetList.clear();
			List<String> netList = OSSUitls.asyncUploadFiles(this, baseImgList,
					OSSUitls.addressArr[0]);
			if (netList != null) {

				baseNetList.addAll(netList);
			}
			baseHandler.sendEmptyMessage(0);
		}

		@Override
		public void onProgress(PutObjectRequest request, long currentSize,
				long totalSize) {

		}

		@Override
		public void onSuccess(PutObjectRequest request, PutObjectResult result) {

		}

		@Override
		public void onFailure(PutObjectRequest request,
				ClientException clientException, ServiceException serviceException) {
			imgUpSuccess = false;
		}
	}

	/**
	 * Checks for an active network first. With none, it toasts and dismisses any progress dialog;
	 * otherwise it opens a progress dialog and starts BaseImgThread.
	 */
	public void startUpImage() {
		boolean netState = false;
		// 检查网络再操作
		ConnectivityManager conn = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo net = conn.getActiveNetworkInfo();
		if (net != null && net.isAvailable()) {
			netState = true;
		} else {
			netState = false;
		}
		if (netState) {
			showProgressDialog("");
			BaseImgThread runnable = new BaseImgThread(BaseActivity.this);
			runnable.start();
		} else {
			showShortToast("当前无可用网络");
			dismissProgressDialog();
		}
	}

	/**
	 * 图片上传完成处理，子类实现
	 */
	public void endUpImg() {

	}
}
