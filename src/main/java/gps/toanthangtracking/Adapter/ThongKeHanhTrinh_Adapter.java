/*
 * Shows one journey summary row per ThongKeHanhTrinh: its date, from time, to time, and the values
 * from getQuangduong and getNhienlieutieuhao, each in its own TextView. Child views are looked up
 * again on each bind and stored in adapter fields that refer to the row bound last. setListData
 * only swaps the list, so the caller must notify the list view.
 */
package gps.toanthangtracking.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gps.toanthangtracking.Entity.ThongKeHanhTrinh;
import gps.toanthangtracking.R;

import java.util.ArrayList;

public class ThongKeHanhTrinh_Adapter  extends BaseAdapter {
    private ArrayList<ThongKeHanhTrinh> listData;
    LayoutInflater inflater;
    /**
     * Reassigned by each getView call, so they always point into the most recently bound row.
     */
    TextView tvdate, tvfromdatetime, tvtodatetime, tvquangduong, tvnhienlieutieuhao;

    public ThongKeHanhTrinh_Adapter(ArrayList<ThongKeHanhTrinh> listData, Context context) {
        this.listData = listData;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ArrayList<ThongKeHanhTrinh> getListData() {
        return this.listData;
    }

    public void setListData(ArrayList<ThongKeHanhTrinh> listData) {
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public ThongKeHanhTrinh getItem(int position) {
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
            vi = inflater.inflate(R.layout.thongkehanhtrinh_item, null);

        // Lookups are repeated on every bind, reused rows included, because no holder is stored in
        // the row's tag.
        tvdate=(TextView)vi.findViewById(R.id.tvdate_tkht);
        tvfromdatetime=(TextView)vi.findViewById(R.id.tvfrom_tkht);
        tvtodatetime=(TextView)vi.findViewById(R.id.tvto_tkht);
        // The field tvquangduong is bound to layout id tvsubtotal_tkht; its name and the id
        // differ.
        tvquangduong=(TextView)vi.findViewById(R.id.tvsubtotal_tkht);
        tvnhienlieutieuhao=(TextView)vi.findViewById(R.id.tvnhienlieutieuhoa_tkht);

        ThongKeHanhTrinh data = getItem(position);

        // Unlike ReportTotal_Adapter, date, from and to go into three separate views instead of
        // one combined heading.
        tvdate.setText(data.getDate());
        tvfromdatetime.setText(data.getFromdatetime());
        tvtodatetime.setText(data.getTodatetime());
        tvquangduong.setText(data.getQuangduong());
        tvnhienlieutieuhao.setText(data.getNhienlieutieuhao());

        return vi;
    }
}
