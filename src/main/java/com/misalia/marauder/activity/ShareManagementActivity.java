/*
 * Runs a management screen for the current map entity's shares, the devices attached to each
 * share, and the stored routes and stops each share can be bound to. Each user action builds a
 * small request object from the inner HashCode family, serializes it with Gson and sends it
 * through a one-shot HttpUtil subclass. That subclass's parseResponseBody reads a result code and
 * edits the shared lists mShareData, mRecTrace, mTmpTrace or mRecStop. It then posts a numbered
 * Message to share_handler, which refreshes adapters, closes dialogs and shows toasts. Replies
 * find their target through mPosition and mRoutePosition, so callers set these before sending.
 */
package com.misalia.marauder.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.misalia.marauder.MarauderApplication;
import com.misalia.marauder.R;
import com.misalia.marauder.Utils.BitmapUtil;
import com.misalia.marauder.Utils.ZXingUtils;
import com.misalia.marauder.adapter.RouteAdapterH;
import com.misalia.marauder.adapter.ShareDataAdapter;
import com.misalia.marauder.http.HttpUtil;
import com.misalia.marauder.model.EntityName;
import com.misalia.marauder.model.Get_Rec_Trace;
import com.misalia.marauder.model.Imei_Data;
import com.misalia.marauder.model.Share_Data;
import com.misalia.marauder.model.TracingByImeiData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the screen state shared by its many inner request classes: the share list, the stored
 * routes, the temporary routes of another entity, the stops of the route on the map, and the
 * selection indices into these lists.
 */
public class ShareManagementActivity extends BaseActivity {
    /**
     * Reassigned from the route dialog's layout each time that dialog opens. drawRoute reads its
     * current width and height to fit the camera to a route.
     */
    private MapView mRouteMap;
    /**
     * Map of the most recently opened route dialog. Every overlay, the long-press listener and the
     * marker-click listener are attached to this instance.
     */
    private BaiduMap mBaidu_Map;             //地图

    /**
     * Title above the share list. Message 1 sets it to one of two texts, depending on whether the
     * loaded list has any entries.
     */
    private TextView tile_ShareData;
    RecyclerView share_recyclerView;
    private ShareDataAdapter share_adapter;
    /**
     * Rebuilt each time the route dialog opens. It wraps mRecTrace for the manager's own routes,
     * or mTmpTrace for a route owned by another entity.
     */
    private RouteAdapterH route_adapter;
    /**
     * Index in mShareData of the share card being acted on. Reply handlers read it when the reply
     * arrives, not when the request is sent, so every action stores it before issuing its request.
     */
    private int mPosition;
    /**
     * Overlays from the last drawRoute call. drawRoute clears the whole map before adding new
     * ones, so these only ever point at the latest drawing.
     */
    Overlay lineOverlay, startOverlay, endOverlay;    //画轨迹线路

    /**
     * Dialog stacked over the route dialog, either the stop editor or the route rename dialog.
     * Messages 4, 17 and 97 close it.
     */
    private AlertDialog second_dialog;      //二次弹出窗口
    /**
     * Most recently shown top-level dialog. Every dialog method reassigns it, including the QR and
     * route dialogs. Messages 5, 7, 12, 13 and 98 therefore dismiss whichever of them was shown
     * last.
     */
    private AlertDialog alias_dialog;

    /**
     * Created during activity construction, so it is bound to the main thread's looper and all
     * list and view updates below run there. Codes 1-19 are successes or prompts; 97, 98 and 99
     * are failure toasts that differ in which dialog they close.
     */
    public Handler share_handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:       //获取当前管理人员的分享列表
                    // Sent after GetShareDataList_http has refilled mShareData in place. A full
                    // refresh is needed because the whole list was replaced.
                    if(mShareData != null && mShareData.size()>0)
                        tile_ShareData.setText("当前分享列表");
                    else
                        tile_ShareData.setText("当前尚无分享记录！");
                    share_adapter.notifyDataSetChanged();
                    break;
                // Single-card refreshes after a share walking type change (2), a share status
                // change (3), or a device status or walking type change (9). Each redraws only the
                // card at mPosition.
                case 2:
                case 3:
                case 9:
                    share_adapter.notifyItemChanged(mPosition);
                    break;
                // Route rename succeeded. Both adapters refresh because the new name may appear in
                // the route list and on several share cards.
                case 4:                                  //路名修改成功
                    route_adapter.notifyDataSetChanged();
                    share_adapter.notifyDataSetChanged();

                    second_dialog.dismiss();
                    Toast.makeText(MarauderApplication.getAppContext(), msg.getData().getString("txt"), Toast.LENGTH_SHORT).show();
                    break;
                // Share or device alias, memo or added device saved. The card at mPosition is
                // redrawn and the edit dialog closed.
                case 5:
                case 13:
                    share_adapter.notifyItemChanged(mPosition);
                    alias_dialog.dismiss();
                    Toast.makeText(MarauderApplication.getAppContext(), msg.getData().getString("txt"), Toast.LENGTH_SHORT).show();
                    break;
                // A share was removed. Positions after it shift, so a single-item refresh would
                // not be enough.
                case 6:
                    Toast.makeText(MarauderApplication.getAppContext(), msg.getData().getString("txt"), Toast.LENGTH_SHORT).show();
                    share_adapter.notifyDataSetChanged();
                    break;
                case 7:
                    alias_dialog.dismiss();
                    Toast.makeText(MarauderApplication.getAppContext(), msg.getData().getString("txt"), Toast.LENGTH_SHORT).show();
                    break;
                // Device deleted (8), route cleared from a share (15) or manager changed (16).
                // Each shows the server text and redraws the affected card.
                case 8:
                case 15:
                case 16:
                    Toast.makeText(MarauderApplication.getAppContext(), msg.getData().getString("txt"), Toast.LENGTH_SHORT).show();
                    share_adapter.notifyItemChanged(mPosition);
                    break;
                // Routes of another entity arrived in mTmpTrace. The route adapter in the open
                // dialog wraps that same list.
                case 10:
                    route_adapter.notifyDataSetChanged();
                    break;
                // A route was removed from mRecTrace, and mRoutePosition was reset to -1 before
                // this message was posted.
                case 11:
                    route_adapter.notifyDataSetChanged();
                    Toast.makeText(MarauderApplication.getAppContext(), msg.getData().getString("txt"), Toast.LENGTH_SHORT).show();
                    break;
                // Route rebinding succeeded. The share card shows the new rec_entity and
                // rec_alias.
                case 12:
                    Toast.makeText(MarauderApplication.getAppContext(), msg.getData().getString("txt"), Toast.LENGTH_SHORT).show();
                    alias_dialog.dismiss();
                    share_adapter.notifyItemChanged(mPosition);
                    break;
                // txt holds a hash code. This message comes either directly from the QR click or
                // after GetMainHashCode_http resolved one.
                case 14:                      //二维码
                    erweimaDialogShow(msg.getData().getString("txt"));
                    break;
                // Stop saved or deleted. The stop editor is closed; a deleted marker was already
                // removed before the request.
                case 17:
                    Toast.makeText(MarauderApplication.getAppContext(), msg.getData().getString("txt"), Toast.LENGTH_SHORT).show();
                    second_dialog.dismiss();
                    break;
                // mRecStop was refilled for the displayed route; its markers are now added to the
                // map.
                case 18:
                    draw_stop_on_map();
                    break;
                // The server reported that the stop number already exists (result 1). On confirm,
                // the stored save_Rec_Stop is sent again. The confirm button switched its
                // save_or_delete to 1 right after the first send, and setArg(1) makes the reply
                // text read as a save.
                case 19:
                    new AlertDialog.Builder(ShareManagementActivity.this)
                            .setTitle("提示")
                            .setCancelable(false)
                            .setMessage("该站名已存在，是否覆盖？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String json = new Gson().toJson(save_Rec_Stop);
                                    SaveRecStop_http mSaveRecStop =new SaveRecStop_http();
                                    mSaveRecStop.setArg(1);
                                    mSaveRecStop.url = "http://tracker.example:8080/marauder/SaveRecStop";
                                    mSaveRecStop.makeRequest(json);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create()
                            .show();
                    break;
                // Failure inside a dialog opened over the route dialog, such as a duplicate route
                // name. The stacked dialog is closed.
                case 97:
                    Toast.makeText(MarauderApplication.getAppContext(), msg.getData().getString("txt"), Toast.LENGTH_SHORT).show();
                    second_dialog.dismiss();
                    break;
                // Failure inside a top-level edit dialog, such as a duplicate alias or device. The
                // dialog is closed along with the toast.
                case 98:
                    Toast.makeText(MarauderApplication.getAppContext(), msg.getData().getString("txt"), Toast.LENGTH_SHORT).show();
                    alias_dialog.dismiss();
                    break;
                // Plain toast. Also used for the "analysis succeeded" notice from
                // GetEntityNameByHC_http, which leaves the add-device dialog open.
                case 99:
                    Toast.makeText(MarauderApplication.getAppContext(), msg.getData().getString("txt"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * The adapter is built over this exact list object, so replies clear and refill it in place
     * and never replace it.
     */
    private List<Share_Data> mShareData = new ArrayList<>();
    /**
     * Entity name resolved from a pasted share link by GetEntityNameByHC_http. Until it is
     * non-empty, the add-device confirm button refuses to send.
     */
    String imei_add_new = "";
    /**
     * Walking type taken from the same link lookup as imei_add_new and copied into the new device.
     * It starts at 1.
     */
    long imei_expire_time=1;
    /**
     * Last stop-save payload, kept in a field so the overwrite prompt of message 19 can send it
     * again.
     */
    private Change_Rec_Stop save_Rec_Stop =new Change_Rec_Stop();
    /**
     * Stops of the route currently drawn, filled by GetRecStopByHash_id_http and turned into
     * markers by draw_stop_on_map.
     */
    private List<Rec_Stop> mRecStop = new ArrayList<>();
    /**
     * The manager's own stored routes. init_route_data loads them once and the route-dialog
     * buttons edit them.
     */
    private List<Get_Rec_Trace> mRecTrace = new ArrayList<>();
    /**
     * Routes of another entity bound to a share. The list is cleared and refilled each time the
     * route dialog opens for such a share; display_route only uses entry 0.
     */
    private List<Get_Rec_Trace> mTmpTrace = new ArrayList<>();
    /**
     * Selected index in mRecTrace, or -1 for no selection. It is only updated for the manager's
     * own routes.
     */
    private int mRoutePosition = -1;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_share_management;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavIcon(MaterialMenuDrawable.IconState.X);
        setNavEventListener(null);
        setToolbarTitle("分享管理");

        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * Finds the title view, requests the share list, builds the horizontal share list, then
     * requests the stored routes. The two requests are independent; each reply fills its own list.
     */
    private void init(){
        tile_ShareData = findViewById(R.id.textView20);
        init_share_data();
        initShareDataRecycleView();
        init_route_data();
    }

    /**
     * Sends the current entity's name so the server returns the shares it manages.
     * GetShareDataList_http fills mShareData and posts message 1.
     */
    private void init_share_data(){
        EntityName mEntityName = new EntityName();
        mEntityName.setEntity_name(((MarauderApplication) getApplicationContext()).app_baiduUtil.baidu_entityName);

        String json = new Gson().toJson(mEntityName);

        GetShareDataList_http mGetShareDataList = new GetShareDataList_http();
        mGetShareDataList.url = "http://tracker.example:8080/marauder/GetTracing";
        mGetShareDataList.makeRequest(json);
    }

    /**
     * One horizontal row shows one card per share, and the left and right buttons scroll between
     * them. The item animator is off so notifyItemChanged redraws a card without a change
     * animation.
     */
    private void initShareDataRecycleView() {
        share_recyclerView = findViewById(R.id.share_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        share_recyclerView.setLayoutManager(mLayoutManager);
        share_recyclerView.setFocusableInTouchMode(false);
        share_recyclerView.setItemAnimator(null);
        share_recyclerView.setFocusable(false);

        share_adapter = new ShareDataAdapter(ShareManagementActivity.this, mShareData);
        share_adapter.setShareDataClickListener(new ShareDataAdapter.ShareDataClickListener() {
            @Override
            public void OnShareDataErweimaClickListener(View view, Share_Data share_data, int mPos) {
                mPosition = mPos;
                if(share_data.getEntity_name().equals(share_data.getRec_entity())) {
                    Message msg = new Message();
                    msg.what = 14;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("txt", share_data.getHash_code());
                    msg.setData(mBundle);
                    share_handler.sendMessage(msg);
                }else{
                    HashCode mHP = new HashCode();
                    mHP.setHash_code(share_data.getHash_code());
                    String json = new Gson().toJson(mHP);
                    GetMainHashCode_http mGet = new GetMainHashCode_http();
                    mGet.url = "http://tracker.example:8080/marauder/GetMainHashCode";
                    mGet.makeRequest(json);
                }
            }

            @Override
            public void OnShareDataAddImeiClickListener(View view, Share_Data share_data, int mPos) {
                mPosition=mPos;

                addImeiDialogShow(share_data,mPosition);
            }

            @Override
            public void OnShareDataDeleteClickListener(View view, Share_Data share_data, int mPos) {
                mPosition = mPos;
                final String str_Hash_Code = share_data.getHash_code();

                new AlertDialog.Builder(ShareManagementActivity.this)
                        .setTitle("提示")
                        .setCancelable(false)
                        .setMessage("是否确定删除? 删除后不可恢复!")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HashCode mHP = new HashCode();
                                mHP.setHash_code(str_Hash_Code);

                                String json = new Gson().toJson(mHP);

                                DeleteShare_http mDeleteShare = new DeleteShare_http();
                                mDeleteShare.url = "http://tracker.example:8080/marauder/DeleteTracingByHashCode";
                                mDeleteShare.makeRequest(json);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create()
                        .show();
            }

            @Override
            public void OnShareDataRouteAliasChangeClickListener(View view, Share_Data share_data, int mPos) {
                mPosition = mPos;

                mRoutePosition = -1;
                if (mRecTrace != null && mRecTrace.size() > 0) {
                    if (mShareData.get(mPosition).getRec_alias() != null && !mShareData.get(mPosition).getRec_alias().equals(""))
                        for (int i = 0; i < mRecTrace.size(); i++) {
                            if (mRecTrace.get(i).getRec_alias().equals(mShareData.get(mPosition).getRec_alias())) {
                                mRoutePosition = i;
                                break;
                            }
                        }
                } else
                    mRoutePosition = -1;

                routeDetailDialogShow(share_data, mPosition);
            }

            @Override
            public void OnShareDataStatusChangeClickListener(View view, Share_Data share_data, int mPos) {
                Hash_Code_Status mHP =new Hash_Code_Status();
                mHP.setHash_code(share_data.getHash_code());
                if(share_data.getEntity_status()==0) {
                    mHP.setEntity_status(1);
                }else{
                    mHP.setEntity_status(0);
                }
                mPosition =mPos;

                String json = new Gson().toJson(mHP);

                StatusChange_http mStatus= new StatusChange_http();
                mStatus.setM_ex(mHP.getEntity_status());
                mStatus.url = "http://tracker.example:8080/marauder/UpdateTracingByStatus";
                mStatus.makeRequest(json);
            }

            @Override
            public void OnShareDataWalkingTypeChangeClickListener(View view, Share_Data share_data, int mPos) {
                Hash_Code_Expire_Time mHP = new Hash_Code_Expire_Time();
                mHP.setHash_code(share_data.getHash_code());
                mHP.setEntity_name(share_data.getEntity_name());

                switch((int)share_data.getExpire_time()){
                    case -2:
                        mHP.setExpire_time(-1);
                        break;
                    case -1:
                        mHP.setExpire_time(-2);
                        break;
                    case 1:
                        mHP.setExpire_time(2);
                        break;
                    case 2:
                        mHP.setExpire_time(1);
                        break;
                }
                mPosition =mPos;

                String json = new Gson().toJson(mHP);

                WlakingChange_http mWalking= new WlakingChange_http();
                mWalking.setM_ex(mHP.getExpire_time());
                mWalking.url = "http://tracker.example:8080/marauder/UpdateTracingByWalking";
                mWalking.makeRequest(json);
            }

            @Override
            public void OnShareDataAliasChangeClickListener(View view, Share_Data share_data, int mPos) {
                mPosition = mPos;
                changeAliasDialogShow(share_data, mPosition);
            }

            @Override
            public void OnShareDataLeftClickListener(View view, Share_Data share_data, int mPos) {
                if(mPos>0){
                    LinearLayoutManager mL = (LinearLayoutManager)share_recyclerView.getLayoutManager();
                    mL.scrollToPositionWithOffset(mPos-1, 0);
                    mPosition = mPos -1;
                }
            }

            @Override
            public void OnShareDataRightClickListener(View view, Share_Data share_data, int mPos) {
                if(mPos<mShareData.size()-1){
                    LinearLayoutManager mL = (LinearLayoutManager)share_recyclerView.getLayoutManager();
                    mL.scrollToPositionWithOffset(mPos +1, 0);
                    mPosition = mPos +1;
                }
            }

            @Override
            public void OnShareDataCancelRouteClickListener(View view, Share_Data share_data, int mPos) {
                mPosition = mPos;
                Hash_Code_Entity_Alias mhe = new Hash_Code_Entity_Alias();
                mhe.setEntity_alias("");
                mhe.setEntity_name(share_data.getRec_entity());
                mhe.setHash_code(share_data.getHash_code());
                String json = new Gson().toJson(mhe);

                ClearRoute_http mGet = new ClearRoute_http();
                mGet.url = "http://tracker.example:8080/marauder/ClearRoute";
                mGet.makeRequest(json);
            }

            @Override
            public void OnSD_ImeiDeleteClickListener(View view, Imei_Data mImei, final int mSPos, final int mIPos) {
                mPosition = mSPos;
                final String str_Hash_Code = mImei.getImei_hash_code();
                final String str_Entity_Name = mImei.getImei_entity_name();
                final String str_Ihc = mImei.getImei_child_hash_code();

                new AlertDialog.Builder(ShareManagementActivity.this)
                        .setTitle("提示")
                        .setCancelable(false)
                        .setMessage("是否确定删除? 删除后不可恢复!")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ChildHashCodeImeiName mHP = new ChildHashCodeImeiName();
                                mHP.setHash_code(str_Hash_Code);
                                mHP.setEntity_name(str_Entity_Name);
                                mHP.setImei_child_hash_code(str_Ihc);

                                String json = new Gson().toJson(mHP);

                                DeleteImei_http mDeleteI = new DeleteImei_http();
                                mDeleteI.set_arg(mSPos, mIPos);
                                mDeleteI.url = "http://tracker.example:8080/marauder/DeleteDeviceByAlias";
                                mDeleteI.makeRequest(json);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create()
                        .show();
            }

            @Override
            public void OnSD_ImeiStatusChangeClickListener(View view, Imei_Data mImei, int mSPos, int mIPos) {
                mPosition =mSPos;
                Imei_Status_Change mHP =new Imei_Status_Change();
                mHP.setHash_code(mImei.getImei_hash_code());
                mHP.setEntity_name(mImei.getImei_entity_name());
                if(mImei.getImei_status()==0) {
                    mHP.setEntity_status(1);
                }else{
                    mHP.setEntity_status(0);
                }
                mHP.setImei_child_hash_code(mImei.getImei_child_hash_code());

                String json = new Gson().toJson(mHP);

                ImeiStatusChange_http mStatus= new ImeiStatusChange_http();
                mStatus.setM_ex(mSPos, mIPos, mHP.getEntity_status());
                mStatus.url = "http://tracker.example:8080/marauder/ChangeDeviceStatusByAlias";
                mStatus.makeRequest(json);
            }

            @Override
            public void OnSD_ImeiMemoChangeClickListener(View view, Imei_Data mImei, int mSPos, int mIPos) {
                mPosition =mSPos;
                ImeiChangeMemoDialogShow(mImei, mSPos, mIPos);
            }

            @Override
            public void OnSD_ImeiAliasChangeClickListener(View view, Imei_Data mImei, int mSPos, int mIPos) {
                mPosition =mSPos;
                ImeiChangeAliasDialogShow(mImei, mSPos, mIPos);
            }

            @Override
            public void OnSD_ImeiWalkingTypeChangeClickListener(View view, Imei_Data mImei, int mSPos, int mIPos) {
                mPosition =mSPos;
                Walking_Hash_Code_Expire_Time mHP = new Walking_Hash_Code_Expire_Time();
                mHP.setHash_code(mImei.getImei_hash_code());
                mHP.setEntity_name(mImei.getImei_entity_name());

                switch((int)mImei.getImei_expire_time()){
                    case -2:
                        mHP.setExpire_time(-1);
                        break;
                    case -1:
                        mHP.setExpire_time(-2);
                        break;
                    case 1:
                        mHP.setExpire_time(2);
                        break;
                    case 2:
                        mHP.setExpire_time(1);
                        break;
                }
                mHP.setImei_child_hash_code(mImei.getImei_child_hash_code());
                String json = new Gson().toJson(mHP);

                ImeiWlakingChange_http mWalking= new ImeiWlakingChange_http();
                if(mImei.getImei_child_hash_code()==null || mImei.getImei_child_hash_code().equals(""))
                    mWalking.setM_ex(mSPos, mIPos, mHP.getExpire_time(), 1);
                else
                    mWalking.setM_ex(mSPos, mIPos, mHP.getExpire_time(), 0);

                mWalking.url = "http://tracker.example:8080/marauder/UpdateImeiByWalking";
                mWalking.makeRequest(json);
            }

            @Override
            public void OnSD_ImeiChangeManagerClickListener(View view, Imei_Data mImei, int mSPos, int mIPos) {
                mPosition = mSPos;

                Change_Manager mcm = new Change_Manager();
                mcm.setHash_code(mShareData.get(mSPos).getHash_code());
                mcm.setOld_manager(mShareData.get(mSPos).getEntity_name());
                mcm.setNew_manager(mImei.getImei_entity_name());

                String json = new Gson().toJson(mcm);

                ChangeManager_http mChange = new ChangeManager_http();
                mChange.setM_ex(mImei.getImei_entity_name());
                mChange.url = "http://tracker.example:8080/marauder/ChangeManager";
                mChange.makeRequest(json);
            }
        });
        share_recyclerView.setAdapter(share_adapter);
    }

    /**
     * Reuses the end_recording layout with relabelled buttons. It cannot be cancelled by tapping
     * outside, so only the two buttons close it. Empty input only shows a toast; success closes it
     * through message 5.
     */
    private void changeAliasDialogShow(Share_Data share_data, int count){
        AlertDialog.Builder mBuilder =  new AlertDialog.Builder(ShareManagementActivity.this);

        final View dialogView = LayoutInflater.from(ShareManagementActivity.this).inflate(R.layout.end_recording, null);
        TextView mTitle = new TextView(ShareManagementActivity.this);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setText("设置新的地图显示名称");
        mTitle.setTextSize(15);
        mTitle.setHeight(80);
        mTitle.setBackgroundColor(getResources().getColor(R.color.color_blue));
        mTitle.setTextColor(getResources().getColor(R.color.white));
        mBuilder.setCustomTitle(mTitle);

        mBuilder.setView(dialogView);
        mBuilder.setCancelable(false);

        alias_dialog = mBuilder.show();

        ((TextView)dialogView.findViewById(R.id.rec_textView)).setText("请设置新的图名：");

        ((EditText)dialogView.findViewById(R.id.rec_editName)).setText("");

        Button mButton1 = dialogView.findViewById(R.id.btn_rec_no);
        mButton1.setText("取消修改");
        mButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alias_dialog.dismiss();
            }
        });
        Button mButton2 = dialogView.findViewById(R.id.btn_rec_yes);
        mButton2.setText("确定修改");
        final String str_Hash_Code = share_data.getHash_code();
        final String str_Entity_Name = share_data.getEntity_name();
        // Rewrites mPosition with the same index the caller already stored, since AliasChange_http
        // reads it on reply.
        mPosition=count;
        mButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String entity_alias = ((EditText)dialogView.findViewById(R.id.rec_editName)).getText().toString();

                // imei_child_hash_code is left null here, so Gson omits it from the JSON sent for
                // a share alias.
                if(entity_alias!=null && !entity_alias.equals("")) {
                    Hash_Code_Entity_Alias mHP = new Hash_Code_Entity_Alias();
                    mHP.setHash_code(str_Hash_Code);
                    mHP.setEntity_name(str_Entity_Name);
                    mHP.setEntity_alias(entity_alias);

                    String json = new Gson().toJson(mHP);

                    AliasChange_http mAlias = new AliasChange_http();
                    mAlias.setM_ex(mHP.getEntity_alias());
                    mAlias.url = "http://tracker.example:8080/marauder/UpdateTracingByAlias";
                    mAlias.makeRequest(json);
                }else
                    Toast.makeText(MarauderApplication.getAppContext(), "请正确设置地图显示名称", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows a QR code of the manager page address with the given hash code as its query. The
     * dialog is sized from the screen, and the bitmap is freed when the dialog closes.
     */
    private void erweimaDialogShow(String str){
        int screen_w;
        int screen_h;

        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screen_w = dm.widthPixels;
        screen_h = dm.heightPixels;

        AlertDialog.Builder mBuilder=new AlertDialog.Builder(ShareManagementActivity.this);
        final View view= LayoutInflater.from(ShareManagementActivity.this).inflate(R.layout.erweima, null);
        mBuilder.setView(view);
        mBuilder.setCancelable(true);
        alias_dialog=mBuilder.show();

        Window dialogWindow = alias_dialog.getWindow();
        WindowManager.LayoutParams lp= dialogWindow.getAttributes();

        // Both sides come from the screen width, so on a 1080-pixel-wide screen the window is 756
        // by 864 and the QR bitmap is requested at that size.
        lp.width =(int)(screen_w*0.7);
        lp.height =(int)(screen_w*0.8);
        dialogWindow.setAttributes(lp);
        ImageView imageView = view.findViewById(R.id.erweima_img);
        final Bitmap bitmap = ZXingUtils.createQRImage("http://tracker.example:8088/manager.html?" + "hash_code=" + str, lp.width, lp.height);
        imageView.setImageBitmap(bitmap);
        // Each dialog creates its own bitmap, so recycling it on dismiss frees it without
        // affecting any other dialog.
        alias_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                bitmap.recycle();
            }
        });
    }

    /**
     * Adding a device takes two steps. The user pastes the other party's share link and presses
     * analyze, which resolves imei_add_new through the server; then they fill in alias, memo and
     * status and confirm.
     */
    private void addImeiDialogShow(Share_Data share_data, int count){
        AlertDialog.Builder mBuilder =  new AlertDialog.Builder(ShareManagementActivity.this);

        final View dialogView = LayoutInflater.from(ShareManagementActivity.this).inflate(R.layout.add_imei, null);
        TextView mTitle = new TextView(ShareManagementActivity.this);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setText("增加新设备");
        mTitle.setTextSize(15);
        mTitle.setHeight(80);
        mTitle.setBackgroundColor(getResources().getColor(R.color.color_blue));
        mTitle.setTextColor(getResources().getColor(R.color.white));
        mBuilder.setCustomTitle(mTitle);

        mBuilder.setView(dialogView);
        mBuilder.setCancelable(true);

        alias_dialog = mBuilder.show();

        final String str_addimei_hashcoe = share_data.getHash_code();
        Button ba = dialogView.findViewById(R.id.imei_url_analysis);
        ba.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // analysis_url only reports whether a hash code could be cut from the text.
                // Whether the link is still valid arrives later as a message 99 toast.
                if(!analysis_url(((EditText)dialogView.findViewById(R.id.imei_edit_url)).getText().toString())){
                    Toast.makeText(MarauderApplication.getAppContext(), "解析失败，请粘贴正确的链接！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button b = dialogView.findViewById(R.id.btn_imei_cancel);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alias_dialog.dismiss();
            }
        });
        Button b2 = dialogView.findViewById(R.id.btn_imei_confirm);
        mPosition = count;
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String in_alias = ((EditText)dialogView.findViewById(R.id.imei_alias)).getText().toString();
                String in_memo = ((EditText)dialogView.findViewById(R.id.imei_memo)).getText().toString();

                boolean bS = ((CheckBox)(dialogView.findViewById(R.id.imei_status))).isChecked();

                // The link must be analysed first, then a non-empty alias is required. The memo
                // may be empty, and the checkbox maps to status 1 or 0.
                if(imei_add_new!=null && !imei_add_new.equals("")) {
                    if (in_alias != null && !in_alias.equals("")) {
                        TracingByImeiData mh = new TracingByImeiData();
                        mh.setImei_hash_code(str_addimei_hashcoe);
                        mh.setImei_entity_name(imei_add_new);
                        mh.setImei_entity_alias(in_alias);
                        mh.setImei_entity_memo(in_memo);
                        if (bS) {
                            mh.setImei_status(1);
                        } else {
                            mh.setImei_status(0);
                        }
                        mh.setImei_expire_time(imei_expire_time);
                        // The new device inherits the route binding of the share it is added to.
                        mh.setRec_entity(mShareData.get(mPosition).getRec_entity());
                        mh.setRec_alias(mShareData.get(mPosition).getRec_alias());

                        String json = new Gson().toJson(mh);

                        AddImei_http mAddImei = new AddImei_http();
                        // The same object goes to AddImei_http, so on success it is appended to
                        // the share's device list without fetching the list again.
                        mAddImei.setM_ex(mh);
                        mAddImei.url = "http://tracker.example:8080/marauder/AddNewImeiDevice";
                        mAddImei.makeRequest(json);
                    }else
                        Toast.makeText(MarauderApplication.getAppContext(), "设备别名不能为空", Toast.LENGTH_SHORT).show();
                }else
                    Toast.makeText(MarauderApplication.getAppContext(), "请先粘贴对方的分享链接并点击分析按钮进行分析！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Extracts the text after "hash_code=" up to "&from", or to the end if there is none. For
     * example, "x?hash_code=ab12&from=y" yields "ab12". Returns false for null, empty or text
     * without the marker; otherwise it sends the lookup and returns true.
     */
    private boolean analysis_url(String url_string){
        if(url_string!=null && !url_string.equals("")){
            String strHead = "hash_code=";
            int hp = url_string.indexOf(strHead);
            if(hp<0)
                return false;

            String h;
            int hp2 = url_string.indexOf("&from");
            if(hp2<0){
                h = url_string.substring(hp + strHead.length());
            }else{
                h = url_string.substring(hp + strHead.length(), hp2);
            }

            HashCode mGet = new HashCode();
            mGet.setHash_code(h);
            String json = new Gson().toJson(mGet);

            GetEntityNameByHC_http mget= new GetEntityNameByHC_http();
            mget.url = "http://tracker.example:8080/marauder/GetEntityNameByHashCode";
            mget.makeRequest(json);
            return true;
        }
        return false;
    }

    /**
     * Same dialog as the share alias, but for one device. The child hash code is sent along, and
     * str_Ihc decides whether the share alias is updated too.
     */
    private void ImeiChangeAliasDialogShow(Imei_Data mImei, final int count_s, final int count_i){
        AlertDialog.Builder mBuilder =  new AlertDialog.Builder(ShareManagementActivity.this);

        final View dialogView = LayoutInflater.from(ShareManagementActivity.this).inflate(R.layout.end_recording, null);
        TextView mTitle = new TextView(ShareManagementActivity.this);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setText("设置新的地图显示名称");
        mTitle.setTextSize(15);
        mTitle.setHeight(80);
        mTitle.setBackgroundColor(getResources().getColor(R.color.color_blue));
        mTitle.setTextColor(getResources().getColor(R.color.white));
        mBuilder.setCustomTitle(mTitle);

        mBuilder.setView(dialogView);
        mBuilder.setCancelable(true);

        alias_dialog = mBuilder.show();

        ((TextView)dialogView.findViewById(R.id.rec_textView)).setText("设置新的图名：");

        ((EditText)dialogView.findViewById(R.id.rec_editName)).setText("");

        Button mButton1 = dialogView.findViewById(R.id.btn_rec_no);
        mButton1.setText("取消修改");
        mButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alias_dialog.dismiss();
            }
        });
        Button mButton2 = dialogView.findViewById(R.id.btn_rec_yes);
        mButton2.setText("确定修改");

        final String str_Hash_Code = mImei.getImei_hash_code();
        final String str_Entity_Name = mImei.getImei_entity_name();
        final String str_Ihc = mImei.getImei_child_hash_code();

        mPosition=count_s;
        mButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String entity_alias = ((EditText)dialogView.findViewById(R.id.rec_editName)).getText().toString();

                if (entity_alias != null && !entity_alias.equals("")) {
                    Hash_Code_Entity_Alias mHP = new Hash_Code_Entity_Alias();
                    mHP.setHash_code(str_Hash_Code);
                    mHP.setEntity_name(str_Entity_Name);
                    mHP.setEntity_alias(entity_alias);
                    mHP.setImei_child_hash_code(str_Ihc);

                    String json = new Gson().toJson(mHP);

                    ImeiAliasChange_http mAlias = new ImeiAliasChange_http();
                    // A device without a child hash code also carries the share alias, so
                    // update_share 1 makes the reply rename the share as well.
                    if(str_Ihc==null || str_Ihc.equals(""))
                        mAlias.setM_ex(count_s, count_i, mHP.getEntity_alias(), 1);
                    else
                        mAlias.setM_ex(count_s, count_i, mHP.getEntity_alias(), 0);

                    mAlias.url = "http://tracker.example:8080/marauder/UpdateImeiAlias";
                    mAlias.makeRequest(json);
                } else
                    Toast.makeText(MarauderApplication.getAppContext(), "请正确设置地图显示名称", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Edits one device's memo. Empty text is refused locally; the indices tell ImeiMemoChange_http
     * which device to update.
     */
    private void ImeiChangeMemoDialogShow(Imei_Data mImei, final int count_s, final int count_i){
        AlertDialog.Builder mBuilder =  new AlertDialog.Builder(ShareManagementActivity.this);

        final View dialogView = LayoutInflater.from(ShareManagementActivity.this).inflate(R.layout.end_recording, null);
        TextView mTitle = new TextView(ShareManagementActivity.this);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setText("设置新的设备备注信息");
        mTitle.setTextSize(15);
        mTitle.setHeight(80);
        mTitle.setBackgroundColor(getResources().getColor(R.color.color_blue));
        mTitle.setTextColor(getResources().getColor(R.color.white));
        mBuilder.setCustomTitle(mTitle);

        mBuilder.setView(dialogView);
        mBuilder.setCancelable(true);

        alias_dialog = mBuilder.show();

        ((TextView)dialogView.findViewById(R.id.rec_textView)).setText("设置备注信息：");

        ((EditText)dialogView.findViewById(R.id.rec_editName)).setText("");

        Button mButton1 = dialogView.findViewById(R.id.btn_rec_no);
        mButton1.setText("取消修改");
        mButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alias_dialog.dismiss();
            }
        });
        Button mButton2 = dialogView.findViewById(R.id.btn_rec_yes);
        mButton2.setText("确定修改");

        final String str_Hash_Code = mImei.getImei_hash_code();
        final String str_Entity_Name = mImei.getImei_entity_name();
        mPosition=count_s;

        mButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String entity_memo = ((EditText)dialogView.findViewById(R.id.rec_editName)).getText().toString();

                if(entity_memo!=null && !entity_memo.equals("")) {
                    HashCode_ImeiMemo mHP = new HashCode_ImeiMemo();
                    mHP.setHash_code(str_Hash_Code);
                    mHP.setEntity_name(str_Entity_Name);
                    mHP.setEntity_memo(entity_memo);

                    String json = new Gson().toJson(mHP);

                    ImeiMemoChange_http mMemo = new ImeiMemoChange_http();
                    mMemo.setM_ex(count_s, count_i, mHP.getEntity_memo());
                    mMemo.url = "http://tracker.example:8080/marauder/UpdateImeiMemo";
                    mMemo.makeRequest(json);
                }else
                    Toast.makeText(MarauderApplication.getAppContext(), "请正确设置设备备注信息", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Own routes are drawn from mRecTrace at mRoutePosition; another entity's route is drawn from
     * mTmpTrace entry 0. rec_detail is a JSON array of LatLng. After drawing, the route's stops
     * are requested by hash_id.
     */
    private void display_route(Share_Data r_Track){
        if(r_Track.getRec_entity().equals(((MarauderApplication) getApplicationContext()).app_baiduUtil.baidu_entityName)) {
            if (mRecTrace != null && mRecTrace.size()>0 && mRoutePosition >= 0) {
                String data = mRecTrace.get(mRoutePosition).getRec_detail();
                // A null or unparsable array is not drawn, and the stops are not requested then
                // either.
                List<LatLng> mDetail = new Gson().fromJson(data, new TypeToken<List<LatLng>>() {
                }.getType());
                if (mDetail != null) {
                    drawRoute(mDetail);
                    drawStop(mRecTrace.get(mRoutePosition).getHash_id());
                }
            }
        }else{
            if(mTmpTrace!=null && mTmpTrace.size() > 0){
                String data = mTmpTrace.get(0).getRec_detail();
                List<LatLng> mDetail = new Gson().fromJson(data, new TypeToken<List<LatLng>>() {
                }.getType());
                if (mDetail != null) {
                    drawRoute(mDetail);
                    drawStop(mTmpTrace.get(0).getHash_id());
                }
            }
        }
    }

    /**
     * Opens a dialog listing routes above a map. For the manager's own routes, the map supports
     * selecting, rebinding, renaming and deleting routes and editing stops. For a route owned by
     * another entity the dialog is view-only: the three edit buttons are hidden and the map
     * listeners return early.
     */
    private void routeDetailDialogShow(final Share_Data r_Track, int count) {
        final int screen_w;
        int screen_h;

        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screen_w = dm.widthPixels;
        screen_h = dm.heightPixels;

        final View view_r = LayoutInflater.from(ShareManagementActivity.this).inflate(R.layout.route_v, null);

        RecyclerView view_Rec_List = view_r.findViewById(R.id.route_v_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(ShareManagementActivity.this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        view_Rec_List.setLayoutManager(mLayoutManager);
        view_Rec_List.setItemViewCacheSize(-1);
        view_Rec_List.setFocusableInTouchMode(false);
        view_Rec_List.setItemAnimator(null);   //禁用动画
        // For another entity's route, the adapter wraps mTmpTrace with row 0 highlighted. The
        // request then refills that list, and message 10 refreshes the adapter.
        if(!r_Track.getRec_entity().equals(((MarauderApplication) getApplicationContext()).app_baiduUtil.baidu_entityName)) {
            route_adapter = new RouteAdapterH(mTmpTrace);
            route_adapter.setRoutePosition(0);

            Name_Rec_Alias ma = new Name_Rec_Alias();
            ma.setEntity_name(r_Track.getRec_entity());
            ma.setRec_alias(r_Track.getRec_alias());
            String json = new Gson().toJson(ma);

            GetRecByRecNameAlias_http mRoute = new GetRecByRecNameAlias_http();
            mRoute.url = "http://tracker.example:8080/marauder/GetRecByRecNameAlias";
            mRoute.makeRequest(json);
        }else{
            route_adapter = new RouteAdapterH(mRecTrace);
            route_adapter.setRoutePosition(mRoutePosition);
        }
        route_adapter.notifyDataSetChanged();
        // For another entity's routes, clicks do not change mRoutePosition, because display_route
        // always uses mTmpTrace entry 0 for them.
        route_adapter.setRouteClickListener(new RouteAdapterH.RouteClickListener() {
            @Override
            public void onItemSelectClickListener(int routePosition) {
                if(r_Track.getRec_entity().equals(( ((MarauderApplication)getApplicationContext()).app_baiduUtil.baidu_entityName))) {
                    mRoutePosition = routePosition;
                }
            }

            @Override
            public void onDisplayClickListener(int routePosition) {
                if(r_Track.getRec_entity().equals(( ((MarauderApplication)getApplicationContext()).app_baiduUtil.baidu_entityName))) {
                    mRoutePosition = routePosition;
                }
                display_route(r_Track);
            }
        });
        view_Rec_List.setAdapter(route_adapter);

        AlertDialog.Builder mBuilder= new AlertDialog.Builder(ShareManagementActivity.this);
        TextView mTitle = new TextView(ShareManagementActivity.this);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setText("查看预存路线");
        mTitle.setTextSize(15);
        mTitle.setHeight(80);
        mTitle.setBackgroundColor(getResources().getColor(R.color.color_blue));
        mTitle.setTextColor(getResources().getColor(R.color.white));
        mBuilder.setCustomTitle(mTitle);
        mBuilder.setView(view_r);
        mBuilder.setCancelable(true);

        alias_dialog = mBuilder.show();
        Window dialogWindow = alias_dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // For example, a 1080 by 1920 screen gives a 972 by 1536 dialog window.
        lp.width = (int) (screen_w * 0.9);
        lp.height = (int) (screen_h * 0.8);

        dialogWindow.setAttributes(lp);

        // The map is taken from this dialog's view, so earlier dialogs' maps no longer receive
        // drawing or listeners.
        mRouteMap = view_r.findViewById(R.id.sharemanagement_mapView);
        mBaidu_Map = mRouteMap.getMap();

        Button mButton1 = view_r.findViewById(R.id.btn_route_bindchange);
        mButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three action buttons act on the selected own route and do nothing while
                // mRoutePosition is -1.
                if (mRecTrace != null && mRecTrace.size() > 0 && mRoutePosition >= 0) {
                    bindShareDataRecAlias(mRecTrace.get(mRoutePosition));
                }
            }
        });

        Button mButton2 = view_r.findViewById(R.id.btn_route_changealias);
        mButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecTrace != null && mRecTrace.size() > 0 && mRoutePosition >= 0) {
                    changeRouteAliasName(mRecTrace.get(mRoutePosition));
                }
            }
        });

        Button mButton3 = view_r.findViewById(R.id.btn_route_delete);
        mButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecTrace != null && mRecTrace.size() > 0 && mRoutePosition >= 0) {
                    DeleteRouteByAlias_Name(mRecTrace.get(mRoutePosition));
                }
            }
        });

        // Edit actions exist only for the manager's own routes.
        if(!r_Track.getRec_entity().equals(( ((MarauderApplication)getApplicationContext()).app_baiduUtil.baidu_entityName))) {
            mButton1.setVisibility(View.GONE);
            mButton2.setVisibility(View.GONE);
            mButton3.setVisibility(View.GONE);
        }else{
            mButton1.setEnabled(true);
            mButton2.setEnabled(true);
            mButton3.setEnabled(true);
        }

        TextView mButton_returen = view_r.findViewById(R.id.route_v_cancel);
        mButton_returen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alias_dialog.dismiss();
            }
        });

        // Long press drops a draggable stop marker whose bundle holds stop_no -1, meaning not yet
        // saved. It is ignored for another entity's route or when no route is selected.
        BaiduMap.OnMapLongClickListener listener2 = new BaiduMap.OnMapLongClickListener() {
            //地图长按事件监听回调函数
            public void onMapLongClick(final LatLng point) {
                if(!r_Track.getRec_entity().equals(( ((MarauderApplication)getApplicationContext()).app_baiduUtil.baidu_entityName)) || mRoutePosition < 0)
                    return;
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.busstop);
                OverlayOptions options = new MarkerOptions().position(point).icon(bitmap).draggable(true).anchor(0.5f,0.5f).zIndex(9);
                Marker marker = (Marker)(mBaidu_Map.addOverlay(options));
                Bundle bundle = new Bundle();
                bundle.putString("hash_id",mRecTrace.get(mRoutePosition).getHash_id());
                bundle.putInt("stop_no", -1);
                bundle.putString("stop_name", "");

                marker.setExtraInfo(bundle);
            }
        };
        mBaidu_Map.setOnMapLongClickListener(listener2);

        BaiduMap.OnMarkerClickListener listener = new BaiduMap.OnMarkerClickListener() {

            // One Rec_Stop per listener, refilled from the clicked marker's bundle on every click.
            // The nested buttons read it when pressed, so they see the last clicked marker.
            Rec_Stop rec_stop = new Rec_Stop();
            /**
             * 地图 Marker 覆盖物点击事件监听函数
             * @param marker 被点击的 marker
             */
            @Override
            public boolean onMarkerClick(final Marker marker) {
                if(!r_Track.getRec_entity().equals(( ((MarauderApplication)getApplicationContext()).app_baiduUtil.baidu_entityName)))
                    return false;

                Bundle bd = marker.getExtraInfo();
                // Markers without extra info, such as the start and end icons from drawRoute,
                // return false and get the map's default click handling.
                if(bd==null)
                    return false;

                rec_stop.setHash_id(bd.getString("hash_id"));
                rec_stop.setStop_no(bd.getInt("stop_no"));
                rec_stop.setStop_name(bd.getString("stop_name"));
                rec_stop.setStop_lat(""+marker.getPosition().latitude);
                rec_stop.setStop_lng(""+marker.getPosition().longitude);

                final AlertDialog.Builder mBuilder = new AlertDialog.Builder(ShareManagementActivity.this);
                final View mdialogView = LayoutInflater.from(ShareManagementActivity.this).inflate(R.layout.add_stop, null);
                TextView mTitle = new TextView(ShareManagementActivity.this);
                mTitle.setGravity(Gravity.CENTER);
                mTitle.setText("设置车站信息");
                mTitle.setTextSize(15);
                mTitle.setHeight(80);
                mTitle.setBackgroundColor(getResources().getColor(R.color.color_blue));
                mTitle.setTextColor(getResources().getColor(R.color.white));
                mBuilder.setCustomTitle(mTitle);
                mBuilder.setView(mdialogView);
                mBuilder.setCancelable(true);
                second_dialog = mBuilder.show();
                EditText esn = mdialogView.findViewById(R.id.stop_no);
                esn.setInputType(InputType.TYPE_CLASS_NUMBER);
                // -1 marks a new stop, so the number field starts empty instead of showing -1.
                if(rec_stop.getStop_no()==-1)
                    esn.setText("");
                else
                    esn.setText(""+rec_stop.getStop_no());
                ((EditText)mdialogView.findViewById(R.id.stop_name)).setText(rec_stop.getStop_name());
                Button bcancel=mdialogView.findViewById(R.id.btn_stop_cancel);
                bcancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        second_dialog.dismiss();
                    }
                });
                Button bdel=mdialogView.findViewById(R.id.btn_stop_delete);
                bdel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The marker is removed before the server answers, and a local
                        // Change_Rec_Stop with save_or_delete 0 is sent. This local object shadows
                        // the field, so the overwrite prompt of message 19 never resends a delete.
                        marker.remove();
                        second_dialog.dismiss();
                        Change_Rec_Stop save_Rec_Stop = new Change_Rec_Stop();
                        save_Rec_Stop.setOld_stop_no(rec_stop.getStop_no());
                        save_Rec_Stop.setSave_or_delete(0);
                        save_Rec_Stop.setHash_id(rec_stop.getHash_id());
                        save_Rec_Stop.setStop_no(rec_stop.getStop_no());
                        save_Rec_Stop.setStop_name(rec_stop.getStop_name());
                        save_Rec_Stop.setStop_lat(""+marker.getPosition().latitude);
                        save_Rec_Stop.setStop_lng(""+marker.getPosition().longitude);


                        String json = new Gson().toJson(save_Rec_Stop);
                        SaveRecStop_http mSaveRecStop =new SaveRecStop_http();
                        mSaveRecStop.setArg(0);
                        mSaveRecStop.url = "http://tracker.example:8080/marauder/SaveRecStop";
                        mSaveRecStop.makeRequest(json);
                    }
                });
                Button berweima=mdialogView.findViewById(R.id.btn_stop_erweima);
                // Unsaved stops have no QR code.
                if(rec_stop.getStop_no()==-1)
                    berweima.setVisibility(View.INVISIBLE);
                else
                    berweima.setVisibility(View.VISIBLE);
                berweima.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        second_dialog.dismiss();
                        // A stop QR code is only offered when the selected route is the one bound
                        // to the current share, by both entity and alias.
                        if(mRoutePosition < 0 || !mShareData.get(mPosition).getRec_entity().equals(mRecTrace.get(mRoutePosition).getEntity_name())){
                            Toast.makeText(MarauderApplication.getAppContext(), "该路线非当前分享链接使用的路线！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if(!mShareData.get(mPosition).getRec_alias().equals(mRecTrace.get(mRoutePosition).getRec_alias())){
                            Toast.makeText(MarauderApplication.getAppContext(), "该路线非当前分享链接使用的路线！", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        AlertDialog.Builder mBuilder=new AlertDialog.Builder(ShareManagementActivity.this);
                        final View view= LayoutInflater.from(ShareManagementActivity.this).inflate(R.layout.erweima, null);
                        mBuilder.setView(view);
                        mBuilder.setCancelable(true);
                        AlertDialog alertDialog=mBuilder.show();

                        Window dialogWindow = alertDialog.getWindow();
                        WindowManager.LayoutParams lp= dialogWindow.getAttributes();

                        lp.width =(int)(screen_w*0.7);
                        lp.height =(int)(screen_w*0.8);
                        dialogWindow.setAttributes(lp);
                        //单独输入一个站点的二维码
                        ImageView imageView = view.findViewById(R.id.erweima_img);
                        // The address carries the stop number and the current share's hash code.
                        final Bitmap bitmap = ZXingUtils.createQRImage("http://tracker.example:8088/manager.html?" + "&stop_no=" + rec_stop.getStop_no() +
                                                                       "&hash_code=" + mShareData.get(mPosition).getHash_code(),
                                                                        lp.width, lp.height);
                        imageView.setImageBitmap(bitmap);
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                bitmap.recycle();
                            }
                        });
                    }
                });
                Button bconf=mdialogView.findViewById(R.id.btn_stop_confirm);
                bconf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The field accepts only digits, so parseInt below gets either digits or
                        // is never reached because of this empty check.
                        if(((EditText)mdialogView.findViewById(R.id.stop_no)).getText().toString().equals("")){
                            Toast.makeText(MarauderApplication.getAppContext(), "请正确设置车站站号", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // old_stop_no keeps the previous number (-1 for a new stop), and the first
                        // send uses save_or_delete -1. After sending, the field is switched to 1,
                        // so an overwrite confirmed through message 19 resends the same stop
                        // marked as a save.
                        save_Rec_Stop = null;
                        save_Rec_Stop = new Change_Rec_Stop();
                        save_Rec_Stop.setOld_stop_no(rec_stop.getStop_no());
                        save_Rec_Stop.setSave_or_delete(-1);

                        rec_stop.setStop_no(Integer.parseInt(((EditText)mdialogView.findViewById(R.id.stop_no)).getText().toString()));
                        rec_stop.setStop_name(((EditText)mdialogView.findViewById(R.id.stop_name)).getText().toString());

                        Bundle bd =new Bundle();
                        bd.putInt("stop_no", rec_stop.getStop_no());
                        bd.putString("stop_name", rec_stop.getStop_name());
                        bd.putString("hash_id", rec_stop.getHash_id());

                        // The marker's bundle is updated before the reply, so the next click shows
                        // the new number and name.
                        marker.setExtraInfo(bd);

                        save_Rec_Stop.setHash_id(rec_stop.getHash_id());
                        save_Rec_Stop.setStop_no(rec_stop.getStop_no());
                        save_Rec_Stop.setStop_name(rec_stop.getStop_name());
                        save_Rec_Stop.setStop_lat(""+marker.getPosition().latitude);
                        save_Rec_Stop.setStop_lng(""+marker.getPosition().longitude);

                        String json = new Gson().toJson(save_Rec_Stop);
                        SaveRecStop_http mSaveRecStop =new SaveRecStop_http();
                        mSaveRecStop.setArg(1);
                        mSaveRecStop.url = "http://tracker.example:8080/marauder/SaveRecStop";
                        mSaveRecStop.makeRequest(json);

                        save_Rec_Stop.setSave_or_delete(1);
                    }
                });
                return true;
            }

        };
        mBaidu_Map.setOnMarkerClickListener(listener);
    }

    /**
     * Sends the route's hash_id in the hash_code field. An empty or null id sends nothing and
     * leaves earlier stops in mRecStop.
     */
    private void drawStop(String Hash_Id){
        if(Hash_Id!=null && !Hash_Id.equals("")){
            HashCode mGet = new HashCode();
            mGet.setHash_code(Hash_Id);
            String json = new Gson().toJson(mGet);

            GetRecStopByHash_id_http mget= new GetRecStopByHash_id_http();
            mget.url = "http://tracker.example:8080/marauder/GetRecStop";
            mget.makeRequest(json);
        }
    }

    /**
     * Turns each stop's string coordinates into a marker and gives it the bundle the marker-click
     * editor reads. This runs when the stop reply arrives, after drawRoute has already cleared the
     * map, so the markers stay.
     */
    private void draw_stop_on_map(){
        if(mRecStop != null && mRecStop.size()>0) {
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.busstop);
            for (int i = 0; i < mRecStop.size(); i++) {
                LatLng point = new LatLng(Double.parseDouble(mRecStop.get(i).getStop_lat()), Double.parseDouble(mRecStop.get(i).getStop_lng()));
                OverlayOptions options = new MarkerOptions().position(point).icon(bitmap).draggable(true).anchor(0.5f, 0.5f).zIndex(9);
                Marker marker = (Marker) (mBaidu_Map.addOverlay(options));
                Bundle bundle = new Bundle();
                bundle.putString("hash_id", mRecStop.get(i).getHash_id());
                bundle.putInt("stop_no", mRecStop.get(i).getStop_no());
                bundle.putString("stop_name", mRecStop.get(i).getStop_name());

                marker.setExtraInfo(bundle);
            }
        }
    }

    /**
     * Draws the line only for two or more points, while start and end markers are always drawn;
     * for one point both sit on the same spot. The camera is then fitted to the box around all
     * points.
     */
    private void drawRoute(List<LatLng> points) {
        if (null == points || points.size() == 0) {
            return;
        }

        // Removes every overlay, including stop markers of a previously shown route.
        mBaidu_Map.clear();

        if (points.size() >= 2) {
            //画轨迹
            OverlayOptions lineOverlay = new PolylineOptions().width(8).color(Color.BLUE).zIndex(9).points(points);
            this.lineOverlay = mBaidu_Map.addOverlay(lineOverlay);
        }

        //画起点
        LatLng startPoint = points.get(0);
        OverlayOptions startOptions = new MarkerOptions()
                .position(startPoint)
                .icon(BitmapUtil.bmStart)
                .zIndex(9).draggable(false);
        startOverlay = mBaidu_Map.addOverlay(startOptions);

        //画终点
        LatLng endPoint = points.get(points.size() - 1);
        OverlayOptions endOptions = new MarkerOptions()
                .position(endPoint)
                .icon(BitmapUtil.bmEnd)
                .zIndex(9)
                .draggable(false);
        endOverlay = mBaidu_Map.addOverlay(endOptions);

        //设置合适缩放级别
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder = builder.include(point);
        }
        // Uses the map view's current pixel size, so the fit depends on the dialog already being
        // laid out.
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngBounds(builder.build(), mRouteMap.getWidth(), mRouteMap.getHeight());
        mBaidu_Map.animateMapStatus(msu);
    }

    /**
     * Both indices are checked against their lists before any access. The old alias and entity are
     * read from the selected route and sent along with the new name, so the server can find the
     * route to rename.
     */
    private void changeRouteAliasName(Get_Rec_Trace r_Track){
        if (mRecTrace != null && mRecTrace.size() > mRoutePosition && mRoutePosition >= 0 && mShareData != null && mShareData.size()>mPosition && mPosition >= 0) {
            AlertDialog.Builder mBuilder =  new AlertDialog.Builder(ShareManagementActivity.this);

            final View dialogView = LayoutInflater.from(ShareManagementActivity.this).inflate(R.layout.end_recording, null);
            TextView mTitle = new TextView(ShareManagementActivity.this);
            mTitle.setGravity(Gravity.CENTER);
            mTitle.setText("修改路线名称");
            mTitle.setTextSize(15);
            mTitle.setHeight(80);
            mTitle.setBackgroundColor(getResources().getColor(R.color.color_blue));
            mTitle.setTextColor(getResources().getColor(R.color.white));
            mBuilder.setCustomTitle(mTitle);

            mBuilder.setView(dialogView);
            mBuilder.setCancelable(true);

            second_dialog = mBuilder.show();

            ((TextView)dialogView.findViewById(R.id.rec_textView)).setText("设置新的路名：");

            ((EditText)dialogView.findViewById(R.id.rec_editName)).setText("");

            Button mButton1 = dialogView.findViewById(R.id.btn_rec_no);
            mButton1.setText("取消修改");
            mButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    second_dialog.dismiss();
                }
            });
            Button mButton2 = dialogView.findViewById(R.id.btn_rec_yes);
            mButton2.setText("确定修改");
            final String str_Rec_Name = mRecTrace.get(mRoutePosition).getRec_alias();
            final String str_Entity_Name = mRecTrace.get(mRoutePosition).getEntity_name();
            mButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String strAlias = ((EditText)dialogView.findViewById(R.id.rec_editName)).getText().toString();
                    if(strAlias!=null && !strAlias.equals("")){
                        Change_Route_Alias mcr = new Change_Route_Alias();
                        mcr.setEntity_name(str_Entity_Name);
                        mcr.setRec_alias(str_Rec_Name);
                        mcr.setRoute_alias(strAlias);

                        String json = new Gson().toJson(mcr);

                        RouteAliasChange_http mRoute = new RouteAliasChange_http();
                        mRoute.setM_ex(str_Entity_Name, str_Rec_Name, strAlias);
                        mRoute.url = "http://tracker.example:8080/marauder/RouteAliasChange";
                        mRoute.makeRequest(json);
                    }else
                        Toast.makeText(MarauderApplication.getAppContext(), "请正确设置路线名称", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Asks for confirmation, then deletes the selected route by entity and alias. Result 1 from
     * the server means a share still uses it.
     */
    private void DeleteRouteByAlias_Name(Get_Rec_Trace r_Track){
        if (mRecTrace != null && mRecTrace.size() > mRoutePosition && mRoutePosition >= 0 && mShareData != null && mShareData.size() > mPosition && mPosition >= 0) {
            final String str_Rec_Name = mRecTrace.get(mRoutePosition).getRec_alias();
            final String str_Entity_Name = mRecTrace.get(mRoutePosition).getEntity_name();

            new AlertDialog.Builder(ShareManagementActivity.this)
                    .setTitle("提示")
                    .setCancelable(true)
                    .setMessage("是否确定删除? 删除后不可恢复!")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Entity_Name_Route_Alias mer = new Entity_Name_Route_Alias();
                            mer.setRec_alias(str_Rec_Name);
                            mer.setEntity_name(str_Entity_Name);

                            String json=new Gson().toJson(mer);
                            DeleteRoute_http mDeleteRt= new DeleteRoute_http();
                            mDeleteRt.url = "http://tracker.example:8080/marauder/DeleteRecRoute";
                            mDeleteRt.setM_ex(str_Entity_Name, str_Rec_Name);
                            mDeleteRt.makeRequest(json);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Does nothing but a toast when the selected route is already bound to the current share.
     * Otherwise it binds it after confirmation, sending the route alias in the entity_alias field
     * together with the share's hash code.
     */
    private void bindShareDataRecAlias(Get_Rec_Trace r_Track){
        if (mRecTrace != null && mRecTrace.size() > mRoutePosition && mRoutePosition >= 0 && mShareData != null && mShareData.size()>mPosition && mPosition >= 0) {
            if (mRecTrace.get(mRoutePosition).getEntity_name().equals(mShareData.get(mPosition).getRec_entity()) &&
                    mRecTrace.get(mRoutePosition).getRec_alias().equals(mShareData.get(mPosition).getRec_alias()) ){
                Toast.makeText(MarauderApplication.getAppContext(), "目前绑定的已是该路线！", Toast.LENGTH_SHORT).show();
                return;
            }

            final String str_Rec_Name = mRecTrace.get(mRoutePosition).getRec_alias();
            final String str_Entity_Name = mRecTrace.get(mRoutePosition).getEntity_name();
            final String str_Hash_Code = mShareData.get(mPosition).getHash_code();

            new AlertDialog.Builder(ShareManagementActivity.this)
                    .setTitle("提示")
                    .setCancelable(true)
                    .setMessage("是否确定重新绑定路线?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Hash_Code_Entity_Alias mHEA = new Hash_Code_Entity_Alias();
                            mHEA.setEntity_alias(str_Rec_Name);
                            mHEA.setEntity_name(str_Entity_Name);
                            mHEA.setHash_code(str_Hash_Code);

                            String json=new Gson().toJson(mHEA);
                            ReBindRoute_http mRebindRt= new ReBindRoute_http();
                            mRebindRt.url = "http://tracker.example:8080/marauder/RebindRoute";
                            mRebindRt.setM_ex(str_Entity_Name, str_Rec_Name);
                            mRebindRt.makeRequest(json);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Loads the manager's own routes into mRecTrace. No message follows, because the route dialog
     * reads the list when it opens.
     */
    private void init_route_data(){
        EntityName mEntityName = new EntityName();
        mEntityName.setEntity_name(((MarauderApplication) getApplicationContext()).app_baiduUtil.baidu_entityName);
        String json = new Gson().toJson(mEntityName);
        GetRecByEntityName_http mGetRecByEntity = new GetRecByEntityName_http();
        mGetRecByEntity.url = "http://tracker.example:8080/marauder/GetRecByEntityName";
        mGetRecByEntity.makeRequest(json);
    }

    /**
     * Request body for fetching another entity's route by owner and alias.
     */
    private class Name_Rec_Alias extends EntityName{
        protected String rec_alias;

        public String getRec_alias(){
            return rec_alias;
        }
        public void setRec_alias(String rec_alias){
            this.rec_alias = rec_alias;
        }
    }
    /**
     * On a parse error mL stays null and mRecTrace keeps its old content; on success it is cleared
     * and refilled in place.
     */
    private class GetRecByEntityName_http extends HttpUtil{
        @Override
        public void parseResponseBody() {
            Gson g = new Gson();
            Rec_Track_List mL = null;
            try {
                mL = g.fromJson(responce.body().string(),Rec_Track_List.class);
            }catch(Exception e){
                e.printStackTrace();
            }
            responce.close();
            if(mL!=null) {
                mRecTrace.clear();
                mRecTrace.addAll(mL.getRecTrackList());
            }
        }
        /**
         * Gson target whose rec_list field matches the JSON key of the reply.
         */
        class Rec_Track_List{
            private List<Get_Rec_Trace> rec_list = new ArrayList<>();

            public void setRecTrackList(List<Get_Rec_Trace> mL){
                rec_list = mL;
            }
            public List<Get_Rec_Trace> getRecTrackList(){
                return rec_list;
            }
        }
    }
    /**
     * Result 0 blanks the share's rec_alias and posts 15; any other code posts a failure toast. An
     * unparsable body posts nothing.
     */
    private class ClearRoute_http extends HttpUtil{
        @Override
        public void parseResponseBody() {
            Gson g = new Gson();
            Sql_Result mResult=null;
            try {
                mResult = g.fromJson(responce.body().string(),Sql_Result.class);
            }catch(Exception e){
                e.printStackTrace();
            }
            responce.close();
            if(mResult!=null) {
                if(mResult.getBResult()==0){
                    mShareData.get(mPosition).setRec_alias("");

                    Message msg = new Message();
                    msg.what = 15;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("txt", "路线删除成功！");
                    msg.setData(mBundle);
                    share_handler.sendMessage(msg);
                }else{
                    Message msg = new Message();
                    msg.what = 99;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("txt", "路线删除失败！");
                    msg.setData(mBundle);
                    share_handler.sendMessage(msg);
                }
            }
        }
        /**
         * Gson fills bResult from the reply key of the same name; 0 means success.
         */
        class Sql_Result {
            private int bResult;

            public void setBResult(int bResult) {
                this.bResult = bResult;
            }

            public int getBResult(){
                return bResult;
            }
        }
    }
    /**
     * Keeps the new manager name so a successful reply can write it as the share's rec_entity.
     */
    private class ChangeManager_http extends HttpUtil{
        private String new_manager;

        public void setM_ex(String new_manager){
            this.new_manager = new_manager;
        }
        @Override
        public void parseResponseBody() {
            Gson g = new Gson();
            HashCode mHP=null;
            try {
                mHP = g.fromJson(responce.body().string(),HashCode.class);
            }catch(Exception e){
                e.printStackTrace();
            }
            responce.close();
            if(mHP!=null) {
                // The hash_code field doubles as a status: "1" means a same-named route blocks
                // copying to the new manager, "2" means the change failed, and any other value is
                // the share's new hash code.
                if(mHP.getHash_code().equals("1")){
                    Message msg = new Message();
                    msg.what = 99;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("txt", "已存在同名路线，绑定的路线无法复制到新管理员！");
                    msg.setData(mBundle);
                    share_handler.sendMessage(msg);
                }else if(mHP.getHash_code().equals("2")){
                    Message msg = new Message();
                    msg.what = 99;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("txt", "更换管理员失败！");
                    msg.setData(mBundle);
                    share_handler.sendMessage(msg);
                }else{
                    // Devices are cleared locally after the change.
                    mShareData.get(mPosition).getImei_list().clear();
                    mShareData.get(mPosition).setRec_entity(new_manager);
                    mShareData.get(mPosition).setHash_code(mHP.getHash_code());

                    Message msg = new Message();
                    msg.what = 16;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("txt", "更换管理员成功！");
                    msg.setData(mBundle);
                    share_handler.sendMessage(msg);
                }
            }
        }
    }
    /**
     * Request body with the share's hash code and the old and new manager names.
     */
    private class Change_Manager extends HashCode{
        protected String old_manager;
        protected String new_manager;

        public String getOld_manager() {
            return old_manager;
        }

        public void setOld_manager(String old_manager) {
            this.old_manager = old_manager;
        }

        public String getNew_manager() {
            return new_manager;
        }

        public void setNew_manager(String new_manager) {
            this.new_manager = new_manager;
        }
    }
    /**
     * Removes a device from one share's list after the server confirms. Here an unparsable reply
     * counts as failure and still posts a toast.
     */
    private class DeleteImei_http extends HttpUtil{
        private int share_pos;
        private int imei_pos;

        public void set_arg(int share_pos, int imei_pos){
            this.share_pos = share_pos;
            this.imei_pos = imei_pos;
        }
        @Override
        public void parseResponseBody() {
            Gson g = new Gson();
            Sql_Result mResult=null;
            try {
                mResult = g.fromJson(responce.body().string(),Sql_Result.class);
            }catch(Exception e){
                e.printStackTrace();
            }
            responce.close();
            if((mResult!=null) && (mResult.getBResult()==0)) {
                // Removing by int index uses List.remove(int), so imei_pos must still point at the
                // same device when the reply arrives.
                mShareData.get(share_pos).getImei_list().remove(imei_pos);

                Message msg = new Message();
                msg.what = 8;
                Bundle mBundle = new Bundle();
                mBundle.putString("txt", "设备删除成功！");
                msg.setData(mBundle);
                share_handler.sendMessage(msg);
            }else{
                Message msg = new Message();
                msg.what = 99;
                Bundle mBundle = new Bundle();
                mBundle.putString("txt", "设备删除失败！");
                msg.setData(mBundle);
                share_handler.sendMessage(msg);
            }
        }
        class Sql_Result {
            private int bResult;

            public void setBResult(int bResult) {
                this.bResult = bResult;
            }

            public int getBResult(){
                return bResult;
            }
        }
    }
    /**
     * Stores the requested status on the device only after result 0, then posts 9 to redraw the
     * card.
     */
    private class ImeiStatusChange_http extends HttpUtil{
        private int share_pos;
        private int imei_pos;
        private int m_ex;

        public void setM_ex(int share_pos, int imei_pos, int m_ex){
            this.share_pos = share_pos;
            this.imei_pos = imei_pos;
            this.m_ex = m_ex;
        }
        @Override
        public void parseResponseBody() {
            Gson g = new Gson();
            Sql_Result mResult=null;
            try {
                mResult = g.fromJson(responce.body().string(),Sql_Result.class);
            }catch(Exception e){
                e.printStackTrace();
            }
            responce.close();
            if((mResult!=null) && (mResult.getBResult()==0)) {
                mShareData.get(share_pos).getImei_list().get(imei_pos).setImei_status(m_ex);

                Message msg = new Message();
                msg.what = 9;
                share_handler.sendMessage(msg);
            }else{
                Message msg = new Message();
                msg.what = 99;
                Bundle mBundle = new Bundle();
                mBundle.putString("txt", "修改失败！");
                msg.setData(mBundle);
                share_handler.sendMessage(msg);
            }
        }
        class Sql_Result {
            private int bResult;

            public void setBResult(int bResult) {
                this.bResult = bResult;
            }

            public int getBResult(){
                return bResult;
            }
        }
    }
    /**
     * Request body for a device status change: hash code and entity name from the parent classes,
     * plus status and child hash code.
     */
    private class Imei_Status_Change extends HashCode_ImeiName{
        protected int entity_status;
        protected String imei_child_hash_code;

        public void setImei_child_hash_code(String imei_child_hash_code){
            this.imei_child_hash_code = imei_child_hash_code;
        }
        public String getImei_child_hash_code(){
            return imei_child_hash_code;
        }
        public void setEntity_status(int entity_status){
            this.entity_status = entity_status;
        }
        public int getEntity_status(){
            return entity_status;
        }
    }
    /**
     * Writes the requested walking type to the share at mPosition on result 0. Other codes post a
     * failure toast; an unparsable reply posts nothing.
     */
    private class WlakingChange_http extends HttpUtil{
        private long m_ex;

        public void setM_ex(long m_ex){
            this.m_ex = m_ex;
        }
        @Override
        public void parseResponseBody() {
            Gson g = new Gson();
            Sql_Result mResult=null;
            try {
                mResult = g.fromJson(responce.body().string(),Sql_Result.class);
            }catch(Exception e){
                e.printStackTrace();
            }
            responce.close();
            if(mResult!=null) {
                if(mResult.getBResult()==0){
                    mShareData.get(mPosition).setExpire_time(m_ex);

                        Message msg = new Message();
                        msg.what = 2;
                        share_handler.sendMessage(msg);
                }else{
                    Message msg = new Message();
                    msg.what = 99;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("txt", "行进方式修改失败！");
                    msg.setData(mBundle);
                    share_handler.sendMessage(msg);
                }
            }
        }
        class Sql_Result {
            private int bResult;

            public void setBResult(int bResult) {
                this.bResult = bResult;
            }

            public int getBResult(){
                return bResult;
            }
        }
    }
    /**
     * Same pattern as the walking type reply, for the share's on/off status, which then posts
     * message 3.
     */
    private class StatusChange_http extends HttpUtil{
        private int m_ex;

        public void setM_ex(int m_ex){
            this.m_ex = m_ex;
        }
        @Override
        public void parseResponseBody() {
            Gson g = new Gson();
            Sql_Result mResult=null;
            try {
                mResult = g.fromJson(responce.body().string(),Sql_Result.class);
            }catch(Exception e){
                e.printStackTrace();
            }
            responce.close();
            if(mResult!=null) {
                if(mResult.getBResult()==0){
                    mShareData.get(mPosition).setEntity_status(m_ex);

                    Message msg = new Message();
                    msg.what = 3;
                    share_handler.sendMessage(msg);
                }else{
                    Message msg = new Message();
                    msg.what = 99;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("txt", "状态修改失败！");
                    msg.setData(mBundle);
                    share_handler.sendMessage(msg);
                }
            }
        }
        class Sql_Result {
            private int bResult;

            public void setBResult(int bResult) {
                this.bResult = bResult;
            }

            public int getBResult(){
                return bResult;
            }
        }
    }
    /**
     * On result 0, removes the entry at mRoutePosition, clears the selection in both the field and
     * the adapter, and posts 11. Result 1 means the route is in use.
     */
    private class DeleteRoute_http extends HttpUtil{
        private String old_RecEntityName;
        private String old_RecAliasName;

        public void setM_ex(String old_RecEntityName,String old_RecAliasName){
            this.old_RecAliasName=old_RecAliasName;
            this.old_RecEntityName=old_RecEntityName;
        }

        @Override
        public void parseResponseBody() {
            Gson g = new Gson();
            Sql_Result mResult=null;
            try {
                mResult = g.fromJson(responce.body().string(),Sql_Result.class);
            }catch(Exception e){
                e.printStackTrace();
            }
            responce.close();
            if(mResult!=null) {
                if(mResult.getBResult()==0){
                    mRecTrace.remove(mRoutePosition);
                    mRoutePosition = -1;
                    route_adapter.setRoutePosition(-1);

                    Message msg = new Message();
                    msg.what = 11;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("txt", "路线已成功删除！");
                    msg.setData(mBundle);
                    share_handler.sendMessage(msg);
                }else if(mResult.getBResult()==1){
                    Message msg = new Message();
                    msg.what = 99;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("txt", "路线正在使用，不能删除！");
                    msg.setData(mBundle);
                    share_handler.sendMessage(msg);
                }else{
                    Message msg = new Message();
                    msg.what = 99;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("txt", "路线删除失败！");
                    msg.setData(mBundle);
                    share_handler.sendMessage(msg);
                }
            }
        }
        class Sql_Result {
            private int bResult;

            public void setBResult(int bResult) {
                this.bResult = bResult;
            }

            public int getBResult(){
                return bResult;
            }
        }
    }

    /**
     * On result 0, the current share takes the rebound route's entity and alias, so its card and
     * later route lookups use the new binding.
     */
    private class ReBindRoute_http extends HttpUtil{
        private String old_RecEntityName;
        private String old_RecAliasName;

        public void setM_ex(String old_RecEntityName,String old_RecAliasName){
            this.old_RecAliasName=old_RecAliasName;
            this.old_RecEntityName=old_RecEntityName;
        }

        @Override
        public void parseResponseBody() {
            Gson g = new Gson();
            Sql_Result mResult=null;
            try {
                mResult = g.fromJson(responce.body().string(),Sql_Result.class);
            }catch(Exception e){
                e.printStackTrace();
            }
            responce.close();
            if(mResult!=null) {
                if(mResult.getBResult()==0){
                    mShareData.get(mPosition).setRec_entity(old_RecEntityName);
                    mShareData.get(mPosition).setRec_alias(old_RecAliasName);

                    Message msg = new Message();
                    msg.what = 12;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("txt", "路线重新绑定成功！");
                    msg.setData(mBundle);
                    share_handler.sendMessage(msg);
                }else{
                    Message msg = new Message();
                    msg.what = 99;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("txt", "路线绑定失败！");
                    msg.setData(mBundle);
                    share_handler.sendMessage(msg);
                }
            }
        }
        class Sql_Result {
            private int bResult;

            public void setBResult(int bResult) {
                this.bResult = bResult;
            }

            public int getBResult(){
                return bResult;
            }
        }
    }
    /**
     * On result 0, every share bound to the old entity and alias gets the new alias, and so does
     * the selected entry in mRecTrace. Result 1 means the name is taken.
     */
    private class RouteAliasChange_http extends HttpUtil{
        private String old_RecEntityName;
        private String old_RecAliasName;
        private String new_RecAliasName;

        public void setM_ex(String old_RecEntityName,String old_RecAliasName,String new_RecAliasName){
            this.old_RecEntityName=old_RecEntityName;
            this.old_RecAliasName=old_RecAliasName;
            this.new_RecAliasName=new_RecAliasName;
        }

        @Override
        public void parseResponseBody() {
            Gson g = new Gson();
            Sql_Result mResult=null;
            try {
                mResult = g.fromJson(responce.body().string(),Sql_Result.class);
            }catch(Exception e){
                e.printStackTrace();
            }
            responce.close();
            if(mResult!=null) {
                if(mResult.getBResult()==0){
                    for(int i = 0; i<mShareData.size(); i++){
                        if(mShareData.get(i).getRec_entity().equals(old_RecEntityName) && mShareData.get(i).getRec_alias().equals(old_RecAliasName))
                            mShareData.get(i).setRec_alias(new_RecAliasName);
                    }
                    mRecTrace.get(mRoutePosition).setRec_alias(new_RecAliasName);

                    Message msg = new Message();
                    msg.what = 4;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("txt", "路线名称修改成功！");
                    msg.setData(mBundle);
                    share_handler.sendMessage(msg);
                }else if(mResult.getBResult()==1){
                    Message msg = new Message();
                    msg.what = 97;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("txt", "该路线名称已存在！");
                    msg.setData(mBundle);
                    share_handler.sendMessage(msg);
                }else{
                    Message msg = new Message();
                    msg.what = 97;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("txt", "路线名称修改失败！");
                    msg.setData(mBundle);
                    share_handler.sendMessage(msg);
                }
            }
        }
        class Sql_Result {
            private int bResult;

            public void setBResult(int bResult) {
                this.bResult = bResult;
            }

            public int getBResult(){
                return bResult;
            }
        }
    }
    /**
     * Adds the new name to the owner and old alias inherited from Entity_Name_Route_Alias.
     */
    private class Change_Route_Alias extends Entity_Name_Route_Alias{
        protected String route_alias;

        public String getRoute_alias(){
            return route_alias;
        }
        public void setRoute_alias(String route_alias){
            this.route_alias = route_alias;
        }
    }
    /**
     * mTmpTrace is cleared before parsing, so a failed parse leaves it empty and posts no refresh.
     */
    private class GetRecByRecNameAlias_http extends HttpUtil{
        @Override
        public void parseResponseBody() {
            mTmpTrace.clear();
            Gson g = new Gson();
            Rec_Track_List mL = null;
            try {
                mL = g.fromJson(responce.body().string(),Rec_Track_List.class);
            }catch(Exception e){
                e.printStackTrace();
            }
            responce.close();
            if(mL!=null) {
                mTmpTrace.addAll(mL.getRecTrackList());
                Message msg = new Message();
                msg.what = 10;
                share_handler.sendMessage(msg);
            }
        }
        class Rec_Track_List{
            private List<Get_Rec_Trace> rec_list = new ArrayList<>();

            public void setRecTrackList(List<Get_Rec_Trace> mL){
                rec_list = mL;
            }
            public List<Get_Rec_Trace> getRecTrackList(){
                return rec_list;
            }
        }
    }
    /**
     * Replaces mRecStop with the route's stops and posts 18 so markers are drawn on the main
     * thread.
     */
    private class GetRecStopByHash_id_http extends HttpUtil{
        @Override
        public void parseResponseBody() {
            Gson g = new Gson();
            Rec_Stop_List mL = null;
            try {
                mL = g.fromJson(responce.body().string(),Rec_Stop_List.class);
            }catch(Exception e){
                e.printStackTrace();
            }
            responce.close();
            if(mL!=null) {
                mRecStop.clear();
                mRecStop.addAll(mL.getRecStopList());
                Message msg = new Message();
                msg.what = 18;
                share_handler.sendMessage(msg);
            }
        }
        class Rec_Stop_List{
            private List<Rec_Stop> rec_list = new ArrayList<>();

            public void setRecStopList(List<Rec_Stop> mL){
                rec_list = mL;
            }
            public List<Rec_Stop> getRecStopList(){
                return rec_list;
            }
        }
    }
    /**
     * The flag passed in only chooses the wording of the reply toast: 1 for a save, anything else
     * for a delete. Result 1 opens the overwrite prompt.
     */
    private class SaveRecStop_http extends HttpUtil{
        private int save_or_delete;

        public void setArg(int save_or_delete){
            this.save_or_delete=save_or_delete;
        }
        @Override
        public void parseResponseBody() {
            Gson g = new Gson();
            Insert_Result mResult=null;
            try {
                mResult = g.fromJson(responce.body().string(),Insert_Result.class);
            }catch(Exception e){
                e.printStackTrace();
            }
            responce.close();
            if(mResult!=null) {
                if(mResult.getR()==0){
                    Message msg = new Message();
                    msg.what = 17;
                    Bundle mBundle = new Bundle();
                    if(save_or_delete==1)
                        mBundle.putString("txt", "站点信息保存成功！");
                    else
                        mBundle.putString("txt", "站点信息删除成功！");
                    msg.setData(mBundle);
                    share_handler.sendMessage(msg);
                }else if(mResult.getR()==1){
                    Message m = new Message();
                    m.what = 19;
                    share_handler.sendMessage(m);
                }else{
                    Message msg = new Message();
                    msg.what = 99;
                    Bundle mBundle = new Bundle();
                    if(save_or_delete==1)
                        mBundle.putString("txt", "站点信息保存失败！");
                    else
                        mBundle.putString("txt", "站点信息删除失败！");
                    msg.setData(mBundle);
                    share_handler.sendMessage(msg);
                }
            }
        }
        /**
         * Gson target reading the rec_result key; 0 means done and 1 means the stop number already
         * exists.
         */
        class Insert_Result{
            private int rec_result;

            public void setR(int r){
                rec_result=r;
            }
            public int getR(){
                return rec_result;
            }
        }
    }
    /**
     * Stop as the server sends and receives it, with coordinates as decimal strings. stop_no -1
     * marks a marker not yet saved.
     */
    private class Rec_Stop{
        protected String hash_id;
        protected int stop_no;
        protected String stop_name;
        protected String stop_lat;
        protected String stop_lng;

        public void setHash_id(String hash_id) {
            this.hash_id = hash_id;
        }
        public String getHash_id(){
            return hash_id;
        }
        public void setStop_no(int n){
            stop_no = n;
        }
        public int getStop_no(){
            return stop_no;
        }
        public void setStop_name(String stop_name) {
            this.stop_name = stop_name;
        }
        public String getStop_name(){
            return stop_name;
        }
        public void setStop_lat(String lat){
            stop_lat=lat;
        }
        public String getStop_lat(){
            return stop_lat;
        }
        public void setStop_lng(String lng){
            stop_lng=lng;
        }
        public String getStop_lng(){
            return stop_lng;
        }
    }
    /**
     * Adds the previous stop number and an operation flag: -1 is the first save attempt, 1 an
     * overwrite, 0 a delete.
     */
    private class Change_Rec_Stop extends Rec_Stop{
        protected int old_stop_no;
        protected int save_or_delete;

        public void setOld_stop_no(int o){
            old_stop_no = o;
        }
        public int getOld_stop_no(){
            return old_stop_no;
        }
        public void setSave_or_delete(int o){
            save_or_delete = o;
        }
        public int getSave_or_delete(){
            return save_or_delete;
        }
    }
    /**
     * Replaces mShareData in place and posts 1. An unparsable reply leaves the list and title
     * unchanged.
     */
    private class GetShareDataList_http extends HttpUtil{
        @Override
        public void parseResponseBody() {
            Gson g = new Gson();
            ShareDataList mL = null;
            try {
                mL = g.fromJson(responce.body().string(),ShareDataList.class);
            }catch(Exception e){
                e.printStackTrace();
            }
            responce.close();
            if(mL!=null) {
                mShareData.clear();
                mShareData.addAll(mL.getShareDataList());
                Message msg = new Message();
                msg.what = 1;
                share_handler.sendMessage(msg);
            }
        }
        class ShareDataList{
            private List<Share_Data> rec_list = new ArrayList<>();

            public void setShareDataList(List<Share_Data> mL){
                rec_list = mL;
            }
            public List<Share_Data> getShareDataList(){
                return rec_list;
            }
        }
    }
    /**
     * Forwards the resolved hash code to message 14 for display as a QR code.
     */
    private class GetMainHashCode_http extends HttpUtil{
        @Override
        public void parseResponseBody() {
            Gson g = new Gson();
            Tracing_HashCode mTHC =null;
            try {
                mTHC = g.fromJson(responce.body().string(),Tracing_HashCode.class);
            }catch(Exception e){
                e.printStackTrace();
            }

            responce.close();
            if(mTHC!=null) {
                Message msg = new Message();
                msg.what = 14;
                Bundle mBundle = new Bundle();
                mBundle.putString("txt", mTHC.getHash_code());
                msg.setData(mBundle);
                share_handler.sendMessage(msg);
            }
        }
        class Tracing_HashCode{
            private String hash_code;

            public void setHash_code(String h){
                hash_code = h;
            }

            public String getHash_code(){
                return hash_code;
            }
        }
    }
    /**
     * A non-empty entity name arms the add-device confirm by setting imei_add_new and
     * imei_expire_time. Otherwise only a toast says the link has expired, and the fields keep
     * their earlier values.
     */
    private class GetEntityNameByHC_http extends HttpUtil{
        @Override
        public void parseResponseBody() {
            Gson g = new Gson();
            ExpireTimeandEntityNameByHashcode mResult = null;
            try {
                mResult = g.fromJson(responce.body().string(),ExpireTimeandEntityNameByHashcode.class);
            }catch(Exception e){
                e.printStackTrace();
            }

            responce.close();
            if((mResult!=null) && (mResult.getEntity_name()!=null) && (mResult.getEntity_name().length()>0)) {
                imei_add_new = mResult.getEntity_name();
                imei_expire_time =mResult.getExpire_time();

                Message msg = new Message();
                msg.what = 99;
                Bundle mBundle = new Bundle();
                mBundle.putString("txt", "解析成功！");
                msg.setData(mBundle);
                share_handler.sendMessage(msg);
            }else{
                Message msg = new Message();
                msg.what = 99;
                Bundle mBundle = new Bundle();
                mBundle.putString("txt", "查询失败，该链接已失效！");
                msg.setData(mBundle);
                share_handler.sendMessage(msg);
            }
        }
        /**
         * Gson target for the link lookup reply: the sharer's entity name and walking type.
         */
        private class ExpireTimeandEntityNameByHashcode{
            protected String entity_name;
            protected long expire_time;

            public void setEntity_name(String en){
                entity_name=en;
            }

            public String getEntity_name(){
                return entity_name;
            }

            public void setExpire_time(long et){
                expire_time=et;
            }

            public long getExpire_time(){
                return expire_time;
            }
        }
    }
    /**
     * On success removes the share at mPosition and clamps the index. For example, deleting index
     * 2 of 3 leaves size 2, so mPosition becomes 1; deleting the only share sets it to -1.
     */
    private class DeleteShare_http extends HttpUtil{

        @Override
        public void parseResponseBody() {
            Gson g = new Gson();
            Sql_Result mResult=null;
            try {
                mResult = g.fromJson(responce.body().string(),Sql_Result.class);
            }catch(Exception e){
                e.printStackTrace();
            }
            responce.close();
            if((mResult!=null) && (mResult.getBResult()==0)) {
                mShareData.remove(mPosition);
                if(mPosition>mShareData.size()-1)
                    mPosition=mShareData.size()-1;

                Message msg = new Message();
                msg.what = 6;
                Bundle mBundle = new Bundle();
                mBundle.putString("txt", "分享已成功删除！");
                msg.setData(mBundle);
                share_handler.sendMessage(msg);
            }else {
                Message msg = new Message();
                msg.what = 99;
                Bundle mBundle = new Bundle();
                mBundle.putString("txt", "分享删除失败！");
                msg.setData(mBundle);
                share_handler.sendMessage(msg);
            }
        }
        class Sql_Result {
            private int bResult;

            public void setBResult(int bResult) {
                this.bResult = bResult;
            }

            public int getBResult(){
                return bResult;
            }
        }
    }
    /**
     * Holds the device object that was sent, so result 0 can append it to the share at mPosition.
     * Result 1 means the device already exists.
     */
    private class AddImei_http extends HttpUtil{
        private Imei_Data imeiData;

        public void setM_ex(Imei_Data mh){
            imeiData=mh;
        }

        @Override
        public void parseResponseBody() {
            Gson g = new Gson();
            Sql_Result mResult=null;
            try {
                mResult = g.fromJson(responce.body().string(),Sql_Result.class);
            }catch(Exception e){
                e.printStackTrace();
            }
            responce.close();
            if(mResult!=null) {
                if(mResult.getBResult()==0){
                    mShareData.get(mPosition).getImei_list().add(imeiData);

                    Message msg = new Message();
                    msg.what = 13;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("txt", "设备已成功添加！");
                    msg.setData(mBundle);
                    share_handler.sendMessage(msg);
                }else if(mResult.getBResult()==1){
                    Message msg = new Message();
                    msg.what = 98;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("txt", "该设备已存在！");
                    msg.setData(mBundle);
                    share_handler.sendMessage(msg);
                }else{
                    Message msg = new Message();
                    msg.what = 98;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("txt", "添加设备失败！");
                    msg.setData(mBundle);
                    share_handler.sendMessage(msg);
                }
            }
        }

        private class Sql_Result {
            private int bResult;

            public void setBResult(int bResult) {
                this.bResult = bResult;
            }

            public int getBResult(){
                return bResult;
            }
        }
    }
    /**
     * On result 0, stores the new alias on the share at mPosition and posts 5. Result 1 means the
     * alias is taken.
     */
    private class AliasChange_http extends HttpUtil{
        private String m_ex;

        public void setM_ex(String m_ex){
            this.m_ex = m_ex;
        }

        @Override
        public void parseResponseBody() {
            Gson g = new Gson();
            Sql_Result mResult=null;
            try {
                mResult = g.fromJson(responce.body().string(),Sql_Result.class);
            }catch(Exception e){
                e.printStackTrace();
            }
            responce.close();
            if(mResult!=null) {
                if(mResult.getBResult()==0){
                    mShareData.get(mPosition).setEntity_alias(m_ex);

                    Message msg = new Message();
                    msg.what = 5;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("txt", "图名修改成功！");
                    msg.setData(mBundle);
                    share_handler.sendMessage(msg);
                }else if(mResult.getBResult()==1){
                    Message msg = new Message();
                    msg.what = 98;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("txt", "该图名已存在！");
                    msg.setData(mBundle);
                    share_handler.sendMessage(msg);
                }else{
                    Message msg = new Message();
                    msg.what = 98;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("txt", "图名修改失败！");
                    msg.setData(mBundle);
                    share_handler.sendMessage(msg);
                }
            }
        }

        private class Sql_Result {
            private int bResult;

            public void setBResult(int bResult) {
                this.bResult = bResult;
            }

            public int getBResult(){
                return bResult;
            }
        }
    }

    /**
     * On result 0, renames the device and, when update_share is 1, the share as well. Result 1
     * means the name is taken.
     */
    private class ImeiAliasChange_http extends HttpUtil{
        private int share_pos;
        private int imei_pos;
        private String m_ex;
        private int update_share;

        public void setM_ex(int share_pos, int imei_pos, String m_ex, int s){
            this.share_pos = share_pos;
            this.imei_pos = imei_pos;
            this.m_ex = m_ex;
            this.update_share = s;
        }

        @Override
        public void parseResponseBody() {
            Gson g = new Gson();
            Sql_Result mResult=null;
            try {
                mResult = g.fromJson(responce.body().string(),Sql_Result.class);
            }catch(Exception e){
                e.printStackTrace();
            }
            responce.close();
            if(mResult!=null) {
                if(mResult.getBResult()==0){
                    if(update_share==1)  //1是更新分享别名
                        mShareData.get(share_pos).setEntity_alias(m_ex);

                    mShareData.get(share_pos).getImei_list().get(imei_pos).setImei_entity_alias(m_ex);

                    Message msg = new Message();
                    msg.what = 5;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("txt", "设备名称修改成功！");
                    msg.setData(mBundle);
                    share_handler.sendMessage(msg);
                }else if(mResult.getBResult()==1){
                    Message msg = new Message();
                    msg.what = 98;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("txt", "该设备名称已存在！");
                    msg.setData(mBundle);
                    share_handler.sendMessage(msg);
                }else{
                    Message msg = new Message();
                    msg.what = 98;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("txt", "设备名称修改失败！");
                    msg.setData(mBundle);
                    share_handler.sendMessage(msg);
                }
            }
        }

        private class Sql_Result {
            private int bResult;

            public void setBResult(int bResult) {
                this.bResult = bResult;
            }

            public int getBResult(){
                return bResult;
            }
        }
    }

    /**
     * On result 0, stores the memo on the device at the given indices; any other code posts
     * message 98.
     */
    private class ImeiMemoChange_http extends HttpUtil{
        private int share_pos;
        private int imei_pos;
        private String m_ex;

        public void setM_ex(int share_pos, int imei_pos, String m_ex){
            this.share_pos = share_pos;
            this.imei_pos = imei_pos;
            this.m_ex = m_ex;
        }

        @Override
        public void parseResponseBody() {
            Gson g = new Gson();
            Sql_Result mResult=null;
            try {
                mResult = g.fromJson(responce.body().string(),Sql_Result.class);
            }catch(Exception e){
                e.printStackTrace();
            }
            responce.close();
            if(mResult!=null) {
                if(mResult.getBResult()==0){
                    mShareData.get(share_pos).getImei_list().get(imei_pos).setImei_entity_memo(m_ex);

                    Message msg = new Message();
                    msg.what = 5;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("txt", "设备备注修改成功！");
                    msg.setData(mBundle);
                    share_handler.sendMessage(msg);
                }else{
                    Message msg = new Message();
                    msg.what = 98;
                    Bundle mBundle = new Bundle();
                    mBundle.putString("txt", "设备备注修改失败！");
                    msg.setData(mBundle);
                    share_handler.sendMessage(msg);
                }
            }
        }

        private class Sql_Result {
            private int bResult;

            public void setBResult(int bResult) {
                this.bResult = bResult;
            }

            public int getBResult(){
                return bResult;
            }
        }
    }

    /**
     * On result 0, sets the device walking type and, when update_share is 1, the share's as well;
     * otherwise it posts a failure toast.
     */
    private class ImeiWlakingChange_http extends HttpUtil{
        private long m_ex;
        private int share_pos;
        private int imei_pos;
        private int update_share;

        public void setM_ex(int share_pos, int imei_pos, long m_ex, int s){
            this.share_pos = share_pos;
            this.imei_pos = imei_pos;
            this.m_ex = m_ex;
            this.update_share = s;
        }

        @Override
        public void parseResponseBody() {
            Gson g = new Gson();
            Sql_Result mResult=null;
            try {
                mResult = g.fromJson(responce.body().string(),Sql_Result.class);
            }catch(Exception e){
                e.printStackTrace();
            }
            responce.close();
            if((mResult!=null) && (mResult.getBResult()==0)) {
                if(update_share==1)  //1是更新分享行进方式
                    mShareData.get(share_pos).setExpire_time(m_ex);

                mShareData.get(share_pos).getImei_list().get(imei_pos).setImei_expire_time(m_ex);

                Message msg = new Message();
                msg.what = 9;
                share_handler.sendMessage(msg);
            }else{
                Message msg = new Message();
                msg.what = 99;
                Bundle mBundle = new Bundle();
                mBundle.putString("txt", "修改失败！");
                msg.setData(mBundle);
                share_handler.sendMessage(msg);
            }
        }

        private class Sql_Result {
            private int bResult;

            public void setBResult(int bResult) {
                this.bResult = bResult;
            }

            public int getBResult(){
                return bResult;
            }
        }
    }
    /**
     * Request body for a share status change.
     */
    private class Hash_Code_Status extends HashCode{
        protected int entity_status;

        public int getEntity_status(){
            return entity_status;
        }

        public void setEntity_status(int es){
            entity_status = es;
        }
    }
    /**
     * Request body for a share walking type change. Gson also serializes the inherited hash_code.
     */
    private class Hash_Code_Expire_Time extends HashCode {
        protected String entity_name;
        protected long expire_time;

        public void setEntity_name(String en){
            entity_name = en;
        }

        public String getEntity_name(){
            return entity_name;
        }

        public long getExpire_time(){
            return expire_time;
        }

        public void setExpire_time(long et){
            expire_time = et;
        }
    }
    /**
     * Adds the child hash code for device-level walking type changes.
     */
    private class Walking_Hash_Code_Expire_Time extends Hash_Code_Expire_Time{
        protected String imei_child_hash_code;

        public void setImei_child_hash_code(String hc) {
            imei_child_hash_code = hc;
        }

        public String getImei_child_hash_code() {
            return imei_child_hash_code;
        }
    }

    /**
     * Shared body for share and device alias changes, clearing a route, and rebinding. Null fields
     * are left out of the JSON by Gson's default settings.
     */
    private class Hash_Code_Entity_Alias extends HashCode{
        protected String entity_name;
        protected String entity_alias;
        protected String imei_child_hash_code;

        public void setImei_child_hash_code(String hc) {
            imei_child_hash_code = hc;
        }

        public String getImei_child_hash_code() {
            return imei_child_hash_code;
        }

        public String getEntity_alias(){
            return entity_alias;
        }
        public void setEntity_alias(String ea){
            entity_alias = ea;
        }
        public void setEntity_name(String en){
            entity_name = en;
        }
        public String getEntity_name(){
            return entity_name;
        }
    }
    /**
     * Alias body keyed by hash code and entity name.
     */
    private class HashCode_ImeiAlias extends HashCode_ImeiName{
        protected String entity_alias;

        public void setEntity_alias(String ea){
            entity_alias = ea;
        }
        public String getEntity_alias(){
            return entity_alias;
        }
    }
    /**
     * Memo body keyed by hash code and entity name.
     */
    private class HashCode_ImeiMemo extends HashCode_ImeiName{
        protected String entity_memo;

        public void setEntity_memo(String em){
            entity_memo = em;
        }
        public String getEntity_memo(){
            return entity_memo;
        }
    }
    /**
     * Base for device-level bodies: hash code plus entity name.
     */
    private class HashCode_ImeiName extends HashCode{
        protected String entity_name;

        public void setEntity_name(String en){
            entity_name = en;
        }
        public String getEntity_name(){
            return entity_name;
        }
    }
    /**
     * Body for deleting a device, identified by hash code, entity name and child hash code.
     */
    private class ChildHashCodeImeiName extends HashCode_ImeiName{
        protected String imei_child_hash_code;

        public void setImei_child_hash_code(String hc) {
            imei_child_hash_code = hc;
        }

        public String getImei_child_hash_code() {
            return imei_child_hash_code;
        }
    }
    /**
     * Route identified by owner entity and alias, as sent for deletion.
     */
    private class Entity_Name_Route_Alias extends EntityName{
        protected String rec_alias;

        public String getRec_alias(){
            return rec_alias;
        }
        public void setRec_alias(String rec_alias){
            this.rec_alias = rec_alias;
        }
    }

    /**
     * Root of most request bodies here. ChangeManager_http also parses replies into it, reading a
     * status or new code from hash_code.
     */
    private class HashCode{
        protected String hash_code;

        public void setHash_code(String hash_code) {
            this.hash_code = hash_code;
        }
        public String getHash_code(){
            return hash_code;
        }
    }
}
