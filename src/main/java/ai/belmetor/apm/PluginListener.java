/*
 * Callback interface that receives each ApmPlugin through onPlugin.
 */
package ai.belmetor.apm;

import ai.belmetor.apm.util.plugin.ApmPlugin;

interface PluginListener {

    void onPlugin(ApmPlugin plugin);
}
