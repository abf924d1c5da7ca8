// Stand-in for the Hippy JS engine: the registry of view controllers a render tree uses.
package com.tencent.mtt.hippy.uimanager;

public class ControllerManager {
}
