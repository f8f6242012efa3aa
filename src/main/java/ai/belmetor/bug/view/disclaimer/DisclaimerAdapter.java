/*
 * Binds a list of Disclaimer items to rows that each hold a key TextView and a value TextView.
 * getView reuses recycled rows through a ViewHolder kept in the view tag. A clickable item shows
 * an underlined title and an empty value; any other item shows its title and body.
 */
package ai.belmetor.bug.view.disclaimer;

import ai.belmetor.bug.R;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class DisclaimerAdapter extends BaseAdapter {
    /**
     * Raw list kept by reference; getItem casts each element to Disclaimer, so any other element
     * type fails with ClassCastException when its row is shown.
     */
    private ArrayList items;
    private Context context;

    public DisclaimerAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public Disclaimer getItem(int position) {
        return (Disclaimer) items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        //Position is used as the Id
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        Disclaimer disclaimer = getItem(position);
        // Only a new row inflates the layout and looks up its TextViews; a recycled row takes them
        // from its tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.instabug_lyt_item_disclaimer, parent, false);
            holder.keyView = (TextView) view.findViewById(R.id.tvKey);
            holder.valueView = (TextView) view.findViewById(R.id.tvValue);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        CharSequence key = disclaimer.getTitle();

        // Reset on every bind so a recycled row never keeps the body of the item it showed before.
        String value = "";
        if (disclaimer.isClickable()) {
            SpannableString content = new SpannableString(key);
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            key = content;
        } else {
            // String.valueOf turns a null body into the text "null".
            value = String.valueOf(disclaimer.getBody());
        }
        // The null checks cover a layout that lacks one of the two ids.
        if (holder.keyView != null) {
            holder.keyView.setText(key);
        }
        if (holder.valueView != null) {
            holder.valueView.setText(value);
        }

        return view;
    }


    private static class ViewHolder {
        TextView keyView;
        TextView valueView;
    }
}
