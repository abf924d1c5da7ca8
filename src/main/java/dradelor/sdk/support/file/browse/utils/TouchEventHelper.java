/*
 * Turns key presses into synthetic touch gestures by building MotionEvents and dispatching them
 * straight to a view: a two-finger pinch for zoom and a one-finger drag for scrolling. Both
 * gestures are placed using the static screenWidth and screenHeight fields of
 * ESFileBrowseActivity. Each event carries a synthetic time that advances in fixed steps from a
 * single down time, and each obtained event is recycled after it is dispatched. Both methods run
 * synchronously on the calling thread.
 */
package dradelor.sdk.support.file.browse.utils;

import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import dradelor.sdk.support.file.browse.ESFileBrowseActivity;

public class TouchEventHelper {
    private static final String TAG = "TouchEventHelper";

    // 缩放模拟 zoom 的类型
    public static void simulatePinchZoom(View view, int zoomType) {
        Log.d(TAG, "simulatePinchZoom: zoomType is : " + zoomType);
        // The method sleeps 5 ms per move for 60 moves, so it blocks for at least 300 ms; the
        // synthetic event clock advances 10 ms per move regardless of those sleeps.
        long downTime = SystemClock.uptimeMillis();

        // The screen midpoint: 1920 x 1080 gives (960, 540), so the fingers start at (810, 390)
        // and (1110, 690), 300 px apart on each axis.
        float xMid = ESFileBrowseActivity.screenWidth / 2f;
        float yMid = ESFileBrowseActivity.screenHeight / 2f;

        // 手指间的初始间距 (300px)
        float fingerSpacing = 300f;

        // 起始点 (在中心点两侧)
        float startX1 = xMid - fingerSpacing / 2;
        float startY1 = yMid - fingerSpacing / 2;

        float startX2 = xMid + fingerSpacing / 2;
        float startY2 = yMid + fingerSpacing / 2;

        // 结束点 (根据缩放方向调整)
        float endX1, endY1; // 第一个指针的最终位置
        float endX2, endY2; // 第二个指针的最终位置

        // 根据缩放类型设置不同的起始和结束位置
        switch (zoomType) {
            case 0:
                // 放大 - 从内侧起点出发，扩大两点间距离
                endX1 = startX1 - 7;
                // The ends come from the unshifted starts, so in the example above the fingers end
                // at (803, 383) and (1116, 696).
                endY1 = startY1 - 7;
                endX2 = startX2 + 6;
                endY2 = startY2 + 6;
                // The starts move 50 px inward only after the ends are set, giving (860, 440) and
                // (1060, 640), so the spread grows from 200 to 313 px per axis. Doing this shift
                // first would move the ends too.
                startX1 += 50;
                startY1 += 50;
                startX2 -= 50;
                startY2 -= 50;
                break;

            // The starts stay 300 px apart and each end moves 50 px inward, shrinking the spread
            // to 200 px per axis.
            case 1:
                // 缩小 - 缩减两点间距离
                endX1 = startX1 + 50;
                endY1 = startY1 + 50;
                endX2 = startX2 - 50;
                endY2 = startY2 - 50;
                break;

            // Any other zoomType spreads the fingers from 300 to 400 px per axis.
            default:
                // 默认为放大 - 向外扩大两点间距离
                endX1 = startX1 - 50;
                endY1 = startY1 - 50;
                endX2 = startX2 + 50;
                endY2 = startY2 + 50;
                break;
        }

        // 存储事件时间
        long eventTime = downTime;

        try {
            // 1. 第一个手指按下事件
            MotionEvent downEvent1 = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN,
                    startX1, startY1, 0);
            // Only pointer 0 is down at this point; the second pointer joins 16 ms later.
            view.dispatchTouchEvent(downEvent1);
            downEvent1.recycle();

            // 2. 第二个手指按下事件
            eventTime += 16;

            // PointerCoords 数组包含两个手指坐标
            MotionEvent.PointerCoords[] pointerCoords2 = new MotionEvent.PointerCoords[2];
            MotionEvent.PointerProperties[] pointerProps2 = new MotionEvent.PointerProperties[2];

            // 第一个手指信息
            pointerProps2[0] = new MotionEvent.PointerProperties();
            pointerProps2[0].id = 0;
            pointerProps2[0].toolType = MotionEvent.TOOL_TYPE_FINGER;
            pointerCoords2[0] = new MotionEvent.PointerCoords();
            pointerCoords2[0].x = startX1;
            pointerCoords2[0].y = startY1;

            // 第二个手指信息
            pointerProps2[1] = new MotionEvent.PointerProperties();
            pointerProps2[1].id = 1;
            pointerProps2[1].toolType = MotionEvent.TOOL_TYPE_FINGER;
            pointerCoords2[1] = new MotionEvent.PointerCoords();
            pointerCoords2[1].x = startX2;
            pointerCoords2[1].y = startY2;

            // The action is ORed with pointer index 1, so pointer id 1 is the one going down. Both
            // pointers are listed, with ids 0 and 1 in the same order in every later event.
            MotionEvent secondDownEvent = MotionEvent.obtain(downTime, eventTime,
                    MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                    2, pointerProps2, pointerCoords2, 0, 0, 1, 1, 0, 0,
                    0, 0);
            view.dispatchTouchEvent(secondDownEvent);
            secondDownEvent.recycle();

            // 3. 分多步移动两个手指，模拟缩放动作
            int steps = 60;
            // 60 moves 10 ms apart span 600 ms of event time.
            long stepDuration = 10;

            for (int i = 1; i <= steps; i++) {
                // 计算缓动进度 - 使动画更加平滑自然
                float progress = (float) i / steps;
                // Ease-out cubic: at i = 30 the progress is 0.5 and the eased value 0.875. At i =
                // 60 it is exactly 1, so the last move lands on the end points that the up events
                // reuse.
                float easedProgress = (float) (1 - Math.pow(1 - progress, 3)); // 三次方缓出

                // 根据缓动进度计算当前位置
                float currentX2 = startX2 + (endX2 - startX2) * easedProgress;
                float currentY2 = startY2 + (endY2 - startY2) * easedProgress;

                // 第一个手指同步移动
                float currentX1 = startX1 + (endX1 - startX1) * easedProgress;
                float currentY1 = startY1 + (endY1 - startY1) * easedProgress;

                // 时间推进
                eventTime += stepDuration;

                // 准备指针坐标和属性
                MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
                MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];

                // 第一个手指
                props[0] = new MotionEvent.PointerProperties();
                props[0].id = 0;
                props[0].toolType = MotionEvent.TOOL_TYPE_FINGER;
                coords[0] = new MotionEvent.PointerCoords();
                coords[0].x = currentX1;
                coords[0].y = currentY1;

                // 第二个手指
                props[1] = new MotionEvent.PointerProperties();
                props[1].id = 1;
                props[1].toolType = MotionEvent.TOOL_TYPE_FINGER;
                coords[1] = new MotionEvent.PointerCoords();
                coords[1].x = currentX2;
                coords[1].y = currentY2;

                // 发送移动事件
                MotionEvent moveEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE,
                        2, props, coords, 0, 0, 1f, 1f,
                        0, 0, 0, 0);
                // Each move carries both pointers, which stay down throughout.
                view.dispatchTouchEvent(moveEvent);
                moveEvent.recycle();

                // 每次移动之间稍作停顿
                SystemClock.sleep(5);
            }

            // 4. 最终释放第二个手指
            eventTime += stepDuration;
            MotionEvent.PointerCoords[] upCoords = new MotionEvent.PointerCoords[2];
            MotionEvent.PointerProperties[] upProps = new MotionEvent.PointerProperties[2];

            // 第一个手指
            upProps[0] = new MotionEvent.PointerProperties();
            upProps[0].id = 0;
            upProps[0].toolType = MotionEvent.TOOL_TYPE_FINGER;
            upCoords[0] = new MotionEvent.PointerCoords();
            upCoords[0].x = endX1;
            upCoords[0].y = endY1;

            // 第二个手指
            upProps[1] = new MotionEvent.PointerProperties();
            upProps[1].id = 1;
            upProps[1].toolType = MotionEvent.TOOL_TYPE_FINGER;
            upCoords[1] = new MotionEvent.PointerCoords();
            upCoords[1].x = endX2;
            upCoords[1].y = endY2;

            // 第二个手指抬起事件
            MotionEvent secondUpEvent = MotionEvent.obtain(downTime, eventTime,
                    MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                    2, upProps, upCoords, 0, 0, 1, 1, 0, 0,
                    0, 0);
            // Pointer 1 lifts first while pointer 0 stays down, closing the two-finger phase
            // before the final ACTION_UP.
            view.dispatchTouchEvent(secondUpEvent);
            secondUpEvent.recycle();

            // 释放第一个手指
            eventTime += 16;
            // The last finger lifts 16 ms later at pointer 0's end point, ending the gesture.
            MotionEvent upEvent1 = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP,
                    endX1, endY1, 0);
            view.dispatchTouchEvent(upEvent1);
            upEvent1.recycle();
        } catch (Exception e) {
            // Any exception is logged and not rethrown, so the caller gets no signal and the
            // events after the failure are not sent.
            Log.e(TAG, "simulatePinchZoom error: " + e.getMessage(), e);
        }
    }

    // 滚动模拟 move
    public static void simulateScroll(View view, int keyCode, int scalePercent) {
        // Unlike the pinch, this method has no try/catch, so exceptions reach the caller. Nothing
        // sleeps, so all 82 events (1 down, 80 moves, 1 up) are dispatched back to back.
        Log.d(TAG, "simulateScroll: direction is : " + keyCode + "    ratio is : " + scalePercent);

        // 根据比例调整滚动距离
        int swipeCount = scalePercent > 0 ? scalePercent : 3;
        // scalePercent acts as a divisor of the screen height, not a percentage: 0 or a negative
        // value falls back to 3, and larger values give shorter drags.
        long startTime = SystemClock.uptimeMillis();

        // 起点坐标 (水平居中，垂直 70% 处)
        float midX = ESFileBrowseActivity.screenWidth / 2f;
        // Starting at 70% of the height leaves room below for downward drags; a height of 1080
        // gives a start y of 756.
        float midY = ESFileBrowseActivity.screenHeight * 0.7f;

        // 手指滑动的距离
        float frictionDistance = ESFileBrowseActivity.screenHeight / (float) swipeCount;

        // 起始和终止坐标
        float startX = midX, startY = midY;
        // The distance is screenHeight / swipeCount on both axes: 1080 / 4 = 270 px, so DPAD_UP
        // drags down to y 1026 and DPAD_DOWN drags up to 486.
        float endX = midX, endY = midY;

        // 根据按键确定滚动方向
        switch (keyCode) {
            // The finger moves opposite to the key: UP drags downward, DOWN upward, LEFT rightward
            // and RIGHT leftward. Any other key code leaves the end equal to the start, which
            // gives a drag of zero length.
            case KeyEvent.KEYCODE_DPAD_UP:
                endY = midY + frictionDistance;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                endY = midY - frictionDistance;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                endX = midX + frictionDistance;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                endX = midX - frictionDistance;
                break;
        }

        // 创建初始接触事件
        MotionEvent downEvent = MotionEvent.obtain(startTime, startTime, MotionEvent.ACTION_DOWN, startX, startY, 0);
        // downEvent is recycled only after the up event has been sent.
        view.dispatchTouchEvent(downEvent);

        // 创建并分发滑动事件
        long eventTime = startTime;
        // 80 moves 15 ms apart span 1200 ms of event time, and the up event follows 15 ms after
        // the last move.
        int moveSteps = 80;

        for (int i = 1; i <= moveSteps; i++) {
            // 计算缓动进度 (使用三次方缓动，开始快结束慢)
            float progress = (float) i / moveSteps;
            // The same ease-out cubic as the pinch, so the last move reaches the end point exactly
            // and the up event repeats it.
            float easedProgress = (float) (1 - Math.pow(1 - progress, 3));

            // 根据缓动进度计算当前位置
            float currentX = startX + (endX - startX) * easedProgress;
            float currentY = startY + (endY - startY) * easedProgress;

            eventTime += 15;
            MotionEvent moveEvent = MotionEvent.obtain(startTime, eventTime, MotionEvent.ACTION_MOVE, currentX, currentY, 0);
            view.dispatchTouchEvent(moveEvent);
            moveEvent.recycle();
        }

        // 创建结束滑动事件
        eventTime += 15;
        MotionEvent upEvent = MotionEvent.obtain(startTime, eventTime, MotionEvent.ACTION_UP, endX, endY, 0);
        view.dispatchTouchEvent(upEvent);

        // 回收事件对象
        downEvent.recycle();
        upEvent.recycle();
    }
}
