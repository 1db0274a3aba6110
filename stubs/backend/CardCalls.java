/*
 * Backend stand-in, bank card calls, on the account's cards list. Settlement cards ("settle" cards):
 * list (SY0015), add (SY0034, a branch of the bank in that province and city, SMS codeType 05 to the
 * bank mobile), set the default one, which is also the account's cardNo (SY0031), delete (SY0032 with
 * cardType "01"). Pay cards (the cards a customer pays with in a card payment, "pay" cards): list
 * (SY0033), add (SY0030, SMS codeType 06 to the bank mobile), delete (SY0032 with cardType "00").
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

class CardCalls {
    private final Backend b;

    CardCalls(Backend b) {
        this.b = b;
    }

    void register(Map<String, Backend.Call> calls) {
        calls.put("SY0015.json", this::settleCards);
        calls.put("SY0033.json", this::payCards);
        calls.put("SY0030.json", this::addPayCard);
        calls.put("SY0032.json", this::deleteCard);
        calls.put("SY0034.json", this::addSettleCard);
        calls.put("SY0031.json", this::setDefaultCard);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> cards(Map<String, Object> a) {
        return (List<Map<String, Object>>) a.get("cards");
    }

    /** bankCardList: issnam (bank name), subBranch, cardNo, settleDefault, mobileNo, cityName, provinceName, cardType. */
    Map<String, Object> settleCards(Map<String, String> form) {
        Map<String, Object> a = b.account(form);
        if (a == null) return fail("100002", "用户不存在");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : cards(a)) {
            if (!"settle".equals(c.get("use"))) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("issnam", c.get("bankName"));
            for (String k : List.of("subBranch", "cardNo", "settleDefault", "mobileNo", "cityName", "provinceName", "cardType"))
                m.put(k, c.get(k));
            list.add(m);
        }
        Map<String, Object> body = ok("查询成功");
        body.put("bankCardList", list);
        return body;
    }

    /** SY0032: cardType "00" deletes a pay card, "01" a settlement card. */
    Map<String, Object> deleteCard(Map<String, String> form) {
        if (get(form, "cardType").equals("00")) return deletePayCard(form);
        if (get(form, "cardType").equals("01")) return deleteSettleCard(form);
        return result("300003", "银行卡类型错误");
    }

    // ---- settlement cards ----

    private static Map<String, Object> settleCard(Map<String, Object> a, String cardNo) {
        for (Map<String, Object> c : cards(a)) if ("settle".equals(c.get("use")) && cardNo.equals(c.get("cardNo"))) return c;
        return null;
    }

    /** The name of a province or city row of data.txt (its name is the last field). */
    private String name(String section, String id) {
        for (String[] r : b.data(section)) if (r[0].equals(id)) return r[r.length - 1];
        return "";
    }

    /** A card of a settlement bank at one of its branches there; the account's first one becomes its default. */
    Map<String, Object> addSettleCard(Map<String, String> form) {
        Map<String, Object> a = b.account(form);
        if (a == null) return fail("100002", "用户不存在");
        String cardNo = get(form, "cardNo"), mobile = get(form, "bankMobile"), bank = get(form, "bankName");
        if (!cardNo.matches("\\d{16,19}")) return result("300004", "银行卡号错误");
        boolean settleBank = false;
        for (String[] r : b.data("bank")) settleBank |= r[0].equals(bank) && r[4].contains("1");
        if (!settleBank) return result("300006", "不支持该银行");
        String[] branch = null;
        for (String[] r : b.data("branch"))
            if (r[4].equals(get(form, "cnapsCode")) && r[0].equals(bank)
                    && r[1].equals(get(form, "provinceId")) && r[2].equals(get(form, "cityId"))) branch = r;
        if (branch == null) return result("300007", "请选择开户支行");
        if (settleCard(a, cardNo) != null) return result("300001", "该银行卡已绑定");
        Map<String, Object> bad = b.checkSms(mobile, "05", get(form, "msgCode"));
        if (bad != null) return result((String) bad.get("RSPCOD"), (String) bad.get("RSPMSG"));
        b.useSms(mobile, "05");
        boolean first = "".equals(a.get("cardNo"));
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("use", "settle");
        card.put("cardNo", cardNo);
        card.put("bankName", bank);
        card.put("cardType", "01");
        card.put("mobileNo", mobile);
        card.put("subBranch", branch[3]);
        card.put("cnapsCode", branch[4]);
        card.put("provinceName", name("province", branch[1]));
        card.put("cityName", name("city", branch[2]));
        card.put("settleDefault", first ? "00" : "01");
        cards(a).add(card);
        if (first) a.put("cardNo", cardNo);
        return result("0000", "绑定成功");
    }

    /** That settlement card becomes the default ("00", the others "01") and the account's cardNo. */
    Map<String, Object> setDefaultCard(Map<String, String> form) {
        Map<String, Object> a = b.account(form);
        if (a == null) return fail("100002", "用户不存在");
        Map<String, Object> card = settleCard(a, get(form, "cardNo"));
        if (card == null) return result("300002", "银行卡不存在");
        for (Map<String, Object> c : cards(a)) if ("settle".equals(c.get("use"))) c.put("settleDefault", c == card ? "00" : "01");
        a.put("cardNo", card.get("cardNo"));
        return result("0000", "设置成功");
    }

    /** Deleting the default card leaves the account without one. */
    Map<String, Object> deleteSettleCard(Map<String, String> form) {
        Map<String, Object> a = b.account(form);
        if (a == null) return fail("100002", "用户不存在");
        Map<String, Object> card = settleCard(a, get(form, "cardNo"));
        if (card == null) return result("300002", "银行卡不存在");
        cards(a).remove(card);
        if (card.get("cardNo").equals(a.get("cardNo"))) a.put("cardNo", "");
        return result("0000", "解绑成功");
    }

    // ---- pay cards ----

    private static Map<String, Object> payCard(Map<String, Object> a, String cardNo) {
        for (Map<String, Object> c : cards(a)) if ("pay".equals(c.get("use")) && cardNo.equals(c.get("cardNo"))) return c;
        return null;
    }

    Map<String, Object> payCards(Map<String, String> form) {
        Map<String, Object> a = b.accountById(get(form, "custId"));
        if (a == null) return fail("100002", "用户不存在");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : cards(a)) {
            if (!"pay".equals(c.get("use"))) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : List.of("bankName", "cardNo", "mobileNo", "cardType")) m.put(k, c.get(k));
            list.add(m);
        }
        Map<String, Object> body = ok("查询成功");
        body.put("bankCardList", list);
        return body;
    }

    /** A pay card of a payment-card bank (data.txt bank types with 0), checked by the code sent to its mobile. */
    Map<String, Object> addPayCard(Map<String, String> form) {
        Map<String, Object> a = b.accountById(get(form, "custId"));
        if (a == null) return fail("100002", "用户不存在");
        String cardNo = get(form, "cardNo"), mobile = get(form, "bankMobile"), bank = get(form, "bankName");
        if (!cardNo.matches("\\d{16,19}")) return result("300004", "银行卡号错误");
        if (!List.of("01", "02").contains(get(form, "cardType"))) return result("300005", "请选择银行卡类型");
        boolean payBank = false;
        for (String[] r : b.data("bank")) payBank |= r[0].equals(bank) && r[4].contains("0");
        if (!payBank) return result("300006", "不支持该银行");
        if (payCard(a, cardNo) != null) return result("300001", "该银行卡已绑定");
        Map<String, Object> bad = b.checkSms(mobile, "06", get(form, "msgCode"));
        if (bad != null) return result((String) bad.get("RSPCOD"), (String) bad.get("RSPMSG"));
        b.useSms(mobile, "06");
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("use", "pay");
        card.put("cardNo", cardNo);
        card.put("bankName", bank);
        card.put("cardType", get(form, "cardType"));
        card.put("mobileNo", mobile);
        cards(a).add(card);
        return result("0000", "绑定成功");
    }

    Map<String, Object> deletePayCard(Map<String, String> form) {
        Map<String, Object> a = b.account(form);
        if (a == null) return fail("100002", "用户不存在");
        Map<String, Object> card = payCard(a, get(form, "cardNo"));
        if (card == null) return result("300002", "银行卡不存在");
        cards(a).remove(card);
        return result("0000", "解绑成功");
    }
}
