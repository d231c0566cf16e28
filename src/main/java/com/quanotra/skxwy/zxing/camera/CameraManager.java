package com.quanotra.skxwy.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的相机: one shared instance that opens the back camera onto a preview surface, starts
 * and stops the preview, hands single preview frames to a Handler, and gives the square framing
 * rectangle in the middle of the screen that the decoder reads. openF / stopF switch the
 * flashlight; with no camera open, openF opens one just for the light and stopF releases it.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

	private static final String TAG = "CameraManager";
	private static CameraManager cameraManager;

	private Context context;
	private Camera camera;
	private boolean previewing;
	/** True when the camera was opened by openF only, so stopF closes it again. */
	private boolean openedForLight;
	private Rect framingRect;

	private CameraManager(Context context) {
		this.context = context;
	}

	/** Called once by the scan screen before get(); keeps the application context. */
	public static void init(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (cameraManager == null) {
			cameraManager = new CameraManager(app);
		} else {
			cameraManager.context = app;
		}
	}

	/** The shared instance (created without a context when init has not run). */
	public static CameraManager get() {
		if (cameraManager == null) {
			cameraManager = new CameraManager(null);
		}
		return cameraManager;
	}

	/** Opens the camera (unless it is open) and shows its preview on the holder's surface. */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = openCamera();
			if (camera == null) {
				throw new IOException("no camera");
			}
			setPreviewSize();
		}
		openedForLight = false;
		// A preview started for the light alone is restarted by the caller on the new surface.
		stopPreview();
		camera.setPreviewDisplay(holder);
	}

	/** Stops the preview and releases the camera. */
	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
			openedForLight = false;
		}
		framingRect = null;
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * Hands the next preview frame to the handler as message {@code what}: arg1 and arg2 are the
	 * frame's width and height, obj the YUV bytes. Nothing happens while there is no preview.
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera == null || !previewing || handler == null) {
			return;
		}
		camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera cam) {
				Camera.Size size = cam.getParameters().getPreviewSize();
				handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
			}
		});
	}

	/**
	 * The square the user aims at, in screen pixels: five eighths of the screen's shorter side,
	 * centred. Null while the screen size is unknown (no context and no camera).
	 */
	public Rect getFramingRect() {
		if (framingRect == null) {
			int[] screen = screenSize();
			if (screen == null) {
				return null;
			}
			int side = Math.min(screen[0], screen[1]) * 5 / 8;
			int left = (screen[0] - side) / 2;
			int top = (screen[1] - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/**
	 * The part of a preview frame under the framing rectangle, for the decoder. The rectangle is
	 * scaled from the screen to the frame, with the screen's sides swapped when the frame is
	 * landscape and the screen portrait.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRect();
		int[] screen = screenSize();
		if (rect == null || screen == null) {
			return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		}
		int screenW = screen[0];
		int screenH = screen[1];
		Rect r = new Rect(rect);
		if ((width > height) != (screenW > screenH)) {
			r = new Rect(rect.top, rect.left, rect.bottom, rect.right);
			int t = screenW;
			screenW = screenH;
			screenH = t;
		}
		int left = r.left * width / screenW;
		int top = r.top * height / screenH;
		int w = Math.min(r.width() * width / screenW, width - left);
		int h = Math.min(r.height() * height / screenH, height - top);
		return new PlanarYUVLuminanceSource(data, width, height, left, top, w, h, false);
	}

	/** 打开闪光灯. */
	public void openF() {
		if (camera == null) {
			camera = openCamera();
			if (camera == null) {
				return;
			}
			openedForLight = true;
			// Many devices light the torch only while a preview runs.
			startPreview();
		}
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	/** 关闭闪光灯; a camera opened just for the light is released. */
	public void stopF() {
		if (camera == null) {
			return;
		}
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		if (openedForLight) {
			closeDriver();
		}
	}

	private void setFlashMode(String mode) {
		try {
			Camera.Parameters parameters = camera.getParameters();
			List<String> modes = parameters.getSupportedFlashModes();
			if (modes != null && !modes.contains(mode)) {
				Log.w(TAG, "flash mode not supported: " + mode);
				return;
			}
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		} catch (RuntimeException e) {
			Log.w(TAG, "flash mode failed", e);
		}
	}

	/** The back camera, or null when it cannot be opened (none, or held by another app). */
	private static Camera openCamera() {
		try {
			return Camera.open();
		} catch (RuntimeException e) {
			Log.w(TAG, "camera open failed", e);
			return null;
		}
	}

	/** Picks the supported preview size closest in area to the screen. */
	private void setPreviewSize() {
		int[] screen = screenSize();
		if (screen == null) {
			return;
		}
		try {
			Camera.Parameters parameters = camera.getParameters();
			List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
			if (sizes == null || sizes.isEmpty()) {
				return;
			}
			long screenArea = (long) screen[0] * screen[1];
			Camera.Size best = sizes.get(0);
			for (Camera.Size size : sizes) {
				if (Math.abs((long) size.width * size.height - screenArea)
						< Math.abs((long) best.width * best.height - screenArea)) {
					best = size;
				}
			}
			parameters.setPreviewSize(best.width, best.height);
			camera.setParameters(parameters);
		} catch (RuntimeException e) {
			Log.w(TAG, "preview size failed", e);
		}
	}

	/** Screen width and height in pixels, from the context, else from the camera's preview size. */
	private int[] screenSize() {
		if (context != null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			return new int[] {dm.widthPixels, dm.heightPixels};
		}
		if (camera != null) {
			Camera.Size size = camera.getParameters().getPreviewSize();
			if (size != null) {
				return new int[] {size.width, size.height};
			}
		}
		return null;
	}
}
