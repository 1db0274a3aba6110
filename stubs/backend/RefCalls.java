/*
 * Backend stand-in, reference data calls: banks, bank branches, provinces with their cities, and the
 * districts of a city, all read from data.txt.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.ok;

class RefCalls {
    private final Backend b;

    RefCalls(Backend b) {
        this.b = b;
    }

    void register(Map<String, Backend.Call> calls) {
        calls.put("BU0001.json", this::banks);
        calls.put("BU0002.json", this::branches);
        calls.put("SY0012.json", this::provinces);
        calls.put("SY0022.json", this::districts);
    }

    /** bankType "1" settlement banks, "0" payment-card banks. */
    Map<String, Object> banks(Map<String, String> form) {
        List<Object> list = new ArrayList<>();
        for (String[] r : b.data("bank")) {
            if (!r[4].contains(form.getOrDefault("bankType", ""))) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("bankName", r[0]);
            m.put("bankCode", r[1]);
            m.put("cvnFlg", Integer.parseInt(r[2]));
            m.put("bankCnaps", r[3]);
            m.put("bankType", form.getOrDefault("bankType", ""));
            list.add(m);
        }
        Map<String, Object> body = ok("查询成功");
        body.put("bankCardList", list);
        return body;
    }

    /** The branches of a bank in a province and city. */
    Map<String, Object> branches(Map<String, String> form) {
        List<Object> list = new ArrayList<>();
        for (String[] r : b.data("branch")) {
            if (r[0].equals(form.get("bankName")) && r[1].equals(form.get("bankProId")) && r[2].equals(form.get("bankCityId"))) {
                list.add(Map.of("subBranch", r[3], "cnapsCode", r[4]));
            }
        }
        Map<String, Object> body = ok("查询成功");
        body.put("bankCardList", list);
        return body;
    }

    Map<String, Object> provinces(Map<String, String> form) {
        List<Object> list = new ArrayList<>();
        for (String[] p : b.data("province")) {
            List<Object> cities = new ArrayList<>();
            for (String[] c : b.data("city")) {
                if (c[1].equals(p[0])) cities.add(Map.of("cityId", c[0], "cityName", c[2], "provId", c[1]));
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("provName", p[1]);
            m.put("provId", p[0]);
            m.put("cityList", cities);
            list.add(m);
        }
        Map<String, Object> body = ok("查询成功");
        if (!list.isEmpty()) body.put("province", list);
        return body;
    }

    Map<String, Object> districts(Map<String, String> form) {
        List<Object> list = new ArrayList<>();
        for (String[] d : b.data("district")) {
            if (d[1].equals(form.get("cityId"))) list.add(Map.of("distId", d[0], "distName", d[2]));
        }
        Map<String, Object> body = ok("查询成功");
        body.put("district", list);
        return body;
    }
}
