/*
 * Shows a list of address beans in rows, each with the full address, the name, the phone, a
 * default radio, an edit link and a delete link. The edit link opens AddAddressActivity for a
 * result, passing the row's fields as string extras. The delete link asks for confirmation in a
 * dialog and then calls the server. The radio asks the server to make that row the default. The
 * list is held by reference and changed in place: default flags are updated and deleted beans
 * removed, then notifyDataSetChanged rebinds the rows.
 */
package com.elrera.bbbsp.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrera.bbbsp.R;
import com.elrera.bbbsp.Response.AddressBean;
import com.elrera.bbbsp.Response.BaseObject;
import com.elrera.bbbsp.activity.AddAddressActivity;
import com.elrera.bbbsp.activity.AddressActivity;
import com.elrera.bbbsp.okHttpUtils.HttpCustomException;
import com.elrera.bbbsp.okHttpUtils.HttpManager;
import com.elrera.bbbsp.okHttpUtils.HttpRequest;
import com.elrera.bbbsp.untils.Until;
import com.elrera.bbbsp.view.NoDoubleClickListener;

import java.util.List;

public class AddressListAdapter extends BaseAdapter {
    /**
     * Built once from the context in the constructor and reused for every row that has to be
     * inflated.
     */
    LayoutInflater mInflater = null;
    private Context context;
    /**
     * Held by reference, not copied, so the flag changes and removals made here are seen by
     * whoever passed the list in.
     */
    private List<AddressBean> addressList;

    public AddressListAdapter(Context context, List<AddressBean> list) {
        this.context = context;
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
        // The id is just the position, so it shifts when a row before it is deleted.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A new row is inflated once and its child views are cached in a ViewHolder stored as the
        // tag; a recycled row gets its holder back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_address_list, null);
            viewHolder.mAddressTv = (TextView) convertView.findViewById(R.id.address_content);
            viewHolder.mNameTv = (TextView) convertView.findViewById(R.id.name);
            viewHolder.mPhoneTv = (TextView) convertView.findViewById(R.id.phone);
            viewHolder.mDefaultRadio = (RadioButton) convertView.findViewById(R.id.set_default_address);
            viewHolder.mDefaultCheckLayout = (RelativeLayout) convertView.findViewById(R.id.default_check_layout);
            viewHolder.mEditAddress = (LinearLayout) convertView.findViewById(R.id.edit_address);
            viewHolder.mDeleteAddress = (LinearLayout) convertView.findViewById(R.id.delete_address);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The four parts are joined with no separator, so province, city, area and street read as
        // one string.
        viewHolder.mAddressTv.setText(addressList.get(position).provinceName + addressList.get(position).cityName +
                addressList.get(position).areaName + addressList.get(position).address);
        viewHolder.mNameTv.setText(addressList.get(position).name);
        viewHolder.mPhoneTv.setText(addressList.get(position).mobile);
        // Only a flag of exactly 1 counts as default. The radio is set both ways because a
        // recycled row may still show the previous row's state.
        if (addressList.get(position).isDefault == 1) {
            viewHolder.mDefaultRadio.setChecked(true);
        } else {
            viewHolder.mDefaultRadio.setChecked(false);
        }
        // Listeners are set again on every bind, so a recycled row acts on its new position, which
        // each listener captures as final.
        viewHolder.mEditAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddAddressActivity.class);
                intent.putExtra("action", "update");
                intent.putExtra("name", addressList.get(position).name);
                intent.putExtra("mobile", addressList.get(position).mobile);
                // Numeric ids and the flag are sent through String.valueOf, so the editor receives
                // them as string extras.
                intent.putExtra("isDefault", String.valueOf(addressList.get(position).isDefault));
                intent.putExtra("addressId", String.valueOf(addressList.get(position).addressId));
                intent.putExtra("provinceId", String.valueOf(addressList.get(position).provinceId));
                intent.putExtra("provinceName", addressList.get(position).provinceName);
                intent.putExtra("cityId", String.valueOf(addressList.get(position).cityId));
                intent.putExtra("cityName", addressList.get(position).cityName);
                intent.putExtra("areaId", String.valueOf(addressList.get(position).areaId));
                intent.putExtra("areaName", addressList.get(position).areaName);
                intent.putExtra("address", addressList.get(position).address);
                ((Activity) context).startActivityForResult(intent, AddressActivity.TO_CHANGE_ADDRESS);
            }
        });
        viewHolder.mDeleteAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(position);
            }
        });
        viewHolder.mDefaultRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the tap is undone: a row that was not the default has its
                // flag cleared and its radio unchecked, while the default row keeps its mark.
                if (!Until.checkNet(context)) {
                    if (addressList.get(position).isDefault != 1) {
                        addressList.get(position).isDefault = 0;
                        viewHolder.mDefaultRadio.setChecked(false);
                    }
                    // Rebinding every row resets each radio from its bean's flag, so the tapped
                    // radio shows its old state again.
                    notifyDataSetChanged();
                } else {
                    // Tapping the row that is already default does nothing. Otherwise the flag is
                    // set to 1 locally before the request, and that 1 is the value sent to the
                    // server.
                    if (addressList.get(position).isDefault != 1) {
                        addressList.get(position).isDefault = 1;
                        setDefaultAddress(position);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Builds a confirmation dialog as wide as the screen and centred. It can be closed with back
     * but not by touching outside it. Only the OK button deletes the row, and it then closes the
     * dialog.
     */
    private void showDialog(final int index) {
        final Dialog bottomDialog = new Dialog(context, R.style.BottomDialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_address, null);
        bottomDialog.setContentView(contentView);
        bottomDialog.setCancelable(true);
        bottomDialog.setCanceledOnTouchOutside(false);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // The width is in pixels taken from the display metrics, so the dialog spans the full
        // screen width.
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.CENTER);
        bottomDialog.getWindow().setWindowAnimations(R.style.MenuDialog_Animation);

        TextView mCancelBtn = (TextView) contentView.findViewById(R.id.cancel);
        TextView mOkBtn = (TextView) contentView.findViewById(R.id.to_write);
        TextView mContent = (TextView) contentView.findViewById(R.id.dialog_content);
        mContent.setText("确定删除收货地址？");
        mOkBtn.setText("确定");
        mCancelBtn.setText("取消");
        bottomDialog.show();
        mCancelBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                bottomDialog.dismiss();
            }
        });

        mOkBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                deleteAddress(index);
                bottomDialog.dismiss();
            }
        });
    }

    private void setDefaultAddress(final int index) {
        // Credentials come from the "userInfo" preferences; a missing key gives an empty string,
        // which is still sent.
        SharedPreferences info = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String userId = info.getString("userId", "");
        String token = info.getString("token", "");
        // The bean, not the index, is kept for the answer, since the list may change meanwhile.
        final AddressBean address = addressList.get(index);
        HttpRequest.setDefaultAddress(userId, token,String.valueOf(address.addressId),
                String.valueOf(address.isDefault), new BaseObject(),
                new HttpManager.ResultCallback<BaseObject>() {
                    @Override
                    public void onError(HttpCustomException e) {
                        // On failure the early flag is undone, so the radio unchecks once the rows
                        // are rebound.
                        address.isDefault = 0;
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onResponse(BaseObject response) {
                        // On success every flag is cleared and then only this bean is set. For
                        // example, if row 0 was the default and row 2 is tapped, row 0 ends at 0
                        // and row 2 at 1.
                        for (int j = 0; j < addressList.size(); j++) {
                            addressList.get(j).isDefault = 0;
                        }
                        address.isDefault = 1;
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    /**
     * Deletes on the server. The row is removed from the local list only in onResponse, found by
     * its bean since the list may have changed meanwhile.
     */
    private void deleteAddress(final int index) {
        // Same credential lookup as setDefaultAddress, with empty strings when the keys are
        // missing.
        SharedPreferences info = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String userId = info.getString("userId", "");
        String token = info.getString("token", "");
        final AddressBean address = addressList.get(index);
        HttpRequest.deleteAddress(userId, token, String.valueOf(address.addressId),
                new BaseObject(), new HttpManager.ResultCallback<BaseObject>() {
                    @Override
                    public void onResponse(BaseObject response) {
                        addressList.remove(address);
                        notifyDataSetChanged();
                    }
                    @Override
                    public void onFinish() {
                    }
                });
    }

    /**
     * Caches one row's child views so a recycled row avoids repeated findViewById lookups.
     */
    class ViewHolder {
        private TextView mAddressTv;
        private TextView mNameTv;
        private TextView mPhoneTv;
        private RadioButton mDefaultRadio;
        private RelativeLayout mDefaultCheckLayout;
        private LinearLayout mEditAddress;
        private LinearLayout mDeleteAddress;
    }
}
