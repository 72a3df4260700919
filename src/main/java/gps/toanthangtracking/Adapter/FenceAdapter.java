/*
 * Binds a list of Fence_Entity records to list rows, each showing the entry's name with an edit
 * icon and a delete icon. Both icons carry the entry's fence ID as their view tag and use click
 * listeners supplied by the caller, so one listener per action serves every row and reads the tag
 * to learn which fence was clicked. Rows are inflated once and then reused, with a ViewHolder
 * stored in the row's tag to skip repeated view lookups.
 */
package gps.toanthangtracking.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gps.toanthangtracking.Entity.Fence_Entity;
import gps.toanthangtracking.R;

import java.util.ArrayList;

public class FenceAdapter extends ArrayAdapter {
    /**
     * The same list is handed to ArrayAdapter's constructor; getCount and getItem read it
     * directly, so changes to it show after the list view is notified.
     */
    private ArrayList<Fence_Entity> dataSet;
    Context mContext;
    View.OnClickListener edit_listener;
    View.OnClickListener del_listener;

    /**
     * Caches a row's child views so that binding a recycled row needs no findViewById calls.
     */
    private static class ViewHolder {
        TextView txtName;
        ImageView imgEdit;
        ImageView imgDelete;
    }

    public FenceAdapter(ArrayList<Fence_Entity> data, Context context, View.OnClickListener edit_listener, View.OnClickListener del_listener) {
        super(context, R.layout.fence_item, data);
        this.dataSet = data;
        this.mContext = context;
        this.edit_listener = edit_listener;
        this.del_listener = del_listener;
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public Fence_Entity getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated against parent with attachToRoot false, so the row gets the parent's layout
            // params while the list view itself attaches it.
            convertView = inflater.inflate(R.layout.fence_item, parent, false);
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            viewHolder.imgEdit = (ImageView) convertView.findViewById(R.id.img_edit);
            viewHolder.imgDelete = (ImageView) convertView.findViewById(R.id.img_delete);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Text, tags and listeners are set on every bind, since a reused row may still carry
        // another fence's ID from its earlier position.
        Fence_Entity item = getItem(position);
        viewHolder.txtName.setText(item.getName());
        viewHolder.imgEdit.setTag(item.getFenceID());
        viewHolder.imgEdit.setOnClickListener(edit_listener);
        viewHolder.imgDelete.setTag(item.getFenceID());
        viewHolder.imgDelete.setOnClickListener(del_listener);

        convertView.setTag(viewHolder);
        return convertView;
    }
}
