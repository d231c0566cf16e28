/*
 * Splash screen that decides where the app goes on launch. While an 800 ms fade-in of the top
 * image runs, getAdvImage asks the server for an ad for the stored user, and onTextSuccess keeps
 * the first ad returned in mAdvertis. When the fade ends, a first-run check sends the user to the
 * guide screen; otherwise enter opens the login, main or ad screen. enter reads mAdvertis at that
 * moment, so an ad is shown only if its response was parsed before the animation finished.
 */
package com.quanotra.skxwy.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.entity.Advertis;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.Simpleness;
import com.quanotra.skxwy.entity.User;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.util.List;

import org.litepal.crud.DataSupport;

public class WelcomeActivity extends BaseActivity {
	private ImageView img_top;
	private Intent intent;
	private Advertis mAdvertis;
	private Simpleness simpleness;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isWelcome=true;
		// A launch that only brings an existing task to the front closes this screen at once,
		// without running the splash again.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
		setContentView(R.layout.activity_welcome_new);
		// The last stored Simpleness record drives the first-run check made when the animation
		// ends.
		simpleness= DataSupport.findLast(Simpleness.class);
		initView();
	}
	private void initView() {
		img_top = $ImageView(R.id.img_top);
		getAdvImage();

		// Alpha runs from 0.8 to 1.0 over 800 ms, and fillAfter keeps the image fully opaque
		// afterwards.
		AlphaAnimation animation = new AlphaAnimation(0.8f, 1.0f);
		animation.setDuration(800);
		animation.setFillAfter(true);
		img_top.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			// A missing Simpleness record is treated the same as isFirst returning true, so with
			// no record the guide screen opens.
			@Override
			public void onAnimationEnd(Animation arg0) {
				//判断进入引导页
				if ((simpleness == null) || (simpleness.isFirst())) {
					Intent intent = new Intent(WelcomeActivity.this, GuideActivity.class);
					WelcomeActivity.this.startActivity(intent);
					WelcomeActivity.this.finish();
				}else{
					//判断跳转广告
					enter();
				}
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
			}
		});
	}
	/**
	 * Reloads the user from the database; no user or an empty token opens the login screen with a
	 * custom transition. Every branch ends with finish, so the splash is removed once it has
	 * navigated.
	 */
	public void enter() {
		APPCache.user= DataSupport.findLast(User.class);
		if (APPCache.user==null||TextUtils.isEmpty(APPCache.user.getTokenId())){
			Intent intent=new Intent(this, PasswordLoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.passoword_to_code_enter,
					R.anim.password_to_code_exit);
		}else {
			if (mAdvertis==null){
				intent=new Intent(this, MainActivity.class);
				intent.putExtra("isUpdate", true);
			}else {
				String imageUrl=mAdvertis.getAdImgUrl();
				String imageHtml=mAdvertis.getAdHtmlUrl();
				intent=new Intent(this, AdvertisementActivity.class);
				intent.putExtra("imageUrl",imageUrl);
				// imageHtml is added only when the ad has a non-empty HTML URL.
				if (!TextUtils.isEmpty(imageHtml)){
					intent.putExtra("imageHtml",imageHtml);
				}
			}
			startActivity(intent);
		}
		finish();
	}

	private final static int ADDADVIMAGE = 0;
	private void getAdvImage() {
		APPCache.user= DataSupport.findLast(User.class);
		if (APPCache.user!=null){
			RequestParams params = HttpClientUtils.getBaseRequestParams(this);
			params.put("tokenId", APPCache.user.getTokenId());
			// The ad place key WyGuidePage is sent with the request; no request is made when no
			// user is stored.
			params.put("simpleParam", "WyGuidePage");
			HttpClientUtils.newClient().post("https://www.server.example/rest/wy/ad/getAdInfoByAdPlace", params, new TextHandler(ADDADVIMAGE, this));
		}
	}

	@Override
	public void onTextFailure(int flag, Header[] headers, String text, Throwable error) {
		super.onTextFailure(flag, headers, text, error);
	}

	@Override
	public void onTextSuccess(int flag, Header[] headers, String text) {
		super.onTextSuccess(flag, headers, text);
		// Only result code 1 with a non-empty list sets mAdvertis, to the first entry; otherwise
		// it stays null and enter opens the main screen.
		ResultList<Advertis> resultList= new Gson().fromJson(text,new TypeToken<ResultList<Advertis>>(){}.getType());
		if (resultList.getResultCode()==1){
			 List<Advertis> advertises=resultList.getResultList();
			if (advertises!=null&&advertises.size()!=0){
				mAdvertis=advertises.get(0);

			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
