/*
 * Shows the cities returned by GetCityList in a pull-to-refresh list. onCreate starts the spinner
 * and loads the list at once; each later pull reloads it, and both callbacks stop the spinner.
 * Tapping a city stores it on the application, records its id and name as the last-chosen
 * configuration values, sets the cookie with that city id, opens the mall and closes the screen.
 */
package com.neusoft.youshaa.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.youshaa.R;
import com.neusoft.youshaa.YoushaaApplication;
import com.neusoft.youshaa.common.customview.TitleLayout;
import com.neusoft.youshaa.common.utils.CommonUtils;
import com.neusoft.youshaa.common.utils.YoushaaNativeApi;
import com.neusoft.youshaa.db.YoushaaHelperDB;
import com.neusoft.youshaa.webapi.GetCityList;
import com.neusoft.youshaa.webapi.core.IRestApiListener;

public class SelectCityActivity extends BaseActivity {
	private TitleLayout titleLayout;
	private ListView listView;
	private SwipeRefreshLayout swipeCityContainer;
	private GetCityList getCityList;
	private CityAdapter cityAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);

		init();

		// Places the spinner's end position 24 dp below the top, converted to pixels; for example,
		// at density 3.0 this is 72 px.
		swipeCityContainer.setProgressViewOffset(false, 0,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,24, getResources().getDisplayMetrics()));

		// Setting the spinner from code does not call the refresh listener, so the load is started
		// by hand right after.
		swipeCityContainer.setRefreshing(true);

		// 加载数据
		loadCityList();
	}

	@Override
	public void initView() {
		titleLayout = (TitleLayout) findViewById(R.id.select_city_activity_title);
		swipeCityContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_city_container);
		listView = (ListView) findViewById(R.id.select_city_activity_list);
		// The adapter starts empty and is filled by loadCityList.
		cityAdapter = new CityAdapter(SelectCityActivity.this);
		listView.setAdapter(cityAdapter);
	}

	@Override
	public void initEvent() {
		titleLayout.setOnBackListener(new TitleLayout.OnBackListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		swipeCityContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadCityList();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes straight into the adapter's current list, which loadCityList
				// replaces whole.
				GetCityList.CityInfo cityInfo = cityAdapter.getItem(position);
				YoushaaApplication.getApplication().setCityInfo(cityInfo);

				//记录最近选择城市信息
				YoushaaHelperDB.getInstance().setConfigurationValue("CITY_ID_LAST", cityInfo.city_id);
				YoushaaHelperDB.getInstance().setConfigurationValue("CITY_NAME_LAST", cityInfo.city_name);

				//Cookie
				CommonUtils.setCookie(CommonUtils.getCookieAuto(), cityInfo.city_id, null);

				//打开商城主页
				YoushaaNativeApi.getInstance().openMall();

				//关闭页面
				finish();
			}
		});
	}

	@Override
	public View getTitleLayout() {
		return titleLayout;
	}

	/**
	 * The request is kept in a field so a new load can cancel one still in flight, and a stale
	 * response cannot overwrite a newer list.
	 */
	public void loadCityList() {
		if (getCityList != null) {
			getCityList.cancelRequests();
		}

		getCityList = new GetCityList();
		getCityList.asyncRequest(this, new IRestApiListener<GetCityList.Response>() {
			@Override
			public void onSuccess(int statusCode, GetCityList.Response response) {
				swipeCityContainer.setRefreshing(false);

				if (response.isSucceed()) {
					// Turning off auto-notify lets clear and addAll run without a redraw in
					// between. The single notifyDataSetChanged then redraws once and turns
					// auto-notify back on.
					cityAdapter.setNotifyOnChange(false);
					cityAdapter.clear();
					cityAdapter.addAll(response.result.city_list);
					cityAdapter.notifyDataSetChanged();
				} else {
					CommonUtils.showWebApiMessage(SelectCityActivity.this, response, "获取城市列表失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Throwable error, GetCityList.Response response) {
				swipeCityContainer.setRefreshing(false);
				CommonUtils.showWebApiMessage(SelectCityActivity.this, response, "获取城市列表失败");
			}
		});
	}

	/**
	 * Passes 0 as the layout resource because getView inflates the row layout itself.
	 */
	private class CityAdapter extends ArrayAdapter<GetCityList.CityInfo> {
		private LayoutInflater layoutInflater;

		public CityAdapter(Context context) {
			super(context, 0);
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			return createView(position, convertView);
		}

		private View createView(final int position, View convertView) {
			ViewHolder viewHolder;
			// Inflates and tags a new row only when no recycled view is available. Otherwise it
			// reuses the ViewHolder stored in the recycled row's tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.activity_select_city_item, null);
				findView(convertView, viewHolder);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			dealView(position, viewHolder);

			return convertView;
		}

		private void findView(View convertView, ViewHolder viewHolder) {
			viewHolder.city = (TextView) convertView.findViewById(R.id.select_city_activity_item_text);
		}

		/**
		 * Binds the city name of the given position into the row's text view.
		 */
		private void dealView(int position, ViewHolder viewHolder) {
			GetCityList.CityInfo cityInfo = getItem(position);
			viewHolder.city.setText(cityInfo.city_name);
		}

		class ViewHolder {
			private TextView city;
		}
	}
}
