/*
 * Backend stand-in, account calls: SMS codes, register, login, reload of the login, password reset.
 * Accounts live in Backend.accounts (keyed by mobile), SMS codes in Backend's SMS store.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.get;
import static backend.Backend.fail;
import static backend.Backend.ok;

/**
 * Serves the account calls from in-memory state: register maps five codes to handlers, and each
 * handler reads trimmed form fields, returns a fail body at the first bad one, else reads or
 * changes Backend.accounts. getVerify must send an SMS code before regist or resetPwd, which check
 * that code and then mark it used. login and updateLogin both answer through loginBody, which
 * counts the accounts whose referrer is this mobile and reports the store flagged ischeck, else
 * the first.
 */
class AccountCalls {
    private final Backend b;

    AccountCalls(Backend b) {
        this.b = b;
    }

    void register(Map<String, Backend.Call> calls) {
        calls.put("SY0001.json", this::getVerify);
        calls.put("SY0002.json", this::regist);
        calls.put("SY0003.json", this::login);
        calls.put("SY0036.json", this::updateLogin);
        calls.put("SY0005.json", this::resetPwd);
    }

    /** codeType 01 register, 02 reset password, 05/06 bank card (mobile in bankMobile). */
    Map<String, Object> getVerify(Map<String, String> form) {
        String type = get(form, "codeType");
        String mobile = get(form, form.containsKey("custMobile") ? "custMobile" : "bankMobile");
        if (mobile.isEmpty()) return fail("100009", "请输入手机号码");
        if (!List.of("01", "02", "05", "06").contains(type)) return fail("100008", "验证码类型错误");
        if (type.equals("01") && b.accounts.containsKey(mobile)) return fail("100001", "该手机号已注册");
        if (type.equals("02") && !b.accounts.containsKey(mobile)) return fail("100002", "用户不存在");
        b.sendSms(mobile, type);
        return ok("验证码已发送");
    }

    Map<String, Object> regist(Map<String, String> form) {
        String mobile = get(form, "custMobile"), name = get(form, "custName"), pwd = get(form, "custpwd");
        String invite = get(form, "inviteCode");
        if (mobile.isEmpty() || name.isEmpty() || pwd.isEmpty()) return fail("100009", "请填写完整的注册信息");
        Map<String, Object> bad = b.checkSms(mobile, "01", get(form, "msgCode"));
        if (bad != null) return bad;
        if (b.accounts.containsKey(mobile)) return fail("100001", "该手机号已注册");
        String referrer = null;
        for (String[] agent : b.data("agent")) if (agent[2].equals(invite)) referrer = agent[0];
        for (Map<String, Object> a : b.accounts.values()) if (a.get("inviteCode").equals(invite)) referrer = mobile(a);
        if (referrer == null) return fail("100007", "邀请码不存在");
        b.useSms(mobile, "01");
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("custId", b.nextId(""));
        a.put("custMobile", mobile);
        a.put("custName", name);
        a.put("custPwd", pwd);
        a.put("custStatus", "0");
        a.put("certNo", "");
        a.put("cardNo", "");
        a.put("inviteCode", newInviteCode());
        a.put("referrer", referrer);
        a.put("userFlg", "00");
        a.put("cashLevel", "0");
        a.put("merClass", "");
        a.put("openId", "");
        a.put("createTime", Backend.now());
        a.put("stores", new ArrayList<Map<String, Object>>());
        a.put("cards", new ArrayList<Map<String, Object>>());
        b.accounts.put(mobile, a);
        return ok("注册成功");
    }

    Map<String, Object> login(Map<String, String> form) {
        Map<String, Object> a = b.accounts.get(get(form, "custMobile"));
        if (a == null) return fail("100002", "用户不存在");
        if (!a.get("custPwd").equals(get(form, "custPwd"))) return fail("100003", "密码错误");
        return loginBody(a, "登录成功");
    }

    Map<String, Object> updateLogin(Map<String, String> form) {
        Map<String, Object> a = b.account(form);
        if (a == null) return fail("100002", "用户不存在");
        return loginBody(a, "登录成功");
    }

    Map<String, Object> resetPwd(Map<String, String> form) {
        String mobile = get(form, "custMobile"), pwd = get(form, "newPwd");
        Map<String, Object> a = b.accounts.get(mobile);
        if (a == null) return fail("100002", "用户不存在");
        if (pwd.isEmpty()) return fail("100009", "请输入新密码");
        Map<String, Object> bad = b.checkSms(mobile, "02", get(form, "msgCode"));
        if (bad != null) return bad;
        b.useSms(mobile, "02");
        a.put("custPwd", pwd);
        return ok("密码重置成功");
    }

    /** The account and its current store (the one with ischeck true, else the first), all as strings. */
    Map<String, Object> loginBody(Map<String, Object> a, String msg) {
        Map<String, Object> m = ok(msg);
        for (String k : List.of("custId", "custMobile", "custName", "custStatus", "certNo", "cardNo",
                "inviteCode", "userFlg", "cashLevel", "merClass", "openId"))
            m.put(k, String.valueOf(a.getOrDefault(k, "")));
        m.put("txlowlimit", b.setting("txlowlimit"));
        int invited = 0, certified = 0;
        for (Map<String, Object> o : b.accounts.values()) {
            if (!mobile(a).equals(o.get("referrer"))) continue;
            invited++;
            if ("2".equals(o.get("custStatus"))) certified++;
        }
        m.put("invitNum", String.valueOf(invited));
        m.put("invitcertnum", String.valueOf(certified));
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> stores = (List<Map<String, Object>>) a.get("stores");
        m.put("storeNumber", String.valueOf(stores.size()));
        Map<String, Object> store = stores.isEmpty() ? Map.of() : stores.get(0);
        for (Map<String, Object> s : stores) if (Boolean.TRUE.equals(s.get("ischeck"))) store = s;
        for (String k : List.of("storeId", "simpleName", "merCode", "settMode", "accCardno", "accmobile"))
            m.put(k, String.valueOf(store.getOrDefault(k, "")));
        return m;
    }

    private static String mobile(Map<String, Object> a) {
        return (String) a.get("custMobile");
    }

    private String newInviteCode() {
        while (true) {
            String code = b.digits(6);
            boolean taken = false;
            for (String[] agent : b.data("agent")) taken |= agent[2].equals(code);
            for (Map<String, Object> a : b.accounts.values()) taken |= a.get("inviteCode").equals(code);
            if (!taken) return code;
        }
    }
}
