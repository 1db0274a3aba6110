/*
 * Backend stand-in, real-name certification calls: certification with the settlement card (SY0035),
 * the certification and rates of an account (SY0020), photo uploads for review (SY0037).
 * The certification is stored on the account, the settlement card in its cards, the photo states in
 * its "photos"; an account's rates come from the "rate" rows of data.txt for its cashLevel.
 */
package backend;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.get;
import static backend.Backend.fail;
import static backend.Backend.ok;
import static backend.Backend.result;

class CertCalls {
    /** The photo fields of the uploads and the status names SY0020 gives them. */
    static final Map<String, String> PHOTOS = new LinkedHashMap<>();

    static {
        PHOTOS.put("idcardFront", "idFrontStatus");
        PHOTOS.put("idcardBack", "idBackStatus");
        PHOTOS.put("cardFront", "bankFrontStatus");
        PHOTOS.put("cardBack", "bankBackStatus");
        PHOTOS.put("license", "licenseStatus");
        PHOTOS.put("cashin", "cashinStatus");
        PHOTOS.put("doorway", "doorwayStatus");
    }

    private final Backend b;

    CertCalls(Backend b) {
        this.b = b;
    }

    void register(Map<String, Backend.Call> calls) {
        calls.put("SY0035.json", this::certify);
        calls.put("SY0020.json", this::certInfo);
        calls.put("SY0037.json", this::upload);
    }

    private Map<String, Object> account(Map<String, String> form) {
        Map<String, Object> a = b.accountById(get(form, "custId"));
        return a != null && (!form.containsKey("custMobile") || a.get("custMobile").equals(get(form, "custMobile"))) ? a : null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> photos(Map<String, Object> a) {
        return (Map<String, String>) a.computeIfAbsent("photos", k -> new LinkedHashMap<String, String>());
    }

    /** Name, ID number, home district, settlement card (checked against its branch), card photos; code 05. */
    @SuppressWarnings("unchecked")
    Map<String, Object> certify(Map<String, String> form) {
        Map<String, Object> a = account(form);
        if (a == null) return fail("100002", "用户不存在");
        if ("2".equals(a.get("custStatus"))) return fail("100010", "已完成实名认证");
        String name = get(form, "custName"), certNo = get(form, "certificateNo"), cardNo = get(form, "bankCardno");
        String mobile = get(form, "bankMobile");
        if (name.isEmpty() || certNo.length() != 18 || cardNo.isEmpty() || get(form, "district").isEmpty())
            return fail("100009", "请填写完整的认证信息");
        for (String photo : List.of("idcardFront", "idcardBack", "cardFront", "cardBack"))
            if (get(form, photo).isEmpty()) return fail("100012", "请上传身份证及结算卡照片");
        String[] branch = null;
        for (String[] r : b.data("branch"))
            if (r[4].equals(get(form, "cnapsCode")) && r[0].equals(get(form, "bankName"))
                    && r[1].equals(get(form, "bankProId")) && r[2].equals(get(form, "bankCityId"))) branch = r;
        if (branch == null) return fail("100011", "请选择开户支行");
        Map<String, Object> bad = b.checkSms(mobile, "05", get(form, "msgCode"));
        if (bad != null) return bad;
        b.useSms(mobile, "05");
        a.put("custName", name);
        a.put("certNo", certNo);
        a.put("district", get(form, "district"));
        a.put("cardNo", cardNo);
        a.put("custStatus", "2");
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("use", "settle");
        card.put("cardNo", cardNo);
        card.put("bankName", branch[0]);
        card.put("cardType", "01");
        card.put("mobileNo", mobile);
        card.put("subBranch", branch[3]);
        card.put("cnapsCode", branch[4]);
        card.put("provinceName", name("province", branch[1]));
        card.put("cityName", name("city", branch[2]));
        card.put("settleDefault", "00");
        List<Map<String, Object>> cards = (List<Map<String, Object>>) a.get("cards");
        for (Map<String, Object> c : cards) if ("settle".equals(c.get("use"))) c.put("settleDefault", "01");
        cards.add(card);
        for (String photo : List.of("idcardFront", "idcardBack", "cardFront", "cardBack")) photos(a).put(photo, "1");
        return result("0000", "实名认证成功");
    }

    /** The name of a province or city row of data.txt (its name is the last field). */
    private String name(String section, String id) {
        for (String[] r : b.data(section)) if (r[0].equals(id)) return r[r.length - 1];
        return "";
    }

    /** result: the account's certification and photo states ("0" none, "1" review, "2" passed, "3" rejected); rate. */
    @SuppressWarnings("unchecked")
    Map<String, Object> certInfo(Map<String, String> form) {
        Map<String, Object> a = account(form);
        if (a == null) return fail("100002", "用户不存在");
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("custId", a.get("custId"));
        r.put("openId", a.get("openId"));
        r.put("merclass", a.get("merClass"));
        r.put("custName", a.get("custName"));
        r.put("custStatus", Integer.parseInt((String) a.get("custStatus")));
        for (Map.Entry<String, String> p : PHOTOS.entrySet()) r.put(p.getValue(), photos(a).getOrDefault(p.getKey(), "0"));
        boolean bound = false;
        for (Map<String, Object> c : (List<Map<String, Object>>) a.get("cards")) bound |= "settle".equals(c.get("use"));
        r.put("cardBundingStatus", bound ? 1 : 0);
        r.put("cardNo", a.get("cardNo"));
        r.put("certNo", a.get("certNo"));
        r.put("licenseNo", a.getOrDefault("licenseNo", ""));
        Map<String, Object> rate = new LinkedHashMap<>();
        String level = "0";
        for (String[] row : b.data("rate")) if (row[0].equals(a.get("cashLevel"))) level = row[0];
        for (String[] row : b.data("rate")) {
            if (!row[0].equals(level)) continue;
            rate.put(row[1] + "rateT0", row[2]);
            rate.put(row[1] + "feeT0", row[3]);
            if (row.length > 5) {
                rate.put(row[1] + "rateT1", row[4]);
                rate.put(row[1] + "feeT1", row[5]);
            }
        }
        Map<String, Object> body = ok("查询成功");
        body.put("result", r);
        body.put("rate", rate);
        return body;
    }

    /** Photos sent again for review; the business-licence photos come with its number. */
    Map<String, Object> upload(Map<String, String> form) {
        Map<String, Object> a = account(form);
        if (a == null) return fail("100002", "用户不存在");
        boolean any = false;
        for (String photo : PHOTOS.keySet()) any |= !get(form, photo).isEmpty();
        if (!any) return fail("100012", "未上传图片");
        boolean merchant = !(get(form, "license") + get(form, "cashin") + get(form, "doorway")).isEmpty();
        if (merchant && get(form, "licenseNo").length() < 10) return fail("100013", "营业执照编号不正确");
        for (String photo : PHOTOS.keySet()) if (!get(form, photo).isEmpty()) photos(a).put(photo, "1");
        a.put("upload", form);
        if (merchant) a.put("licenseNo", get(form, "licenseNo"));
        return result("0000", "图片已提交，请等待审核");
    }
}
