/*
 * Backend stand-in, share calls: profit records, the bonus pool and its allocation, invite bonuses,
 * referrals and their agent levels, the bonus wallet, withdrawals and their records.
 *
 * Referrals are the accounts registered with a user's invite code (account "referrer" is the
 * inviter's mobile), down the chain. The one rule (its figures are data.txt settings): every paid
 * order (ordstatus "01") earns the payer's inviter bonus1 per mille of its amount (type "00" 邀新奖励)
 * and the inviter's inviter bonus2 per mille (type "01" 领导成就奖), in whole fen rounded down. What a
 * payer brings stays pending (待入账) while the payer's paid orders total less than bonusline fen, and
 * is credited (入账) from then on. Credited earnings less withdrawals are the balance of sub-account
 * "01" (系统奖励); nothing fills the other four. A month's bonus pool is all earnings of that month,
 * and a user's ratio is his part of it.
 */
package backend;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static backend.Backend.get;
import static backend.Backend.fail;
import static backend.Backend.ok;

class ShareCalls {
    private final Backend b;

    ShareCalls(Backend b) {
        this.b = b;
    }

    /** One earning by the rule: the order it comes from, who earns it, who paid. */
    record Earning(String recId, Map<String, Object> earner, Map<String, Object> payer, String type, long amount,
                   String time, boolean credited) {}

    interface AccountCall {
        Map<String, Object> handle(Map<String, Object> a, Map<String, String> form) throws Exception;
    }

    void register(Map<String, Backend.Call> calls) {
        calls.put("PR0001.json", of(this::profits));
        calls.put("CP0001.json", of(this::pool));
        calls.put("CP0002.json", of(this::alloc));
        calls.put("CP0003.json", of(this::allocRecords));
        calls.put("CK0004.json", of(this::bonus));
        calls.put("CK0016.json", of(this::bonusLog));
        calls.put("CK0015.json", of(this::checkBonus));
        calls.put("CK0011.json", of(this::shareList));
        calls.put("CK0013.json", of(this::queryLevel));
        calls.put("CK0012.json", of(this::updateLevel));
        calls.put("CK0008.json", of(this::wallet));
        calls.put("PY0005.json", of(this::withdraw));
        calls.put("PY0007.json", of(this::withdrawals));
    }

    /** The call for the account named by custId. */
    private Backend.Call of(AccountCall c) {
        return form -> {
            Map<String, Object> a = b.accountById(get(form, "custId"));
            return a == null ? fail("100002", "用户不存在") : c.handle(a, form);
        };
    }

    private long setting(String name) {
        return Long.parseLong(b.setting(name));
    }

    private Map<String, Object> inviter(Map<String, Object> a) {
        return b.accounts.get(a.get("referrer"));
    }

    /** Whether member is a itself or below a in its referral chain. */
    private boolean below(Map<String, Object> a, Map<String, Object> member) {
        for (Map<String, Object> m = member; m != null; m = inviter(m)) if (m == a) return true;
        return false;
    }

    /** Fen of the account's paid orders. */
    private long paid(Map<String, Object> a) {
        long sum = 0;
        for (Map<String, Object> o : b.orders)
            if ("01".equals(o.get("ordstatus")) && a.get("custId").equals(o.get("custId")))
                sum += Long.parseLong((String) o.get("prdordAmt"));
        return sum;
    }

    /** All earnings by the rule, newest first. */
    private List<Earning> earnings() {
        List<Earning> out = new ArrayList<>();
        for (Map<String, Object> o : b.orders) {
            Map<String, Object> payer = b.accountById((String) o.get("custId"));
            if (payer == null || !"01".equals(o.get("ordstatus"))) continue;
            long amount = Long.parseLong((String) o.get("prdordAmt"));
            boolean credited = paid(payer) >= setting("bonusline");
            Map<String, Object> up = inviter(payer);
            for (String type : List.of("00", "01")) {
                if (up == null) break;
                out.add(new Earning(o.get("prdordNo") + type, up, payer, type,
                        amount * setting(type.equals("00") ? "bonus1" : "bonus2") / 1000, (String) o.get("ordtime"), credited));
                up = inviter(up);
            }
        }
        Collections.reverse(out);
        return out;
    }

    private List<Earning> earnings(Map<String, Object> a) {
        List<Earning> out = new ArrayList<>();
        for (Earning e : earnings()) if (e.earner() == a) out.add(e);
        return out;
    }

    private static long sum(List<Earning> es, Predicate<Earning> which) {
        long sum = 0;
        for (Earning e : es) if (which.test(e)) sum += e.amount();
        return sum;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> a, String key) {
        return (List<Map<String, Object>>) a.computeIfAbsent(key, k -> new ArrayList<>());
    }

    private static long withdrawn(Map<String, Object> a) {
        long sum = 0;
        for (Map<String, Object> w : list(a, "withdrawals")) sum += Long.parseLong((String) w.get("txamt"));
        return sum;
    }

    private long balance(Map<String, Object> a) {
        return sum(earnings(a), Earning::credited) - withdrawn(a);
    }

    private static String yuan(long fen) {
        return String.format("%.2f", fen / 100.0);
    }

    private static String month(int back) {
        return LocalDate.now().minusMonths(back).format(DateTimeFormatter.ofPattern("yyyyMM"));
    }

    /** Puts total and the page (start counts pages) of rows under key. */
    private static Map<String, Object> page(Map<String, Object> body, String key, List<?> rows, Map<String, String> form) {
        int size = Integer.parseInt(form.getOrDefault("pageSize", "10")), from = Integer.parseInt(form.getOrDefault("start", "0")) * size;
        body.put("total", rows.size());
        body.put(key, rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
        return body;
    }

    private static Map<String, Object> row(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], String.valueOf(keyValues[i + 1]));
        return m;
    }

    private static String typeName(String type) {
        return type.equals("00") ? "邀新奖励" : "领导成就奖";
    }

    /** sort "bill": each earning (type "00" pending, "01" credited) and withdrawal ("02"); "day"/"month": their sums. */
    Map<String, Object> profits(Map<String, Object> a, Map<String, String> form) {
        String sort = get(form, "sort");
        if (!List.of("bill", "day", "month").contains(sort)) return fail("200002", "查询类型错误");
        List<Map<String, Object>> bill = new ArrayList<>();
        for (Earning e : earnings(a))
            bill.add(row("createTime", e.time(), "notice", typeName(e.type()) + " " + e.payer().get("custName"),
                    "type", e.credited() ? "01" : "00", "amount", e.amount(), "deposite", e.credited() ? e.amount() : 0, "applyamt", 0));
        for (Map<String, Object> w : list(a, "withdrawals"))
            bill.add(row("createTime", w.get("casDate"), "notice", w.get("casDesc"), "type", "02", "amount", 0, "deposite", 0, "applyamt", w.get("txamt")));
        bill.sort((x, y) -> ((String) y.get("createTime")).compareTo((String) x.get("createTime")));
        Map<String, Map<String, Object>> sums = new LinkedHashMap<>();
        for (Map<String, Object> r : bill) {
            String time = (String) r.get("createTime");
            r.put("logDate", time.substring(0, 8));
            r.put("month", time.substring(0, 6));
            Map<String, Object> s = sums.computeIfAbsent(time.substring(0, sort.equals("day") ? 8 : 6),
                    k -> row("logDate", time.substring(0, 8), "month", time.substring(0, 6), "amount", 0, "deposite", 0, "applyamt", 0));
            for (String f : List.of("amount", "deposite", "applyamt"))
                s.put(f, String.valueOf(Long.parseLong((String) s.get(f)) + Long.parseLong((String) r.get(f))));
        }
        Map<String, Object> m = ok("查询成功");
        List<Map<String, Object>> rows = sort.equals("bill") ? bill : new ArrayList<>(sums.values());
        m.put("total", rows.size());
        m.put("tranList", rows);
        return m;
    }

    Map<String, Object> pool(Map<String, Object> a, Map<String, String> form) {
        List<Earning> all = earnings();
        long pool = sum(all, e -> e.time().startsWith(month(0)));
        long mine = sum(all, e -> e.earner() == a && e.time().startsWith(month(0)));
        Map<String, Object> m = ok("查询成功");
        m.put("result", row("totalProf", sum(all, e -> e.earner() == a), "poolAmount", pool, "deposite", balance(a),
                "applyAmt", withdrawn(a), "priRatio", ratio(mine, pool), "cashLevel", a.get("cashLevel")));
        return m;
    }

    private static String ratio(long part, long whole) {
        return whole == 0 ? "0.00%" : String.format("%.2f%%", part * 100.0 / whole);
    }

    /** The pool of this month, and its rank list: inviters by accounts they invited this month. */
    Map<String, Object> alloc(Map<String, Object> a, Map<String, String> form) {
        List<Earning> all = earnings();
        long pool = sum(all, e -> e.time().startsWith(month(0)));
        Map<Map<String, Object>, Integer> invited = new LinkedHashMap<>();
        for (Map<String, Object> m : b.accounts.values())
            if (inviter(m) != null && String.valueOf(m.get("createTime")).startsWith(month(0))) invited.merge(inviter(m), 1, Integer::sum);
        List<Map<String, Object>> ranked = new ArrayList<>(invited.keySet());
        ranked.sort((x, y) -> invited.get(y) - invited.get(x));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : ranked)
            rows.add(row("rank", rows.size() + 1, "custId", r.get("custId"), "custName", r.get("custName"),
                    "usrMobile", r.get("custMobile"), "totalNum", invited.get(r), "month", month(0)));
        Map<String, Object> m = ok("查询成功");
        m.put("result", row("poolAmount", pool, "priRatio", ratio(sum(all, e -> e.earner() == a && e.time().startsWith(month(0))), pool),
                "lastMonAmt", sum(all, e -> e.earner() == a && e.time().startsWith(month(1))),
                "newUserNum", invited.getOrDefault(a, 0), "myrank", invited.containsKey(a) ? ranked.indexOf(a) + 1 : "未上榜"));
        return page(m, "ranklist", rows, form);
    }

    Map<String, Object> allocRecords(Map<String, Object> a, Map<String, String> form) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Earning e : earnings(a))
            rows.add(row("recId", e.recId(), "custId", e.payer().get("custId"), "typeName", typeName(e.type()),
                    "amount", e.amount(), "createTime", e.time()));
        return page(ok("查询成功"), "tranlist", rows, form);
    }

    /** A member's row of the bonus lists: the user's earnings from that member. */
    private Map<String, Object> bonusRow(Map<String, Object> member, String type, long amount, String time, boolean credited) {
        return row("createTime", time, "childId", member.get("custId"), "custName", member.get("custName"), "type", type,
                "amount", amount, "deposite", credited ? amount : 0, "custStatus", member.get("custStatus"), "status", credited ? "01" : "00");
    }

    /** The members of the first two levels, newest first; status "01" those pending, "02" those credited. */
    Map<String, Object> bonus(Map<String, Object> a, Map<String, String> form) {
        List<Earning> mine = earnings(a);
        List<Map<String, Object>> rows = new ArrayList<>();
        List<Map<String, Object>> members = new ArrayList<>(b.accounts.values());
        Collections.reverse(members);
        for (Map<String, Object> m : members) {
            Map<String, Object> up = inviter(m);
            if (up == null || (up != a && inviter(up) != a)) continue;
            boolean credited = paid(m) >= setting("bonusline");
            if (credited == get(form, "status").equals("02"))
                rows.add(bonusRow(m, up == a ? "00" : "01", sum(mine, e -> e.payer() == m), (String) m.get("createTime"), credited));
        }
        Map<String, Object> body = ok("查询成功");
        body.put("result", row("bonusAmt", sum(mine, e -> true), "accAmount", sum(mine, Earning::credited),
                "accPrdamt", setting("bonusline") / 100));
        return page(body, "tranList", rows, form);
    }

    /** Each earning, newest first; status "01" the pending ones, "02" the credited ones. */
    Map<String, Object> bonusLog(Map<String, Object> a, Map<String, String> form) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Earning e : earnings(a))
            if (e.credited() == get(form, "status").equals("02"))
                rows.add(bonusRow(e.payer(), e.type(), e.amount(), e.time(), e.credited()));
        return page(ok("查询成功"), "tranList", rows, form);
    }

    /** Takes the reward a member brought once its trade reached the line; kept in the user's bonuDone. */
    Map<String, Object> checkBonus(Map<String, Object> a, Map<String, String> form) {
        Map<String, Object> child = b.accountById(get(form, "childId"));
        if (child == null || child == a || !below(a, child)) return fail("200001", "无权限查看该用户");
        if (paid(child) < setting("bonusline")) return Backend.result("0001", "该用户交易额未达标");
        @SuppressWarnings("unchecked")
        List<Object> done = (List<Object>) a.computeIfAbsent("bonuDone", k -> new ArrayList<>());
        if (done.contains(child.get("custId"))) return Backend.result("0002", "奖励已领取");
        done.add(child.get("custId"));
        return Backend.result("0000", "获得奖励" + yuan(sum(earnings(a), e -> e.payer() == child)) + "元");
    }

    /** The referrals of parentId (the user or one below him), in the order they registered. */
    Map<String, Object> shareList(Map<String, Object> a, Map<String, String> form) {
        Map<String, Object> parent = b.accountById(get(form, "parentId"));
        if (parent == null || !below(a, parent)) return fail("200001", "无权限查看该用户");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> m : b.accounts.values()) {
            if (inviter(m) != parent) continue;
            int invited = 0;
            for (Map<String, Object> o : b.accounts.values()) if (inviter(o) == m) invited++;
            rows.add(row("custId", m.get("custId"), "custName", m.get("custName"), "custMobile", m.get("custMobile"),
                    "referId", parent.get("custId"), "createTime", m.get("createTime"), "userFlg", m.get("userFlg"),
                    "actStatus", m.get("custStatus"), "custLevel", m.getOrDefault("custLevel", "0"), "cashLevel", m.get("cashLevel"),
                    "tradAmount", paid(m), "fundAmt", fund(m, "fundAmt"), "fundsmAmt", fund(m, "fundsmAmt"), "inviteNum", invited,
                    "bonuDone", list(a, "bonuDone").contains(m.get("custId")) ? "1" : "0"));
        }
        return page(ok("查询成功"), "tranList", rows, form);
    }

    private String fund(Map<String, Object> a, String key) {
        return String.valueOf(a.getOrDefault(key, b.setting(key.toLowerCase())));
    }

    /** The member below the user that targetId names, or null. */
    private Map<String, Object> target(Map<String, Object> a, Map<String, String> form) {
        Map<String, Object> t = b.accountById(get(form, "targetId"));
        return t == null || t == a || !below(a, t) ? null : t;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> queryLevel(Map<String, Object> a, Map<String, String> form) {
        Map<String, Object> t = target(a, form);
        if (t == null) return Backend.result("0001", "无权限设置该用户");
        Map<String, Object> m = Backend.result("0000", "查询成功");
        ((Map<String, Object>) m.get("result")).putAll(row("custLevel", t.getOrDefault("custLevel", "0"),
                "fundAmt", fund(t, "fundAmt"), "fundsmAmt", fund(t, "fundsmAmt"), "pcustLevel", a.getOrDefault("custLevel", "0"),
                "pfundAmt", fund(a, "fundAmt"), "pfundsmAmt", fund(a, "fundsmAmt")));
        return m;
    }

    /** Sets a member's level ("1" or "2") and fee shares, each above 0 and at most the user's own. */
    Map<String, Object> updateLevel(Map<String, Object> a, Map<String, String> form) {
        Map<String, Object> t = target(a, form);
        if (t == null) return Backend.result("0001", "无权限设置该用户");
        if (!List.of("1", "2").contains(get(form, "custLevel"))) return Backend.result("0003", "选择您要升级的用户级别");
        for (String key : List.of("fundAmt", "fundsmAmt")) {
            double v = Double.parseDouble(get(form, key));
            if (v <= 0 || v > Double.parseDouble(fund(a, key))) return Backend.result("0002", "分润不能大于我的分润");
        }
        t.put("custLevel", get(form, "custLevel"));
        t.put("fundAmt", get(form, "fundAmt"));
        t.put("fundsmAmt", get(form, "fundsmAmt"));
        return Backend.result("0000", "");
    }

    /** The account's settlement card with that number; with "" its default one (else its first). */
    @SuppressWarnings("unchecked")
    private Map<String, Object> settleCard(Map<String, Object> a, String cardNo) {
        Map<String, Object> found = null;
        for (Map<String, Object> c : (List<Map<String, Object>>) a.get("cards"))
            if ("settle".equals(c.get("use")) && (cardNo.isEmpty() ? found == null || "00".equals(c.get("settleDefault")) : cardNo.equals(c.get("cardNo"))))
                found = c;
        return found;
    }

    Map<String, Object> wallet(Map<String, Object> a, Map<String, String> form) {
        List<Earning> mine = earnings(a);
        long earned = sum(mine, e -> true);
        Map<String, Object> card = settleCard(a, "");
        if (card == null) card = Map.of();
        Map<String, Object> m = ok("查询成功");
        m.putAll(row("cardNo", card.getOrDefault("cardNo", ""), "mobileNo", card.getOrDefault("mobileNo", ""),
                "cardType", card.getOrDefault("cardType", ""), "issnam", card.getOrDefault("bankName", ""),
                "taxrate", b.setting("taxrate"), "txfee", b.setting("txfee")));
        Map<String, Object> r = row("amountTotal", earned, "amountFrozen", earned - sum(mine, Earning::credited),
                "amountSys", earned, "depositeSys", balance(a), "applySys", withdrawn(a));
        for (String k : List.of("amountFenrun", "depositeFenrun", "applyFenrun", "smAmt", "smdeposite", "smApply", "amountFx", "depositeFx", "applyFx"))
            r.put(k, "0");
        m.put("result", r);
        return m;
    }

    /** The payout stand-in: no money moves; the withdrawal is recorded as done and the balance goes down. */
    Map<String, Object> withdraw(Map<String, Object> a, Map<String, String> form) {
        long amount = Long.parseLong(get(form, "amount"));
        if (amount < setting("txlowlimit") * 100) return fail("300001", "最小提现金额" + b.setting("txlowlimit") + "元");
        if (settleCard(a, get(form, "cardNo")) == null) return fail("300002", "结算卡不存在");
        if (amount > (get(form, "cashType").equals("01") ? balance(a) : 0)) return fail("300003", "可提现余额不足");
        String now = Backend.now();
        list(a, "withdrawals").add(row("casOrdNo", b.nextId("C" + now), "custId", a.get("custId"), "txamt", amount,
                "netrecamt", amount - setting("txfee") - amount * setting("taxrate") / 100, "ordstatus", "01",
                "sucDate", now, "modifyDate", now, "casDate", now, "casDesc", "收益提现", "cardNo", get(form, "cardNo"),
                "cashType", get(form, "cashType")));
        return ok("提现申请已受理，预计2小时内到账");
    }

    /** The account's withdrawals, newest first, by ordstatus and casDate's day (yyyyMMdd) when given. */
    Map<String, Object> withdrawals(Map<String, Object> a, Map<String, String> form) {
        List<Map<String, Object>> rows = new ArrayList<>();
        String status = get(form, "ordstatus"), from = get(form, "dateStart"), to = get(form, "dateEnd");
        for (Map<String, Object> w : list(a, "withdrawals")) {
            String day = ((String) w.get("casDate")).substring(0, 8);
            if ((status.isEmpty() || status.equals(w.get("ordstatus"))) && (from.isEmpty() || day.compareTo(from) >= 0)
                    && (to.isEmpty() || day.compareTo(to) <= 0)) rows.add(0, w);
        }
        return page(ok("查询成功"), "tranList", rows, form);
    }
}
