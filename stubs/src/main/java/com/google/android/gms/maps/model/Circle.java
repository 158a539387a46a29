// Stand-in for Play services Maps' Circle: a circle kept by the GoogleMap stand-in.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Circle {

    private final CircleOptions options;
    private final Collection<Circle> owner;

    /** Made by the GoogleMap stand-in; remove() takes the circle out of owner. */
    public Circle(CircleOptions options, Collection<Circle> owner) {
        this.options = options;
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }
}
