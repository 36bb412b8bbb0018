/*
 * Drives ShareManagementActivity against TrackerServer. Shares, devices, routes and stops are set
 * up by posting to the server, the activity is opened, and views in its cards and dialogs are
 * clicked. Each test then checks the toasts and views as well as the records the server holds.
 * Shares of this device, and shares it was added to, appear as cards laid out one at a time. A
 * share's expire_time carries two things: its sign tells a single share (positive) from a
 * permanent one (negative), and 1 or 2 tells car from walking.
 */
package com.misalia.marauder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonParser;
import com.misalia.marauder.activity.ShareManagementActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tracker.TrackerServer;

/**
 * A screen 360dp wide and 1600dp tall for every test here; the checks expect one card laid out at
 * a time, together with its inner device list and buttons.
 */
@Config(qualifiers = "w360dp-h1600dp")
public class ShareManagementTest extends AppTestBase {

    /**
     * The activity last opened; openShares replaces it, so each reopen shows what the server holds
     * at that moment.
     */
    private ShareManagementActivity activity;

    /** A share of the entity, as its app's share button makes it; gives its code. */
    private String share(String entity, String alias, long expireTime) throws Exception {
        // rec_entity names the share's manager, here the entity itself, and rec_alias, the bound
        // route, starts empty; the reply's hash_code is the share's code.
        String reply = post("GetQueryCode", "{\"entity_name\":\"" + entity + "\",\"entity_alias\":\"" + alias
                + "\",\"expire_time\":" + expireTime + ",\"rec_entity\":\"" + entity + "\",\"rec_alias\":\"\"}");
        return JsonParser.parseString(reply).getAsJsonObject().get("hash_code").getAsString();
    }

    private void openShares() {
        // setup runs create, start and resume; the header text is filled only once the server's
        // list has come back, which is what the wait watches.
        activity = Robolectric.buildActivity(ShareManagementActivity.class).setup().get();
        await(() -> ((TextView) activity.findViewById(R.id.textView20)).getText().length() > 0);
        layout();
    }

    private static void layout() {
        // 100 ms of looper time for the RecyclerView and the card in view to lay out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.share_list);
    }

    private View card(int position) {
        // Null when the card at that position is not laid out, as happens for every card except
        // the one in view.
        return list().getLayoutManager().findViewByPosition(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theListShowsThisDevicesSharesAndItsCardsMoveLeftAndRight() throws Exception {
        openShares();
        // With no shares yet, the header says so.
        assertEquals("当前尚无分享记录！", text(activity.getWindow().getDecorView(), R.id.textView20));

        share(me, "家里", 1);
        share(me, "公司", -1);
        // A share of another entity that this device is not in, so it must not be listed.
        share("other", "别人", 1);
        openShares();
        assertEquals("当前分享列表", text(activity.getWindow().getDecorView(), R.id.textView20));
        // Only this device's two shares count toward the list.
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("(1 / 2)", text(card(0), R.id.share_no));
        assertEquals("本设备图名：家里", text(card(0), R.id.share_v_alias));
        // Only the first card is laid out until the list scrolls.
        assertNull(card(1));

        // The right button scrolls to the next card and the left one scrolls back.
        card(0).findViewById(R.id.share_right).performClick();
        layout();
        assertEquals(1, ((LinearLayoutManager) list().getLayoutManager()).findFirstVisibleItemPosition());
        assertEquals("本设备图名：公司", text(card(1), R.id.share_v_alias));
        card(1).findViewById(R.id.share_left).performClick();
        layout();
        assertEquals(0, ((LinearLayoutManager) list().getLayoutManager()).findFirstVisibleItemPosition());
    }

    /** Adds the device to the share, as the manager's add-device dialog would. */
    private void addDevice(String code, String entity, String alias) throws Exception {
        // imei_status 1 is the active state, which the pause test below turns to 0;
        // imei_expire_time 1 gives the device single-share car mode.
        post("AddNewImeiDevice", "{\"imei_hash_code\":\"" + code + "\",\"imei_entity_name\":\"" + entity
                + "\",\"imei_entity_alias\":\"" + alias + "\",\"imei_status\":1,\"imei_expire_time\":1}");
    }

    private void addMeTo(String otherCode) throws Exception {
        // Adds this device to another device's share; the server then also holds a share of this
        // device managed by that other one, which myMembersShare finds.
        addDevice(otherCode, me, "我");
    }

    /** A route of the entity, as its app's recording saves it: three points, or those given. */
    private void saveRoute(String entity, String name, double... latLngs) throws Exception {
        // Coordinates come as latitude, longitude pairs; the default is three points stepping 0.1
        // from 31, 121.
        if (latLngs.length == 0) {
            latLngs = new double[]{31, 121, 31.1, 121.1, 31.2, 121.2};
        }
        StringBuilder detail = new StringBuilder();
        // trace_detail is a JSON array sent as a string inside the request, so its quotes are
        // escaped. For 31, 121 the first element reads {\"latitude\":31.0,\"longitude\":121.0},
        // since appended doubles print with a decimal point.
        for (int i = 0; i < latLngs.length; i += 2) {
            detail.append(i == 0 ? "[" : ",").append("{\\\"latitude\\\":").append(latLngs[i])
                    .append(",\\\"longitude\\\":").append(latLngs[i + 1]).append("}");
        }
        post("SaveRecTrace", "{\"entity_name\":\"" + entity + "\",\"trace_alias\":\"" + name
                + "\",\"trace_detail\":\"" + detail + "]\",\"update_or_insert\":1}");
    }

    /** Binds the route to the share, as the route dialog's bind button does. */
    private void rebind(String code, String entity, String route) throws Exception {
        // The route's name travels in the entity_alias field.
        post("RebindRoute", "{\"hash_code\":\"" + code + "\",\"entity_name\":\"" + entity
                + "\",\"entity_alias\":\"" + route + "\"}");
    }

    private static String qrCode(AlertDialog dialog) throws Exception {
        // Reads the QR image shown in the dialog back into pixels and decodes them with ZXing,
        // giving the text the code holds.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.erweima_img)).getDrawable()).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
    }

    /** Waits until the card at the position, scrolled to, shows the text. */
    private void awaitText(int position, int id, String text) {
        await(() -> {
            // Scrolls on every round, because card gives null while the card is off screen, and a
            // server reply may rebind it.
            list().scrollToPosition(position);
            return card(position) != null && text.equals(text(card(position), id));
        });
    }

    @Test
    public void aShareIsPausedResumedAndShownAsItsQrCode() throws Exception {
        // The status button toggles a share between paused (0) and sharing (1), both on the server
        // and on the card; the QR dialog holds the manager page link with the share's code.
        String code = share(me, "家里", 1);
        openShares();
        card(0).findViewById(R.id.share_status_change).performClick();
        awaitText(0, R.id.share_v_status, "本次分享当前状态：暂停");
        assertEquals(0, server.shares.get(code).entity_status);
        card(0).findViewById(R.id.share_status_change).performClick();
        awaitText(0, R.id.share_v_status, "本次分享当前状态：分享中");
        assertEquals(1, server.shares.get(code).entity_status);

        card(0).findViewById(R.id.share_erweima).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://tracker.example:8088/manager.html?hash_code=" + code, qrCode(dialog()));
    }

    @Test
    public void aCardsLabelsFollowItsTypeModeAndManager() throws Exception {
        // Four shares of this device, one for each expire_time, plus one of another device that
        // this device is added to.
        share(me, "a", 1);
        share(me, "b", 2);
        share(me, "c", -1);
        share(me, "d", -2);
        addMeTo(share("other", "e", 1));
        openShares();
        // Each row gives one card's type and mode labels. The fifth card, this device's member
        // share, shows single and car, matching the imei_expire_time 1 that addMeTo sends.
        String[][] expected = {
                {"分享方式：单次分享", "本设备交通方式：乘车"},
                {"分享方式：单次分享", "本设备交通方式：步行"},
                {"分享方式：永久分享", "本设备交通方式：乘车"},
                {"分享方式：永久分享", "本设备交通方式：步行"},
                {"分享方式：单次分享", "本设备交通方式：乘车"},
        };
        for (int i = 0; i < expected.length; i++) {
            // Each card must be scrolled to before it is laid out and can be read.
            list().scrollToPosition(i);
            layout();
            assertEquals(expected[i][0], text(card(i), R.id.share_v_type));
            assertEquals(expected[i][1], text(card(i), R.id.share_v_walking));
        }
        list().scrollToPosition(3);
        layout();
        // On a card this device manages, the member actions are blank and the manager ones are
        // shown.
        View managers = card(3);
        assertEquals("", text(managers, R.id.share_alias_change));
        assertEquals("", text(managers, R.id.share_walking_change));
        assertEquals("删除该分享记录", text(managers, R.id.share_v_delete));
        assertEquals("         增加一个新设备", text(managers, R.id.textView22));
        assertEquals("      现在绑定", text(managers, R.id.share_route_change));
        list().scrollToPosition(4);
        layout();
        // On a member card the labels are the other way round.
        View members = card(4);
        assertEquals("        修改", text(members, R.id.share_alias_change));
        assertEquals("        切换到步行方式", text(members, R.id.share_walking_change));
        assertEquals("", text(members, R.id.share_v_delete));
        assertEquals("", text(members, R.id.textView22));
        assertEquals("", text(members, R.id.share_route_change));
    }

    private String myMembersShare() {
        for (TrackerServer.Share share : server.shares.values()) {
            // A share of this device whose manager is another device, which is the share the
            // server made when this device was added to that device's share.
            if (share.entity_name.equals(me) && !share.rec_entity.equals(me)) {
                return share.hash_code;
            }
        }
        return null;
    }

    @Test
    public void aMembersShareIsRenamedSwitchedToWalkingAndShowsTheManagersCode() throws Exception {
        // This device's own share uses the name tried first below, so that rename is refused and
        // the card keeps the name that addMeTo gave.
        share(me, "家里", -1);
        String managers = share("other", "老王", 1);
        addMeTo(managers);
        String mine = myMembersShare();
        openShares();
        list().scrollToPosition(1);
        layout();

        card(1).findViewById(R.id.share_alias_change).performClick();
        type(dialog(), R.id.rec_editName, "家里");
        click(dialog(), R.id.btn_rec_yes);
        awaitToast("该图名已存在！");
        awaitText(1, R.id.share_v_alias, "本设备图名：我");
        card(1).findViewById(R.id.share_alias_change).performClick();
        type(dialog(), R.id.rec_editName, "路上");
        click(dialog(), R.id.btn_rec_yes);
        awaitToast("图名修改成功！");
        awaitText(1, R.id.share_v_alias, "本设备图名：路上");
        assertEquals("路上", server.shares.get(mine).entity_alias);
        // Switching to walking turns the member share's expire_time from 1 to 2, so it stays a
        // single share.
        card(1).findViewById(R.id.share_walking_change).performClick();
        awaitText(1, R.id.share_v_walking, "本设备交通方式：步行");
        assertEquals(2, server.shares.get(mine).expire_time);

        // The rename dialogs remain the latest until the QR dialog opens, so the test waits for a
        // different dialog.
        AlertDialog before = dialog();
        card(1).findViewById(R.id.share_erweima).performClick();
        await(() -> dialog() != before);
        // A member card's QR code carries the manager's share code, not the member's own.
        assertEquals("http://tracker.example:8088/manager.html?hash_code=" + managers, qrCode(dialog()));
    }

    @Test
    public void aShareIsDeletedAndAFailedDeleteSaysSo() throws Exception {
        String first = share(me, "一", -1);
        share(me, "二", -1);
        openShares();
        // The first share is deleted on the server behind the activity's back, so the app's delete
        // of the first card fails.
        post("DeleteTracingByHashCode", "{\"hash_code\":\"" + first + "\"}");

        card(0).findViewById(R.id.share_v_delete).performClick();
        // The confirmation dialog's positive button sends the delete.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast("分享删除失败！");

        list().scrollToPosition(1);
        layout();
        card(1).findViewById(R.id.share_v_delete).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast("分享已成功删除！");
        assertTrue(server.shares.isEmpty());
        // Neither share remains on the server, yet one card is left in the list.
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void aBoundRouteIsUnbound() throws Exception {
        // A route is saved, bound to the share and then unbound from its card, which sets the
        // share's rec_alias back to empty.
        saveRoute(me, "上班");
        String code = share(me, "家里", -1);
        rebind(code, me, "上班");
        openShares();
        assertEquals("路名：上班", text(card(0), R.id.share_v_route));
        card(0).findViewById(R.id.share_v_cancelroute).performClick();
        awaitToast("路线删除成功！");
        awaitText(0, R.id.share_v_route, "未绑定路线");
        assertEquals("", server.shares.get(code).rec_alias);
    }

    /**
     * The share link as pasted into the add-device dialog, up to the share code that each test
     * appends.
     */
    private static final String LINK = "http://www.tracker-server.example:8088/manager.html?hash_code=";

    private AlertDialog addDeviceDialog() {
        // textView22 is the add-device label, which is shown only on a card this device manages,
        // as the labels test checks.
        card(0).findViewById(R.id.textView22).performClick();
        return dialog();
    }

    private View deviceRow(int position) {
        // Row 0 of a card's device list is the manager's own entry, and added devices follow it.
        RecyclerView devices = card(0).findViewById(R.id.imei_list);
        return devices.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void aDeviceIsAddedByTheOtherSidesLinkAndPaused() throws Exception {
        String mine = share(me, "家里", -1);
        String others = share("other", "老王", 2);
        openShares();
        AlertDialog add = addDeviceDialog();
        // Text after the code, as a pasted link may carry, does not stop the parse.
        type(add, R.id.imei_edit_url, LINK + others + "&from=singlemessage");
        click(add, R.id.imei_url_analysis);
        awaitToast("解析成功！");
        type(add, R.id.imei_alias, "老王的手机");
        type(add, R.id.imei_memo, "红色");
        click(add, R.id.btn_imei_confirm);
        awaitToast("设备已成功添加！");
        // The added device takes mode 2 from the other's share, which was made with expire_time 2,
        // and starts active.
        TrackerServer.Imei added = server.shares.get(mine).imei_list.get(1);
        assertEquals("other", added.imei_entity_name);
        assertEquals("老王的手机", added.imei_entity_alias);
        assertEquals("红色", added.imei_entity_memo);
        assertEquals(2, added.imei_expire_time);
        assertEquals(1, added.imei_status);

        // Reopened so the new device appears in the card's list.
        openShares();
        assertEquals("设备名称：老王的手机", text(deviceRow(1), R.id.imei_v_alias));
        // Pausing a device sets its imei_status to 0 on the server.
        deviceRow(1).findViewById(R.id.imei_v_pause).performClick();
        await(() -> deviceRow(1) != null && "本设备当前状态：暂停".equals(text(deviceRow(1), R.id.imei_v_status)));
        assertEquals(0, server.shares.get(mine).imei_list.get(1).imei_status);
    }

    @Test
    public void aDeviceIsRefusedWithoutAGoodLinkOrANameOrWhenAlreadyThere() throws Exception {
        // The dialog refuses to add a device before a link is parsed, and refuses a link without a
        // code, a code the server doesn't know and a device without a name. A second dialog opened
        // afterwards still holds the last parsed link, so confirming with a name adds nothing and
        // reports that the device is already there.
        share(me, "家里", -1);
        String others = share("other", "老王", 1);
        openShares();
        AlertDialog add = addDeviceDialog();
        click(add, R.id.btn_imei_confirm);
        awaitToast("请先粘贴对方的分享链接并点击分析按钮进行分析！");
        type(add, R.id.imei_edit_url, "http://www.tracker-server.example:8088/manager.html");
        click(add, R.id.imei_url_analysis);
        awaitToast("解析失败，请粘贴正确的链接！");
        // A well-formed link whose code names no share on the server.
        type(add, R.id.imei_edit_url, LINK + "0000000000000000");
        click(add, R.id.imei_url_analysis);
        awaitToast("查询失败，该链接已失效！");

        type(add, R.id.imei_edit_url, LINK + others);
        click(add, R.id.imei_url_analysis);
        awaitToast("解析成功！");
        click(add, R.id.btn_imei_confirm);
        awaitToast("设备别名不能为空");
        type(add, R.id.imei_alias, "老王");
        click(add, R.id.btn_imei_confirm);
        awaitToast("设备已成功添加！");

        // No link is parsed in this second dialog, only a name typed.
        add = addDeviceDialog();
        type(add, R.id.imei_alias, "老王");
        click(add, R.id.btn_imei_confirm);
        awaitToast("该设备已存在！");
    }

    @Test
    public void aDevicesNameMemoAndModeChangeAndItIsRemoved() throws Exception {
        String mine = share(me, "家里", -1);
        addDevice(mine, "other", "老王");
        openShares();
        // Renaming the device to the share's own name is refused; a new name changes only the
        // device entry, not the share's alias.
        deviceRow(1).findViewById(R.id.imei_v_alias_change).performClick();
        type(dialog(), R.id.rec_editName, "家里");
        click(dialog(), R.id.btn_rec_yes);
        awaitToast("该设备名称已存在！");
        deviceRow(1).findViewById(R.id.imei_v_alias_change).performClick();
        type(dialog(), R.id.rec_editName, "老王的");
        click(dialog(), R.id.btn_rec_yes);
        awaitToast("设备名称修改成功！");
        TrackerServer.Share share = server.shares.get(mine);
        assertEquals("老王的", share.imei_list.get(1).imei_entity_alias);
        assertEquals("家里", share.entity_alias);

        deviceRow(1).findViewById(R.id.imei_v_memo_change).performClick();
        type(dialog(), R.id.rec_editName, "红色");
        click(dialog(), R.id.btn_rec_yes);
        awaitToast("设备备注修改成功！");
        assertEquals("红色", share.imei_list.get(1).imei_entity_memo);

        // This device's own entry changes the share's mode too.
        deviceRow(0).findViewById(R.id.imei_walking_change).performClick();
        awaitText(0, R.id.share_v_walking, "本设备交通方式：步行");
        assertEquals(-2, share.expire_time);
        assertEquals(-2, share.imei_list.get(0).imei_expire_time);

        // The share the server made for the added device, which removing the device deletes as
        // well.
        String othersOwn = share.imei_list.get(1).imei_child_hash_code;
        deviceRow(1).findViewById(R.id.imei_v_delete).performClick();
        // Confirms the removal.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast("设备删除成功！");
        assertEquals(1, share.imei_list.size());
        assertNull(server.shares.get(othersOwn));
    }

    @Test
    public void anotherDeviceBecomesManagerWithACopyOfTheBoundRoute() throws Exception {
        // Both devices hold a route of the same name, so copying the bound route to the other
        // device as new manager would clash, and the change is refused.
        saveRoute(me, "上班");
        saveRoute("other", "上班");
        String mine = share(me, "家里", -1);
        rebind(mine, me, "上班");
        addDevice(mine, "other", "老王");
        openShares();
        deviceRow(1).findViewById(R.id.imei_v_changemanager).performClick();
        awaitToast("已存在同名路线，绑定的路线无法复制到新管理员！");

        // Renaming the other device's route clears the clash.
        post("RouteAliasChange", "{\"entity_name\":\"other\",\"rec_alias\":\"上班\",\"route_alias\":\"旧路\"}");
        deviceRow(1).findViewById(R.id.imei_v_changemanager).performClick();
        awaitToast("更换管理员成功！");
        // The first card loses its delete label once this device no longer manages the share.
        awaitText(0, R.id.share_v_delete, "");
        // This device's share now counts as a member share, managed by the other device.
        assertEquals("other", server.shares.get(myMembersShare()).rec_entity);
        TrackerServer.Share managers = null;
        for (TrackerServer.Share share : server.shares.values()) {
            // Keeps the last share of the other device met in the loop; the checks expect it to be
            // the one that now manages the group.
            managers = share.entity_name.equals("other") ? share : managers;
        }
        assertEquals("other", managers.rec_entity);
        assertEquals("上班", managers.rec_alias);
        assertEquals(2, managers.imei_list.size());
        // The copy leaves two routes with that name: this device's own and the new manager's.
        assertEquals(2, server.routes.stream().filter(r -> r.rec_alias.equals("上班")).count());
    }

    /** Opens the list once this device's routes have come too, and the first card's route dialog. */
    private AlertDialog openRouteDialog(int routes) throws Exception {
        openShares();
        // mRecTrace is private. It holds the routes, which arrive by a request of their own, so
        // the dialog is opened only once it has the expected count.
        Field recTrace = ShareManagementActivity.class.getDeclaredField("mRecTrace");
        recTrace.setAccessible(true);
        await(() -> {
            try {
                return ((List<?>) recTrace.get(activity)).size() == routes;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // share_route_change opens the route dialog of the first card.
        card(0).findViewById(R.id.share_route_change).performClick();
        layout();
        return dialog();
    }

    private static View routeRow(AlertDialog dialog, int position) {
        return ((RecyclerView) dialog.findViewById(R.id.route_v_list)).getLayoutManager().findViewByPosition(position);
    }

    private static BaiduMap routeMap(AlertDialog dialog) {
        return ((MapView) dialog.findViewById(R.id.sharemanagement_mapView)).getMap();
    }

    private static List<Marker> stops(BaiduMap map) {
        List<Marker> stops = new ArrayList<>();
        for (Overlay overlay : map.overlays) {
            // Stop markers carry an extra-info bundle with stop_name, while other markers carry
            // none and are left out.
            if (overlay instanceof Marker && ((Marker) overlay).getExtraInfo() != null) {
                stops.add((Marker) overlay);
            }
        }
        return stops;
    }

    private void saveStop(String route, int number, String name, double lat, double lng) throws Exception {
        String hashId = null;
        for (TrackerServer.Route saved : server.routes) {
            // The hash_id of the last saved route with that name.
            hashId = saved.rec_alias.equals(route) ? saved.hash_id : hashId;
        }
        // Latitude and longitude are sent as strings and stored as text, as the stop test's check
        // of "31.05" shows.
        post("SaveRecStop", "{\"hash_id\":\"" + hashId + "\",\"stop_no\":" + number + ",\"stop_name\":\"" + name
                + "\",\"stop_lat\":\"" + lat + "\",\"stop_lng\":\"" + lng + "\",\"old_stop_no\":-1,\"save_or_delete\":-1}");
    }

    @Test
    public void theRouteDialogDrawsARouteWithItsStopsAndBindsAnother() throws Exception {
        // Routes are listed in the order saved, with the bound route's radio checked.
        saveRoute(me, "上班", 31, 121, 31.1, 121.1, 31.2, 121.2);
        saveRoute(me, "回家", 32, 122, 32.1, 122.1);
        String code = share(me, "家里", -1);
        rebind(code, me, "上班");
        saveStop("上班", 1, "一站", 31.1, 121.1);
        AlertDialog routes = openRouteDialog(2);
        assertEquals("上班", text(routeRow(routes, 0), R.id.route_h_routename));
        assertEquals("回家", text(routeRow(routes, 1), R.id.route_h_routename));
        assertEquals(R.mipmap.ic_radio_button_checked_black_24dp,
                shadowOf(((ImageView) routeRow(routes, 0).findViewById(R.id.route_h_img)).getDrawable()).getCreatedFromResId());

        // Displaying the bound route draws its three points as one line and its single stop as a
        // marker that carries the stop's name.
        routeRow(routes, 0).findViewById(R.id.route_h_display).performClick();
        BaiduMap map = routeMap(routes);
        await(() -> stops(map).size() == 1);
        assertEquals(3, polyline(map).getPoints().size());
        assertEquals(121.2, polyline(map).getPoints().get(2).longitude, 0);
        assertEquals("一站", stops(map).get(0).getExtraInfo().getString("stop_name"));
        assertEquals(31.1, stops(map).get(0).getPosition().latitude, 0);

        // Selecting the other route and confirming the bind change rebinds the share to it, both
        // on the server and on the card.
        routeRow(routes, 1).findViewById(R.id.route_h_img).performClick();
        routes.findViewById(R.id.btn_route_bindchange).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast("路线重新绑定成功！");
        assertEquals("回家", server.shares.get(code).rec_alias);
        awaitText(0, R.id.share_v_route, "路名：回家");
    }

    @Test
    public void aRouteIsRenamedAndDeletedUnlessItsNameIsTakenOrItIsInUse() throws Exception {
        saveRoute(me, "上班");
        saveRoute(me, "回家");
        String code = share(me, "家里", -1);
        rebind(code, me, "上班");
        saveStop("回家", 1, "一站", 32, 122);
        AlertDialog routes = openRouteDialog(2);

        // A name that another route of this device already has is refused.
        routes.findViewById(R.id.btn_route_changealias).performClick();
        type(dialog(), R.id.rec_editName, "回家");
        click(dialog(), R.id.btn_rec_yes);
        awaitToast("该路线名称已存在！");
        routes.findViewById(R.id.btn_route_changealias).performClick();
        type(dialog(), R.id.rec_editName, "早班");
        click(dialog(), R.id.btn_rec_yes);
        awaitToast("路线名称修改成功！");
        // Renaming the bound route also renames it in the share that binds it.
        assertEquals("早班", server.routes.get(0).rec_alias);
        assertEquals("早班", server.shares.get(code).rec_alias);

        // The selected route is the bound one, so deleting it is refused.
        routes.findViewById(R.id.btn_route_delete).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast("路线正在使用，不能删除！");
        // Selecting the other route draws its stop, which the test waits for before deleting that
        // route.
        routeRow(routes, 1).findViewById(R.id.route_h_img).performClick();
        BaiduMap map = routeMap(routes);
        await(() -> stops(map).size() == 1);
        routes.findViewById(R.id.btn_route_delete).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast("路线已成功删除！");
        // A further delete is left unconfirmed. The deleted route's stop marker is still on the
        // map, and its QR button is refused because that route is not the share's bound route.
        routes.findViewById(R.id.btn_route_delete).performClick();
        map.markerClickListener.onMarkerClick(stops(map).get(0));
        click(dialog(), R.id.btn_stop_erweima);
        awaitToast("该路线非当前分享链接使用的路线！");
        // Only the renamed bound route remains on the server.
        assertEquals(1, server.routes.size());
        assertEquals("早班", server.routes.get(0).rec_alias);
    }

    @Test
    public void anotherManagersRouteIsFetchedByItsName() throws Exception {
        // The other device's route, bound to its share, which this device then joins; this device
        // has no routes of its own.
        saveRoute("other", "公交", 33, 123, 33.1, 123.1);
        String others = share("other", "老王", -1);
        rebind(others, "other", "公交");
        addMeTo(others);
        AlertDialog routes = openRouteDialog(0);
        // The manager's bound route is fetched by name and listed some time after the dialog
        // opens.
        await(() -> routeRow(routes, 0) != null);
        assertEquals("公交", text(routeRow(routes, 0), R.id.route_h_routename));
        // A member can't rebind, so the bind button is gone.
        assertEquals(View.GONE, routes.findViewById(R.id.btn_route_bindchange).getVisibility());
        routeRow(routes, 0).findViewById(R.id.route_h_display).performClick();
        assertEquals(33.1, polyline(routeMap(routes)).getPoints().get(1).latitude, 0);
    }

    @Test
    public void aStopIsAddedOnTheRouteMapAndShownAsItsQrCode() throws Exception {
        saveRoute(me, "上班");
        String code = share(me, "家里", -1);
        // With no route bound, a long press on the map adds no stop.
        BaiduMap unbound = routeMap(openRouteDialog(1));
        unbound.longClickListener.onMapLongClick(new LatLng(31, 121));
        assertTrue(stops(unbound).isEmpty());
        rebind(code, me, "上班");
        AlertDialog routes = openRouteDialog(1);
        BaiduMap map = routeMap(routes);
        // Once a route is bound, a long press drops a new stop marker, and clicking that marker
        // opens the stop dialog.
        map.longClickListener.onMapLongClick(new LatLng(31.05, 121.05));
        Marker stop = stops(map).get(0);
        map.markerClickListener.onMarkerClick(stop);
        // Confirming without a stop number is refused, and nothing is saved.
        click(dialog(), R.id.btn_stop_confirm);
        awaitToast("请正确设置车站站号");
        assertTrue(server.stops.isEmpty());
        type(dialog(), R.id.stop_no, "3");
        type(dialog(), R.id.stop_name, "中山路");
        click(dialog(), R.id.btn_stop_confirm);
        awaitToast("站点信息保存成功！");
        TrackerServer.Stop saved = server.stops.get(0);
        assertEquals(3, saved.stop_no);
        assertEquals("中山路", saved.stop_name);
        // The latitude is kept as the text that was sent.
        assertEquals("31.05", saved.stop_lat);

        map.markerClickListener.onMarkerClick(stop);
        click(dialog(), R.id.btn_stop_erweima);
        // A stop's QR link carries the stop's number as well as the share's code.
        assertEquals("http://tracker.example:8088/manager.html?&stop_no=3&hash_code=" + code, qrCode(dialog()));
    }

    @Test
    public void aStopNumberInUseAsksToOverwriteAndAStopIsDeleted() throws Exception {
        saveRoute(me, "上班");
        String code = share(me, "家里", -1);
        rebind(code, me, "上班");
        saveStop("上班", 1, "一站", 31, 121);
        saveStop("上班", 2, "二站", 31.1, 121.1);
        AlertDialog routes = openRouteDialog(1);
        routeRow(routes, 0).findViewById(R.id.route_h_display).performClick();
        BaiduMap map = routeMap(routes);
        await(() -> stops(map).size() == 2);

        // The second stop is given number 1, which the first stop already holds.
        Marker second = stops(map).get(1);
        map.markerClickListener.onMarkerClick(second);
        type(dialog(), R.id.stop_no, "1");
        click(dialog(), R.id.btn_stop_confirm);
        await(() -> "该站名已存在，是否覆盖？".equals(shadowOf(dialog()).getMessage().toString()));
        // Overwriting leaves one stop on the server: the second, now numbered 1.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast("站点信息保存成功！");
        assertEquals(1, server.stops.size());
        assertEquals("二站", server.stops.get(0).stop_name);
        assertEquals(1, server.stops.get(0).stop_no);

        map.markerClickListener.onMarkerClick(second);
        // Deleting from the stop dialog removes the stop on the server and its marker from the
        // map.
        click(dialog(), R.id.btn_stop_delete);
        awaitToast("站点信息删除成功！");
        assertTrue(server.stops.isEmpty());
        assertFalse(map.overlays.contains(second));
    }

    @Test
    public void emptyNamesAndMemosAreRefused() throws Exception {
        saveRoute(me, "上班");
        String mine = share(me, "家里", -1);
        rebind(mine, me, "上班");
        addDevice(mine, "other", "老王");
        AlertDialog routes = openRouteDialog(1);
        // Each name or memo dialog confirmed with an empty field is refused with its own toast,
        // and the server keeps the old values.
        routes.findViewById(R.id.btn_route_changealias).performClick();
        click(dialog(), R.id.btn_rec_yes);
        awaitToast("请正确设置路线名称");
        // Closes the route dialog so that the card behind it can be clicked.
        routes.dismiss();

        card(0).findViewById(R.id.share_alias_change).performClick();
        click(dialog(), R.id.btn_rec_yes);
        awaitToast("请正确设置地图显示名称");
        deviceRow(1).findViewById(R.id.imei_v_alias_change).performClick();
        click(dialog(), R.id.btn_rec_yes);
        awaitToast("请正确设置地图显示名称");
        deviceRow(1).findViewById(R.id.imei_v_memo_change).performClick();
        click(dialog(), R.id.btn_rec_yes);
        awaitToast("请正确设置设备备注信息");
        assertEquals("上班", server.routes.get(0).rec_alias);
        assertEquals("家里", server.shares.get(mine).entity_alias);
        assertEquals("老王", server.shares.get(mine).imei_list.get(1).imei_entity_alias);
    }
}
