/*
 * Gson adapter that reads the configuration JSON object into a map of DomainGroups under the fixed
 * keys api, track, cdn and dns. Each group's id is a checksum of its array's JSON text, which is
 * what ConfigManager compares to detect a change.
 */
package app.config;

import app.network.config.ConfigCache;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.util.HashMap;
import java.util.Map;

public class ConfigTypeAdapter extends TypeAdapter<Map<String, DomainGroup>> {
    private DomainGroup parseGroup(JsonObject obj, String gp) {
        DomainGroup group = new DomainGroup();
        group.setGroupName(gp);
        JsonElement ele = obj.get(gp);
        // A missing key still yields a group, with no domains and its id left at 0.
        if (ele != null) {
            JsonArray array = ele.getAsJsonArray();
            group.setId(ConfigCache.checksum(array.toString()));
            for (JsonElement domainEle : array) {
                group.addDomain(parseDomain(domainEle));
            }
        }
        return group;
    }

    private static DomainGroup.Domain parseDomain(JsonElement domainEle) {
        JsonObject domainObj = domainEle.getAsJsonObject();
        DomainGroup.Domain domain = new DomainGroup.Domain();
        // host is required; a missing one throws, and read catches it.
        domain.setHost(domainObj.get("host").getAsString());

        // ips may be absent or JSON null; both leave the list empty.
        if (domainObj.has("ips") && !(domainObj.get("ips") instanceof JsonNull)) {
            JsonArray ipsArray = domainObj.get("ips").getAsJsonArray();
            for (JsonElement ipEle : ipsArray) {
                domain.addIp(ipEle.getAsString());
            }
        }
        return domain;
    }

    @Override
    public void write(JsonWriter out, Map<String, DomainGroup> value) {
        throw new UnsupportedOperationException("Serialization not supported");
    }

    @Override
    public Map<String, DomainGroup> read(JsonReader in) {
        Map<String, DomainGroup> result = new HashMap<>();
        // Any failure is only printed; the returned map then holds just the groups put before it,
        // possibly none, and is never null.
        try {
            JsonParser parser = new JsonParser();
            JsonElement jsonElement = parser.parse(in);
            JsonObject jsonObject = jsonElement.getAsJsonObject();

            result.put("api", parseGroup(jsonObject, "api"));
            result.put("track", parseGroup(jsonObject, "track"));
            result.put("cdn", parseGroup(jsonObject, "cdn"));
            result.put("dns", parseGroup(jsonObject, "dns"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
