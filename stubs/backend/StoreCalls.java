/*
 * Backend stand-in, store calls: the account's stores (paged), opening a store from the micro-merchant
 * or the individual/company form, setting the current store or a store's settlement mode, and the
 * cashier terminals and code plates of the account's stores. Stores live in the account's "stores"
 * list; each new store gets the terminals and plates that data.txt's "terminal" rows assign.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.get;
import static backend.Backend.fail;
import static backend.Backend.ok;
import static backend.Backend.result;

public class StoreCalls {
    private final Backend b;

    StoreCalls(Backend b) {
        this.b = b;
    }

    void register(Map<String, Backend.Call> calls) {
        calls.put("ST0001.json", this::storeList);
        calls.put("ST0002.json", this::addStore);
        calls.put("ST0003.json", this::editStore);
        calls.put("SY0028.json", this::devices);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> stores(Map<String, Object> account) {
        return (List<Map<String, Object>>) account.get("stores");
    }

    /** The rows of one page: start is a page index. */
    private static <T> List<T> page(List<T> all, Map<String, String> form) {
        int size = Math.max(1, Integer.parseInt(form.getOrDefault("pageSize", "10")));
        int from = Math.min(all.size(), Integer.parseInt(form.getOrDefault("start", "0")) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    /** The terminals and plates the server assigns a new store: one "terms" map per data.txt "terminal" unit. */
    public static void assignTerminals(Backend b, Map<String, Object> store) {
        List<Map<String, Object>> terms = new ArrayList<>();
        for (String[] r : b.data("terminal")) {
            for (int i = 0; i < Integer.parseInt(r[2]); i++) {
                Map<String, Object> t = new LinkedHashMap<>();
                t.put("terminalNo", b.nextId(r[1]));
                t.put("terminalType", r[0]);
                terms.add(t);
            }
        }
        store.put("terms", terms);
    }

    Map<String, Object> storeList(Map<String, String> form) {
        Map<String, Object> a = b.accountById(get(form, "custId"));
        if (a == null) return fail("100002", "用户不存在");
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> s : page(stores(a), form)) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : List.of("storeId", "custId", "merCode", "status", "authStatus", "simpleName", "fullName",
                    "accName", "accBank", "accCardno", "accmobile", "settMode"))
                m.put(k, String.valueOf(s.getOrDefault(k, "")));
            m.put("ischeck", Boolean.TRUE.equals(s.get("ischeck")) ? "1" : "0");
            rows.add(m);
        }
        Map<String, Object> body = ok("查询成功");
        body.put("total", stores(a).size());
        body.put("result", rows);
        return body;
    }

    /**
     * Both forms: the micro-merchant form sends storeType and the store's place as storerProvId,
     * storeCityId, storeDistrictId, storeDetailaddr; the individual/company form sends the licence
     * (bzyllicCode, fullName, compRegaddr, companyField, companystartTime, companyendTime), authType
     * and the place as provId, cityId, regionId, address. No review here: the store opens at once.
     */
    Map<String, Object> addStore(Map<String, String> form) {
        Map<String, Object> a = b.accountById(get(form, "custId"));
        if (a == null) return fail("100002", "用户不存在");
        if (!"2".equals(a.get("custStatus"))) return result("200005", "用户未实名认证");
        String name = get(form, "storeName"), cardNo = get(form, "bankCardNo");
        if (name.isEmpty() || cardNo.isEmpty() || get(form, "userName").isEmpty()) return result("200004", "请填写完整的门店信息");
        for (Map<String, Object> other : stores(a)) other.put("ischeck", Boolean.FALSE);
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("storeId", b.nextId("S"));
        s.put("custId", a.get("custId"));
        s.put("merCode", b.nextId("M"));
        s.put("status", "1");
        s.put("authStatus", "01".equals(get(form, "authType")) ? "2" : "1");
        s.put("simpleName", name);
        s.put("fullName", form.containsKey("fullName") ? get(form, "fullName") : name);
        s.put("accName", get(form, "userName"));
        s.put("accBank", get(form, "bankName"));
        s.put("accCardno", cardNo);
        s.put("accmobile", get(form, "bankMobile"));
        s.put("settMode", "D1");
        s.put("storeClass", get(form, "storeClass"));
        s.put("ischeck", Boolean.TRUE);
        s.put("provId", get(form, form.containsKey("provId") ? "provId" : "storerProvId"));
        s.put("cityId", get(form, form.containsKey("cityId") ? "cityId" : "storeCityId"));
        s.put("regionId", get(form, form.containsKey("regionId") ? "regionId" : "storeDistrictId"));
        s.put("address", get(form, form.containsKey("address") ? "address" : "storeDetailaddr"));
        for (String k : List.of("storeType", "storeCatalog", "latitude", "longitude", "userIdno", "starttime", "endtime",
                "branchCnaps", "authType", "bzyllicCode", "compRegaddr", "companyField", "companystartTime", "companyendTime"))
            if (form.containsKey(k)) s.put(k, get(form, k));
        assignTerminals(b, s);
        stores(a).add(s);
        return result("0000", "您的商户资料已提交，门店" + name + "已开通");
    }

    /** operType "1": make the store the current one; "2": set its settMode D0 or D1. */
    Map<String, Object> editStore(Map<String, String> form) {
        Map<String, Object> a = b.accountById(get(form, "custId"));
        if (a == null) return fail("100002", "用户不存在");
        Map<String, Object> store = null;
        for (Map<String, Object> s : stores(a)) if (s.get("storeId").equals(get(form, "storeId"))) store = s;
        if (store == null) return result("200001", "门店不存在");
        String type = get(form, "operType"), mode = get(form, "settMode");
        if (type.equals("1")) {
            for (Map<String, Object> s : stores(a)) s.put("ischeck", s == store);
            return result("0000", "当前门店已设为" + store.get("simpleName"));
        }
        if (!type.equals("2")) return result("200003", "操作类型错误");
        if (!mode.equals("D0") && !mode.equals("D1")) return result("200002", "结算方式错误");
        store.put("settMode", mode);
        return result("0000", mode + "结算");
    }

    /** termType "01" cashier terminals, "00" code plates, of all the account's stores. */
    Map<String, Object> devices(Map<String, String> form) {
        Map<String, Object> a = b.accountById(get(form, "custId"));
        if (a == null) return fail("100002", "用户不存在");
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> s : stores(a)) {
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> terms = (List<Map<String, Object>>) s.getOrDefault("terms", List.of());
            for (Map<String, Object> t : terms) {
                if (!t.get("terminalType").equals(get(form, "termType"))) continue;
                Map<String, Object> m = new LinkedHashMap<>(t);
                m.put("custId", a.get("custId"));
                m.put("storeId", s.get("storeId"));
                m.put("storeName", s.get("simpleName"));
                rows.add(m);
            }
        }
        Map<String, Object> body = ok("查询成功");
        body.put("total", rows.size());
        body.put("termList", page(rows, form));
        return body;
    }
}
