/*
 * Backend stand-in, content calls: the help topics (WB0004) and the friend-share copy list (SY0041),
 * both read from data.txt; the copy's images are files under stubs/files/, served by Backend.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.fail;
import static backend.Backend.ok;

class ContentCalls {
    private final Backend b;

    ContentCalls(Backend b) {
        this.b = b;
    }

    void register(Map<String, Backend.Call> calls) {
        calls.put("WB0004.json", this::help);
        calls.put("SY0041.json", this::wenan);
    }

    /** The help entries of the posted topic, in the data file's order. */
    Map<String, Object> help(Map<String, String> form) {
        List<Object> list = new ArrayList<>();
        for (String[] r : b.data("help")) {
            if (r[0].equals(form.get("topic"))) list.add(Map.of("item", r[1], "title", r[2], "content", r[3]));
        }
        Map<String, Object> body = ok("查询成功");
        body.put("result", list);
        return body;
    }

    /** One page of the share copy for a known account: start is the page index, pageSize its rows. */
    Map<String, Object> wenan(Map<String, String> form) {
        Map<String, Object> a = b.account(form);
        if (a == null) return fail("100002", "用户不存在");
        int size = Integer.parseInt(form.get("pageSize"));
        if (size < 1) return fail("100010", "分页参数错误");
        List<String[]> rows = b.data("wenan");
        List<Object> page = new ArrayList<>();
        for (int i = Integer.parseInt(form.get("start")) * size; i >= 0 && i < rows.size() && page.size() < size; i++) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("imgId", rows.get(i)[0]);
            m.put("attachId", rows.get(i)[1]);
            m.put("imgPath", rows.get(i)[2]);
            m.put("imgDesc", rows.get(i)[3]);
            page.add(m);
        }
        Map<String, Object> body = ok("查询成功");
        body.put("total", rows.size());
        body.put("tranList", page);
        return body;
    }
}
