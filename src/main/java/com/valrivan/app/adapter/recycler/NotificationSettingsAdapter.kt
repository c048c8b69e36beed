/*
 * Adapter for a fixed two-row list: row 0 is push and row 1 is email, each with a label and a
 * checkbox. The two flags are public mutable properties that the owner sets before asking for a
 * redraw. Binding only copies them onto the checkboxes. Clicks on a row's container are not
 * handled here; each is published as the row view through one shared subject, which the owner
 * subscribes to and maps back to a position.
 */
package com.valrivan.app.adapter.recycler

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView

import com.valrivan.app.R
import com.valrivan.app.view.textView.FeedbackTextView
import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class NotificationSettingsAdapter(var pushSelected: Boolean, var emailSelected: Boolean) : RecyclerView.Adapter<NotificationSettingsAdapter.NotificationSettingViewHolder>() {
    /**
     * One subject serves all rows; each row's stream only calls onNext on it, so it keeps running
     * after any row stream ends.
     */
    private val mItemClickSubject: PublishSubject<View>

    val itemClickSubject: Observable<View>
        get() = mItemClickSubject

    init {
        mItemClickSubject = PublishSubject.create()
    }

    /**
     * takeUntil watches the parent viewGroup, not the row, so a row's click stream ends when the
     * whole list detaches rather than when that row is recycled.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): NotificationSettingViewHolder {
        val view = LayoutInflater
                .from(viewGroup.context)
                .inflate(R.layout.list_item_notification_settings, viewGroup, false)

        // Emit the item view so the listener can resolve its adapter position. Only the clicks are
        // forwarded, so a detach ends this row's stream without completing the shared subject.
        RxView
                .clicks(view.findViewById<RelativeLayout>(R.id.list_item_notification_settings_container))
                .takeUntil(RxView.detaches(viewGroup))
                .map { view }
                .subscribe { mItemClickSubject.onNext(it) }

        return NotificationSettingViewHolder(view)
    }

    /**
     * Positions other than 0 and 1 bind nothing; with getItemCount fixed at 2 none occur. The
     * labels are literal strings.
     */
    override fun onBindViewHolder(viewHolder: NotificationSettingViewHolder, position: Int) {
        when (position) {
            PUSH_POSITION -> viewHolder.bind("Push Notifications", pushSelected)
            EMAIL_POSITION -> viewHolder.bind("Email Notifications", emailSelected)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Defers to the default, so both rows share one view type and one layout.
        return super.getItemViewType(position)
    }

    override fun getItemCount(): Int {
        // Must stay in step with the two position constants, since only those positions are bound.
        return 2
    }

    class NotificationSettingViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Looks up both views on every bind instead of caching them in the holder.
         */
        fun bind(text: String, selected: Boolean) {
            val nameView = itemView.findViewById<FeedbackTextView>(R.id.list_item_notification_settings_name)
            nameView.text = text

            val checkBox = itemView.findViewById<AppCompatCheckBox>(R.id.list_item_notification_settings_checkbox)
            checkBox.isChecked = selected
        }
    }

    companion object {
        const val TAG = "NotificationSettingsAdapter"
        /**
         * Row indices the activity also uses to decide which flag a click toggles.
         */
        const val PUSH_POSITION = 0
        const val EMAIL_POSITION = 1
    }
}
