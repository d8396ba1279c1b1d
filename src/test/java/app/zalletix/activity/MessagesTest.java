/*
 * Robolectric tests of two message lists: store news reached from the home tab, and system
 * messages reached from the Me tab. The StoreJobs fixture logs in, starts MainActivity and follows
 * the screens each tap starts. Both lists sit inside a pull-to-refresh wrapper whose ListView may
 * carry header and footer views. list unwraps that wrapper and rows counts only the data rows, so
 * the first data row is taken at the header count. The system messages test also walks the clear
 * flow through its confirm dialog.
 */
package app.zalletix.activity;

import static app.zalletix.activity.StoreJobs.click;
import static app.zalletix.activity.StoreJobs.next;
import static app.zalletix.activity.StoreJobs.text;
import static app.zalletix.activity.StoreJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.model.RequestParamsModel;
import com.android.laidianyi.widget.ModifyConfirmDialog;
import com.u1city.module.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Store news from the home tab, system messages from the Me tab, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private StoreJobs jobs;

    @Before
    public void login() throws Exception {
        jobs = new StoreJobs();
    }

    @After
    public void stop() {
        // Runs after every test, including failing ones, so the backend never outlives its test.
        jobs.backend.stop();
    }

    private static ListView list(android.app.Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.pull_to_refresh_adapter_view)).getRefreshableView();
    }

    private static int rows(ListView list) {
        // The adapter counts headers and footers as well; for example 3 adapter items with one
        // header and one footer give 1 data row.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void storeNewsAndAnArticle() throws Exception {
        MainActivity main = jobs.startMain();
        click(main, R.id.rl_hotstore_home);
        final ActivityNewsActivity news = next(main, ActivityNewsActivity.class);
        waitFor(() -> rows(list(news)) > 0);
        ListView list = list(news);
        // Data rows come after the headers, so the first one's adapter position equals the header
        // count.
        int first = list.getHeaderViewsCount();
        View row = list.getAdapter().getView(first, null, list);
        assertEquals("周末店庆满200减20", ((TextView) row.findViewById(R.id.tv_title_guidle_info)).getText().toString());
        assertEquals("活动", ((TextView) row.findViewById(R.id.tv_type_guidle_info)).getText().toString());
        assertEquals("进行中", ((TextView) row.findViewById(R.id.tv_state_guidle_info)).getText().toString());

        // The position is also passed as the id. Opening the article must carry the row's id, 401,
        // in the catalog extra.
        list.performItemClick(row, first, first);
        Intent article = shadowOf(news).getNextStartedActivity();
        assertEquals(U1CityWebViewActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("401", ((RequestParamsModel) article.getSerializableExtra("catalog")).getId());
    }

    @Test
    public void systemMessagesOpenAndClear() throws Exception {
        MainActivity main = jobs.startMain();
        click(main, R.id.main_tab_me);
        click(main, R.id.iv_message);
        final SystemMsgActivity messages = next(main, SystemMsgActivity.class);
        waitFor(() -> rows(list(messages)) > 0);
        ListView list = list(messages);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        String title = ((TextView) row.findViewById(R.id.textTitle)).getText().toString();
        // The tap goes to the row's inner layout, and the detail it opens must show the same title
        // as the row.
        row.findViewById(R.id.llyt_message).performClick();
        MyMsgDetailActivity detail = next(messages, MyMsgDetailActivity.class);
        assertEquals(title, text(detail, R.id.my_msg_detail_title_tv));
        assertTrue(text(detail, R.id.my_msg_detail_content_tv).length() > 0);

        // The title bar's 清空 asks the same.
        click(messages, R.id.tv_rightBtn);
        // The latest dialog is the confirm dialog the title bar opened. It is dismissed so that
        // the next button starts a fresh one.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof ModifyConfirmDialog && ask.isShowing());
        ask.dismiss();

        // The dialog's "取消" keeps the messages.
        click(messages, R.id.tv_sys_msg_clear);
        // This button must leave the list visible with its rows in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_modify_confirm_confirm_tv).performClick();
        assertEquals(View.VISIBLE, messages.findViewById(R.id.pull_to_refresh_adapter_view).getVisibility());
        assertTrue(rows(list) > 0);

        click(messages, R.id.tv_sys_msg_clear);
        // The keep-id button is the one labelled to confirm, and tapping it clears the list.
        TextView clear = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_modify_confirm_keep_tv);
        assertEquals("确认", clear.getText().toString());
        clear.performClick();
        // The clear is answered by the backend, so the test waits until both the success toast has
        // been shown and the list is gone.
        waitFor(() -> "清空成功".equals(ShadowToast.getTextOfLatestToast())
                && messages.findViewById(R.id.pull_to_refresh_adapter_view).getVisibility() == View.GONE);
    }
}
