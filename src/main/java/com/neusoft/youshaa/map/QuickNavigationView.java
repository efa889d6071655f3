/*
 * Shows a collapsed guide button and an expanded panel holding four facility shortcuts and a close
 * button. Tapping the guide button expands the panel and calls the listener's openList. Tapping a
 * shortcut stores its type in searchType, highlights only that shortcut and passes the type to the
 * listener's onClick. Tapping close collapses the panel. Set the listener before any tap that
 * expands the panel or picks a type, since those paths call it directly. The host can read or
 * reset searchType and the expanded flag.
 */
package com.neusoft.youshaa.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.neusoft.youshaa.R;
import com.neusoft.youshaa.common.utils.MapNavigatorUtil;

/**
 * 室内地图首页快速导航:ATM,服务台,母婴室,洗手间
 * 
 */
public class QuickNavigationView extends RelativeLayout implements
		View.OnClickListener {

	// 不同的类型用于传递给地图显示相对应的icon,详见MapNavigatorUtil
	private int searchType = 0;

	/**
	 * Receives each chosen type and the open event; it is assigned only through setListener.
	 */
	private SearchTypeOnClickListener mListener;
	private LinearLayout openLayout;
	private LinearLayout guideLayout;
	private LinearLayout atmLayout;
	private LinearLayout serviceLayout;
	private LinearLayout babyLayout;
	private LinearLayout toiletLayout;
	private LinearLayout closeLayout;

	/**
	 * True while the expanded panel is showing; only openNavigation and hideNavigation change it,
	 * so it does not follow setVisibility calls on this view itself.
	 */
	private boolean isVisible = false;

	/** 点击事件 */
	public interface SearchTypeOnClickListener {
		/** 快速导航选中类型 */
		public void onClick(int type);

		/** 打开快速导航选择界面 */
		public void openList();
	}

	/**
	 * type,点击的icon种类
	 */
	public int getSearchType() {
		return searchType;
	}

	/**
	 * 设置选中的icon
	 */
	public void setSearchType(int type) {
		// Stores the value only; the highlight changes later, when a shortcut click or
		// setClearType runs refreshView.
		searchType = type;
	}

	public void setListener(SearchTypeOnClickListener listener) {
		mListener = listener;
	}

	/**
	 * Inflating with attachToRoot true makes the layout's children children of this
	 * RelativeLayout, which is why initViews can find them right after.
	 */
	public QuickNavigationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(
				R.layout.indoor_quick_navigation_view, this, true);
		initViews();
	}

	/**
	 * Only the two XML-style constructors exist, so code cannot build this view from a Context
	 * alone.
	 */
	public QuickNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.indoor_quick_navigation_view, this, true);
		initViews();
	}

	/**
	 * openLayout gets no click listener and is only shown or hidden; the four shortcuts, close and
	 * guide all route clicks to this view's onClick.
	 */
	private void initViews() {
		openLayout = (LinearLayout) findViewById(R.id.quick_navigation_open_layout);
		atmLayout = (LinearLayout) findViewById(R.id.indoor_quick_atm);
		serviceLayout = (LinearLayout) findViewById(R.id.indoor_quick_service);
		babyLayout = (LinearLayout) findViewById(R.id.indoor_quick_baby);
		toiletLayout = (LinearLayout) findViewById(R.id.indoor_quick_toilet);
		closeLayout = (LinearLayout) findViewById(R.id.indoor_quick_close);
		guideLayout = (LinearLayout) findViewById(R.id.indoor_quick_qaide);

		atmLayout.setOnClickListener(this);
		serviceLayout.setOnClickListener(this);
		babyLayout.setOnClickListener(this);
		toiletLayout.setOnClickListener(this);
		closeLayout.setOnClickListener(this);
		guideLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids other than the six registered ones do nothing; each shortcut case sets searchType
		// first so both the highlight and the callback see the new value.
		switch (v.getId()) {
		case R.id.indoor_quick_atm:
			searchType = MapNavigatorUtil.ATM_TYPE;
			quickSearchPosition();
			break;
		case R.id.indoor_quick_service:
			searchType = MapNavigatorUtil.INFORMATION_TYPE;
			quickSearchPosition();
			break;
		case R.id.indoor_quick_baby:
			searchType = MapNavigatorUtil.BABY_TYPE;
			quickSearchPosition();
			break;
		case R.id.indoor_quick_toilet:
			searchType = MapNavigatorUtil.TOILET_TYPE;
			quickSearchPosition();
			break;
		case R.id.indoor_quick_close:
			hideNavigation();
			break;
		case R.id.indoor_quick_qaide:
			openNavigation();
			break;
		}
	}

	/**
	 * Leaves searchType and the highlight as they are, so reopening the panel shows the last
	 * choice.
	 */
	public void hideNavigation() {
		isVisible = false;
		openLayout.setVisibility(View.GONE);
		guideLayout.setVisibility(View.VISIBLE);
	}

	private void quickSearchPosition() {
		// The highlight is refreshed before the listener is told, so a listener reading the view
		// sees the new selection.
		refreshView();
		mListener.onClick(searchType);
	}

	/**
	 * A value matching one MapNavigatorUtil constant selects exactly that shortcut, e.g.
	 * TOILET_TYPE selects only toiletLayout; any other value, such as 0, deselects all four.
	 */
	private void refreshView() {
		if (searchType == MapNavigatorUtil.ATM_TYPE) {
			atmLayout.setSelected(true);
			serviceLayout.setSelected(false);
			babyLayout.setSelected(false);
			toiletLayout.setSelected(false);
		} else if (searchType == MapNavigatorUtil.INFORMATION_TYPE) {
			atmLayout.setSelected(false);
			serviceLayout.setSelected(true);
			babyLayout.setSelected(false);
			toiletLayout.setSelected(false);
		} else if (searchType == MapNavigatorUtil.BABY_TYPE) {
			atmLayout.setSelected(false);
			serviceLayout.setSelected(false);
			babyLayout.setSelected(true);
			toiletLayout.setSelected(false);
		} else if (searchType == MapNavigatorUtil.TOILET_TYPE) {
			atmLayout.setSelected(false);
			serviceLayout.setSelected(false);
			babyLayout.setSelected(false);
			toiletLayout.setSelected(true);
		} else {
			atmLayout.setSelected(false);
			serviceLayout.setSelected(false);
			babyLayout.setSelected(false);
			toiletLayout.setSelected(false);
		}
	}

	private void openNavigation() {
		isVisible = true;
		openLayout.setVisibility(View.VISIBLE);
		guideLayout.setVisibility(View.GONE);

		// Called after the panel is shown, so the listener runs with the expanded state already
		// set.
		mListener.openList();
	}

	public boolean isOpenNavigation() {
		return isVisible;
	}
	
	/**
	 * Resetting to 0 reaches the else branch of refreshView and clears every highlight without
	 * notifying the listener.
	 */
	public void setClearType(){
		searchType = 0;
		refreshView();
	}

}
