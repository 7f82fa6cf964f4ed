/*
 * Shows each PrintDeviceInfo as a row with its name, address and a status text chosen from the
 * bond status or 14 (connected), and reports row clicks by position to a listener. It reads the
 * list passed to its constructor directly, so the owner must call notifyDataSetChanged after
 * changing it.
 */
package com.lanrilin.pd.doctor;

import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class PrinterInfoAdapter extends RecyclerView.Adapter<PrinterInfoAdapter.ViewHolder>{
    private List<PrintDeviceInfo> mPrintDeviceInfoList;
    private PrinterInfoAdapter.ItemClickListener mItemClickListener;

    public PrinterInfoAdapter(List<PrintDeviceInfo> printDeviceInfoList) {
        mPrintDeviceInfoList = printDeviceInfoList;
    }
    public void setOnItemClickListener(PrinterInfoAdapter.ItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public PrinterInfoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_item, parent, false);
        return new PrinterInfoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PrinterInfoAdapter.ViewHolder holder, final int position) {
        PrintDeviceInfo printDeviceInfo = mPrintDeviceInfoList.get(position);
        holder.name.setText(printDeviceInfo.getDeviceName());
        holder.address.setText(printDeviceInfo.getDeviceAddress());
        // Only BOND_NONE, BOND_BONDED and 14 set the text and background; with any other status,
        // the recycled view keeps what an earlier row set.
        if (printDeviceInfo.getDeviceStatus() == BluetoothDevice.BOND_NONE) {
            holder.itemView.setBackgroundColor(Color.parseColor("#E6E6E6"));
            holder.status.setText("未配对");
        }
        if (printDeviceInfo.getDeviceStatus() == BluetoothDevice.BOND_BONDED){
            holder.itemView.setBackgroundColor(Color.parseColor("#E6E6E6"));
            holder.status.setText("已配对");
        }
        if (printDeviceInfo.getDeviceStatus() == 14){
            // Connected rows get a distinct background, while the two bond states share the same
            // grey.
            holder.itemView.setBackgroundColor(Color.parseColor("#75B782"));
            holder.status.setText("已连接");
        }
        // The listener is read at click time, so it may be set after binding; the position is the
        // one captured at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClickListener != null){
                    mItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty.
        return mPrintDeviceInfoList != null ? mPrintDeviceInfoList.size() : 0;
    }
    /**
     * Looks up the three text views once for each inflated row, so binding does not search the
     * view tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView address;
        TextView status;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_device_name);
            address = itemView.findViewById(R.id.tv_device_address);
            status = itemView.findViewById(R.id.tv_device_status);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int pos);
    }
}
