/*
 * Shows one public meter passed in through the intent, collects a new reading plus up to five
 * settlement amounts, checks the reading against the stored previous one and writes the values
 * back to the local LitePal database. onCreate lays out the screen from the meter. onClick
 * validates the inputs on save and then either calls savaNum directly or first asks for
 * confirmation through one of two dialogs, whose confirm button also ends in savaNum. The
 * publicMeter field is filled in iniView and then read by onClick and savaNum, so iniView must run
 * before any click is handled. savaNum closes the screen with RESULT_OK after saving.
 */
package com.quanotra.skxwy.activity.mobileform;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.PublicMeter;
import com.quanotra.skxwy.entity.Simpleness;

import cz.msebera.android.httpclient.util.TextUtils;

import org.litepal.crud.DataSupport;

public class PublicFormInputActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Meter read from the "publicMeter" intent extra; savaNum edits its fields in place and then
     * persists it by its own id.
     */
    private PublicMeter publicMeter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_form_input);
        // Must run after setContentView, because iniView looks up views in that layout.
        iniView();
    }

    private void iniView() {
        ((TextView) findViewById(R.id.id_title_center)).setText("抄表");
        // The title-bar left area is handled in onClick as a plain close that saves nothing.
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        // Every later branch of this method and the whole save path depend on this object.
        publicMeter = (PublicMeter) getIntent().getExtras().getSerializable("publicMeter");
        // The meter kind picks the icon. Electricity shows the electric icon. Central air
        // conditioning and gas reuse the water ImageView with their own drawable. Any other kind,
        // including null, shows the water icon as laid out, because the constant is on the left of
        // each equals.
        if ("electricity".equals(publicMeter.getMeterKind())) {
            $ImageView(R.id.iv_electric).setVisibility(View.VISIBLE);
            $ImageView(R.id.iv_water).setVisibility(View.GONE);
        }else if ("centralAirConditioning".equals(publicMeter.getMeterKind())) {
            $ImageView(R.id.iv_electric).setVisibility(View.GONE);
            $ImageView(R.id.iv_water).setVisibility(View.VISIBLE);
            $ImageView(R.id.iv_water).setImageResource(R.drawable.icon_air_details);
        }else if ("gas".equals(publicMeter.getMeterKind())){
            $ImageView(R.id.iv_electric).setVisibility(View.GONE);
            $ImageView(R.id.iv_water).setVisibility(View.VISIBLE);
            $ImageView(R.id.iv_water).setImageResource(R.drawable.icon_fire);
        }else{
            $ImageView(R.id.iv_electric).setVisibility(View.GONE);
            $ImageView(R.id.iv_water).setVisibility(View.VISIBLE);
        }
        $TextView(R.id.tv_num).setText(publicMeter.getMeterCode());
        // A multiplier of 20 is shown as "×20"; a null or empty multiplier shows a single space
        // instead.
        if (!TextUtils.isEmpty(publicMeter.getMeterMultiply())){
            $TextView(R.id.tv_count_multiple).setText("×"+publicMeter.getMeterMultiply());
        }else{
            $TextView(R.id.tv_count_multiple).setText(" ");
        }
        $TextView(R.id.tv_address).setText(publicMeter.getMeterInstallPosition());
        $TextView(R.id.tv_range).setText(publicMeter.getMeterRecordArea());
        $TextView(R.id.tv_before_time).setText(publicMeter.getReadingDate());
        // The stored previous reading shown here is also the baseline that onClick compares the
        // new reading against.
        $TextView(R.id.tv_before_num).setText(publicMeter.getCurNumber());

        $Button(R.id.btn_save).setOnClickListener(this);
        // Only meters whose construction is "3" show the five settlement rows; onClick requires
        // the main settlement amount only in that same case.
        if (!publicMeter.getConstruction().equals("3")){
            $LinearLayout(R.id.ll_settlement_amount).setVisibility(View.GONE);
            $LinearLayout(R.id.ll_settlement_amount_jf).setVisibility(View.GONE);
            $LinearLayout(R.id.ll_settlement_amount_f).setVisibility(View.GONE);
            $LinearLayout(R.id.ll_settlement_amount_g).setVisibility(View.GONE);
            $LinearLayout(R.id.ll_settlement_amount_p).setVisibility(View.GONE);
        }
    }

    /**
     * Copies the validated strings onto the meter, sets its gone flag to "1" and updates its row
     * by id. It then sets isChange to "1" on the most recent Simpleness row. Callers pass
     * String.valueOf of a Double, so a typed 12 is stored as "12.0". The method ends the activity
     * with RESULT_OK so the caller receives a result.
     */
    public void savaNum(String nowNum, String settlementAmountNum, String settlementAmountNumJF, String settlementAmountNumF, String settlementAmountNumG, String settlementAmountNumP){
        publicMeter.setAppNumber(nowNum);
        publicMeter.setAppEndNumber(settlementAmountNum);
        publicMeter.setAppEndJfNumber(settlementAmountNumJF);
        publicMeter.setAppEndFNumber(settlementAmountNumF);
        publicMeter.setAppEndGNumber(settlementAmountNumG);
        publicMeter.setAppEndPNumber(settlementAmountNumP);
        publicMeter.setGone("1");
        publicMeter.update(publicMeter.getId());
        Simpleness simpleness = DataSupport.findLast(Simpleness.class);
        simpleness.setIsChange("1");
        simpleness.update(simpleness.getId());
        showShortToast("抄表完成");
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.id_title_left:
                finish();
                break;
            case R.id.btn_save:
                // All six inputs are trimmed before checking, so a field holding only spaces
                // counts as empty.
                String meterValue = $EditText(R.id.et_input_meter).getText().toString().trim();
                String settlementAmount = $EditText(R.id.et_input_settlement_amount).getText().toString().trim();
                String settlementAmountJf = $EditText(R.id.et_input_settlement_amount_jf).getText().toString().trim();
                String settlementAmountF = $EditText(R.id.et_input_settlement_amount_f).getText().toString().trim();
                String settlementAmountG = $EditText(R.id.et_input_settlement_amount_g).getText().toString().trim();
                String settlementAmountP = $EditText(R.id.et_input_settlement_amount_p).getText().toString().trim();
                // A blank current reading stops the save with a toast before any parsing happens.
                if (TextUtils.isEmpty(meterValue)){
                    showShortToast("请输入本次抄表数");
                    return;
                }

                if (publicMeter.getConstruction().equals("3") && TextUtils.isEmpty(settlementAmount)){
                    showShortToast("请输入结算用量");
                    return;
                }

                Double nowNum;
                Double settlementAmountNum;
                Double settlementAmountNumJF;
                Double settlementAmountNumF;
                Double settlementAmountNumG;
                Double settlementAmountNumP;
                // A missing previous reading counts as 0.0, which also turns off the 30% check
                // below.
                Double curNumber = 0.00;
                if (!TextUtils.isEmpty(publicMeter.getCurNumber())){
                    curNumber = Double.valueOf(publicMeter.getCurNumber());
                }

                // Any unparseable field aborts the whole save with one toast. A blank settlement
                // field defaults to 0.0 and is therefore saved as "0.0".
                try {
                nowNum = Double.valueOf(meterValue);//本次抄表数
                if (!settlementAmount.isEmpty()){
                    settlementAmountNum = Double.valueOf(settlementAmount);//结算量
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
                } catch (NumberFormatException e) {
                    showShortToast("请输入正确的数字");
                    return;
                }

                // A reading below the previous one is not rejected outright. For example, with a
                // previous reading of 100 and a new one of 90, the dialog explains the problem,
                // but its confirm button still saves.
                if (curNumber > nowNum){
                    showIsSava2("本次抄表数不得小于上次抄表",String.valueOf(nowNum),String.valueOf(settlementAmountNum),String.valueOf(settlementAmountNumJF),String.valueOf(settlementAmountNumF),String.valueOf(settlementAmountNumG),String.valueOf(settlementAmountNumP));
                    return;
                }

                // A rise above 30% of the previous reading needs confirmation. With a previous
                // reading of 100, a new 135 gives 35 > 30 and opens the dialog, while a new 130
                // gives 30, which is not greater, and saves directly. A previous reading of 0
                // skips this check.
                if (nowNum-curNumber > curNumber*0.3 && curNumber!=0.00){
                    showIsSava("本次抄表数大于上次抄表30%，是否继续保存？",String.valueOf(nowNum),String.valueOf(settlementAmountNum),String.valueOf(settlementAmountNumJF),String.valueOf(settlementAmountNumF),String.valueOf(settlementAmountNumG),String.valueOf(settlementAmountNumP));
                    return;
                }
                // Reached only when neither warning applies, so the values are saved without
                // asking.
                savaNum(String.valueOf(nowNum),String.valueOf(settlementAmountNum),String.valueOf(settlementAmountNumJF),String.valueOf(settlementAmountNumF),String.valueOf(settlementAmountNumG),String.valueOf(settlementAmountNumP));
                break;
            default:
                break;
        }
    }


    /**
     * Builds a two-button dialog with the given message. Confirm passes the six strings unchanged
     * to savaNum, since String.valueOf on a String returns it as is. Cancel only dismisses,
     * leaving the screen open so the user can correct the values.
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
     * Builds the same dialog as showIsSava and is used for the below-previous-reading case;
     * confirming likewise saves through savaNum.
     */
    private void showIsSava2(String message,String nowNum, String settlementAmountNum, String settlementAmountNumJF, String settlementAmountNumF, String settlementAmountNumG, String settlementAmountNumP){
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
}
