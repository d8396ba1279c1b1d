/*
 * Runs the goods and search screens with Robolectric against the backend started by ShopTests,
 * logged in: the goods tab's category and sort menus, also with the network off; search by word
 * with its price sort, empty result and history; search inside shop 1001 by its category drawer;
 * new arrivals and likes. Each test starts a fresh backend and MainActivity and stops the backend
 * after it. Results are read from the list's data items through ShopTests.items, so titles and
 * like counts are checked on the models themselves, not on drawn text.
 */
package app.zalletix.activity;

import static app.zalletix.activity.ShopTests.open;
import static app.zalletix.activity.ShopTests.row;
import static app.zalletix.activity.ShopTests.items;
import static app.zalletix.activity.ShopTests.shown;
import static app.zalletix.activity.ShopTests.started;
import static app.zalletix.activity.ShopTests.tab;
import static app.zalletix.activity.ShopTests.text;
import static app.zalletix.activity.ShopTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.zalletix.a15300.R;

import com.android.laidianyi.fragment.GoodsFragment;
import com.android.laidianyi.fragment.HomeFragment;
import com.android.laidianyi.model.GoodsModel;
import com.android.laidianyi.model.NewArrivalModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.u1city.module.model.GoodsTypeModel;
import com.u1city.stub.backend.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.ArrayList;

/** The goods tab, search (history, sorts, in one shop), new arrivals, likes in lists. */
@RunWith(RobolectricTestRunner.class)
public class GoodsJobsTest {

    private BackendStub backend;
    private MainActivity main;

    @Before
    public void startApp() throws Exception {
        backend = ShopTests.startBackendAndLogIn();
        // setup drives MainActivity through create and resume, so its home tab loads before the
        // test starts.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void goodsTabFiltersByCategoryAndSorts() throws Exception {
        main.findViewById(R.id.main_tab_goods).performClick();
        View goods = tab(main, GoodsFragment.class);
        // The seed data has three goods, and the unfiltered list also shows the banner.
        waitFor(() -> items(goods).size() == 3);
        assertTrue(shown(goods, R.id.head_goods_fragment_banner_rl));

        // Tab 1 of the filter bar holds the sorts; row 4 is price from high to low, so the serum
        // comes first.
        ListView sorts = menu(goods, 1);
        sorts.performItemClick(null, 4, 4); // 价格从高到低
        waitFor(() -> title(goods, 0).equals("保湿精华液"));

        // Harmless mistake: choosing a category without network keeps the list and says why.
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be given back after the offline attempt.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network is how the app is made to see itself offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ListView categories = menu(goods, 0);
        categories.performItemClick(null, 2, 2); // 美妆 ...
        // The sub-categories are the second list next to the category list inside the popup.
        ListView subCategories = (ListView) ((ViewGroup) categories.getParent()).getChildAt(1);
        subCategories.performItemClick(null, 1, 1); // ... 护肤
        assertEquals("亲，您的网络不太给力哟，稍后再试吧~", ShadowToast.getTextOfLatestToast());
        // The offline choice neither empties nor reloads the list; the three goods stay.
        assertEquals(3, items(goods).size());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // The menu is opened and category 2 chosen again; the sub-category list from before is
        // reused.
        menu(goods, 0).performItemClick(null, 2, 2);
        subCategories.performItemClick(null, 1, 1);
        // Only the serum is skincare, and a filtered list hides the banner.
        waitFor(() -> items(goods).size() == 1);
        assertEquals("保湿精华液", title(goods, 0));
        assertFalse(shown(goods, R.id.head_goods_fragment_banner_rl));
    }

    @Test
    public void searchWithSortsNothingFoundAndHistory() throws Exception {
        // On the home tab, iv_share is what opens SearchActivity.
        tab(main, HomeFragment.class).findViewById(R.id.iv_share).performClick();
        SearchActivity search = open(main, SearchActivity.class);
        View screen = search.getWindow().getDecorView();
        search("T恤", search);
        waitFor(() -> items(screen).size() == 1);
        assertEquals("纯棉圆领T恤", title(screen, 0));

        // Harmless mistake: a word no goods has.
        search("xyz", search);
        waitFor(() -> items(screen).size() == 0);
        assertEquals("没找到合适的商品，换个其他词试试吧～", text(screen, R.id.empty_view_tv));

        // An empty word brings back all three goods.
        search("", search);
        waitFor(() -> items(screen).size() == 3);
        // The first tap sorts by price from high, putting the serum first; the second reverses it
        // and the T-shirt leads.
        search.findViewById(R.id.head_search_price_sort_btn).performClick();
        waitFor(() -> title(screen, 0).equals("保湿精华液"));
        search.findViewById(R.id.head_search_price_sort_btn).performClick();
        waitFor(() -> title(screen, 0).equals("纯棉圆领T恤"));

        // Moving focus away and back onto the search box is what brings up the history list.
        search.findViewById(R.id.title_search_focus_cet).requestFocus();
        search.findViewById(R.id.title_search_cet).requestFocus();
        ListView history = (ListView) search.findViewById(R.id.activity_search_lv);
        assertEquals(View.VISIBLE, history.getVisibility());
        // Three searches but two entries, T恤 and xyz, with the latest first; the footer row is not
        // a keyword.
        assertEquals(2, history.getAdapter().getCount() - history.getFooterViewsCount());
        assertEquals("xyz", text(history.getAdapter().getView(0, null, history), R.id.tv_search_history_keyword));
        // Tapping an older keyword fills the box with it and searches again.
        history.getAdapter().getView(1, null, history).performClick();
        waitFor(() -> items(screen).size() == 1);
        assertEquals("T恤", ((EditText) search.findViewById(R.id.title_search_cet)).getText().toString());

        search.findViewById(R.id.ll_searchclear).performClick();
        // Clearing empties the history, leaving only the footer.
        assertEquals(0, history.getAdapter().getCount() - history.getFooterViewsCount());
    }

    @Test
    public void searchInsideAShopByTheCategoryDrawer() throws Exception {
        SearchActivity search = shopSearch("[{\"id\":\"1\",\"name\":\"服饰\",\"total\":2,\"subGoodsTypes\":"
                + "[{\"id\":\"11\",\"name\":\"上衣\"},{\"id\":\"12\",\"name\":\"裤装\"}]},{\"id\":\"2\",\"name\":\"美妆\","
                + "\"total\":1,\"subGoodsTypes\":[{\"id\":\"21\",\"name\":\"护肤\"}]}]");
        View screen = search.getWindow().getDecorView();

        ExpandableListView drawer = (ExpandableListView) search.findViewById(R.id.left_drawer);
        // Harmless mistake: a category that has sub-categories only opens them.
        drawer.performItemClick(null, 0, 0);
        assertEquals("", text(screen, R.id.tv_type_name));
        drawer.expandGroup(0);
        // Child 1 of group 0 is 裤装; with group 0 open its flat position is 2, and only the jeans
        // match.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        assertEquals("当前分类：裤装", text(screen, R.id.tv_type_name));
        waitFor(() -> items(screen).size() == 1);
        assertEquals("直筒牛仔裤", title(screen, 0));
    }

    @Test
    public void aCategoryWithoutSubCategoriesDropsTheSubCategoryPickedBefore() throws Exception {
        SearchActivity search = shopSearch("[{\"id\":\"1\",\"name\":\"服饰\",\"total\":2,\"subGoodsTypes\":"
                + "[{\"id\":\"11\",\"name\":\"上衣\"},{\"id\":\"12\",\"name\":\"裤装\"}]},{\"id\":\"2\",\"name\":\"美妆\",\"total\":0}]");
        View screen = search.getWindow().getDecorView();
        ExpandableListView drawer = (ExpandableListView) search.findViewById(R.id.left_drawer);
        drawer.expandGroup(0);
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        waitFor(() -> items(screen).size() == 1 && title(screen, 0).equals("直筒牛仔裤"));

        // With group 0 open, its two children sit at 1 and 2, so group 1, 美妆, is at flat position
        // 3; it has no sub-categories, so choosing it replaces the earlier 裤装.
        drawer.performItemClick(null, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 1);
        assertEquals("当前分类：美妆", text(screen, R.id.tv_type_name));
        waitFor(() -> items(screen).size() == 1 && title(screen, 0).equals("保湿精华液"));
    }

    @Test
    public void newArrivalsAndLikesInTheLists() throws Exception {
        View home = tab(main, HomeFragment.class);
        // 1/2 is the home tab's count of new arrivals, and its block opens NewArrivalActivity.
        waitFor(() -> text(home, R.id.layout_news_arrival_count_tv).equals("1/2"));
        home.findViewById(R.id.layout_news_arrival_ll).performClick();
        NewArrivalActivity newArrivals = open(main, NewArrivalActivity.class);
        View screen = newArrivals.getWindow().getDecorView();
        waitFor(() -> items(screen).size() == 2);
        // The model itself is held, so the like state changed by the tap is read straight from it.
        NewArrivalModel essence = (NewArrivalModel) items(screen).get(1);
        assertEquals(1, essence.getHasLike());
        row(screen, 1).findViewById(R.id.item_new_arrival_like_tv).performClick();
        // A liked item unliked goes to hasLike 0 with its count one lower, 29.
        waitFor(() -> essence.getHasLike() == 0);
        assertEquals(29, essence.getLikeNum());
        row(screen, 0).findViewById(R.id.item_new_arrival_rl).performClick();
        // Tapping the first arrival opens its product page with the itemId as a string.
        assertEquals("1", started(newArrivals, ProductDetailActivity.class).getExtras().getString("itemId"));

        main.findViewById(R.id.main_tab_goods).performClick();
        View goods = tab(main, GoodsFragment.class);
        waitFor(() -> items(goods).size() == 3);
        GoodsModel jeans = (GoodsModel) items(goods).get(1);
        row(goods, 1).findViewById(R.id.item_goods_like_tv).performClick();
        // The jeans' like sets hasLike to 1 and brings the count to 6.
        waitFor(() -> jeans.getHasLike() == 1);
        assertEquals(6, jeans.getLikeNum());
    }

    /** Opens tab {@code index} of the goods tab's filter bar and gives its first menu. */
    private static ListView menu(View goods, int index) {
        ViewGroup bar = (ViewGroup) goods.findViewById(R.id.fragment_goods_etv);
        // Tapping a tab of the bar opens its menu in a popup, found through the application's
        // shadow.
        bar.getChildAt(index).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup holds the menus side by side in its first child, and the first menu is the
        // left list.
        ViewGroup lists = (ViewGroup) ((ViewGroup) window.getContentView()).getChildAt(0);
        return (ListView) lists.getChildAt(0);
    }

    private static void search(String word, SearchActivity search) {
        EditText box = (EditText) search.findViewById(R.id.title_search_cet);
        box.setText(word);
        // Sends the keyboard's search action, the way a user starts a search after typing.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static String title(View screen, int position) {
        // Casts to GoodsModel, so it only works on lists of goods, not of new arrivals.
        return ((GoodsModel) items(screen).get(position)).getTitle();
    }

    /** The search of shop 1001 with the given category list, as the shop hands it over, with its goods in. */
    private static SearchActivity shopSearch(String goodsTypes) throws Exception {
        // The anonymous TypeToken subclass keeps the list's element type, so Gson builds
        // GoodsTypeModel entries instead of maps.
        ArrayList<GoodsTypeModel> types = new Gson().fromJson(goodsTypes, new TypeToken<ArrayList<GoodsTypeModel>>() { }.getType());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("businessId", 1001).putExtra("goodsType", (Serializable) types);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // The shop's three goods must be in before the drawer is used, so the filtered result can
        // be told apart.
        waitFor(() -> items(search.getWindow().getDecorView()).size() == 3);
        return search;
    }
}
