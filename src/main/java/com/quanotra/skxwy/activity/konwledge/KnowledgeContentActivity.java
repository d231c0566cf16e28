/*
 * Shows one knowledge item: the page from the "url" extra in a WebView under the "title" extra,
 * with a checkbox that collects or cancels the item named by the "knowId" extra. Opening the
 * screen, and each successful collect change, broadcast ACTION_REFRESH_KNOW so the knowledge-base
 * screen reloads its lists; a successful change also rewrites the isCollec flag on the matching
 * locally stored Know row. Links the WebView follows are routed by file type to an online document
 * viewer, an external app, or the WebView itself. A long press on an image downloads it on a
 * background thread, searches it for a QR code, and passes any decoded text back to the main
 * thread, which offers to open it.
 */
package com.quanotra.skxwy.activity.konwledge;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.quanotra.skxwy.entity.Know;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Description:详情
 */
public class KnowledgeContentActivity extends BaseActivity implements View.OnClickListener,View.OnLongClickListener{

    private TextView id_title_center;
    private WebView wv_knowledge;
    boolean isRefresh = true;
    private CheckBox cb_collect;
    /**
     * These request codes are passed to TextHandler and come back as requestCode in onTextSuccess,
     * which is how a response is matched to a collect or a cancel.
     */
    private static final int ADD_COLLECT_KNOW_COSE = 1;//收藏知识库
    private static final int CANCEL_COLLECT_KNOW_COSE = 2;//取消收藏知识库

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_content);
        initView();

        // Type "0" makes KnowledgeActivity reload only its history page.
        Intent in = new Intent(KnowledgeActivity.ACTION_REFRESH_KNOW);
        in.putExtra("type","0");
        sendBroadcast(in);
    }

    private void initView(){
        id_title_center = (TextView) findViewById(R.id.id_title_center);
        id_title_center.setText(getIntent().getStringExtra("title"));
        ((ImageButton)findViewById(R.id.btn_title_left)).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setVisibility(View.VISIBLE);
        $RelativeLayout(R.id.id_title_left).setOnClickListener(this);
        wv_knowledge = ((WebView)findViewById(R.id.wv_knowledge));
        wv_knowledge.setOnLongClickListener(this);


        cb_collect = (CheckBox) findViewById(R.id.cb_collect);
        cb_collect.setVisibility(View.VISIBLE);
        // The starting state is set before the listener is attached, so restoring it sends no
        // request; only later user toggles call collectKnow.
        if("1".equals(getIntent().getStringExtra("isCollec"))){
            cb_collect.setChecked(true);
        }else{
            cb_collect.setChecked(false);
        }
        //如果isCollect=0则表示未收藏，isCollect=1则表示已收藏
        cb_collect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //收藏
                    collectKnow("1", getIntent().getStringExtra("knowId"));
                } else {
                    //取消收藏
                    collectKnow("0", getIntent().getStringExtra("knowId"));
                }

            }
        });

        WebSettings websettings = wv_knowledge.getSettings();
        websettings.setJavaScriptEnabled(true);
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        wv_knowledge.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String fileName = url.substring(url.lastIndexOf("/"));
                // getFileType returns "" rather than null when nothing matches, so this empty
                // check is what sends ordinary links to the else branch, which keeps them inside
                // this WebView.
                if(getFileType(fileName)!=null&&!getFileType(fileName).equals("")){
                    // The extension test here is case-sensitive, while getFileType lowercases. A
                    // matching Office file opens in an online document viewer, with the link
                    // appended unchanged as its src parameter. Any other recognised file goes to
                    // an external app through ACTION_VIEW.
                    if(fileName.endsWith("doc")||fileName.endsWith("docx")||fileName.endsWith("xls")||fileName.endsWith("xlsx")||fileName.endsWith("ppt")||fileName.endsWith("pptx")){
                        view.loadUrl("https://view.officeapps.live.com/op/view.aspx?src="+url);
                    }else{
                        Intent intent = new Intent();
                        intent.setAction(android.content.Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));  //url为a链接的地址
                        startActivity(intent);
                    }
                    // Returning true in every branch tells the WebView this method has handled the
                    // navigation, which is why the unmatched branch loads the URL itself.
                    return true;
                }else{
                    view.loadUrl(url);
                    return true;
                }

            }
        });
        wv_knowledge.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * Walks the parallel name and type arrays in order and returns the type at the index of the
     * first name found anywhere in the lowercased argument, or "" if none is found. For example,
     * if names[2] occurs in "/a.pdf", types[2] is returned even when a later name also matches. A
     * name containing uppercase letters can never match.
     */
    public String getFileType(String url){
        String[] names = getResources().getStringArray(R.array.file_name_array);
        String[] types = getResources().getStringArray(R.array.file_type_array);
        for(int i=0;i<names.length;i++){
            if(url.toLowerCase().indexOf(names[i])>=0){
                return types[i];
            }
        }
        return "";
    }

    /**
     * collectKnow收藏接口
     *
     * @param type 1表示收藏，0表示取消收藏
     */
    public void collectKnow(String type, String knowId) {
        // The request carries the session token from APPCache.user and a simpleArgs JSON object
        // holding the item id and the type.
        RequestParams params = HttpClientUtils.getBaseRequestParams(this);
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam p = new JsonParam();
        p.put("id", knowId);
        p.put("type", type);
        params.put("simpleArgs", p);
        // Any type other than "1" counts as a cancel, so "0" and an unexpected value both get
        // CANCEL_COLLECT_KNOW_COSE and the cancel handling.
        int cose = ADD_COLLECT_KNOW_COSE;
        if ("1".equals(type)) {
            cose = ADD_COLLECT_KNOW_COSE;
        } else {
            cose = CANCEL_COLLECT_KNOW_COSE;
        }
        // The response reaches onTextSuccess with the code chosen above.
        HttpClientUtils.newClient().post("https://service.example/rest/wy/know/collecKnow", params, new TextHandler(cose, this));
    }

    @Override
    public void onTextSuccess(int requestCode, Header[] headers, String responseString) {
        super.onTextSuccess(requestCode, headers, responseString);
        Gson gson = new Gson();
        // The two cases differ only in their toast and the flag written locally. A request code
        // matching neither constant is ignored.
        switch (requestCode) {
            case ADD_COLLECT_KNOW_COSE:
                // The body is parsed as a ResultList<Know>, and only its result code and message
                // are used. Code 1 means success. Code -3 broadcasts ACTION_LINKLIST with tab
                // "close" and finishes this screen. Any other code shows the server's message.
                ResultList resultList0 = gson.fromJson(responseString, new TypeToken<ResultList<Know>>() {
                }.getType());
                if (resultList0.getResultCode() == 1) {
                    showShortToast("收藏成功");
                    // Type "1" makes KnowledgeActivity reload both history and collections.
                    Intent in = new Intent(KnowledgeActivity.ACTION_REFRESH_KNOW);
                    in.putExtra("type","1");
                    sendBroadcast(in);
                    // The new state is mirrored into the LitePal table by knowid. Nothing is
                    // written when no local row exists, and only the first row is updated when
                    // several match.
                    List<Know> knows = DataSupport.where("knowid=?",getIntent().getStringExtra("knowId")).find(Know.class);
                    if(knows != null && knows.size()> 0){
                        Know know = knows.get(0);
                        know.setIsCollec("1");
                        know.update(know.getId());
                    }
                } else if (-3 == resultList0.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab","close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(resultList0.getResultMsg());
                }
                break;
            case CANCEL_COLLECT_KNOW_COSE:
                ResultList resultList1 = gson.fromJson(responseString, new TypeToken<ResultList<Know>>() {
                }.getType());
                // Same handling as the collect case, except that the local flag becomes "0".
                if (resultList1.getResultCode() == 1) {
                    showShortToast("取消成功");
                    Intent in = new Intent(KnowledgeActivity.ACTION_REFRESH_KNOW);
                    in.putExtra("type","1");
                    sendBroadcast(in);
                    List<Know> knows = DataSupport.where("knowid=?",getIntent().getStringExtra("knowId")).find(Know.class);
                    if(knows != null && knows.size()> 0){
                        Know know = knows.get(0);
                        know.setIsCollec("0");
                        know.update(know.getId());
                    }
                } else if (-3 == resultList1.getResultCode()) {
                    Intent intent = new Intent("ACTION_LINKLIST");
                    intent.putExtra("tab","close");
                    sendBroadcast(intent);
                    finish();
                } else {
                    showShortToast(resultList1.getResultMsg());
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_title_left:
                finish();
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The hit test is read at once, on the UI thread, while it still describes the pressed
        // element. It is final so the worker thread can read its getExtra, which holds the image
        // URL for image types.
        final WebView.HitTestResult hitTestResult = wv_knowledge.getHitTestResult();
            // 如果是图片类型或者是带有图片链接的类型
            if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                    hitTestResult.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE ||
                    hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                // 在后台线程下载图片并识别其中的二维码
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URL url = new URL(hitTestResult.getExtra());
                            URLConnection conn = url.openConnection();
                            // A known content length sizes the read buffer to the whole image;
                            // when the length is unknown (-1), the default buffer size is used
                            // instead.
                            int length = ((HttpURLConnection) conn).getContentLength();
                            InputStream stream = conn.getInputStream();
                            BufferedInputStream bufferedInputStream = length > 0
                                    ? new BufferedInputStream(stream, length)
                                    : new BufferedInputStream(stream);
                            Bitmap bmp = BitmapFactory.decodeStream(bufferedInputStream);
                            bufferedInputStream.close();
                            stream.close();
                            // A body the decoder cannot read gives no bitmap, and so no dialog.
                            if (bmp == null) {
                                return;
                            }
                            //二维码图片扫描
                            int width = bmp.getWidth();
                            int height = bmp.getHeight();
                            // Holds one ARGB int per pixel, row by row with a stride equal to the
                            // width, which is the form RGBLuminanceSource takes; a 200 by 100
                            // image needs 20,000 ints.
                            int[] pixels = new int[width * height];
                            bmp.getPixels(pixels, 0, width, 0, 0, width, height);
                            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
                            BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
                            QRCodeReader reader = new QRCodeReader();
                            // The reader throws when it finds no QR code or cannot read one, so
                            // result stays null and nothing is posted.
                            Result result = null;
                            try {
                                result = reader.decode(bitmap1);
                            } catch (NotFoundException e) {
                                e.printStackTrace();
                            } catch (ChecksumException e) {
                                e.printStackTrace();
                            } catch (FormatException e) {
                                e.printStackTrace();
                            }
                            if (result != null) {
                                // The text goes as obj with what 0 to mHandler, which belongs to
                                // the main thread where the activity was constructed, so the
                                // dialog is built on that thread.
                                Message m = new Message();
                                m.what = 0;
                                m.obj = result.getText();
                                mHandler.sendMessage(m);
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        // Always returns true, so the long press is consumed whatever was pressed and the
        // WebView's default long-press handling never runs.
        return true;
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 0 (decoded QR text) is handled, and only while the screen is still open.
            switch (msg.what) {
                case 0:
                    if (msg.obj != null && !isFinishing()) {
                        showOpenUrl((String) msg.obj);
                    }
                    break;
            }

        }
    };

    /**
     * Runs from mHandler with the decoded QR text; the text is final so the dialog's click
     * listener can use it.
     */
    public void showOpenUrl(final String url){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new String[]{"扫描二维码"},new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog has one item, so index 0 opens the decoded text as a URI with
                // ACTION_VIEW. Text that no app opens is shown instead.
                if(which == 0){
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url.toString()));  //url为a链接的地址
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        showShortToast(url);
                    }
                }
            }
        });
        builder.show();
    }
}
