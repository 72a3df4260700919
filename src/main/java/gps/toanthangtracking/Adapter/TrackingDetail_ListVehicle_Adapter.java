/*
 * Lists vehicles with their plate, a status text coloured by expiry, and a running or stopped car
 * icon, and filters the list by search text. The filter reads a copy of the shared
 * Common.lsVehicle, not this adapter's own list. It publishes its result into
 * Common.listVehicle_adapter and then notifies this adapter. Filtering therefore changes what this
 * adapter shows only when Common.listVehicle_adapter refers to this same adapter. Row child views
 * are looked up on every bind.
 */
package gps.toanthangtracking.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import gps.toanthangtracking.Common;
import gps.toanthangtracking.R;
import gps.toanthangtracking.VehicleItem;

import java.util.ArrayList;

public class TrackingDetail_ListVehicle_Adapter extends BaseAdapter implements Filterable {
    private ArrayList<VehicleItem> listData;
    LayoutInflater inflater;
    TextView txtCph, txtStatus;
    ImageView imgCar;
    /**
     * One filter per adapter; getFilter returns this same instance on every call.
     */
    private ItemFilter mFilter = new ItemFilter();

    public TrackingDetail_ListVehicle_Adapter(ArrayList<VehicleItem> listData, Context context) {
        this.listData = listData;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ArrayList<VehicleItem> getListData() {
        return this.listData;
    }
    public void setListData(ArrayList<VehicleItem> listData) {
        this.listData = listData;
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;

        if (convertView == null)
            vi = inflater.inflate(R.layout.trackingdetail_listvehicle_item, null);

        txtCph = (TextView) vi.findViewById(R.id.tvcar_cph_detail);
        txtStatus = (TextView) vi.findViewById(R.id.tvcar_status_detail);
        imgCar = (ImageView)vi.findViewById(R.id.imgcar_detail);

        VehicleItem data = getItem(position);

        // isRun equal to 1 shows car_run; 0 or any other value shows car_stop.
        int isRun = data.getIsRun();
        int expired = data.getExpired();
        String statusApp = data.getVehStatusApp();

        // getCph() must be non-null, since toString() is called on it.
        txtCph.setText(data.getCph().toString());

        // Red when expired is 1, black for any other value.
        if (expired == 1)
            txtStatus.setTextColor(Color.RED);
        else
            txtStatus.setTextColor(Color.BLACK);

        txtStatus.setText(statusApp);
        if (isRun == 1)
            imgCar.setImageResource(R.drawable.car_run);
        else
            imgCar.setImageResource(R.drawable.car_stop);

        return vi;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {

            Filter.FilterResults results = new Filter.FilterResults();

            // Lower-cased and trimmed, so typing "  AB " searches for "ab". The constraint must be
            // non-null because toString() is called on it.
            String filterString = constraint.toString().toLowerCase().trim();
            // With empty text, results keeps null values and a count of 0, which publishResults
            // turns into the full vehicle list.
            if (TextUtils.isEmpty(filterString)) {
                //no filter apply
            }
            else {
                ArrayList<VehicleItem> filteredList = new ArrayList<>();
                // Filter runs performFiltering on a worker thread. The loop goes over a shallow
                // clone, so changes to Common.lsVehicle during the loop do not disturb the
                // iteration.
                for (VehicleItem s : (ArrayList<VehicleItem>) Common.lsVehicle.clone()) {
                    // Matches a substring anywhere in getCph_Search, ignoring case. For example,
                    // "ab" matches a plate search text of "XABY".
                    if (s.getCph_Search().toLowerCase().contains(filterString)) {
                        filteredList.add(s);
                    }
                }

                results.values = filteredList;
                results.count = filteredList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {

            // The constraint is normalised again so that publishResults can tell empty search text
            // from text that matched nothing.
            String filterString = constraint.toString().toLowerCase().trim();

            // Matches show the filtered list. Text with no match shows an empty list. Empty text
            // shows Common.lsVehicle itself rather than a copy.
            if (results != null && results.count > 0) {
                Common.listVehicle_adapter.setListData((ArrayList<VehicleItem>)results.values);
            }
            else if (filterString.length() > 0) {
                Common.listVehicle_adapter.setListData(new ArrayList<VehicleItem>());
            }
            else {
                Common.listVehicle_adapter.setListData(Common.lsVehicle);
            }


            // Notifies this adapter, whichever adapter setListData was called on above.
            notifyDataSetChanged();
        }
    }
}
