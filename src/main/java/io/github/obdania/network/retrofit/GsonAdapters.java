/*
 * Builds Gson instances that read JSON null strings as empty strings and serialize Android Intent
 * and Bundle objects as plain JSON objects. The Intent adapter writes its action, type, package,
 * component, data URI and extras under fixed names and hands the extras to the Bundle adapter,
 * which maps each entry by its JSON token type. Subclasses of the Intent adapter can add fields
 * through the writeExtra and readExtra hooks.
 */
package io.github.obdania.network.retrofit;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonAdapters {

    public static Gson createGson() {
        return createGsonBuilder().create();
    }

    public static GsonBuilder createGsonBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Registering for String affects every String field and value handled by the returned
        // Gson.
        gsonBuilder.registerTypeAdapter(String.class, new StringNullAdapter());
        gsonBuilder.registerTypeAdapter(Intent.class, new IntentTypeAdapter());
        gsonBuilder.registerTypeAdapter(Bundle.class, new BundleTypeAdapter());
        return gsonBuilder;
    }

    public static class StringNullAdapter extends TypeAdapter<String> {

        @Override
        public String read(JsonReader reader) throws IOException {
            // JSON null is read as an empty string, while a null String is written as JSON null,
            // so a round trip turns null into "".
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return "";
            }
            // nextString also accepts a JSON number and returns its text, so {"a":12} reads as
            // "12".
            return reader.nextString();
        }

        @Override
        public void write(JsonWriter writer, String value) throws IOException {
            if (value == null) {
                writer.nullValue();
                return;
            }
            writer.value(value);
        }
    }

    public static class IntentTypeAdapter extends TypeAdapter<Intent> {

        /**
         * Hook called right after the object is opened, so names written here come before the
         * standard fields; the default writes nothing.
         */
        protected void writeExtra(JsonWriter out, Intent value) {
        }

        /**
         * Hook for names the reader does not recognise; returning true means the override consumed
         * the value, false makes the caller skip it. Returning true without reading the value
         * would leave the reader out of step.
         */
        protected boolean readExtra(JsonReader in, Intent intent) {
            return false;
        }

        @Override
        public Intent read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }
            Intent result = new Intent();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // Fields are applied in the order they appear in the JSON; unrecognised names go
                // to readExtra.
                switch (name) {
                    case "action": {
                        result.setAction(reader.nextString());
                        break;
                    }
                    case "type": {
                        result.setType(reader.nextString());
                        break;
                    }
                    case "package": {
                        result.setPackage(reader.nextString());
                        break;
                    }
                    case "dataUri": {
                        result.setData(Uri.parse(reader.nextString()));
                        break;
                    }
                    case "component": {
                        // The component arrives as a JSON string holding an object with pkg and
                        // cls; a missing key gives an empty name through optString, and unparsable
                        // text leaves the component unset.
                        String json = reader.nextString();
                        try {
                            JSONObject object = new JSONObject(json);
                            result.setComponent(new ComponentName(object.optString("pkg"), object.optString("cls")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case "extras": {
                        // extras must be a JSON object here, because the Bundle adapter starts
                        // with beginObject and does not accept null.
                        result.putExtras(new BundleTypeAdapter().read(reader));
                        break;
                    }
                    default:
                        if (!readExtra(reader, result)) {
                            reader.skipValue();
                        }
                }
            }
            reader.endObject();
            return result;
        }

        @Override
        public void write(JsonWriter out, Intent value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            writeExtra(out, value);
            String action = value.getAction();
            // Empty strings are treated like null and omitted, so reading the JSON back gives null
            // for those fields.
            if (!TextUtils.isEmpty(action)) {
                out.name("action").value(action);
            }
            String type = value.getType();
            if (!TextUtils.isEmpty(type)) {
                out.name("type").value(type);
            }
            String pkg = value.getPackage();
            if (!TextUtils.isEmpty(pkg)) {
                out.name("package").value(pkg);
            }
            ComponentName componentName = value.getComponent();
            if (componentName != null) {
                JsonObject object = new JsonObject();
                object.addProperty("pkg", componentName.getPackageName());
                object.addProperty("cls", componentName.getClassName());
                // The component is nested as a string of JSON text rather than as a JSON object,
                // matching how read parses it.
                out.name("component").value(object.toString());
            }
            if (value.getData() != null) {
                out.name("dataUri").value(value.getData().toString());
            }
            Bundle extras = value.getExtras();
            if (extras != null) {
                out.name("extras");
                new BundleTypeAdapter().write(out, extras);
            }
            out.endObject();
        }
    }

    public static class BundleTypeAdapter extends TypeAdapter<Bundle> {

        @Override
        public Bundle read(JsonReader reader) throws IOException {
            Bundle bundle = new Bundle();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // Each entry's Bundle type comes from its JSON token; nested objects and arrays
                // fall to default and are dropped.
                switch (reader.peek()) {
                    case STRING: {
                        bundle.putString(name, reader.nextString());
                        break;
                    }
                    case NUMBER: {
                        double value = reader.nextDouble();
                        // Whole numbers become int when in int range, else long; others stay
                        // double. Example: 7 gives int 7, 3000000000 gives a long, 2.5 gives a
                        // double.
                        if (value == Math.floor(value)) {
                            if (value <= Integer.MAX_VALUE && value >= Integer.MIN_VALUE) {
                                bundle.putInt(name, (int) value);
                                break;
                            }
                            bundle.putLong(name, (long) value);
                            break;
                        }
                        bundle.putDouble(name, value);
                        break;
                    }
                    case BOOLEAN: {
                        bundle.putBoolean(name, reader.nextBoolean());
                        break;
                    }
                    case NULL: {
                        reader.nextNull();
                        // A JSON null is kept as a key mapped to a null String.
                        bundle.putString(name, null);
                        break;
                    }
                    default:
                        reader.skipValue();
                }
            }
            reader.endObject();
            return bundle;
        }

        @Override
        public void write(JsonWriter out, Bundle value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            Set<String> keys = value.keySet();
            // Values are written by runtime type; a Long that fits in int, such as 5L, reads back
            // as an int, and a Float reads back as a double.
            for (String key : keys) {
                String nextName = key;
                out.name(nextName);
                Object obj = value.get(key);
                if (obj instanceof String) {
                    out.value((String) obj);
                } else if (obj instanceof Integer) {
                    out.value((Integer) obj);
                } else if (obj instanceof Long) {
                    out.value((Long) obj);
                } else if (obj instanceof Boolean) {
                    out.value((Boolean) obj);
                } else if (obj instanceof Float) {
                    out.value((Float) obj);
                } else if (obj instanceof Double) {
                    out.value((Double) obj);
                } else {
                    // Any other type, such as a nested Bundle or an array, is written as its
                    // toString text and so reads back as a String.
                    out.value(obj != null ? obj.toString() : null);
                }
            }
            out.endObject();
        }
    }
}
