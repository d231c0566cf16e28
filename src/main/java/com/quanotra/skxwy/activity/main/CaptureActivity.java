/*
 * Scans QR codes from the camera preview and turns each code into a device result: an obId
 * returned to the caller in local mode, or an online inspection lookup otherwise. onResume starts
 * a decode HandlerThread and opens the camera once the surface exists. initCamera turns scanning
 * on and asks CameraManager for a single preview frame, which decode reads on the decode thread
 * before posting the outcome to captureHandler on the main thread. A frame with no code pulls the
 * next one, so frames are handled one at a time, while a success stops scanning and goes to
 * handleResult. Failed lookups restart scanning after RESCAN_DELAY through the rescan runnable,
 * and onPause tears the whole loop down.
 */
package com.quanotra.skxwy.activity.main;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.check.CheckInputCodeActivity;
import com.quanotra.skxwy.activity.check.CheckeEquipmentInfoActivity;
import com.quanotra.skxwy.entity.CheckWork;
import com.quanotra.skxwy.entity.WorkPlanInfo;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.Constant;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.zxing.camera.CameraManager;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * 扫描设备二维码。额外参数 xqId（小区）必填；type 为 "local" 时是离线巡检：
 * 扫到的设备以 "obId" 返回（RESULT_OK），由 CheckLocalMainActivity 置顶该设备；
 * 否则按设备编号在线查询巡检信息，找到后打开 CheckeEquipmentInfoActivity，同手动输入编号。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

	/**
	 * Request code handed to TextHandler and checked in onTextSuccess; a response carrying any
	 * other code is ignored after the super call.
	 */
	private static final int GET_CHECK_WORK_INFO_CODE = 1;
	/** 解码线程：一帧预览图（arg1 宽，arg2 高，obj 数据） */
	private static final int MSG_PREVIEW_FRAME = 1;
	/** 主线程：解码成功，obj 为文字 */
	private static final int MSG_DECODE_SUCCEEDED = 2;
	/** 主线程：这一帧没有二维码，再取下一帧 */
	private static final int MSG_DECODE_FAILED = 3;
	/** 查询失败或没找到设备后，隔一会儿再扫，避免同一个码反复请求 */
	private static final long RESCAN_DELAY = 2000;

	private SurfaceView sv_preview;
	private LinearLayout ll_light;
	private TextView tv_light;

	private String xqId;
	private boolean isLocal;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to decide whether to open
	 * the camera at once or wait for the callback.
	 */
	private boolean hasSurface;
	/** 正在接收预览帧 */
	private boolean scanning;
	/**
	 * Mirrors the torch state shown on ll_light; onClick flips it after calling openF or stopF on
	 * CameraManager.
	 */
	private boolean lightOn;

	private HandlerThread decodeThread;
	private Handler decodeHandler;
	/**
	 * One reader is shared by every frame and is used only on the decode thread; decodeWithState
	 * depends on the hints set once in onCreate.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	private final Handler captureHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DECODE_SUCCEEDED:
				// A success that arrives while scanning is false is dropped, so only the first
				// decoded code of a scan round reaches handleResult.
				if (scanning) {
					scanning = false;
					handleResult((String) msg.obj);
				}
				break;
			case MSG_DECODE_FAILED:
				// requestFrame checks scanning and decodeHandler itself, so a failure that arrives
				// after scanning has stopped does not ask for another frame.
				requestFrame();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Posted with RESCAN_DELAY after an empty code or a failed lookup, this turns scanning back on
	 * and pulls a fresh frame; onPause removes it along with the other captureHandler messages.
	 */
	private final Runnable rescan = new Runnable() {
		@Override
		public void run() {
			scanning = true;
			requestFrame();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		CameraManager.init(getApplication());
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Restricting formats to QR_CODE stops each frame's decode from trying other barcode
		// types, and UTF-8 sets how the code's bytes are read as text.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);
		initView();
	}

	private void initView() {
		xqId = getIntent().getStringExtra("xqId");
		// Any type value other than "local", including none, selects online mode; xqId is passed
		// on unchanged, even when absent, to both the lookup and CheckInputCodeActivity.
		isLocal = "local".equals(getIntent().getStringExtra("type"));

		$TextView(R.id.id_title_center).setText("扫一扫");
		ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
		btn_title_left.setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);
		// 手动输入编号走在线查询，离线巡检时不提供
		if (!isLocal) {
			TextView tv_title_ringht = $TextView(R.id.tv_title_ringht);
			tv_title_ringht.setVisibility(View.VISIBLE);
			tv_title_ringht.setText("手动输入");
			$RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
		}

		sv_preview = (SurfaceView) findViewById(R.id.sv_preview);
		ll_light = $LinearLayout(R.id.ll_light);
		tv_light = $TextView(R.id.tv_light);
		ll_light.setOnClickListener(this);

		// 扫描框与解码区域一致
		Rect rect = CameraManager.get().getFramingRect();
		// getFramingRect may return null, in which case the overlay keeps the size it has in the
		// layout.
		if (rect != null) {
			View view_frame = findViewById(R.id.view_frame);
			ViewGroup.LayoutParams lp = view_frame.getLayoutParams();
			lp.width = rect.width();
			lp.height = rect.height();
			view_frame.setLayoutParams(lp);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh thread is created on every resume because onPause quits the previous one.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_PREVIEW_FRAME) {
					String text = decode((byte[]) msg.obj, msg.arg1, msg.arg2);
					if (text != null) {
						captureHandler.obtainMessage(MSG_DECODE_SUCCEEDED, text).sendToTarget();
					} else {
						captureHandler.sendEmptyMessage(MSG_DECODE_FAILED);
					}
				}
			}
		};
		SurfaceHolder holder = sv_preview.getHolder();
		// On the first resume the surface does not exist yet, so the camera opens from
		// surfaceCreated; after a pause that kept the surface, it opens here directly.
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// Cleared first so that any frame or result still in flight does nothing further.
		scanning = false;
		// Passing null also removes a pending rescan runnable, so no scan restarts while paused.
		captureHandler.removeCallbacksAndMessages(null);
		if (decodeThread != null) {
			decodeHandler.removeCallbacksAndMessages(null);
			decodeThread.quit();
			decodeThread = null;
			decodeHandler = null;
		}
		// 关闭相机时闪光灯也灭了
		CameraManager.get().closeDriver();
		setLight(false);
		// The callback is removed only when no surface exists, which pairs with onResume adding it
		// in that same case, so repeated pause and resume cycles do not stack callbacks.
		if (!hasSurface) {
			sv_preview.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	private void initCamera(SurfaceHolder holder) {
		// If opening throws, the toast points at camera permission and scanning stays off until
		// the next resume or surface creation.
		try {
			CameraManager.get().openDriver(holder);
		} catch (IOException | RuntimeException e) {
			showShortToast("无法打开相机，请检查相机权限");
			return;
		}
		CameraManager.get().startPreview();
		scanning = true;
		requestFrame();
	}

	private void requestFrame() {
		// decodeHandler is null after onPause, so a request that arrives late is ignored.
		if (scanning && decodeHandler != null) {
			CameraManager.get().requestPreviewFrame(decodeHandler, MSG_PREVIEW_FRAME);
		}
	}

	/** 在解码线程上读取扫描框内的二维码，没有时返回 null */
	private String decode(byte[] data, int width, int height) {
		if (data == null) {
			return null;
		}
		try {
			PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
			// Uses the reader's preset hints, so only QR codes are searched for in the luminance
			// source built from this frame.
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (ReaderException | IllegalArgumentException e) {
			// An IllegalArgumentException is treated like a ReaderException: the frame counts as
			// having no code, and the main thread requests another.
			return null;
		} finally {
			// Runs in finally so the reader is reset after every frame, whether decoding succeeded
			// or failed.
			reader.reset();
		}
	}

	private void handleResult(String text) {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(200);
		}
		// A code made only of whitespace trims to empty and is rejected the same way as null, with
		// a delayed rescan instead of a lookup.
		String code = text == null ? "" : text.trim();
		if (TextUtils.isEmpty(code)) {
			showShortToast("无法识别该二维码");
			captureHandler.postDelayed(rescan, RESCAN_DELAY);
			return;
		}
		if (isLocal) {
			// 离线：码为设备编号时换成本地设备的 obId，否则码本身就是 obId
			String obId = code;
			// Example: scanning "A12" when a local CheckWork has obCode "A12" and obId "7" returns
			// "7"; with no match or an empty obId, "A12" itself is returned.
			List<CheckWork> works = DataSupport.where("obCode = ?", code).find(CheckWork.class);
			if (works != null && works.size() > 0 && !TextUtils.isEmpty(works.get(0).getObId())) {
				obId = works.get(0).getObId();
			}
			Intent data = new Intent();
			data.putExtra("obId", obId);
			setResult(RESULT_OK, data);
			finish();
		} else {
			getWorkPlanInfo(code);
		}
	}

	/** 按设备编号查询巡检信息（同 CheckInputCodeActivity） */
	private void getWorkPlanInfo(String obCode) {
		showProgressDialog("");
		RequestParams params = HttpClientUtils.getBaseRequestParams(this);
		// Without a cached user the request is sent with no tokenId.
		if (APPCache.user != null) {
			params.put("tokenId", APPCache.user.getTokenId());
		}
		JsonParam param = new JsonParam();
		param.put("xqId", xqId);// 小区
		param.put("obCode", obCode);// 设备编号
		params.put("simpleArgs", param);
		HttpClientUtils.newClient().post(Constant.GET_CHECK_WORK_INFO_URL, params,
				new TextHandler(GET_CHECK_WORK_INFO_CODE, this));
	}

	@Override
	public void onTextSuccess(int requestCode, Header[] headers, String response) {
		super.onTextSuccess(requestCode, headers, response);
		dismissProgressDialog();
		if (requestCode != GET_CHECK_WORK_INFO_CODE) {
			return;
		}
		WorkPlanInfo result;
		try {
			// Parse exceptions are caught, so malformed text is handled like a failed request and
			// scanning resumes after the delay.
			result = new Gson().fromJson(response, new TypeToken<WorkPlanInfo>() {
			}.getType());
		} catch (RuntimeException e) {
			result = null;
		}
		if (result == null) {
			showShortToast("请求失败");
			captureHandler.postDelayed(rescan, RESCAN_DELAY);
		} else if (result.getResultCode() == 1) {
			WorkPlanInfo.Equipment resultEntity = result.getResultEntity();
			// A success code that carries no equipment or an empty obId counts as device not
			// found.
			if (resultEntity != null && !TextUtils.isEmpty(resultEntity.getObId())) {
				Intent intent = new Intent(this, CheckeEquipmentInfoActivity.class);
				Bundle b = new Bundle();
				// The whole WorkPlanInfo is passed under "equipInfo", not just its equipment
				// entity.
				b.putSerializable("equipInfo", result);
				intent.putExtras(b);
				startActivity(intent);
				// The scanner finishes so that going back from the detail screen does not return
				// to it.
				finish();
			} else {
				showShortToast("没有找到该设备");
				captureHandler.postDelayed(rescan, RESCAN_DELAY);
			}
		} else if (-3 == result.getResultCode()) {
			// A result code of -3 broadcasts ACTION_LINKLIST with tab "close" and leaves the
			// scanner without rescanning.
			Intent intent = new Intent("ACTION_LINKLIST");
			intent.putExtra("tab", "close");
			sendBroadcast(intent);
			finish();
		} else {
			showShortToast(result.getResultMsg());
			captureHandler.postDelayed(rescan, RESCAN_DELAY);
		}
	}

	@Override
	public void onTextFailure(int requestCode, Header[] headers, String response, Throwable throwable) {
		super.onTextFailure(requestCode, headers, response, throwable);
		showShortToast("请求失败");
		// Network failures also restart scanning after the delay, so the user can retry by holding
		// the code in view.
		captureHandler.postDelayed(rescan, RESCAN_DELAY);
	}

	private void setLight(boolean on) {
		// Only the UI and flag change here; the torch itself is switched in onClick, or by
		// closeDriver in onPause.
		lightOn = on;
		ll_light.setSelected(on);
		tv_light.setText(on ? "关闭手电筒" : "打开手电筒");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard stops a repeated surfaceCreated from opening the camera a second time.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume waits for surfaceCreated instead of opening the camera on a
		// surface that no longer exists.
		hasSurface = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.id_title_ringht:
			Intent intent = new Intent(this, CheckInputCodeActivity.class);
			intent.putExtra("xqId", xqId);
			startActivity(intent);
			break;
		case R.id.ll_light:
			if (lightOn) {
				// The torch is switched before setLight flips lightOn, so the branch reads the
				// state from before the tap.
				CameraManager.get().stopF();
			} else {
				CameraManager.get().openF();
			}
			setLight(!lightOn);
			break;
		default:
			break;
		}
	}
}
