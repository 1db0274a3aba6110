/*
 * Backend stand-in, card-network calls: the trade order (OD0002), its SMS check (OD0003) and face
 * enrolment for face payment (OD0004). No money moves: each order is recorded in Backend.orders and
 * answered with the result code the app handles, which follows from the account, the card and the channel.
 */
package backend;

import java.util.List;
import java.util.Map;

import static backend.Backend.get;
import static backend.Backend.fail;
import static backend.Backend.result;

class TradeCalls {
    private final Backend b;

    TradeCalls(Backend b) {
        this.b = b;
    }

    void register(Map<String, Backend.Call> calls) {
        calls.put("OD0002.json", this::order);
        calls.put("OD0003.json", this::sms);
        calls.put("OD0004.json", this::faceOpen);
    }

    /** The map in the account's list (stores, cards) whose field has that value, or null. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> find(Map<String, Object> a, String list, String field, String value) {
        for (Map<String, Object> m : (List<Map<String, Object>>) a.get(list)) if (value.equals(m.get(field))) return m;
        return null;
    }

    private static Map<String, Object> put(Map<String, Object> body, String key, Object value) {
        @SuppressWarnings("unchecked")
        Map<String, Object> r = (Map<String, Object>) body.get("result");
        r.put(key, value);
        return body;
    }

    private static String decode(String base64) {
        try {
            return new String(java.util.Base64.getDecoder().decode(base64), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * chanCode "02" (QR shown to the payer): "02" with the order's pay page; "03" (payer's code): paid
     * for an 18-digit code; "00" card and "01" face: the settlement card and a pay card of the account
     * (a credit card with expiry and CVN), then "01" face: "07" until a face is enrolled, else paid;
     * "00" card: the bank's own page where data.txt names one ("01" url, "02" form), else an SMS
     * code to the card's mobile ("00" with the ticket).
     */
    Map<String, Object> order(Map<String, String> form) {
        String custId = get(form, "custId"), chan = get(form, "chanCode"), payType = get(form, "payType");
        String goods = get(form, "goodsName"), cardNo = get(form, "cardNo");
        Map<String, Object> a = b.accountById(custId);
        if (a == null) return fail("100002", "用户不存在");
        Map<String, Object> store = find(a, "stores", "storeId", get(form, "storeId"));
        if (store == null) return result("200001", "商户不存在");
        String storeId = (String) store.get("storeId");
        long fen = get(form, "prdordAmt").matches("\\d{1,12}") ? Long.parseLong(get(form, "prdordAmt")) : -1;
        if (fen < 0 || fen == 0 && !chan.equals("02")) return result("200002", "交易金额错误");
        if (chan.equals("02")) {
            Map<String, Object> o = b.addOrder(custId, storeId, fen, payType, chan, "", goods, "00");
            return put(result("02", "下单成功"), "url", b.setting("qrpage") + o.get("prdordNo"));
        }
        if (chan.equals("03")) {
            if (!get(form, "authCode").matches("\\d{18}")) return result("200006", "付款码无效");
            b.addOrder(custId, storeId, fen, payType, chan, "", goods, "01");
            return result("0000", "收款成功");
        }
        Map<String, Object> sett = find(a, "cards", "cardNo", get(form, "settCardno"));
        if (sett == null || !"settle".equals(sett.get("use"))) return result("000209", "请先设置结算银行卡");
        Map<String, Object> card = find(a, "cards", "cardNo", cardNo);
        if (card == null || !"pay".equals(card.get("use"))) return result("200003", "付款银行卡未绑定");
        if ("02".equals(card.get("cardType"))
                && !(decode(get(form, "expire")).matches("\\d{4}") && decode(get(form, "cvncode")).matches("\\d{3}")))
            return result("200004", "有效期或CVN码错误");
        if (chan.equals("01")) {
            if (a.get("face") == null) return result("07", "未开通刷脸支付");
            if (get(form, "image").isEmpty()) return result("200005", "未检测到人脸");
            b.addOrder(custId, storeId, fen, payType, chan, cardNo, goods, "01");
            return result("0000", "支付成功");
        }
        if (!chan.equals("00")) return result("200007", "交易渠道错误");
        Map<String, Object> o = b.addOrder(custId, storeId, fen, payType, chan, cardNo, goods, "00");
        for (String[] page : b.data("paypage")) {
            if (!page[0].equals(card.get("bankName"))) continue;
            String url = page[2] + "?prdordNo=" + o.get("prdordNo");
            Map<String, Object> body = put(result(page[1], "请在银行页面完成支付"), "url", url);
            if (page[1].equals("01")) return body;
            return put(body, "html", "<form action=\"" + page[2] + "\" method=\"post\"><input type=\"hidden\" name=\"prdordNo\" value=\""
                    + o.get("prdordNo") + "\"/></form><script>document.forms[0].submit();</script>");
        }
        String ticket = b.nextId("T");
        o.put("ticket", ticket);
        o.put("payMobile", card.get("mobileNo"));
        b.sendSms((String) card.get("mobileNo"), ticket);
        Map<String, Object> body = put(result("00", "验证码已发送"), "ticket", ticket);
        put(body, "prdordNo", o.get("prdordNo"));
        return put(body, "payPhoneNo", card.get("mobileNo"));
    }

    /** opertype "send": a new ticket and a new code for the order; "check": the code pays the order. */
    Map<String, Object> sms(Map<String, String> form) {
        String ticket = get(form, "ticket");
        Map<String, Object> o = null;
        for (Map<String, Object> x : b.orders) if (ticket.equals(x.get("ticket"))) o = x;
        if (o == null) return result("200008", "交易不存在");
        if (!"00".equals(o.get("ordstatus"))) return result("200009", "订单已支付");
        String mobile = (String) o.get("payMobile");
        if (get(form, "opertype").equals("send")) {
            String next = b.nextId("T");
            o.put("ticket", next);
            b.sendSms(mobile, next);
            return put(result("0000", "验证码已发送"), "ticket", next);
        }
        if (!get(form, "opertype").equals("check")) return result("200010", "操作类型错误");
        Map<String, Object> bad = b.checkSms(mobile, ticket, get(form, "validcode"));
        if (bad != null) return result((String) bad.get("RSPCOD"), (String) bad.get("RSPMSG"));
        b.useSms(mobile, ticket);
        o.put("ordstatus", "01");
        o.put("modifyTime", Backend.now());
        return result("0000", "支付成功");
    }

    /** Enrols the face (the image) of the account for face payment. */
    Map<String, Object> faceOpen(Map<String, String> form) {
        Map<String, Object> a = b.account(form);
        if (a == null) return fail("100002", "用户不存在");
        if (get(form, "image").isEmpty()) return result("200005", "未检测到人脸");
        a.put("face", get(form, "image"));
        return result("0000", "刷脸支付开通成功");
    }
}
