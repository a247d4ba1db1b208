/*
 * Builds the home screen: a two-image banner that advances by itself and opens a web page on tap,
 * a nine-cell grid that starts the feature screens, a call button and a settings menu. On creation
 * it starts two background threads. One sends device details to the account endpoint and ignores
 * the reply. The other fetches per-module version numbers and hands the reply to the Handler's
 * thread, where they are compared with the versions stored through DataHelper. That comparison can
 * call the client-update routine, clear cached calendar data, flag the guide and show the first
 * menu item. The same Handler drives the banner loop and is emptied in onDestroy.
 */
package com.landarel.dan_tax;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.landarel.dan_tax.annoucement.AnnouncementListActivity;
import com.landarel.dan_tax.calendar.CalendarActivity;
import com.landarel.dan_tax.consultion.ConsultionListActivity;
import com.landarel.dan_tax.data.DataHelper;
import com.landarel.dan_tax.guide.GuideInstructionActivity;
import com.landarel.dan_tax.map.MapRegionListActivity;
import com.landarel.dan_tax.net.HttpHelper;
import com.landarel.dan_tax.net.ServerAPI;
import com.landarel.dan_tax.polices.PolicyHomeActivity;
import com.landarel.dan_tax.rights.RightsHomeActivity;
import com.landarel.dan_tax.seachReceipt.SearchHomeActivity;
import com.landarel.dan_tax.setting.SettingActivity;
import com.landarel.dan_tax.survey.SurveyListActivity;
import com.landarel.dan_tax.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeViewActivity extends Activity {
	private ViewPager awesomePager;
	private List<View> mListViews;
	private AwesomePagerAdapter awesomeAdapter;
	/**
	 * Created while the activity is constructed, so it posts to that thread's looper; the banner
	 * loop and the version reply both go through it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Null until onCreateOptionsMenu runs; handlerResponse checks it, so a version reply that
	 * arrives earlier changes no menu item.
	 */
	private Menu mMenu;
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setupBannerView calls setContentView, so it must run before setupGridView and before the
		// call button is looked up.
		setupBannerView();
		setupGridView();

		mCallBtn = (Button) findViewById(R.id.home_call_btn);
		mCallBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Util.makeCall(HomeViewActivity.this, "12366");
			}
		});
		// Each request runs on its own thread, so neither waits for the other and their replies
		// may arrive in any order.
		uploadUserInfo();
		requestUpdateInfo();
	}

	private void uploadUserInfo() {
		final String url = ServerAPI.getCreateAccountUrl();
		new Thread() {
			public void run() {
				// Hashtable rejects null values, so each of the four values put here must be
				// non-null; Gson turns the map into one flat JSON object of strings.
				Hashtable<String, String> map = new Hashtable<String, String>();
				String packageName = getPackageName();
				map.put("id", packageName);
				map.put("status", "0");
				map.put("clientType", "Android");
				map.put("token", Util.getImei(HomeViewActivity.this));
				Gson gson = new GsonBuilder().create();
				String post_json = gson.toJson(map);
				// The listener is empty, so success or failure of this upload has no effect on the
				// screen.
				HttpHelper.putRequest(url, post_json,
						new HttpHelper.ResponseListener() {
							public void onResponse(boolean result, String response) {
							}
						});
			}
		}.start();
	}

	private void requestUpdateInfo() {
		new Thread() {
			public void run() {
				String url = ServerAPI.getUpdateVersionURL();
				HttpHelper.getRequest(url, new HttpHelper.ResponseListener() {
					public void onResponse(final boolean result,
							final String response) {
						// The reply is reposted to mHandler so that handlerResponse, which touches
						// the menu, runs on the Handler's thread; a reply with result false is
						// dropped there.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (result) {
									handlerResponse(response);
								}
							}
						});
					}
				});
			}
		}.start();
	}

	/**
	 * Expects {"objs":[{"name","version","lastUpdate"},...]} and keys each entry by name, so a
	 * later duplicate name replaces an earlier one; a missing key or malformed text throws
	 * JSONException, which is caught before anything is saved or shown.
	 */
	private void handlerResponse(String html) {
		if (html != null) {
			try {
				JSONObject obj = new JSONObject(html);
				JSONArray array = obj.getJSONArray("objs");
				JSONObject jsonObj;
				Hashtable<String, ServerAPI.VersionData> server_map = new Hashtable<String, ServerAPI.VersionData>();
				for (int i = 0; i < array.length(); i++) {
					jsonObj = array.getJSONObject(i);
					ServerAPI.VersionData versionItem = new ServerAPI.VersionData();
					versionItem.name = jsonObj.getString("name");
					versionItem.version = jsonObj.getInt("version");
					versionItem.update_time = jsonObj.getString("lastUpdate");
					server_map.put(versionItem.name, versionItem);
				}
				Gson gson = new Gson();
				
				String local_version_str = DataHelper.getInstance()
						.getVersionData(this);
				// Gson yields null for a null or empty stored string, so on the first run no
				// comparison is made and isUpdated stays false.
				Hashtable<String, ServerAPI.VersionData> local_version_list = gson
						.fromJson(
								local_version_str,
								new TypeToken<Hashtable<String, ServerAPI.VersionData>>() {
								}.getType());
				// Reset before comparing, so the guide flag ends true only when this reply raised
				// the guide version.
				DataHelper.getInstance().setGuideUpdate(this, false);
				boolean isUpdated = false;
				if (local_version_list != null) {
					for (String key : server_map.keySet()) {
						ServerAPI.VersionData local_versioin = local_version_list.get(key);
						ServerAPI.VersionData server_version = server_map.get(key);
						// The "client" entry is checked against the installed app's versionCode,
						// never against the stored list.
						if (TextUtils.equals(key, "client")) {
							checkClientVersion(server_version.version);
							continue;
						}

						if (local_versioin != null) {
							// Example: stored calendar version 3, server 4, so the entry is
							// replaced, isUpdated becomes true and the cached calendar data is
							// cleared; server 3 against stored 3 changes nothing.
							if (server_version.version > local_versioin.version) {
								local_version_list.remove(key);
								local_version_list.put(key, server_version);
								isUpdated = true;

								if (TextUtils.equals(key, "calendar")) {
									DataHelper.getInstance().setCanlendarData(
											this, null);
								}
								
								if (TextUtils.equals(key, "guide")) {
									DataHelper.getInstance().setGuideUpdate(this, true);
								}

							}
						} else {
							// A module name missing from the stored list also counts as an update.
							isUpdated = true;
							local_version_list.put(key, server_version);
						}
					}

				}

				// The full server map, not the merged local list, is what gets saved, so the next
				// comparison starts from these server numbers.
				String server_version_str = gson.toJson(server_map);
				DataHelper.getInstance().setVersionData(this,
						server_version_str);

				// Item 0 is the one hidden in onCreateOptionsMenu; it is shown only when a module
				// version rose or appeared.
				if (mMenu != null)
					mMenu.getItem(0).setVisible(isUpdated);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Example: server number 12 and installed versionCode 11 make Util.versionUpdate run; equal or
	 * lower numbers do nothing.
	 */
	private void checkClientVersion(int versionNumber) {
		PackageInfo pinfo = null;
		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		int cur_number = pinfo.versionCode;
		if (versionNumber > cur_number) {
			Util.versionUpdate(this);
		}

	}

	private void setupBannerView() {
		setContentView(R.layout.homeview_activity);
		awesomeAdapter = new AwesomePagerAdapter();
		awesomePager = (ViewPager) findViewById(R.id.awesomepager);
		mListViews = new ArrayList<View>();
		mListViews.add(addImageView(R.drawable.page1));
		mListViews.add(addImageView(R.drawable.page2));

		awesomePager.setAdapter(awesomeAdapter);

		// First advance after one second, then every three seconds; the runnable re-posts itself,
		// so it keeps running until onDestroy clears the Handler. With two pages it goes 0 to 1,
		// then 2 wraps to 0.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				int page = awesomePager.getCurrentItem();
				page++;
				if (page >= mListViews.size()) {
					page = 0;
				}
				awesomePager.setCurrentItem(page);
				mHandler.postDelayed(this, 3000);
			}
		}, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stops the banner, which would otherwise turn a dead screen forever
		mHandler.removeCallbacksAndMessages(null);
	}

	private void setupGridView() {
		// 图标
		int icno[] = { R.drawable.home_guide_icon, R.drawable.home_canlender_icon,
				R.drawable.home_policy_icon, R.drawable.home_search_icon,
				R.drawable.home_rights_icon, R.drawable.home_location_icon, 
				R.drawable.home_notify_icon, R.drawable.home_survay_icon,R.drawable.home_consult_icon};
		// 图标下的文字
		String name[] = { "办税指南", "征期日历", "政策法规", "涉税查询", "权益保护",
				"国税地图", "通知公告", "问卷调查","在线咨询"};

		GridView gridview = (GridView) findViewById(R.id.GridView);
		ArrayList<HashMap<String, Object>> meumList = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < 9; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", icno[i]);
			map.put("ItemText", name[i]);
			meumList.add(map);
		}

		// Keys ItemImage and ItemText bind to the views at the same positions in the id array.
		SimpleAdapter saItem = new SimpleAdapter(this, meumList,
				R.layout.homeview_button_item, new String[] { "ItemImage",
						"ItemText" }, new int[] { R.id.ItemImage, R.id.ItemText });
		gridview.setAdapter(saItem);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				// An index outside 0 to 8 matches no case and opens nothing.
				switch (index) {
				case 0:
					Intent intent = new Intent(HomeViewActivity.this,
							GuideInstructionActivity.class);
					HomeViewActivity.this.startActivity(intent);
					break;
				case 1:
					intent = new Intent(HomeViewActivity.this,
							CalendarActivity.class);
					HomeViewActivity.this.startActivity(intent);
					break;
				case 2:
					intent = new Intent(HomeViewActivity.this,
							PolicyHomeActivity.class);
					HomeViewActivity.this.startActivity(intent);
					break;
				case 3:

					intent = new Intent(HomeViewActivity.this,
							SearchHomeActivity.class);
					HomeViewActivity.this.startActivity(intent);
					break;
				case 4:
					intent = new Intent(HomeViewActivity.this,
							RightsHomeActivity.class);
					HomeViewActivity.this.startActivity(intent);
					break;
				case 5:
					intent = new Intent(HomeViewActivity.this,
							MapRegionListActivity.class);
					HomeViewActivity.this.startActivity(intent);
					break;
				case 6:
					intent = new Intent(HomeViewActivity.this,
							AnnouncementListActivity.class);
					HomeViewActivity.this.startActivity(intent);
					break;
				case 7:
					intent = new Intent(HomeViewActivity.this,
							SurveyListActivity.class);
					HomeViewActivity.this.startActivity(intent);
					break;
				case 8:
					intent = new Intent(HomeViewActivity.this,
							ConsultionListActivity.class);
					HomeViewActivity.this.startActivity(intent);
					break;
				}
			}
		});
	}

	private View addImageView(int resId) {
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(resId);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The drawable id is stored as the tag so one click handler can tell the pages apart; any
		// other id has no action.
		imageView.setTag(resId);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int tag = (Integer) view.getTag();
				if (tag == R.drawable.page1) {
					Uri uri = Uri
							.parse("http://www.chinatax.gov.cn/2013/n2735/n622518/n667224/index.html");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					HomeViewActivity.this.startActivity(intent);
				} else if (tag == R.drawable.page2) {
					Uri uri = Uri
							.parse("http://www.chinatax.gov.cn/n810219/n810744/n1530987/index.html");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					HomeViewActivity.this.startActivity(intent);
				}
			}
		});
		return imageView;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		mMenu = menu;
		// Hidden until a version reply reports a change.
		mMenu.getItem(0).setVisible(false);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Items are told apart by their order value, not their id; every other item is consumed
		// with no action.
		if (item.getOrder() == 100) {
			switchToSettingView();
		}
		return true;
	}

	private void switchToSettingView() {
		Intent intent = new Intent(HomeViewActivity.this, SettingActivity.class);
		HomeViewActivity.this.startActivity(intent);

	}

	private Button mCallBtn;

	/**
	 * Pages are the views built once in mListViews; instantiateItem adds and returns that same
	 * View, so isViewFromObject can compare by identity.
	 */
	private class AwesomePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			((ViewPager) collection).addView(mListViews.get(position), 0);

			return mListViews.get(position);
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView(mListViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}
}
