/*
 * Settings screen that routes title-bar and row clicks to password change, the about page, a
 * version check, cache clearing, logout and account unsubscription. The version check and logout
 * post through TextHandler back into this activity's onTextSuccess/onTextFailure, told apart by
 * the request-type constants; unsubscription uses its own inline callback instead. A newer server
 * version opens a confirm dialog that sends message 200 to the handler, which records an
 * "isUpdating" preference and, on Wi-Fi, shows a progress dialog and downloads an APK to external
 * storage. The APK is installed only when its package name and signatures match the running app.
 */
package com.quanotra.skxwy.activity.main;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.entity.ResultEntity;
import com.quanotra.skxwy.entity.Simpleness;
import com.quanotra.skxwy.entity.User;
import com.quanotra.skxwy.entity.VersionBy;
import com.quanotra.skxwy.framework.httpclient.AsyncHttpClient;
import com.quanotra.skxwy.framework.httpclient.RangeFileAsyncHttpResponseHandler;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientCallBack;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.APPUtils;
import com.quanotra.skxwy.util.BusinessUtils;
import com.quanotra.skxwy.util.DataCleanManager;
import com.quanotra.skxwy.util.ToastUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Arrays;

import org.litepal.crud.DataSupport;

public class InstallActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Request-type codes passed to TextHandler and switched on in onTextSuccess; the unsubscribe
	 * request reuses LOGOUT_CODE but reports to a separate callback.
	 */
	private final static int LOGOUT_CODE = 1;
	private final static int CHEKED_VERSION_CODE = 2;
	private final static int UPDATE_APPLY_REQUESTCODE = 3;
		
	private TextView tv_cache,tv_version;
	/**
	 * Fixed download target, reused by getFileFromServer and by the existence check after
	 * download.
	 */
	private String strFile = Environment.getExternalStorageDirectory().getPath() + "/property.apk";
	// 加载条
	private ProgressDialog proDialog;
	//数据存储
	private SharedPreferences sp;
	/**
	 * Shared by the handler and the download callbacks; each write is followed by commit, which
	 * saves synchronously.
	 */
	private SharedPreferences.Editor editor;

	/**
	 * Filled from the server response before the comparison with the local version code.
	 */
	private Double serverVersion = 0.0;
	/**
	 * Address passed to the download GET in getFileFromServer.
	 */
	private String updateUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_install);
		// Private preferences file holding the isUpdating flag written around a download.
		sp = getSharedPreferences("communityVersion", Context.MODE_PRIVATE);
		editor = sp.edit();
		initView();
	}

	private void initView() {
		TextView titleCenter_tv = (TextView) findViewById(R.id.id_title_center);
		titleCenter_tv.setText("设置");

		ImageButton titleLeft_btn = (ImageButton) findViewById(R.id.btn_title_left);
		titleLeft_btn.setVisibility(View.VISIBLE);

		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		$RelativeLayout(R.id.ll_update_password).setOnClickListener(this);
		$RelativeLayout(R.id.ll_update_version).setOnClickListener(this);
		$RelativeLayout(R.id.ll_cache_remove).setOnClickListener(this);
		$RelativeLayout(R.id.rl_about).setOnClickListener(this);

		$Button(R.id.btn_logout).setOnClickListener(this);
		$Button(R.id.btn_sign_out_account).setOnClickListener(this);
		//获取当前版本信息
		String version = APPUtils.getVersionName(this);
		tv_version = $TextView(R.id.tv_version);
		tv_version.setText("V"+version);
		// Fills the cache label at startup; the cache-clear click later relies on this label being
		// non-empty.
		changeTextCacheSize();
	}

	// 退出登录执行业务。
	private void userOut() {
		// The spinner is closed in onTextSuccess or onTextFailure once the LOGOUT_CODE response
		// arrives.
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId", APPCache.user.getTokenId());
		AsyncHttpClient client = HttpClientUtils.newClient();
		client.post("https://www.app.example/rest/wy/user/logout", params,
				new TextHandler(LOGOUT_CODE, InstallActivity.this));
	}

	@Override
	public void onTextFailure(int requestType, Header[] headers, String json, Throwable throwable) {
		super.onTextFailure(requestType, headers, json, throwable);
		dismissProgressDialog();
		showShortToast("请求失败");
	}

	/**
	 * The progress dialog is dismissed before the switch, so it closes for every request type;
	 * codes other than the two cases are otherwise ignored.
	 */
	@Override
	public void onTextSuccess(int requestType, Header[] headers, String json) {
		super.onTextSuccess(requestType, headers, json);
		// 隐藏进度条。
		dismissProgressDialog();
		switch (requestType) {
		case LOGOUT_CODE:
			Gson gson = new Gson();
			// Parsed but not inspected, so logout proceeds whatever result code the server
			// returns.
			ResultEntity<User> resultEntity = gson.fromJson(json, new TypeToken<ResultEntity<User>>() {
			}.getType());
			// 清空用户信息。清除用户登录信息
			BusinessUtils.userOut();

			//清空抄表业务针对房屋的水电抄表数据是否已提交的标志
			Simpleness simpleness = DataSupport.findLast(Simpleness.class);
			// Clearing the flag means the next logout click will not show the unsaved-data
			// warning.
			simpleness.setIsChange("");
			simpleness.update(simpleness.getId());
			Intent intent2Login = new Intent(InstallActivity.this, PasswordLoginActivity.class);
			// NEW_TASK plus CLEAR_TASK empties the back stack, so Back cannot return to screens
			// opened while signed in.
			intent2Login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent2Login);
			finish();
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Removes every notification this app currently shows.
			notificationManager.cancelAll();
			break;
		case CHEKED_VERSION_CODE:
			Gson gson1 = new Gson();
			ResultEntity<VersionBy> resultEntity1 = gson1.fromJson(json, new TypeToken<ResultEntity<VersionBy>>() {
			}.getType());

			if(resultEntity1.getResultCode() == 1){
				VersionBy versionBy = resultEntity1.getResultEntity();
				// 比较版本
				int currentVersion = APPUtils.getVersionCode(InstallActivity.this);
				serverVersion = Double.valueOf(versionBy.getVersion());
				if (serverVersion > currentVersion ) {
					showUpdateVersionDialog();
				} else {
					showShortToast("暂无新版本更新!");
				}
			}else{
				// Code -3 broadcasts ACTION_LINKLIST with tab=close and closes this screen; any
				// other non-1 code just shows the server message.
				if(resultEntity1.getResultCode() == -3){
					Intent in = new Intent("ACTION_LINKLIST");
					in.putExtra("tab", "close");
					sendBroadcast(in);
					finish();
				}else{
					showShortToast(resultEntity1.getResultMsg());
				}
			}
			break;
		}
	}

	// 通过Handler刷新UI。
	private Handler handler = new Handler() {
		// The Handler is created with the activity on the main thread, so this runs on the UI
		// thread and can build dialogs.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 200) {
				// The flag is stored before the network check, so it is set even when the download
				// does not start.
				editor.putBoolean("isUpdating",true);
				editor.commit();

				// When not on Wi-Fi the handler does nothing further and no download begins.
				if(isWifi(InstallActivity.this)){
					// 如果是wifi,默认显示下载界面。
					proDialog = new ProgressDialog(InstallActivity.this);
					proDialog.setTitle("应用更新");
					proDialog.setMessage("努力下载中...");
					proDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					proDialog.setMax(100);
					proDialog.setProgress(0);
					//进度条不可取消
					proDialog.setCancelable(false);
					proDialog.onStart();
					proDialog.show();
					getFileFromServer();
				}
			}
		};   
	};  
	private void showUpdateVersionDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Non-cancelable, so the user must pick a button; confirm sends message 200 to start the
		// download path.
		builder.setCancelable(false);
		builder.setTitle("更新提示");
		builder.setMessage("有新的版本可供更新,更新后体验更多内容!");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(200);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	public boolean fileIsExists(String allStr){
		// Returns false both when the file is missing and when the File call throws, e.g. a
		// SecurityException.
		try{
			File file = new File(allStr);
			if(!file.exists()){
				return false;
			}

		}catch (Exception e){
			return false;
		}
		return true;
	}

	/**
	 * 安装apk的具体过程
	 */
	public void openFile(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		// A file Uri with the APK MIME type hands the package to the system installer;
		// onActivityResult only calls super, so the result is not used.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		this.startActivityForResult(intent, UPDATE_APPLY_REQUESTCODE);
	}

	/**
	 * 从服务器下载最新应用
	 */
	private void getFileFromServer() {
		final File saveFile = new File(strFile);
		AsyncHttpClient client = new AsyncHttpClient();
		// RangeFileAsyncHttpResponseHandler writes the response body into saveFile.
		client.get(updateUrl, new RangeFileAsyncHttpResponseHandler(saveFile) {

			@Override
			public void onSuccess(int i, Header[] headers, File file) {
				// The flag is cleared on success before verification, so it resets even if
				// installation is refused.
				editor.putBoolean("isUpdating",false);
				editor.commit();
				if (fileIsExists(strFile)) {
					File file1 = new File(strFile);
					// The download is verified before install; a mismatched or unreadable APK is
					// deleted and a failure toast shown.
					if (isSignedLikeInstalledApp(file1)) {
						openFile(file1);
					} else {
						file1.delete();
						showShortToast("安装失败!");
					}
				} else {
					showShortToast("安装失败!");
				}
			}

			@Override
			public void onProgress(long count, long current) {
				super.onProgress(count, current);
				// Percentage from the two progress counters; the dialog is dismissed only when the
				// value is exactly 100.
				float result = (float) count / current * 100;
				if (result == 100) {
					proDialog.dismiss();
				}
				proDialog.setProgress((int) result);
			}

			@Override
			public void onFailure(int i, Header[] headers, Throwable throwable,
								  File file) {
				proDialog.dismiss();
				showShortToast("下载失败!");
				// The flag is reset on failure too, so a later attempt does not see a stale
				// "updating" state.
				editor.putBoolean("isUpdating",false);
				editor.commit();
			}
		});
	}

	/**
	 * 校验下载的apk与当前应用包名及签名一致
	 */
	private boolean isSignedLikeInstalledApp(File file) {
		// Returns false when the archive cannot be parsed, has no signatures or names another
		// package; otherwise Arrays.equals compares the Signature arrays element by element, so
		// the same signers in the same order are required.
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 判断当前网络是否为WIFI
	 */
	public static boolean isWifi(Context context) {    
		// Returns false when there is no active network (null) or when it is any type other than
		// Wi-Fi.
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);    
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();    
		if (activeNetInfo != null    
				&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {    
			return true;    
		}    
		return false;    
	} 

	/**
	 * 设置Text显示的值。
	 */
	private void changeTextCacheSize() {
		// The returned size string is what the cache-clear click tests for emptiness.
		String cache = DataCleanManager.getAllCacheSize(this);
		tv_cache = (TextView)findViewById(R.id.tv_cache);
		tv_cache.setText(cache);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

	public void checkVersionUpdate(){
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		params.put("tokenId",APPCache.user.getTokenId());
		AsyncHttpClient client = HttpClientUtils.newClient();
		client.post("https://www.app.example/rest/wy/pub/getVersionInfo", params,
				new TextHandler(CHEKED_VERSION_CODE, InstallActivity.this));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;

		case R.id.ll_update_password:
			startActivity(new Intent(InstallActivity.this, UpdatPasswordActivity.class));
			break;

		case R.id.rl_about:
			startActivity(new Intent(InstallActivity.this, AboutActivity.class));
			break;

		case R.id.ll_update_version:
			checkVersionUpdate();
			break;

		case R.id.ll_cache_remove:
			// Cleans only while the label has text, then recomputes the label from the cleaned
			// state.
			if(!TextUtils.isEmpty(tv_cache.getText())){
				DataCleanManager.cleanApplicationData(this);
				changeTextCacheSize();
			}else{
				showShortToast("暂无缓存数据");
			}

			break;
		case R.id.btn_logout:// 退出登录。
			// If no Simpleness record is stored, the logout button does nothing.
			Simpleness simpleness = DataSupport.findLast(Simpleness.class);
			if(simpleness != null){
				// A change flag of "1" marks meter-reading data not yet uploaded, so the user is
				// warned before it is cleared.
				if("1".equals(simpleness.getIsChange())){
					showMessage();
				}else{
					userOut();
				}
			}
			break;
		case R.id.btn_sign_out_account:
			showProgressDialog("");
			RequestParams params = HttpClientUtils.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());
			// Inline callback, so the activity's own onTextSuccess is not reached even though the
			// request type is LOGOUT_CODE; unlike logout, this path does not clear the Simpleness
			// flag or cancel notifications.
			HttpClientUtils.newClient().post("https://www.app.example/rest/wy/user/unsubscribe", params,
					new TextHandler(LOGOUT_CODE, new HttpClientCallBack() {
						@Override
						public void onTextSuccess(int requestType, Header[] headers, String json) {
							dismissProgressDialog();
							Gson gson = new Gson();
							ResultEntity<?> resultEntity = gson.fromJson(json, new TypeToken<ResultEntity<?>>(){}.getType());
							// Only -1 is treated as a refusal and shows the server message; any
							// other code signs the user out.
							if(resultEntity.getResultCode() == -1){
								ToastUtils.showToast(InstallActivity.this, resultEntity.getResultMsg());
							}else{
								BusinessUtils.userOut();
								Intent intent2Login = new Intent(InstallActivity.this, PasswordLoginActivity.class);
								intent2Login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent2Login);
								finish();
							}

						}

						@Override
						public void onTextFailure(int requestType, Header[] headers, String json, Throwable throwable) {
							dismissProgressDialog();
							showShortToast("请求失败");
						}
					}));
			break;
		}
	}

	/**
	 * 退出前提示还有未上传的抄表数据
	 */
	private void showMessage() {

		// Confirming runs the normal logout, whose success handler clears the unsaved-data flag;
		// cancelling keeps the session.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle("温馨提醒");
		builder.setMessage("您还有抄表数据未上传，退出将清空数据，是否退出？");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				userOut();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}
}
