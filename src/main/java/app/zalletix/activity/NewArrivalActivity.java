/*
 * Shows a pull-to-refresh grid of newly arrived goods, loaded page by page. BaseAbsActivity
 * supplies the refresh grid, the adapter field, indexPage and executeOnLoadDataSuccess. initView
 * installs a NewsArrivalAdapter with an empty list, and onDataPrepare fetches the page at
 * indexPage for the current customer and guider. Lifecycle methods report pauses and resumes to
 * analytics, cancel this activity's requests on destroy and rebuild the session if it was lost.
 */
package app.zalletix.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import app.zalletix.a15300.R;

import com.android.laidianyi.adapter.NewsArrivalAdapter;
import com.android.laidianyi.api.CommonApiFacade;
import com.android.laidianyi.common.AppSession;
import com.android.laidianyi.model.NewArrivalModel;
import com.u1city.module.base.BaseAbsActivity;
import com.u1city.module.common.DataLoadCallback;
import com.u1city.module.common.JsonListParser;
import com.u1city.module.common.JsonResponse;
import com.u1city.module.pulltorefresh.PullToRefreshGridView;
import com.u1city.module.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 新品上市
 * 
 */

public class NewArrivalActivity extends BaseAbsActivity<PullToRefreshGridView> implements OnClickListener {
	private GridView refreshView;
	private static final String TAG = "NewArrivalActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_newarrival, R.layout.title_default2);
	}

	@Override
	public void initView() {
		super.initView();

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("新品上市");
		findViewById(R.id.ibt_back).setOnClickListener(this);

		refreshView = pullToRefreshAdapterViewBase.getRefreshableView();

		// Both adapter flags are turned off, and the adapter starts with an empty list so the grid
		// has a valid adapter before the first page arrives.
		adapter = new NewsArrivalAdapter(this);
		((NewsArrivalAdapter) adapter).setShouldLimit(false);
		((NewsArrivalAdapter) adapter).setShouldRemoveBorder(false);
		List<NewArrivalModel> list = new ArrayList<>();
		adapter.setModels(list);
		refreshView.setAdapter(adapter);
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public View onGetView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	/**
	 * Loads page indexPage for the customer and their guider; refresh is passed through unchanged
	 * to executeOnLoadDataSuccess.
	 */
	@Override
	protected void onDataPrepare(final boolean refresh) {
		CommonApiFacade.getInstance().getNewArrivals(AppSession.customerManager.getCustomerId(),
				AppSession.customerManager.getGuideModel().getGuiderId(), indexPage, new DataLoadCallback(this) {
					@Override
					public void onSuccess(JsonResponse jsonResponse) {
						List<NewArrivalModel> models = new ArrayList<>();
						JsonListParser<NewArrivalModel> parser = new JsonListParser<NewArrivalModel>();
						// Empty content and a failed parse of localItemsList both fall through
						// with an empty list, so the base class still receives the page count.
						if (!StringUtil.isEmpty(jsonResponse.getContent())) {
							try {
								models = parser.parseList(jsonResponse.getString("localItemsList"),
										NewArrivalModel.class);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						executeOnLoadDataSuccess(models, jsonResponse.getPageCount(), refresh);

					}

					// On failure only the refresh indicator is stopped; the grid keeps its current
					// items.
					@Override
					public void onFailure(int erroCode) {
						pullToRefreshAdapterViewBase.onRefreshComplete();
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonApiFacade.getInstance().cancelRequests(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Rebuilds the session if customerManager was lost while the activity was away, since data
		// requests read the customer id from it.
		if (AppSession.customerManager == null) {
			AppSession.init(this);
		}
	}

	/**
	 * Only the back button is registered with this listener, so any click finishes the screen.
	 */
	@Override
	public void onClick(View v) {
		finishAnimation();
	}

}
