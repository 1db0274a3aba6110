/*
 * Backend stand-in, card calls: the account's settlement cards (SY0015), from the "settle" maps of its
 * cards list.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.fail;
import static backend.Backend.ok;

class CardCalls {
    private final Backend b;

    CardCalls(Backend b) {
        this.b = b;
    }

    void register(Map<String, Backend.Call> calls) {
        calls.put("SY0015.json", this::settleCards);
    }

    /** bankCardList: issnam (bank name), subBranch, cardNo, settleDefault, mobileNo, cityName, provinceName, cardType. */
    @SuppressWarnings("unchecked")
    Map<String, Object> settleCards(Map<String, String> form) {
        Map<String, Object> a = b.accounts.get(form.getOrDefault("custMobile", ""));
        if (a == null || !a.get("custId").equals(form.get("custId"))) return fail("100002", "用户不存在");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> c : (List<Map<String, Object>>) a.get("cards")) {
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
}
