/*
 * Uploads SDK log files with one request per file and reports each uploaded file's path through
 * shared callbacks. uploadDiskLogs lists the on-disk log directory and gets the singleton with
 * callbacks that delete uploaded files and log failures. It then calls uploadLogs with platform
 * "android" plus the SDK version and app token from SettingsManager.
 */
package ai.belmetor.library.networkv2.service.synclogs;

import ai.belmetor.library.internal.storage.DiskUtils;
import ai.belmetor.library.networkv2.NetworkManager;
import ai.belmetor.library.networkv2.RequestResponse;
import ai.belmetor.library.networkv2.request.Request;
import ai.belmetor.library.networkv2.service.base.BaseService;
import ai.belmetor.library.networkv2.service.base.ServiceConfig;
import ai.belmetor.library.settings.SettingsManager;
import ai.belmetor.library.util.BelmetorSDKLogger;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class SyncLogsUploader extends BaseService {

    private static SyncLogsUploader instance;
    private SyncLogsRequestFactory requestFactory;

    /**
     * The arguments only take effect on the first call. After that, the existing instance is
     * returned with its original manager, factory, callbacks and config.
     */
    public static synchronized SyncLogsUploader getInstance(NetworkManager networkManager, SyncLogsRequestFactory requestFactory, Request.Callbacks callbacks, ServiceConfig config) {
        if (instance == null) {
            instance = new SyncLogsUploader(networkManager, requestFactory, callbacks, config);
        }

        return instance;
    }

    /**
     * Uploads the SDK's disk log files; each file that went through is deleted.
     */
    public static void uploadDiskLogs(Context context) {
        File directory = DiskUtils.getInstabugLogDirectory("logs/", context, false);
        File[] files = directory == null ? null : directory.listFiles();
        // A missing or empty directory ends the call before any uploader or request is created.
        if (files == null || files.length == 0) return;
        SettingsManager settings = SettingsManager.getInstance();
        // Because the instance is kept, these deleting callbacks apply only if this is the first
        // getInstance call in the process.
        getInstance(new NetworkManager(), new SyncLogsRequestFactory(), new Request.Callbacks<String, Throwable>() {
            @Override
            public void onSucceeded(String logPath) {
                // The path comes from the request's FileToUpload, which the factory filled with
                // the absolute path, so this removes the file that was just uploaded.
                new File(logPath).delete();
            }

            @Override
            public void onFailed(Throwable error) {
                BelmetorSDKLogger.e("BELMETOR-Core", "Uploading the SDK logs failed", error);
            }
        }, new ServiceConfig()).uploadLogs(Arrays.asList(files), "android", settings.getCurrentSDKVersion(), settings.getAppToken());
    }

    private SyncLogsUploader(NetworkManager networkManager, SyncLogsRequestFactory requestFactory, Request.Callbacks callbacks, ServiceConfig config) {
        super(networkManager, config, callbacks);
        this.requestFactory = requestFactory;
    }

    public void uploadLogs(List<File> logs, String platform, String version, String appToken) {
        // Each file gets its own request, and a failure on one file does not stop the loop from
        // sending the rest.
        for (File log : logs) {
            final Request request = requestFactory.createSyncLogsRequest(
                    log,
                    platform,
                    version,
                    appToken
            );

            getNetworkManager().doRequest("CORE", 2, request, new Request.Callbacks() {
                @Override
                public void onSucceeded(Object response) {
                    onSucceeded((RequestResponse) response);
                }

                @Override
                public void onFailed(Object error) {
                    onFailed((Throwable) error);
                }

                public void onSucceeded(RequestResponse response) {
                    // The path is read from the request captured for this iteration rather than
                    // from the response, which ties each success to its own file.
                    if (request.getFileToUpload() != null) {
                        String logPath = request.getFileToUpload().getFilePath();

                        // If the callbacks are null, the outcome is dropped instead of throwing.
                        if (getCallbacks() != null)
                            getCallbacks().onSucceeded(logPath);
                    }
                }

                public void onFailed(Throwable error) {
                    // Failures carry only the error, not the file path, so a failed file stays on
                    // disk for a later upload.
                    if (getCallbacks() != null) {
                        getCallbacks().onFailed(error);
                    }
                }
            });
        }
    }


}
