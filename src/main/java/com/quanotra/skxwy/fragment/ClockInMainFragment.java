/*
 * Shows a punch-in screen: a live clock and date, the distance status to a stored clock point,
 * today's shift times and today's punch-in and punch-out results. On first view creation it starts
 * a location client that reports about once per second, reads the cached shift and punch record
 * from LitePal, and asks the server only for data not stamped with today's date. Every server
 * reply comes back through onTextSuccess or onTextFailure and is told apart by the request code
 * tag. Location fixes run through getRange into mHandler, which sets isRange. The punch button
 * then checks canClock, the clock point, the location flags, canClick and isRange before clock()
 * posts the punch.
 */
package com.quanotra.skxwy.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.utils.L;
import com.quanotra.skxwy.R;
import com.quanotra.skxwy.activity.clock.ClockHistoryActivity;
import com.quanotra.skxwy.activity.clock.ClockLocationManageActivity;
import com.quanotra.skxwy.activity.clock.ClockStaffCountActivity;
import com.quanotra.skxwy.activity.leave.LeaveListMainActivity;
import com.quanotra.skxwy.activity.leave.RetroactiveListMainActivity;
import com.quanotra.skxwy.activity.main.MainActivity;
import com.quanotra.skxwy.activity.outwork.OutWorkMainActivity;
import com.quanotra.skxwy.entity.ClockPostion;
import com.quanotra.skxwy.entity.ClockResult;
import com.quanotra.skxwy.entity.ResultList;
import com.quanotra.skxwy.entity.User;
import com.quanotra.skxwy.entity.WorkTime;
import com.quanotra.skxwy.framework.httpclient.RequestParams;
import com.quanotra.skxwy.framework.httpclient.plus.HttpClientUtils;
import com.quanotra.skxwy.framework.httpclient.plus.TextHandler;
import com.quanotra.skxwy.framework.view.CircleImageView;
import com.quanotra.skxwy.util.APPCache;
import com.quanotra.skxwy.util.APPUtils;
import com.quanotra.skxwy.util.DateTimeHelper;
import com.quanotra.skxwy.util.Distance;
import com.quanotra.skxwy.util.JsonParam;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.litepal.crud.DataSupport;

/**
 * @类名 ClockInMainFragment
 * @描述 打卡页面
 */
public class ClockInMainFragment extends BaseFragmet implements View.OnClickListener {
    /**
     * Request tags passed to each TextHandler; onTextSuccess and onTextFailure branch on them to
     * know which reply arrived.
     */
    private static final int DO_CLOCK_CODE = 1;         // 打卡code
    private static final int GET_CLASS_DEFINE_CODE = 2;     // 获取班次code
    private static final int GET_CLOCK_HISTORY_CODE = 3;    // 获取上下班打卡信息也
    private static final int CHECK_RIGHT_CODE = 4;          // 获取考勤权限

    private PopupWindow popuWindow;
    private View mView;
    private MainActivity mContext;
    private ScrollView sc_main;

    /**
     * Static, so the point loaded in onCreate outlives this instance; getRange reads its
     * coordinate and range, and clock() sends its pointId.
     */
    public static ClockPostion clockPostion;
    private User user;

    /**
     * Request code for both ClockStaffCountActivity and the location picker; both are started on
     * the host activity, so Android delivers their results to MainActivity, not to this fragment.
     */
    public static final int CHOOSE_LOCATION = 444;

    /**
     * Written only by mHandler messages 1 and 2 from getRange; it stays false until a fix falls
     * inside the range, and keeps its last value when getRange returns early.
     */
    private boolean isRange = false;
    private TextView tv_rang_true;              // 地点范围标记
    /**
     * Cached punch record for the day, read in onCreateView and replaced after each successful
     * history or clock reply, so the reply overwrites that row instead of adding one.
     */
    private ClockResult locLockHis;              // 本地获取的打卡信息
    /**
     * Cached shift definition; its end time also decides whether the cached punch record is still
     * usable.
     */
    private WorkTime locWorkTime;               // 本地班次信息

    /**
     * Static client, created once per view build; onDestroy unregisters mBDListener and stops it.
     */
    public static LocationClient mLocationClient;               // 定位

    public static BDLocation mLocation;             // 获取当前的坐标
    /**
     * Static location flags shared by all instances: isFirst stays true until the first callback
     * of any type, and positionSuc records whether the latest callback was a success.
     */
    public static Boolean isFirst = true;           // 第一次定位
    public static Boolean positionSuc = true;       // 定位是否成功
    /**
     * Holds "longitude,latitude" from the latest successful fix and is sent as pointCoordinate;
     * failures leave it unchanged, so the punch button also checks positionSuc.
     */
    public static String locationInfo = "";         // 定位是位置信息
    private TextView tv_clock;                      //时钟时 分
    private TextView tv_work;                       //时钟星期
    private TextView tv_month;                      //时钟日期
    private String nowTime;
    /**
     * Filled from the checkRight reply; only gates the staff attendance entry in the popup.
     */
    private Boolean staffAssest = false;            // 员工考勤权限

    /**
     * GPS and network fixes are handled the same way. A success toast shows only on the first
     * callback or after a failure when no coordinate was ever stored; failure toasts show only on
     * the first callback or on a change from success. With a one-second scan this stops toasts
     * repeating. Any other location type changes nothing.
     */
    public BDLocationListener mBDListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                //提示查看定位信息  type he locationInfo
                if ((!positionSuc && TextUtils.isEmpty(locationInfo)) || isFirst) {
                    Toast.makeText(mContext, "定位成功", Toast.LENGTH_SHORT).show();
                }
                mLocation = location;
                // getRange reads mLocation, not locationInfo, so it can run before locationInfo is
                // refreshed below.
                getRange();
                //记录上一次定位是否成功
                positionSuc = true;
                isFirst = false;
                locationInfo = location.getLongitude() + "," + location.getLatitude();
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                //提示查看定位信息  type he locationInfo
                if ((!positionSuc && TextUtils.isEmpty(locationInfo)) || isFirst) {
                    Toast.makeText(mContext, "定位成功", Toast.LENGTH_SHORT).show();
                }
                mLocation = location;
                getRange();
                //记录上一次定位是否成功
                positionSuc = true;
                isFirst = false;
                locationInfo = location.getLongitude() + "," + location.getLatitude();
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                //提示查看定位信息  type he locationInfo
                if (positionSuc || isFirst) {
                    Toast.makeText(mContext, "定位失败，请检查定位权限", Toast.LENGTH_SHORT).show();
                }
                //记录上一次定位是否成功
                positionSuc = false;
                isFirst = false;
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                if (positionSuc || isFirst) {
                    Toast.makeText(mContext, "请检查网络是否通畅", Toast.LENGTH_SHORT).show();
                }
                //记录上一次定位是否成功
                positionSuc = false;
                isFirst = false;
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                if (positionSuc || isFirst) {
                    showShortToast("无法获取定位,检查GPS是否开启");
                }
                //记录上一次定位是否成功
                positionSuc = false;
                isFirst = false;
            }
        }
    };
    boolean currentGPSState = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first stored clock point becomes the active one; if none is stored, the punch button
        // asks the user to choose a point.
        clockPostion = DataSupport.findFirst(ClockPostion.class);
        // The last stored user is only used for the tokenId fallback set in onCreateView.
        user = DataSupport.findLast(User.class);
        // The host must be a MainActivity; the cast fails for any other activity, and later calls
        // rely on its progress dialog methods.
        mContext = (MainActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        // Removing every message also ends the self-reposting clock tick (what 0), so no view
        // updates run after destroy.
        mHandler.removeCallbacksAndMessages(null);
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(mBDListener);
            mLocationClient.stop();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built once per fragment instance; later calls reuse it and only detach it
        // from its old parent below.
        if (mView == null) {
            mView = inflater.inflate(R.layout.activity_clock_in, null);
            initView();

            //定位设置
            mLocationClient = new LocationClient(mContext); //声明LocationClient类
            // Options must be set before start(), so initLocation runs between creating and
            // starting the client.
            initLocation();
            mLocationClient.registerLocationListener(mBDListener);    //注册监听函数
            mLocationClient.start();
            $TextView(mView, R.id.tv_refresh).setOnClickListener(this);

            //打卡记录获取 程序启动+每天加载一次
            //班次获取
            if (user != null) {
                tokenId = user.getTokenId();
            }
            // 程序启动+没隔每天从后台获取一次
            Date currentTime = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            // Today's date as yyyy-MM-dd; it stamps every record saved from a reply and is
            // compared with the stamps on cached records.
            nowTime = formatter.format(currentTime);
            locWorkTime = DataSupport.findLast(WorkTime.class);
            // The cached shift is used when it exists and is stamped today or not stamped at all,
            // and when it has no end time or DateTimeHelper.timeCompare(today, end time) is false.
            // In that case the times are shown and punching is enabled without a request. A shift
            // stamped on an earlier day, or no cached shift, makes getWorkTime fetch it again.
            if (locWorkTime != null && (TextUtils.isEmpty(locWorkTime.getUpdateTime()) || locWorkTime.getUpdateTime().equals(nowTime))) {
                if (locWorkTime == null || TextUtils.isEmpty(locWorkTime.getEndTime()) || !DateTimeHelper.timeCompare(nowTime, locWorkTime.getEndTime(), "yyyy-MM-dd")) {
                    if (locWorkTime != null) {
                        // The assest flag saved from the class-define reply brings back the
                        // settings icon without asking the server.
                        if ("true".equals(locWorkTime.getAssest())) {
                            $ImageView(mView, R.id.iv_setting).setVisibility(View.VISIBLE);
                        }
                        $TextView(mView, R.id.tv_begin_time).setText(locWorkTime.getBeginTime());
                        $TextView(mView, R.id.tv_end_time).setText(locWorkTime.getEndTime());
                        canClock = true;
                        $ImageView(mView, R.id.btn_clock_in).setImageResource(R.drawable.icon_clock_in_btn);
                    }
                } else {
                    getWorkTime();
                }
            } else {
                getWorkTime();
            }
            locLockHis = DataSupport.findLast(ClockResult.class);
            // Same rule for the punch record, but the end time check uses the cached shift, not
            // the record; a record stamped on an earlier day is fetched again.
            if (locLockHis != null && (TextUtils.isEmpty(locLockHis.getUpdateTime()) || locLockHis.getUpdateTime().equals(nowTime))) {
                if (locWorkTime == null || TextUtils.isEmpty(locWorkTime.getEndTime()) || !DateTimeHelper.timeCompare(nowTime, locWorkTime.getEndTime(), "yyyy-MM-dd")) {
                    setWorkTime(locLockHis.getPunchinTime(), locLockHis.getPunchinStatus(), locLockHis.getPunchoutTime(), locLockHis.getPunchoutStatus());
                } else {
                    getClockHistory();
                }
            } else {
                getClockHistory();
            }
            // The permission check runs on every first build, since staffAssest is not cached.
            getCheckRight();
        }
        ViewGroup parent = (ViewGroup) mView.getParent();
        // A reused view may still be attached to the container of an earlier onCreateView;
        // returning it while attached would fail when it is added again.
        if (parent != null) {
            parent.removeView(mView);
        }
        return mView;
    }

    /***
     * 判断是否在范围内
     */
    public void getRange() {
        // Does nothing without a clock point, a fix and a non-empty coordinate string, so isRange
        // keeps its previous value.
        if (clockPostion != null && mLocation != null && !TextUtils.isEmpty(clockPostion.getPointCoordinate())) {
            // The stored coordinate is "longitude,latitude"; for example "12.5,30.25" gives
            // longitude 12.5 and latitude 30.25. parseDouble throws NumberFormatException on a
            // non-numeric part.
            String[] position = clockPostion.getPointCoordinate().split("\\,");
            if (position.length >= 2) {
                if (!TextUtils.isEmpty(position[0]) && !TextUtils.isEmpty(position[1])) {
                    Double longitude = Double.parseDouble(position[0]);
                    Double latitude = Double.parseDouble(position[1]);

                    // Without a range value no message is posted, so the range label and isRange
                    // stay unchanged.
                    if (!TextUtils.isEmpty(clockPostion.getPointRange())) {
                        Double pointRange = Double.parseDouble(clockPostion.getPointRange());
                        Double getDistance = Distance.getDistance(mLocation.getLongitude(), mLocation.getLatitude(), longitude, latitude);
                        // The check is strict: a distance equal to the range counts as out of
                        // range. For example, a range of 300 with a distance of 300 posts message
                        // 2.
                        if (getDistance < pointRange) {
                            // The result goes to mHandler instead of touching views directly, so
                            // the label and isRange are always set in handleMessage.
                            mHandler.sendEmptyMessageDelayed(1, 0);
                        } else {
                            mHandler.sendEmptyMessageDelayed(2, 0);

                        }
                    }

                }
            }
        }
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//高精度定位模式，这种定位模式下，会同时使用网络定位和GPS定位，优先返回最高精度的定位结果；
        option.setCoorType("bd09ll");//设置坐标类型，返回的定位结果是百度经纬度，默认gcj02，设置百度经纬度坐标系格式
        // A 1000 ms span makes mBDListener fire about once per second, which is why its toasts are
        // limited to changes of state.
        option.setScanSpan(1000);//设置发起定位请求的间隔，int类型，单位ms，如果设置为0，则代表单次定位，即仅定位一次，默认为0
        option.setIsNeedAddress(true);//设置返回结果包含地址信息，设置true,返回结果才包含地址信息
        option.setOpenGps(true);//设置是否打开GPS
        option.setLocationNotify(true);//设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIsNeedLocationDescribe(true);//设置是否需要返回位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”，设置true,位置语义化结果才会被返回
        option.setIsNeedLocationPoiList(true);//设置是否需要返回POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);//设置stop时是否杀死定位服务进程
        option.SetIgnoreCacheException(false);//设置是否收集Crash信息，默认收集，即参数为false
        option.setEnableSimulateGps(false);//设置是否需要过滤GPS仿真结果，默认需要，即参数为false
        mLocationClient.setLocOption(option);
    }

    @Override
    public void onTextFailure(int tag, Header[] headers, String json, Throwable error) {
        super.onTextFailure(tag, headers, json, error);
        // Any failed request re-enables the punch button and closes the progress dialog opened by
        // refresh; only a failed punch gets a toast.
        canClick = true;
        mContext.dismissProgressDialog();
        $ImageView(mView, R.id.btn_clock_in).setClickable(true);
        if (tag == DO_CLOCK_CODE) {
            showShortToast("打卡失败");
        }
    }

    /**
     * 获取是否有访问筐考勤打卡的权限
     */
    private void getCheckRight() {
        RequestParams params = HttpClientUtils.getBaseRequestParams(mContext);
        // The session user's token comes first and the locally stored tokenId is the fallback; if
        // both are empty, no tokenId is sent.
        if (APPCache.user != null && !TextUtils.isEmpty(APPCache.user.getTokenId())) {
            params.put("tokenId", APPCache.user.getTokenId());
        } else if (!TextUtils.isEmpty(tokenId)) {
            params.put("tokenId", tokenId);
        }
        // Names the attendance view permission being checked; the reply sets staffAssest.
        params.put("simpleParam", "APP.OA.CLOCK.ATTEND.VIEW");
        HttpClientUtils.newClient().post("https://www.app-server.example/rest/wy/pub/checkRight", params, new TextHandler(CHECK_RIGHT_CODE, this));
    }

    /**
     * 初始化相关控件
     */
    private void initView() {
        // Shown on every view build because the first fix arrives later through mBDListener.
        Toast.makeText(mContext, "正在获取定位请稍等...", Toast.LENGTH_SHORT).show();
        sc_main = (ScrollView) mView.findViewById(R.id.sc_main);
        tv_rang_true = $TextView(mView, R.id.tv_rang_true);
        sc_main.setVisibility(View.VISIBLE);
        $LinearLayout(mView, R.id.ll_main1).setVisibility(View.VISIBLE);

        $RelativeLayout(mView, R.id.rl_back).setOnClickListener(this);

        //获取数据库位置信息
        if (clockPostion != null) {
            // With a stored clock point its name replaces the layout's default text in a darker
            // color.
            $TextView(mView, R.id.tv_address).setText(clockPostion.getPointName());
            $TextView(mView, R.id.tv_address).setTextColor(getResources().getColor(R.color.black_de));
        }

        tv_clock = $TextView(mView, R.id.tv_clock);
        tv_work = $TextView(mView, R.id.tv_work);
        tv_month = $TextView(mView, R.id.tv_month);

        $LinearLayout(mView, R.id.ll_location).setOnClickListener(this);
        // Starts the clock tick loop; message 0 reposts itself every second until onDestroy
        // removes it.
        mHandler.sendEmptyMessageDelayed(0, 0);
        $ImageView(mView, R.id.iv_setting).setOnClickListener(this);
        $ImageView(mView, R.id.iv_history).setOnClickListener(this);
        CircleImageView btn_clock_in = (CircleImageView) mView.findViewById(R.id.btn_clock_in);
        btn_clock_in.setOnClickListener(this);
        // Called only here, so the weekday and date show the moment the view was built.
        getTime();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Splits "HH:mm:ss" from the device default time zone; hours and minutes go to the
            // large clock and seconds to their own label. For example, "08:05:42" shows "08:05"
            // and "42".
            if (msg.what == 0) {
                String timeStr = new SimpleDateFormat("HH:mm:ss").format(new Date());
                String[] s = timeStr.split(":");
                tv_clock.setText(s[0] + ":" + s[1]);
                $TextView(mView, R.id.tv_clock_second).setText(s[2]);
                mHandler.sendEmptyMessageDelayed(0, 1000);
            } else if (msg.what == 1) {

                isRange = true;
                $TextView(mView, R.id.tv_rang_true).setText("您已在打卡范围内");

            } else if (msg.what == 2) {

                isRange = false;
                $TextView(mView, R.id.tv_rang_true).setText("您未在打卡范围内");


            }
        }
    };

    /**
     * 获取年月日星期几
     */
    public void getTime() {
        String day;
        Calendar c = Calendar.getInstance();
        // Date fields use a fixed GMT+8 zone, while the clock tick in mHandler uses the device
        // default zone.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String mYear = String.valueOf(c.get(Calendar.YEAR));
        String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);
        String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        // Calendar numbers weekdays from 1 (Sunday) to 7 (Saturday); they are mapped to Chinese
        // numerals, with 1 giving 星期天. For example, DAY_OF_WEEK 4 gives 星期三.
        String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        if ("1".equals(mWay)) {
            day = "天";
        } else if ("2".equals(mWay)) {
            day = "一";
        } else if ("3".equals(mWay)) {
            day = "二";
        } else if ("4".equals(mWay)) {
            day = "三";
        } else if ("5".equals(mWay)) {
            day = "四";
        } else if ("6".equals(mWay)) {
            day = "五";
        } else if ("7".equals(mWay)) {
            day = "六";
        } else {
            day = mWay;
        }
        tv_work.setText("星期" + day);
        tv_month.setText(mYear + "年" + mMonth + "月" + mDay + "日");

    }

    /**
     * canClick is false while a punch request is in flight and is restored on success or failure,
     * so repeated taps send one request. canClock becomes true once shift data comes from the
     * cache or the server.
     */
    private boolean canClick = true;              //是否点击
    private boolean canClock = false;

    /**
     * 打卡
     */
    public void clock() {
        // Both the flag and the view's clickable state are cleared; onTextSuccess for a punch and
        // every onTextFailure restore both.
        canClick = false;
        $ImageView(mView, R.id.btn_clock_in).setClickable(false);
        RequestParams params = HttpClientUtils.getBaseRequestParams(mContext);
        // This request takes the token from APPCache.user, with the same fallback to the tokenId
        // field used by the other requests.
        if (APPCache.user != null && !TextUtils.isEmpty(APPCache.user.getTokenId())) {
            params.put("tokenId", APPCache.user.getTokenId());
        } else if (!TextUtils.isEmpty(tokenId)) {
            params.put("tokenId", tokenId);
        }

        JsonParam jsonParam = new JsonParam();
        // clockPostion is non-null here because onClick only calls this after checking it.
        jsonParam.put("pointId", clockPostion.getPointId());
        // Sends the latest successful fix as "longitude,latitude"; the server receives the point
        // id and the raw coordinate.
        jsonParam.put("pointCoordinate", locationInfo);
        params.put("simpleArgs", jsonParam);
        System.out.println(params.toString());
        HttpClientUtils.newClient().post("https://www.app-server.example/rest/wy/clock/doClock", params, new TextHandler(DO_CLOCK_CODE, this));
    }


    /**
     * Fallback token from the last stored User, set in onCreateView; it stays empty when no user
     * is stored.
     */
    private String tokenId = "";

    /**
     * 获取班次信息
     */
    public void getWorkTime() {
        // Same token rule as the other requests; the reply, tagged GET_CLASS_DEFINE_CODE, fills
        // the shift times and enables punching.
        RequestParams params = HttpClientUtils.getBaseRequestParams(mContext);
        if (APPCache.user != null && !TextUtils.isEmpty(APPCache.user.getTokenId())) {
            params.put("tokenId", APPCache.user.getTokenId());
        } else if (!TextUtils.isEmpty(tokenId)) {
            params.put("tokenId", tokenId);
        }
        HttpClientUtils.newClient().post("https://www.app-server.example/rest/wy/clock/getClassDefine", params, new TextHandler(GET_CLASS_DEFINE_CODE, this));
    }

    /**
     * 获取上下班打卡信息
     */
    public void getClockHistory() {
        // The reply, tagged GET_CLOCK_HISTORY_CODE, replaces the cached punch record and redraws
        // both punch slots.
        RequestParams params = HttpClientUtils.getBaseRequestParams(mContext);
        if (APPCache.user != null && !TextUtils.isEmpty(APPCache.user.getTokenId())) {
            params.put("tokenId", APPCache.user.getTokenId());
        } else if (!TextUtils.isEmpty(tokenId)) {
            params.put("tokenId", tokenId);
        }
        HttpClientUtils.newClient().post("https://www.app-server.example/rest/wy/clock/getAttendStaffInfo", params, new TextHandler(GET_CLOCK_HISTORY_CODE, this));
    }

    @Override
    public void onTextSuccess(int tag, Header[] headers, String json) {
        super.onTextSuccess(tag, headers, json);
        // Each branch parses the reply into ResultList with the entity type for its tag. A result
        // code of 1 is handled as success. A code of -3 broadcasts ACTION_LINKLIST with tab=close
        // and finishes the host activity. Any other code shows the server message.
        Gson gson = new Gson();
        L.d("TAG", json);
        if (tag == DO_CLOCK_CODE) {
            canClick = true;
            $ImageView(mView, R.id.btn_clock_in).setClickable(true);
            ResultList<ClockResult> resultList = gson.fromJson(json, new TypeToken<ResultList<ClockResult>>() {
            }.getType());
            if (resultList.getResultCode() == 1) {
                Toast.makeText(mContext, "打卡成功", Toast.LENGTH_SHORT).show();
                ClockResult clockResult = resultList.getResultEntity();
                // Stamping with today's date lets the next view build on the same day use this
                // record without a request.
                clockResult.setUpdateTime(nowTime);
                // Keeps one cached row: the first reply inserts it, and later replies overwrite
                // the row whose id came from the earlier record.
                if (locLockHis == null) {
                    clockResult.save();
                } else {
                    int id = locLockHis.getId();
                    locLockHis = clockResult;
                    clockResult.update(id);
                }

                $TextView(mView, R.id.tv_clock_in_time).setText(clockResult.getPunchinTime());
                $TextView(mView, R.id.tv_clock_out_time).setText(clockResult.getPunchoutTime());
                setWorkTime(clockResult.getPunchinTime(), clockResult.getPunchinStatus(), clockResult.getPunchoutTime(), clockResult.getPunchoutStatus());
            } else if (-3 == resultList.getResultCode()) {
                Intent intent1 = new Intent("ACTION_LINKLIST");
                intent1.putExtra("tab", "close");
                mContext.sendBroadcast(intent1);
                mContext.finish();
            } else {
                // The empty string prefix turns a null message into "null" instead of passing null
                // to makeText.
                Toast.makeText(mContext, "" + resultList.getResultMsg(), Toast.LENGTH_SHORT).show();
            }

        } else if (tag == GET_CLASS_DEFINE_CODE) {
            // Only this branch closes the progress dialog, so after a refresh the dialog closes
            // when the shift reply arrives or any request fails.
            mContext.dismissProgressDialog();
            ResultList<WorkTime> resultList = gson.fromJson(json, new TypeToken<ResultList<WorkTime>>() {
            }.getType());
            if (resultList.getResultCode() == 1) {
                canClock = true;
                WorkTime workTime = resultList.getResultEntity();
                // otherMsg is stored on the shift as its assest flag, so the cached path in
                // onCreateView can show the settings icon again; only the exact string "true"
                // shows it.
                workTime.setAssest(resultList.getOtherMsg());
                if ("true".equals(resultList.getOtherMsg())) {
                    $ImageView(mView, R.id.iv_setting).setVisibility(View.VISIBLE);
                }
                workTime.setUpdateTime(nowTime);
                if (locWorkTime == null) {
                    workTime.save();
                } else {
                    int id = locWorkTime.getId();
                    locWorkTime = workTime;
                    workTime.update(id);
                }
                $TextView(mView, R.id.tv_begin_time).setText(workTime.getBeginTime());
                $TextView(mView, R.id.tv_end_time).setText(workTime.getEndTime());
                // Switches the punch button to its active image once shift data exists, matching
                // canClock.
                $ImageView(mView, R.id.btn_clock_in).setImageResource(R.drawable.icon_clock_in_btn);

            } else if (-3 == resultList.getResultCode()) {
                Intent intent1 = new Intent("ACTION_LINKLIST");
                intent1.putExtra("tab", "close");
                mContext.sendBroadcast(intent1);
                mContext.finish();
            } else {
                Toast.makeText(mContext, resultList.getResultMsg(), Toast.LENGTH_SHORT).show();
            }
        } else if (tag == GET_CLOCK_HISTORY_CODE) {
            ResultList<ClockResult> resultList = gson.fromJson(json, new TypeToken<ResultList<ClockResult>>() {
            }.getType());
            if (resultList.getResultCode() == 1) {
                ClockResult clockResult = resultList.getResultEntity();
                clockResult.setUpdateTime(nowTime);
                if (locLockHis == null) {
                    clockResult.save();
                } else {
                    int id = locLockHis.getId();
                    locLockHis = clockResult;
                    clockResult.update(id);
                }
                setWorkTime(clockResult.getPunchinTime(), clockResult.getPunchinStatus(), clockResult.getPunchoutTime(), clockResult.getPunchoutStatus());
            } else if (-3 == resultList.getResultCode()) {
                Intent intent1 = new Intent("ACTION_LINKLIST");
                intent1.putExtra("tab", "close");
                mContext.sendBroadcast(intent1);
                mContext.finish();
            } else {
                Toast.makeText(mContext, resultList.getResultMsg(), Toast.LENGTH_SHORT).show();
            }
        } else if (tag == CHECK_RIGHT_CODE) {
            ResultList<?> resultList = gson.fromJson(json, new TypeToken<ResultList<?>>() {
            }.getType());
            if (resultList.getResultCode() == 1) {
                // Gson turns a wildcard entity into an Object, and a JSON boolean becomes a
                // Boolean, which this cast expects.
                staffAssest = (Boolean) resultList.getResultEntity();
            } else if (-3 == resultList.getResultCode()) {
                Intent intent1 = new Intent("ACTION_LINKLIST");
                intent1.putExtra("tab", "close");
                mContext.sendBroadcast(intent1);
                mContext.finish();
            } else {
                Toast.makeText(mContext, resultList.getResultMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 设置是否正常或缺卡 背景颜色
     * 1=正常，2=早退或迟到，3=缺卡，4=补签
     *
     * @param punchinTime
     * @param punchinStatus
     * @param punchoutTime
     * @param punchoutStatus
     */
    public void setWorkTime(String punchinTime, String punchinStatus, String punchoutTime, String punchoutStatus) {
        // Both slots are cleared and their badges hidden first, so a missing time leaves that slot
        // blank with no badge.
        $TextView(mView, R.id.tv_clock_in_time).setText("");
        $TextView(mView, R.id.tv_clock_out_time).setText("");
        $Button(mView, R.id.btn_in_type).setVisibility(View.GONE);
        $Button(mView, R.id.btn_out_type).setVisibility(View.GONE);
        if (!TextUtils.isEmpty(punchinTime)) {
            $TextView(mView, R.id.tv_clock_in_time).setVisibility(View.VISIBLE);
            $TextView(mView, R.id.tv_clock_in_time).setText(punchinTime);
            // The status is parsed only when a time is present; a non-numeric status throws
            // NumberFormatException. Values outside 1 to 4 leave the badge visible with whatever
            // background and text it had. For example, ("09:01", "2", "", "") shows 09:01 with a
            // late badge and an empty punch-out slot.
            int clockInStatu = Integer.valueOf(punchinStatus);
            $Button(mView, R.id.btn_in_type).setVisibility(View.VISIBLE);
            switch (clockInStatu) {
                case 1:
                    $Button(mView, R.id.btn_in_type).setBackgroundResource(R.drawable.btn_nomal_shape);
                    $Button(mView, R.id.btn_in_type).setText("正常");
                    break;
                case 2:
                    $Button(mView, R.id.btn_in_type).setBackgroundResource(R.drawable.btn_late_shape);
                    $Button(mView, R.id.btn_in_type).setText("迟到");
                    break;
                case 3:
                    $Button(mView, R.id.btn_in_type).setBackgroundResource(R.drawable.btn_missing_card_shape);
                    $Button(mView, R.id.btn_in_type).setText("缺卡");
                    break;
                case 4:
                    $Button(mView, R.id.btn_in_type).setBackgroundResource(R.drawable.btn_late_shape);
                    $Button(mView, R.id.btn_in_type).setText("补签");
                    break;
            }
        }


        if (!TextUtils.isEmpty(punchoutTime)) {
            $TextView(mView, R.id.tv_clock_out_time).setVisibility(View.VISIBLE);
            $TextView(mView, R.id.tv_clock_out_time).setText(punchoutTime);
            $Button(mView, R.id.btn_out_type).setVisibility(View.VISIBLE);
            // For punch-out, status 2 means leaving early and uses its own drawable; status 4
            // reuses the late shape, as it does for punch-in.
            int clockOutStatu = Integer.valueOf(punchoutStatus);
            switch (clockOutStatu) {
                case 1:
                    $Button(mView, R.id.btn_out_type).setBackgroundResource(R.drawable.btn_nomal_shape);
                    $Button(mView, R.id.btn_out_type).setText("正常");
                    break;
                case 2:
                    $Button(mView, R.id.btn_out_type).setBackgroundResource(R.drawable.btn_leave_early_shape);
                    $Button(mView, R.id.btn_out_type).setText("早退");
                    break;
                case 3:
                    $Button(mView, R.id.btn_out_type).setBackgroundResource(R.drawable.btn_missing_card_shape);
                    $Button(mView, R.id.btn_out_type).setText("缺卡");
                    break;
                case 4:
                    $Button(mView, R.id.btn_out_type).setBackgroundResource(R.drawable.btn_late_shape);
                    $Button(mView, R.id.btn_out_type).setText("补签");
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Both ids belong to the popup built in the iv_history case; they only close it.
            case R.id.ll_clock:
            case R.id.iv_dissmiss:
                if (popuWindow != null) {
                    popuWindow.dismiss();
                }
                break;
            case R.id.ll_history_clock:

                startActivity(new Intent(mContext, ClockHistoryActivity.class));


                break;
            case R.id.ll_leave_clock:

                startActivity(new Intent(mContext, LeaveListMainActivity.class));

                break;
            case R.id.ll_rep_clock:
                startActivity(new Intent(mContext, RetroactiveListMainActivity.class));
                break;
            case R.id.ll_staff_clock:
                // Without the permission returned by getCheckRight the staff count screen is not
                // opened.
                if (staffAssest) {
                    Intent intent = new Intent(mContext, ClockStaffCountActivity.class);
                    mContext.startActivityForResult(intent, CHOOSE_LOCATION);
                } else {
                    showShortToast("暂无权限");
                }
                break;
            case R.id.ll_out_work:
                startActivity(new Intent(mContext, OutWorkMainActivity.class));
                break;
            case R.id.btn_clock_in:                //打卡
                // Checks run in order: shift data loaded, then clock point chosen, then a first
                // fix received, then a stored coordinate, then the latest callback successful.
                // While a punch is in flight the tap is ignored without a message. Only inside the
                // range does clock() run.
                if (canClock) {
                    if (clockPostion == null) {
                        Toast.makeText(mContext, "请选择打卡点", Toast.LENGTH_SHORT).show();
                    } else if (isFirst && TextUtils.isEmpty(locationInfo)) {
                        Toast.makeText(mContext, "正在获取定位请稍等...", Toast.LENGTH_SHORT).show();
                    } else {
                        if (TextUtils.isEmpty(locationInfo)) {
                            Toast.makeText(mContext, "无法获取定位信息，请检查GPS和GPS权限是否开启", Toast.LENGTH_SHORT).show();
                        } else if (!positionSuc) {
                            Toast.makeText(mContext, "无法获取定位信息，请检查GPS和GPS权限是否开启", Toast.LENGTH_SHORT).show();
                        } else {
                            if (canClick) {
                                if (isRange) {
                                    clock();
                                } else {
                                    Toast.makeText(mContext, "您未在打卡范围", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                } else {
                    Toast.makeText(mContext, "未获取到班次信息", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_history:
                // 历史打卡记录
                View contentview = View.inflate(mContext, R.layout.popuwindow_clock, null);
                popuWindow = new PopupWindow(contentview, APPUtils.getWidth(mContext), APPUtils.getHeight(mContext), true);
                $LinearLayout(contentview, R.id.ll_history_clock).setOnClickListener(this);
                $LinearLayout(contentview, R.id.ll_leave_clock).setOnClickListener(this);
                $LinearLayout(contentview, R.id.ll_rep_clock).setOnClickListener(this);
                $LinearLayout(contentview, R.id.ll_staff_clock).setOnClickListener(this);
                $LinearLayout(contentview, R.id.ll_out_work).setOnClickListener(this);
                $LinearLayout(contentview, R.id.ll_clock).setOnClickListener(this);
                contentview.findViewById(R.id.iv_dissmiss).setOnClickListener(this);

                popuWindow.setFocusable(true);
                popuWindow.setOutsideTouchable(true);
                popuWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80065e8d")));
                popuWindow.showAsDropDown(v, 0, 0);
                break;
            case R.id.iv_setting:
                Intent intent1 = new Intent(mContext, ClockLocationManageActivity.class);
                // Type 0 opens the location manager without expecting a result; type 1 below opens
                // it as a picker, with its result going to the host activity.
                intent1.putExtra("type", 0);
                mContext.startActivity(intent1);
                break;
            case R.id.ll_location:
                Intent intent = new Intent(mContext, ClockLocationManageActivity.class);
                intent.putExtra("type", 1);
                mContext.startActivityForResult(intent, CHOOSE_LOCATION);
                break;
            case R.id.tv_refresh:
                // Refreshes both shift and punch record from the server regardless of the cache;
                // the dialog is closed by the shift reply or any failure.
                mContext.showProgressDialog("");
                getWorkTime();
                getClockHistory();


                break;
            default:
                break;
        }

    }
}
