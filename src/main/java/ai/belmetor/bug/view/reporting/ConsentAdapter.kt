/*
 * Feeds a fixed list of UserConsent items into a RecyclerView: each row is inflated from the
 * consent list item layout and handed to a ConsentViewHolder, which binds the item, the shared
 * state listener and the optional theme.
 */
package ai.belmetor.bug.view.reporting

import ai.belmetor.bug.R
import ai.belmetor.bug.userConsent.UserConsent
import ai.belmetor.library.model.BelmetorTheme

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class ConsentAdapter(
    private val items: List<UserConsent>,
    private val onCheckedStateChanged: ConsentStateListener,
    private val theme: BelmetorTheme?,
) : RecyclerView.Adapter<ConsentViewHolder>() {
    override fun onBindViewHolder(
        holder: ConsentViewHolder,
        position: Int,
    ) {
        holder.bind(items[position], onCheckedStateChanged, theme)
    }

    /**
     * The row is inflated without attaching it to the parent, because RecyclerView attaches rows
     * itself.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ConsentViewHolder =
        LayoutInflater.from(parent.context)
            .inflate(R.layout.ibg_bug_consent_list_item, parent, false)
            .let {
                ConsentViewHolder(it)
            }

    override fun getItemCount(): Int = items.size
}
