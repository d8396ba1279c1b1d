/*
 * Shows a pull-to-refresh list of store news articles for the logged-in customer and opens an
 * article when a row is tapped. The base activity drives loading by calling onDataPrepare with a
 * pull-down flag. That method requests page indexPage of articles for the customer and the guide's
 * business, and hands the parsed list and server total back through executeOnLoadDataSuccess. The
 * inner Adapter draws each article and styles the row by its type string. If the launching intent
 * asked for it, each successful load also broadcasts a refresh action for the customer home
 * screen.
 */
package app.zalletix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.api.ApiClient;
import com.android.laidianyi.util.ImageOptions;
import com.android.laidianyi.util.GoodsNavigator;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.model.ArticleInfoModel;
import com.android.laidianyi.response.ListResponse;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u1city.module.base.BaseAbsActivity;
import com.u1city.module.base.U1CityAdapter;
import com.u1city.module.common.JsonResponseCallback;
import com.u1city.module.common.LogUtil;
import com.u1city.module.pulltorefresh.PullToRefreshListView;
import com.u1city.module.util.ToastUtil;
import com.u1city.module.util.StringUtil;
import com.u1city.module.util.ViewUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityNewsActivity extends BaseAbsActivity<PullToRefreshListView> implements View.OnClickListener {
    private static final String TAG = "ActivityNewsActivity";
    private LayoutInflater layoutInflater;
    /**
     * Set from the launching intent in onCreate. When true, every successful load sends the
     * ACTION_REFRESH_CUSTOMER_HOME broadcast.
     */
    private boolean hasToCallRefresh = false;
    private DisplayImageOptions imageOptions = ImageOptions.getDisplayOptions(R.drawable.list_loading_banner);
    /**
     * The ListView inside the pull-to-refresh wrapper, kept so onItemClick can subtract its header
     * count.
     */
    private ListView refreshView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate receives the content layout and the title-bar layout, and the ids
        // looked up in initView come from those two.
        super.onCreate(savedInstanceState, R.layout.activity_simple_list, R.layout.title_default2);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra defaults to false, so no broadcast is sent unless the caller opts
            // in.
            hasToCallRefresh = intent.getBooleanExtra("EXTRA_HAS_TO_CALL_REFREASH", false);
        }
    }

    @Override
    public void initView() {
        super.initView();
        layoutInflater = LayoutInflater.from(this);
        findViewById(R.id.activity_simple_list_ll).setBackgroundColor(Color.parseColor("#f4f4f4"));
        findViewById(R.id.ibt_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("门店热讯");
        // The divider, item listener and adapter go on the inner list, not on the pull-to-refresh
        // wrapper.
        refreshView = pullToRefreshAdapterViewBase.getRefreshableView();
        // Divider height is in pixels, giving a 10 px gap between article cards.
        refreshView.setDividerHeight(10);
        refreshView.setOnItemClickListener(this);
        // Assigned to the inherited adapter field, which onItemClick reads back to find the tapped
        // article.
        adapter = new Adapter(this);
        refreshView.setAdapter(adapter);
    }

    @Override
    public View onGetView(int position, View convertView, ViewGroup parent) {
        // Rows come from the inner Adapter's getView, because that adapter is the one installed on
        // the list in initView.
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged with this activity, so their callbacks do not run against a
        // destroyed screen.
        ApiClient.getInstance().cancelRequests(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // onDataPrepare dereferences customerManager, so the shared session is re-initialised here
        // whenever it is null.
        if (AppSession.customerManager == null) {
            AppSession.init(this);
        }

    }

    @Override
    protected void onDataPrepare(final boolean isDrawDown) {
        // When no one is logged in, no request is sent and the list is left as it is.
        if (AppSession.isLogin()) {
            ApiClient.getInstance().getArticleList(
                    AppSession.customerManager.getCustomerId(),
                    AppSession.customerManager.getGuideModel().getBusinessId(), indexPage, 0,
                    new JsonResponseCallback(this) {
                        @Override
                        public void onSuccess(JSONObject response) {
                            LogUtil.debug(TAG, "response:" + response);
                            // Reads the item count from the "total" key and the articles from the
                            // "itemWikipediaModel" key.
                            ListResponse listResponse = new ListResponse(response, "total", "itemWikipediaModel");
                            if (listResponse.isSuccess()) {
                                // A total of 0 empties the list even if the server sent items, so
                                // that page adds nothing to the adapter.
                                if (listResponse.getTotal() == 0) {
                                    listResponse.getList().clear();
                                }
                                // Passes the page, the server total and the pull-down flag
                                // captured when the request started.
                                executeOnLoadDataSuccess(listResponse.getList(), listResponse.getTotal(), isDrawDown);
                                if (hasToCallRefresh) {
                                    sendBroadcast(new Intent("ACTION_REFRESH_CUSTOMER_HOME"));
                                }
                                // Only an empty first page (pull-down with total 0) gets the
                                // empty-news footer. Every other success, including an empty
                                // load-more page, gets the no-more-data footer with its background
                                // colour.
                                if (isDrawDown && listResponse.getTotal() == 0) {
                                    setFooter(R.layout.empty_view_activity_news);
                                } else {
                                    setFooter(R.layout.footer_adapterview_none_data);
                                    setFooterViewBgColor(R.color.my_favor_bg_color);
                                }
                            } else {
                                // This branch skips executeOnLoadDataSuccess, so the refresh
                                // indicator is stopped here directly.
                                pullToRefreshAdapterViewBase.onRefreshComplete();
                                ToastUtil.showErrorToast(ActivityNewsActivity.this);
                            }
                            // Runs for failure responses as well as successful ones.
                            setHeadData(response);
                        }

                        @Override
                        public void onError(VolleyError error) {
                            // A network or HTTP error stops the refresh indicator and shows the
                            // generic error toast.
                            pullToRefreshAdapterViewBase.onRefreshComplete();
                            LogUtil.debug(TAG, "error:" + error.getMessage());
                            ToastUtil.showErrorToast(ActivityNewsActivity.this);
                        }
                    });
        }
    }

    /**
     * Parses the "Result" field, which arrives as a JSON string, into an object and reads its
     * title and picUrl into locals, logging the title. A missing or non-JSON Result throws
     * JSONException, which is caught and printed.
     */
    protected void setHeadData(JSONObject response) {
        try {
            JSONObject result = new JSONObject(response.getString("Result"));
            String title;
            String picUrl;
            if (result != null) {
                LogUtil.debug(TAG, "result:" + result);
                title = result.optString("title");
                LogUtil.debug(TAG, "title:" + title);
                picUrl = result.optString("picUrl");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws one article row per item. Title, date and image are set for every row, and the branch
     * matching the item's type sets the time line, the store or summary line, the type tag and the
     * status badge.
     */
    class Adapter extends U1CityAdapter<ArticleInfoModel> {
        private DisplayImageOptions displayImageOptions;

        public Adapter(Context context) {
            super(context);
            initOption();
        }

        private void initOption() {
            // Placeholder drawable shown while an article image is loading.
            displayImageOptions = ImageOptions.getDisplayOptions(R.drawable.list_loading_goods2);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ArticleInfoModel articleInfoModel = getItem(position);
            String picUrl = articleInfoModel.getPicurl();
            LogUtil.info(TAG, articleInfoModel.toString());
            // Rows are recycled, so any view whose visibility or styling a type branch changes may
            // still carry the state of the row it came from.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_guidle_info, null);
            }
            TextView titleTv = (TextView) ViewUtil.findView(convertView, R.id.tv_title_guidle_info);
            TextView typeTv = (TextView) ViewUtil.findView(convertView, R.id.tv_type_guidle_info);
            TextView dateTv = (TextView) ViewUtil.findView(convertView, R.id.tv_date_guidle_info);
            TextView timeTv = (TextView) ViewUtil.findView(convertView, R.id.tv_time_guidle_info);
            TextView storeTv = (TextView) ViewUtil.findView(convertView, R.id.tv_store_guidle_info);
            TextView stateTv = (TextView) ViewUtil.findView(convertView, R.id.tv_state_guidle_info);

            ImageView picIv = (ImageView) ViewUtil.findView(convertView, R.id.img_pic_guidle_info);
            LogUtil.info(TAG, "getRealView:" + articleInfoModel.toString());
            titleTv.setText(articleInfoModel.getTitle());
            dateTv.setText(articleInfoModel.getCreated());
            // Hidden by default so a recycled activity row's status badge does not appear on other
            // types. The activity branch turns it back on.
            stateTv.setVisibility(View.GONE);
            // Builds the thumbnail URL from the picture URL with size argument 600. The image
            // loader fetches it asynchronously and shows the placeholder until it arrives.
            String url = StringUtil.getThumbnailUrl(picUrl, 600);
            ImageLoader.getInstance().displayImage(url, picIv, displayImageOptions);

            // 活动类型为guiderActivity 文章类型为guiderNew 知识类型为guiderKnowledge
            if ("guiderActivity".equals(articleInfoModel.getType())) {
                timeTv.setVisibility(View.VISIBLE);
                // Shows the activity's start and end times joined into one range line.
                timeTv.setText("活动时间：" + articleInfoModel.getStartTime() + "至" + articleInfoModel.getEndTime());
                //门店名字
                storeTv.setSingleLine(true);
                // The store names are kept on one line.
                storeTv.setText("活动门店：" + articleInfoModel.getStoreNameList());
                //类型
                typeTv.setText("活动");
                // Activity rows get the red tag text and red border.
                typeTv.setTextColor(getResources().getColor(R.color.shape_rectangle_red));
                typeTv.setBackground(getResources().getDrawable(R.drawable.shape_rectangle_red));

                //活动状态  0.未开始  1.进行中  2.已结束
                stateTv.setVisibility(View.VISIBLE);
                if (articleInfoModel.getActiveStatus() == 0) {
                    stateTv.setText("未开始");
                    stateTv.setBackground(getResources().getDrawable(R.drawable.img_state_yellow));
                } else if (articleInfoModel.getActiveStatus() == 1) {
                    stateTv.setText("进行中");
                    stateTv.setBackground(getResources().getDrawable(R.drawable.img_state_red));
                } else if (articleInfoModel.getActiveStatus() == 2) {
                    stateTv.setText("已结束");
                    stateTv.setBackground(getResources().getDrawable(R.drawable.img_state_gray));
                } else {
                    // A status outside 0 to 2 hides the badge rather than leaving text from a
                    // recycled row.
                    stateTv.setVisibility(View.GONE);
                }

            } else if ("guiderNew".equals(articleInfoModel.getType())) {
                timeTv.setVisibility(View.GONE);
                //类型
                typeTv.setText("专题");

                // setSingleLine(false) resets the line limit, so setMaxLines(2) must come after it
                // to cap the summary at two lines with a trailing ellipsis.
                storeTv.setSingleLine(false);
                storeTv.setText(articleInfoModel.getSummary());
                storeTv.setMaxLines(2);
                storeTv.setEllipsize(TextUtils.TruncateAt.END);

                // Topic rows use the blue tag colour and border.
                typeTv.setTextColor(getResources().getColor(R.color.shape_rectangle_bule));
                typeTv.setBackground(getResources().getDrawable(R.drawable.shape_rectangle_bule));
            } else if ("guiderKnowledge".equals(articleInfoModel.getType())) {
                timeTv.setVisibility(View.GONE);
                //类型
                typeTv.setText("知识");

                storeTv.setText(articleInfoModel.getSummary());
                // The same order is kept here: single-line is cleared first, then the two-line
                // limit and ellipsis are applied.
                storeTv.setSingleLine(false);
                storeTv.setMaxLines(2);
                storeTv.setEllipsize(TextUtils.TruncateAt.END);

                // Knowledge rows use the colour and border resources named with org.
                typeTv.setTextColor(getResources().getColor(R.color.shape_rectangle_org));
                typeTv.setBackground(getResources().getDrawable(R.drawable.shape_rectangle_org));
            }
            return convertView;

        }
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.ibt_back:
                finishAnimation();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // Header rows come before the articles, so the item index is the position less their count.
        int index = position - refreshView.getHeaderViewsCount();
        // The upper bound also rejects taps on rows after the data, such as a footer.
        if (index >= 0 && index < adapter.getCount()) {
            ArticleInfoModel articleInfoModel = (ArticleInfoModel) adapter.getItem(index);
            if (articleInfoModel != null) {
                // A null item is skipped rather than opened.
                GoodsNavigator.openArticle(this, articleInfoModel, true);
            }
        }
    }
}
