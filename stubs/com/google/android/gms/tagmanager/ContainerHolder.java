/*
 * Stand-in for Google Tag Manager's ContainerHolder (Play services, which no registry serves): holds
 * the latest container and tells its listener when a refresh brings a new one.
 */
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;

public interface ContainerHolder extends Result {

    interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }

    Container getContainer();

    void setContainerAvailableListener(ContainerAvailableListener listener);

    /**
     * Loads the published container again; the listener hears of it when there is one.
     */
    void refresh();
}
