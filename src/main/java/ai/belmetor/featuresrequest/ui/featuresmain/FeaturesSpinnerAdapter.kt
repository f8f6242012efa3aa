/*
 * Adapts a list of text items to a spinner, using one layout for the closed item and another for
 * dropdown rows. Each dropdown row's radio button is checked only at the index last passed to
 * setSelectedIndex, so callers must update that index when the selection changes.
 */
package ai.belmetor.featuresrequest.ui.featuresmain

import ai.belmetor.featuresrequest.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.RadioButton
import android.widget.TextView

class FeaturesSpinnerAdapter(
    private val context: Context,
    private val itemLayoutId: Int,
    private val dropDownLayoutId: Int,
    private val items: ArrayList<CharSequence>
) : ArrayAdapter<CharSequence?>(context, itemLayoutId, items) {

    /**
     * Starts at 0, so the first row shows as checked until setSelectedIndex is called.
     */
    private var selectedIndex = 0

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return (convertView ?: LayoutInflater.from(context).inflate(dropDownLayoutId, parent, false))
            ?.apply {
                findViewById<RadioButton>(R.id.spinnerDropDownItemRadioButton)
                    ?.let {
                        it.text = items[position]
                        // Recycled rows are rebound here, so each row's checked state is reset on
                        // every bind.
                        it.isChecked = position == selectedIndex
                    }
            } ?: super.getView(position, null, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        (convertView ?: LayoutInflater.from(context).inflate(itemLayoutId, parent, false))?.let {
            it.findViewById<TextView>(R.id.spinnerItemTextView)?.text = items[position]
            it
        } ?: super.getView(position, null, parent)
}
