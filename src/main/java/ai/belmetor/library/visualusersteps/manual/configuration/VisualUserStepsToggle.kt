/*
 * A single read-write switch that turns visual user steps on or off.
 */
package ai.belmetor.library.visualusersteps.manual.configuration

interface VisualUserStepsToggle {
    var enabled: Boolean
}
