package ai.belmetor.bug.view.reporting

/**
 * Called when a mandatory consent is checked or unchecked.
 */
typealias ConsentStateListener = () -> Unit
