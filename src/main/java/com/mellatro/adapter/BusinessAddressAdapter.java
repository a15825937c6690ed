/*
 * An address-picker list adapter whose rows show a selection icon, "name,tel" and a joined address
 * line, and whose edit button opens the address editor. Its data is the shared
 * GlobalSettings.userAddressData list until notifyUpdateSelf swaps in another list.
 * setSelectedPosition picks the highlighted row, and noitifyDataChange toggles edit mode; both
 * redraw the list. Each edit button carries its row's UserAddress as a tag, and onClick reads it
 * back to fill the editor's Bundle.
 */
package com.mellatro.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.weldevel.R;

import com.soltazo.common.adapter.BaseListAdapter;
import com.mivatec.skin.BusinessEditOrAddUserAddressActivity;
import com.mivatec.skin.util.GlobalSettings;
import com.mivatec.skin.vo.UserAddress;

import java.util.ArrayList;

/**
 * 商家地址adapter
 */
public class BusinessAddressAdapter extends BaseListAdapter implements View.OnClickListener {
    /**
     * Holds the global list's reference, not a copy, so changes made to that list elsewhere show
     * up on the next redraw.
     */
    private ArrayList<UserAddress> list; //外部传递的地址data

    private Activity myContext;
    private LayoutInflater myInflater;


    /**
     * A value of -1 means no row has been picked yet, and getView then highlights rows by their
     * Is_Default flag.
     */
    private int selectedPosition = -1;
    /**
     * When true, getView shows the edit button on every row; when false, it removes the button
     * with GONE.
     */
    private boolean isBianji = false;

    public BusinessAddressAdapter(Activity myContext) {
        this.myContext = myContext;
        this.myInflater = LayoutInflater.from(myContext);
        this.list = GlobalSettings.userAddressData;
    }


    /**
     * Each row compares its own position with this value on redraw, so only one row shows the
     * selected icon.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void noitifyDataChange(boolean isBJ) {
        this.isBianji = isBJ;
        notifyDataSetChanged();
    }

    @Override
    public UserAddress getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the address's MOId as the row id, so the id does not depend on position.
        return list.get(position).MOId;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the row and caches its child views in a ViewHolder on first use; recycled rows
        // reuse the cached views.
        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.business_user_chose_address_list_item, null);
            holder = new ViewHolder();
            holder.is_select_address = (ImageView) convertView.findViewById(R.id.is_select_address);
            holder.user_address_info_item = (TextView) convertView.findViewById(R.id.user_address_info_item);
            holder.user_address_name_tel_item = (TextView) convertView.findViewById(R.id.user_address_name_tel_item);
            holder.is_bianji_address = (TextView) convertView.findViewById(R.id.is_bianji_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // One listener, the adapter itself, serves the buttons on all rows; onClick tells rows
        // apart by the tag set further down.
        holder.is_bianji_address.setOnClickListener(this);

        final UserAddress item = getItem(position);
        if (isBianji) {
            holder.is_bianji_address.setVisibility(View.VISIBLE);
        } else {
            holder.is_bianji_address.setVisibility(View.GONE);
        }
        // For example, with selectedPosition 2, only row 2 gets the selected drawable; the
        // Is_Default block below is then skipped for every row.
        if (selectedPosition == position) {
            holder.is_select_address.setImageResource(R.drawable.business_address_selected);
        } else {
            holder.is_select_address.setImageResource(R.drawable.business_address_select);
        }

        // This sets the same ImageView as the block above; when no row is selected, the icon shown
        // follows Is_Default.
        if (selectedPosition == -1 && item.Is_Default == 1) {
            holder.is_select_address.setImageResource(R.drawable.business_address_selected);
        } else if (selectedPosition == -1) {
            holder.is_select_address.setImageResource(R.drawable.business_address_select);
        }

        holder.user_address_name_tel_item.setText(item.Name + "," + item.Tel);

        // The parts are joined with no separator and empty or null parts are skipped, so Province
        // "A", City null, County "C", Address "D" gives "ACD".
        StringBuffer address = new StringBuffer();
        if (item.Province != null && !item.Province.isEmpty()) {
            address.append(item.Province);
        }
        if (item.City != null && !item.City.isEmpty()) {
            address.append(item.City);
        }
        if (item.County != null && !item.County.isEmpty()) {
            address.append(item.County);
        }
        if (item.Address != null && !item.Address.isEmpty()) {
            address.append(item.Address);
        }
        holder.user_address_info_item.setText(address);

        // This must be set on every bind, because a recycled row would otherwise still carry the
        // address of the row it last showed.
        holder.is_bianji_address.setTag(R.id.tag_obj_viewholder, item);

        UserAddress userItem = (UserAddress) holder.is_bianji_address.getTag(R.id.tag_obj_viewholder);
        return convertView;
    }

    /**
     * Replaces the list reference with the caller's list and redraws; selectedPosition is kept as
     * it is.
     */
    public void notifyUpdateSelf(ArrayList<UserAddress> res) {
        list = res;
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView is_select_address;
        TextView user_address_name_tel_item;
        TextView user_address_info_item;
        TextView is_bianji_address;
    }

    @Override
    public void onClick(View v) {
        // Only the edit button uses this listener.
        if (v.getId() == R.id.is_bianji_address) {
            final UserAddress address = (UserAddress) v.getTag(R.id.tag_obj_viewholder);
            // If the tag is missing or the address has no id, the click does nothing.
            if (address != null && address.id != null) {
                Intent intent = new Intent();
                intent.setClass(myContext, BusinessEditOrAddUserAddressActivity.class);
                // isAdd false opens the editor in edit mode; the fields go in a Bundle under the
                // extra "data", keyed in lower case.
                intent.putExtra("isAdd", false);
                Bundle bundle = new Bundle();
                bundle.putString("address", address.Address);
                bundle.putString("name", address.Name);
                bundle.putString("tel", address.Tel);
                bundle.putString("province", address.Province);
                bundle.putString("city", address.City);
                bundle.putString("county", address.County);
                bundle.putString("maid", address.MAId);
                bundle.putString("id", address.id);
                intent.putExtra("data", bundle);
                myContext.startActivity(intent);
            }
        }
    }
}
