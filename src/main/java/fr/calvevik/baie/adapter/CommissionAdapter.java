/*
 * Shows a list of Commission entries in a list widget, one CommissionItemView per row, with no
 * filtering. The list given to the constructor or to bindData is used directly as the displayed
 * data.
 */
package fr.calvevik.baie.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import fr.calvevik.baie.models.Commission;
import fr.calvevik.baie.view.CommissionItemView;

import java.util.ArrayList;

public class CommissionAdapter extends BaseAdapter {

    private ArrayList<Commission> listCommission = new ArrayList<>();
    private Context _context;

    public CommissionAdapter(Context context, ArrayList<Commission> _listCommision) {
        this._context = context;
        this.listCommission = _listCommision;
    }

    public void bindData(ArrayList<Commission> listCommission)
    {
        // No observer is notified here, so the list view refreshes only when the caller triggers
        // it.
        this.listCommission = listCommission;
    }
    @Override
    public int getCount() {
        // There is no null check: the list from the constructor or bindData must not be null, or
        // this call throws.
        return this.listCommission.size();
    }

    @Override
    public Commission getItem(int position) {
        return this.listCommission.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CommissionItemView commissionView;

        if (convertView == null) {
            commissionView = new CommissionItemView(_context);
        } else {
            // Only one row type exists, so any recycled view is a CommissionItemView.
            commissionView = (CommissionItemView) convertView;
        }

        commissionView.bind(getItem(position));

        return commissionView;
    }
}
