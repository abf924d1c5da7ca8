/*
 * Checks the bottom hint bars that KeyHintBuilder builds for each file type, and its message box.
 * The helpers count ImageView children as key icons and collect TextView texts in order. The scale
 * is static, so each test resets it to 1 afterwards.
 */
package dradelor.sdk.support.file.browse.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyHintBuilderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void resetScale() {
        // Without this reset, the scale of 2 set in one test would carry into the next.
        KeyHintBuilder.setScale(1f);
    }

    private static int icons(LinearLayout bar) {
        int n = 0;
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof ImageView) n++;
        return n;
    }

    private static List<String> texts(LinearLayout bar) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (child instanceof TextView) list.add(((TextView) child).getText().toString());
        }
        return list;
    }

    @Test
    public void eachFileTypeGetsItsKeyHints() {
        // Icon counts differ by type: 5 for xls, 3 for pdf, 2 for txt.
        assertEquals(5, icons(KeyHintBuilder.createHintLayout(context, "xls")));
        assertEquals(3, icons(KeyHintBuilder.createHintLayout(context, "pdf")));
        assertEquals(2, icons(KeyHintBuilder.createHintLayout(context, "txt")));
        LinearLayout ppt = KeyHintBuilder.createHintLayout(context, "pptx");
        assertEquals(Arrays.asList("按", "键切换【滚动/翻页】模式", "按", "键进行移动"), texts(ppt));
        // Matching is case-sensitive: "XLSX" gets an empty bar.
        assertEquals(0, KeyHintBuilder.createHintLayout(context, "XLSX").getChildCount());
    }

    @Test
    public void barsAreScaledAndTheMessageSitsInTheCentre() {
        // At scale 2, the second child is 60 wide and the bar's bottom margin is 100.
        KeyHintBuilder.setScale(2f);
        LinearLayout bar = KeyHintBuilder.createHintLayout(context, "txt");
        assertEquals(60, bar.getChildAt(1).getLayoutParams().width);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                ((FrameLayout.LayoutParams) bar.getLayoutParams()).gravity);
        assertEquals(100, ((FrameLayout.LayoutParams) bar.getLayoutParams()).bottomMargin);

        LinearLayout message = KeyHintBuilder.createMessageLayout(context, "已是第一页");
        // The message layout is centred, while the bar sits at the bottom centre.
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) message.getLayoutParams()).gravity);
        assertEquals(Arrays.asList("已是第一页"), texts(message));
    }
}
