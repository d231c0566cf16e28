/*
 * Shows fee-account records for one chosen community in two swipeable tabs. The community is the
 * first LitePal AssestChoose row with type "AppWyChargeAccount", and its xqId reaches both
 * fragments as the "xqId" argument. Tapping the title opens XqChooseActivity with request code 11.
 * On RESULT_OK the row is read again, the title is updated, and both fragments are refreshed and
 * asked for page 1. The indicator and the pager follow each other through addViewPager and
 * onIndicatorItemClick.
 */
package com.quanotra.skxwy.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.activity.pub.XqChooseActivity;
import com.quanotra.skxwy.adapter.SimpleViewPagerAdapter;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.fragment.ChargeAccountFragment;
import com.quanotra.skxwy.fragment.ChargeNotAccountFragment;
import com.quanotra.skxwy.framework.view.ViewIndicator;
import com.quanotra.skxwy.framework.view.ViewPagerIndicatorImpl;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 缴费记账
 */
public class ChargeAccountActivity extends BaseActivity implements View.OnClickListener, ViewIndicator.OnIndicatorItemClickListener{
	
	private TextView tv_1;
	private TextView tv_2;
	private ViewPager vp_fragment;

	/**
	 * initView calls getXqName and getXqId on this directly, so a row of this type must exist
	 * before the screen opens.
	 */
	private AssestChoose mAssest;

	private ChargeAccountFragment chargeAccountFragment;
	private ChargeNotAccountFragment chargeNotAccountFragment;

	/**
	 * List order sets the tab positions: index 0 is chargeAccountFragment under tv_1 ("待交账") and
	 * index 1 is chargeNotAccountFragment under tv_2 ("已交账").
	 */
	private List<Fragment> mList = new ArrayList<>();
	private SimpleViewPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_account);



		List<AssestChoose> mAssestList = DataSupport.where("type=?", "AppWyChargeAccount").find(AssestChoose.class);
		if(mAssestList!=null && mAssestList.size()!=0){
			mAssest = mAssestList.get(0);
		}

		initView();
	}
	private void initView() {
		$ImageView(R.id.btn_title_left).setOnClickListener(this);

		$TextView(R.id.id_title_center).setText(mAssest.getXqName());
		$TextView(R.id.id_title_center).setOnClickListener(this);

		tv_1 = $TextView(R.id.tv_1);
		tv_2 = $TextView(R.id.tv_2);

		tv_1.setText("待交账");
		tv_2.setText("已交账");

		ViewPagerIndicatorImpl mIndicatorGroup = (ViewPagerIndicatorImpl) findViewById(R.id.rg_group);
		vp_fragment = (ViewPager) findViewById(R.id.vp_fragment);

		chargeAccountFragment = new ChargeAccountFragment();
		Bundle bundle=new Bundle();
		bundle.putString("xqId",mAssest.getXqId());
		chargeAccountFragment.setArguments(bundle);

		chargeNotAccountFragment = new ChargeNotAccountFragment();
		Bundle bundle1=new Bundle();
		bundle1.putString("xqId",mAssest.getXqId());
		chargeNotAccountFragment.setArguments(bundle1);

		mList.add(chargeAccountFragment);
		mList.add(chargeNotAccountFragment);

		adapter = new SimpleViewPagerAdapter(getSupportFragmentManager(), mList);
		vp_fragment.setAdapter(adapter);

		// Ties the indicator to the pager so it follows swipes. Taps on the indicator come back
		// through onIndicatorItemClick.
		mIndicatorGroup.addViewPager(vp_fragment,0);
		mIndicatorGroup.setOnIndicatorItemClickListener(this);
		vp_fragment.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// Refreshes only the tab that has just become visible; position 0 is the pending
				// list and 1 the submitted list.
				if(position==0){
					chargeAccountFragment.refresh();
				}else if(position==1){
					chargeNotAccountFragment.refresh();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			this.finish();
			break;

		case R.id.id_title_center://切换小区

			Intent intent = new Intent(this, XqChooseActivity.class);
			intent.putExtra("type", "AppWyChargeAccount");
			// 11 is the request code matched in onActivityResult. The chooser gets the same type
			// string this screen uses in its LitePal queries.
			startActivityForResult(intent, 11);

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled chooser or any result other than RESULT_OK leaves the current community and
		// both lists unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 11:// 切换小区

					List<AssestChoose> mAssestList = DataSupport.where("type=?", "AppWyChargeAccount").find(AssestChoose.class);
					if(mAssestList!=null && mAssestList.size()!=0) {
						mAssest = mAssestList.get(0);
						$TextView(R.id.id_title_center).setText(mAssest.getXqName());
						// Both tabs are refreshed and reloaded from page 1, not only the visible
						// one, so the hidden tab does not keep showing the old community's
						// records.
						chargeAccountFragment.refresh();
						chargeNotAccountFragment.refresh();
						chargeAccountFragment.sendRequest(1);
						chargeNotAccountFragment.sendRequest(1);
					}
				break;
				default:
					break;
			}
		}

	}


	@Override
	public void onIndicatorItemClick(View indicator, int position) {
		// Selecting a different page triggers onPageSelected, which refreshes the tab the user
		// tapped.
		vp_fragment.setCurrentItem(position);
	}
}
