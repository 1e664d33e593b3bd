package ru3ch.common;

/**
 * Static slot for the last loaded Tag Manager container; null until one is set.
 */
public class ContainerHolder {
    private static com.google.android.gms.b.b container;

    public static com.google.android.gms.b.b getContainer() {
        return container;
    }
    static void setContainer(com.google.android.gms.b.b c) {
        container = c;
    }
}
