/*
 * Lists vehicles with their expiry date and status message, one row per VehicleExpire, and draws
 * the first row in bold and every other row in normal weight. The list view recycles row views,
 * but each bind looks up the child views again and stores them in adapter fields. setListData only
 * replaces the list; nothing here notifies the list view.
 */
package gps.toanthangtracking.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gps.toanthangtracking.Entity.VehicleExpire;
import gps.toanthangtracking.R;

import java.util.ArrayList;

public class ListVehicle_Expire_Adapter  extends BaseAdapter {
    private ArrayList<VehicleExpire> listData;
    LayoutInflater inflater;
    /**
     * Overwritten on each getView call, so they always refer to the row that was bound last.
     */
    TextView txtCph, txtDateExpire, txtStatus;

    public ListVehicle_Expire_Adapter(ArrayList<VehicleExpire> listData, Context context) {
        this.listData = listData;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ArrayList<VehicleExpire> getListData() {
        return listData;
    }

    public void setListData(ArrayList<VehicleExpire> listData) {
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public VehicleExpire getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        if (convertView == null)
            vi = inflater.inflate(R.layout.listvehicle_expire_item, null);

        txtCph = (TextView) vi.findViewById(R.id.tvcph_vehexp);
        txtDateExpire = (TextView) vi.findViewById(R.id.tvdateexp_vehexp);
        txtStatus = (TextView) vi.findViewById(R.id.tvstatus_vehexp);

        VehicleExpire data = getItem(position);

        // getCph() must be non-null, since toString() is called on it.
        txtCph.setText(data.getCph().toString());
        txtDateExpire.setText(data.getExpireDate());
        txtStatus.setText(data.getMessage());

        // Both branches set all three typefaces because rows are recycled. For example, if row 0
        // scrolls off and its view is reused at position 12, it goes back to DEFAULT instead of
        // staying bold.
        if (position == 0) {
            txtCph.setTypeface(Typeface.DEFAULT_BOLD);
            txtDateExpire.setTypeface(Typeface.DEFAULT_BOLD);
            txtStatus.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            txtCph.setTypeface(Typeface.DEFAULT);
            txtDateExpire.setTypeface(Typeface.DEFAULT);
            txtStatus.setTypeface(Typeface.DEFAULT);
        }

        return vi;
    }
}
