/*
 * Builds remote-control hint bars as Android views in code, with no layout XML. createHintLayout
 * fills a bar with label and icon children chosen by file extension, and createMessageLayout fills
 * it with one line of text. Both start from createContainer, which returns a horizontal
 * LinearLayout with FrameLayout layout params, so the result belongs inside a FrameLayout parent.
 * Every size goes through toPx, which reads one static scale shared by all calls, so setScale
 * should run before any bar is built.
 */
package dradelor.sdk.support.file.browse.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dradelor.sdk.support.file.browse.R;

/**
 * 遥控器操作提示条构建工具类
 *
 * 使用方式:
 * LinearLayout hintLayout = KeyHintBuilder.createHintLayout(context, "xlsx");
 * overlay.addView(hintLayout);
 *
 * LinearLayout msgLayout = KeyHintBuilder.createMessageLayout(context, message);
 * overlay.addView(msgLayout);
 */
public class KeyHintBuilder {

    /**
     * The default of 1.0 treats dp values as raw pixels until setScale is called, and a change
     * affects only views built afterwards.
     */
    private static float scale = 1.0f;

    /** 设置DP→PX缩放因子 */
    public static void setScale(float density) {
        // No range check is made, so a density of 0 turns every size into 0 px.
        scale = density;
    }

    private static int toPx(int dp) {
        // The cast truncates, so with scale 1.5, toPx(25) gives 37.5 and returns 37.
        return (int) (dp * scale);
    }

    // ── 工厂方法 ──

    private static GradientDrawable createBackground() {
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        // An alpha of 0x7F makes the black roughly half opaque, so content behind the bar stays
        // visible.
        bg.setColor(Color.argb(0x7F, 0x00, 0x00, 0x00));
        bg.setCornerRadius(toPx(38));
        return bg;
    }

    private static ImageView createIcon(Context context, int drawableId, int marginLeft) {
        ImageView icon = new ImageView(context);
        // Icons are a fixed 30x30 dp whatever the drawable's own size.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(toPx(30), toPx(30));
        // Only a left margin is set, so spacing exists just between a child and the one before it.
        lp.setMargins(toPx(marginLeft), 0, 0, 0);
        icon.setLayoutParams(lp);
        icon.setImageResource(drawableId);
        return icon;
    }

    private static TextView createLabel(Context context, String text, int paddingLeft) {
        TextView tv = new TextView(context);
        tv.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Left padding, not margin, gives the gap before the text; 0 starts a group and 40
        // separates groups.
        tv.setPadding(toPx(paddingLeft), 0, 0, 0);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        // The one-argument setTextSize uses sp, so text follows the user's font setting, not
        // scale.
        tv.setTextSize(16);
        return tv;
    }

    private static LinearLayout createContainer(Context context) {
        LinearLayout layout = new LinearLayout(context);
        // gravity and bottomMargin only take effect when the parent is a FrameLayout.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // By default the bar sits bottom-centred, 50 dp above the parent's bottom edge.
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.bottomMargin = toPx(50);
        layout.setLayoutParams(lp);
        layout.setPadding(toPx(30), toPx(10), toPx(30), toPx(10));
        // Vertical centring lines up the 30 dp icons with the text baseline row.
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackground(createBackground());
        return layout;
    }

    /**
     * 创建中央消息提示条
     */
    public static LinearLayout createMessageLayout(Context context, String message) {
        // Gravity is then switched to CENTER, but the inherited 50 dp bottomMargin remains, and
        // FrameLayout subtracts it when centring vertically, which lifts the bar above true
        // centre.
        LinearLayout layout = createContainer(context);
        ((FrameLayout.LayoutParams) layout.getLayoutParams()).gravity = Gravity.CENTER;
        layout.addView(createLabel(context, message, 0));
        return layout;
    }

    /**
     * 根据文件类型创建操作提示条
     */
    public static LinearLayout createHintLayout(Context context, String extension) {
        LinearLayout layout = createContainer(context);
        // Matching is case-sensitive and a null extension throws NullPointerException. An
        // unmatched value such as "PDF" or "csv" returns a bar with only background and padding.
        switch (extension) {
            case "xlsx":
            case "xls":
                addXlsHints(layout, context);
                break;
            case "doc":
            case "docx":
            case "pdf":
                addDocHints(layout, context);
                break;
            case "ppt":
            case "pptx":
                addPptHints(layout, context);
                break;
            case "txt":
                addTxtHints(layout, context);
                break;
        }
        return layout;
    }

    // ── 按类型添加操作提示 ──

    private static void addXlsHints(LinearLayout l, Context ctx) {
        // Children are appended left to right: a zoom group with the OK icon, then a move group
        // with all four arrows.
        l.addView(createLabel(ctx, "按", 0));
        l.addView(createIcon(ctx, R.drawable.ic_ok, 10));
        l.addView(createLabel(ctx, "键进行缩放", 10));
        l.addView(createLabel(ctx, "按", 40));
        l.addView(createIcon(ctx, R.drawable.ic_arrow_circle_up, 10));
        l.addView(createIcon(ctx, R.drawable.ic_arrow_circle_down, 10));
        l.addView(createIcon(ctx, R.drawable.ic_arrow_circle_left, 10));
        l.addView(createIcon(ctx, R.drawable.ic_arrow_circle_right, 10));
        l.addView(createLabel(ctx, "键进行移动", 10));
    }

    /**
     * Same as the spreadsheet hints except that only the up and down arrows appear in the move
     * group.
     */
    private static void addDocHints(LinearLayout l, Context ctx) {
        l.addView(createLabel(ctx, "按", 0));
        l.addView(createIcon(ctx, R.drawable.ic_ok, 10));
        l.addView(createLabel(ctx, "键进行缩放", 10));
        l.addView(createLabel(ctx, "按", 40));
        l.addView(createIcon(ctx, R.drawable.ic_arrow_circle_up, 10));
        l.addView(createIcon(ctx, R.drawable.ic_arrow_circle_down, 10));
        l.addView(createLabel(ctx, "键进行移动", 10));
    }

    private static void addPptHints(LinearLayout l, Context ctx) {
        l.addView(createLabel(ctx, "按", 0));
        // The menu icon stands for the key that toggles scroll and page mode, in place of the OK
        // zoom hint.
        l.addView(createIcon(ctx, R.drawable.ic_menu, 10));
        l.addView(createLabel(ctx, "键切换【滚动/翻页】模式", 10));
        l.addView(createLabel(ctx, "按", 40));
        l.addView(createIcon(ctx, R.drawable.ic_arrow_circle_up, 10));
        l.addView(createIcon(ctx, R.drawable.ic_arrow_circle_down, 10));
        l.addView(createLabel(ctx, "键进行移动", 10));
    }

    private static void addTxtHints(LinearLayout l, Context ctx) {
        // Text files get only the move group, so its first label uses padding 0, not 40.
        l.addView(createLabel(ctx, "按", 0));
        l.addView(createIcon(ctx, R.drawable.ic_arrow_circle_up, 10));
        l.addView(createIcon(ctx, R.drawable.ic_arrow_circle_down, 10));
        l.addView(createLabel(ctx, "键进行移动", 10));
    }
}
