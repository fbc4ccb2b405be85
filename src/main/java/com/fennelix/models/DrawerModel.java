/*
 * Holds two int values for one drawer entry; the constructor takes the text value before the icon
 * value.
 */
package com.fennelix.models;

public class DrawerModel {

    private int iconResource;
    private int drawerText;

    public int getIconResource() {
        return iconResource;
    }

    public int getDrawerText() {
        return drawerText;
    }

    public DrawerModel(int drawerText, int iconResource) {
        this.drawerText = drawerText;
        this.iconResource = iconResource;
    }

}
