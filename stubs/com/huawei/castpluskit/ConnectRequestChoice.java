// Stand-in for the Huawei Cast+ kit's ConnectRequestChoice (vendor SDK): the user's answer to a
// connect request, 0 reject, 1 allow once, 2 allow always.
package com.huawei.castpluskit;

public class ConnectRequestChoice {

    private final int choice;
    private final ProjectionDevice projectionDevice;

    public ConnectRequestChoice(int choice, ProjectionDevice projectionDevice) {
        this.choice = choice;
        this.projectionDevice = projectionDevice;
    }

    public int getChoice() {
        return choice;
    }

    public ProjectionDevice getProjectionDevice() {
        return projectionDevice;
    }
}
