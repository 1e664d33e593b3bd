/*
 * Keeps the last tag manager container holder in a static field that only this package can set; it
 * is null until set.
 */
package ru3ch.common;

public class ContainerHolder {
    private static com.google.android.gms.tagmanager.ContainerHolder container;

    public static com.google.android.gms.tagmanager.ContainerHolder getContainer() {
        return container;
    }
    static void setContainer(com.google.android.gms.tagmanager.ContainerHolder c) {
        container = c;
    }
}
