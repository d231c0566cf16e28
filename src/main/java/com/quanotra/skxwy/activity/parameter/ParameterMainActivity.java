/*
 * Shows the parameter lists for one community across four swipeable ParameterFragment pages,
 * filtered by ALL, 2, 3 and 4. The community is the first locally stored AssestChoose record whose
 * type is AppWyOB. The activity closes at once when no such record exists, so every later method
 * can rely on mAssest being set. The indicator strip and the ViewPager drive each other: tapping
 * an indicator item moves the pager, and each page selection asks that page's fragment to reload
 * for the current community id. A successful activity result refreshes the visible page, after
 * first reloading the community when the result comes back for CHOOSE_XQ_CODE.
 */
package com.quanotra.skxwy.activity.parameter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.adapter.SimpleViewPagerAdapter;
import com.quanotra.skxwy.entity.AssestChoose;
import com.quanotra.skxwy.fragment.ParameterFragment;
import com.quanotra.skxwy.framework.view.ViewIndicator;
import com.quanotra.skxwy.framework.view.ViewPagerIndicatorImpl;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class ParameterMainActivity extends BaseActivity implements View.OnClickListener, ViewIndicator.OnIndicatorItemClickListener {
	private TextView id_title_center;

	/**
	 * Request code checked in onActivityResult; only a result under this code reloads the stored
	 * community and the title.
	 */
	private static final int CHOOSE_XQ_CODE = 222;

	private ViewPager vp_fragment;
	private ViewPagerIndicatorImpl rg_group;
	private List<Fragment> mFragList;
	/**
	 * Community record whose id every fragment is built with and refreshed with; it can be
	 * replaced in onActivityResult.
	 */
	private AssestChoose mAssest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parameter_main);
		List<AssestChoose> list = DataSupport.where("type=?", "AppWyOB").find(AssestChoose.class);
		if( list != null && list.size() != 0){
			mAssest = list.get(0);
		}
		// This guard runs before initView, which reads mAssest for the title and the fragment ids,
		// so without a stored record the screen is closed instead of built.
		if (mAssest == null) {
			finish();
			return;
		}
		initView();
	}

	private void initView() {
		id_title_center = (TextView) findViewById(R.id.id_title_center);
		id_title_center.setText(mAssest.getXqName());
		((ImageButton)findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
		$RelativeLayout(R.id.id_title_left).setOnClickListener(this);

		$ImageView(R.id.iv_search).setVisibility(View.VISIBLE);
		$ImageView(R.id.iv_search).setOnClickListener(this);
		// The order of adds fixes the pager positions: position 0 is the ALL list, and positions 1
		// to 3 use filters 2, 3 and 4.
		mFragList = new ArrayList<>();
		ParameterFragment fragment = new ParameterFragment("ALL",mAssest.getXqId());
		ParameterFragment fragment2 = new ParameterFragment("2",mAssest.getXqId());
		ParameterFragment fragment3 = new ParameterFragment("3",mAssest.getXqId());
		ParameterFragment fragment4 = new ParameterFragment("4",mAssest.getXqId());
		mFragList.add(fragment);
		mFragList.add(fragment2);
		mFragList.add(fragment3);
		mFragList.add(fragment4);

		vp_fragment = (ViewPager) findViewById(R.id.vp_fragment);
		SimpleViewPagerAdapter adapter = new SimpleViewPagerAdapter(getSupportFragmentManager(), mFragList);
		vp_fragment.setAdapter(adapter);
		rg_group = (ViewPagerIndicatorImpl) findViewById(R.id.rg_group);
		// Binds the indicator to the pager starting at page 0; indicator clicks come back through
		// onIndicatorItemClick.
		rg_group.addViewPager(vp_fragment, 0);
		rg_group.setOnIndicatorItemClickListener(this);
		vp_fragment.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Each selection reloads the chosen page with the current community id, so a page
				// picks up a community change made while another page was showing.
				ParameterFragment fragment = (ParameterFragment) mFragList.get(arg0);
				fragment.refresh(mAssest.getXqId());
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Title and XqId are reloaded only for CHOOSE_XQ_CODE, but any
		// OK result refreshes the page on screen.
		if (resultCode == RESULT_OK) {
			if (requestCode == CHOOSE_XQ_CODE) {
				List<AssestChoose> list = DataSupport.where("type=?", "AppWyOB").find(AssestChoose.class);
				if( list != null && list.size() != 0){
					// Only the first matching record is used, as in onCreate; if none is found,
					// mAssest keeps the previous community and the refresh below uses its id.
					mAssest = list.get(0);
					id_title_center.setText(mAssest.getXqName());
				}
			}
			int curItem = vp_fragment.getCurrentItem();
			ParameterFragment fragment = (ParameterFragment) mFragList.get(curItem);
			fragment.refresh(mAssest.getXqId());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_title_left:
			finish();
			break;
		case R.id.iv_search:
			startActivity(new Intent(this,ParameterSearchActivity.class));
			break;
		}
	}

	@Override
	public void onIndicatorItemClick(View view, int position) {
		vp_fragment.setCurrentItem(position);
	}

}
