// Stand-in for a Tag Manager container of Play services: only its id.
package com.google.android.gms.tagmanager;

public class Container {

    private final String containerId;

    Container(String containerId) {
        this.containerId = containerId;
    }
}
