package component;

import android.app.Application;

import dradelor.sdk.core.internal.EsComponentManager;
import dradelor.sdk.support.image.crop.ESCroppedImageViewComponent;

/**
 * Registers with the SDK the view components that JS apps can place on their pages.
 */
public class ComponentRegistrar {

    public static void register(Application application) {
        EsComponentManager.get().registerComponent(ESCroppedImageViewComponent.class);
    }
}
