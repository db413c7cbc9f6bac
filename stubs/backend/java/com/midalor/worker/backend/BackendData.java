/*
 * Stand-in for the app's backend (the DataService and the WebService .ashx host), which can't be had
 * here. This class holds the stand-in's state in memory, loaded from stubs/backend/seed.json, and
 * computes every answer from that state and the request. BackendServer puts it on HTTP.
 */
package com.midalor.worker.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class BackendData {

    /** 一条应答：Success、Message、Data、Key */
    public static class Answer {
        public final boolean success;
        public final String message;
        public final JsonElement data;
        public final String key;

        Answer(boolean success, String message, JsonElement data, String key) {
            this.success = success;
            this.message = message;
            this.data = data;
            this.key = key;
        }
    }

    static final int PAGE_SIZE = 10;

    static final int ORDER_UNCONFIRMED = 330001;
    static final int ORDER_DOING = 330002;
    static final int ORDER_DONE = 330003;
    static final int ORDER_CANCELED = 330004;
    static final int ORDER_CLOSED = 330005;

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy/M/d H:mm:ss");
    private static final String[] DATE_PATTERNS = {"yyyy/M/d H:mm:ss", "yyyy-M-d H:mm:ss", "yyyy/M/d H:mm", "yyyy-M-d H:mm"};
    private static final String[] DAY_PATTERNS = {"yyyy/M/d", "yyyy-M-d"};

    private final String mBaseUrl;
    private final JsonObject mBanks;
    private final List<JsonObject> mVendors;
    private final boolean mVendorsListed;
    private final List<JsonObject> mUsers;
    private final List<JsonObject> mOrders;
    private final List<JsonObject> mReports;
    private final List<JsonObject> mDuplOrders;
    private final List<JsonObject> mReplenishments;
    private final List<JsonObject> mNotices;
    private final List<JsonObject> mBills;
    private final List<JsonObject> mWithdrawals;

    private final Map<String, String> mCodes = new HashMap<String, String>();       // type|phone -> 验证码
    private final Map<String, String> mLastCodes = new HashMap<String, String>();   // phone -> 最近的验证码
    private final Set<String> mVerified = new HashSet<String>();                    // 已通过校验的 type|phone
    private final Random mRandom = new Random();
    private int mNextId = 5000;

    public BackendData(JsonObject seed, String baseUrl) {
        mBaseUrl = baseUrl;
        resolveDaysAgo(seed, LocalDateTime.now().withSecond(0).withNano(0));
        mBanks = seed.has("banks") ? seed.getAsJsonObject("banks") : new JsonObject();
        mVendors = objects(seed, "vendors");
        // 种子的 vendors 为 null 时，服务商列表的应答里没有 ServantList
        mVendorsListed = !seed.has("vendors") || !seed.get("vendors").isJsonNull();
        mUsers = objects(seed, "users");
        mOrders = objects(seed, "orders");
        mReports = objects(seed, "reports");
        mDuplOrders = objects(seed, "duplOrders");
        mReplenishments = objects(seed, "replenishments");
        mNotices = objects(seed, "notices");
        mBills = objects(seed, "bills");
        mWithdrawals = objects(seed, "withdrawals");
        for (JsonObject w : mWithdrawals) {
            JsonObject user = find(mUsers, "UserId", s(w, "UserId"));
            if (user != null && !w.has("BankName")) {
                w.addProperty("BankName", s(user, "Bank"));
                w.addProperty("BankNo", s(user, "BankNo"));
            }
        }
    }

    // ************************************************************************************ 入口

    /** GET /DataService/{model}/{id} */
    public synchronized Answer get(String model, String id) {
        if ("WorkOrder".equals(model)) {
            JsonObject order = find(mOrders, "WorkOrderID", id);
            // 查不到时给空对象，OrderDetailActivity 以此提示无数据
            return ok("", order == null ? new JsonObject() : orderDetail(order), id);
        } else if ("WorkReceivingReport".equals(model)) {
            JsonObject report = find(mReports, "ReceivingReportID", id);
            return report == null ? fail("验收单不存在") : ok("", reportView(report), id);
        } else if ("ApplyDuplWorkOrder".equals(model)) {
            JsonObject dupl = find(mDuplOrders, "DuplWorkOrderID", id);
            return dupl == null ? fail("二次上门申请不存在") : ok("", copy(dupl), id);
        } else if ("ReplenishmentOrder".equals(model)) {
            JsonObject replenish = find(mReplenishments, "ReplenishID", id);
            return replenish == null ? fail("补件申请不存在") : ok("", copy(replenish), id);
        } else if ("Commission".equals(model)) {
            JsonObject user = find(mUsers, "UserId", id);
            return user == null ? fail("账户不存在") : ok("", accountView(user), id);
        } else if ("CommissionTotal".equals(model)) {
            JsonObject bill = find(mBills, "CommTotalID", id);
            return bill == null ? fail("账单不存在") : ok("", billDetail(bill), id);
        } else if ("CommWithdrawalOrder".equals(model)) {
            JsonObject withdrawal = find(mWithdrawals, "CommWithdrawalOrderID", id);
            if (withdrawal == null) {
                withdrawal = find(mWithdrawals, "Code", id);
            }
            return withdrawal == null ? fail("提现单不存在") : ok("", withdrawalView(withdrawal), id);
        }
        return fail("未知的数据：" + model);
    }

    /** GET /DataService/{model}?pageIndex=&filter= */
    public synchronized Answer list(String model, int pageIndex, String filterText) {
        JsonObject filter = parseObject(filterText);
        String userId = s(filter, "userid");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        if ("ServicesVendor".equals(model)) {
            for (JsonObject vendor : mVendors) {
                JsonObject row = new JsonObject();
                row.addProperty("Code", s(vendor, "Code"));
                row.addProperty("Name", s(vendor, "Name"));
                rows.add(row);
            }
            JsonObject data = page(rows, pageIndex, "ServantList");
            if (!mVendorsListed) {
                data.remove("ServantList");
            }
            return ok("", data, null);
        } else if ("UnDoWorkOrder".equals(model)) {
            return ok("", page(orderRows(userId, ORDER_UNCONFIRMED, ORDER_UNCONFIRMED), pageIndex, "UnDoWorkOrderList"), null);
        } else if ("DoingWorkOrder".equals(model)) {
            return ok("", page(orderRows(userId, ORDER_DOING, ORDER_DOING), pageIndex, "DoingWorkOrderList"), null);
        } else if ("DoedWorkOrder".equals(model)) {
            return ok("", page(orderRows(userId, ORDER_DONE, ORDER_DONE), pageIndex, "DoedWorkOrderList"), null);
        } else if ("CancelWorkOrder".equals(model)) {
            return ok("", page(orderRows(userId, ORDER_CANCELED, ORDER_CLOSED), pageIndex, "CancelWorkOrderList"), null);
        } else if ("WorkOrder".equals(model)) {
            return ok("", page(searchOrders(userId, filter), pageIndex, "WorkOrderList"), null);
        } else if ("NewWorkOrderNotice".equals(model)) {
            for (JsonObject notice : sortedByDate(mNotices, "CreateTime")) {
                if (s(notice, "UserId").equals(userId)) {
                    rows.add(noticeView(notice));
                }
            }
            return ok("", page(rows, pageIndex, "ServiceOrderNoticeList"), null);
        } else if ("CommissionTotal".equals(model)) {
            return ok("", billPage(userId, pageIndex), null);
        } else if ("CommWithdrawalOrder".equals(model)) {
            for (JsonObject withdrawal : sortedByDate(mWithdrawals, "CreateDate")) {
                if (s(withdrawal, "UserId").equals(userId)) {
                    rows.add(withdrawalView(withdrawal));
                }
            }
            return ok("", page(rows, pageIndex, "CommWithdrawalOrderList"), null);
        }
        return fail("未知的数据：" + model);
    }

    /** POST /DataService/{model}/{operation} */
    public synchronized Answer post(String model, String operation, String body) {
        String name = model + "/" + operation;
        if ("NewWorkOrderNotice/DeletesOperation".equals(name)) {
            return deleteNotices(parse(body));
        }
        JsonObject req = parseObject(body);
        if ("LoginInfo/LoginOperation".equals(name)) {
            return login(req);
        } else if ("LoginInfo/RegionOperation".equals(name)) {
            return register(req);
        } else if ("LoginInfo/ForgetPasswordOperation".equals(name)) {
            return forgetPassword(req);
        } else if ("LoginInfo/ChangePasswordOperation".equals(name)) {
            return changePassword(req);
        } else if ("LoginInfo/PayLoginOperation".equals(name)) {
            return payLogin(req);
        } else if ("LoginInfo/ChangePayPasswordOperation".equals(name)) {
            return changePayPassword(req);
        } else if ("Servant/SaveOperation".equals(name)) {
            return saveServant(req);
        } else if ("WorkOrder/ConfirmWorkOrderOperation".equals(name)) {
            return confirmOrder(req);
        } else if ("WorkOrder/CheckInsOperation".equals(name)) {
            return checkIn(req);
        } else if ("WorkReceivingReport/SaveReceivingOperation".equals(name)) {
            return saveReport(req);
        } else if ("ApplyDuplWorkOrder/ApplyReWorkOrderOperation".equals(name)) {
            return applyDupl(req);
        } else if ("ReplenishmentOrder/ReplenishmentOrderSaveOperation".equals(name)) {
            return saveReplenishment(req);
        } else if ("CommWithdrawalOrder/CommWithdrawalOperation".equals(name)) {
            return withdraw(req);
        }
        return fail("未知的操作：" + name);
    }

    /** GET /WebService/SecurityService.ashx?mode=&type=&key=&code= */
    public synchronized Answer security(Map<String, String> params) {
        String mode = value(params, "mode");
        String type = value(params, "type");
        String phone = value(params, "key");
        if (!"RegisterCodes".equals(type) && !"ChangeCodes".equals(type)) {
            return fail("未知的验证码类型");
        }
        if ("postmsg".equals(mode)) {
            if (!phone.matches("1\\d{10}")) {
                return fail("手机号码格式不正确");
            }
            boolean registered = find(mUsers, "UserName", phone) != null;
            if ("RegisterCodes".equals(type) && registered) {
                return fail("该手机号已注册");
            }
            if ("ChangeCodes".equals(type) && !registered) {
                return fail("该手机号未注册");
            }
            String code = String.format("%06d", mRandom.nextInt(1000000));
            mCodes.put(type + "|" + phone, code);
            mLastCodes.put(phone, code);
            mVerified.remove(type + "|" + phone);
            // 短信网关的替身：打印出来，测试从 getLastSmsCode 读取
            System.out.println("[SMS stand-in] " + phone + " " + type + " 验证码：" + code);
            return ok("验证码已发送", new JsonPrimitive(""), null);
        } else if ("checkcode".equals(mode)) {
            String code = mCodes.get(type + "|" + phone);
            if (code == null) {
                return fail("请先获取验证码");
            }
            if (!code.equals(value(params, "code"))) {
                return fail("验证码错误");
            }
            mVerified.add(type + "|" + phone);
            return ok("验证码正确", new JsonPrimitive(""), null);
        }
        return fail("未知的请求");
    }

    /** GET /WebService/ReportService.ashx?userid= */
    public synchronized Answer report(Map<String, String> params) {
        String userId = value(params, "userid");
        if (find(mUsers, "UserId", userId) == null) {
            return fail("用户不存在");
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("Ucount", orderRows(userId, ORDER_UNCONFIRMED, ORDER_UNCONFIRMED).size());
        counts.addProperty("Icount", orderRows(userId, ORDER_DOING, ORDER_DOING).size());
        counts.addProperty("Fcount", orderRows(userId, ORDER_DONE, ORDER_DONE).size());
        counts.addProperty("Rcount", orderRows(userId, ORDER_CANCELED, ORDER_CLOSED).size());
        return ok("", counts, null);
    }

    public synchronized String lastSmsCode(String phone) {
        return mLastCodes.get(phone);
    }

    /** 工单的签到记录（JSON 数组文本），没有该工单时为 null */
    public synchronized String checkIns(String workOrderId) {
        JsonObject order = find(mOrders, "WorkOrderID", workOrderId);
        return order == null ? null : objects(order, "CheckIns").toString();
    }

    /** 种子里验收单图片的文件名（/WebService/UpLoad/ 之后的部分），由服务器生成图片文件 */
    public synchronized List<String> seedImageNames() {
        List<String> names = new ArrayList<String>();
        for (JsonObject report : mReports) {
            for (JsonObject res : objects(report, "WorkReceivingReportResources")) {
                String url = s(res, "ResourceURL");
                if (url.startsWith(BackendServer.UPLOAD_PATH)) {
                    names.add(url.substring(BackendServer.UPLOAD_PATH.length()));
                }
            }
        }
        return names;
    }

    // ************************************************************************************ 登录与账户

    private Answer login(JsonObject req) {
        JsonObject user = find(mUsers, "UserName", s(req, "UserName"));
        if (user == null || !s(user, "PassWord").equals(s(req, "PassWord"))) {
            return fail("用户名或密码错误");
        }
        JsonObject info = new JsonObject();
        info.addProperty("UserId", s(user, "UserId"));
        info.addProperty("UserName", s(user, "UserName"));
        info.addProperty("PassWord", s(user, "PassWord"));
        info.addProperty("PayPassWord", s(user, "PayPassWord"));
        info.addProperty("DisplayName", s(user, "DisplayName"));
        info.addProperty("OrganCode", s(user, "OrganCode"));
        info.addProperty("OrganDisplayName", organName(user));
        info.addProperty("Rating", s(user, "Rating"));
        info.addProperty("Photo", url(s(user, "Photo")));
        // 登录是 post：HttpHelper 把 Message 交给界面，所以用户信息放在 Message 里（Data 里同样一份）
        return ok(info.toString(), info, s(user, "UserId"));
    }

    private Answer register(JsonObject req) {
        String phone = s(req, "Phone");
        if (find(mUsers, "UserName", phone) != null) {
            return fail("该手机号已注册");
        }
        if (!mVerified.remove("RegisterCodes|" + phone)) {
            return fail("请先验证手机验证码");
        }
        if (s(req, "PassWord").isEmpty()) {
            return fail("密码不能为空");
        }
        JsonObject user = new JsonObject();
        user.addProperty("UserId", newId("U"));
        user.addProperty("UserName", phone);
        user.addProperty("PassWord", s(req, "PassWord"));
        user.addProperty("PayPassWord", "");
        user.addProperty("DisplayName", s(req, "DisplayName"));
        user.addProperty("OrganCode", s(req, "OrganCode"));
        user.addProperty("Rating", "普通工人");
        user.addProperty("Photo", "");
        user.addProperty("Bank", s(req, "Bank"));
        user.addProperty("DepositBank", s(req, "DepositBank"));
        user.addProperty("BankNo", s(req, "BankNo"));
        user.addProperty("CardNo", s(req, "CardNo"));
        user.addProperty("Statue", "正常");
        user.addProperty("CityName", "");
        user.addProperty("Business", "");
        mUsers.add(user);
        return ok("注册成功", null, s(user, "UserId"));
    }

    private Answer forgetPassword(JsonObject req) {
        String phone = s(req, "Phone");
        JsonObject user = find(mUsers, "UserName", phone);
        if (user == null) {
            return fail("该手机号未注册");
        }
        if (!mVerified.remove("ChangeCodes|" + phone)) {
            return fail("请先验证手机验证码");
        }
        if (s(req, "PassWord").isEmpty()) {
            return fail("密码不能为空");
        }
        user.addProperty("PassWord", s(req, "PassWord"));
        return ok("密码重置成功", null, s(user, "UserId"));
    }

    private Answer changePassword(JsonObject req) {
        JsonObject user = find(mUsers, "UserId", s(req, "UserID"));
        if (user == null) {
            return fail("用户不存在");
        }
        if (!s(user, "PassWord").equals(s(req, "OldPassWord"))) {
            return fail("原密码错误");
        }
        if (s(req, "PassWord").isEmpty()) {
            return fail("新密码不能为空");
        }
        user.addProperty("PassWord", s(req, "PassWord"));
        return ok("密码修改成功", null, s(user, "UserId"));
    }

    private Answer payLogin(JsonObject req) {
        JsonObject user = find(mUsers, "UserName", s(req, "UserName"));
        if (user == null) {
            return fail("用户不存在");
        }
        if (s(user, "PayPassWord").isEmpty()) {
            return fail("尚未设置支付密码");
        }
        if (!s(user, "PayPassWord").equals(s(req, "PayPassWord"))) {
            return fail("支付密码错误");
        }
        return ok("支付密码正确", null, s(user, "UserId"));
    }

    private Answer changePayPassword(JsonObject req) {
        JsonObject user = find(mUsers, "UserId", s(req, "UserID"));
        if (user == null) {
            return fail("用户不存在");
        }
        if (s(req, "PayPassWord").isEmpty()) {
            return fail("支付密码不能为空");
        }
        boolean isSet = !s(user, "PayPassWord").isEmpty();
        if (isSet && !s(user, "PayPassWord").equals(s(req, "OldPayPassWord"))) {
            return fail("原支付密码错误");
        }
        user.addProperty("PayPassWord", s(req, "PayPassWord"));
        return ok(isSet ? "支付密码修改成功" : "支付密码设置成功", null, s(user, "UserId"));
    }

    private Answer saveServant(JsonObject req) {
        JsonObject user = find(mUsers, "UserId", s(req, "ServantID"));
        if (user == null) {
            return fail("用户不存在");
        }
        if (req.has("Photo")) {
            user.addProperty("Photo", s(req, "Photo"));
        }
        if (req.has("DisplayName")) {
            user.addProperty("DisplayName", s(req, "DisplayName"));
        }
        return ok("保存成功", null, s(user, "UserId"));
    }

    private JsonObject accountView(JsonObject user) {
        String userId = s(user, "UserId");
        BigDecimal balance = BigDecimal.ZERO;
        for (JsonObject bill : mBills) {
            if (s(bill, "ServantID").equals(userId)) {
                balance = balance.add(billSign(bill).multiply(billAmount(bill)));
            }
        }
        BigDecimal locked = BigDecimal.ZERO;
        for (JsonObject withdrawal : mWithdrawals) {
            if (s(withdrawal, "UserId").equals(userId) && isLocking(withdrawal)) {
                locked = locked.add(money(s(withdrawal, "CashAmount")));
            }
        }
        JsonObject account = new JsonObject();
        account.addProperty("UserId", userId);
        // 余额里含被提现锁定的部分；可提现 = CanUseAmount - LockWithdrawAmount（界面这样算）
        account.addProperty("ALLAmount", text(balance));
        account.addProperty("CanUseAmount", text(balance));
        account.addProperty("LockWithdrawAmount", text(locked));
        account.addProperty("DisplayName", s(user, "DisplayName"));
        account.addProperty("Phone", s(user, "UserName"));
        account.addProperty("CardNo", s(user, "CardNo"));
        account.addProperty("BankNo", s(user, "BankNo"));
        account.addProperty("Bank", mBanks.has(s(user, "Bank")) ? s(mBanks, s(user, "Bank")) : s(user, "Bank"));
        account.addProperty("Rating", s(user, "Rating"));
        account.addProperty("Statue", s(user, "Statue"));
        account.addProperty("CityName", s(user, "CityName"));
        account.addProperty("Business", s(user, "Business"));
        return account;
    }

    private String organName(JsonObject user) {
        JsonObject vendor = find(mVendors, "Code", s(user, "OrganCode"));
        return vendor == null ? "" : s(vendor, "Name");
    }

    // ************************************************************************************ 工单

    private List<JsonObject> orderRows(String userId, int fromStatue, int toStatue) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject order : sortedByDate(mOrders, "CreateDate")) {
            int statue = i(order, "Statue");
            if (s(order, "ServantID").equals(userId) && statue >= fromStatue && statue <= toStatue) {
                rows.add(orderItem(order));
            }
        }
        return rows;
    }

    /** 搜索：filter 里每项 {TP: CN/CP/CA, KEY, BT, ET}，日期按 CreateDate 的日子比较，含两端 */
    private List<JsonObject> searchOrders(String userId, JsonObject filter) {
        List<JsonObject> conditions = objects(filter, "filter");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject order : sortedByDate(mOrders, "CreateDate")) {
            if (!s(order, "ServantID").equals(userId)) {
                continue;
            }
            boolean match = true;
            for (JsonObject condition : conditions) {
                match = match && matches(order, condition);
            }
            if (match) {
                rows.add(orderItem(order));
            }
        }
        return rows;
    }

    private boolean matches(JsonObject order, JsonObject condition) {
        String key = s(condition, "KEY").trim();
        if (!key.isEmpty()) {
            String type = s(condition, "TP");
            String field;
            if ("CN".equals(type)) {
                field = s(order, "CustomerName");
            } else if ("CP".equals(type)) {
                field = s(order, "CustomerPhone");
            } else if ("CA".equals(type)) {
                field = s(order, "CustomerAdress");
            } else {
                field = s(order, "CustomerName") + "\n" + s(order, "CustomerPhone") + "\n" + s(order, "CustomerAdress");
            }
            if (!field.contains(key)) {
                return false;
            }
        }
        LocalDateTime created = parseDate(s(order, "CreateDate"));
        LocalDateTime begin = parseDate(s(condition, "BT"));
        LocalDateTime end = parseDate(s(condition, "ET"));
        if (created != null && begin != null && created.toLocalDate().isBefore(begin.toLocalDate())) {
            return false;
        }
        if (created != null && end != null && created.toLocalDate().isAfter(end.toLocalDate())) {
            return false;
        }
        return true;
    }

    private JsonObject orderItem(JsonObject order) {
        JsonObject item = new JsonObject();
        item.addProperty("WorkOrderID", s(order, "WorkOrderID"));
        item.addProperty("Code", s(order, "Code"));
        item.add("TotalAmountCommission", new JsonPrimitive(orderCommission(order)));
        item.addProperty("OrderType", i(order, "OrderType"));
        item.addProperty("Statue", i(order, "Statue"));
        item.addProperty("CreateDate", s(order, "CreateDate"));
        item.addProperty("CustomerName", s(order, "CustomerName"));
        item.addProperty("CustomerPhone", s(order, "CustomerPhone"));
        item.addProperty("CustomerAdress", s(order, "CustomerAdress"));
        item.addProperty("ReceivingReportID", s(order, "ReceivingReportID"));
        item.addProperty("ReplenishID", s(order, "ReplenishID"));
        item.addProperty("DuplWorkOrderID", s(order, "DuplWorkOrderID"));
        item.addProperty("Evaluate", i(order, "Evaluate"));
        item.addProperty("isEditBack", s(order, "isEditBack").isEmpty() ? "False" : s(order, "isEditBack"));
        return item;
    }

    private JsonObject orderDetail(JsonObject order) {
        JsonObject detail = orderItem(order);
        detail.addProperty("AdmissionTime", s(order, "AdmissionTime"));
        detail.addProperty("FinishedDate", s(order, "FinishedDate"));
        detail.add("CycleDays", new JsonPrimitive(money(s(order, "CycleDays"))));
        JsonArray items = new JsonArray();
        for (JsonObject src : objects(order, "WorkOrderDetail")) {
            JsonObject item = new JsonObject();
            item.addProperty("Name", s(src, "Name"));
            item.addProperty("UnitCode", s(src, "UnitCode"));
            item.add("Quantity", new JsonPrimitive(money(s(src, "Quantity"))));
            item.add("UnitCommission", new JsonPrimitive(money(s(src, "UnitCommission"))));
            item.add("AmountCommission", new JsonPrimitive(itemCommission(src)));
            item.add("AmountCompensate", new JsonPrimitive(money(s(src, "AmountCompensate"))));
            item.addProperty("AdmissionTime", s(order, "AdmissionTime"));
            item.addProperty("FinishedDate", s(order, "FinishedDate"));
            item.addProperty("Remark", s(src, "Remark"));
            items.add(item);
        }
        detail.add("WorkOrderDetail", items);
        return detail;
    }

    private BigDecimal itemCommission(JsonObject item) {
        return money(s(item, "Quantity")).multiply(money(s(item, "UnitCommission"))).setScale(2, RoundingMode.HALF_UP);
    }

    /** 工单佣金 = 各明细的数量×单价之和加补偿 */
    private BigDecimal orderCommission(JsonObject order) {
        BigDecimal total = BigDecimal.ZERO.setScale(2);
        for (JsonObject item : objects(order, "WorkOrderDetail")) {
            total = total.add(itemCommission(item)).add(money(s(item, "AmountCompensate")));
        }
        return total;
    }

    private Answer confirmOrder(JsonObject req) {
        JsonObject order = find(mOrders, "WorkOrderID", s(req, "WorkOrderID"));
        if (order == null) {
            return fail("工单不存在");
        }
        if (i(order, "Statue") != ORDER_UNCONFIRMED) {
            return fail("该工单不是待确认状态，不能确认");
        }
        order.addProperty("Statue", ORDER_DOING);
        return ok("确认成功", null, s(order, "WorkOrderID"));
    }

    private Answer checkIn(JsonObject req) {
        JsonObject order = find(mOrders, "WorkOrderID", s(req, "WorkOrderID"));
        if (order == null) {
            return fail("工单不存在");
        }
        if (i(order, "Statue") != ORDER_DOING) {
            return fail("只有进行中的工单可以签到");
        }
        if (!objects(order, "CheckIns").isEmpty()) {
            return fail("该工单已签到，不可重复签到");
        }
        JsonObject checkIn = new JsonObject();
        checkIn.addProperty("CheckInID", newId("CI"));
        checkIn.addProperty("WorkOrderID", s(order, "WorkOrderID"));
        checkIn.addProperty("ServantID", s(req, "ServantID"));
        checkIn.addProperty("X", s(req, "X"));
        checkIn.addProperty("Y", s(req, "Y"));
        checkIn.addProperty("Location", s(req, "Location"));
        checkIn.addProperty("CreateDate", LocalDateTime.now().format(DATE_TIME));
        if (!order.has("CheckIns") || !order.get("CheckIns").isJsonArray()) {
            order.add("CheckIns", new JsonArray());
        }
        order.getAsJsonArray("CheckIns").add(checkIn);
        return ok("签到成功：" + s(req, "Location"), null, s(checkIn, "CheckInID"));
    }

    // ************************************************************************************ 验收单、二次上门、补件

    private Answer saveReport(JsonObject req) {
        String reportId = s(req, "ReceivingReportID");
        JsonObject report;
        boolean isNew = reportId.isEmpty();
        if (isNew) {
            JsonObject order = find(mOrders, "WorkOrderID", s(req, "WorkOrderID"));
            if (order == null) {
                return fail("工单不存在");
            }
            if (i(order, "Statue") != ORDER_DOING) {
                return fail("只有进行中的工单可以提交验收单");
            }
            if (!s(order, "ReceivingReportID").isEmpty()) {
                return fail("该工单已有验收单");
            }
            if (!s(order, "ReceivingCode").equals(s(req, "ReceivingCode"))) {
                return fail("验收码错误");
            }
            report = new JsonObject();
            reportId = newId("RR");
            report.addProperty("ReceivingReportID", reportId);
            report.addProperty("WorkOrderID", s(order, "WorkOrderID"));
            report.addProperty("ServantID", s(req, "ServantID"));
            report.addProperty("Statue", 1);
            report.addProperty("CreateDate", LocalDateTime.now().format(DATE_TIME));
            report.add("WorkReceivingReportOperations", new JsonArray());
            report.add("WorkReceivingReportResources", new JsonArray());
            mReports.add(report);
            order.addProperty("ReceivingReportID", reportId);
        } else {
            report = find(mReports, "ReceivingReportID", reportId);
            if (report == null) {
                return fail("验收单不存在");
            }
        }
        // 操作项：按 WorkReceOpeationID（没有时按 Code）更新，找不到就新增
        for (JsonObject op : objects(req, "Operations")) {
            JsonObject target = null;
            for (JsonObject existing : objects(report, "WorkReceivingReportOperations")) {
                boolean sameId = !s(op, "WorkReceOpeationID").isEmpty()
                        && s(op, "WorkReceOpeationID").equals(s(existing, "WorkReceOpeationID"));
                boolean sameCode = s(op, "WorkReceOpeationID").isEmpty() && s(op, "Code").equals(s(existing, "Code"));
                if (sameId || sameCode) {
                    target = existing;
                }
            }
            if (target == null) {
                target = new JsonObject();
                target.addProperty("WorkReceOpeationID", newId(reportId + "-O"));
                target.addProperty("Code", s(op, "Code"));
                report.getAsJsonArray("WorkReceivingReportOperations").add(target);
            }
            target.addProperty("Value", s(op, "Value"));
        }
        // 图片：提交的 Resources 就是验收单现在的全部图片；地址为空的项表示删掉
        if (req.has("Resources") && req.get("Resources").isJsonArray()) {
            JsonArray resources = new JsonArray();
            for (JsonObject res : objects(req, "Resources")) {
                if (s(res, "ResourceURL").isEmpty()) {
                    continue;
                }
                JsonObject kept = new JsonObject();
                String resId = s(res, "ReportResourceID");
                kept.addProperty("ReportResourceID", resId.isEmpty() ? newId(reportId + "-R") : resId);
                kept.addProperty("Type", s(res, "Type").isEmpty() ? "IMG" : s(res, "Type"));
                kept.addProperty("ResourceURL", s(res, "ResourceURL"));
                resources.add(kept);
            }
            report.add("WorkReceivingReportResources", resources);
        }
        return ok(isNew ? "提交成功" : "更新成功", null, reportId);
    }

    private JsonObject reportView(JsonObject report) {
        JsonObject view = copy(report);
        JsonArray resources = new JsonArray();
        for (JsonObject res : objects(report, "WorkReceivingReportResources")) {
            JsonObject item = copy(res);
            item.addProperty("ResourceURL", url(s(res, "ResourceURL")));
            resources.add(item);
        }
        view.add("WorkReceivingReportResources", resources);
        return view;
    }

    private Answer applyDupl(JsonObject req) {
        JsonObject order = find(mOrders, "WorkOrderID", s(req, "WorkOrderID"));
        if (order == null) {
            return fail("工单不存在");
        }
        if (!s(order, "DuplWorkOrderID").isEmpty()) {
            return fail("该工单已申请过二次上门");
        }
        if (s(req, "Reason").isEmpty() || s(req, "WorkDate").isEmpty()) {
            return fail("请填写上门日期和申请原因");
        }
        JsonObject dupl = new JsonObject();
        dupl.addProperty("DuplWorkOrderID", newId("DW"));
        dupl.addProperty("WorkOrderID", s(order, "WorkOrderID"));
        dupl.addProperty("ServantID", s(req, "ServantID"));
        dupl.addProperty("Reason", s(req, "Reason"));
        dupl.addProperty("WorkDate", s(req, "WorkDate"));
        dupl.addProperty("Statue", "550001");
        dupl.addProperty("CreateDate", LocalDateTime.now().format(DATE_TIME));
        mDuplOrders.add(dupl);
        order.addProperty("DuplWorkOrderID", s(dupl, "DuplWorkOrderID"));
        return ok("二次上门申请成功", null, s(dupl, "DuplWorkOrderID"));
    }

    private Answer saveReplenishment(JsonObject req) {
        JsonObject order = find(mOrders, "WorkOrderID", s(req, "WorkOrderID"));
        if (order == null) {
            return fail("工单不存在");
        }
        if (!s(order, "ReplenishID").isEmpty()) {
            return fail("该工单已提交过补件申请");
        }
        if (s(req, "ReplenishInfo").isEmpty() || s(req, "ReachTime").isEmpty()) {
            return fail("请填写补件材料和到货日期");
        }
        JsonObject replenish = new JsonObject();
        replenish.addProperty("ReplenishID", newId("RP"));
        replenish.addProperty("WorkOrderID", s(order, "WorkOrderID"));
        replenish.addProperty("ServantID", s(req, "ServantID"));
        replenish.addProperty("ReplenishInfo", s(req, "ReplenishInfo"));
        replenish.addProperty("ReachTime", s(req, "ReachTime"));
        replenish.addProperty("Statue", "540001");
        replenish.addProperty("CreateDate", LocalDateTime.now().format(DATE_TIME));
        mReplenishments.add(replenish);
        order.addProperty("ReplenishID", s(replenish, "ReplenishID"));
        return ok("补件申请提交成功", null, s(replenish, "ReplenishID"));
    }

    // ************************************************************************************ 消息

    private JsonObject noticeView(JsonObject notice) {
        JsonObject view = new JsonObject();
        view.addProperty("NoticeId", s(notice, "NoticeId"));
        view.addProperty("Title", s(notice, "Title"));
        view.addProperty("Content", s(notice, "Content"));
        view.addProperty("CreateTime", s(notice, "CreateTime"));
        view.addProperty("ModelCode", i(notice, "ModelCode"));
        view.addProperty("BusinessKey", s(notice, "BusinessKey"));
        return view;
    }

    private Answer deleteNotices(JsonElement body) {
        int count = 0;
        if (body != null && body.isJsonArray()) {
            for (JsonElement element : body.getAsJsonArray()) {
                String id = element.isJsonObject() ? s(element.getAsJsonObject(), "NoticeId") : element.getAsString();
                JsonObject notice = find(mNotices, "NoticeId", id);
                if (notice != null) {
                    mNotices.remove(notice);
                    count++;
                }
            }
        }
        if (count == 0) {
            return fail("没有找到要删除的消息");
        }
        return ok("成功删除" + count + "条消息", null, String.valueOf(count));
    }

    // ************************************************************************************ 账单与提现

    private JsonObject billPage(String userId, int pageIndex) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject bill : sortedByDate(mBills, "CreateDate")) {
            if (s(bill, "ServantID").equals(userId)) {
                rows.add(bill);
            }
        }
        int from = Math.min(Math.max(pageIndex, 0) * PAGE_SIZE, rows.size());
        int to = Math.min(from + PAGE_SIZE, rows.size());
        // 本页的账单按日子分组，组的顺序即账单的顺序
        Map<String, JsonArray> groups = new LinkedHashMap<String, JsonArray>();
        for (JsonObject bill : rows.subList(from, to)) {
            LocalDateTime date = parseDate(s(bill, "CreateDate"));
            String day = date == null ? "" : date.toLocalDate().toString();
            if (!groups.containsKey(day)) {
                groups.put(day, new JsonArray());
            }
            JsonObject info = new JsonObject();
            info.addProperty("CommTotalID", s(bill, "CommTotalID"));
            info.addProperty("Type", s(bill, "Type"));
            info.addProperty("SourceCode", s(bill, "SourceCode"));
            info.addProperty("BusinessOrderID", s(bill, "BusinessOrderID"));
            info.addProperty("TotalAmount", text(billAmount(bill)));
            info.addProperty("CreateDate", s(bill, "CreateDate"));
            groups.get(day).add(info);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> entry : groups.entrySet()) {
            JsonObject group = new JsonObject();
            group.addProperty("date", entry.getKey());
            group.add("list", entry.getValue());
            list.add(group);
        }
        JsonObject page = new JsonObject();
        page.addProperty("PageCount", rows.size());
        page.addProperty("PageIndex", pageIndex);
        page.addProperty("PageSize", PAGE_SIZE);
        page.add("CommissionTotalList", list);
        return page;
    }

    private JsonObject billDetail(JsonObject bill) {
        JsonObject detail = new JsonObject();
        detail.addProperty("CommTotalID", s(bill, "CommTotalID"));
        detail.addProperty("Type", s(bill, "Type"));
        detail.addProperty("SourceCode", s(bill, "SourceCode"));
        detail.addProperty("BusinessOrderID", s(bill, "BusinessOrderID"));
        detail.addProperty("CreateDate", s(bill, "CreateDate"));
        detail.addProperty("TotalAmount", text(billAmount(bill)));
        JsonArray histories = new JsonArray();
        for (JsonObject history : objects(bill, "CommissionHistorys")) {
            JsonObject item = new JsonObject();
            item.addProperty("OpReason", s(history, "OpReason"));
            item.addProperty("Amount", text(money(s(history, "Amount"))));
            histories.add(item);
        }
        detail.add("CommissionHistorys", histories);
        JsonObject order = find(mOrders, "WorkOrderID", s(bill, "BusinessOrderID"));
        detail.addProperty("ocode", order == null ? s(bill, "SourceCode") : s(order, "Code"));
        detail.addProperty("cname", order == null ? "" : s(order, "CustomerName"));
        detail.addProperty("caddress", order == null ? "" : s(order, "CustomerAdress"));
        return detail;
    }

    /** 账单金额：有明细时为明细之和；提现账单为那张提现单的金额 */
    private BigDecimal billAmount(JsonObject bill) {
        List<JsonObject> histories = objects(bill, "CommissionHistorys");
        if (!histories.isEmpty()) {
            BigDecimal sum = BigDecimal.ZERO;
            for (JsonObject history : histories) {
                sum = sum.add(money(s(history, "Amount")));
            }
            return sum;
        }
        JsonObject withdrawal = find(mWithdrawals, "CommWithdrawalOrderID", s(bill, "BusinessOrderID"));
        if (withdrawal != null) {
            return money(s(withdrawal, "CashAmount"));
        }
        return money(s(bill, "TotalAmount"));
    }

    private BigDecimal billSign(JsonObject bill) {
        String type = s(bill, "Type");
        if ("560001".equals(type) || "560002".equals(type) || "560004".equals(type)) {
            return BigDecimal.ONE;
        }
        return BigDecimal.ONE.negate();
    }

    /** 申请成功（630001）与已受理（630002）的提现锁定金额 */
    private boolean isLocking(JsonObject withdrawal) {
        String state = s(withdrawal, "State");
        return "630001".equals(state) || "630002".equals(state);
    }

    private JsonObject withdrawalView(JsonObject withdrawal) {
        JsonObject view = new JsonObject();
        view.addProperty("CommWithdrawalOrderID", s(withdrawal, "CommWithdrawalOrderID"));
        view.addProperty("Code", s(withdrawal, "Code"));
        view.addProperty("BankName", s(withdrawal, "BankName"));
        view.addProperty("BankNo", s(withdrawal, "BankNo"));
        view.addProperty("Remark", s(withdrawal, "Remark"));
        view.addProperty("CashAmount", text(money(s(withdrawal, "CashAmount"))));
        view.addProperty("State", s(withdrawal, "State"));
        view.addProperty("CreateDate", s(withdrawal, "CreateDate"));
        view.addProperty("AuditDate", s(withdrawal, "AuditDate"));
        return view;
    }

    private Answer withdraw(JsonObject req) {
        JsonObject user = find(mUsers, "UserId", s(req, "userid"));
        if (user == null) {
            return fail("用户不存在");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(s(req, "CashAmount"));
        } catch (NumberFormatException e) {
            return fail("提现金额不正确");
        }
        if (amount.signum() <= 0) {
            return fail("提现金额必须大于0");
        }
        JsonObject account = accountView(user);
        BigDecimal available = money(s(account, "CanUseAmount")).subtract(money(s(account, "LockWithdrawAmount")));
        if (amount.compareTo(available) > 0) {
            return fail("可提现金额不足");
        }
        LocalDateTime now = LocalDateTime.now();
        JsonObject withdrawal = new JsonObject();
        withdrawal.addProperty("CommWithdrawalOrderID", newId("CW"));
        withdrawal.addProperty("Code", "TX" + now.format(DateTimeFormatter.ofPattern("yyyyMMdd")) + mNextId);
        withdrawal.addProperty("UserId", s(user, "UserId"));
        withdrawal.addProperty("BankName", s(user, "Bank"));
        withdrawal.addProperty("BankNo", s(user, "BankNo"));
        withdrawal.addProperty("CashAmount", text(amount));
        withdrawal.addProperty("State", "630001");
        withdrawal.addProperty("Remark", "");
        withdrawal.addProperty("CreateDate", now.format(DATE_TIME));
        withdrawal.addProperty("AuditDate", "");
        mWithdrawals.add(withdrawal);
        return ok("提现申请提交成功", null, s(withdrawal, "Code"));
    }

    // ************************************************************************************ 工具

    private JsonObject page(List<JsonObject> rows, int pageIndex, String listName) {
        int from = Math.min(Math.max(pageIndex, 0) * PAGE_SIZE, rows.size());
        int to = Math.min(from + PAGE_SIZE, rows.size());
        JsonArray list = new JsonArray();
        for (JsonObject row : rows.subList(from, to)) {
            list.add(row);
        }
        JsonObject page = new JsonObject();
        // PageCount 是记录总数（订单页签把它当数量显示）
        page.addProperty("PageCount", rows.size());
        page.addProperty("PageIndex", pageIndex);
        page.addProperty("PageSize", PAGE_SIZE);
        page.add(listName, list);
        return page;
    }

    /** 按日期从新到旧；日期相同的保持原来的顺序 */
    private List<JsonObject> sortedByDate(List<JsonObject> source, final String key) {
        List<JsonObject> sorted = new ArrayList<JsonObject>(source);
        Collections.sort(sorted, (a, b) -> {
            LocalDateTime da = parseDate(s(a, key));
            LocalDateTime db = parseDate(s(b, key));
            if (da == null || db == null) {
                return da == null ? (db == null ? 0 : 1) : -1;
            }
            return db.compareTo(da);
        });
        return sorted;
    }

    private String newId(String prefix) {
        return prefix + (mNextId++);
    }

    private String url(String url) {
        return url.startsWith("/") ? mBaseUrl + url : url;
    }

    private static Answer ok(String message, JsonElement data, String key) {
        return new Answer(true, message, data, key);
    }

    private static Answer fail(String message) {
        return new Answer(false, message, null, null);
    }

    static JsonElement parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonReader reader = new JsonReader(new StringReader(text));
            reader.setLenient(true);
            return JsonParser.parseReader(reader);
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static JsonObject parseObject(String text) {
        JsonElement element = parse(text);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    static String s(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return "";
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int i(JsonObject o, String key) {
        try {
            return new BigDecimal(s(o, key)).intValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static BigDecimal money(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String text(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String value(Map<String, String> params, String key) {
        String v = params.get(key);
        return v == null ? "" : v.trim();
    }

    private static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) {
            if (s(o, key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static List<JsonObject> objects(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                if (e.isJsonObject()) {
                    list.add(e.getAsJsonObject());
                }
            }
        }
        return list;
    }

    private static JsonObject copy(JsonObject o) {
        return o.deepCopy();
    }

    static LocalDateTime parseDate(String text) {
        String t = text.trim();
        for (String pattern : DATE_PATTERNS) {
            try {
                return LocalDateTime.parse(t, DateTimeFormatter.ofPattern(pattern));
            } catch (RuntimeException ignored) {
                // 试下一个格式
            }
        }
        for (String pattern : DAY_PATTERNS) {
            try {
                return LocalDate.parse(t, DateTimeFormatter.ofPattern(pattern)).atStartOfDay();
            } catch (RuntimeException ignored) {
                // 试下一个格式
            }
        }
        return null;
    }

    /** 种子里 "XxxDaysAgo": n 变成 "Xxx": 启动时刻往前 n 天（负数往后）的日期 */
    private static void resolveDaysAgo(JsonElement element, LocalDateTime now) {
        if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) {
                resolveDaysAgo(e, now);
            }
        } else if (element.isJsonObject()) {
            JsonObject o = element.getAsJsonObject();
            for (String key : new ArrayList<String>(o.keySet())) {
                JsonElement e = o.get(key);
                if (key.endsWith("DaysAgo") && e.isJsonPrimitive()) {
                    String target = key.substring(0, key.length() - "DaysAgo".length());
                    o.addProperty(target, now.minusDays(e.getAsLong()).format(DATE_TIME));
                    o.remove(key);
                } else {
                    resolveDaysAgo(e, now);
                }
            }
        }
    }
}
