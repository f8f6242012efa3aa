/*
 * Holds a NetworkManager, a ServiceConfig and result callbacks, all fixed at construction.
 * Subclasses such as SyncLogsUploader send requests through getNetworkManager and report outcomes
 * through getCallbacks.
 */
package ai.belmetor.library.networkv2.service.base;

import ai.belmetor.library.networkv2.NetworkManager;
import ai.belmetor.library.networkv2.request.Request;

public abstract class BaseService {

    private final Request.Callbacks callbacks;

    private final NetworkManager networkManager;

    private final ServiceConfig config;

    protected BaseService(NetworkManager networkManager, ServiceConfig config, Request.Callbacks callbacks) {
        this.networkManager = networkManager;
        this.config = config;
        this.callbacks = callbacks;
    }

    public Request.Callbacks getCallbacks() {
        return callbacks;
    }

    public NetworkManager getNetworkManager() {
        return networkManager;
    }
}
