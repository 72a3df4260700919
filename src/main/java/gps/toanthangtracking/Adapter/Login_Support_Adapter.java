/*
 * Shows support contact entries, one per SupportInfo, each with a branch name, address, hotline,
 * email and technical support text. A field that is empty is hidden, so each row shows only the
 * fields its entry has. Child views are looked up again on every bind, and the TextViews are kept
 * in adapter fields that refer to the row bound last. setListData only swaps the list and leaves
 * notifying to the caller.
 */
package gps.toanthangtracking.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import gps.toanthangtracking.Entity.SupportInfo;
import gps.toanthangtracking.R;

import java.util.ArrayList;

public class Login_Support_Adapter  extends BaseAdapter {
    private ArrayList<SupportInfo> listData;
    LayoutInflater inflater;
    /**
     * Reassigned on each getView call; they hold the text views of the row bound most recently.
     */
    TextView tvTenChiNhanh, tvAddress, tvHotline, tvEmail, tvTechSupport;

    public Login_Support_Adapter(ArrayList<SupportInfo> listData, Context context) {
        this.listData = listData;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ArrayList<SupportInfo> getListData() { return this.listData; }
    public void setListData(ArrayList<SupportInfo> listData) { this.listData = listData; }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public SupportInfo getItem(int position) {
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
            vi = inflater.inflate(R.layout.login_suport_item, null);

        // The branch name hides its own TextView. The other four fields hide the LinearLayout
        // around their text, so anything else in that layout goes away with it.
        tvTenChiNhanh = (TextView) vi.findViewById(R.id.tvTenChiNhanh_Login);

        // For example, an entry whose email is empty but whose hotline is not shows llHotline and
        // hides llEmail.
        LinearLayout llAddress = (LinearLayout) vi.findViewById(R.id.llAddress_Login);
        tvAddress = (TextView) vi.findViewById(R.id.tvAddress_Login);

        LinearLayout llHotline = (LinearLayout) vi.findViewById(R.id.llHotline_Login);
        tvHotline = (TextView) vi.findViewById(R.id.tvHotline_Login);

        LinearLayout llEmail = (LinearLayout) vi.findViewById(R.id.llEmail_Login);
        tvEmail = (TextView) vi.findViewById(R.id.tvEmail_Login);

        LinearLayout llSupport = (LinearLayout) vi.findViewById(R.id.llSupport_Login);
        tvTechSupport = (TextView) vi.findViewById(R.id.tvTechSupport_Login);

        SupportInfo data = getItem(position);

        // Every getter here must return a non-null string, since length() is called on it. An
        // empty string hides the field; any other value shows it (a reused row may have hidden it).
        if (data.getTenChiNhanh().length() == 0) {
            tvTenChiNhanh.setVisibility(View.GONE);
        } else {
            tvTenChiNhanh.setVisibility(View.VISIBLE);
        }
        // Text is set even when the view is hidden, so a recycled row never keeps an earlier
        // entry's value behind a later VISIBLE.
        tvTenChiNhanh.setText(data.getTenChiNhanh());

        if (data.getAddress().length() == 0) {
            llAddress.setVisibility(View.GONE);
        } else {
            llAddress.setVisibility(View.VISIBLE);
        }
        tvAddress.setText(data.getAddress());

        if (data.getHotline().length() == 0) {
            llHotline.setVisibility(View.GONE);
        } else {
            llHotline.setVisibility(View.VISIBLE);
        }
        tvHotline.setText(data.getHotline());

        if (data.getEmail().length() == 0) {
            llEmail.setVisibility(View.GONE);
        } else {
            llEmail.setVisibility(View.VISIBLE);
        }
        tvEmail.setText(data.getEmail());

        if (data.getTechSupport().length() == 0) {
            llSupport.setVisibility(View.GONE);
        } else {
            llSupport.setVisibility(View.VISIBLE);
        }
        tvTechSupport.setText(data.getTechSupport());

        return vi;
    }
}
