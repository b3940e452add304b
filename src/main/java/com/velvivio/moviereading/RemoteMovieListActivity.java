/*
 * Market tab that lists movie sections fetched from the server, with an optional banner above the
 * list. A refresh can come from pull-to-refresh, the menu item, a country-change broadcast, or
 * starting with an empty list. Each refresh sends two requests, one for banner data and one for
 * the section list; each callback stores its result in fields and then updates views on the UI
 * thread. Tapping the banner opens its page when one is set, a row opens that movie's support
 * list, and the info icon opens the movie description.
 */
package com.velvivio.moviereading;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.Picasso;
import com.velvivio.umaclient.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteMovieListActivity extends ListActivity {

	public static final String ID = "com.velvivio.moviereading.RemoteMovieListActivity";
	private SwipeRefreshLayout swipeRefreshLayout;
	private ImageView marketBannerImage;
	private BroadcastReceiver countryReceiver;
	private JSONArray jsonMovieSectionArray;
	/**
	 * An empty value means no banner image, the default description, or no click target, in that
	 * order of fields.
	 */
	private String marketIntroImageUrl = "";
	private String marketIntroImageAltText = "";
	private String marketIntroPageUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		jsonMovieSectionArray = new JSONArray();

		setContentView(R.layout.remote_movie_list_activity);

		swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
		// Pull-to-refresh calls updateIndex directly because the layout already shows its spinner;
		// the other triggers go through startUpdateIndex to switch it on.
		swipeRefreshLayout.setOnRefreshListener(this::updateIndex);

		marketBannerImage = findViewById(R.id.market_banner);
		marketBannerImage.setOnClickListener(view -> handleMarketBannerClick());

		countryReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				startUpdateIndex();
			}
		};
		// Any broadcast with this action reloads both the banner and the list; the receiver is
		// unregistered in onDestroy.
		registerReceiver(countryReceiver, new IntentFilter("com.velvivio.moviereading.INTENT_COUNTRY_CHANGED"));
	}
	
	private void updateBanner() {
		// With no image URL the banner is hidden and its drawable cleared, so no earlier image
		// stays in it.
		if (marketIntroImageUrl.length() == 0) {
			marketBannerImage.setVisibility(View.INVISIBLE);
			marketBannerImage.setImageDrawable(null);
			return;
		}
		Picasso.get()
				.load(marketIntroImageUrl)
				.into(marketBannerImage);

		marketBannerImage.setVisibility(View.VISIBLE);

		if (marketIntroImageAltText.length() != 0) {
			marketBannerImage.setContentDescription(marketIntroImageAltText);

		} else {
			marketBannerImage.setContentDescription(getResources().getString(R.string.txt_market_banner));
		}

		// The hint toast appears only when the banner has a page to open.
		if (marketIntroPageUrl.length() > 0) {
			showBannerToast();
		}
	}

	private void showBannerToast() {
		String toastText = getString(R.string.txt_tap_banner_toast);
		SpannableStringBuilder s = new SpannableStringBuilder(toastText);
		s.setSpan(new RelativeSizeSpan(1.35F), 0, toastText.length(), 0); // set size

		Toast toast = Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT); // create
		toast.setGravity(Gravity.CENTER, 0, 0); // set gravity to center
		View view = toast.getView();
		// On newer platform versions getView can return null for text toasts; the toast is then
		// shown unstyled.
		if (view == null) {
			toast.show();
			return;
		}
		TextView text = view.findViewById(android.R.id.message);
		text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.mr_black));
		view.setBackgroundResource(R.drawable.toast_drawable);
		toast.show(); // show toast
	}

	private void handleMarketBannerClick() {
		if (marketIntroPageUrl.length() == 0) {
			return;
		}
		Intent marketIntroPageIntent = new Intent(MovieReadingApplication.getInstance().getApplicationContext(),
				MarketIntroActivity.class);
		marketIntroPageIntent.putExtra(MarketIntroActivity.FIELD_MARKET_INTRO_PAGE_URL,marketIntroPageUrl);
		startActivity(marketIntroPageIntent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Fetches only while nothing is loaded, so coming back to the tab keeps the current list;
		// a failed load leaves the array empty and is retried on the next start.
		if (jsonMovieSectionArray.length() == 0) {
			startUpdateIndex();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets the shared main title to the market tab name each time this tab comes to the front.
		MainActivity.getInstance().getMainTitle().setText(R.string.tab_title_market);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_SEARCH:
    		return true;
    	}
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onBackPressed() {
		// Back does nothing in theater mode; otherwise an exit prompt is shown.
		if (!MovieReadingApplication.isTheaterMode()) {
			MovieReadingApplication.createFinishPrompt(getParent(), this, R.string.dialog_prompt_exit, R.string.button_yes, R.string.button_no).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_remote_movie_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_item_update_index) {
			startUpdateIndex();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Each adapter item is cast to a movie JSON object and passed whole to the support list
        // screen, which is started through the main activity.
        Intent movieInfoIntent = RemoteSupportListActivityIntent.create(this, (JSONObject) getListAdapter().getItem(position));
		MainActivity.getInstance().startActivity(movieInfoIntent);
    }

	@Override
	protected void onDestroy() {
		unregisterReceiver(countryReceiver);
		super.onDestroy();
	}

	private void startUpdateIndex() {
		swipeRefreshLayout.setRefreshing(true);
		updateIndex();
	}
	
	private void updateIndex() {
		// The two requests complete independently, and only the list callback stops the spinner,
		// so the spinner can stop before the banner updates.
		MovieReadingAPI.downloadMarketIntroData(new IJsonResponseHandler() {
			@Override
			public void onResponseReceived(Object result) {
				JSONObject marketIntroPageData = (JSONObject) result;
				marketIntroImageUrl = marketIntroPageData.optString("image_url");
				marketIntroImageAltText = marketIntroPageData.optString("image_alt_text");
				marketIntroPageUrl = marketIntroPageData.optString("page_url");
				// Fields are set on whichever thread delivers the callback; only the view work is
				// posted to the UI thread.
				runOnUiThread(() -> updateBanner());
			}

			@Override
			public void onError() {
				// A failed request clears all three fields, which hides the banner and disables
				// banner taps.
				marketIntroImageUrl = "";
				marketIntroImageAltText = "";
				marketIntroPageUrl = "";
				runOnUiThread(() -> updateBanner());
			}
		});

		MovieReadingAPI.downloadMovieSectionList(new IJsonResponseHandler() {
			@Override
			public void onResponseReceived(Object result) {
				jsonMovieSectionArray = (JSONArray) result;
				runOnUiThread(() -> {
					swipeRefreshLayout.setRefreshing(false);
					updateAdapter();
				});
			}

			@Override
			public void onError() {
				// The array is reset but the adapter is not rebuilt, so rows from the last
				// successful load stay on screen; the empty array makes the next onStart fetch
				// again.
				jsonMovieSectionArray = new JSONArray();
				runOnUiThread(() -> swipeRefreshLayout.setRefreshing(false));
			}
		});
	}

	private void updateAdapter() {
		JsonMovieSectionListArrayAdapter.updateAdapter(this, jsonMovieSectionArray);
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	public void onMovieInfoIconClicked(View view) {
		// Expects the icon's tag to hold the movie JSON; any other tag, or none, does nothing.
		if (!(view.getTag() instanceof JSONObject)) {
			return;
		}
		JSONObject json = (JSONObject) view.getTag();
		Intent movieDescriptionIntent = new Intent(
				MovieReadingApplication.getInstance().getApplicationContext(),
				DescriptionActivity.class);
		movieDescriptionIntent.putExtra(DescriptionActivity.FIELD_MOVIE_ID, json.optInt("movie_id") );
		movieDescriptionIntent.putExtra(DescriptionActivity.FIELD_TITLE, json.optString("title") );
		startActivity(movieDescriptionIntent);
	}
}
