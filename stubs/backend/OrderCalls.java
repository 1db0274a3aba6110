/*
 * Backend stand-in, order and version calls: the current store's order list (TR0002, also the report
 * tab's list), one order (TR0004) and the update check (SY0009). Orders are Backend.orders, recorded
 * by the card-network stand-in (Backend.addOrder); the app version is data.txt's "version" row and
 * its update file lies under stubs/files/.
 */
package backend;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.get;
import static backend.Backend.fail;
import static backend.Backend.ok;

class OrderCalls {
    private final Backend b;

    OrderCalls(Backend b) {
        this.b = b;
    }

    void register(Map<String, Backend.Call> calls) {
        calls.put("TR0002.json", this::orderList);
        calls.put("TR0004.json", this::orderInfo);
        calls.put("SY0009.json", this::checkUpdate);
    }

    /**
     * The current store's orders, newest first, only those of ordstatus when it is given; page start
     * (a page index) of pageSize rows, all rows without a pageSize; total counts every matching order.
     */
    Map<String, Object> orderList(Map<String, String> form) {
        Map<String, Object> a = b.account(form);
        if (a == null) return fail("100002", "用户不存在");
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> stores = (List<Map<String, Object>>) a.get("stores");
        Object storeId = stores.isEmpty() ? null : stores.get(0).get("storeId");
        for (Map<String, Object> s : stores) if (Boolean.TRUE.equals(s.get("ischeck"))) storeId = s.get("storeId");
        String status = get(form, "ordstatus");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> o : b.orders)
            if (o.get("custId").equals(a.get("custId")) && o.get("storeId").equals(storeId)
                    && (status.isEmpty() || status.equals(o.get("ordstatus"))))
                rows.add(0, row(o));
        int size = get(form, "pageSize").isEmpty() ? rows.size() : Integer.parseInt(get(form, "pageSize"));
        int from = get(form, "start").isEmpty() ? 0 : Integer.parseInt(get(form, "start")) * size;
        Map<String, Object> m = ok("查询成功");
        m.put("total", rows.size());
        m.put("tranList", rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
        return m;
    }

    /** One order of the account by prdordNo. */
    Map<String, Object> orderInfo(Map<String, String> form) {
        Map<String, Object> a = b.account(form);
        if (a == null) return fail("100002", "用户不存在");
        for (Map<String, Object> o : b.orders)
            if (o.get("prdordNo").equals(get(form, "prdordNo")) && o.get("custId").equals(a.get("custId"))) {
                Map<String, Object> m = ok("查询成功");
                m.putAll(row(o));
                return m;
            }
        return fail("400001", "订单不存在");
    }

    /** An order as the app reads it: ordamt and txamt are the order amount in fen (no fees here). */
    private static Map<String, Object> row(Map<String, Object> o) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String k : List.of("prdordNo", "storeId", "goodsName", "payType", "chanCode", "cardNo", "ordstatus",
                "refundAmt", "ordtime", "modifyTime"))
            r.put(k, String.valueOf(o.get(k)));
        r.put("ordamt", String.valueOf(o.get("prdordAmt")));
        r.put("txamt", String.valueOf(o.get("prdordAmt")));
        return r;
    }

    /** The version row of appName: its version, state, file (with its size in bytes), description, force. */
    Map<String, Object> checkUpdate(Map<String, String> form) throws Exception {
        for (String[] v : b.data("version")) {
            if (!v[0].equals(get(form, "appName"))) continue;
            Path file = b.stubs.resolve("files").resolve(v[3]);
            Map<String, Object> m = ok("查询成功");
            m.put("appVersion", v[1]);
            m.put("appStatus", v[2]);
            m.put("fileUrl", v[3]);
            m.put("appFileSzie", String.valueOf(Files.isRegularFile(file) ? Files.size(file) : 0));
            m.put("fileDesc", v[4]);
            m.put("checkState", v[5]);
            return m;
        }
        return fail("400002", "未找到该应用的版本信息");
    }
}
