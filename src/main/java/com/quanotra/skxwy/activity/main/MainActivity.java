/*
 * Main tabbed home screen that builds its tabs from a server flag, handles app-wide broadcasts and
 * routes push messages to detail screens. onCreate registers the broadcast receiver and asks the
 * server whether a contacts tab is shown. The response fills three parallel tab lists and calls
 * initView, which builds the tabs and starts the version check; that response then runs the
 * notification-permission check, whose settings round trip comes back through onActivityResult.
 * Picked or cropped images go through the inherited baseImgList and startUpImage, and endUpImg
 * posts the uploaded avatar path. Every request shares one TextHandler callback keyed by the
 * request-code constants.
 */
package com.quanotra.skxwy.activity.main;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTabHost;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.VFunApplication;
import com.quanotra.skxwy.activity.approve.ApproveDetailsActivity;
import com.quanotra.skxwy.activity.exam.ExamExplainActivity;
import com.quanotra.skxwy.activity.notify.NotifyDetailsActivity;
import com.quanotra.skxwy.activity.notify.QuestionnaireActivity;
import com.quanotra.skxwy.activity.service.ServiceDetailsActivity;
import com.quanotra.skxwy.activity.task.TaskDetailsActivity;
import com.quanotra.skxwy.entity.ApproveMsg;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.User;
import com.quanotra.skxwy.fragment.ApplicationFragment;
import com.quanotra.skxwy.fragment.LinkmenFragment;
import com.quanotra.skxwy.fragment.MessageFragment;
import com.quanotra.skxwy.fragment.MyselfFragment;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.APPUtils;
import com.quanotra.skxwy.util.BusinessUtils;
import com.quanotra.skxwy.util.GlideEngine;
import com.quanotra.skxwy.util.JsonParam;
import com.quanotra.skxwy.util.L;
import com.quanotra.skxwy.util.OSSUitls;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements OSSUitls.OSSUploadCallback {

    /**
     * Request tags handed to each TextHandler so onTextSuccess and onTextFailure can tell which
     * request a response belongs to; the four values must stay distinct.
     */
    private static final int UPDATE_STAFF_INFO_CODE = 0x00000001;
    private static final int SIGN_READ_MESSAGE_CODE = 0x00000002;
    private static final int CHECK_UPDATE_CODE = 0x00000003;
    private static final int GET_ADDRESS_BOOK_CODE = 0x00000004;
    //调用更新
    public static final String ACTION_LINKLIST = "ACTION_LINKLIST";
    //调用选择照片
    public static final String CHOOSE_PICTRUE = "choose_pictrue";
    //调用拍摄照片
    public static final String TAKE_PHOTO = "take_photo";
    //运行权限
    public static final String ACTION_PERMISSION = "ACTION_PERMISSION";
    private static final int REQUEST_PERMISSION = 99;

    /**
     * Hosts one fragment per tab inside fl_content; each tab's tag is its name from tabName, and
     * FragmentTabHost uses that tag as the fragment tag, which is how
     * findFragmentByTag(tabName.get(i)) reaches a tab's fragment.
     */
    private FragmentTabHost tabhost;
    private FrameLayout fl_content;
    /**
     * Parallel lists indexed by tab position: fragment class, tab label and icon resource for tab
     * i sit at index i in all three. They are filled only in the GET_ADDRESS_BOOK_CODE response,
     * and initView and getTabViewStyle index them together, so all three must have the same length
     * and order.
     */
    private List<Class> fragment = new ArrayList<Class>();
    private List<String> tabName = new ArrayList<String>();
    private List<Integer> imageRes = new ArrayList<Integer>();
    private final String checkopnothrow = "CHECKOPNOTHROW";
    private final String op_post_notification = "OP_POST_NOTIFICATION";

    private String imagePath;
    private String cacheImagePath;//压缩的缓存图片path
    private String picPath;
    private ProgressDialog proDialog;
    /**
     * Remote avatar path sent by httpPostData and read again in the UPDATE_STAFF_INFO_CODE
     * response to update the cached user, the stored user row and the profile tab, so it must hold
     * the same value from request to response.
     */
    private String staffIcon = "";

    /**
     * True when the server enabled the contacts tab; it gates the contacts refresh in the receiver
     * and moves the profile tab from index 2 to index 3.
     */
    private boolean isAddressBook = false;
   /**
    * Dispatches on the "tab" string extra of any registered action rather than on the action
    * itself; a null intent gives an empty tag, and unknown tags match no case and do nothing.
    */
   private BroadcastReceiver receiver = new BroadcastReceiver() {
       @Override
       public void onReceive(Context context, Intent intent) {
           String tag = "";
           if (intent != null) {
               tag = intent.getStringExtra("tab");
           }
           switch (tag) {
               //刷新工作动态
               case "menu":
                   // The work tab is at index 1 in both the three-tab and four-tab layouts; the
                   // lookup returns null until that tab's fragment has been created, hence the
                   // null check.
                   ApplicationFragment fragment = (ApplicationFragment) getSupportFragmentManager().findFragmentByTag(tabName.get(1));
                   if (fragment != null) {
                       fragment.updateMenu();
                   }
                   break;
               case "noDo":
                   // 刷新待办数
                   ApplicationFragment fragmentWork = (ApplicationFragment) getSupportFragmentManager().findFragmentByTag(tabName.get(1));
                   if (fragmentWork != null) {
                       fragmentWork.getUndoWorkNum();
                   }
                   break;
               case "refreLink":
                   // 刷新（更新）通讯录
                   if (isAddressBook) {
                       LinkmenFragment linkmenFragment = (LinkmenFragment) getSupportFragmentManager().findFragmentByTag(tabName.get(2));
                       if (linkmenFragment != null) {
                           linkmenFragment.changeToUs();
                           linkmenFragment.getContactList();
                           // 刷新当前位置
                           linkmenFragment.locationRefresh();
                       }
                   }
                   break;
               case CHOOSE_PICTRUE:
                   //没有选图权限时，不调用
                   if (canChoosePhone) {
                       PictureSelector.create(MainActivity.this)
                               .openGallery(SelectMimeType.ofImage())
                               .isDisplayCamera(false)
                               .setSelectionMode(SelectModeConfig.SINGLE)
                               .setImageEngine(GlideEngine.createGlideEngine())
                               .forResult(new OnResultCallbackListener<LocalMedia>() {
                                   @Override
                                   public void onResult(ArrayList<LocalMedia> result) {

                                       // An empty or missing result, or a path whose file no
                                       // longer exists, ends the callback without touching
                                       // baseImgList.
                                       if (result == null || result.size() == 0) {
                                           return;
                                       }
                                       File f = new File(result.get(0).getRealPath());
                                       if (!f.exists()) {
                                           return;
                                       }
                                       if (!TextUtils.isEmpty(result.get(0).getRealPath())) {
                                           // The single chosen path is appended to the inherited
                                           // baseImgList and startUpImage starts the inherited
                                           // upload; endUpImg below reads the first uploaded path
                                           // from baseNetList.
                                           baseImgList.add(result.get(0).getRealPath());
                                           startUpImage();
                                       }
                                   }

                                   @Override
                                   public void onCancel() {

                                   }
                               });
                   } else {
                       showShortToast("不可选择照片");
                   }
                   break;
               case TAKE_PHOTO:
                   // Opens the camera for one image; unlike the gallery case there is no
                   // canChoosePhone check here.
                   PictureSelector.create(MainActivity.this)
                           .openCamera(SelectMimeType.ofImage())
                           .forResult(new OnResultCallbackListener<LocalMedia>() {
                               @Override
                               public void onResult(ArrayList<LocalMedia> result) {

                                   if (result == null || result.size() == 0) {
                                       return;
                                   }
                                   // Reads the real path once and reuses it for the existence
                                   // check, the empty check and the upload list.
                                   String realPath = result.get(0).getRealPath();
                                   File f = new File(realPath);
                                   if (!f.exists()) {
                                       return;
                                   }
                                   if (!TextUtils.isEmpty(realPath)) {
                                       baseImgList.add(realPath);
                                       startUpImage();
                                   }
                               }

                               @Override
                               public void onCancel() {

                               }
                           });
                   break;
               case "close":
                   //账号失效，清空数据，并重新登录
                   showShortToast("当前账号失效，请重新登录！！");
                   // Clears the signed-in user before starting the login screen; NEW_TASK with
                   // CLEAR_TASK removes the whole back stack so Back cannot return to this screen.
                   BusinessUtils.userOut();
                   Intent lintent = new Intent(MainActivity.this, PasswordLoginActivity.class);
                   lintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                   startActivity(lintent);
                   NotificationManager notificationManager = (NotificationManager) getSystemService(Context
                           .NOTIFICATION_SERVICE);
                   // Pending notifications are cancelled as well, so none of them stays tied to
                   // the account that was just signed out.
                   notificationManager.cancelAll();
                   finish();
                   break;
           }

       }
   };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Publishes this instance in a static field so other code can reach the home screen;
        // onDestroy clears it only when it still points at this instance.
        VFunApplication.mHomeActivity = this;

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_LINKLIST);
        filter.addAction(ACTION_PERMISSION);
        filter.addAction("GETUI_MESSAGE");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching the receiver; the
        // "close" broadcast sent in onTextSuccess arrives here through ACTION_LINKLIST.
        registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);

        //查询通讯录显示标记
        RequestParams params = HttpClientUtils.getBaseRequestParams(MainActivity.this);
        // Needs APPCache.user to be set before this screen is created, since the token and
        // community id are read from it without a null check.
        params.put("tokenId", APPCache.user.getTokenId());
        JsonParam simple = new JsonParam();
        simple.put("paramCode", "OA.ADDRESS.BOOK.FLAG");// 通讯录显示标记
        simple.put("xqId", APPCache.user.getXqId());// 小区Id
        params.put("simpleArgs", simple);
        // No tabs exist until this response arrives; the GET_ADDRESS_BOOK_CODE branch fills the
        // tab lists and calls initView.
        HttpClientUtils.newClient().post("https://www.portal.example/rest/wy/pub/getParamsValueByXq", params, new TextHandler(GET_ADDRESS_BOOK_CODE, MainActivity.this));

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 去设置
     */
    private void goToSet() {
        // Opens the system details page for this app so the user can turn notifications on;
        // request code 1 makes onActivityResult run the notification check again on return.
        Intent localIntent = new Intent();
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivityForResult(localIntent, 1);

    }
    /**
     * 通知是否开启，未开启时弹窗提示
     *
     * @param context
     * @return 是否开启
     */


    private boolean isNotificationEnabled(Context context) {

        // Checks notification permission through hidden platform methods found by reflection,
        // shows the notice dialog when it is off, and returns whether it is on.
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        // Up to API 26 the AppOps operation OP_POST_NOTIFICATION is looked up by reflection and
        // tested with checkOpNoThrow; newer releases take the NotificationManager branch below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            try {
                Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", int.class, int.class, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

                // OP_POST_NOTIFICATION is a static field, so the argument to get is ignored and
                // only the field's value is read.
                int value = (int) opPostNotificationValue.get(Integer.class);
                int flag = ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg));
                if (flag != AppOpsManager.MODE_ALLOWED) {
                    notice();
                }
                return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // Any reflection failure on this path returns false and shows no dialog.
            return false;
        } else {
            try {
                // Reaches the internal notification service through the hidden getService method
                // and asks areNotificationsEnabledForPackage for this package and uid.
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Method sService = notificationManager.getClass().getDeclaredMethod("getService");
                sService.setAccessible(true);
                Object iNotificationManager = sService.invoke(notificationManager);
                Method method = iNotificationManager.getClass().getDeclaredMethod("areNotificationsEnabledForPackage", String.class, int.class);
                method.setAccessible(true);
                if (!((Boolean) method.invoke(iNotificationManager, pkg, uid))) {
                    notice();
                }
                return ((boolean) method.invoke(iNotificationManager, pkg, uid));
            } catch (Exception e) {
                // Any failure on this path counts as enabled, so no dialog is shown when the
                // hidden methods cannot be reached.
                return true;
            }
        }
    }

    /**
     * 弹窗提示是否开启推送
     */
    private void notice() {
        // Two-button prompt: the positive button opens the app's settings page through goToSet,
        // the negative one only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //设置对话框正文内容
        builder.setMessage("开启后可及时接收待处理的服务及任务");
        //设置对话框标题
        builder.setTitle("是否开启推送");
        /*设置对话框肯定按钮*/
        builder.setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                goToSet();
                dialog.dismiss();
            }
        });
        /*设置对话框否定按钮*/
        builder.setNegativeButton("不接收", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        });
        //创建对话框
        AlertDialog dialog = builder.create();
        //显示对话框
        dialog.show();
    }

    private void initView() {
        // Must run only after the three tab lists are filled, because tabs are created from their
        // current contents.
        fl_content = findViewById(R.id.fl_content);

        tabhost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // Attaches the child fragment manager and names fl_content as the container into which the
        // selected tab's fragment is placed.
        tabhost.setup(this, getSupportFragmentManager(), R.id.fl_content);

        for (int i = 0; i < fragment.size(); i++) {
            TabHost.TabSpec tabSpec = tabhost.newTabSpec(tabName.get(i)).setIndicator(getTabViewStyle(i));
            //将对应的fragment和tabhost关联
            tabhost.addTab(tabSpec, fragment.get(i), null);
            // Removes the divider between tab indicators.
            tabhost.getTabWidget().setDividerDrawable(null);
        }

        // The version check starts only once the tabs exist, so the notification check that
        // follows its response always runs after the layout is built.
        chechedAppUpdate();
    }


    /**
     * 检查应用更新
     */
    private void chechedAppUpdate() {

        // Asks the server for the app version parameter; the CHECK_UPDATE_CODE branch of
        // onTextSuccess expects a '|'-separated string and reads the version from its second part.
        RequestParams params = HttpClientUtils.getBaseRequestParams(MainActivity.this);

        params.put("simpleParam", "SYS.WYAPP.VERSION");
        HttpClientUtils.newClient().post("https://www.portal.example/rest/wy/pub/getParamsValue", params, new TextHandler(CHECK_UPDATE_CODE, MainActivity.this));
    }

    @Override
    protected void onPause() {
        super.onPause();

    }


    public void getuiMessage(String message) {
        // Clears the shared payload buffer before handling, so it is emptied even when the message
        // is empty and nothing else happens.
        VFunApplication.payloadData.setLength(0);
        if (!TextUtils.isEmpty(message)) {

            Gson json = new Gson();
            // Parses the push JSON into ApproveMsg; the scene type picks the detail screen and the
            // extras it receives.
            ApproveMsg approveMsg = json.fromJson(message, new TypeToken<ApproveMsg>() {
            }.getType());
            // Workflow messages open the approval screen, passing the scene type as the query
            // type, the instance name and the business id as the task id.
            if ("WorkFlowToDo".equals(approveMsg.getSceneType()) || "WorkFlowEnd".equals(approveMsg.getSceneType()) || "WorkFlowCc".equals(approveMsg.getSceneType())) {
                Intent flowIntent = new Intent(this, ApproveDetailsActivity.class);
                flowIntent.putExtra("queryType", approveMsg.getSceneType());
                flowIntent.putExtra("message", approveMsg.getInstName());
                flowIntent.putExtra("taskId", approveMsg.getMsgBusiId());
                startActivity(flowIntent);
            } else if ("OaNotifyQues".equals(approveMsg.getSceneType())) {
                Intent questionnaireIntent = new Intent(this, QuestionnaireActivity.class);
                questionnaireIntent.putExtra("notifyId", approveMsg.getMsgBusiId());
                questionnaireIntent.putExtra("time", approveMsg.getArriveDate());
                startActivity(questionnaireIntent);
            } else if ("CustNotifyPublish".equals(approveMsg.getSceneType())) {
                Intent notifyIntent = new Intent(this, NotifyDetailsActivity.class);
                notifyIntent.putExtra("notifyId", approveMsg.getMsgBusiId());
                notifyIntent.putExtra("notifyType", "custNotify");
                notifyIntent.putExtra("notifyUrl", approveMsg.getMsgUrl());
                startActivity(notifyIntent);
            } else if ("OaNotify".equals(approveMsg.getSceneType())) {
                Intent notifyIntent = new Intent(this, NotifyDetailsActivity.class);
                notifyIntent.putExtra("notifyId", approveMsg.getMsgBusiId());
                // Internal notices open a URL built from the message link plus the user's token
                // and an Android channel marker, e.g. link "…?id=5" becomes
                // "…?id=5&token=<token>&channel=ANDR".
                notifyIntent.putExtra("notifyUrl", approveMsg.getMsgUrl() + "&token=" + APPCache.user.getTokenId() + "&channel=ANDR");
                startActivity(notifyIntent);
            } else if ("PubTaskDeadlineMsg".equals(approveMsg.getSceneType()) || "PubTaskSubmit".equals(approveMsg.getSceneType()) || "PubTaskRevoke".equals(approveMsg.getSceneType()) || "PubTaskAppoint".equals(approveMsg.getSceneType()) || "PubTaskFinish".equals(approveMsg.getSceneType())) {
                Intent pushTask = new Intent(this, TaskDetailsActivity.class);
                pushTask.putExtra("taskId", approveMsg.getMsgBusiId());
                startActivity(pushTask);
            } else if ("SrFinish".equals(approveMsg.getSceneType()) || "SrOverrule".equals(approveMsg.getSceneType()) || "SrHandler".equals(approveMsg.getSceneType())
                    || "StaffSrMsg".equals(approveMsg.getSceneType()) || "SrComplaintUp".equals(approveMsg.getSceneType()) || "PraiseReport".equals(approveMsg.getSceneType()) || "ServiceRemarkMsg".equals(approveMsg.getSceneType())) {

                Intent pushTask = new Intent(this, ServiceDetailsActivity.class);
                pushTask.putExtra("orderId", approveMsg.getMsgBusiId());
                startActivity(pushTask);
            } else if ("OaNotifyTest".equals(approveMsg.getSceneType())) {
                Intent notifyIntent = new Intent(this, ExamExplainActivity.class);
                notifyIntent.putExtra("notifyId", approveMsg.getMsgBusiId());
                startActivity(notifyIntent);
            }
            // These scene types are exactly the nineteen that open a screen above, so each routed
            // message is marked read at once; any other type only shows its text in a dialog and
            // is marked read when the user confirms. Keep this list and the routing branches in
            // step.
            if ("OaNotifyQues".equals(approveMsg.getSceneType()) || "WorkFlowToDo".equals(approveMsg.getSceneType()) || "CustNotifyPublish".equals(approveMsg.getSceneType())
                    || "OaNotify".equals(approveMsg.getSceneType()) || "PubTaskDeadlineMsg".equals(approveMsg.getSceneType()) || "PubTaskSubmit".equals(approveMsg.getSceneType()) || "PubTaskRevoke".equals(approveMsg.getSceneType()) || "PubTaskAppoint".equals(approveMsg.getSceneType()) || "PubTaskFinish".equals(approveMsg.getSceneType()) || "SrFinish".equals(approveMsg.getSceneType()) || "SrOverrule".equals(approveMsg.getSceneType()) || "SrHandler".equals(approveMsg.getSceneType()) || "StaffSrMsg".equals(approveMsg.getSceneType()) || "SrComplaintUp".equals(approveMsg.getSceneType()) || "PraiseReport".equals(approveMsg.getSceneType())
                    || "ServiceRemarkMsg".equals(approveMsg.getSceneType()) || "WorkFlowEnd".equals(approveMsg.getSceneType()) || "WorkFlowCc".equals(approveMsg.getSceneType()) || "OaNotifyTest".equals(approveMsg.getSceneType())) {

                if (!TextUtils.isEmpty(approveMsg.getMsgId())) {
                    signReadRequest(approveMsg.getMsgId());
                }
            } else {
                showReadDialog(approveMsg.getMsgId(), approveMsg.getPushContent());
            }
        }
    }

    /**
     * 签收消息
     */
    private void signReadRequest(String msgId) {
        // Skipped when no user is cached; the SIGN_READ_MESSAGE_CODE response refreshes the
        // message tab.
        if (APPCache.user != null) {
            RequestParams params = HttpClientUtils.getBaseRequestParams(MainActivity.this);
            params.put("tokenId", APPCache.user.getTokenId());
            params.put("simpleParam", msgId);
            HttpClientUtils.newClient().post("https://www.portal.example/rest/wy/message/markMsgReaded", params, new TextHandler(SIGN_READ_MESSAGE_CODE, MainActivity.this));
        }
    }

    /**
     * msgId is final so the button listener can use it; the dialog has only the confirm button,
     * and an empty id means confirming sends nothing.
     */
    private void showReadDialog(final String msgId, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("消息内容");
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("已读", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (!TextUtils.isEmpty(msgId)) {
                    signReadRequest(msgId);
                }
            }
        });
        alertDialog.create().show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The receiver registered in onCreate is unregistered here, after which broadcasts no
        // longer reach this instance.
        unregisterReceiver(receiver);
        if (VFunApplication.mHomeActivity == this) {
            VFunApplication.mHomeActivity = null;
        }

        // Only logs; it does not stop or change any service.
        listServices(MainActivity.this);
    }


    public static void listServices(Context context) {

        // Reads up to 100 running services and logs those whose class name contains this app's
        // package prefix; an empty list returns at once.
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(100);
        if (runningServices.size() <= 0) {
            return;
        }
        for (int i = 0; i < runningServices.size(); i++) {
            if (runningServices.get(i).service.getClassName().contains("com.quanotra.skxwy")) {
                L.e("cao service name = ", runningServices.get(i).service.getClassName());

            }
        }
    }


    /**
     * 自定义tab样式
     *
     * @param i
     * @return
     */
    private
    View getTabViewStyle(int i) {
        // Builds tab i's indicator from the tab_style layout, taking the icon from imageRes and
        // the label from tabName at the same index.
        View view = View.inflate(this, R.layout.tab_style, null);
        ImageView iv_icon = view.findViewById(R.id.iv_icon);
        TextView tv_name = view.findViewById(R.id.tv_name);
        iv_icon.setImageResource(imageRes.get(i));
        tv_name.setText(tabName.get(i));
        return view;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the return from the settings page opened by goToSet; the notification
        // check runs again and may show the dialog again if notifications are still off.
        if (requestCode == 1) {
            isNotificationEnabled(MainActivity.this);
        } else if (requestCode == 333) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                // When the result carries no "data" bitmap, the cropped file at the inherited
                // cropImagPath is uploaded instead, if that path is set.
                if (bundle == null || bundle.getParcelable("data") == null) {
                    if (!TextUtils.isEmpty(cropImagPath)) {
                        // Both crop branches clear baseImgList first, so exactly one image is sent
                        // and baseNetList.get(0) in httpPostData refers to it.
                        baseImgList.clear();
                        baseImgList.add(cropImagPath);
                        startUpImage();
                    }

                } else {
                    Bitmap bimap = bundle.getParcelable("data");
                    if (bimap != null) {
                        /** 1.保存图片 */
                        File file = new File(saveImageToPhoto(bimap).getPath());
                        String path = file.getPath();

                        if (!TextUtils.isEmpty(path)) {
                            /** 2.生成压缩的缩略图 */
                            cacheImagePath = APPUtils.getHeadImageThumbnail(this, path);
                            if (!TextUtils.isEmpty(cacheImagePath)) {
                                /** 3.放入集合并上传 */
                                baseImgList.clear();
                                baseImgList.add(cacheImagePath);
                                startUpImage();
                            }

                        }
                    }
                }
                L.e("baseImgList","baseImgList="+baseImgList);
            }
        }
     }



    /*
     * 获取图片在媒体库中的Uri，不存在时插入
     */
    private Uri getImageContentUri(Context context, File imageFile) {
        // Looks up the image in the media store by its absolute file path and returns its content
        // Uri, inserting a new row when none matches.
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // No match and no file on disk gives null; a file that exists is inserted with its
            // path and the insert's Uri is returned.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    /**
     * 更新头像
     */
    @Override
    public void endUpImg() {
        // The base handling runs first, then the first uploaded path is sent to the server as the
        // new avatar.
        super.endUpImg();
        httpPostData();
    }

    private void httpPostData() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(MainActivity.this);
        params.put("tokenId", APPCache.user.getTokenId());
        // Reads index 0 of the inherited baseNetList, so at least one upload must have finished
        // before this runs.
        staffIcon = baseNetList.get(0);
        params.put("staffIcon", staffIcon);
        HttpClientUtils.newClient().post("https://www.portal.example/rest/wy/user/updateStaffInfo", params, new TextHandler(UPDATE_STAFF_INFO_CODE, MainActivity.this));
    }


    @Override
    public void onTextFailure(int tag, Header[] headers, String response, Throwable throwable) {
        super.onTextFailure(tag, headers, response, throwable);
        // Shown for every request tag, including the ones started in the background such as the
        // version check.
        showShortToast("加载失败");
    }

    @Override
    public void onTextSuccess(int tag, Header[] headers, String response) {
        super.onTextSuccess(tag, headers, response);
        Gson gson = new Gson();
        // Parsed once as a generic result to read the result code and message; the version and
        // contacts-flag cases parse again with a String entity type to read the entity.
        ResultList<String> result = gson.fromJson(response, new TypeToken<ResultList<?>>() {
        }.getType());
        switch (tag) {
            case UPDATE_STAFF_INFO_CODE://更新头像
                dismissProgressDialog();
                // Result code 1 means success, -3 means the session expired and leads to sign-out,
                // and any other code shows a failure toast or the server message.
                if (result.getResultCode() == 1) {
                    showShortToast("上传成功");
                    APPCache.user.setUserIcon(staffIcon);
                    // Besides the in-memory user, the avatar is written to the last stored User
                    // row, so the new icon is still there after a restart.
                    User user = DataSupport.findLast(User.class);
                    user.setUserIcon(staffIcon);
                    user.update(user.getId());
                    String fragmentName = "";
                    // The profile tab is at index 3 when the contacts tab exists and at index 2
                    // otherwise, e.g. four tabs give index 3.
                    if (isAddressBook) {
                        fragmentName = tabName.get(3);
                    } else {
                        fragmentName = tabName.get(2);
                    }
                    MyselfFragment linkmenFragment = (MyselfFragment) getSupportFragmentManager().findFragmentByTag(fragmentName);
                    linkmenFragment.setImagePath(staffIcon);
                } else if (-3 == result.getResultCode()) {
                    showShortToast("当前账号失效，请重新登录！！");
                    BusinessUtils.userOut();
                    Intent lintent = new Intent(MainActivity.this, PasswordLoginActivity.class);
                    lintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(lintent);
                    finish();
                } else {
                    showShortToast("上传失败");
                }
                break;
            case SIGN_READ_MESSAGE_CODE://标记消息
                if (result.getResultCode() == 1) {
                    // The message tab is always at index 0, so a confirmed read refreshes that
                    // list.
                    MessageFragment messageFragment = (MessageFragment) getSupportFragmentManager().findFragmentByTag(tabName.get(0));
                    messageFragment.refresh();
                } else if (-3 == result.getResultCode()) {
                    showShortToast("当前账号失效，请重新登录！！");
                    BusinessUtils.userOut();
                    Intent lintent = new Intent(MainActivity.this, PasswordLoginActivity.class);
                    lintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(lintent);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
            case CHECK_UPDATE_CODE://检测更新
                ResultList<String> versionInfo = gson.fromJson(response, new TypeToken<ResultList<String>>() {
                }.getType());
                if (versionInfo.getResultCode() == 1) {

                    // The entity is split on '|' (escaped because split takes a regex) and part 1
                    // is the server's version code, e.g. "x|57".
                    String[] versionArr = versionInfo.getResultEntity().split("\\|");
                    if (!TextUtils.isEmpty(versionArr[1])) {
                        String versionStr = versionArr[1];
                        int versionCode = APPUtils.getVersionCode(MainActivity.this);
                        // The server value is parsed as a double and compared with the installed
                        // integer version code, e.g. 57.0 > 56 opens the download page in a
                        // browser and closes this screen; an equal or lower value does nothing.
                        double versionNumber = Double.valueOf(versionStr);
                        if (versionNumber > versionCode) {
                            //更新版本
                            showShortToast("版本过低需要更新！");
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse("https://www.portal.example/html/app/wy/index.html");
                            intent.setData(content_url);
                            startActivity(intent);
                            finish();
                        }
                    }
                    // The notification check runs after the version comparison, whether or not the
                    // update branch ran.
                    isNotificationEnabled(MainActivity.this);

                } else if (-3 == result.getResultCode()) {
                    showShortToast("当前账号失效，请重新登录！！");
                    BusinessUtils.userOut();
                    Intent lintent = new Intent(MainActivity.this, PasswordLoginActivity.class);
                    lintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(lintent);
                    finish();
                } else {
                    showShortToast(result.getResultMsg());
                }
                break;
            case GET_ADDRESS_BOOK_CODE://获取通讯录许可码
                ResultList<String> addressBookStr = gson.fromJson(response, new TypeToken<ResultList<String>>() {
                }.getType());
                if (addressBookStr.getResultCode() == 1) {
                    // The entity is split on '-': part 0 equal to "1" turns on the contacts tab
                    // and part 1 is its label, e.g. "1-Contacts" gives the tabs messages, work,
                    // Contacts and mine.
                    String[] addressBookInfo = addressBookStr.getResultEntity().split("-");
                    if(addressBookInfo[0].equals("1")){//显示通讯录
                        fragment.add(MessageFragment.class);
                        fragment.add(ApplicationFragment.class);
                        fragment.add(LinkmenFragment.class);
                        fragment.add(MyselfFragment.class);

                        tabName.add("消息");
                        tabName.add("工作");
                        tabName.add(addressBookInfo[1]);
                        tabName.add("我的");

                        imageRes.add(R.drawable.main_tab_exchange_selector);
                        imageRes.add(R.drawable.main_tab_work_selector);
                        imageRes.add(R.drawable.main_tab_linkmen_selector);
                        imageRes.add(R.drawable.main_tab_myself_selector);
                        // The contacts label is also stored on the application instance for use
                        // elsewhere.
                        VFunApplication.getInstance().fragmentName = addressBookInfo[1];
                        isAddressBook = true;
                    }else{
                        fragment.add(MessageFragment.class);
                        fragment.add(ApplicationFragment.class);
                        fragment.add(MyselfFragment.class);

                        tabName.add("消息");
                        tabName.add("工作");
                        tabName.add("我的");

                        imageRes.add(R.drawable.main_tab_exchange_selector);
                        imageRes.add(R.drawable.main_tab_work_selector);
                        imageRes.add(R.drawable.main_tab_myself_selector);
                        isAddressBook = false;
                    }
                    //初始化
                    initView();
                } else if (-3 == addressBookStr.getResultCode()) {
                    // An expired session here is handled by broadcasting "close" to this screen's
                    // own receiver, which signs out, opens login and cancels notifications.
                    Intent intent = new Intent(ACTION_LINKLIST);
                    intent.putExtra("tab", "close");
                    sendBroadcast(intent);
                } else {
                    showShortToast(addressBookStr.getResultMsg());
                }
                break;
        }
    }

    /**
     * Time of the last first Back press, used to require a second press within 1.5 seconds to
     * leave.
     */
    private long clickBackTime = 0L;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A press more than 1500 ms after the last one only shows a hint and records the time;
            // e.g. presses at 0 and 1000 ms close the screen, while presses at 0 and 2000 ms show
            // the hint twice. Back is always consumed here.
            if (System.currentTimeMillis() - clickBackTime > 1500) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                clickBackTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Required by OSSUitls.OSSUploadCallback; upload progress is not shown here.
     */
    @Override
    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {

    }

    /**
     * Upload failures reported through this callback produce no message or state change here.
     */
    @Override
    public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {


    }

    /**
     * Success through this callback does nothing here; the avatar update runs from endUpImg
     * instead.
     */
    @Override
    public void onSuccess(PutObjectRequest request, PutObjectResult result) {


    }
}
