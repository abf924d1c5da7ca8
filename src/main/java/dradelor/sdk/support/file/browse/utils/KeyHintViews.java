/*
 * Builds translucent rounded hint bars that show which remote keys zoom, move or switch modes for
 * each file type. Each bar is a horizontal LinearLayout of white text labels and 30-unit icons.
 * Every size passes through dp(), which multiplies by the shared static scale, so setScale must be
 * called before building for it to take effect. Each bar carries FrameLayout parameters that
 * anchor it near the bottom centre, so it is meant for a FrameLayout parent; buildCenteredLabel
 * reuses the same container but recentres it.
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

import dradelor.sdk.support.file.browse.DrawableIds;

public class KeyHintViews {
    /**
     * Shared by every caller; views already built keep the sizes computed when they were made.
     */
    private static float scale = 1.0f;

    /**
     * The cast truncates toward zero: with scale 1.5, dp(38) gives 57; with scale 1.33, dp(30)
     * gives 39.
     */
    private static int dp(int dp) {
        return (int)(dp * scale);
    }

    private static GradientDrawable createBackground() {
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        // Black at alpha 127 of 255, about half transparent, so the document stays visible behind
        // the bar.
        bg.setColor(Color.argb(127, 0, 0, 0));
        bg.setCornerRadius(dp(38));
        return bg;
    }

    /**
     * Only a left margin is set, which spaces the icon from the view before it in the row.
     */
    private static ImageView createIcon(Context context, int iconRes, int marginLeftDp) {
        ImageView icon = new ImageView(context);
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(dp(30), dp(30));
        iconLp.setMargins(dp(marginLeftDp), 0, 0, 0);
        icon.setLayoutParams(iconLp);
        icon.setImageResource(iconRes);
        return icon;
    }

    private static TextView createLabel(Context context, String text, int marginLeftDp) {
        TextView label = new TextView(context);
        label.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The left gap is padding inside the label rather than a margin, so it adds to the label's
        // wrapped width.
        label.setPadding(dp(marginLeftDp), 0, 0, 0);
        label.setText(text);
        label.setTextColor(Color.WHITE);
        // setTextSize reads this value as scaled pixels, so the factor stacks with system font
        // scaling; scale 1.5 passes 24.
        label.setTextSize(dp(16));
        return label;
    }

    /**
     * LinearLayout is horizontal by default, so children line up left to right in the order they
     * are added.
     */
    private static LinearLayout createContainer(Context context) {
        LinearLayout layout = new LinearLayout(context);

        FrameLayout.LayoutParams freshLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Inside a FrameLayout this centres the bar horizontally, 50 scaled units above the bottom
        // edge.
        freshLp.gravity = Gravity.BOTTOM | Gravity.CENTER;
        freshLp.bottomMargin = dp(50);
        layout.setLayoutParams(freshLp);

        layout.setPadding(dp(30), dp(10), dp(30), dp(10));
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackground(createBackground());

        return layout;
    }

    /**
     * fileType is matched case-sensitively. An unlisted type returns an empty bar that has only
     * its background and padding, and a null type throws NullPointerException from the string
     * switch.
     */
    public static LinearLayout buildHintForType(Context context, String fileType) {
        LinearLayout box = createContainer(context);

        switch (fileType) {
            case "txt":
                addTxtHints(box, context);
                break;
            // PDF files share the Word hint set.
            case "pdf":
            case "doc":
            case "docx":
                addDocHints(box, context);
                break;
            case "ppt":
            case "pptx":
                addPptHints(box, context);
                break;
            case "xls":
            case "xlsx":
                addXlsHints(box, context);
                break;
        }

        return box;
    }

    /**
     * The label has no left padding, so its text sits directly inside the container's 30-unit side
     * padding.
     */
    public static LinearLayout buildCenteredLabel(Context context, String text) {
        LinearLayout box = createContainer(context);

        // The cast holds because createContainer has just set FrameLayout parameters. Changing
        // gravity on that same object takes effect without calling setLayoutParams again.
        FrameLayout.LayoutParams freshLp = (FrameLayout.LayoutParams)box.getLayoutParams();
        freshLp.gravity = Gravity.CENTER;

        box.addView(createLabel(context, text, 0));
        return box;
    }

    /**
     * Spreadsheets show all four arrows in the move group, where the document hints show only up
     * and down.
     */
    private static void addXlsHints(LinearLayout box, Context context) {
        box.addView(createLabel(context, "按", 0));
        box.addView(createIcon(context, DrawableIds.ic_ok, 10));
        box.addView(createLabel(context, "键进行缩放", 10));
        // The 40-unit padding separates the second instruction group from the first.
        box.addView(createLabel(context, "按", 40));
        box.addView(createIcon(context, DrawableIds.ic_arrow_circle_up, 10));
        box.addView(createIcon(context, DrawableIds.ic_arrow_circle_down, 10));
        box.addView(createIcon(context, DrawableIds.ic_arrow_circle_left, 10));
        box.addView(createIcon(context, DrawableIds.ic_arrow_circle_right, 10));
        box.addView(createLabel(context, "键进行移动", 10));
    }

    private static void addDocHints(LinearLayout box, Context context) {
        box.addView(createLabel(context, "按", 0));
        box.addView(createIcon(context, DrawableIds.ic_ok, 10));
        box.addView(createLabel(context, "键进行缩放", 10));
        box.addView(createLabel(context, "按", 40));
        box.addView(createIcon(context, DrawableIds.ic_arrow_circle_up, 10));
        box.addView(createIcon(context, DrawableIds.ic_arrow_circle_down, 10));
        box.addView(createLabel(context, "键进行移动", 10));
    }

    /**
     * Presentations show the menu key instead of OK, labelled as the scroll/page mode switch.
     */
    private static void addPptHints(LinearLayout box, Context context) {
        box.addView(createLabel(context, "按", 0));
        box.addView(createIcon(context, DrawableIds.ic_menu, 10));
        box.addView(createLabel(context, "键切换【滚动/翻页】模式", 10));

        box.addView(createLabel(context, "按", 40));
        box.addView(createIcon(context, DrawableIds.ic_arrow_circle_up, 10));
        box.addView(createIcon(context, DrawableIds.ic_arrow_circle_down, 10));
        box.addView(createLabel(context, "键进行移动", 10));
    }

    /**
     * Text files get only the move group, with no zoom key.
     */
    private static void addTxtHints(LinearLayout box, Context context) {
        box.addView(createLabel(context, "按", 0));
        box.addView(createIcon(context, DrawableIds.ic_arrow_circle_up, 10));
        box.addView(createIcon(context, DrawableIds.ic_arrow_circle_down, 10));
        box.addView(createLabel(context, "键进行移动", 10));
    }

    /**
     * Affects only views built afterwards; a scale of 0 makes every dp() size 0.
     */
    public static void setScale(float s) {
        scale = s;
    }
}
