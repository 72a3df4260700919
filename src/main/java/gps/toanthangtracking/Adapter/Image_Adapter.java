/*
 * Shows camera images as list rows, each with its time, "Cam " followed by the camera id, and a
 * download icon. The icon's tag holds the image URL, and the caller's listener handles its clicks.
 * Each row starts a DownloadImageFromInternet task that loads the picture into the row's
 * ImageView. The ViewHolder remembers the URL and the task, so a recycled row can tell whether its
 * picture still matches its item. setListData only swaps the backing list, so the caller has to
 * call notifyDataSetChanged before the list view shows the new data.
 */
package gps.toanthangtracking.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gps.toanthangtracking.DownloadImageFromInternet;
import gps.toanthangtracking.Entity.Image_Entity;
import gps.toanthangtracking.R;

import java.util.ArrayList;

public class Image_Adapter  extends BaseAdapter {
    private ArrayList<Image_Entity> listData;
    LayoutInflater inflater;
    View.OnClickListener listener;

    private static class ViewHolder {
        ImageView img_camera;
        TextView tvTime;
        TextView tvCamID;
        ImageView imgDownload;
        /**
         * URL this row last started loading. It is null in a new holder, so the first bind of a
         * row always starts a download.
         */
        String url;
        /**
         * Task loading url into img_camera; kept so it can be cancelled when the row is reused for
         * a different image.
         */
        DownloadImageFromInternet task;
    }

    public Image_Adapter(ArrayList<Image_Entity> listData, Context context, View.OnClickListener listener) {
        this.listData = listData;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ArrayList<Image_Entity> getListData() {
        return listData;
    }

    public void setListData(ArrayList<Image_Entity> listData) {
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Image_Entity getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.camera_image_item, null);

            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvcamera_image_time);
            viewHolder.tvCamID = (TextView) convertView.findViewById(R.id.tvcamera_image_camid);
            viewHolder.img_camera = (ImageView)convertView.findViewById(R.id.img_camera);
            viewHolder.imgDownload = (ImageView)convertView.findViewById(R.id.img_download);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Image_Entity item = getItem(position);
        // getUrl() must return non-null, because url.equals(...) below is called on it;
        // viewHolder.url may be null.
        String url = item.getUrl();
        viewHolder.tvTime.setText(item.getTime());
        viewHolder.tvCamID.setText("Cam " + item.getCamid());
        // The download listener receives the URL through this tag, so the tag is reset on every
        // bind, even when the picture is kept.
        viewHolder.imgDownload.setTag(url);
        viewHolder.imgDownload.setOnClickListener(listener);

        // A row reused for another image (as when scrolling) cancels the download of its earlier
        // image and clears it; a row bound again to the same image keeps it.
        if (!url.equals(viewHolder.url)) {
            if (viewHolder.task != null) viewHolder.task.cancel(true);
            viewHolder.img_camera.setImageDrawable(null);
            viewHolder.url = url;
            viewHolder.task = new DownloadImageFromInternet(null, viewHolder.img_camera, false);
            viewHolder.task.execute(url);
        }

        convertView.setTag(viewHolder);
        return convertView;
    }


}
