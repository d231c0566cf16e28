/*
 * Lists the PublicMeter entries handed in by the caller and opens a per-meter screen when one is
 * tapped. The type field picks the mode: 0 shows each meter's last reading date and opens
 * PublicFormInputActivity, while any other value shows its reading number and opens
 * PublicFormDetailsActivity. Because onCreateView creates the adapter, update must only be called
 * once the view exists. update swaps in the new list and redraws.
 */
package com.quanotra.skxwy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.Drawable;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.mobileform.PublicFormDetailsActivity;
import com.quanotra.skxwy.activity.mobileform.PublicFormInputActivity;
import com.quanotra.skxwy.entity.PublicMeter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PublicFormNumFragment extends BaseFragmet {

    private MyFormAdapter adapter;
    private List<PublicMeter> mList;
    private ListView report_form_list;
    private int type;

    /**
     * The given list is used as is, and type selects the display and target screen as described
     * above.
     */
    public PublicFormNumFragment(int type, List<PublicMeter> publicNumList) {
        mList = publicNumList;
        this.type = type;
    }

    /**
     * With no arguments the list starts empty and type is 0, which selects input mode.
     */
    public PublicFormNumFragment() {
        mList = new ArrayList<PublicMeter>();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_list, null);
        report_form_list = (ListView) view.findViewById(R.id.report_form_list);
        initData();
        return view;
    }

    /**
     * Called on every onCreateView, so each new view gets a fresh adapter bound to the current
     * mList.
     */
    private void initData() {
        adapter = new MyFormAdapter();
        report_form_list.setAdapter(adapter);

        report_form_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                if (type == 0) {
                    intent = new Intent(getActivity(), PublicFormInputActivity.class);
                } else {
                    intent = new Intent(getActivity(), PublicFormDetailsActivity.class);
                }

                Bundle bundle = new Bundle();

                // The selected meter is cast to Serializable for the Bundle, so PublicMeter must
                // implement it or the tap throws.
                bundle.putSerializable("publicMeter", (Serializable) mList.get(position));
                intent.putExtras(bundle);
                // Started from the fragment with request code 11, so the result comes back to this
                // fragment's onActivityResult.
                startActivityForResult(intent, 11);
            }
        });
    }

    /**
     * Swaps the reference that the adapter reads from rather than copying the data; adapter is
     * null before onCreateView, so calling this earlier fails.
     */
    public void update(List<PublicMeter> data) {
        this.mList = data;
        adapter.notifyDataSetChanged();
    }


    class MyFormAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public PublicMeter getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHodler viewholder;
            View view;
            if (convertView == null) {
                view = View.inflate(getActivity(), R.layout.item_public_report_form, null);
                viewholder = new ViewHodler();
                viewholder.tv_water_copy = (TextView) view.findViewById(R.id.tv_water_copy);
                viewholder.tv_before_time = (TextView) view.findViewById(R.id.tv_before_time);
                viewholder.tv_address = (TextView) view.findViewById(R.id.tv_address);
                viewholder.iv_electric = (ImageView) view.findViewById(R.id.iv_electric);
                viewholder.iv_water = (ImageView) view.findViewById(R.id.iv_water);
                // The layout's default drawable is saved when the row is first inflated, so a
                // recycled row that was given the air or gas icon can be reset to it later.
                viewholder.waterIcon = viewholder.iv_water.getDrawable();
                view.setTag(viewholder);
            } else {
                view = convertView;
                viewholder = (ViewHodler) convertView.getTag();
            }
            PublicMeter publicMeter = getItem(position);
            viewholder.tv_water_copy.setText(publicMeter.getMeterCode());
            if (type == 0) {
                viewholder.tv_before_time.setText("上次抄表 " + publicMeter.getReadingDate());
            } else {
                viewholder.tv_before_time.setText("读表数  " + publicMeter.getAppNumber());
            }
            viewholder.tv_address.setText(publicMeter.getMeterInstallPosition());

            // Every branch sets both icons' visibility, and the shared iv_water is always given an
            // image, so reused rows never keep another meter's icon. Only "electricity" shows
            // iv_electric, and any kind other than the three named ones falls through to the
            // default icon.
            if ("electricity".equals(publicMeter.getMeterKind())) {
                viewholder.iv_electric.setVisibility(View.VISIBLE);
                viewholder.iv_water.setVisibility(View.GONE);
            } else if ("centralAirConditioning".equals(publicMeter.getMeterKind())) {//中央空调
                viewholder.iv_electric.setVisibility(View.GONE);
                viewholder.iv_water.setVisibility(View.VISIBLE);
                viewholder.iv_water.setImageResource(R.drawable.icon_air_details);
            } else if ("gas".equals(publicMeter.getMeterKind())) {
                viewholder.iv_electric.setVisibility(View.GONE);
                viewholder.iv_water.setVisibility(View.VISIBLE);
                viewholder.iv_water.setImageResource(R.drawable.icon_fire);
            } else {//其余为水
                viewholder.iv_electric.setVisibility(View.GONE);
                viewholder.iv_water.setVisibility(View.VISIBLE);
                viewholder.iv_water.setImageDrawable(viewholder.waterIcon);
            }
            return view;
        }
    }

    class ViewHodler {
        private TextView tv_water_copy;
        private TextView tv_before_time;
        private TextView tv_address;
        private ImageView iv_electric;
        private ImageView iv_water;
        private Drawable waterIcon;
    }
}
