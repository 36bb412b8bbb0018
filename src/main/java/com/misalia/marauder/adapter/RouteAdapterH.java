/*
 * Lists recorded routes with a radio-style selector, keeping at most one chosen row in mPosition,
 * where -1 means none. Clicking a row's radio icon or display label moves the selection, calls
 * notifyDataSetChanged so every row redraws its checked or unchecked icon, and reports the row to
 * a RouteClickListener. Callers can read the selection and the list back through the getters.
 */
package com.misalia.marauder.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.misalia.marauder.R;
import com.misalia.marauder.model.Get_Rec_Trace;

import java.util.List;

public class RouteAdapterH extends RecyclerView.Adapter<RouteAdapterH.ViewHolder>{

    private List<Get_Rec_Trace> mRecList;
    private RouteClickListener mClickListener;
    /**
     * -1 means no row is chosen. It can also be set from outside through setRoutePosition, which
     * does not rebind rows itself.
     */
    private int mPosition = -1;

    public RouteAdapterH(List<Get_Rec_Trace> data){
        mRecList = data;
    }

    public void setRoutePosition(int pos) {
        this.mPosition = pos;
    }

    public int getmPosition() {
        return mPosition;
    }

    public List<Get_Rec_Trace> getmRecList() {
        return mRecList;
    }

    public void setRouteClickListener(RouteClickListener listener){
        this.mClickListener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        View routeView;
        ImageView route_select;
        TextView route_alias;
        TextView route_display;


        public ViewHolder(View view) {
            super(view);
            routeView = view;
            route_select = view.findViewById(R.id.route_h_img);
            route_alias = view.findViewById(R.id.route_h_routename);
            route_display = view.findViewById(R.id.route_h_display);
        }
    }

    @Override
    public RouteAdapterH.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.route_h, parent, false);
        final RouteAdapterH.ViewHolder holder = new RouteAdapterH.ViewHolder(view);
        // A radio click acts only when a different row is picked; clicking the checked row again
        // does nothing. A change fires onItemSelectClickListener, then onDisplayClickListener.
        holder.route_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                if (position != mPosition){
                    mPosition=position;
                    // A full rebind is needed so the previously checked row also redraws with the
                    // unchecked icon.
                    notifyDataSetChanged();
                    if (mClickListener != null){
                        mClickListener.onItemSelectClickListener(mPosition);
                        mClickListener.onDisplayClickListener(mPosition);
                    }
                }
            }
        });
        // A display click also selects its row if needed, but calls onDisplayClickListener on
        // every click, even for the row already checked, and never calls the select callback.
        holder.route_display.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                if (position != mPosition){
                    mPosition = position;
                    notifyDataSetChanged();
                }
                if (mClickListener != null){
                    mClickListener.onDisplayClickListener(mPosition);
                }

            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RouteAdapterH.ViewHolder holder, int position) {
        Get_Rec_Trace data = mRecList.get(position);
        // The checked icon depends only on mPosition, so it stays correct as holders are recycled.
        if (mPosition == position){
            holder.route_select.setImageResource(R.mipmap.ic_radio_button_checked_black_24dp);
        }else {
            holder.route_select.setImageResource(R.mipmap.ic_radio_button_unchecked_black_24dp);
        }
        holder.route_alias.setText(data.getRec_alias());
    }

    @Override
    public int getItemCount() {
        return mRecList.size();
    }

    public interface RouteClickListener{
        void onItemSelectClickListener(int position);
        void onDisplayClickListener(int position);
    }
}
