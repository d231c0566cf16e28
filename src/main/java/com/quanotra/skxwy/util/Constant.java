/*
 * Central table of the server endpoints the app calls, plus a few fixed codes and switches, all as
 * public static final constants with no instance state. Nearly every endpoint is built by
 * appending a path that starts with "/" to one of two roots: BASE_URL for the "/rest/wy" module,
 * or SERVER_URL followed by its own module prefix (cs, om, oa, qa, xj). The last entries are H5
 * page addresses, whose route follows "#!" instead. Each value is a compile-time constant
 * expression, so javac copies the resulting string into every class that reads it, and callers
 * must be recompiled after any edit here.
 */
package com.quanotra.skxwy.util;

/**
 * Every member is static and final, so callers read Constant.X without creating an object, and no
 * value here changes at run time.
 */
public class Constant {
    /**
     * Page root for the web app. The text after "#!" is a client-side route, and browsers do not
     * send that fragment in the HTTP request, so the server sees only the index.html path. Its
     * prefix repeats the SERVER_URL text literally rather than being built from it.
     */
    public static final String BASE_FORM_URL = "https://www.service.example/webapp/index.html#!";
    /**
     * Root for the wy module. It is written out in full, not as SERVER_URL + "/rest/wy", so
     * changing the host in SERVER_URL alone leaves this root, and every path built on it, on the
     * old host. It has no trailing slash, which is why each appended path starts with "/". For
     * example, LOGIN_URL is this root followed by "/login/staffLogin", giving the path
     * "/rest/wy/login/staffLogin".
     */
    public static final String BASE_URL = "https://www.service.example/rest/wy";
    /**
     * Bare host root for the modules outside /rest/wy (the cs, om, oa, qa and xj paths below) and
     * for the H5 report pages at the end. Like BASE_URL, it has no trailing slash.
     */
    public static final String SERVER_URL = "https://www.service.example";
    /**
     * No other constant here is built from this one; it names a single static HTML page under
     * /templet.
     */
    public static final String PROTOCOL_URL = "https://www.service.example/templet/skxMgr-service.html";

    public static final String APP_ID = "YOUR_WX_APP_ID"; //和公众号关联
    public static final String APP_ID_2 = "YOUR_WX_APP_ID_2"; //和公众号关联
    /**
     * Codes are kept as Strings so their leading zeros survive; stored as ints, "011" and "001"
     * would become 11 and 1 and would no longer match the same text.
     */
    public static final String REGISTER = "011";//注册
    public static final String AUTHCUSTOMER = "001";//授权商家
    public static final String SERVICE_TYPE = "auto";//服务类型
    /**
     * A constant boolean, so an if (DEBUG_MODE) block is decided at compile time; with false,
     * javac may drop the guarded code entirely. Flipping this switch therefore takes a rebuild of
     * every class that tests it.
     */
    public static final boolean DEBUG_MODE = true; // 测试开关
    /**
     * Lowercase despite being a constant. As an int constant expression it is inlined just like
     * the String constants, so changing the 10 requires recompiling the classes that read it.
     */
    public static final int pageSize = 10;

    /**
     * Go by the path, not the name: this requests the verification code for staff login, while the
     * code for staff registration comes from REGISTER_CODE_URL on the next line.
     */
    public static final String REGIST_URL = BASE_URL + "/login/getVerifyCode4StaffLogin";
    public static final String REGISTER_CODE_URL = BASE_URL + "/login/getVerifyCode4StaffRegister";
    /**
     * custRegist here and staffRegister in STAFF_REGISTER_URL further down are different endpoints
     * under /login; the names alone do not tell them apart, so pick by path.
     */
    public static final String REGISTER_URL = BASE_URL + "/login/custRegist";
    public static final String LOGIN_URL = BASE_URL + "/login/staffLogin";
    public static final String LOGOUT_URL = BASE_URL + "/user/logout";
    public static final String CHECK_UPDATE_URL = BASE_URL + "/pub/getParamsValue";
    public static final String GET_PARAMS_URL = BASE_URL + "/pub/getParamsValueByXq"; // 按小区获取参数
    public static final String CHECK_RIGHT_URL = BASE_URL + "/pub/checkRight"; // 检查权限
    public static final String GET_MESSSGE_LIST_URL = BASE_URL + "/pub/getMsgList"; // 获取消息列表

    /**
     * CHEKED_VERSION_URL (getVersionInfo) and CHECK_UPDATE_URL (getParamsValue) are separate
     * endpoints; neither is derived from the other.
     */
    public static final String CHEKED_VERSION_URL = BASE_URL + "/pub/getVersionInfo";

    public static final String GET_STAFF_INFO_URL = BASE_URL + "/user/getStaffInfo";//获取员工信息
    public static final String UPDATE_STAFF_INFO_URL = BASE_URL + "/user/updateStaffInfo";//更新员工信息

    public static final String GET_XQ_LIST_URL = BASE_URL + "/user/getMgrXqList";//获取社区列表信息
    /**
     * Shares its Chinese comment with GET_XQ_BUILDING_LIST_URL, but the paths differ: this one is
     * /pub/getXqRoomList and that one is /pub/getXqBdUnitList, so the two are not interchangeable.
     */
    public static final String GET_XQ_BUILDING_LIST_SERVICE_URL = BASE_URL + "/pub/getXqRoomList";//获取社区获取楼宇信息
    public static final String GET_OWNER_URL = BASE_URL + "/sr/getRoomCust";//获取业主信息
    public static final String GET_SERVICE_ITEM_URL = BASE_URL + "/sr/getSrItemCode";//获取服务项目
    public static final String SUBMIT_SERVICE_URL = BASE_URL + "/sr/applyService";//提交服务

    public static final String GET_XQ_BUILDING_LIST_URL = BASE_URL + "/pub/getXqBdUnitList";//获取社区获取楼宇信息
    /**
     * Built on SERVER_URL with the /rest/cs prefix, so it does not contain "/rest/wy". The path
     * text, spelling included, is sent exactly as written, and changing any character changes
     * which endpoint is hit.
     */
    public static final String GET_CURSTMER_INFO_LIST_URL = SERVER_URL + "/rest/cs/customer/info/getCustmerInfoList";//客户列表
    public static final String GET_CURSTMER_INFO_URL = SERVER_URL + "/rest/cs/customer/info/getCustmerInfo";//获取客户详细
    public static final String GET_CONTACT_LIST_URL = BASE_URL + "/contact/getContactList"; //获取联系人列表
    public static final String GET_SERVICE_LIST_URL = BASE_URL + "/sr/getSrList"; //获取处理服务列表
    /**
     * Same path as GET_SERVICE_LIST_URL with a "V2" suffix. Both are separate constants, so each
     * caller picks the version by which name it reads.
     */
    public static final String GET_SERVICE_LIST_2_URL = BASE_URL + "/sr/getSrListV2"; // 获取处理服务列表
    public static final String GET_SERVICE_DETAILS_URL = BASE_URL + "/sr/getSrInfoV2"; //获取服务详情
    public static final String SERVICE_DISPATCH_URL = BASE_URL + "/sr/dispatchV2";//服务派工
    public static final String SERVICE_VISIT_URL = BASE_URL + "/sr/visit";//服务回访
    public static final String REVOKE_SERVICE_URL = BASE_URL + "/sr/revoke";//撤销服务
    public static final String SERVICE_CHANGE_URL = BASE_URL + "/sr/forward";//服务改派
    public static final String HANGE_UP_SERVICE_URL = BASE_URL + "/sr/hangup";//挂起
    public static final String FINISH_SEIVICE_URL = BASE_URL + "/sr/doFinish";//完成服务
    public static final String TO_ROOM_PROBLEM_URL = BASE_URL + "/sr/convertRoomProblem";//转为房屋问题
    public static final String GET_WORK_GROUP_URL = BASE_URL + "/work/public/getWorkGroupList";//获取员工当前工作组
    public static final String GET_POSITION_URL = BASE_URL + "/work/public/getPositionList";//获取职位列表
    public static final String GET_DICT_ITEM_URL = BASE_URL + "/pub/getDictItemList";//获取字典项

    /**
     * ET_USER_INFGO resolves to BASE_URL + "/login/getCustInfo". It lacks the _URL suffix, so a
     * search for "_URL" misses it, as it misses HANGUP_REMARK, RECEIPT_READ_NUMS, UPDATE_USEPWD,
     * COMMIT_INVOICE and UNSUBSCRIBE further down.
     */
    public static final String ET_USER_INFGO = BASE_URL + "/login/getCustInfo";
    public static final String CHANGE_JOBS_STATUS_URL = BASE_URL + "/login/updateStaffOnJobStatus";//变更员工上班状态
    /**
     * Go by the path: this points to /work/public/getStaffInfoList, in the same group as
     * GET_WORK_GROUP_URL, not to the /login/updateStaffOnJobStatus path on the line above.
     */
    public static final String CHANGE_LOCAL_JOBS_STATUS_URL = BASE_URL + "/work/public/getStaffInfoList";//变更本组员工上班状


    public static final String GET_ROOM_LIST_URL = BASE_URL + "/work/fee/getRoomList";//获取缴费列表
    public static final String GET_INCOME_PAY_TYPE_URL = BASE_URL + "/report/ar/getXqIncomePaytype";//获取缴费详情列表
    /**
     * Shares its comment with GET_ROOM_ARREAR_URL, but this calls getOrderInfo while that one
     * calls getRoomArrear; both sit under /work/fee.
     */
    public static final String GET_ORDER_INFO_URL = BASE_URL + "/work/fee/getOrderInfo";//获取业主房产房号的房间缴费概要
    public static final String GET_ROOM_ARREAR_URL = BASE_URL + "/work/fee/getRoomArrear";//获取业主房产房号的房间缴费概要
    public static final String GET_ROOM_DETAILS_URL = BASE_URL + "/rh/busiRh/getRhDetail";//获取房屋详情
    public static final String GET_HUZHU_INFO_URL = BASE_URL + "/work/fee/getHuZhuInfo";//获取户主信息
    public static final String CASH_PAY_URL = BASE_URL + "/work/fee/orderCashPay";//现金付款
    public static final String CREATE_CLOCK_URL = BASE_URL + "/clock/createClockPoint"; // 创建考勤点
    public static final String GET_CLOCK_POINT_URL = BASE_URL + "/clock/getClockPointList"; // 考勤点
    public static final String DO_CLOCK_URL = BASE_URL + "/clock/doClock"; // 考勤签到
    public static final String GET_MY_XQ_LIST_URL = BASE_URL + "/clock/getMyXqList"; // 获取本人所属的小区列表
    public static final String GET_CLOCK_POSITION_INFO_URL = BASE_URL + "/clock/getClockPointInfo"; // 获取考勤点信息
    public static final String GET_BU_QIAN_LIST_URL = BASE_URL + "/clock/leave/getBuqianList"; // 考勤补签列表
    public static final String GET_BU_QIAN_INFO_URL = BASE_URL + "/clock/leave/getBuqianInfo"; // 考勤补签信息
    public static final String BU_QIAN_URL = BASE_URL + "/clock/leave/buQian"; // 考勤补签
    public static final String GET_LEAVE_LIST_URL= BASE_URL + "/clock/leave/getLeaveList"; // 考勤请假列表
    public static final String GET_LEAVE_INFO_URL= BASE_URL + "/clock/leave/getLeaveInfo"; // 考勤请假信息
    public static final String LEAVE_DOLEAVE_URL= BASE_URL + "/clock/leave/doLeave"; // 考勤请假
    /**
     * The path segment is spelled cancleLeave and is sent as written; respelling it here would
     * request a different path.
     */
    public static final String LEAVE_CANCEL_LEAVE_URL= BASE_URL + "/clock/leave/cancleLeave"; // 考勤取消请假
    public static final String LEAVE_REVOKE_URL= BASE_URL + "/clock/leave/revoke"; // 撤销考勤
    public static final String GET_CLOCK_CLASS_URL= BASE_URL + "/clock/getClassScheduleList"; // 获取考勤期间排版信息
    public static final String GET_CLOCK_DAY_HISTORY_URL= BASE_URL + "/clock/getAttendStaffInfo"; // 获取按日考勤相信信息
    public static final String GET_ATTEND_ORG_LIST_URL= BASE_URL + "/clock/getAttendOrgList"; // 获取考勤所属的小区列表
    public static final String GET_ATTEND_ORG_URL= BASE_URL + "/clock/getAttendOrgInfo"; // 获取本人所属的考勤组织信息
    public static final String GET_CLOCK_HOURS_HISTORY_URL= BASE_URL + "/clock/getAttendStaffList"; // 获取按工时的历史记录列表
    public static final String GET_CLASS_DEFINE_URL= BASE_URL + "/clock/getClassDefine"; // 获取排班列表
    public static final String GET_CLOCK_HOURS_HISTORY_DETAILS_URL= BASE_URL + "/clock/getAttendStaffDetail"; // 获取按工时的历史记录详情
    public static final String WORK_CLOCK_URL= BASE_URL + "/clock/leave/waiChuSign"; // 外出打卡接口
    public static final String SUBMIT_OUT_WORK_URL= BASE_URL + "/clock/leave/waiChu"; // 申请外出的接口
    public static final String GET_OUT_WORK_LIST_URL= BASE_URL + "/clock/leave/getWaichuList"; // 外出列表获取接口
    public static final String GET_OUT_WORK_DETAILS_URL= BASE_URL + "/clock/leave/getWaichuInfo"; // 外出详情获取接口
    /**
     * getMyReceive1 and the getMyReceive of GET_HISTORY_RECEIVE_URL differ only by the trailing 1,
     * so they are two distinct endpoints despite the near-identical text.
     */
    public static final String GET_MY_RECEIVE_URL = BASE_URL + "/work/fee/getMyReceive1";//获取我的收款列表
    public static final String GET_WORK_MENU_URL = BASE_URL + "/work/getStaffMenuList"; // 获取工作页面的菜单列表
    public static final String GET_WORK_NUM_URL = BASE_URL + "/work/getMyWorkNum"; // 获取我的待办数量
    public static final String GET_WORK_LIST_URL = BASE_URL + "/work/getMyWorkList"; // 获取我的待办列表
    public static final String GET_WORK_MENU_ACCESSS_URL = BASE_URL + "/pub/getMenuAccess"; // 获取连接服务地址
    public static final String SUBMIT_PATROL_URL = BASE_URL + "/zx/busiZx/submitPatrol"; // 提交巡查信息
    public static final String GET_PATROL_LIST_URL = BASE_URL + "/zx/busiZx/getPatrolList"; // 获取巡查任务列表
    public static final String GET_PATROL_DETAILS_URL = BASE_URL + "/zx/busiZx/getPatrolDetail"; // 获取巡查详情
    public static final String GET_ZX_LIST_URL = BASE_URL + "/zx/busiZx/getZxList"; // 获取装修列表
    public static final String RENO_CHECK_ITEM_URL = BASE_URL + "/zx/busiZx/getPatrolItems"; // 获取巡查的待办项
    public static final String GET_ZX_DETAILS_URL = BASE_URL + "/zx/busiZx/getZxDetail"; // 获取装修详情
    public static final String SUBMIT_ACCEPT_URL = BASE_URL + "/zx/busiZx/submitAccept"; // 提交受理请求信息
    public static final String GET_PRE_FEE_URL = BASE_URL + "/work/fee/getPreFee"; //发起预付款
    /**
     * SUBMIT_CHECK_CALLBACK has no _URL suffix but is built the same way as the rest: BASE_URL +
     * "/work/fee/submitToCheckOrCallback".
     */
    public static final String SUBMIT_CHECK_CALLBACK = BASE_URL + "/work/fee/submitToCheckOrCallback"; //提交待审和发起退款
    public static final String GET_HISTORY_RECEIVE_URL = BASE_URL + "/work/fee/getMyReceive"; //历史收款，上缴
    public static final String GET_PAY_CHANNEL_URL = BASE_URL + "/work/fee/getPayChannel"; // 获取移动支付的列表
    public static final String ORDER_PAY_URL = BASE_URL + "/work/fee/orderPay"; // 生成预支付单
    public static final String PAY_CALLBACK_URL = BASE_URL; // 支付回调
    public static final String USE_PAY_COUPON_CARD_URL = BASE_URL + ""; // 使用卡券接口
    public static final String GET_COPY_ALLOW_URL = BASE_URL + "/work/fee/chkFeeRight"; // 获取移动支付是否能查抄的权限
    public static final String INIT_ORDER_FEE_URL = BASE_URL + "/work/fee/initOrder"; // 初始化抄表计费
    /**
     * Both work-plan attribute constants use SERVER_URL with /rest/om/workPlan; the URL2 variant
     * calls getObAttrList instead of getWorkPlanAttrList.
     */
    public static final String GET_WORK_PLAN_ATTR_URL = SERVER_URL + "/rest/om/workPlan/getWorkPlanAttrList"; // 获取计划属性
    public static final String GET_WORK_PLAN_ATTR_URL2 = SERVER_URL + "/rest/om/workPlan/getObAttrList"; // 获取计划属性
    public static final String APPLY_GET_LIST_URL = BASE_URL + "/work/getMenuList"; // 获取审批流列表
    public static final String OANOTIFY_GET_LIST_URL = BASE_URL + "/work/notify/getNotifyList"; // 获取OA通知列表
    public static final String UNDOWORK_GET_LIST_URL = BASE_URL + "/work/getUndoWorkNum"; // 获取待办事项列表
    /**
     * The /sr/task endpoints (appointTask, finishTask, revokeTask, dispatchTask, getMyTaskList,
     * getServInfo, present, remark, hangupRemark) are spread across this file. CANCEL_TASK_URL
     * calls revokeTask and ARRIVE_COMFIRE_URL calls present, so trace a request by its path, not
     * by the constant name.
     */
    public static final String APPOINT_TASK_URL = BASE_URL + "/sr/task/appointTask"; // 任务抢单
    public static final String FINISH_TASK_URL = BASE_URL + "/sr/task/finishTask"; // 任务完工
    public static final String CANCEL_TASK_URL = BASE_URL + "/sr/task/revokeTask"; // 任务取消接单
    public static final String TEMPORARY_DISPATCH_TASK_URL = BASE_URL + "/sr/task/dispatchTask"; // 临时派单
    public static final String GET_TASK_LIST_URL = BASE_URL + "/sr/task/getMyTaskList"; // 获取任务单列表
    /**
     * V2 of the task list path, parallel to GET_SERVICE_LIST_2_URL; the version is chosen by which
     * constant the caller reads.
     */
    public static final String GET_TASK_LIST_2_URL = BASE_URL + "/sr/task/getMyTaskListV2"; // 获取任务单列表
    /**
     * Although it sits among the task constants, this points to /work/approve, the same prefix as
     * DO_APPROVE_SUBMIT_URL and GET_APPROVE_INFO_URL.
     */
    public static final String GET_TASK_EXTRA_URL = BASE_URL + "/work/approve/getTaskExtraData"; // 获取额外数据
    public static final String GET_TASK_DETAILS_URL = BASE_URL + "/sr/task/getServInfo"; // 任务单详细信息
    public static final String PUT_NOTIFY_URL = BASE_URL + "/work/notify/addWyNotify"; // 发布通知
    /**
     * The inspection-plan endpoints from here on use SERVER_URL + "/rest/om/workPlan", so they
     * resolve outside /rest/wy. The prefix is repeated in each constant rather than held in a
     * shared field, so moving the module means editing every line.
     */
    public static final String GET_CHECK_WORK_LIST_URL = SERVER_URL + "/rest/om/workPlan/getWorkPlanList"; // 获取巡检信息列表
    public static final String GET_CHECK_WORK_INFO_URL = SERVER_URL + "/rest/om/workPlan/getWorkPlanInfo"; // 获取最新巡检信息
    /**
     * Submit, review and withdrawal all share this one address, so the action can only be told
     * apart by what the request carries.
     */
    public static final String GET_SUBMIT_CHECK_INFO_URL = SERVER_URL + "/rest/om/workPlan/submitWorkPlan"; // 提交、审核、撤回巡检信息
    public static final String GET_OB_LIST_URL = SERVER_URL + "/rest/om/workPlan/getObList"; // 获取巡检规则
    public static final String GET_PLAN_INSTRUCTION_URL = SERVER_URL + "/rest/om/workPlan/getPlanInfo"; // 获取计划说明
    public static final String GET_COMPANY_URL = SERVER_URL + "/rest/om/workPlan/companyList"; // 获取公司列表
    /**
     * getCollecKnowList here and collecKnow in COLLECT_KNOW_URL keep this spelling in the path;
     * the text must match the server route character for character.
     */
    public static final String GET_COLLECT_KNOW_LIST_URL = BASE_URL + "/know/getCollecKnowList"; // 获取收藏知识库列表
    public static final String GET_CHECK_WORK_HIST_LIST_URL = SERVER_URL + "/rest/om/workPlan/getWorkPlanHisList"; // 获取巡检历史
    public static final String GET_CHECK_PLAN_HIST_LIST_URL = SERVER_URL + "/rest/om/workPlan/getObPlanHisList"; // 获取巡检项目
    public static final String GET_CHECK_HISTORY_INFO_URL = SERVER_URL + "/rest/om/workPlan/getWorkPlanHisInfo"; // 获取巡检历史信息
    public static final String KNOW_TREE_URL = BASE_URL + "/know/getKnowTree"; // 获取知识库树形组织列表
    public static final String KNOW_TREE_CONTENT_URL = BASE_URL + "/know/getKnowList"; // 根据树形列表目录获取知识库列表
    /**
     * Exam paths use the /rest/oa/test prefix on SERVER_URL; SUBMIT_ANWER_URL below uses the same
     * prefix with commitAnswer.
     */
    public static final String GET_EXAM_LIST_URL = SERVER_URL + "/rest/oa/test/getOaTestList"; // 获取考卷列表
    public static final String GET_EXAM_INFO_URL = SERVER_URL + "/rest/oa/test/getQuesAnswerInfo"; // 获取考卷内容
    public static final String COLLECT_KNOW_URL = BASE_URL + "/know/collecKnow"; // 收藏知识库列表
    public static final String ADD_US_CONTACT_URL = BASE_URL + "/contact/addUsContact"; // 添加常用联系人
    public static final String DEL_US_CONTACT_URL = BASE_URL + "/contact/delUsContact"; // 删除常用联系人
    public static final String GET_KNOW_BY_SEARCH_URL = BASE_URL + "/know/getKnowListBySearch"; // 在知识库中查找列表
    public static final String SUBMIT_ANWER_URL = SERVER_URL + "/rest/oa/test/commitAnswer"; // 回答问题
    /**
     * The quality-check block shares SERVER_URL + "/rest/qa/check", and its entries differ only in
     * the last segment; GET_QUALITY_LIST_URL, for example, ends in /getList.
     */
    public static final String ADD_QUALITY_CHECK_URL = SERVER_URL + "/rest/qa/check/add"; // 创建质检工单
    public static final String GET_QUALITY_CHECK_PLAN_URL = SERVER_URL + "/rest/qa/check/getCheckPlanList"; // 获取质检计划
    public static final String GET_QUALITY_CHECK_INSTANCE_URL = SERVER_URL + "/rest/qa/check/getCheckInstanceList"; // 获取质检实例
    public static final String SUBMIT_QUALITY_CHECK_URL = SERVER_URL + "/rest/qa/check/submit"; // 提交质检
    public static final String ACCAPT_QUALITY_CHECK_URL = SERVER_URL + "/rest/qa/check/accept"; // 质检受理
    public static final String QUALITY_CHECK_HISTORY_URL = SERVER_URL + "/rest/qa/check/getHisList"; // 质检历史列表
    public static final String QUALITY_CHECK_DETAILS_URL = SERVER_URL + "/rest/qa/check/getDetail"; // 质检历史信息
    public static final String GET_QUALITY_DO_CHECK_LIST_URL = SERVER_URL + "/rest/qa/check/doCheckList"; // 质检检查列表
    public static final String GET_QUALITY_DO_CHECK_COMPLETE_URL = SERVER_URL + "/rest/qa/check/doCheckComplete"; // 质检检查完成
    public static final String GET_QUALITY_DO_UN_SUBMIT_URL = SERVER_URL + "/rest/qa/check/doUnSubmit"; // 质检撤回提交
    public static final String GET_QUALITY_UN_CHECK_NAME_URL = SERVER_URL + "/rest/qa/check/getUnCheckName"; // 挑刺人列表
    /**
     * The segment doDeletWenTi is spelled this way in the string and goes out unchanged, like
     * doModifyWenTi and doSubmitWenTi below.
     */
    public static final String GET_QUALITY_DO_DELET_WENTI_URL = SERVER_URL + "/rest/qa/check/doDeletWenTi"; // 删除问题
    public static final String GET_QUALITY_ITEM_INFO_URL = SERVER_URL + "/rest/qa/check/getItemInfo"; // 获取挑刺项具体信息
    public static final String GET_QUALITY_LIST_URL = SERVER_URL + "/rest/qa/check/getList"; // 获取我的质检工单列表
    public static final String GET_QUALITY_DO_MODIFY_WENTI_URL = SERVER_URL + "/rest/qa/check/doModifyWenTi"; // 修改问题
    /**
     * GET_QUALITY_DO_VERIFIERUUBMITWENTI has no _URL suffix, and its name does not match its path
     * letter for letter; the requested path is doVerifierSubmitWenTi.
     */
    public static final String GET_QUALITY_DO_VERIFIERUUBMITWENTI = SERVER_URL + "/rest/qa/check/doVerifierSubmitWenTi"; // 审核人提交问题
    public static final String GET_QUALITY_DO_SUBMIT_WENTI_URL = SERVER_URL + "/rest/qa/check/doSubmitWenTi"; // 提交问题
    /**
     * Routine inspection uses the short /rest/xj prefix on SERVER_URL, separate from the om
     * workPlan inspection endpoints above.
     */
    public static final String ADD_ROUTINE_INSPECTION_URL = SERVER_URL + "/rest/xj/add"; // 常规巡检
    public static final String GET_DAY_PATROL_LIST_URL = SERVER_URL + "/rest/xj/getList"; // 常规巡检列表
    public static final String GET_DAY_PATROL_DETAIL_URL = SERVER_URL + "/rest/xj/getDetail"; // 日常巡检详情 / 回访详情
    public static final String GET_DAY_PATROL_HISTORY_LIST_URL = SERVER_URL + "/rest/xj/getHisList"; // 日常巡检历史列表
    public static final String SUBMIT_REMARK_URL = BASE_URL + "/sr/task/remark"; // 任务增加备注
    public static final String HANGUP_REMARK = BASE_URL + "/sr/task/hangupRemark"; // 任务挂起
    public static final String ADD_CUST_NOTIFY_URL = BASE_URL + "/work/notify/addCustNotify"; // 客户提交通知
    public static final String REMOVE_CUST_NOTIFY_URL = BASE_URL + "/work/notify/revokeCustNotify"; // 客户撤销通知
    public static final String RECEIPT_READ_NUMS = BASE_URL + "/work/notify/getNotifyReadList"; // 通知回执管理
    public static final String ADD_COMMENT_URL = BASE_URL + "/work/notify/addComment"; //添加评论
    public static final String GET_NOTIFY_QUESTION_URL = BASE_URL + "/work/notify/getQuesInfo"; //获取通知问卷
    /**
     * Ends in commitAnswer, like SUBMIT_ANWER_URL, but on a different root (/rest/wy/work/notify
     * rather than /rest/oa/test), so the two reach different endpoints.
     */
    public static final String GET_NOTIFY_COMMIT_ANSWER_URL = BASE_URL + "/work/notify/commitAnswer"; //提交通知问卷答案
    public static final String GET_COMMENT_LIST_URL = BASE_URL + "/work/notify/getCommentList"; //获取评论列表
    public static final String GET_MESSAGE_INFO_URL = BASE_URL + "/work/notify/getNotifyInfo"; //获取通知详情
    public static final String SAVE_RELEASE_URL = BASE_URL + "/sr/release/saveRelease"; // 保存放行
    public static final String GET_RELEASE_LIST_URL = BASE_URL + "/sr/release/getReleaseList"; // 放行管理列表
    public static final String GET_RELEASE_INFO_URL = BASE_URL + "/sr/release/getReleaseInfo"; // 放行管理详情
    public static final String DO_APPROVE_SUBMIT_URL = BASE_URL + "/work/approve/doApproveSubmit"; // 办理审批流程
    public static final String SUBMIT_ACCIDENT_URL = BASE_URL + "/work/accident/accidentSubmit"; // 提交事故记录
    public static final String SUBMIT_METER_URL = BASE_URL + "/rh/busiRh/submitMeter"; // 水电工提交水表读数
    public static final String GET_APPROVE_INFO_URL = BASE_URL + "/work/approve/getApprovInfo"; // 获取审批流程详细信息
    public static final String SEND_REMAIND_URL = BASE_URL + "/work/approve/sendRemind"; // 审批流程提醒
    public static final String APPROVE_RECALL_URL = BASE_URL + "/work/approve/recall"; // 审批流程撤回
    public static final String APPROVE_REVOKE_URL = BASE_URL + "/work/approve/revoke"; // 审批流程撤消
    public static final String PUT_EVENT_APPLY_URL = BASE_URL + "/work/approve/accidentApply"; // 事故申请
    public static final String PUT_FEE_APPLY_URL = BASE_URL + "/work/approve/feeApply"; // 缴费申请
    public static final String GET_DEPARTMENT_LIST_URL = BASE_URL + "/work/approve/getApplyOrg"; // 获取申请部门列表
    public static final String GET_FEE_PURPOSE_URL = BASE_URL + "/work/approve/getFeePurposeDic"; // 获取费用用途
    public static final String ADD_ROOM_PROBLEM_URL = BASE_URL + "/rh/busiRh/submitNewProblem"; // 添加房屋故障
    public static final String ORDER_CHECK_PAY_URL = BASE_URL + "/work/fee/checkPay"; // 扫码检查
    public static final String GET_ALL_CANTACT_LIST_URL = BASE_URL + "/contact/getUsContactList"; // 获取常用联系人
    public static final String GET_SEARCH_STAFF_LIST_URL = BASE_URL + "/work/public/getStaffList"; // 查找员工
    public static final String DELETE_ROOM_PRO_URL = BASE_URL + "/rh/busiRh/delProblem"; // 删除房屋故障
    public static final String GET_ALL_COMPANY_LIST_URL = BASE_URL + "/rh/busiRh/getBuildList"; //获取可申请的楼栋
    public static final String SEARCH_ROMM_URL = BASE_URL + "/rh/busiRh/getRhList"; // 查找房屋
    public static final String ARRIVE_COMFIRE_URL = BASE_URL + "/sr/task/present"; // 到达确认
    public static final String GET_COMPANY_LIST_URL = BASE_URL + "/sr/getPersonList"; // 获取企事业单位列表
    /**
     * ADD_AUTH_CUST and ADD_AUTH_CUST_URL on the next line hold equal strings, so either name
     * reaches /user/addAuthCust.
     */
    public static final String ADD_AUTH_CUST = BASE_URL + "/user/addAuthCust"; // 添加授权房产列表
    public static final String ADD_AUTH_CUST_URL = BASE_URL + "/user/addAuthCust"; // 添加授权房产列表
    public static final String UPDATE_AUTH_CUST_URL = BASE_URL + "/user/modifyAuthCust"; //修改授权房产列表
    public static final String FEED_BACK_URL = BASE_URL + "/user/feedBack"; //反馈接口
    /**
     * Offline download sits under SERVER_URL + "/rest/om/workPlan/offline", the only path in this
     * table with an offline segment.
     */
    public static final String CHECK_LOCAL_URL = SERVER_URL + "/rest/om/workPlan/offline/downloadData"; //下载离线数据
    public static final String COMMIT_ORDER_URL = BASE_URL + "/work/fee/commitOrder"; //提交账单
    public static final String UPDATE_USEPWD = BASE_URL + "/user/updateUserPwd"; //修改密码
    public static final String COMMIT_INVOICE = BASE_URL + "/work/fee/commitInvoice"; //提交开票信息
    /**
     * GET_INVOICE_KP_QR_CODE and COMMIT_INVOICE both live under /work/fee and both lack the _URL
     * suffix.
     */
    public static final String GET_INVOICE_KP_QR_CODE = BASE_URL + "/work/fee/invoiceKpQrCode"; //获取二维码信息
    public static final String STAFF_REGISTER_URL = BASE_URL + "/login/staffRegister"; //注册接口
    public static final String SIGN_READ_MESSAGE_URL = BASE_URL + "/message/markMsgReaded"; //通知回执阅读
    public static final String UNSUBSCRIBE = BASE_URL + "/user/unsubscribe"; //注销员工
    /**
     * Uploading and downloading the remote meter-reading file use the sibling paths upXqMeterFile
     * and downXqMeterFile under /work/meter, the same prefix as GET_XQ_METER_FILE_LIST_URL.
     */
    public static final String UP_XQ_METER_FILE_LIST_URL = BASE_URL + "/work/meter/upXqMeterFile"; //上传小区远程抄表文件
    public static final String DOWN_XQ_METER_FILE_LIST_URL = BASE_URL + "/work/meter/downXqMeterFile"; //下载小区远程抄表文件
    public static final String SUBMIT_NEW_METER_URL = BASE_URL + "/rh/busiRh/submitNewMeter"; //新建水表
    public static final String GET_XQ_METER_FILE_LIST_URL = BASE_URL + "/work/meter/getXqMeterFileList"; //获取小区远程抄表文件信息
    public static final String METER_COUNT_LIST_URL = BASE_URL + "/report/meter/getMeterSummaryList"; //获取抄表统计概要信息
    public static final String METER_COUNT_DETAILST_URL = BASE_URL + "/report/meter/getMeterDetail"; //获取抄表统计详情
    public static final String SERIVE_COUNT_LIST_URL = BASE_URL + "/report/server/getServerSummaryList"; //获取服务统计概要数据
    public static final String SERVICE_COUNT_DETAILS_URL = BASE_URL + "/report/server/getServerDetail"; //获取服务统计详情数据
    public static final String SERVICE_MESSAGE_BACK_URL = BASE_URL + "/pub/msgFeedback"; //消息反馈

    public static final String MESSAGE_READ_GET_LIST_URL = BASE_URL + "/message/getReadedMsgList"; // 获取已读消息列表
    public static final String MESSAGE_UNREAD_GET_LIST_URL = BASE_URL + "/message/getUnReadMsgList"; // 获取未读消息列表
    /**
     * BUILDIMEI_URL sits under /login, beside the login and registration paths at the top, not
     * under /user.
     */
    public static final String BUILDIMEI_URL = BASE_URL + "/login/buildImei"; // 绑定设备IMEI

    public static final String GET_ROOM_CUST_LIST_URL = BASE_URL + "/work/fee/getRoomCustArrear"; // 获取水电工需要缴费的业主列表
    /**
     * The /report/ar group continues here; GET_INCOME_PAY_TYPE_URL near the top uses the same
     * prefix with getXqIncomePaytype.
     */
    public static final String GET_XQ_INCOME_URL = BASE_URL + "/report/ar/getXqIncome"; // 获取是水电工报表
    public static final String GET_XQ_INCOME_WY_URL = BASE_URL + "/report/ar/getXqIncomeWyFee"; // 获取是水电工报表明细
    public static final String GET_XQ_INCOME_ITEM_URL = BASE_URL + "/report/ar/getXqIncomeItem"; // 获取是水电工报表明细
    public static final String GET_WY_FEE_RATE_URL = BASE_URL + "/report/ar/getWyFeeRateNew"; // 获取物业收缴率
    public static final String GET_WY_FEE_RATE_MONTH_URL = BASE_URL + "/report/ar/getWyFeeRateDtNew"; // 获取物业收缴率明细
    public static final String GET_WY_NO_REC_BY_YEAR_URL = BASE_URL + "/report/ar/getWyNoRecByYear"; // 获取按年欠缴统计
    public static final String GET_WY_NO_REC_BY_ITEM_URL = BASE_URL + "/report/ar/getWyNoRecByItem"; // 获取按项目欠缴统计

    /**
     * ADINFO_BYADPLACE has no _URL suffix; it resolves to BASE_URL + "/ad/getAdInfoByAdPlace", the
     * only /ad path here.
     */
    public static final String ADINFO_BYADPLACE = BASE_URL + "/ad/getAdInfoByAdPlace"; // 获取广告，图片id
    public static final String GET_SERVICE_ITEM_LIST_URL = BASE_URL + "/sr/getServiceItemList"; // 获取增值服务列表


    /**
     * These three are H5 pages, not REST calls. They join SERVER_URL to the same
     * "/webapp/index.html#!" text that BASE_FORM_URL spells out, so each equals BASE_FORM_URL
     * followed by its route, for example BASE_FORM_URL + "/report/getXqIncome". They follow
     * SERVER_URL while BASE_FORM_URL does not, so a host change made to only one of them leaves
     * the two pointing at different hosts.
     */
    public static final String REPORT_XQ_INCOME_URL = SERVER_URL + "/webapp/index.html#!/report/getXqIncome"; // 水电工报表
    /**
     * The route name matches the REST path of GET_WY_FEE_RATE_URL without its "New" suffix, but
     * this is a page route inside the web app, not that REST endpoint.
     */
    public static final String WY_FEE_RATE_URL = SERVER_URL + "/webapp/index.html#!/report/getWyFeeRate"; // 物业收缴率统计跳转h5
    /**
     * Shares the getWyNoRecByYear name with GET_WY_NO_REC_BY_YEAR_URL, but this opens the web page
     * route, while that one calls /report/ar on the wy REST root.
     */
    public static final String WY_FEE_NO_REC_URL = SERVER_URL + "/webapp/index.html#!/report/getWyNoRecByYear"; // 欠缴统计跳转h5

}
