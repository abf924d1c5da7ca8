/*
 * Hands four view component classes to the SDK's shared component manager, one call per class;
 * register keeps no state of its own.
 */
package component;

import android.app.Application;

import dradelor.sdk.core.internal.EsComponentManager;
import dradelor.sdk.support.ad.component.ADPlayerComponent;
import dradelor.sdk.support.file.browse.ESFileBrowseViewComponent;
import dradelor.sdk.support.image.crop.ESCroppedImageViewComponent;
import dradelor.sdk.support.rippleview.ESRippleViewComponent;

/**
 * Registers with the SDK the view components that JS apps can place on their pages.
 */
public class ComponentRegistrar {

    public static void register(Application application) {
        // Classes are handed over in the order of these lines, and each call to register hands
        // every class to the manager again.
        EsComponentManager.get().registerComponent(ESCroppedImageViewComponent.class);
        EsComponentManager.get().registerComponent(ADPlayerComponent.class);
        EsComponentManager.get().registerComponent(ESRippleViewComponent.class);
        EsComponentManager.get().registerComponent(ESFileBrowseViewComponent.class);
    }
}
