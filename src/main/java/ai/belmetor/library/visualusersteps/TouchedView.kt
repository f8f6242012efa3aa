package ai.belmetor.library.visualusersteps

/**
 * What a touch landed on, as a repro step shows it: the view's label and its icon.
 */
class TouchedView() {
    var prominentLabel: String? = null
    var iconName: String? = null

    constructor(touchedView: TouchedView) : this() {
        prominentLabel = touchedView.prominentLabel
        iconName = touchedView.iconName
    }
}
