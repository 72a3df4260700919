/*
 * Binds a list of notification records to rows of an Android list widget. getCount and getItem
 * read straight from the held list. getView inflates the row layout once, caches its three text
 * views in a ViewHolder stored as the row's tag, and reuses that holder whenever the widget hands
 * back a recycled row. setListData swaps the backing list without calling notifyDataSetChanged, so
 * a caller that swaps it must trigger the refresh.
 */
package gps.toanthangtracking.Adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gps.toanthangtracking.Entity.NotificationCenter;
import gps.toanthangtracking.R;

import java.util.ArrayList;

/**
 * Adapter for the notification list. Each row shows the time, the title and the body of one
 * notification; the body is HTML, as in the pushed notification.
 */
public class NotificationCenter_Adapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so changes made by whoever passed the list in show up on the
     * next count or row bind.
     */
    private ArrayList<NotificationCenter> listData;
    LayoutInflater inflater;

    /**
     * Caches the row's text views so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        TextView tvTime;
        TextView tvTitle;
        TextView tvBody;
    }

    public NotificationCenter_Adapter(ArrayList<NotificationCenter> listData, Context context) {
        this.listData = listData;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ArrayList<NotificationCenter> getListData() {
        return this.listData;
    }

    public void setListData(ArrayList<NotificationCenter> listData) {
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public NotificationCenter getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so click listeners must go by position rather than id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available; otherwise the holder set as its
        // tag further down is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.notificationcenter_item, null);

            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvtime_notification);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvtitle_notification);
            viewHolder.tvBody = (TextView) convertView.findViewById(R.id.tvbody_notification);

            // Storing the holder on the view is what lets the else branch recover it when this row
            // comes back recycled.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        NotificationCenter data = getItem(position);

        viewHolder.tvTime.setText(data.getCreateDate());
        viewHolder.tvTitle.setText(data.getTitle());
        // The body is parsed as HTML so its markup renders as styled text instead of showing raw
        // tags.
        viewHolder.tvBody.setText(Html.fromHtml(data.getBody()));

        return convertView;
    }
}
