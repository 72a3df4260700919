/*
 * Shows one summary row per ReportTotal_Entity. Each row has a heading built from its date and
 * time range, followed by seven value fields copied from the entity's getters as text. The list
 * view recycles rows, but each bind looks up the child TextViews again and stores them in adapter
 * fields. setListData replaces the list without notifying the list view.
 */
package gps.toanthangtracking.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gps.toanthangtracking.Entity.ReportTotal_Entity;
import gps.toanthangtracking.R;

import java.util.ArrayList;

public class ReportTotal_Adapter  extends BaseAdapter {
    private ArrayList<ReportTotal_Entity> listData;
    LayoutInflater inflater;
    /**
     * Overwritten by every getView call; they describe only the row bound last.
     */
    TextView tvdate, tvquangduong, tvnhienlieutieuhao, tvquatocdo, tvdungdo, tvbattatmay, tvbattatdieuhoa, tvdongmocua;

    public ReportTotal_Adapter(ArrayList<ReportTotal_Entity> listData, Context context) {
        this.listData = listData;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ArrayList<ReportTotal_Entity> getListData() {
        return this.listData;
    }
    public void setListData(ArrayList<ReportTotal_Entity> listData) {
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public ReportTotal_Entity getItem(int position) {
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
            vi = inflater.inflate(R.layout.reporttotal_item, null);

        // Lookups run on each bind because no holder is cached in the row's tag.
        tvdate=(TextView)vi.findViewById(R.id.tvdate_reporttotal);
        // The field tvquangduong is bound to layout id tvsubtotal_reporttotal; the names differ,
        // so trace by id when changing the layout.
        tvquangduong=(TextView)vi.findViewById(R.id.tvsubtotal_reporttotal);
        tvnhienlieutieuhao=(TextView)vi.findViewById(R.id.tvnhienlieutieuhoa_reporttotal);
        tvquatocdo=(TextView)vi.findViewById(R.id.tvquatocdo_reporttotal);
        tvdungdo=(TextView)vi.findViewById(R.id.tvdungdo_reporttotal);
        tvbattatmay=(TextView)vi.findViewById(R.id.tvbattatmay_reporttotal);
        tvbattatdieuhoa=(TextView)vi.findViewById(R.id.tvbattatdieuhoa_reporttotal);
        tvdongmocua=(TextView)vi.findViewById(R.id.tvdongmocua_reporttotal);

        ReportTotal_Entity data = getItem(position);

        // Heading format: a date D with from time F and to time T gives "D (F - T)".
        tvdate.setText(data.getDate() + " (" + data.getFromdatetime() + " - " + data.getTodatetime() + ")");
        // Each value is assigned as is, without formatting or units, so the getters decide the
        // exact text shown.
        tvquangduong.setText(data.getQuangduong());
        tvnhienlieutieuhao.setText(data.getNhienlieutieuhao());
        tvquatocdo.setText(data.getQuatocdo());
        tvdungdo.setText(data.getDungdo());
        tvbattatmay.setText(data.getBattatmay());
        tvbattatdieuhoa.setText(data.getBattatdieuhoa());
        tvdongmocua.setText(data.getDongmocua());

        return vi;
    }
}
