/*
 * Describes one on-screen notice (main and secondary text, icon, tag, duration and detail lines)
 * as public fields, with setters that return the same instance so options chain after
 * construction; it starts visible and not manually dismissible.
 */
package notice;

import java.util.ArrayList;
import java.util.List;

public final class Notice {
    /**
     * 图标
     */
    public String icon;
    /**
     * 主文案
     */
    public String text;
    /**
     * 副文案
     */
    public String subtitle;
    /**
     * 时长
     */
    public float duration;
    /**
     * 控制展示
     */
    public boolean visible = true;
    /**
     * 信息项
     */
    public List<String> lines;
    /**
     * 标签
     */
    public String tag;
    /**
     * 能否手动关闭，默认不可手动关闭
     */
    public boolean cancelable;

    /**
     * Wraps the single line in a new one-element list, so lines is non-null here even when line is
     * null (the list then holds one null).
     */
    public Notice(String text, float duration, String line) {
        this.text = text;
        this.duration = duration;
        this.lines = new ArrayList<String>(1);
        this.lines.add(line);

    }

    /**
     * Keeps the caller's list reference as given, so later changes to that list show in this
     * notice; null is accepted.
     */
    public Notice(String text, float duration, List<String> lines) {
        this.text = text;
        this.duration = duration;
        this.lines = lines;
    }

    public Notice setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    public Notice setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public Notice setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public Notice setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public Notice setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

}
