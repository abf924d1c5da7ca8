/*
 * Reads the config JSON into a map of DomainGroups for the api, track and cdn keys, giving each
 * group a CRC32 id of its array's JSON text for change detection. Writing is not supported.
 */
package app.network.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ConfigTypeAdapter extends TypeAdapter<Map<String, DomainGroup>> {

    @Override
    public void write(JsonWriter out, Map<String, DomainGroup> value) {
        throw new UnsupportedOperationException("Serialization not supported");
    }

    @Override
    public Map<String, DomainGroup> read(JsonReader in) {
        Map<String, DomainGroup> result = new HashMap<>();
        // Any failure is printed and the map built so far is returned: a missing or malformed
        // track array leaves only api, and a missing api gives an empty map.
        try {
            JsonObject config = new JsonParser().parse(in).getAsJsonObject();
            result.put("api", parseGroup(config, "api"));
            result.put("track", parseGroup(config, "track"));
            result.put("cdn", parseGroup(config, "cdn"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private DomainGroup parseGroup(JsonObject config, String group) {
        DomainGroup domainGroup = new DomainGroup();
        domainGroup.setGroupName(group);
        JsonArray array = config.get(group).getAsJsonArray();
        // The id depends on the exact serialized array, so reordering domains or IPs also changes
        // it.
        domainGroup.setGroupId(ConfigCache.checksum(array.toString()));
        Iterator<JsonElement> ite = array.iterator();
        while (ite.hasNext()) {
            JsonElement item = ite.next();
            JsonObject o = item.getAsJsonObject();
            DomainGroup.Domain domain = new DomainGroup.Domain();
            domain.setHost(o.get("host").getAsString());
            // A missing or null ips value leaves the domain with no IPs; a missing host throws and
            // ends the whole read.
            if (o.has("ips") && (!(o.get("ips") instanceof JsonNull))) {
                Iterator<JsonElement> ips = o.get("ips").getAsJsonArray().iterator();
                while (ips.hasNext()) {
                    domain.addIp(ips.next().getAsString());
                }
            }
            domainGroup.addDomain(domain);
        }
        return domainGroup;
    }
}
