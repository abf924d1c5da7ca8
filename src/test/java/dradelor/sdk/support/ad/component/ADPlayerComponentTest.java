package dradelor.sdk.support.ad.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.mtt.hippy.HippyEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import dradelor.sdk.support.args.EsArray;
import dradelor.sdk.support.args.EsMap;
import dradelor.sdk.support.player.manager.base.PlayerBaseView;

/** The ad player view, called as JS calls it; what it reports reaches JS as events. */
@RunWith(RobolectricTestRunner.class)
public class ADPlayerComponentTest {

    private final ADPlayerComponent component = new ADPlayerComponent();
    private final PlayerBaseView view = component.createView(RuntimeEnvironment.getApplication(), new EsMap());

    private List<String> call(String function, Object... args) {
        HippyEngine.get().clearRecords();
        EsArray params = new EsArray();
        for (Object arg : args) {
            params.pushObject(arg);
        }
        component.dispatchFunction(view, function, params, null);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> events = new ArrayList<>();
        for (HippyEngine.Record record : HippyEngine.get().getRecords()) {
            events.add(record.toString());
        }
        return events;
    }

    private List<String> play(int adType, String mediaId) {
        return call("play", "code-1", adType, mediaId, 1, "0.5", "0.5", 0, false, new EsArray(), false);
    }

    /** After init, an ad request goes to the ad service, and its answer (no ad here) reaches JS. */
    @Test
    public void initThenPlayAsksTheAdServiceAndReportsItsAnswer() {
        assertEquals("[event onPlayerStatusChanged {\"playerType\":\"AD\",\"status\":\"PLAYER_STATE_INITIALIZE_SUCCESS\",\"url\":null}]",
                call("init", "key", "name", "", false, false).toString());
        assertEquals("[event onPlayerError {\"playerType\":\"AD\",\"errorCode\":20001,\"errorMessage\":\"no ad\"}]",
                play(ADPlayerComponent.AD_POSITION_TYPE_LAUNCH, "").toString());
    }

    /** An unknown ad type, and a point ad without a media id, fail with 90000 before any request. */
    @Test
    public void badAdParametersFailWithoutARequest() {
        String paramError = "[event onPlayerError {\"playerType\":\"AD\",\"errorCode\":90000,\"errorMessage\":\"参数错误\"}]";
        assertEquals(paramError, play(9, "m-1").toString());
        assertEquals(paramError, play(ADPlayerComponent.AD_POSITION_TYPE_POINT, "").toString());
    }
}
