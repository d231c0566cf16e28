/*
 * Shows one public meter's details from the launching intent, and lets the user unlock the reading
 * fields and save a new reading checked against the previous one. initView fills the screen from
 * the PublicMeter extra and hides the save button. The edit icon toggles the inputs and that
 * button. The save handler in onClick parses the inputs, then either calls savaNum directly or
 * asks first through showIsSava, whose OK button calls savaNum. savaNum writes the values onto the
 * shared publicMeter field, updates the record by id and finishes with RESULT_OK; every click path
 * relies on initView having set that field.
 */
package com.quanotra.skxwy.activity.mobileform;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.PublicMeter;

import cz.msebera.android.httpclient.util.TextUtils;

public class PublicFormDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set once in initView from the intent extra; read by every click handler and changed in place
     * by savaNum before it is persisted.
     */
    private PublicMeter publicMeter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_public_form_details);

        initView();
    }

    private void initView() {
        Bundle bundle = getIntent().getExtras();
        // Needs extras holding a PublicMeter under "publicMeter"; getExtras() returns null when
        // the intent has no extras, and then this line throws.
        publicMeter = (PublicMeter) bundle.getSerializable("publicMeter");
        $RelativeLayout(R.id.rl_finish).setOnClickListener(this);

        // The meter kind picks the icon: water, gas and centralAirConditioning all reuse iv_water,
        // the last two with a different drawable. Any other kind, null included, falls to the
        // electric branch, because the literal is the receiver of equals.
        if ("water".equals(publicMeter.getMeterKind())) {
            //水表
            $ImageView(R.id.iv_electric).setVisibility(View.GONE);
            $ImageView(R.id.iv_water).setVisibility(View.VISIBLE);
        } else if ("gas".equals(publicMeter.getMeterKind())) {
            //燃气表
            $ImageView(R.id.iv_electric).setVisibility(View.GONE);
            $ImageView(R.id.iv_water).setVisibility(View.VISIBLE);
            $ImageView(R.id.iv_water).setImageResource(R.drawable.icon_fire);
        } else if ("centralAirConditioning".equals(publicMeter.getMeterKind())) {
            $ImageView(R.id.iv_electric).setVisibility(View.GONE);
            $ImageView(R.id.iv_water).setVisibility(View.VISIBLE);
            $ImageView(R.id.iv_water).setImageResource(R.drawable.icon_air_details);
        } else {
            //电表
            $ImageView(R.id.iv_electric).setVisibility(View.VISIBLE);
            $ImageView(R.id.iv_water).setVisibility(View.GONE);
        }
        //设置表编号
        $TextView(R.id.tv_num).setText(publicMeter.getMeterCode());
        // A multiplier of "2" shows as "×2"; a null or empty multiplier shows a single space
        // instead of an empty label.
        if (!TextUtils.isEmpty(publicMeter.getMeterMultiply())) {
            $TextView(R.id.tv_count_multiple).setText("×" + publicMeter.getMeterMultiply());
        } else {
            $TextView(R.id.tv_count_multiple).setText(" ");
        }
        //设置表地址
        $TextView(R.id.tv_address).setText(publicMeter.getMeterInstallPosition());
        //范围?
        $TextView(R.id.tv_range).setText(publicMeter.getMeterRecordArea());
        //上次抄表时间?
        $TextView(R.id.tv_before_time).setText(publicMeter.getReadingDate());

        //上次读数
        $TextView(R.id.tv_before_num).setText(publicMeter.getCurNumber());
        //本次读数
        $EditText(R.id.et_input_meter).setText(publicMeter.getAppNumber());
        //结算用量
        $EditText(R.id.et_input_settlement_amount).setText(publicMeter.getAppEndNumber());
        //尖
        $EditText(R.id.et_input_settlement_amount_jf).setText(publicMeter.getAppEndJfNumber());
        //峰
        $EditText(R.id.et_input_settlement_amount_f).setText(publicMeter.getAppEndFNumber());
        //谷
        $EditText(R.id.et_input_settlement_amount_g).setText(publicMeter.getAppEndGNumber());
        $EditText(R.id.et_input_settlement_amount_p).setText(publicMeter.getAppEndPNumber());



        //编辑图标
        $ImageView(R.id.iv_edit).setOnClickListener(this);
        //保存
        $Button(R.id.btn_save).setOnClickListener(this);
        // The save button starts hidden, and only the edit icon in onClick makes it visible again,
        // so a reading cannot be saved without first unlocking the fields.
        $Button(R.id.btn_save).setVisibility(View.GONE);

        // Only construction "3" keeps the five settlement rows visible; any other value hides them
        // all. equals is called on getConstruction(), so it must not be null here, and the save
        // path in onClick repeats the same test.
        if(!publicMeter.getConstruction().equals("3")) {
            //非分时电表不负值结算表数
            $LinearLayout(R.id.ll_settlement_amount).setVisibility(View.GONE);
            //分时电表：尖
            $LinearLayout(R.id.ll_settlement_amount_jf).setVisibility(View.GONE);
            //分时电表：峰
            $LinearLayout(R.id.ll_settlement_amount_f).setVisibility(View.GONE);
            //分时电表：谷
            $LinearLayout(R.id.ll_settlement_amount_g).setVisibility(View.GONE);
            $LinearLayout(R.id.ll_settlement_amount_p).setVisibility(View.GONE);
        }
    }

    /**
     * Takes values that are already formatted strings, so a typed "12" arrives as "12.0". Both
     * save paths end here: the direct branch in onClick and the OK button in showIsSava.
     */
    public void savaNum(String nowNum, String settlementAmountNum, String settlementAmountNumJF,
                        String settlementAmountNumF, String settlementAmountNumG, String settlementAmountNumP) {
        //存入数据库表中正式的值
        publicMeter.setAppNumber(nowNum);
        publicMeter.setAppEndNumber(settlementAmountNum);
        publicMeter.setAppEndJfNumber(settlementAmountNumJF);
        publicMeter.setAppEndFNumber(settlementAmountNumF);
        publicMeter.setAppEndGNumber(settlementAmountNumG);
        publicMeter.setAppEndPNumber(settlementAmountNumP);
        // Sets the gone field to "1" alongside the readings, so it is written by the same update
        // call.
        publicMeter.setGone("1");
        publicMeter.update(publicMeter.getId());
        showShortToast("编辑完成");
        // RESULT_OK tells the launching screen that a save happened; closing through rl_finish
        // sets no result.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * OK saves exactly as the direct path would, even when the message is the one saying the
     * reading must not be lower. Cancel only dismisses the dialog, so nothing is written and the
     * screen stays open.
     */
    private void showIsSava(String str, String nowNum, String settlementAmountNum, String settlementAmountNumJF,
                            String settlementAmountNumF, String settlementAmountNumG, String settlementAmountNumP) {
        new AlertDialog.Builder(this).setTitle("温馨提醒").setMessage(str).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //存入数据库表中正式的值
                savaNum(String.valueOf(nowNum), String.valueOf(settlementAmountNum), String.valueOf(settlementAmountNumJF),
                        String.valueOf(settlementAmountNumF), String.valueOf(settlementAmountNumG), String.valueOf(settlementAmountNumP));
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        // Only ids registered in initView arrive here: the finish area, the save button and the
        // edit icon.
        switch (v.getId()) {
            case R.id.rl_finish:
                finish();
                break;
            case R.id.btn_save:
                //判断填的数是否正确
                String meterNum = $EditText(R.id.et_input_meter).getText().toString();
                //结算用量
                String settlementAmount = $EditText(R.id.et_input_settlement_amount).getText().toString();
                //尖
                String settlementAmountJF = $EditText(R.id.et_input_settlement_amount_jf).getText().toString().trim();
                //峰
                String settlementAmountF = $EditText(R.id.et_input_settlement_amount_f).getText().toString().trim();
                //谷
                String settlementAmountG = $EditText(R.id.et_input_settlement_amount_g).getText().toString().trim();
                String settlementAmountP = $EditText(R.id.et_input_settlement_amount_p).getText().toString().trim();

                // Checks run in this order: an empty current reading stops first, then an empty
                // settlement total, but only for construction "3". The peak, flat, valley and p
                // fields stay optional.
                if (TextUtils.isEmpty(meterNum)) {
                    showShortToast("请输入本次抄表数");
                } else if (publicMeter.getConstruction().equals("3") && TextUtils.isEmpty(settlementAmount)) {
                    showShortToast("请输入结算用量");
                } else {
                    // The previous and current readings must both parse as decimals, or
                    // Double.valueOf throws NumberFormatException and no dialog or save happens.
                    Double lastNum = Double.valueOf(publicMeter.getCurNumber());

                    Double nowNum = Double.valueOf(meterNum);//本次抄表数
                    Double settlementAmountNum;  //结算用量
                    Double settlementAmountNumJF;//尖
                    Double settlementAmountNumF; //峰
                    Double settlementAmountNumG; //谷
                    Double settlementAmountNumP;

                    // Each blank settlement field becomes 0, so it is stored as the string "0.0"
                    // rather than left empty.
                    if (!settlementAmount.isEmpty()) {
                        settlementAmountNum = Double.valueOf(settlementAmount);
                    } else {
                        settlementAmountNum = 0D;
                    }
                    if (!settlementAmountJF.isEmpty()) {
                        settlementAmountNumJF = Double.valueOf(settlementAmountJF);
                    } else {
                        settlementAmountNumJF = 0D;
                    }
                    if (!settlementAmountF.isEmpty()) {
                        settlementAmountNumF = Double.valueOf(settlementAmountF);
                    } else {
                        settlementAmountNumF = 0D;
                    }
                    if (!settlementAmountG.isEmpty()) {
                        settlementAmountNumG = Double.valueOf(settlementAmountG);
                    } else {
                        settlementAmountNumG = 0D;
                    }
                    if (!settlementAmountP.isEmpty()) {
                        settlementAmountNumP = Double.valueOf(settlementAmountP);
                    } else {
                        settlementAmountNumP = 0D;
                    }


                    // Example with last = 100: now = 90 shows the lower-reading warning; now = 140
                    // is 40 above last, more than the 30 that is 30% of last, so the user must
                    // confirm; now = 125 saves directly. When last is 0, the percentage check is
                    // skipped entirely.
                    if (lastNum > nowNum) {
                        showIsSava("本次抄表数不得小于上次抄表", String.valueOf(nowNum), String.valueOf(settlementAmountNum), String.valueOf(settlementAmountNumJF),
                                String.valueOf(settlementAmountNumF), String.valueOf(settlementAmountNumG), String.valueOf(settlementAmountNumP));
                    } else if ((nowNum - lastNum) > lastNum * 0.3 && lastNum != 0) {
                        showIsSava("本次抄表数大于上次抄表30%，是否继续保存？", String.valueOf(nowNum), String.valueOf(settlementAmountNum), String.valueOf(settlementAmountNumJF),
                                String.valueOf(settlementAmountNumF), String.valueOf(settlementAmountNumG), String.valueOf(settlementAmountNumP));
                    } else {
                        //存入数据库表中正式的值
                        savaNum(String.valueOf(nowNum), String.valueOf(settlementAmountNum), String.valueOf(settlementAmountNumJF),
                                String.valueOf(settlementAmountNumF), String.valueOf(settlementAmountNumG), String.valueOf(settlementAmountNumP));
                    }
                }
                break;
            // Each of the six fields toggles its own enabled state, and each block also sets the
            // save button. The button therefore ends up following the state just given to the last
            // field, et_input_settlement_amount_p.
            case R.id.iv_edit:
                if ($EditText(R.id.et_input_meter).isEnabled()) {
                    $EditText(R.id.et_input_meter).setEnabled(false);
                    $Button(R.id.btn_save).setVisibility(View.GONE);
                } else {
                    $EditText(R.id.et_input_meter).setEnabled(true);
                    $Button(R.id.btn_save).setVisibility(View.VISIBLE);
                }
                //结算用量
                if ($EditText(R.id.et_input_settlement_amount).isEnabled()) {
                    $EditText(R.id.et_input_settlement_amount).setEnabled(false);
                    $Button(R.id.btn_save).setVisibility(View.GONE);
                } else {
                    $EditText(R.id.et_input_settlement_amount).setEnabled(true);
                    $Button(R.id.btn_save).setVisibility(View.VISIBLE);
                }
                //尖
                if ($EditText(R.id.et_input_settlement_amount_jf).isEnabled()) {
                    $EditText(R.id.et_input_settlement_amount_jf).setEnabled(false);
                    $Button(R.id.btn_save).setVisibility(View.GONE);
                } else {
                    $EditText(R.id.et_input_settlement_amount_jf).setEnabled(true);
                    $Button(R.id.btn_save).setVisibility(View.VISIBLE);
                }
                //峰
                if ($EditText(R.id.et_input_settlement_amount_f).isEnabled()) {
                    $EditText(R.id.et_input_settlement_amount_f).setEnabled(false);
                    $Button(R.id.btn_save).setVisibility(View.GONE);
                } else {
                    $EditText(R.id.et_input_settlement_amount_f).setEnabled(true);
                    $Button(R.id.btn_save).setVisibility(View.VISIBLE);
                }
                //谷
                if ($EditText(R.id.et_input_settlement_amount_g).isEnabled()) {
                    $EditText(R.id.et_input_settlement_amount_g).setEnabled(false);
                    $Button(R.id.btn_save).setVisibility(View.GONE);
                } else {
                    $EditText(R.id.et_input_settlement_amount_g).setEnabled(true);
                    $Button(R.id.btn_save).setVisibility(View.VISIBLE);
                }
                if ($EditText(R.id.et_input_settlement_amount_p).isEnabled()) {
                    $EditText(R.id.et_input_settlement_amount_p).setEnabled(false);
                    $Button(R.id.btn_save).setVisibility(View.GONE);
                } else {
                    $EditText(R.id.et_input_settlement_amount_p).setEnabled(true);
                    $Button(R.id.btn_save).setVisibility(View.VISIBLE);
                }
                break;
        }
    }

}
