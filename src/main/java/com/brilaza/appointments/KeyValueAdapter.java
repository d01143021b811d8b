/*
 * Fills the rows of an appointment detail list from key/value pairs. Each row shows the key and
 * the value, with "N/A" when the value is empty, and rows alternate two background colors by
 * position. Recycled row views are reused when the list offers them.
 */
package com.brilaza.appointments;

import android.content.Context;
import android.os.Build;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brilaza.R;

import java.util.ArrayList;

public class KeyValueAdapter extends ArrayAdapter<Pair<String, String>> {
    public KeyValueAdapter(Context context, ArrayList<Pair<String, String>> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Pair<String, String> item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_appointment_detail, parent, false);
        }

        int rowEvenColor;
        int rowOddColor;
        // From Android M the colors are read through Context.getColor; older versions use
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rowEvenColor = convertView.getContext().getColor(R.color.rowEven);
            rowOddColor = convertView.getContext().getColor(R.color.rowOdd);
        } else {
            rowEvenColor = convertView.getResources().getColor(R.color.rowEven);
            rowOddColor = convertView.getResources().getColor(R.color.rowOdd);
        }

        // Odd positions use the odd color, so row 0 gets the even color and row 1 the odd one.
        int bgColor = position % 2 == 1 ? rowOddColor : rowEvenColor;
        convertView.setBackgroundColor(bgColor);

        TextView key = (TextView) convertView.findViewById(R.id.key);
        TextView value = (TextView) convertView.findViewById(R.id.value);

        key.setText(item.first);
        value.setText(item.second.isEmpty() ? "N/A" : item.second);
        return convertView;
    }
}
