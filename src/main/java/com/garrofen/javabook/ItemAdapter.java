/*
 * Feeds a list of LessonItem objects to a ListView and picks a row layout per item: a title-only
 * row when importance is 9, otherwise a numbered row with a faded background. The adapter keeps
 * the list reference it is given and reads from it on every call.
 */
package com.garrofen.javabook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class ItemAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List items;
    private Context context;

    public ItemAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The count comes straight from the list, so positions 0 to size-1 are valid for getItem.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; XqqActivity builds a new adapter for each filter, so ids
        // are only meaningful within one adapter.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every element must be a LessonItem, or this cast throws ClassCastException.
        LessonItem item = (LessonItem) getItem(position);
        // importance is an Integer, so comparing it with 9 unboxes it and a null importance would
        // throw NullPointerException.
        if (item.getImportance() == 9) {
            // A fresh row is inflated on every call, whether or not convertView holds a view.
            convertView = inflater.inflate(R.layout.item_title_llist, null);
            TextView titleView = convertView.findViewById(R.id.xx_title);
            titleView.setText(item.getTitle());
        } else {
            convertView = inflater.inflate(R.layout.item_xx_list, null);
            LinearLayout rowBackground = convertView.findViewById(R.id.xq_list_bg);
            // Alpha 50 out of 255 leaves the row background mostly transparent.
            rowBackground.getBackground().setAlpha(50);

            TextView number = convertView.findViewById(R.id.xq_number);
            // Appending "" turns the Integer into text; loadItems numbers every non-header row, so
            // 3 becomes "3".
            number.setText(item.getNumber() + "");

            TextView text = convertView.findViewById(R.id.xq_text);
            text.setText(item.getTitle());
        }

        return convertView;
    }
}
