/*
 * Displays a notification's web page in a WebView and lets the user read, comment on, or take down
 * that notification through a REST service. onCreate runs initView, which sets up the WebView and
 * loads notifyUrl, then calls getMsgInfo when a notifyId extra is present. Every request posts
 * through HttpClientUtils with a TextHandler carrying a request code, and the reply comes back to
 * onTextSuccess or onTextFailure keyed by that code. The info reply decides whether the comment
 * bar, the creator's take-down button and the read-receipt icon appear, and it can chain into
 * getComment. Long-pressing an image decodes a QR code on a worker thread, and mHandler passes the
 * text back to the main thread for showOpenUrl.
 */
package com.quanotra.skxwy.activity.notify;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.main.BaseActivity;
import com.quanotra.skxwy.entity.NotifyComment;
import com.quanotra.skxwy.entity.NotifyInfo;
import com.quanotra.skxwy.entity.NotifyJavaScriptInterface;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.User;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.litepal.crud.DataSupport;

public class NotifyDetailsActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Request codes handed to each TextHandler; the same value returns as reqId and selects the
     * branch in onTextSuccess and onTextFailure that parses the reply.
     */
    private static final int ADD_COMMENT_CODE = 1;
    private static final int GET_COMMENT_LIST_CODE = 2;
    private static final int REMOVE_CUST_NOTIFY_CODE = 3;
    private static final int GET_MESSAGE_INFO_CODE = 4;

    private WebView wv_notify;
    private TextView id_title_center;

    private List<NotifyComment> mList;
    private EditText et_comnment;
    private String isComment;
    /**
     * Shown comment count: seeded from the server's commentNum string and bumped locally after
     * each successful send, with no reload of the list.
     */
    private int commentNum;

    private String notifyId;
    /**
     * Host of the starting URL; shouldOverrideUrlLoading keeps only links on this host inside the
     * WebView and sends every other link out.
     */
    private String notifyHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_details);
        initView();
        if (!TextUtils.isEmpty(getIntent().getStringExtra("notifyId"))) {
            getMsgInfo();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void getMsgInfo() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        // Uses the cached user's token when it has one; otherwise the last User row stored through
        // LitePal supplies it and becomes the new APPCache.user, so later requests in this class
        // can read APPCache.user directly.
        if (APPCache.user != null && !TextUtils.isEmpty(APPCache.user.getTokenId())) {
            params.put("tokenId", APPCache.user.getTokenId());
        } else {
            User user = DataSupport.findLast(User.class);
            params.put("tokenId", user.getTokenId());
            APPCache.user = user;
        }
        // The notify id travels inside a JSON simpleArgs object here and in revokeCustNotify, but
        // as flat fields in getComment and sendComment.
        JsonParam simpleArgs = new JsonParam();
        simpleArgs.put("notifyId", getIntent().getStringExtra("notifyId"));
        params.put("simpleArgs", simpleArgs);
        HttpClientUtils.newClient().post("https://www.service.example/rest/wy/work/notify/getNotifyInfo", params, new TextHandler(GET_MESSAGE_INFO_CODE, this));
    }

    /**
     * Starts from the intent extra and is replaced by the server's notifyKind once the info reply
     * arrives.
     */
    private String notifyType = "";

    private void initView() {
        id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText(getIntent().getStringExtra("title"));
        ImageButton btn_title_left = (ImageButton) findViewById(R.id.btn_title_left);
        btn_title_left.setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);

        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        Intent intent = getIntent();
        notifyType = intent.getStringExtra("notifyType");
        et_comnment = $EditText(R.id.et_comment);
        // The watcher swaps the comment-count button and the send button as the input empties or
        // fills.
        et_comnment.addTextChangedListener(watcher);
        $LinearLayout(R.id.ll_comment).setVisibility(View.GONE);
        notifyId = intent.getStringExtra("notifyId");
        String notifyUrl = intent.getStringExtra("notifyUrl");
        // With no notifyUrl the host stays null, which makes every intercepted non-file link open
        // outside the WebView.
        notifyHost = notifyUrl == null ? null : Uri.parse(notifyUrl).getHost();

        wv_notify = (WebView) findViewById(R.id.wv_notify);
        wv_notify.setOnLongClickListener(this);
        wv_notify.getSettings().setJavaScriptEnabled(true);
        wv_notify.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv_notify.getSettings().setBlockNetworkImage(false);
        wv_notify.getSettings().setDomStorageEnabled(true);

        // Exposes a NotifyJavaScriptInterface to page scripts under the name "android".
        wv_notify.addJavascriptInterface(new NotifyJavaScriptInterface(this), "android");
        WebSettings webSettings = wv_notify.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        //设置是否允许访问文件数据
        webSettings.setAllowFileAccess(true);
        //5.0之后按兼容模式加载http内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //设置允许缩放
        webSettings.setSupportZoom(true);
        //设置显示缩放按钮
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);


        // Loading starts before the WebViewClient is set below, so mClient only sees navigations
        // after this first load has begun.
        wv_notify.loadUrl(notifyUrl);
        $LinearLayout(R.id.ll_comment_send).setOnClickListener(this);
        $LinearLayout(R.id.ll_comment_num).setOnClickListener(this);
        // A View keeps a single click listener, so this one replaces the listener set two lines
        // up; send taps never reach onClick. Disabling the button until the add-comment reply or
        // failure arrives stops repeated taps from posting duplicates.
        $LinearLayout(R.id.ll_comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                $LinearLayout(R.id.ll_comment_send).setClickable(false);
                sendComment();
            }
        });

        wv_notify.setWebViewClient(mClient);

    }

    /**
     * Only shouldOverrideUrlLoading changes behaviour; the page start and finish hooks just call
     * the base class.
     */
    WebViewClient mClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            final int index = url.lastIndexOf("/");
            String fileName = url.substring(index);
            if (!TextUtils.isEmpty(getFileType(fileName))) {
                // Office documents are shown in the same WebView through an external viewer page
                // with the file URL passed as its src parameter; any other recognised file type
                // goes to an app through ACTION_VIEW.
                if (fileName.endsWith("doc") || fileName.endsWith("docx") ||
                        fileName.endsWith("xls") || fileName.endsWith("xlsx") ||
                        fileName.endsWith("ppt") || fileName.endsWith("pptx")) {
                    view.loadUrl("https://view.officeapps.live.com/op/view.aspx?src=" + url);
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse(url);
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                    }).start();

                }
                return true;
            }

            // Links to another host, or any link when the start host is unknown, go to an outside
            // app; a missing handler is only logged. Every branch returns true, so the WebView
            // never navigates by itself, and same-host links are loaded explicitly below.
            if (notifyHost == null || !notifyHost.equals(Uri.parse(url).getHost())) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
            view.loadUrl(url);
            return true;
        }
    };

    /**
     * Builds a VIEW intent for a local file, typed by getFileType; the type is an empty string
     * when the name matches no known entry.
     */
    public Intent getFileIntent(File file) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(file);
        String type = getFileType(file.getName());
        intent.setDataAndType(uri, type);
        return intent;
    }

    /**
     * The two resource arrays are read as parallel lists, so the i-th name maps to the i-th MIME
     * type. Matching is a substring test on the lowercased name, the first hit wins, and an empty
     * string means no match.
     */
    public String getFileType(String name) {
        String[] fileName = getResources().getStringArray(R.array.file_name_array);
        String[] fileType = getResources().getStringArray(R.array.file_type_array);
        for (int i = 0; i < fileName.length; i++) {
            if (name.toLowerCase().indexOf(fileName[i]) >= 0) {
                return fileType[i];
            }
        }
        return "";
    }


    /**
     * Asks for the first page only; the reply is kept in mList. Without a cached user it returns
     * quietly and no request is made.
     */
    private void getComment() {
        if (APPCache.user == null) {
            return;
        }
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("simpleParam", notifyId);
        params.put("page", "1");
        HttpClientUtils.newClient().post("https://www.service.example/rest/wy/work/notify/getCommentList", params, new TextHandler(GET_COMMENT_LIST_CODE, this));

    }

    /**
     * Sends the input text as-is, marked non-anonymous; the input is cleared and the count raised
     * only when the reply reports success.
     */
    public void sendComment() {
        String ct = et_comnment.getText().toString();

        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        params.put("entityId", notifyId);
        params.put("commnetText", ct);
        params.put("isAnonymous", "0");
        HttpClientUtils.newClient().post("https://www.service.example/rest/wy/work/notify/addComment", params, new TextHandler(ADD_COMMENT_CODE, this));
    }

    @Override
    public void onTextSuccess(int reqId, Header[] headers, String result) {
        super.onTextSuccess(reqId, headers, result);
        Gson gson = new Gson();
        switch (reqId) {
            case ADD_COMMENT_CODE:
                // Re-enabled before parsing, so the send button comes back whether the server
                // accepts the comment or not.
                $LinearLayout(R.id.ll_comment_send).setClickable(true);
                ResultList<?> mresult = gson.fromJson(result, new TypeToken<ResultList<?>>() {
                }.getType());
                if (mresult.getResultCode() == 1) {
                    et_comnment.setText("");
                    showShortToast("发送成功");
                    // Example: a count of 4 becomes 5 after one accepted comment.
                    commentNum++;
                    $TextView(R.id.tv_comment_num).setText(commentNum + "");
                } else if (-3 == mresult.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(mresult.getResultMsg());
                }
                break;
            case GET_MESSAGE_INFO_CODE:
                ResultList<NotifyInfo> presult = gson.fromJson(result, new TypeToken<ResultList<NotifyInfo>>() {
                }.getType());
                if (presult.getResultCode() == 1) {
                    NotifyInfo notifyInfo = presult.getResultEntity();
                    notifyType = notifyInfo.getNotifyKind();
                    String isCreator = presult.getOtherMsg();
                    id_title_center.setText(notifyInfo.getNotifyTitle());
                    // A custom notification opened by its creator (otherMsg "1") gets the
                    // take-down action in the title bar instead of comments, so in that case the
                    // count and the comment bar stay hidden.
                    if ("CustNotify".equals(notifyType) && "1".equals(isCreator)) {
                        TextView tv_title_ringht = $TextView(R.id.tv_title_ringht);
                        tv_title_ringht.setVisibility(View.VISIBLE);
                        tv_title_ringht.setText("下线");
                        $RelativeLayout(R.id.id_title_ringht).setOnClickListener(this);
                    } else {
                        String mommentNum = notifyInfo.getCommentNum();
                        if (!TextUtils.isEmpty(mommentNum)) {
                            // An empty count string leaves the previous value, which is 0 on first
                            // load.
                            commentNum = Integer.valueOf(mommentNum);
                        }
                        $TextView(R.id.tv_comment_num).setText("" + commentNum);

                        String isComment = notifyInfo.getIsComment();
                        if ("1".equals(isComment)) {
                            $LinearLayout(R.id.ll_comment).setVisibility(View.VISIBLE);
                            // The comment list is fetched only when the notification allows
                            // comments.
                            getComment();
                        } else {
                            $LinearLayout(R.id.ll_comment).setVisibility(View.GONE);
                        }
                    }
                    // The read-receipt icon is checked separately from the branch above, so a
                    // creator can see both take-down and receipts.
                    String isReadTrack = notifyInfo.getIsReadTrack();
                    if ("1".equals(isReadTrack)) {
                        $ImageView(R.id.iv_look).setVisibility(View.VISIBLE);
                        $ImageView(R.id.iv_look).setOnClickListener(this);
                    }
                } else if (-3 == presult.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(presult.getResultMsg());
                }
                break;
            case GET_COMMENT_LIST_CODE:
                ResultList<NotifyComment> result1 = gson.fromJson(result, new TypeToken<ResultList<NotifyComment>>() {
                }.getType());
                if (result1.getResultCode() == 1) {
                    mList = result1.getResultList();
                } else if (-3 == result1.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(result1.getResultMsg());
                }
                break;
            case REMOVE_CUST_NOTIFY_CODE:
                ResultList<?> rResult1 = gson.fromJson(result, new TypeToken<ResultList<?>>() {
                }.getType());
                if (rResult1.getResultCode() == 1) {
                    // setResult(RESULT_OK) lets the caller know the notification was taken down
                    // before this screen closes.
                    showShortToast("下线成功");
                    setResult(RESULT_OK);
                    finish();
                } else if (-3 == rResult1.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(rResult1.getResultMsg());
                }
                break;
        }
    }


    @Override
    public void onTextFailure(int reqId, Header[] headers, String result, Throwable error) {
        super.onTextFailure(reqId, headers, result, error);
        if (reqId == ADD_COMMENT_CODE) {
            $LinearLayout(R.id.ll_comment_send).setClickable(true);
        }
        showShortToast("请求失败");
        dismissProgressDialog();
    }

    /**
     * Reached only from the title-bar button that the info reply wires up for the creator.
     */
    private void revokeCustNotify() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam simpleArgs = new JsonParam();
        simpleArgs.put("notifyId", notifyId);
        params.put("simpleArgs", simpleArgs);
        HttpClientUtils.newClient().post("https://www.service.example/rest/wy/work/notify/revokeCustNotify", params, new TextHandler(REMOVE_CUST_NOTIFY_CODE, this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back steps through the WebView's history first and closes the screen only when
                // no earlier page is left; other keys go to the base class.
                if (wv_notify != null) {
                    //点击返回按钮的时候判断有没有上一页
                    if (wv_notify.canGoBack()) {
                        wv_notify.goBack(); // goBack()表示返回上一页页面
                        return true;
                    }
                }
                finish();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Taps on ll_comment_send never arrive here, because its listener was replaced in
        // initView.
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
            case R.id.id_title_ringht://此人为发布者，可 下线消息推送
                revokeCustNotify();
                break;
            case R.id.ll_comment_num:
                Intent intent = new Intent(this, CommentListActivity.class);
                intent.putExtra("notifyId", notifyId);
                startActivity(intent);
                break;
            case R.id.iv_look:
                Intent intent1 = new Intent(this, ReceiptReadActivity.class);
                intent1.putExtra("notifyId", notifyId);
                startActivity(intent1);
                break;
        }
    }

    /**
     * Kept apart from the 0, 1 and 2 values that mHandler also handles.
     */
    protected static final int MSG_QR_DECODED = 5;

    @Override
    public boolean onLongClick(View v) {
        // The hit test reflects the element under the long press; for the image types below,
        // getExtra returns the image URL.
        WebView.HitTestResult result = wv_notify.getHitTestResult();

        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE ||
                result.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE) {
            // Network reads and decoding run off the main thread; only the decoded text crosses
            // back, through mHandler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    URL url = null;
                    try {
                        url = new URL(result.getExtra());
                        URLConnection conn = url.openConnection();
                        int len = ((HttpURLConnection) conn).getContentLength();
                        InputStream is = conn.getInputStream();
                        // A positive Content-Length sizes the buffer to hold the whole image; an
                        // unknown length (-1) falls back to the default buffer size.
                        BufferedInputStream bis = len > 0 ? new BufferedInputStream(is, len) : new BufferedInputStream(is);
                        Bitmap bitmap = BitmapFactory.decodeStream(bis);
                        bis.close();
                        is.close();
                        // Content that BitmapFactory cannot decode yields null and ends the
                        // attempt silently.
                        if (bitmap == null) {
                            return;
                        }
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        // Pixels are copied as packed ARGB ints, the form RGBLuminanceSource
                        // expects; a 200x200 image gives 40000 entries.
                        int[] pixels = new int[width * height];
                        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
                        BinaryBitmap bb = new BinaryBitmap(new HybridBinarizer(source));
                        QRCodeReader reader = new QRCodeReader();
                        Result reResult = null;
                        try {
                            // Images without a readable QR code throw here; the exceptions are
                            // logged and reResult stays null, so no message is posted.
                            reResult = reader.decode(bb);
                        } catch (NotFoundException e) {
                            e.printStackTrace();
                        } catch (ChecksumException e) {
                            e.printStackTrace();
                        } catch (FormatException e) {
                            e.printStackTrace();
                        }
                        if (reResult != null) {
                            Message msg = new Message();
                            msg.what = MSG_QR_DECODED;
                            msg.obj = reResult.getText();
                            mHandler.sendMessage(msg);
                        }

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
        // Returns true for every long press, image or not, so it is always consumed.
        return true;
    }

    /**
     * Built with no explicit Looper during field setup, so it is tied to the main thread's looper
     * and handleMessage runs there.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // what 1 shows the two close buttons, 0 hides them, and 2 finishes the screen and
                // destroys the WebView.
                case ADD_COMMENT_CODE:
                    $ImageView(R.id.btn_title_left_close).setVisibility(View.VISIBLE);
                    $ImageView(R.id.btn_close).setVisibility(View.VISIBLE);
                    break;
                case 0:
                    $ImageView(R.id.btn_title_left_close).setVisibility(View.GONE);
                    $ImageView(R.id.btn_close).setVisibility(View.GONE);
                    break;
                case 2:
                    finish();
                    if (wv_notify != null) {
                        wv_notify.destroy();
                    }
                    break;
                case MSG_QR_DECODED:
                    if (msg.obj != null) {
                        // The decoded QR text is offered in a dialog rather than opened directly.
                        showOpenUrl(((String) msg.obj));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field instead of the Editable it is given; both hold the same text.
            // Example: clearing the last character shows the comment count again and hides send.
            String content = et_comnment.getText().toString();
            if (TextUtils.isEmpty(content)) {
                $LinearLayout(R.id.ll_comment_num).setVisibility(View.VISIBLE);
                $LinearLayout(R.id.ll_comment_send).setVisibility(View.GONE);
            } else {
                $LinearLayout(R.id.ll_comment_num).setVisibility(View.GONE);
                $LinearLayout(R.id.ll_comment_send).setVisibility(View.VISIBLE);
            }
        }
    };


    /**
     * The dialog has one item, so index 0 is the only choice. When no activity can handle the text
     * as a URI, the raw text is shown as a toast instead.
     */
    public void showOpenUrl(final String url) {
        String[] openStr = {"扫描二维码"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(openStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(url.toString());
                        intent.setData(content_url);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            showShortToast(url);
                        }
                        break;
                }
            }
        });
        builder.show();
    }
}
