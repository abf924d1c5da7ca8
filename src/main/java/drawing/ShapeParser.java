package drawing;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.core.graphics.PathParser;

import dradelor.sdk.support.args.EsArray;
import dradelor.sdk.support.args.EsMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the shapes a JS app sends into graphics objects.
 * <ul>
 * <li>A path is SVG path data, e.g. "M0,0 L100,0 L100,100 Z" (commands M L H V C S Q T A Z,
 * absolute or relative).</li>
 * <li>A paint is a map: "color" ("#RRGGBB", "#AARRGGBB", a colour name, or an ARGB number;
 * default black), "style" ("fill", "stroke" or "fillAndStroke"; default fill), "strokeWidth"
 * (default 0, a hairline) and "antiAlias" (default true).</li>
 * </ul>
 * A missing array gives an empty list; a malformed entry throws.
 */
public class ShapeParser {

    public static List<Path> parsePaths(EsArray array) {
        List<Path> paths = new ArrayList<>();
        if (array == null) {
            return paths;
        }
        for (int i = 0; i < array.size(); i++) {
            String data = array.getString(i);
            if (data == null) {
                throw new IllegalArgumentException("path " + i + " is null");
            }
            paths.add(PathParser.createPathFromPathData(data));
        }
        return paths;
    }

    public static List<Paint> parsePaints(EsArray array) {
        List<Paint> paints = new ArrayList<>();
        if (array == null) {
            return paints;
        }
        for (int i = 0; i < array.size(); i++) {
            EsMap map = array.getMap(i);
            if (map == null) {
                throw new IllegalArgumentException("paint " + i + " is not a map");
            }
            paints.add(parsePaint(map));
        }
        return paints;
    }

    private static Paint parsePaint(EsMap map) {
        Paint paint = new Paint();
        paint.setAntiAlias(!map.containsKey("antiAlias") || map.getBoolean("antiAlias"));
        Object color = map.get("color");
        if (color instanceof Number) {
            paint.setColor((int) ((Number) color).longValue());
        } else if (color != null) {
            paint.setColor(Color.parseColor(color.toString()));
        } else {
            paint.setColor(Color.BLACK);
        }
        String style = map.getString("style");
        if (style == null || "fill".equals(style)) {
            paint.setStyle(Paint.Style.FILL);
        } else if ("stroke".equals(style)) {
            paint.setStyle(Paint.Style.STROKE);
        } else if ("fillAndStroke".equals(style)) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        } else {
            throw new IllegalArgumentException("unknown paint style: " + style);
        }
        paint.setStrokeWidth((float) map.getDouble("strokeWidth"));
        return paint;
    }
}
