/*
 * Adapter that shows each address as a row with name, phone and a full address line, reading
 * straight from the list passed in. The list is stored as given, not copied, so changes to it
 * appear after notifyDataSetChanged.
 */
package com.elrera.bbbsp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrera.bbbsp.R;
import com.elrera.bbbsp.Response.AddressBean;

import java.util.List;

/**
 * List adapter for picking a shipping address: name, phone and the full address on each row. The
 * tap is handled by the list's item click listener.
 */
public class ChooseAddressListAdapter extends BaseAdapter {
    /**
     * Package-private and built from the constructor's context; it inflates each new row.
     */
    LayoutInflater mInflater = null;
    private List<AddressBean> addressList;

    public ChooseAddressListAdapter(Context context, List<AddressBean> list) {
        // getCount and getItem use this list directly, so callers pass an empty list when there
        // are no addresses.
        this.addressList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public Object getItem(int position) {
        return addressList.get(position);
    }

    @Override
    public int getCount() {
        return addressList.size();
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row keeps its ViewHolder in the tag, so findViewById runs only once for each
        // inflated row.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_choose_address_list, null);
            viewHolder.mAddressTv = (TextView) convertView.findViewById(R.id.address_content);
            viewHolder.mNameTv = (TextView) convertView.findViewById(R.id.name);
            viewHolder.mPhoneTv = (TextView) convertView.findViewById(R.id.phone);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The full address is the four parts joined with no separator, as in AddressListAdapter.
        viewHolder.mAddressTv.setText(addressList.get(position).provinceName + addressList.get(position).cityName +
                addressList.get(position).areaName + addressList.get(position).address);
        viewHolder.mNameTv.setText(addressList.get(position).name);
        viewHolder.mPhoneTv.setText(addressList.get(position).mobile);
        return convertView;
    }

    /**
     * Holds the three text views of one row, found once when the row is inflated.
     */
    class ViewHolder {
        private TextView mAddressTv;
        private TextView mNameTv;
        private TextView mPhoneTv;
    }
}
