// Stand-in backend for the clan app, written from the app's callers: the regions, read from the
// app's own asset src/main/assets/dw_region.sql (-Dstubserver.regions, relative to the working
// directory), so that the server's region ids are the ones the app's pickers hand out.
// The script is read as db/DBHelper runs it: lines are joined until one ends with ';', and each
// statement of the form INSERT INTO dw_region VALUES(region_id, parent_id, 'region_name',
// region_type, agency_id, comm_id, 'region_code', 'region_full_name') adds a region.
// region_code is the comma path of region ids from the root 1: 2 parts a province, 3 a city, 4 a county.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Regions {
    static final String[] COLUMNS = {"region_id", "parent_id", "region_name", "region_type", "agency_id",
            "comm_id", "region_code", "region_full_name"};
    private static final String INSERT = "INSERT INTO dw_region VALUES(";

    /** Regions by region_id, in the script's order; each a map of COLUMNS to text. */
    private final Map<String, Map<String, String>> regions = new LinkedHashMap<>();

    /** Reads the script at -Dstubserver.regions (default src/main/assets/dw_region.sql); none if it is missing. */
    public static Regions load() {
        File file = new File(System.getProperty("stubserver.regions", "src/main/assets/dw_region.sql"));
        try {
            return new Regions(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            System.err.println("stubserver: no regions, cannot read " + file.getAbsolutePath() + ": " + e);
            return new Regions("");
        }
    }

    public Regions(String script) {
        StringBuilder buffer = new StringBuilder();
        for (String line : script.split("\r?\n", -1)) {
            buffer.append(line);
            if (!line.trim().endsWith(";")) continue;
            String statement = buffer.toString().replace(";", "").trim();
            buffer.setLength(0);
            if (!statement.startsWith(INSERT) || !statement.endsWith(")")) continue;
            List<String> values = values(statement.substring(INSERT.length(), statement.length() - 1));
            if (values.size() != COLUMNS.length) throw new IllegalArgumentException("dw_region row: " + statement);
            Map<String, String> region = new LinkedHashMap<>();
            for (int i = 0; i < COLUMNS.length; i++) region.put(COLUMNS[i], values.get(i));
            regions.put(region.get("region_id"), region);
        }
    }

    /** The values of a VALUES(...) list: numbers as written, '...' strings with '' as a quote. */
    private static List<String> values(String list) {
        List<String> values = new ArrayList<>();
        StringBuilder value = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < list.length(); i++) {
            char c = list.charAt(i);
            if (quoted) {
                if (c != '\'') value.append(c);
                else if (i + 1 < list.length() && list.charAt(i + 1) == '\'') value.append(list.charAt(++i));
                else quoted = false;
            } else if (c == '\'') {
                quoted = true;
            } else if (c == ',') {
                values.add(value.toString().trim());
                value.setLength(0);
            } else {
                value.append(c);
            }
        }
        values.add(value.toString().trim());
        return values;
    }

    /** The region with that id, or null. */
    public Map<String, String> get(String regionId) {
        return regionId == null ? null : regions.get(regionId.trim());
    }

    /** The region ids from the root down to that region (its region_code), or [] if it is unknown. */
    public List<String> path(String regionId) {
        Map<String, String> r = get(regionId);
        return r == null ? Collections.emptyList() : Arrays.asList(r.get("region_code").split(","));
    }

    /** Whether region lies in (or is) the region within. */
    public boolean within(String region, String within) {
        return path(region).contains(within);
    }

    /** The regions of one depth (2 province, 3 city, 4 county), in the script's order. */
    public List<Map<String, String>> ofDepth(int depth) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> r : regions.values()) {
            if (r.get("region_code").split(",").length == depth) list.add(r);
        }
        return list;
    }

    /** region/list: page, pageSize -> the cities (AddressSearchActivity's "城市列表"), paged. */
    public Map<String, Object> list(StubServer.Params p) {
        List<Object> cities = new ArrayList<>();
        for (Map<String, String> r : ofDepth(3)) cities.add(view(r));
        return Store.ok("", News.page(cities, p.get("page"), p.get("pageSize"), 100));
    }

    /** RegionListModel's fields of a region. */
    static Map<String, Object> view(Map<String, String> region) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("region_id", region.get("region_id"));
        v.put("parent_id", region.get("parent_id"));
        v.put("region_name", region.get("region_name"));
        v.put("region_code", region.get("region_code"));
        return v;
    }
}
