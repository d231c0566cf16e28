/*
 * Uploads local image files to an OSS bucket through the OSS SDK and returns the network address
 * each file will have. asyncUploadFiles builds a unique key for each file from the target
 * directory, the current day and a random UUID. It picks either the shared oss client or the one
 * standInClient builds for the address from AsyncHttpClient.backend. It then starts one
 * asynchronous put per file and forwards the SDK's progress and completion events to the caller's
 * callback. The client built by standInClient is cached in two static fields and rebuilt only when
 * the address changes.
 */
package com.quanotra.skxwy.util;

import android.content.Context;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.quanotra.skxwy.VFunApplication;
import com.quanotra.skxwy.framework.httpclient.AsyncHttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 阿里云 OSS 图片上传。
 * 上传都经 OSS SDK 的客户端：平时用 VFunApplication 设置的 oss；
 * 给出地址设置（系统属性 skxwy.backend，见 AsyncHttpClient）时，改用一个端点指向该服务器
 * （后台替身）的 SDK 客户端，以路径方式 PUT 到 /<bucket>/<key>。
 */
public class OSSUitls {

    /** VFunApplication 启动时设置 */
    public static OSS oss;

    /** 存放图片的 bucket（占位名，与 VFunApplication 中的 AccessKey 一样需换成实际的） */
    public static final String BUCKET_NAME = "your-bucket-name";

    /** 各业务图片在 bucket 中的目录：0 通用，1 文件，2 申请/审批，3 检查/反馈 */
    public static String[] addressArr = {"wyapp/common/", "wyapp/file/", "wyapp/apply/", "wyapp/check/"};

    /**
     * The cached client from standInClient and the address it was built for; both are read and
     * written only inside the synchronized standInClient.
     */
    private static OSS standInOss;
    private static String standInBase;

    /**
     * 上传的回调，方法与 OSS SDK 的完成回调、进度回调一致
     */
    public interface OSSUploadCallback {
        void onSuccess(PutObjectRequest request, PutObjectResult result);

        void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException);

        void onProgress(PutObjectRequest request, long currentSize, long totalSize);
    }

    /**
     * 把本地文件逐个上传到 address 目录下，返回各文件上传后的网络地址（与 localPaths 同序）。
     * 每个文件的结果经 callback 报出。在主线程调用时只发起上传、立即返回地址；
     * 在其他线程调用时等全部上传结束（回调都已执行）才返回。
     * 没有可用的 OSS 客户端时，每个文件都报 onFailure，返回空列表。
     */
    public static List<String> asyncUploadFiles(final OSSUploadCallback callback, List<String> localPaths,
                                                String address) {
        List<String> netPaths = new ArrayList<String>();
        if (localPaths == null || localPaths.isEmpty()) {
            return netPaths;
        }
        // A non-null address routes every upload in this call through standInClient instead of
        // oss.
        String base = AsyncHttpClient.backend();
        OSS client = base != null ? standInClient(base) : oss;
        // All files of one call share one day folder, giving keys of the form address + yyyyMMdd +
        // "/" + 32 hex characters + extension.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        List<OSSAsyncTask<PutObjectResult>> tasks = new ArrayList<OSSAsyncTask<PutObjectResult>>();
        for (String localPath : localPaths) {
            // Removing the dashes leaves the UUID's 32 hex digits. A random key per file keeps two
            // uploads of files with the same name from overwriting each other.
            String key = (address == null ? "" : address) + day + "/"
                    + UUID.randomUUID().toString().replace("-", "") + extension(localPath);
            PutObjectRequest request = new PutObjectRequest(BUCKET_NAME, key, localPath);
            // Without a client, the request is still built so the failure callback can name the
            // file. No address is added, which is why the returned list is empty in that case,
            // including when standInClient returns null.
            if (client == null) {
                if (callback != null) {
                    callback.onFailure(request, new ClientException("OSS client not set"), null);
                }
                continue;
            }
            request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    if (callback != null) {
                        callback.onProgress(request, currentSize, totalSize);
                    }
                }
            });
            // The task handle is kept only so that callers off the main thread can wait on it
            // below.
            tasks.add(client.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    if (callback != null) {
                        callback.onSuccess(request, result);
                    }
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException,
                                      ServiceException serviceException) {
                    if (callback != null) {
                        callback.onFailure(request, clientException, serviceException);
                    }
                }
            }));
            // The address is built from the key, not from the upload result. On the main thread it
            // is therefore returned before the upload finishes, and the upload may still fail;
            // only the callback reports success. The base/bucket/key form matches the path-style
            // access set in standInClient.
            netPaths.add(base != null ? base + "/" + BUCKET_NAME + "/" + key
                    : client.presignPublicObjectURL(BUCKET_NAME, key));
        }
        // Waiting blocks the calling thread, so it happens only off the main thread, where it
        // cannot freeze the UI.
        if (!onMainThread()) {
            for (OSSAsyncTask<PutObjectResult> task : tasks) {
                task.waitUntilFinished();
            }
        }
        return netPaths;
    }

    /** 端点指向后台替身的 SDK 客户端（路径方式访问 bucket），没有应用 Context 时为 null */
    private static synchronized OSS standInClient(String base) {
        if (standInOss == null || !base.equals(standInBase)) {
            Context context = VFunApplication.getInstance();
            if (context == null) {
                return null;
            }
            ClientConfiguration conf = new ClientConfiguration();
            conf.setPathStyleAccessEnable(true);
            // Zero retries makes a failed put report onFailure once, without repeated attempts.
            conf.setMaxErrorRetry(0);
            standInOss = new OSSClient(context, base,
                    new OSSPlainTextAKSKCredentialProvider("stand-in", "stand-in"), conf);
            standInBase = base;
        }
        return standInOss;
    }

    private static boolean onMainThread() {
        Looper main = Looper.getMainLooper();
        // getMainLooper is checked for null, so the method returns false when no main looper
        // exists.
        return main != null && Looper.myLooper() == main;
    }

    /** 本地文件的扩展名（含点），取不到时按 .jpg */
    private static String extension(String localPath) {
        if (localPath != null) {
            int dot = localPath.lastIndexOf('.');
            int slash = localPath.lastIndexOf('/');
            // dot > slash keeps a dot in a directory name from counting, and the length check
            // rejects a trailing dot: "/a.b/photo" and "photo." both fall back to .jpg, while
            // "IMG.PNG" gives ".png". With no dot at all, lastIndexOf returns -1 and the test
            // fails.
            if (dot > slash && dot < localPath.length() - 1) {
                return localPath.substring(dot).toLowerCase(Locale.ROOT);
            }
        }
        return ".jpg";
    }
}
