/*
 * Directory for one launch, named by launchId under the hub directory, with fixed subfolders for
 * the two log stores.
 */
package ai.belmetor.library.datahub

import ai.belmetor.library.internal.filestore.Directory

internal class HubSubdirectory(parent: HubDirectory, private val launchId: String) :
    Directory(parent, launchId) {
    fun ibgLogsDirectory() = Directory(this, "ibg-logs")

    fun networkLogsDirectory() = Directory(this, "network-logs")
}
