/*
 * Shows a list of share records, one per item, each with its own nested list of device entries,
 * and turns every tap into a call on one ShareDataClickListener. The constructor keeps the
 * caller's record list and creates a row-view pool that all nested lists share. onCreateViewHolder
 * wires the click handlers once per holder, and onBindViewHolder fills the text, the arrow icons
 * and a fresh ImeiAdapter for each record. Each click handler looks the record up again from the
 * holder's current layout position, so it reports whatever record the row shows when it is tapped.
 */
package com.misalia.marauder.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.misalia.marauder.MarauderApplication;
import com.misalia.marauder.R;
import com.misalia.marauder.Utils.CommonUtil;
import com.misalia.marauder.model.Imei_Data;
import com.misalia.marauder.model.Share_Data;

import java.util.List;

public class ShareDataAdapter extends RecyclerView.Adapter<ShareDataAdapter.ViewHolder>{
    /**
     * The caller's list is kept as is, not copied; getItemCount and every click lookup read it
     * live, so a caller that changes it must also call a notify method.
     */
    private List<Share_Data> mShareData;
    private Context mContext;
    /**
     * One pool shared by every nested device list, so inner row views can be reused from one outer
     * row to another instead of being inflated again for each record.
     */
    private RecyclerView.RecycledViewPool viewPool;
    /**
     * May be null or set at any time; each handler checks it when the tap happens, so setting it
     * after rows exist still takes effect.
     */
    private ShareDataClickListener shareDataClickListener;
    /**
     * Holds the views of one share record row; the per-row click handlers are attached in
     * onCreateViewHolder, not here.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        View share_view;
        TextView share_type;
        TextView share_time;
        ImageView share_left;
        ImageView share_right;
        TextView share_erweima;
        TextView share_no;
        TextView share_alias;
        TextView share_alias_change;
        TextView share_status;
        TextView share_status_change;
        TextView share_route;
        TextView share_route_change;
        TextView share_delete;
        TextView share_cancelroute;
        TextView share_walking;
        TextView share_walking_change;
        TextView share_add_imei;
        RecyclerView share_imei_list;

        public ViewHolder(@NonNull View view) {
            super(view);
            share_view = view;
            share_left = view.findViewById(R.id.share_left);
            share_right = view.findViewById(R.id.share_right);
            share_type = view.findViewById(R.id.share_v_type);
            share_erweima = view.findViewById(R.id.share_erweima);
            share_no = view.findViewById(R.id.share_no);
            share_time = view.findViewById(R.id.share_v_time);
            share_alias = view.findViewById(R.id.share_v_alias);
            share_alias_change = view.findViewById(R.id.share_alias_change);
            share_walking = view.findViewById(R.id.share_v_walking);
            share_walking_change = view.findViewById(R.id.share_walking_change);
            share_status = view.findViewById(R.id.share_v_status);
            share_status_change = view.findViewById(R.id.share_status_change);
            share_route = view.findViewById(R.id.share_v_route);
            share_route_change = view.findViewById(R.id.share_route_change);
            share_delete = view.findViewById(R.id.share_v_delete);
            share_cancelroute = view.findViewById(R.id.share_v_cancelroute);
            // The add-device label is looked up under a generic id; other code that refers to this
            // view must use that same id.
            share_add_imei = view.findViewById(R.id.textView22);

            share_imei_list = view.findViewById(R.id.imei_list);

            // The nested list is set up once per holder: vertical layout, no item animator so
            // redrawn device rows do not animate, and no focus so it does not take focus from the
            // outer list.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(share_view.getContext());
            linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
            share_imei_list.setFocusableInTouchMode(false);
            share_imei_list.setItemAnimator(null);
            share_imei_list.setFocusable(false);
            share_imei_list.setLayoutManager(linearLayoutManager);



        }
    }

    /**
     * The context is kept so it can be passed to each ImeiAdapter made while binding; the list
     * must not be null, since getItemCount calls size on it.
     */
    public ShareDataAdapter(Context mContext, List<Share_Data> mShareData){
        this.mContext = mContext;
        this.mShareData = mShareData;

        viewPool = new RecyclerView.RecycledViewPool();
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.share_v,viewGroup,false);
        ViewHolder holder =  new ViewHolder(view);
        // Attaching the shared pool here, once per holder, is what lets inner device rows move
        // between records.
        holder.share_imei_list.setRecycledViewPool(viewPool);
        holder.share_imei_list.setFocusableInTouchMode(false);

        // Every handler below follows one pattern: read getLayoutPosition at tap time, fetch that
        // record from mShareData, then forward the view, the record and the position if a listener
        // is set. Since they are set once per holder, rebinding the row to another record needs no
        // new handlers.
        holder.share_alias_change.setOnClickListener(v->{
            int position = holder.getLayoutPosition();
            Share_Data share_data = mShareData.get(position);
            if (shareDataClickListener != null){
                shareDataClickListener.OnShareDataAliasChangeClickListener(v,share_data,position);
            }
        });

        holder.share_walking_change.setOnClickListener(v->{
            int position = holder.getLayoutPosition();
            Share_Data share_data = mShareData.get(position);
            if (shareDataClickListener != null){
                shareDataClickListener.OnShareDataWalkingTypeChangeClickListener(v,share_data,position);
            }
        });

        holder.share_status_change.setOnClickListener(v->{
            int position = holder.getLayoutPosition();
            Share_Data share_data = mShareData.get(position);
            if (shareDataClickListener != null){
                shareDataClickListener.OnShareDataStatusChangeClickListener(v,share_data,position);
            }
        });

        holder.share_route_change.setOnClickListener(v->{
            int position = holder.getLayoutPosition();
            Share_Data share_data = mShareData.get(position);
            if (shareDataClickListener != null){
                shareDataClickListener.OnShareDataRouteAliasChangeClickListener(v,share_data,position);
            }
        });

        holder.share_delete.setOnClickListener(v->{
            int position = holder.getLayoutPosition();
            Share_Data share_data = mShareData.get(position);
            if (shareDataClickListener != null){
                shareDataClickListener.OnShareDataDeleteClickListener(v,share_data,position);
            }
        });

        holder.share_cancelroute.setOnClickListener(v->{
            int position = holder.getLayoutPosition();
            Share_Data share_data = mShareData.get(position);
            if (shareDataClickListener != null){
                shareDataClickListener.OnShareDataCancelRouteClickListener(v,share_data,position);
            }
        });

        holder.share_left.setOnClickListener(v->{
            int position = holder.getLayoutPosition();
            Share_Data share_data = mShareData.get(position);
            if (shareDataClickListener != null){
                shareDataClickListener.OnShareDataLeftClickListener(v,share_data,position);
            }
        });

        holder.share_right.setOnClickListener(v->{
            int position = holder.getLayoutPosition();
            Share_Data share_data = mShareData.get(position);
            if (shareDataClickListener != null){
                shareDataClickListener.OnShareDataRightClickListener(v,share_data,position);
            }
        });

        holder.share_add_imei.setOnClickListener(v->{
            int position = holder.getLayoutPosition();
            Share_Data share_data = mShareData.get(position);
            if (shareDataClickListener != null){
                shareDataClickListener.OnShareDataAddImeiClickListener(v,share_data,position);
            }
        });
        holder.share_erweima.setOnClickListener(v->{
            int position = holder.getLayoutPosition();
            Share_Data share_data = mShareData.get(position);
            if (shareDataClickListener != null){
                shareDataClickListener.OnShareDataErweimaClickListener(v,share_data,position);
            }
        });


        return holder;
    }

    /**
     * Replaces any earlier listener; passing null makes every tap, outer or nested, do nothing.
     */
    public void setShareDataClickListener(ShareDataClickListener shareDataClickListener) {
        this.shareDataClickListener = shareDataClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // The left arrow gets the white icon on the first record and the black one elsewhere, and
        // the right arrow does the same for the last record; with three records, index 0 gets a
        // white left arrow, index 2 a white right arrow, and index 1 two black arrows.
        if (i == 0){
            viewHolder.share_left.setImageResource(R.mipmap.ic_chevron_left_white_36dp);
        }else {
            viewHolder.share_left.setImageResource(R.mipmap.ic_chevron_left_black_36dp);
        }
        if (mShareData.size() == 0 || i == mShareData.size()-1){
            viewHolder.share_right.setImageResource(R.mipmap.ic_chevron_right_white_36dp);
        } else {
            viewHolder.share_right.setImageResource(R.mipmap.ic_chevron_right_black_36dp);
        }
        Share_Data share_data = mShareData.get(i);
        // 分享方式（分享类型）
        if (share_data.getExpire_time() > 0){
            viewHolder.share_type.setText("分享方式：单次分享");
        } else {
            viewHolder.share_type.setText("分享方式：永久分享");
        }
        // 分享时间
        String time_str = "分享时间："+ CommonUtil.formatTime(share_data.getTimestamp());
        viewHolder.share_time.setText(time_str);
        // 分享编号
        String max_no = "("+ (i+1) +" / "+mShareData.size()+")";
        viewHolder.share_no.setText(max_no);

        // 本设备昵称
        String alias = "本设备图名："+share_data.getEntity_alias();
        viewHolder.share_alias.setText(alias);
        // This test of entity name against rec_entity recurs below to choose which actions show;
        // when it matches, the alias and transport switch labels are emptied and route, delete and
        // add-device labels are filled, and when it does not, the reverse.
        if (share_data.getEntity_name().equals(share_data.getRec_entity())){
            viewHolder.share_alias_change.setText("");
        } else {
            viewHolder.share_alias_change.setText("        修改");
        }

        // 交通方式
        if (share_data.getExpire_time() == 1 || share_data.getExpire_time()==-1){
            viewHolder.share_walking.setText("本设备交通方式：乘车");
            if (share_data.getEntity_name().equals(share_data.getRec_entity())){
                viewHolder.share_walking_change.setText("");
            } else {
                viewHolder.share_walking_change.setText("        切换到步行方式");
            }
        }else {
            viewHolder.share_walking.setText("本设备交通方式：步行");
            if (share_data.getEntity_name().equals(share_data.getRec_entity())){
                viewHolder.share_walking_change.setText("");
            } else {
                viewHolder.share_walking_change.setText("        切换到乘车方式");
            }
        }

        // 状态
        if (share_data.getEntity_status() == 1){
            viewHolder.share_status.setText("本次分享当前状态：分享中");
            viewHolder.share_status.setTextColor(Color.GREEN);
            viewHolder.share_status_change.setText("        点击暂停");
        }else {
            viewHolder.share_status.setText("本次分享当前状态：暂停");
            viewHolder.share_status.setTextColor(Color.RED);
            viewHolder.share_status_change.setText("        点击启用");
        }
        // 本设备绑定的路线
        if (share_data.getRec_alias() != null && !share_data.getRec_alias().equals("")){
            String route_alias = "路名："+share_data.getRec_alias();
            viewHolder.share_route.setText(route_alias);
            viewHolder.share_route_change.setText("      查看");
            // With a route bound, the view label always shows, but the cancel-route label appears
            // only when entity name and rec_entity match.
            if (!share_data.getEntity_name().equals(share_data.getRec_entity())){
                viewHolder.share_cancelroute.setText("");
            }else {
                viewHolder.share_cancelroute.setText("       删除绑定的路线");
            }

        } else {
            viewHolder.share_cancelroute.setText("");
            String route_alias = "未绑定路线";
            viewHolder.share_route.setText(route_alias);
            if (!share_data.getEntity_name().equals(share_data.getRec_entity())){
                viewHolder.share_route_change.setText("");
            }else {
                viewHolder.share_route_change.setText("      现在绑定");
            }
        }

        // 删除分享
        if (!share_data.getEntity_name().equals(share_data.getRec_entity())){
            viewHolder.share_delete.setText("");
        } else  {
            viewHolder.share_delete.setText("删除该分享记录");
        }

        // 增加一个设备
        if (share_data.getEntity_name().equals(share_data.getRec_entity())){
            viewHolder.share_add_imei.setText("         增加一个新设备");
        } else {
            viewHolder.share_add_imei.setText("");
        }

        // IMEI list
        ImeiAdapter imeiAdapter = new ImeiAdapter(mContext,share_data.getImei_list(),i);
        imeiAdapter.setImeiClickListener(new ImeiAdapter.ImeiClickListener() {
            @Override
            public void OnImeiDeleteClickListener(View v, int share_position, int imei_position) {
                if (shareDataClickListener != null){
                    // The device entry is fetched again from mShareData at the current layout
                    // position and the tapped device index, so the listener gets the current
                    // Imei_Data object rather than one captured during the bind.
                    shareDataClickListener.OnSD_ImeiDeleteClickListener(v,mShareData.get(viewHolder.getLayoutPosition()).getImei_list().get(imei_position),viewHolder.getLayoutPosition(),imei_position);
                }
            }

            @Override
            public void OnImeiStatusChangeClickListener(View v, int share_position, int imei_position) {
                if (shareDataClickListener != null){
                    shareDataClickListener.OnSD_ImeiStatusChangeClickListener(v,mShareData.get(viewHolder.getLayoutPosition()).getImei_list().get(imei_position),viewHolder.getLayoutPosition(),imei_position);
                }
            }

            @Override
            public void OnImeiMemoChangeClickListener(View v, int share_position, int imei_position) {
                if (shareDataClickListener != null){
                    shareDataClickListener.OnSD_ImeiMemoChangeClickListener(v,mShareData.get(viewHolder.getLayoutPosition()).getImei_list().get(imei_position),viewHolder.getLayoutPosition(),imei_position);
                }
            }

            @Override
            public void OnImeiAliasChangeClickListener(View v, int share_position, int imei_position) {
                if (shareDataClickListener != null){
                    shareDataClickListener.OnSD_ImeiAliasChangeClickListener(v,mShareData.get(viewHolder.getLayoutPosition()).getImei_list().get(imei_position),viewHolder.getLayoutPosition(),imei_position);
                }
            }

            @Override
            public void OnImeiWalkingTypeChangeClickListener(View v, int share_position, int imei_position) {
                if (shareDataClickListener != null){
                    shareDataClickListener.OnSD_ImeiWalkingTypeChangeClickListener(v,mShareData.get(viewHolder.getLayoutPosition()).getImei_list().get(imei_position),viewHolder.getLayoutPosition(),imei_position);
                }
            }

            @Override
            public void OnImeiChangeManagerClickListener(View v, int share_position, int imei_position) {
                if (shareDataClickListener != null){
                    // This callback is forwarded only when the device's entity name differs from
                    // the entity name held on the application object; a tap on the entry matching
                    // it is dropped.
                    if (!mShareData.get(viewHolder.getLayoutPosition()).getImei_list().get(imei_position).getImei_entity_name().equals(((MarauderApplication)MarauderApplication.getAppContext()).app_baiduUtil.baidu_entityName)){
                        shareDataClickListener.OnSD_ImeiChangeManagerClickListener(v,mShareData.get(viewHolder.getLayoutPosition()).getImei_list().get(imei_position),viewHolder.getLayoutPosition(),imei_position);
                    }
                }
            }
        });
        // Replacing the adapter on each bind discards the device list shown for whatever record
        // the holder showed before.
        viewHolder.share_imei_list.setAdapter(imeiAdapter);
        imeiAdapter.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One row per share record; an empty list shows no rows.
        return mShareData.size();
    }

    // 设置接口
    public interface ShareDataClickListener{

        // imei list 的点击事件接口
        void OnSD_ImeiAliasChangeClickListener(View v,Imei_Data imei_data,int share_index,int imei_index);
        void OnSD_ImeiMemoChangeClickListener(View v,Imei_Data imei_data,int share_index,int imei_index);
        void OnSD_ImeiStatusChangeClickListener(View v,Imei_Data imei_data,int share_index,int imei_index);
        void OnSD_ImeiDeleteClickListener(View v,Imei_Data imei_data,int share_index,int imei_index);
        void OnSD_ImeiWalkingTypeChangeClickListener(View v,Imei_Data imei_data,int share_index,int imei_index);
        void OnSD_ImeiChangeManagerClickListener(View v,Imei_Data imei_data,int share_index,int imei_index);
        // 其他点击接口
        void OnShareDataAliasChangeClickListener(View v,Share_Data share_data,int position);
        void OnShareDataStatusChangeClickListener(View v,Share_Data share_data,int position);
        void OnShareDataDeleteClickListener(View v,Share_Data share_data,int position);
        void OnShareDataRouteAliasChangeClickListener(View v,Share_Data share_data,int position);
        void OnShareDataCancelRouteClickListener(View v, Share_Data share_data, int position);
        void OnShareDataWalkingTypeChangeClickListener(View v,Share_Data share_data,int position);
        void OnShareDataAddImeiClickListener(View v,Share_Data share_data,int position);
        void OnShareDataLeftClickListener(View v,Share_Data share_data,int position);
        void OnShareDataRightClickListener(View v,Share_Data share_data,int position);
        void OnShareDataErweimaClickListener(View v,Share_Data share_data,int position);
    }

}
