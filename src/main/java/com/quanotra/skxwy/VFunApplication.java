/*
 * Sets up process-wide state when the app starts: it stores a static reference to itself,
 * initializes LitePal and the crash handler, and holds back the remaining services until the saved
 * "isFirstIn" flag is false. initServices starts push, the image loader, the vibrator and the OSS
 * client, and creates the single VfunHandler. Push payloads go through sendMessage to VfunHandler,
 * which keeps the latest text in payloadData and passes it to mHomeActivity when that is set.
 */
package com.quanotra.skxwy;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.os.Vibrator;

import androidx.multidex.MultiDexApplication;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.quanotra.skxwy.activity.main.MainActivity;
import com.quanotra.skxwy.getui.DemoIntentService;
import com.quanotra.skxwy.getui.DemoPushService;
import com.quanotra.skxwy.util.CrashHandler;
import com.quanotra.skxwy.util.OSSUitls;
import com.quanotra.skxwy.util.PreferencesUtil;

import org.litepal.LitePalApplication;

public class VFunApplication extends MultiDexApplication{

	/**
	 * Set at the start of onCreate, so getInstance returns null only before the Application object
	 * has been created.
	 */
	public static  VFunApplication mApplication;
	public String fragmentName; // 对应的页面名
	public Vibrator mVibrator;
	/**
	 * Read by VfunHandler; while it is null, a payload is still saved in payloadData but not
	 * delivered.
	 */
	static public MainActivity mHomeActivity = null;
	private static VfunHandler mHandler;

	/**
	 * Holds only the newest payload, because each what==0 message clears it before appending.
	 */
	public static StringBuilder payloadData = new StringBuilder();

	@Override
	public void onCreate() {
		super.onCreate();
		mApplication = this;
		LitePalApplication.initialize(getApplicationContext());
		//初始化App异常捕获机制
		CrashHandler.getInstance().init(getApplicationContext());
		// A fresh install reads true here: the set-up waits for the consent, and the sign-in
		// screen runs it when the consent is given.
		Boolean isFirstIn = PreferencesUtil.getBoolean("isFirstIn", true);
		if (!isFirstIn) { // 业务没有初始化的都不要执行
			initServices();
		}
	}

	/**
	 * 同意后才做的初始化：推送、图片加载、震动、OSS 和 VfunHandler。
	 */
	public void initServices() {
		// 初始化推送
		PushManager.getInstance().initialize(this.getApplicationContext(), DemoPushService.class);
		PushManager.getInstance().registerPushIntentService(getApplicationContext(), DemoIntentService.class);
		initImageLoader();

		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();

		//获取系统的震动服务
		mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
		OSSPlainTextAKSKCredentialProvider credentialProvider =
				new OSSPlainTextAKSKCredentialProvider("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
		OSSUitls.oss = new OSSClient(getApplicationContext(), "oss-cn-beijing.aliyuncs.com/", credentialProvider);


		// A second call to initServices keeps the existing handler. The no-argument Handler
		// constructor binds to the calling thread's Looper, so this must run on a thread that has
		// one, such as the main thread.
		if (mHandler == null) {
			mHandler = new VfunHandler();
		}
	}

	public static synchronized VFunApplication getInstance(){
		return mApplication;
	}

	//初始化图片加载
	public void initImageLoader() {

		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnLoading(R.drawable.bg)
				.showImageOnFail(R.drawable.icon_noimage)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300));//设置进行的动画


		ImageLoaderConfiguration.Builder loaderConfigBuilder = new ImageLoaderConfiguration.Builder(getApplicationContext());
		//加载过程中，缓存内存图片是单一大小
		loaderConfigBuilder.denyCacheImageMultipleSizesInMemory();
		loaderConfigBuilder.defaultDisplayImageOptions(builder.build());
		//设置缓存文件的名字
		loaderConfigBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		// 100 * 1024 * 1024 = 104857600 bytes (100 MB) of disk cache, against 2 * 1024 * 1024 =
		// 2097152 bytes (2 MB) in memory.
		loaderConfigBuilder.diskCacheSize(100 * 1024 * 1024);
		loaderConfigBuilder.memoryCacheSize(2 * 1024 * 1024);
		// LIFO loads the most recently requested image first, so images that have just scrolled
		// into view come before older queued ones.
		loaderConfigBuilder.tasksProcessingOrder(QueueProcessingType.LIFO);
		ImageLoader.getInstance().init(loaderConfigBuilder.build());
	}

	/**
	 * Until the consent is given mHandler is null and the message is dropped silently.
	 */
	public static void sendMessage(Message msg) {
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}

	public static class VfunHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only what 0 is handled and other codes are ignored. msg.obj is cast to String, so a
			// sender must put a String there or the cast throws ClassCastException.
			if (msg.what == 0) {
				payloadData.setLength(0);
				payloadData.append((String) msg.obj);
				if (mHomeActivity != null) {
					mHomeActivity.getuiMessage(payloadData.toString());
				}
			}
		}
	}

}
