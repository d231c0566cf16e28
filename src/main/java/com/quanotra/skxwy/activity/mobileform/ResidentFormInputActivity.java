/*
 * Shows one meter's details, takes this reading plus optional settlement amounts, checks them, and
 * saves the result into the local LitePal database. onCreate runs iniView, which loads the
 * RoomMeter from the launching intent into the roomMeter field and fills the views. Pressing save
 * runs onClick, which parses the inputs and compares them with the previous reading. Depending on
 * that comparison, onClick either calls savaNum directly or asks for confirmation first. savaNum
 * writes the values, flags the meter and the latest Simpleness row as changed, and finishes with
 * RESULT_OK. roomMeter must be set by iniView before onClick or savaNum touch it.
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
import com.quanotra.skxwy.entity.RoomMeter;
import com.quanotra.skxwy.entity.Simpleness;

import cz.msebera.android.httpclient.util.TextUtils;

import org.litepal.crud.DataSupport;

/**
 * 居民抄表录入本次表数
 */

public class ResidentFormInputActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Meter being read, deserialized from the intent extra "roomMeter"; savaNum mutates and
     * persists this same instance.
     */
    private RoomMeter roomMeter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resident_form);
        iniView();
    }


    /**
     * Fills the header and meter detail views and sets the icon by meter kind. Settlement rows are
     * hidden unless construction is "3".
     */
    private void iniView() {
        TextView tv = findViewById(R.id.id_title_center);
        tv.setText("居民抄表");
        // Makes the left title area visible and clickable; onClick treats a tap on it as back and
        // just finishes.
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        ImageButton ibLeft = findViewById(R.id.btn_title_left);
        ibLeft.setVisibility(View.VISIBLE);
        // The intent must carry extras holding a Serializable under "roomMeter"; getExtras() is
        // dereferenced directly.
        roomMeter = (RoomMeter) getIntent().getExtras().getSerializable("roomMeter");
        $TextView(R.id.tv_num).setText(roomMeter.getMeterCode());                     //  表计号
        $TextView(R.id.tv_install_address).setText(roomMeter.getMeterInstallPosition());              //  表安装位置
        // The multiple is shown as "×" plus its text, e.g. "×10"; an empty or missing multiple
        // shows a single space.
        if (!TextUtils.isEmpty(roomMeter.getMeterCountMultiple())) {
            $TextView(R.id.tv_count_multiple).setText("×" + roomMeter.getMeterCountMultiple());  // 表倍数
        } else {
            $TextView(R.id.tv_count_multiple).setText(" ");  // 表倍数
        }

        // The room label joins the separate "building" string extra with the room code, e.g.
        // "A3-0201".
        $TextView(R.id.tv_ID).setText(getIntent().getStringExtra("building") + "-" + roomMeter.getRoomCode());   //表所属房间号
        $TextView(R.id.tv_join).setText(roomMeter.getBusiStatusName());
        $TextView(R.id.tv_before_time).setText(roomMeter.getReadingDate());            //  上次抄表时间
        $TextView(R.id.tv_before_num).setText(roomMeter.getCurNumber());            //  上次抄表数
        // "water" shows the water icon. "centralAirConditioning" and "gas" reuse that same
        // ImageView with a swapped drawable. Any other kind, including null, shows the electric
        // icon.
        if ("water".equals(roomMeter.getMeterKind())) {
            $ImageView(R.id.iv_water).setVisibility(View.VISIBLE);
            $ImageView(R.id.iv_electric).setVisibility(View.GONE);
        } else if ("centralAirConditioning".equals(roomMeter.getMeterKind())) {
            $ImageView(R.id.iv_electric).setVisibility(View.GONE);
            $ImageView(R.id.iv_water).setVisibility(View.VISIBLE);
            $ImageView(R.id.iv_water).setImageResource(R.drawable.icon_air_details);
        } else if ("gas".equals(roomMeter.getMeterKind())) {
            $ImageView(R.id.iv_electric).setVisibility(View.GONE);
            $ImageView(R.id.iv_water).setVisibility(View.VISIBLE);
            $ImageView(R.id.iv_water).setImageResource(R.drawable.icon_fire);
        } else {
            $ImageView(R.id.iv_water).setVisibility(View.GONE);
            $ImageView(R.id.iv_electric).setVisibility(View.VISIBLE);
        }
        $Button(R.id.btn_save).setOnClickListener(this);
        // Construction "3" keeps the five settlement rows (total, jf, f, g, p) visible, and
        // onClick then requires the total. getConstruction() must be non-null here and in onClick.
        if (!roomMeter.getConstruction().equals("3")) {
            $LinearLayout(R.id.ll_settlement_amount).setVisibility(View.GONE);
            $LinearLayout(R.id.ll_settlement_amount_jf).setVisibility(View.GONE);
            $LinearLayout(R.id.ll_settlement_amount_f).setVisibility(View.GONE);
            $LinearLayout(R.id.ll_settlement_amount_g).setVisibility(View.GONE);
            $LinearLayout(R.id.ll_settlement_amount_p).setVisibility(View.GONE);
        }
    }

    /**
     * @param str 提示弹窗内信息
     */
    private void showIsSava(String str, String nowNum,
                            String settlementAmountNum,
                            String settlementAmountNumJF,
                            String settlementAmountNumF,
                            String settlementAmountNumG,
                            String settlementAmountNumP) {
        // Confirmation shown when the new reading exceeds the previous one by more than 30%. "确定"
        // saves the values exactly as passed, and "取消" only closes the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("温馨提醒").setMessage(str).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The arguments are already strings built by onClick, so the values reach
                        // savaNum unchanged.
                        savaNum(String.valueOf(nowNum),
                                String.valueOf(settlementAmountNum), String.valueOf(settlementAmountNumJF),
                                String.valueOf(settlementAmountNumF),
                                String.valueOf(settlementAmountNumG),
                                String.valueOf(settlementAmountNumP));
                        arg0.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        }).show();
    }

    /**
     * Dialog shown when the new reading is below the previous one. Its buttons act the same as in
     * showIsSava, so "确定" still calls savaNum with the given values.
     */
    private void showIsSava2(String str, String nowNum,
                             String settlementAmountNum,
                             String settlementAmountNumJF,
                             String settlementAmountNumF,
                             String settlementAmountNumG,
                             String settlementAmountNumP) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("温馨提醒").setMessage(str).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        savaNum(String.valueOf(nowNum),
                                String.valueOf(settlementAmountNum), String.valueOf(settlementAmountNumJF),
                                String.valueOf(settlementAmountNumF),
                                String.valueOf(settlementAmountNumG),
                                String.valueOf(settlementAmountNumP));
                        arg0.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        }).show();
    }


    /**
     * Persists the entered values as app-side fields on roomMeter. Callers pass Double-formatted
     * text such as "131.0", and untouched settlement fields arrive as "0.0". After saving, it
     * closes the screen.
     */
    public void savaNum(String num, String endNum,
                        String endJFNum, String endFNum,
                        String endGNum, String endPNum) {
        roomMeter.setAppNumber(num);
        roomMeter.setAppEndNumber(endNum);
        roomMeter.setAppEndJfNumber(endJFNum);
        roomMeter.setAppEndFNumber(endFNum);
        roomMeter.setAppEndGNumber(endGNum);
        roomMeter.setAppEndPNumber(endPNum);
        // Sets gone to "1" on the meter.
        roomMeter.setGone("1");
        // Updates the existing row by its id rather than inserting a new one.
        roomMeter.update(roomMeter.getId());
        // Sets isChange to "1" on the most recent Simpleness record.
        Simpleness simpleness = DataSupport.findLast(Simpleness.class);
        simpleness.setIsChange("1");
        simpleness.update(simpleness.getId());
        showShortToast("抄表完成");
        // RESULT_OK reaches the caller only through this path; leaving via the title back area
        // finishes without setting a result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.btn_save:
                // Every field is trimmed, so whitespace-only input counts as empty below.
                String inputMeterNum = $EditText(R.id.et_input_meter).getText().toString().trim();
                String inputSettlementAmountNum = $EditText(R.id.et_input_settlement_amount).getText().toString().trim();
                String inputSettlementAmountNumJF = $EditText(R.id.et_input_settlement_amount_jf).getText().toString().trim();
                String inputSettlementAmountNumF = $EditText(R.id.et_input_settlement_amount_f).getText().toString().trim();
                String inputSettlementAmountNumG = $EditText(R.id.et_input_settlement_amount_g).getText().toString().trim();
                String inputSettlementAmountNumP = $EditText(R.id.et_input_settlement_amount_p).getText().toString().trim();

                // The current reading is always required, while the settlement total is required
                // only for construction "3". In this switch, break skips the save.
                if (TextUtils.isEmpty(inputMeterNum)) {
                    showShortToast("请输入本次抄表数");
                    break;
                } else {
                    if (roomMeter.getConstruction().equals("3")) {

                        if (TextUtils.isEmpty(inputSettlementAmountNum)) {
                            showShortToast("请输入结算用量");
                            break;
                        }

                    }
                }
                // Settlement values default to 0.0, so any empty optional field is saved as "0.0".
                Double inputNum;
                Double settlementAmountNum = 0.0;
                Double settlementAmountNumJF = 0.0;
                Double settlementAmountNumF = 0.0;
                Double settlementAmountNumG = 0.0;
                Double settlementAmountNumP = 0.0;
                // All six values are parsed in one try, so any unparseable entry stops the whole
                // save with a single toast. Double.valueOf also accepts forms like "1e3".
                try {
                inputNum = Double.valueOf(inputMeterNum);
                if (!inputSettlementAmountNum.isEmpty()) {

                    settlementAmountNum = Double.valueOf(inputSettlementAmountNum);
                }
                if (!inputSettlementAmountNumJF.isEmpty()) {

                    settlementAmountNumJF = Double.valueOf(inputSettlementAmountNumJF);
                }
                if (!inputSettlementAmountNumF.isEmpty()) {

                    settlementAmountNumF = Double.valueOf(inputSettlementAmountNumF);
                }
                if (!inputSettlementAmountNumG.isEmpty()) {

                    settlementAmountNumG = Double.valueOf(inputSettlementAmountNumG);
                }
                if (!inputSettlementAmountNumP.isEmpty()) {

                    settlementAmountNumP = Double.valueOf(inputSettlementAmountNumP);
                }
                } catch (NumberFormatException e) {
                    showShortToast("请输入正确的数字");
                    break;
                }

                // A missing previous reading counts as 0. That makes every new value pass the "not
                // smaller" check, and the 30% check is skipped.
                Double beforeNum = 0.0;
                if (!TextUtils.isEmpty(roomMeter.getCurNumber())) {
                    beforeNum = Double.valueOf(roomMeter.getCurNumber());
                }
                // Example: previous 120 and new 110 goes to the warning dialog instead of saving
                // directly.
                if (beforeNum > inputNum) {
                    showIsSava2("本次抄表数不得小于上次抄表", String.valueOf(inputNum),
                            String.valueOf(settlementAmountNum),
                            String.valueOf(settlementAmountNumJF),
                            String.valueOf(settlementAmountNumF),
                            String.valueOf(settlementAmountNumG),
                            String.valueOf(settlementAmountNumP));
                    break;
                } else {
                    // Growth over 30% of the previous reading needs confirmation. For example,
                    // with previous 100, a new value of 131 gives 31 > 30 and shows the dialog,
                    // while 130 gives 30, which is not greater, and saves directly. The beforeNum
                    // != 0 test keeps a first reading from always triggering the dialog.
                    if ((inputNum - beforeNum) > 0.3 * beforeNum && beforeNum != 0) {
                        showIsSava("本次抄表数大于上次抄表30%，是否继续保存？",
                                String.valueOf(inputNum),
                                String.valueOf(settlementAmountNum),
                                String.valueOf(settlementAmountNumJF),
                                String.valueOf(settlementAmountNumF),
                                String.valueOf(settlementAmountNumG),
                                String.valueOf(settlementAmountNumP));
                    } else {
                        // Reached when the reading is neither lower nor more than 30% higher, so
                        // it saves without asking.
                        savaNum(String.valueOf(inputNum),
                                String.valueOf(settlementAmountNum),
                                String.valueOf(settlementAmountNumJF),
                                String.valueOf(settlementAmountNumF),
                                String.valueOf(settlementAmountNumG),
                                String.valueOf(settlementAmountNumP));
                    }
                }
                break;
        }


    }
}
