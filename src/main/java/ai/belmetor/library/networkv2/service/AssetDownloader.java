/*
 * Downloads an asset's URL into the asset's own file on the calling thread, then reports the asset
 * back through the caller's callbacks. getInstance lazily creates one shared instance that holds
 * its own NetworkManager. downloadFile builds a GET request with createDownloadRequest and wraps
 * the caller's callbacks in an adapter that casts raw results, logs them and passes them on.
 */
package ai.belmetor.library.networkv2.service;

import ai.belmetor.library.model.AssetEntity;
import ai.belmetor.library.networkv2.NetworkManager;
import ai.belmetor.library.networkv2.RequestResponse;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.util.BelmetorSDKLogger;

import java.io.File;

public class AssetDownloader {

    private static AssetDownloader instance;

    private final NetworkManager networkManager;

    //region Singleton
    public static AssetDownloader getInstance() {
        if (instance == null) {
            instance = new AssetDownloader();
        }

        return instance;
    }

    private AssetDownloader() {
        networkManager = new NetworkManager();
    }
    //endregion

    public void downloadFile(AssetEntity asset, final Request.Callbacks callbacks) {
        // If either the asset or the callbacks is null, the method returns without sending a
        // request and without calling back.
        if (asset != null) {
            if (callbacks != null) {
                BelmetorSDKLogger.d("SDK-Core", "Downloading file request");
                Request request = createDownloadRequest(asset);
                // The adapter's Object overrides cast the raw result to RequestResponse or
                // Throwable and route it to the typed overloads below. The value 3 is passed to
                // NetworkManager unchanged.
                networkManager.doRequestOnSameThread(3, request, new Request.Callbacks() {
                    @Override
                    public void onSucceeded(Object response) {
                        onSucceeded((RequestResponse) response);
                    }

                    @Override
                    public void onFailed(Object error) {
                        onFailed((Throwable) error);
                    }

                    public void onSucceeded(RequestResponse response) {
                        // On success the caller gets back the original asset, not the response. A
                        // null response produces no callback at all.
                        if (response != null) {
                            BelmetorSDKLogger.d("SDK-Core", "downloadFile request onNext, "
                                    + "Response code: " + response.getResponseCode());
                            BelmetorSDKLogger.v("SDK-Core", "Response body: " + response.getResponseBody());
                            callbacks.onSucceeded(asset);
                        }
                    }

                    public void onFailed(Throwable error) {
                        BelmetorSDKLogger.e("SDK-Core", "downloadFile request got error: " + error.getMessage());
                        callbacks.onFailed(error);
                    }
                });
            }

        }
    }

    /**
     * The URL and target file both come from the asset. The request has no UUID and has default
     * parameters disabled, so nothing else is added to it.
     */
    Request createDownloadRequest(AssetEntity assetEntity) {
        String url = assetEntity.getUrl();
        File file = assetEntity.getFile();

        return new Request.Builder()
                .url(url)
                .method("GET")
                .fileToDownload(file)
                .hasUuid(false)
                .disableDefaultParameters(true)
                .build();
    }
}
