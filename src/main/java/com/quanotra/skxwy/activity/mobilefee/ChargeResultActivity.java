/*
 * Shows the outcome of a finished charge from what the launching intent carries: the OrderCost,
 * the pay method label and an optional amount text, with the order amount used when no text is
 * given. The back icon and the finish button both close the screen with RESULT_OK, and the details
 * link opens CostOrderDetailsActivity with the order id and customer name.
 */
package com.quanotra.skxwy.activity.mobilefee;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.OrderCost;

public class ChargeResultActivity extends BaseActivity implements View.OnClickListener {

    private OrderCost mCostCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_charge);

        initView();
    }

    private void initView() {
        // Requires the order_cost extra; every branch below reads the order from it.
        mCostCode = (OrderCost) getIntent().getExtras().getSerializable("order_cost");

        ((TextView) findViewById(R.id.id_title_center)).setText("收款结果");
        ImageButton btn_center = ((ImageButton) findViewById(R.id.btn_title_left));
        btn_center.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);

        $TextView(R.id.tv_pay_method).setText(getIntent().getStringExtra("pay_method") + "支付");
        // Only the cash path sends cost_money, already formatted with a currency sign and any
        // rounding, so QR payments show the order's own amount instead.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("cost_money"))) {
            $TextView(R.id.tv_pay_money).setText(getIntent().getStringExtra("cost_money"));
        }else{
            $TextView(R.id.tv_pay_money).setText("￥"+mCostCode.getFeePriceAmount());
        }
        $TextView(R.id.tv_read_details).setOnClickListener(this);
        $Button(R.id.btn_finish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back icon and the finish button both return RESULT_OK, so the caller cannot tell
            // which one closed the screen.
            case R.id.id_title_left:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btn_finish:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.tv_read_details:
                Intent intent = new Intent(this, CostOrderDetailsActivity.class);
                intent.putExtra("order_id", mCostCode.getOrderId());
                // CustName arrives as an empty string when the charge screen had none, never as a
                // missing extra.
                intent.putExtra("name", getIntent().getStringExtra("CustName"));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

}
