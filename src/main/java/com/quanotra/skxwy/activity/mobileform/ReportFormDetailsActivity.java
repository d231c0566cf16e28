/*
 * Shows a room meter that already has a saved reading, prefills that reading and its settlement
 * amounts, and lets the user unlock the fields, correct them and save again to the local LitePal
 * database. initView fills the screen from the "roomMeter" and "building" intent extras. The edit
 * icon toggles the input fields and the hidden save button. The save click validates the inputs
 * and calls savaNum either directly or through the confirmation dialog built by showIsSava. The
 * roomMeter field is set in initView and read by onClick and savaNum, so initView must run before
 * any click; savaNum ends the activity with RESULT_OK.
 */
package com.quanotra.skxwy.activity.mobileform;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.RoomMeter;

import cz.msebera.android.httpclient.util.TextUtils;

public class ReportFormDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Meter taken from the intent; savaNum edits it in place and writes it back by its id.
     */
    private RoomMeter roomMeter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_report_form);
        initView();
    }

    private void initView() {
        // rl_finish closes the screen without saving anything.
        $RelativeLayout(R.id.rl_finish).setOnClickListener(this);
        roomMeter = (RoomMeter) getIntent().getExtras().getSerializable("roomMeter");
        $TextView(R.id.tv_num).setText(roomMeter.getMeterCode());
        if (!TextUtils.isEmpty(roomMeter.getMeterCountMultiple())){
            $TextView(R.id.tv_count_multiple).setText("×"+roomMeter.getMeterCountMultiple());
        }else{
            $TextView(R.id.tv_count_multiple).setText(" ");
        }
        // Joins the building extra and the room code with a hyphen, so building "A" and room "101"
        // show "A-101". A missing building extra shows as "null-101".
        $TextView(R.id.tv_ID).setText(getIntent().getStringExtra("building")+"-"+roomMeter.getRoomCode());
        $TextView(R.id.tv_join).setText(roomMeter.getBusiStatusName());
        $TextView(R.id.tv_before_time).setText(roomMeter.getReadingDate());
        $TextView(R.id.tv_before_num).setText(roomMeter.getCurNumber());
        $TextView(R.id.tv_install_address).setText(roomMeter.getMeterInstallPosition());
        // Here water is the named case, and every unmatched kind, including null, falls back to
        // the electric icon. Air conditioning and gas reuse the water ImageView with their own
        // drawable.
        if ("water".equals(roomMeter.getMeterKind())) {
            $ImageView(R.id.iv_water).setVisibility(View.VISIBLE);
            $ImageView(R.id.iv_electric).setVisibility(View.GONE);
        }else if ("centralAirConditioning".equals(roomMeter.getMeterKind())){
            $ImageView(R.id.iv_electric).setVisibility(View.GONE);
            $ImageView(R.id.iv_water).setVisibility(View.VISIBLE);
            $ImageView(R.id.iv_water).setImageResource(R.drawable.icon_air_details);
        }else if ("gas".equals(roomMeter.getMeterKind())){
            $ImageView(R.id.iv_electric).setVisibility(View.GONE);
            $ImageView(R.id.iv_water).setVisibility(View.VISIBLE);
            $ImageView(R.id.iv_water).setImageResource(R.drawable.icon_fire);
        }else {
            $ImageView(R.id.iv_water).setVisibility(View.GONE);
            $ImageView(R.id.iv_electric).setVisibility(View.VISIBLE);
        }
        // The fields are prefilled with the values saved earlier, so saving without changes writes
        // them back reformatted through Double; for example, "12" becomes "12.0".
        $EditText(R.id.et_input_meter).setText(roomMeter.getAppNumber());
        $EditText(R.id.et_input_settlement_amount).setText(roomMeter.getAppEndNumber());
        $EditText(R.id.et_input_settlement_amount_jf).setText(roomMeter.getAppEndJfNumber());
        $EditText(R.id.et_input_settlement_amount_f).setText(roomMeter.getAppEndFNumber());
        $EditText(R.id.et_input_settlement_amount_g).setText(roomMeter.getAppEndGNumber());
        $EditText(R.id.et_input_settlement_amount_p).setText(roomMeter.getAppEndPNumber());

        $ImageView(R.id.iv_edit).setOnClickListener(this);
        // The save button starts hidden and appears only after the edit icon enables the fields.
        $Button(R.id.btn_save).setVisibility(View.GONE);
        $Button(R.id.btn_save).setOnClickListener(this);
        // The five settlement rows stay visible only for construction "3"; onClick requires the
        // main settlement amount only in that same case.
        if (!roomMeter.getConstruction().equals("3")){
            $LinearLayout(R.id.ll_settlement_amount).setVisibility(View.GONE);
            $LinearLayout(R.id.ll_settlement_amount_jf).setVisibility(View.GONE);
            $LinearLayout(R.id.ll_settlement_amount_f).setVisibility(View.GONE);
            $LinearLayout(R.id.ll_settlement_amount_g).setVisibility(View.GONE);
            $LinearLayout(R.id.ll_settlement_amount_p).setVisibility(View.GONE);
        }
    }

    /**
     * Confirmation dialog shared by both warning cases on this screen. Confirm saves through
     * savaNum with the strings as passed; cancel only dismisses, so the user can correct the
     * values.
     */
    private void showIsSava(String message,String nowNum, String settlementAmountNum, String settlementAmountNumJF, String settlementAmountNumF, String settlementAmountNumG, String settlementAmountNumP){
        new AlertDialog.Builder(this)
                .setTitle("温馨提醒")
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        savaNum(String.valueOf(nowNum),String.valueOf(settlementAmountNum),String.valueOf(settlementAmountNumJF),String.valueOf(settlementAmountNumF),String.valueOf(settlementAmountNumG),String.valueOf(settlementAmountNumP));
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Writes the six strings onto the meter, sets gone to "1" and updates the row with the meter's
     * id. Unlike the public-meter save, no other table is touched. The method then finishes the
     * activity with RESULT_OK.
     */
    public void savaNum(String nowNum, String settlementAmountNum, String settlementAmountNumJF, String settlementAmountNumF, String settlementAmountNumG, String settlementAmountNumP){
        roomMeter.setAppNumber(nowNum);
        roomMeter.setAppEndNumber(settlementAmountNum);
        roomMeter.setAppEndJfNumber(settlementAmountNumJF);
        roomMeter.setAppEndFNumber(settlementAmountNumF);
        roomMeter.setAppEndGNumber(settlementAmountNumG);
        roomMeter.setAppEndPNumber(settlementAmountNumP);
        roomMeter.setGone("1");
        roomMeter.update(roomMeter.getId());
        showShortToast("编辑完成");
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_finish:
                finish();
                break;
            // Each of the six fields flips its own enabled state, and each flip also sets the save
            // button, so the button's final visibility follows the last field and is shown only
            // when that field was just enabled. Fields that start in the same state therefore
            // switch together: all disabled become all enabled, and the button shows.
            case R.id.iv_edit:
                if ($EditText(R.id.et_input_meter).isEnabled()){
                    $EditText(R.id.et_input_meter).setEnabled(false);
                    $Button(R.id.btn_save).setVisibility(View.GONE);
                }else {
                    $EditText(R.id.et_input_meter).setEnabled(true);
                    $Button(R.id.btn_save).setVisibility(View.VISIBLE);
                }
                if ($EditText(R.id.et_input_settlement_amount).isEnabled()){
                    $EditText(R.id.et_input_settlement_amount).setEnabled(false);
                    $Button(R.id.btn_save).setVisibility(View.GONE);
                }else {
                    $EditText(R.id.et_input_settlement_amount).setEnabled(true);
                    $Button(R.id.btn_save).setVisibility(View.VISIBLE);
                }
                if ($EditText(R.id.et_input_settlement_amount_jf).isEnabled()){
                    $EditText(R.id.et_input_settlement_amount_jf).setEnabled(false);
                    $Button(R.id.btn_save).setVisibility(View.GONE);
                }else {
                    $EditText(R.id.et_input_settlement_amount_jf).setEnabled(true);
                    $Button(R.id.btn_save).setVisibility(View.VISIBLE);
                }
                if ($EditText(R.id.et_input_settlement_amount_f).isEnabled()){
                    $EditText(R.id.et_input_settlement_amount_f).setEnabled(false);
                    $Button(R.id.btn_save).setVisibility(View.GONE);
                }else {
                    $EditText(R.id.et_input_settlement_amount_f).setEnabled(true);
                    $Button(R.id.btn_save).setVisibility(View.VISIBLE);
                }
                if ($EditText(R.id.et_input_settlement_amount_g).isEnabled()){
                    $EditText(R.id.et_input_settlement_amount_g).setEnabled(false);
                    $Button(R.id.btn_save).setVisibility(View.GONE);
                }else {
                    $EditText(R.id.et_input_settlement_amount_g).setEnabled(true);
                    $Button(R.id.btn_save).setVisibility(View.VISIBLE);
                }
                if ($EditText(R.id.et_input_settlement_amount_p).isEnabled()){
                    $EditText(R.id.et_input_settlement_amount_p).setEnabled(false);
                    $Button(R.id.btn_save).setVisibility(View.GONE);
                }else {
                    $EditText(R.id.et_input_settlement_amount_p).setEnabled(true);
                    $Button(R.id.btn_save).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_save:
                // The reading and the main settlement amount are not trimmed, so a value of only
                // spaces passes the empty checks and then fails parsing with the number-format
                // toast. The other four fields are trimmed, so spaces there count as empty and
                // become 0.0.
                String meter = $EditText(R.id.et_input_meter).getText().toString();
                String settlementAmount = $EditText(R.id.et_input_settlement_amount).getText().toString();
                String settlementAmountJf = $EditText(R.id.et_input_settlement_amount_jf).getText().toString().trim();
                String settlementAmountF = $EditText(R.id.et_input_settlement_amount_f).getText().toString().trim();
                String settlementAmountG = $EditText(R.id.et_input_settlement_amount_g).getText().toString().trim();
                String settlementAmountP = $EditText(R.id.et_input_settlement_amount_p).getText().toString().trim();
                if (TextUtils.isEmpty(meter)){
                    showShortToast("请输入本次抄表数");
                    return;
                }
                // The main settlement amount is required only for construction "3", matching the
                // rows shown in initView.
                if (roomMeter.getConstruction().equals("3") && TextUtils.isEmpty(settlementAmount)){
                    showShortToast("请输入结算用量");
                    return;
                }
                // The try covers the parsing of the stored previous reading and the save calls
                // too, so a malformed stored value also ends in the number-format toast.
                try {
                Double nowNum = Double.valueOf(meter);//本次抄表数
                // A missing previous reading counts as 0.0, which disables the 30% check below.
                Double curNumber = 0.00;//上次抄表数
                if (!TextUtils.isEmpty(roomMeter.getCurNumber())){
                    curNumber = Double.valueOf(roomMeter.getCurNumber());
                }
                Double settlementAmountNum;//结算量
                Double settlementAmountNumJF;
                Double settlementAmountNumF;
                Double settlementAmountNumG;
                Double settlementAmountNumP;
                if (!settlementAmount.isEmpty()){
                    settlementAmountNum = Double.valueOf(settlementAmount);
                }else{
                    settlementAmountNum = 0.00;
                }
                if (!settlementAmountJf.isEmpty()){
                    settlementAmountNumJF = Double.valueOf(settlementAmountJf);
                }else{
                    settlementAmountNumJF = 0.00;
                }
                if (!settlementAmountF.isEmpty()){
                    settlementAmountNumF = Double.valueOf(settlementAmountF);
                }else{
                    settlementAmountNumF = 0.00;
                }
                if (!settlementAmountG.isEmpty()){
                    settlementAmountNumG = Double.valueOf(settlementAmountG);
                }else{
                    settlementAmountNumG = 0.00;
                }
                if (!settlementAmountP.isEmpty()){
                    settlementAmountNumP = Double.valueOf(settlementAmountP);
                }else{
                    settlementAmountNumP = 0.00;
                }


                // A reading below the previous one opens the same confirm dialog as the 30% case,
                // so it can still be saved; for example, a previous reading of 100 and a new one
                // of 90.
                if (curNumber > nowNum){
                    showIsSava("本次抄表数不得小于上次抄表",String.valueOf(nowNum),String.valueOf(settlementAmountNum),String.valueOf(settlementAmountNumJF),String.valueOf(settlementAmountNumF),String.valueOf(settlementAmountNumG),String.valueOf(settlementAmountNumP));
                    return;
                }

                // The 30% rule uses the difference from the previous reading. With a previous
                // reading of 200, a new 261 gives 61 > 60 and prompts, while a new 260 gives 60,
                // which is not greater, and saves directly.
                if (nowNum-curNumber > curNumber*0.3 && curNumber!=0.00){
                    showIsSava("本次抄表数大于上次抄表30%，是否继续保存？",String.valueOf(nowNum),String.valueOf(settlementAmountNum),String.valueOf(settlementAmountNumJF),String.valueOf(settlementAmountNumF),String.valueOf(settlementAmountNumG),String.valueOf(settlementAmountNumP));
                    return;
                }
                // Reached only when neither warning applies, so the values are saved without
                // asking.
                savaNum(String.valueOf(nowNum),String.valueOf(settlementAmountNum),String.valueOf(settlementAmountNumJF),String.valueOf(settlementAmountNumF),String.valueOf(settlementAmountNumG),String.valueOf(settlementAmountNumP));
                } catch (NumberFormatException e) {
                    showShortToast("请输入正确的数字");
                    return;
                }
                break;

            default:
                break;
        }
    }
}
