/*
 * Runs the shop-guide screen under Robolectric. Each test builds a StoreJobs over its backend
 * data, starts MainActivity from the home tab, and checks what that data puts on screen. The first
 * test covers the dynamics list, the avatar dialog, the album tab, and the nearest-store page,
 * both before and after the store arrives. The second test covers the guide's unread badge and
 * chat. The last two tests share openWithMoreDynamicsAndAlbumDays, which grows the seed data so
 * that paging, row reuse and refresh can be seen. Every test assigns jobs itself, and the shared
 * teardown reads jobs.backend.
 */
package app.zalletix.activity;

import static app.zalletix.activity.StoreJobs.click;
import static app.zalletix.activity.StoreJobs.next;
import static app.zalletix.activity.StoreJobs.text;
import static app.zalletix.activity.StoreJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.alibaba.mobileim.ChattingActivity;
import com.alibaba.mobileim.YWIMKit;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.model.RequestParamsModel;
import com.google.gson.JsonObject;
import com.u1city.module.pulltorefresh.PullToRefreshListView;
import com.u1city.module.widget.ShopGuideDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The guide station: reached from the home tab, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GuideStationTest {
    private StoreJobs jobs;

    @After
    public void stop() {
        // Stops the backend of whichever StoreJobs the test built, so no server outlives the test.
        jobs.backend.stop();
    }

    @Test
    public void guideStationShowsDynamicsAlbumAndStore() throws Exception {
        jobs = new StoreJobs();
        // The location is set before MainActivity starts, and the distance asserted on the store
        // page at the end depends on it.
        StoreJobs.setLocation(30.281, 120.151);
        MainActivity main = jobs.startMain();
        click(main, R.id.item_home_shop_guide_dymatic_tv);
        // getNextStartedActivity removes the intent from the queue, so later checks on main see
        // only newer starts.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopGuideNewActivity.class.getName(), open.getComponent().getClassName());
        // The activity is built by hand and only created, not started, so the test can tap before
        // the store data has loaded.
        ActivityController<ShopGuideNewActivity> controller = Robolectric.buildActivity(ShopGuideNewActivity.class, open).create();
        final ShopGuideNewActivity station = controller.get();
        // Tapped before the store has come: the store screen has nothing to show.
        station.findViewById(R.id.head_shop_guide_path_tv).performClick();
        SubbranchInfoActivity early = next(station, SubbranchInfoActivity.class);
        assertEquals("暂无门店信息", text(early, R.id.subbranch_info_name_tv));
        // Starting and resuming is what lets the screen fetch the guide, the store, the dynamics
        // and the album.
        controller.start().resume().visible();

        final ListView dynamics = ((PullToRefreshListView) station.findViewById(R.id.pull_to_refresh_adapter_view)).getRefreshableView();
        // The regex accepts only a count of 1 or more without a leading zero, so a label still
        // showing (0) keeps the wait going until the lists have really loaded.
        waitFor(() -> text(station, R.id.head_shop_guide_dynamic_tv).matches("动态\\([1-9]\\d*\\)")
                && text(station, R.id.head_shop_guide_photos_tv).matches("相册\\([1-9]\\d*\\)")
                && text(station, R.id.head_shop_name_tv).equals("西湖店"));
        assertEquals("小悦", text(station, R.id.head_shop_guide_title_tv));

        // Open the first dynamic: the web page of that dynamic.
        View row = dynamics.getAdapter().getView(dynamics.getHeaderViewsCount(), null, dynamics);
        row.findViewById(R.id.item_shop_guide_ll).performClick();
        Intent dynamic = shadowOf(station).getNextStartedActivity();
        assertEquals(U1CityWebViewActivity.class.getName(), dynamic.getComponent().getClassName());
        // The web page learns which dynamic to show from the catalog extra, so a non-empty id is
        // required.
        assertTrue(((RequestParamsModel) dynamic.getSerializableExtra("catalog")).getId().length() > 0);

        // The guide's avatar, enlarged.
        click(station, R.id.head_shop_guide_photo_riv);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShopGuideDialog);
        // The avatar dialog is dismissed so that the photo check below can only pass on a newly
        // shown dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // The album tab; a photo opens full screen.
        click(station, R.id.head_shop_guide_photos_rl);
        // Switching tabs swaps which pull-to-refresh list is visible rather than reusing one list.
        assertEquals(View.VISIBLE, station.findViewById(R.id.pull_to_refresh_adapter_view2).getVisibility());
        assertEquals(View.GONE, station.findViewById(R.id.pull_to_refresh_adapter_view).getVisibility());
        ListView album = ((PullToRefreshListView) station.findViewById(R.id.pull_to_refresh_adapter_view2)).getRefreshableView();
        // The album list holds one row per day; each row's grid carries that day's photos.
        View day = album.getAdapter().getView(album.getHeaderViewsCount(), null, album);
        GridView photos = (GridView) day.findViewById(R.id.gv_data);
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.item_grida_image).performClick();
        // Both conditions together prove that the photo opened a separate viewer and that the
        // screen is not still showing the avatar dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ShopGuideDialog));

        // The nearest store's info, now that it has come.
        click(station, R.id.head_shop_guide_path_tv);
        SubbranchInfoActivity info = next(station, SubbranchInfoActivity.class);
        assertEquals("西湖店", text(info, R.id.subbranch_info_name_tv));
        assertEquals("0571-88880001", text(info, R.id.subbranch_info_phone_tv));
        // The distance depends on the location set at the start of the test; a different location
        // changes this text.
        assertEquals("146.92米", text(info, R.id.subbranch_info_distance_tv));
    }

    @Test
    public void chatWithGuideFromHome() throws Exception {
        jobs = new StoreJobs();
        final MainActivity main = jobs.startMain();
        // The guide writes: the home badge counts it.
        YWIMKit.getIMKitInstance("101", null).openConversation("301").markRead();
        YWIMKit.getIMKitInstance("101", null).receiveMessage("301", "新品到店啦");
        // The wait needs both the count and the visibility, because the badge text can be set
        // before it is shown.
        waitFor(() -> "1".equals(text(main, R.id.item_home_shop_guide_unread_message_tv))
                && main.findViewById(R.id.item_home_shop_guide_unread_message_tv).getVisibility() == View.VISIBLE);

        click(main, R.id.rlyt_contact_guider);
        ChattingActivity chat = next(main, ChattingActivity.class);
        // withText searches the chat window's views for a TextView holding exactly this text,
        // including the trailing newline.
        assertTrue(StoreJobs.withText(chat.getWindow().getDecorView(), "301: 新品到店啦\n", TextView.class) != null);
        // Opening the chat clears the unread count, so the badge goes away on home.
        waitFor(() -> main.findViewById(R.id.item_home_shop_guide_unread_message_tv).getVisibility() == View.GONE);

        // A customer without a guide has nobody to chat with.
        AppSession.customerManager.getGuideModel().setGuiderId(0);
        click(main, R.id.rlyt_contact_guider);
        assertEquals("暂无导购可联系", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theHeaderFollowsTheTabAndAReusedRowShowsItsOwnDynamic() throws Exception {
        ShopGuideNewActivity station = openWithMoreDynamicsAndAlbumDays();
        ListView dynamics = ((PullToRefreshListView) station.findViewById(R.id.pull_to_refresh_adapter_view)).getRefreshableView();
        // first is the index of the first dynamic once the header rows are skipped.
        int first = dynamics.getHeaderViewsCount();
        View row = dynamics.getAdapter().getView(first, null, dynamics);
        assertEquals("T恤两色到货，欢迎试穿", ((TextView) row.findViewById(R.id.item_shop_guide_content_tv)).getText().toString());
        // the same row reused for a dynamic without words, date or pictures
        dynamics.getAdapter().getView(first + 2, row, dynamics);
        assertEquals("", ((TextView) row.findViewById(R.id.item_shop_guide_content_tv)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.item_shop_guide_date_tv)).getText().toString());
        assertEquals(0, ((GridView) row.findViewById(R.id.item_shop_guide_egv)).getAdapter().getCount());

        // The album tab, laid out after the dynamics were: the header shows above the album, and
        // the dynamics list no longer holds it.
        click(station, R.id.head_shop_guide_photos_rl);
        ListView album = ((PullToRefreshListView) station.findViewById(R.id.pull_to_refresh_adapter_view2)).getRefreshableView();
        View tabs = station.findViewById(R.id.head_shop_guide_photos_rl);
        // This walks up the parents from the tab view until it reaches the album list or runs out
        // of parents; it ends at album only if the header now lives inside the album list.
        while (tabs != null && tabs != album) {
            tabs = (View) tabs.getParent();
        }
        assertEquals(album, tabs);
        // Every row still in the dynamics list must name that list as its parent, so moving the
        // header left no child attached elsewhere.
        for (int i = 0; i < dynamics.getChildCount(); i++) {
            assertEquals(dynamics, dynamics.getChildAt(i).getParent());
        }
    }

    @Test
    public void refreshingAListAfterPagingShowsItsFirstPageAgain() throws Exception {
        ShopGuideNewActivity station = openWithMoreDynamicsAndAlbumDays();
        for (int id : new int[] {R.id.pull_to_refresh_adapter_view, R.id.pull_to_refresh_adapter_view2}) {
            PullToRefreshListView list = (PullToRefreshListView) station.findViewById(id);
            ListView rows = list.getRefreshableView();
            // With first visible 0, visible count 22 and total 22, first plus visible reaches the
            // total, and the list asks for its next page.
            list.onScroll(rows, 0, 22, 22); // the last row comes into view
            // After the second page, the wrapped adapter holds 22 rows, up from the 20 of the
            // first page.
            waitFor(() -> count(rows) == 22);
            list.setRefreshing();
            waitFor(() -> !list.isRefreshing());
            // A refresh reloads from page one, so the 22 rows drop back to the first page's 20
            // instead of keeping the paged rows.
            assertEquals(20, count(rows));
        }
    }

    /** The station over seed data with 20 more dynamics (no words, date or pictures) and 20 more album days. */
    private ShopGuideNewActivity openWithMoreDynamicsAndAlbumDays() throws Exception {
        // The lambda edits the seed JSON before the backend serves it, and StoreJobs::new is then
        // built over the edited data.
        jobs = ShopFlow.withData(data -> {
            for (int i = 0; i < 20; i++) {
                // deepCopy keeps each edit off the seed entry, which is copied again on every pass
                // of the loop.
                JsonObject dynamic = data.getAsJsonArray("dynamics").get(1).getAsJsonObject().deepCopy();
                // Unique themeId values 700 to 719 keep the 20 copies apart as separate dynamics.
                dynamic.addProperty("themeId", "" + (700 + i));
                dynamic.addProperty("dynamicContents", "");
                dynamic.addProperty("created", "");
                data.getAsJsonArray("dynamics").add(dynamic);
                JsonObject photo = data.getAsJsonArray("album").get(2).getAsJsonObject().deepCopy();
                photo.addProperty("albumPicId", 700 + i);
                // albumDate runs from today-11 to today-30, so each copy falls on its own day and
                // adds its own album row.
                photo.addProperty("albumDate", "today-" + (11 + i));
                data.getAsJsonArray("album").add(photo);
            }
        }, StoreJobs::new);
        MainActivity main = jobs.startMain();
        click(main, R.id.item_home_shop_guide_dymatic_tv);
        ShopGuideNewActivity station = next(main, ShopGuideNewActivity.class);
        ListView dynamics = ((PullToRefreshListView) station.findViewById(R.id.pull_to_refresh_adapter_view)).getRefreshableView();
        ListView album = ((PullToRefreshListView) station.findViewById(R.id.pull_to_refresh_adapter_view2)).getRefreshableView();
        // The wait ends when both lists show their first page of 20 rows, so callers start from a
        // loaded first page.
        waitFor(() -> count(dynamics) == 20 && count(album) == 20);
        return station;
    }

    private static int count(ListView list) {
        // Headers are excluded by unwrapping the HeaderViewListAdapter, so the count is data rows
        // only. This cast assumes the list has headers.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }
}
