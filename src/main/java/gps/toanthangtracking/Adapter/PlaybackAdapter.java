/*
 * Lists playback files, each row with a checkbox, a display name and a download icon. The icon's
 * tag holds the file's Filename, and one click listener from the caller serves every row, reading
 * that tag to learn which file to fetch. Rows are reused through a ViewHolder kept in the row's
 * tag.
 */
package gps.toanthangtracking.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import gps.toanthangtracking.Entity.FileList;
import gps.toanthangtracking.R;

import java.util.ArrayList;

public class PlaybackAdapter extends ArrayAdapter {
    /**
     * The same list is passed to ArrayAdapter's constructor; getCount and getItem read from it.
     */
    private ArrayList<FileList> dataSet;
    Context mContext;
    View.OnClickListener listener;

    private static class ViewHolder {
        CheckBox checkBox;
        TextView txtFilename_Display;
        ImageView imgDownload;
    }

    public PlaybackAdapter(ArrayList<FileList> data, Context context, View.OnClickListener listener) {
        super(context, R.layout.playback_item, data);
        this.dataSet = data;
        this.mContext = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public FileList getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.playback_item, parent, false);

            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            viewHolder.txtFilename_Display = (TextView) convertView.findViewById(R.id.txtFilename_Display);
            viewHolder.imgDownload = (ImageView) convertView.findViewById(R.id.img_download);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        FileList item = getItem(position);

        // The check state is set from the item on every bind, because a recycled row would
        // otherwise keep the previous file's state.
        viewHolder.checkBox.setChecked(item.checked);
        viewHolder.txtFilename_Display.setText(item.Filename_display);
        // The tag takes Filename, not the Filename_display text shown in the row, so the listener
        // gets the name the file is stored under.
        viewHolder.imgDownload.setTag(item.Filename);
        viewHolder.imgDownload.setOnClickListener(listener);

        convertView.setTag(viewHolder);
        return convertView;
    }
}
