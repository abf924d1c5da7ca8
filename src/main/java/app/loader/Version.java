package app.loader;

/**
 * A dotted numeric version such as "1.2.10", compared part by part; a missing part counts as 0,
 * and so does a part without leading digits (null or "" is version 0).
 */
public final class Version {

    private final int[] parts;

    private Version(int[] parts) {
        this.parts = parts;
    }

    public static Version parse(String text) {
        String[] items = text == null ? new String[0] : text.trim().split("\\.");
        int[] parts = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            try {
                parts[i] = Integer.parseInt(items[i].replaceAll("\\D.*", ""));
            } catch (NumberFormatException e) {
                parts[i] = 0;
            }
        }
        return new Version(parts);
    }

    private int compareTo(Version other) {
        for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
            int a = i < parts.length ? parts[i] : 0;
            int b = i < other.parts.length ? other.parts[i] : 0;
            if (a != b) {
                return Integer.compare(a, b);
            }
        }
        return 0;
    }

    public boolean isGreaterThan(Version other) {
        return compareTo(other) > 0;
    }

    public boolean isAtLeast(Version other) {
        return compareTo(other) >= 0;
    }
}
