// Stand-in for the Tag Manager container holder of Play services: the loaded container and the
// status of the load.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Status;

public class ContainerHolder {

    private final Container container;
    private final Status status;

    ContainerHolder(Container container, Status status) {
        this.container = container;
        this.status = status;
    }

    public Container getContainer() {
        return container;
    }

    public Status getStatus() {
        return status;
    }
}
