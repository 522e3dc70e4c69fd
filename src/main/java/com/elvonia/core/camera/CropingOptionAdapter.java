/*
 * Adapts a list of ShortcutItem objects for list widgets, inflating the croping_selector layout
 * per row and filling its icon and label, reusing recycled row views when given.
 */
package com.elvonia.core.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvonia.core.LayoutRes;
import com.elvonia.core.ResourceIds;

import app.shortcut.ShortcutItem;

import java.util.ArrayList;

public class CropingOptionAdapter extends ArrayAdapter {
    /**
     * The same list handed to the superclass; its elements are read as ShortcutItem, so other
     * element types would fail on the cast.
     */
    private ArrayList<ShortcutItem> items;
    private LayoutInflater inflater;

    public CropingOptionAdapter( Context context, ArrayList options) {
        super(context, LayoutRes.croping_selector, options);
        this.items = options;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled view is passed in.
        if(convertView == null) convertView = inflater.inflate(LayoutRes.croping_selector, null);
        ShortcutItem item = items.get(position);
        if(item != null) {

            ((ImageView) convertView.findViewById(ResourceIds.img_icon)).setImageDrawable(item.icon);
            ((TextView) convertView.findViewById(ResourceIds.txt_name)).setText(item.label);
            return (convertView);

        }
        // A null entry at this position yields a null view.
        return (null);
    }

}
