/*
 * Base fragment that gives subclasses a toast that reuses one instance, type-checked findViewById
 * helpers, a progress-dialog holder and empty HTTP callbacks for them to override. httpRequest
 * parses a server reply as a ResultList and tells the caller whether to go on. A parse error or
 * null result returns false. Code -3 broadcasts ACTION_LINKLIST with tab=close, codes -2 and -1
 * toast the server message, and every other code returns true.
 */
package com.quanotra.skxwy.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientCallBack;
import com.quanotra.skxwy.framework.view.dialog.ProgressWheelDialog;

import cz.msebera.android.httpclient.Header;

public class BaseFragmet extends Fragment implements HttpClientCallBack {

    private String oldMsg;//当前显示的信息
    /**
     * Created once and reused, so a new message replaces the text on screen instead of stacking
     * another toast.
     */
    private Toast toast = null;
    private long oneTime = 0;
    private long twoTime = 0;
    private ProgressWheelDialog mProgressWheelDialog;
    public static final int REQUEST_CAMERA_CODE = 111;
    public static final int SELECT_IMAGE_RESULT_CODE = 200;

    /**
     * Null or empty messages are ignored. The first call creates the toast, but only when an
     * activity is attached; otherwise a later call tries again. After that, a different text is
     * set and shown, and the same text is shown again only when time has passed since the last
     * call.
     */
    protected void showShortToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            if (toast == null) {//若没实例化，则toast为空
                if (getActivity() != null) {//若当前activity不为空
                    toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);//根据msg新建提示信息
                    toast.show();
                    oneTime = System.currentTimeMillis();//更新时间

                }
            } else {
                twoTime = System.currentTimeMillis();//更新时间
                if (msg.equals(oldMsg)) {
                    if (twoTime - oneTime > 0) {//信息相同，且两次间隔大于0
                        toast.show();
                    }
                } else {
                    oldMsg = msg;
                    toast.setText(msg);
                    toast.show();
                }
            }
            oneTime = twoTime;

        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Plain findViewById with no type check.
     */
    protected View $(View mView, int id) {
        return mView.findViewById(id);
    }

    /**
     * Returns null both when the id is not found and when the view is of another type, so callers
     * get null rather than a ClassCastException. The typed helpers below follow the same rule.
     */
    protected TextView $TextView(View mView, int id) {
        View v = mView.findViewById(id);
        if (v instanceof TextView)
            return (TextView) v;
        else
            return null;
    }

    protected EditText $EditText(View mView, int id) {
        View v = mView.findViewById(id);
        if (v instanceof EditText)
            return (EditText) v;
        else
            return null;
    }

    protected ImageView $ImageView(View mView, int id) {
        View v = mView.findViewById(id);
        if (v instanceof ImageView)
            return (ImageView) v;
        else
            return null;
    }

    protected Button $Button(View mView, int id) {
        View v = mView.findViewById(id);
        if (v instanceof Button)
            return (Button) v;
        else
            return null;
    }

    protected RelativeLayout $RelativeLayout(View mView, int id) {
        View v = mView.findViewById(id);
        if (v instanceof RelativeLayout)
            return (RelativeLayout) v;
        else
            return null;
    }

    protected LinearLayout $LinearLayout(View mView, int id) {
        View v = mView.findViewById(id);
        if (v instanceof LinearLayout)
            return (LinearLayout) v;
        else
            return null;
    }

    protected GridView $GridView(View mView, int id) {
        View v = mView.findViewById(id);
        if (v instanceof GridView)
            return (GridView) v;
        else
            return null;
    }

    protected ViewPager $ViewPager(View mView, int id) {
        View v = mView.findViewById(id);
        if (v instanceof ViewPager)
            return (ViewPager) v;
        else
            return null;
    }

    /**
     * 请求回调，失败时执行
     */
    @Override
    public void onTextFailure(int statusCode, Header[] headers,
                              String message, Throwable error) {
    }

    /**
     * 请求回调，成功时执行
     */
    @Override
    public void onTextSuccess(int statusCode, Header[] headers, String message) {
    }

    /**
     * 检查是否需要登录
     */
    public Boolean httpRequest(Gson gson, String message) {
        ResultList<?> result;
        // Malformed JSON makes the method return false instead of throwing.
        try {
            result = gson.fromJson(message, new TypeToken<ResultList<Object>>() {
            }.getType());
        } catch (Exception e) {
            return false;
        }
        // A null parse result is also a reason to stop.
        if (result == null) {
            return false;
        }
        if (-3 == result.getResultCode()) {
            Intent intent = new Intent("ACTION_LINKLIST");
            intent.putExtra("tab", "close");
            // A fragment that is no longer attached has no activity to send it from.
            if (getActivity() != null) {
                getActivity().sendBroadcast(intent);
            }
            return false;
        } else if (-2 == result.getResultCode() || -1 == result.getResultCode()) {
            showShortToast(result.getResultMsg());
            return false;
        } else {
            // Every other code, 1 included, lets the caller go on.
            return true;
        }
    }

    /**
     * 显示加载框
     */
    public void showProgressDialog(String str) {
        // Each call builds a new dialog and overwrites the field, so only the most recent one can
        // be closed through dismissProgressDialog.
        mProgressWheelDialog = new ProgressWheelDialog(getActivity());
        mProgressWheelDialog.show();
        mProgressWheelDialog.setTitleText(str);
        mProgressWheelDialog.setCancelable(true);
    }

    /**
     * Same as the single-argument version, but the caller chooses whether the dialog can be
     * cancelled.
     */
    public void showProgressDialog(String str, Boolean isCancelable) {
        mProgressWheelDialog = new ProgressWheelDialog(getActivity());
        mProgressWheelDialog.show();
        mProgressWheelDialog.setTitleText(str);
        mProgressWheelDialog.setCancelable(isCancelable);
    }

    /**
     * 显示加载框
     */
    public void showProgressDialog(int id) {
        // This version never calls setCancelable, so the dialog keeps its default behavior.
        mProgressWheelDialog = new ProgressWheelDialog(getActivity());
        mProgressWheelDialog.show();
        mProgressWheelDialog.setTitleText(id);
    }

    /**
     * 取消加载框
     */
    public void dismissProgressDialog() {
        // Does nothing if no dialog has been shown yet.
        if (null != mProgressWheelDialog) {
            mProgressWheelDialog.dismiss();
        }
    }

}
