/*
 * Lets the user pick a city in one of three ways: from a list grouped by letter, by typing a
 * filter, or by taking the automatically located city. On creation it wires up the views and shows
 * the located city. It then starts a background thread that reads all cities from BaseCityDao,
 * gives each a sort letter ("*" for a small hot group), sorts them and hands the list back to the
 * UI thread through mHandler, which refreshes the adapter. While the list scrolls, the
 * SectionIndexer methods map positions to sort letters, so a pinned header shows the current group
 * and is pushed up by the next one. Choosing a city stores it in AppConfig, Constant and the
 * "kone_config" preferences, sends a broadcast and closes the screen.
 */
package com.lorrimex.android.kone.activity.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.adapter.music.CityListViewAdapter;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.common.Constant;
import com.lorrimex.android.kone.dao.kspace.BaseCityDao;
import com.lorrimex.android.kone.model.kspace.CityEntity;
import com.lorrimex.android.kone.util.CharacterParserUtil;
import com.lorrimex.android.kone.util.ToastUtil;
import com.lorrimex.android.kone.view.HotTopListSideBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as its own SectionIndexer, where a section is the first character of an entity's sort
 * letters, used as an int.
 */
public class SelectCityActivity extends BaseActivity implements
		View.OnClickListener, SectionIndexer {
	private Context mContext;
	private BaseCityDao mBaseCityDao;
	private final String mPageName = "SelectCityActivity";
	private SharedPreferences sharedPreferences;
	private LinearLayout backLL;
	private LinearLayout searchLL;
	private LinearLayout locationLL;
	private GifView itemFootGifView;
	private EditText mEditText;
	private TextView nowLocationTV;
	private HotTopListSideBar sideBar;
	private TextView dialog;
	private TextView contentTitleTV;
	private LinearLayout contentTitleLL;
	private ListView sortListView;
	private CityListViewAdapter adapter;
	private CharacterParserUtil characterParser;
	private PinyinComparator pinyinComparator;
	/**
	 * Full sorted city list, which the adapter is built over; it is only replaced on the UI thread
	 * via mHandler.post.
	 */
	private List<CityEntity> mSortList = new ArrayList<CityEntity>();
	/**
	 * Current filter result; while isSearch is true, list click positions index into this list.
	 */
	private List<CityEntity> searchList = new ArrayList<CityEntity>();
	private View loadView;
	private TextView sortListEmptyView;
	/**
	 * Set true by any text change in the search box and false again when the box is hidden;
	 * decides which list onItemClick indexes.
	 */
	private boolean isSearch = false;
    /**
     * Starts at -1 so the first onScroll call always refreshes the header text.
     */
    private int lastFirstVisibleItem = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		mContext = this;
		initView();
	}

	private void initView() {
		sharedPreferences = getSharedPreferences("kone_config",
				Context.MODE_APPEND);
		backLL = (LinearLayout) findViewById(R.id.select_city_back_ll);
		backLL.setOnClickListener(this);
		searchLL = (LinearLayout) findViewById(R.id.select_city_search_ll);
		searchLL.setOnClickListener(this);
		locationLL = (LinearLayout) findViewById(R.id.select_city_location_remind_ll);
		locationLL.setOnClickListener(this);
		mEditText = (EditText) findViewById(R.id.select_city_title_et);
		mEditText.addTextChangedListener(mTextWatcher);
		nowLocationTV = (TextView) findViewById(R.id.select_city_now_location_tv);
		// 实例化汉字转拼音类
		characterParser = CharacterParserUtil.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (HotTopListSideBar) findViewById(R.id.select_city_content_sidrbar);
		dialog = (TextView) findViewById(R.id.select_city_content_dialog);
		sideBar.setTextView(dialog);
		contentTitleTV = (TextView) findViewById(R.id.select_city_content_title_layout_catalog);
		contentTitleLL = (LinearLayout) findViewById(R.id.select_city_content_title_layout);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(onTouchingLetterChangedListener);
		sortListView = (ListView) findViewById(R.id.select_city_content_lv);
		sortListView.setOnItemClickListener(onItemClickListener);
		// The empty view is added to the list's parent so ListView can show it, a loading GIF,
		// until data arrives; emptyDataRemind later swaps in a no-data message.
		loadView = getLayoutInflater().inflate(
				R.layout.container_empty_view_layout, null);
		((ViewGroup) sortListView.getParent()).addView(loadView);
		itemFootGifView = (GifView) loadView
				.findViewById(R.id.container_empty_load_gv);
		itemFootGifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		itemFootGifView.setGifImage(R.drawable.list_foot_downloading);
		sortListEmptyView = (TextView) loadView
				.findViewById(R.id.container_empty_tv);
		adapter = new CityListViewAdapter(this, mSortList);
		sortListView.setEmptyView(loadView);
		sortListView.setAdapter(adapter);
		// 关闭列表条目过度滑动效果
		sortListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		sortListView.setOnScrollListener(onScrollListener);
		// The located city is shown first, then the city query runs off the UI thread, and its
		// result arrives later as message 2.
		mBaseCityDao = new BaseCityDao(this);
		// 更新当前所在城市
		getNowCity();
		// 查其他城市数据
		new Thread(new UpdateRunnable()).start();
	}

	/**
	 * Falls back to a "location failed" string when Constant.AUTO_LOCATION_CITY is null or empty.
	 */
	private void getNowCity() {
		String localcity = Constant.AUTO_LOCATION_CITY;
		if (TextUtils.isEmpty(localcity)) {
			localcity = getString(R.string.select_city_location_failed);
		}
		nowLocationTV.setText(localcity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_city_back_ll:
			finish();
			break;

		case R.id.select_city_location_remind_ll:
			// Builds a CityEntity from the located city and province so it goes through the same
			// save path as a list tap; without a located city only a toast is shown.
			if (!TextUtils.isEmpty(Constant.AUTO_LOCATION_CITY)) {
				CityEntity entity = new CityEntity();
				entity.setName(Constant.AUTO_LOCATION_CITY);
				entity.setProviceName(Constant.AUTO_LOCATION_PROVICE);
				userClickCity(entity);
			} else {
				ToastUtil.showToastAndCancel(this,
						getString(R.string.select_city_get_now_location_failed));
			}
			break;

		case R.id.select_city_search_ll:
			// Hiding the box restores the full list and clears the text. setText("") fires the
			// TextWatcher, which sets isSearch to true, so isSearch must be reset after that call,
			// not before.
			if (mEditText.getVisibility() == View.GONE) {
				mEditText.setVisibility(View.VISIBLE);
			} else {
				mEditText.setVisibility(View.GONE);
				adapter.updateListView(mSortList);
				mEditText.setText("");
				isSearch = false;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Only acts on an empty list, replacing the loading GIF with a no-data message; it does not
	 * bring the GIF back for a non-empty list.
	 */
	private void emptyDataRemind(List<CityEntity> sortList) {
		if (sortList.size() <= 0) {
			sortListEmptyView.setText(getString(R.string.no_get_data_remind));
			itemFootGifView.setVisibility(View.GONE);
		}
	}

	/**
	 * 用户点击城市
	 */
	private void userClickCity(CityEntity entity) {
		// The choice is kept in static AppConfig fields, the Constant flag and the kone_config
		// preferences; commit() writes synchronously, so the values are stored before the
		// broadcast is sent.
		String cityname = entity.getName();
		String proviceName = entity.getProviceName();
		AppConfig.LOCATION_CITY = cityname;
		AppConfig.LOCATION_PROVINCE = proviceName;
		// 存储到本地
		Constant.USER_WHETHER_SELECTED_LOCATION = true;
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("l_city", AppConfig.LOCATION_CITY);
		editor.putString("l_province", AppConfig.LOCATION_PROVINCE);
		editor.putBoolean("kone_whether_selected_location", true);
		editor.commit();
		ToastUtil.showToastAndCancel(this,
				getString(R.string.select_city_you_selected_remind) + cityname);
		// 通知定位城市更改
		sendBroadcast(new Intent("com.ycsoft.kone.location_change"));
		finish();
	}

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Nothing to index before the data arrives.
			if (mSortList.size() <= 0)
				return;
			// 获取当前第一个item的section
			int section = getSectionForPosition(firstVisibleItem);
			// 获取下一个section的首个item位置
			int nextSection = getSectionForPosition(firstVisibleItem + 1);
			// Section values are sort-letter chars. For example, if items 0-3 are "*" and item 4
			// is "A", then at firstVisibleItem 3 the next section is 'A' and nextSecPosition is 4,
			// which triggers the push-up below.
			int nextSecPosition = getPositionForSection(nextSection);

			// 如果不相等，则标题向上
			if (firstVisibleItem != lastFirstVisibleItem) {
				// When the first visible item changes, the header offset is reset and the header
				// shows that item's group letter, with "*" shown as the hot-city label.
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentTitleLL
						.getLayoutParams();
				params.topMargin=0;
				contentTitleLL.setLayoutParams(params);
				String text = mSortList.get(getPositionForSection(section)).getSortLetters();
				if ("*".equals(text)) {
					text = getString(R.string.select_hot_city);
				}
				
				contentTitleTV.setText(text);
			}
			
			// The next row starts a new group: as the top child's bottom rises above the header
			// height, a negative top margin slides the header up. For example, a 40px header and a
			// child bottom of 25px give topMargin -15.
			if (nextSecPosition == firstVisibleItem + 1) {
				View childView = view.getChildAt(0);
				if (childView != null) {
					int titleHeight = contentTitleLL.getHeight();
					int bottom = childView.getBottom();
					ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentTitleLL
							.getLayoutParams();
					if (bottom < titleHeight) {
						float pushedDistance = bottom - titleHeight;
						layoutParams.topMargin = (int) pushedDistance;
						contentTitleLL.setLayoutParams(layoutParams);
					} else {
						if (layoutParams.topMargin != 0) {
							layoutParams.topMargin = 0;
							contentTitleLL.setLayoutParams(layoutParams);
						}
					}
				}
			}

			lastFirstVisibleItem = firstVisibleItem;
		}
	};

	/**
	 * 为ListView填充数据
	 * 
	 */
	private void filledData() {
		// Runs on the worker thread; a null result leaves mSortList unchanged, though
		// UpdateRunnable still sends message 2.
		List<CityEntity> allCity = mBaseCityDao.getAllCity();
		if(allCity==null){
			return;
		}
		final List<CityEntity> loaded = new ArrayList<CityEntity>();
		for (int i = 0; i < allCity.size(); i++) {
			CityEntity cityEntity = allCity.get(i);
			String name = cityEntity.getName();
			String proid = cityEntity.getProId();
			// Each city does its own province lookup by province id.
			cityEntity.setProviceName(mBaseCityDao
					.getProvinceByCityProID(proid));
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(cityEntity
					.getName());
			// The first pinyin letter becomes the sort key, but four named cities are forced into
			// the "*" group, which the comparator puts first. A first letter outside A-Z is not
			// assigned here.
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母，手动处理热门城市
			if ("\u6210\u90fd\u5e02".equals(name)
					|| "\u4e0a\u6d77\u5e02".equals(name)
					|| "\u5317\u4eac\u5e02".equals(name)
					|| "\u5e7f\u5dde\u5e02".equals(name)) {
				cityEntity.setSortLetters("*");
			} else {
				if (sortString.matches("[A-Z]")) {
					cityEntity.setSortLetters(sortString.toUpperCase());
				}
			}

			loaded.add(cityEntity);
		}
		// 根据a-z进行排序
		Collections.sort(loaded, pinyinComparator);
		// mSortList is refilled on the UI thread because the adapter holds it. This post is queued
		// before UpdateRunnable's message 2, so the list is filled before handleMessage refreshes
		// the adapter.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mSortList.clear();
				mSortList.addAll(loaded);
			}
		});
	}

	/**
	 * 匹配搜索
	 * 
	 * @param keyword
	 * @return
	 */
	private List<CityEntity> matchSearchSongers(String keyword) {
		// Plain substring match on the name; an empty keyword matches every city.
		List<CityEntity> list = new ArrayList<CityEntity>();
		for (CityEntity s : mSortList) {
			if (s.getName().contains(keyword)) {
				list.add(s);
			}
		}
		return list;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only finishes, the same as the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Orders by sortLetters with "*" before everything and "@" after everything, and uses String
	 * order otherwise, e.g. "*" < "A" < "Z" < "@". Ties return 0, and Collections.sort is stable,
	 * so the DAO order is kept within a group.
	 */
	class PinyinComparator implements Comparator<CityEntity> {

		@Override
		public int compare(CityEntity c1, CityEntity c2) {
			// 排到首位
			if (c1.getSortLetters().equals(c2.getSortLetters())) {
				return 0;
			} else if (c1.getSortLetters().equals("@")
					|| c2.getSortLetters().equals("*")) {
				return 1;
			} else if (c1.getSortLetters().equals("*")
					|| c2.getSortLetters().equals("@")) {
				return -1;
			} else {
				return c1.getSortLetters().compareTo(c2.getSortLetters());
			}
		}
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CityEntity cityEntity;
			// Positions refer to whichever list the adapter was last given, chosen by isSearch.
			if (isSearch) {
				cityEntity = searchList.get(position);
			} else {
				cityEntity = mSortList.get(position);
			}
			userClickCity(cityEntity);
		}
	};

	/**
	 * 查询其他城市数据
	 * 
	 */
	class UpdateRunnable implements Runnable {

		@Override
		public void run() {
			// Message 2 is the only code mHandler handles.
			Message msg = new Message();
			filledData();
			msg.what = 2;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Created during field initialisation on the UI thread, so its messages run on the main
	 * looper.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// Shows the loaded full list, or the no-data note if it is still empty.
				adapter.updateListView(mSortList);
				emptyDataRemind(mSortList);
				break;
			}
		}

	};

	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Reads the whole field rather than s; each change re-filters mSortList from scratch
			// and enters search mode.
			String keyword = mEditText.getText().toString();
			searchList = matchSearchSongers(keyword);
			adapter.updateListView(searchList);
			emptyDataRemind(searchList);
			isSearch = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private HotTopListSideBar.OnTouchingLetterChangedListener onTouchingLetterChangedListener = new HotTopListSideBar.OnTouchingLetterChangedListener() {

		@Override
		public void onTouchingLetterChanged(String s) {
			// 该字母首次出现的位置
			int position = adapter.getPositionForSection(s.charAt(0));
			if (position != -1) {
				sortListView.setSelection(position);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Page-start/end and session calls are paired between onResume and onPause.
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

	@Override
	public Object[] getSections() {
		// No section objects are provided; only the position/section mapping is used.
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan for the first entity whose uppercased sort letters begin with the given
		// char; returns -1 when none does.
		for (int i = 0; i < mSortList.size(); i++) {
			String sortStr = mSortList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// A row's section is the char code of the first character of its sort letters, e.g. "A"
		// gives 65.
		return mSortList.get(position).getSortLetters().charAt(0);
	}
}
