/*
 * Shows one card per device in a RecyclerView list, each with alias, travel mode, sharing status
 * and memo, plus buttons to change them, pause or resume, delete, or make the device the manager.
 * Clicks are not acted on here but forwarded to a single ImeiClickListener with two indices: the
 * outer position fixed at construction and the row's current layout position. The row matching the
 * device the app runs on is labelled as manager and has its delete button hidden.
 */
package com.misalia.marauder.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misalia.marauder.MarauderApplication;
import com.misalia.marauder.R;
import com.misalia.marauder.model.Imei_Data;

import java.util.List;

public class ImeiAdapter extends RecyclerView.Adapter<ImeiAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference; row count and bound data come straight from it, so
     * changes need a notify call before they show.
     */
    private List<Imei_Data> mImeiData;
    private ImeiClickListener mImeiListener;
    /**
     * Outer index passed unchanged as cpos to every callback; the constructor always overwrites
     * the -1 default.
     */
    private int mPosition = -1;
    private Context mContext;

    public ImeiAdapter(Context context, List<Imei_Data> data,int pos){
        mContext=context;
        mImeiData=data;
        this.mPosition = pos;
    }
    /**
     * May be set or replaced at any time; each click checks for null when it happens, so clicks
     * before a listener is set are ignored.
     */
    public void setImeiClickListener(ImeiClickListener listener){
        this.mImeiListener = listener;
    }

    /**
     * Caches the row's views so binding only sets text, colour and visibility, without repeated
     * lookups.
     */
    static  class ViewHolder extends RecyclerView.ViewHolder{
        View imei_view;
        TextView imei_v_alias;
        TextView imei_v_alias_change;
        TextView imei_walking;
        TextView imei_walking_change;
        TextView imei_v_memo;
        TextView imei_v_memo_change;
        TextView imei_v_status;
        TextView imei_v_pause;
        TextView imei_v_delete;
        TextView imei_v_changemanager;

        public ViewHolder(View view) {
            super(view);
            imei_view = view;
            imei_v_alias = view.findViewById(R.id.imei_v_alias);
            imei_v_alias_change = view.findViewById(R.id.imei_v_alias_change);
            imei_walking = view.findViewById(R.id.imei_v_walking);
            imei_walking_change = view.findViewById(R.id.imei_walking_change);
            imei_v_memo = view.findViewById(R.id.imei_v_memo);
            imei_v_memo_change = view.findViewById(R.id.imei_v_memo_change);
            imei_v_status = view.findViewById(R.id.imei_v_status);
            imei_v_pause =view.findViewById(R.id.imei_v_pause);
            imei_v_delete= view.findViewById(R.id.imei_v_delete);
            imei_v_changemanager = view.findViewById(R.id.imei_v_changemanager);
        }
    }

    @Override
    public ImeiAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.imei_v,parent,false);
        // Handlers are attached once per holder rather than on each bind; each reads
        // getLayoutPosition when clicked, so a recycled holder reports the row it currently shows.
        final ImeiAdapter.ViewHolder holder = new ImeiAdapter.ViewHolder(view);

        holder.imei_v_alias_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                if (mImeiListener != null){
                    mImeiListener.OnImeiAliasChangeClickListener(v,mPosition,position);
                }
            }
        });
        holder.imei_v_memo_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                if (mImeiListener != null){
                    mImeiListener.OnImeiMemoChangeClickListener(v,mPosition,position);
                }
            }
        });
        // The pause button reports a status change only; the listener decides whether that pauses
        // or resumes, while this adapter merely labels the button from the status.
        holder.imei_v_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                if (mImeiListener != null){
                    mImeiListener.OnImeiStatusChangeClickListener(v,mPosition,position);
                }
            }
        });
        holder.imei_v_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                if (mImeiListener != null){
                    mImeiListener.OnImeiDeleteClickListener(v,mPosition,position);
                }
            }
        });
        holder.imei_walking_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                if (mImeiListener != null){
                    mImeiListener.OnImeiWalkingTypeChangeClickListener(v,mPosition,position);
                }
            }
        });
        holder.imei_v_changemanager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                if (mImeiListener != null){
                    mImeiListener.OnImeiChangeManagerClickListener(v,mPosition,position);
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(ImeiAdapter.ViewHolder holder, final int position) {
         final Imei_Data data = mImeiData.get(position);
        String alias = "设备名称："+data.getImei_entity_alias();
        holder.imei_v_alias.setText(alias);
        // An expire-time value of 1 or -1 labels the device as travelling by vehicle, with a
        // button to switch to walking; any other value labels it walking, with a switch to
        // vehicle.
        if (data.getImei_expire_time() == 1||data.getImei_expire_time()==-1){
            holder.imei_walking.setText("本设备交通方式：乘车");
            holder.imei_walking_change.setText("        切换到步行方式");
        } else{
            holder.imei_walking.setText("本设备交通方式：步行");
            holder.imei_walking_change.setText("        切换到乘车方式");
        }
        // Status 1 shows sharing in green with a pause button; every other value shows paused in
        // red with an enable button.
        if (data.getImei_status()==1){
            holder.imei_v_status.setText("本设备当前状态：分享中");
            holder.imei_v_status.setTextColor(Color.GREEN);
            holder.imei_v_pause.setText("        点击暂停");
        }else {
            holder.imei_v_status.setText("本设备当前状态：暂停");
            holder.imei_v_status.setTextColor(Color.RED);
            holder.imei_v_pause.setText("        点击启用");
        }
        // A null memo shows a not-filled placeholder; an empty memo is shown as it is, leaving the
        // label bare.
        String memo = null;
        if (data.getImei_entity_memo()== null){
            memo = "设备备注："+"没有填写";
        }else {
            memo = "设备备注："+data.getImei_entity_memo();
        }
        holder.imei_v_memo.setText(memo);

        // 当前设备隐藏删除选项，并标为管理员
        if (data.getImei_entity_name().equals(((MarauderApplication) MarauderApplication.getAppContext()).app_baiduUtil.baidu_entityName)){
            //用来标识当前使用设备
            holder.imei_v_delete.setVisibility(View.INVISIBLE);
            // INVISIBLE keeps the delete button's space, so the row layout does not shift. The
            // change-manager view becomes a plain label, though its click handler stays attached
            // and still fires.
            holder.imei_v_changemanager.setText("该设备为管理员");
        }else {
            // Both branches reset visibility and text, because a recycled holder may still carry
            // the hidden state from the current device's row.
            holder.imei_v_delete.setVisibility(View.VISIBLE);
            holder.imei_v_changemanager.setText("     更改该设备为管理员");
        }
    }

    @Override
    public int getItemCount() {
        return mImeiData.size();
    }

    /**
     * Every method receives the clicked view, cpos as the constructor's position, and ipos as the
     * row's layout position within mImeiData.
     */
    public interface ImeiClickListener{
        void OnImeiAliasChangeClickListener(View view, int cpos, int ipos);
        void OnImeiMemoChangeClickListener(View view, int cpos, int ipos);
        void OnImeiWalkingTypeChangeClickListener(View view, int cpos, int ipos);
        void OnImeiStatusChangeClickListener(View view, int cpos, int ipos);
        void OnImeiDeleteClickListener(View view, int cpos, int ipos);
        void OnImeiChangeManagerClickListener(View view, int cpos, int ipos);
    }
}
