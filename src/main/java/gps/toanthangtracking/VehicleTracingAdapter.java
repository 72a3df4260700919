/*
 * Binds a list of VehicleItem to rows built from item_vehicletracking. getCount and getItem read
 * the list directly. getView reuses a recycled row when one is given, looks up its text views and
 * fills them from the item at that position. The TextView fields are overwritten on every getView
 * call, so they only hold the row bound last.
 */
package gps.toanthangtracking;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class VehicleTracingAdapter extends BaseAdapter {
    /**
     * The constructor and setListData keep the caller's list itself, so changes to it reach the
     * rows once notifyDataSetChanged is called.
     */
    ArrayList<VehicleItem> listData;

    LayoutInflater inflater;
    TextView txtCph;
    TextView txtLastDateTime;
    TextView txtStatusStr;
    ImageView imgDetail;
    TextView txtAddress;
    TextView txtQuangduongtrongngay;
    public ArrayList<VehicleItem> getListData() {
        return listData;
    }

    public void setListData(ArrayList<VehicleItem> listData) {
        this.listData = listData;
    }
    public VehicleTracingAdapter(ArrayList<VehicleItem> listData,Context context) {
        this.listData=listData;
        this.inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }



    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public VehicleItem getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {

            convertView = inflater.inflate(gps.toanthangtracking.R.layout.item_vehicletracking, null);
        }

        // Views are looked up on each call, including for recycled rows, since no holder is
        // cached.
        txtCph = (TextView) convertView.findViewById(R.id.txtCph);
        txtLastDateTime = (TextView) convertView.findViewById(R.id.txtLastDateTime);
        txtStatusStr = (TextView) convertView.findViewById(R.id.txtStatusStr);
        txtAddress = (TextView)convertView.findViewById(R.id.txtAddress);
        txtQuangduongtrongngay = (TextView)convertView.findViewById(R.id.txtQuangDuong);

        VehicleItem vi = this.getItem(position);
        int IsExpired = vi.getExpired();
        String StatusStr = vi.getVehStatusApp();
        txtCph.setText(vi.getCph().toString());
        txtLastDateTime.setText(vi.getLastDateTime());
        if(IsExpired == 1) // Neu xe hết hạn
        {
            txtStatusStr.setTextColor(Color.RED);
        }
        else
        {
            txtStatusStr.setTextColor(Color.BLACK);
        }

        txtStatusStr.setText(StatusStr);
        txtQuangduongtrongngay.setText(vi.getRunMile());
        // The address line is the onl_Address string, a space, then the item's address.
        txtAddress.setText(convertView.getResources().getString(R.string.onl_Address) + " " + vi.getAddress().toString());

        return convertView;
    }
    private View.OnClickListener detail_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

}
