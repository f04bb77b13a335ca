/*
 * Location search screen. Typed text is debounced and matched against the local place store, and
 * the text is sent to a geocoding endpoint when that yields nothing or when the user submits. A
 * server response is stored locally under a normalised key and then displayed by rerunning the
 * local search. A 10-second timeout falls back to local results if no matching response arrives.
 * The callbacks share lastQuery, pendingQuery and awaitingServerResponse to drop stale results.
 * Picking an address not yet saved in preferences stores it and returns it to the caller with
 * RESULT_OK.
 */
package com.weather.forecast.radar.widget.accurate.pro.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.radar.widget.accurate.pro.R;
import com.weather.forecast.radar.widget.accurate.pro.database.ApplicationModules;
import com.weather.forecast.radar.widget.accurate.pro.database.Preference;
import com.weather.forecast.radar.widget.accurate.pro.adapters.SearchLocationAdapter;
import com.weather.forecast.radar.widget.accurate.pro.util.PlaceStore;
import com.weather.forecast.radar.widget.accurate.pro.util.AppUtils;
import com.weather.forecast.radar.widget.accurate.pro.models.FamousCity;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Address;
import com.weather.forecast.radar.widget.accurate.pro.models.location.ResultSearch;
import com.weather.forecast.radar.widget.accurate.pro.models.search.SearchAddress;
import com.weather.forecast.radar.widget.accurate.pro.models.search.SearchAddressEntity;
import com.weather.forecast.radar.widget.accurate.pro.network.RequestType;
import com.weather.forecast.radar.widget.accurate.pro.network.HttpRequestHelper;
import com.weather.forecast.radar.widget.accurate.pro.network.WeatherUrls;
import com.weather.forecast.radar.widget.accurate.pro.weather.AddressUpdateListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchLocationActivity extends AppBaseActivity implements AddressUpdateListener {

    /**
     * Backing list for the adapter. Each result callback clears and refills it in place, and
     * onAddressClick indexes it by position.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    private SearchLocationAdapter addressAdapter;

    private ListView addressList;
    private ImageView clearButton;
    private EditText searchInput;
    private TextView recentLabel;
    private View progressBar;

    /**
     * True from a server request until its matching response or the timeout. Whichever comes first
     * clears it, so only that one updates the screen.
     */
    private boolean awaitingServerResponse = false;
    private Handler handler;
    private View container;
    /**
     * Kept current by the global layout listener. It decides whether the close button on an empty
     * field only hides the keyboard.
     */
    private boolean keyboardVisible = false;
    /**
     * Raw, untrimmed current input, updated on every change. Local callbacks drop their results
     * unless their text still equals it, server responses unless their text equals it trimmed.
     */
    private String lastQuery = "";
    /**
     * Text of the server request in flight. searchLocal skips a query equal to it, so that text is
     * not searched locally in the meantime. It is emptied when the response is shown or the
     * timeout fires.
     */
    private String pendingQuery = "";
    private PublishSubject<String> searchSubject;


    private void onBack() {
        finish();
    }

    /**
     * Emits a query only after 400 ms with no newer text, so typing p, pa and par quickly triggers
     * one local search, for par. Results are observed on the main thread because searchLocal ends
     * in view updates.
     */
    private void setupSearchDebounce() {
        searchSubject = PublishSubject.create();
        searchSubject
                .debounce(400, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String query) {
                        if (query == null || query.isEmpty()) return;
                        searchLocal(query);
                    }
                });
    }

    private void setupKeyboardListener() {
        container.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Treats a height gap of over 200 pixels between the root view and the
                        // container as an open keyboard. Example: a root of 1920 and a container
                        // of 1100 give 820, so the keyboard counts as visible.
                        int heightDiff = container.getRootView().getHeight() - container.getHeight();
                        keyboardVisible = heightDiff > 200;
                    }
                });
    }

    private void initViews() {
        container = findViewById(R.id.container_search);
        progressBar = findViewById(R.id.progressBar);
        clearButton = findViewById(R.id.iv_close);
        recentLabel = findViewById(R.id.tv_recent_address_searched);
        searchInput = findViewById(R.id.et_search_location);
        addressList = findViewById(R.id.lv_search_location);
        recentLabel.setVisibility(View.GONE);
        setupSearchDebounce();
        setupKeyboardListener();

        // With text present, the button clears it. With an empty field, it hides the keyboard if
        // it is open and otherwise acts as back.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchInput.getText().toString().isEmpty()) {
                    if (keyboardVisible) {
                        UtilsLib.hideKeyboard(getActivityContext(), searchInput);
                        return;
                    }
                    SearchLocationActivity.this.onBackPressed();
                } else {
                    searchInput.setText("");
                }
            }
        });

        recentLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recentLabel.setVisibility(View.GONE);
                UtilsLib.hideKeyboard(getActivityContext(), searchInput);
                // Tapping the label forces a server search on the trimmed text, whatever the
                // current local results are.
                searchOnServer(searchInput.getText().toString().trim());
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Recorded before either branch, so callbacks started for older text see a
                // mismatch and drop their results.
                lastQuery = searchInput.getText().toString();
                // An empty field clears the list at once rather than going through the debounce,
                // whose subscriber ignores empty text.
                if (searchInput.getText().toString().isEmpty()) {
                    recentLabel.setVisibility(View.GONE);
                    addresses.clear();
                    refreshAddressList();
                } else {
                    //ne nese userin shkruan shume shpejt atehere ne shfaqim vetem resultin e fundit duke bere debounce dhe mos filterojme sa here fillon write
                    searchSubject.onNext(searchInput.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's search action does the same as tapping the label, and returns
                // true to consume the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    recentLabel.setVisibility(View.GONE);
                    UtilsLib.hideKeyboard(getActivityContext(), searchInput);
                    searchOnServer(searchInput.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Calls finish directly, so the base class's once-only flag is not used here. The base
     * back-key handling arrives here.
     */
    @Override
    public synchronized void finishOnce() {
        onBack();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        // Seeds famous cities on a background thread, so the asset read and insert do not hold up
        // setting the layout. Failures are only printed.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    loadFamousCities();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        thread.start();

        setContentView(R.layout.activity_search_location);
        initViews();
    }

    /**
     * Inserts the asset data only when the store returns null or no cities, so later launches do
     * not insert it again.
     */
    public void loadFamousCities() {
        List<FamousCity> famousCities = ApplicationModules.getInstance().getFamousCities(this);
        if (famousCities == null || famousCities.isEmpty()) {
            PlaceStore.insertFamousCities(this, AppUtils.readAsset(this, "Famous_Cities"));
        }
    }

    public void refreshAddressList() {
        // A new adapter is built over the same list on every refresh instead of reusing the
        // previous one.
        addressAdapter = new SearchLocationAdapter(this, addresses, this);
        addressList.setAdapter(addressAdapter);
        addressAdapter.notifyDataSetChanged();
        addressList.setVisibility(View.VISIBLE);
    }

    public void startSearchTimeout() {
        if (handler == null)
            handler = new Handler();
        // Removing the pending callback first keeps at most one timeout queued, so a new server
        // search restarts the 10-second window.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 10000);
    }

    Runnable timeoutRunnable = new Runnable() {
        public void run() {
            // Acts only if no matching response has cleared the flag yet. It then stops waiting,
            // hides progress and shows local results for the trimmed input.
            if (awaitingServerResponse) {
                awaitingServerResponse = false;
                DebugLog.loge("Time out search address");
                progressBar.setVisibility(View.GONE);
                searchLocal(searchInput.getText().toString().trim());
                pendingQuery = "";
            }
        }
    };

    private void searchOnServer(String textSearch) {
        // Without a connection only a toast appears; pendingQuery, the progress bar and the
        // timeout are left unchanged.
        if (UtilsLib.isNetworkConnect(this)) {
            pendingQuery = textSearch;
            progressBar.setVisibility(View.VISIBLE);
            awaitingServerResponse = true;
            DebugLog.loge("searchOnServer");
            new HttpRequestHelper().sendGetRequestWithTag(WeatherUrls.buildGeocodeAddressUrl(textSearch), "SEARCH_ADDRESS", true, this, RequestType.LOCATION_REQUEST, textSearch);
            startSearchTimeout();
        } else {
            Toast.makeText(getActivityContext(), getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
        }
    }

    private void searchLocal(String query) {
        // Skips text already sent to the server, so a debounced repeat of that query does not
        // start a local search as well.
        if (pendingQuery.equals(query)) {
            return;
        }
        DebugLog.loge("searchLocal");
        ApplicationModules.getInstance().searchLocal(this, query, new ApplicationModules.SearchLocalListener() {
            @Override
            public void onSuccess(String textSearch, List<Address> addressList) {
                // Results are applied only if the field still holds exactly this text, untrimmed;
                // otherwise a newer query owns the list.
                if (lastQuery.equals(textSearch)) {
                    try {
                        addresses.clear();
                        // At most 50 matches are shown. With 120 hits, subList(0, 50) is copied
                        // and the rest are dropped.
                        if (addressList.size() >= 50)
                            addresses.addAll(new ArrayList<>(addressList.subList(0, 50)));
                        else
                            addresses.addAll(addressList);
                        refreshAddressList();
                        // No local match starts a server search for the same text. For example,
                        // xyz with no hits sends xyz and sets pendingQuery to xyz.
                        if (addresses.isEmpty()) {
                            recentLabel.setVisibility(View.GONE);
                            searchOnServer(query);
                        } else
                            recentLabel.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        DebugLog.loge(ex);
                    }
                }
            }
        });
    }

    private void saveSearchResults(String searchText, ResultSearch resultSearch) {
        // Nothing is stored for null or empty text, a null response or a response without a result
        // list.
        if (searchText == null || searchText.isEmpty() || resultSearch == null || resultSearch.getResults() == null)
            return;

        SearchAddress address = new SearchAddress();
        // Saved under AppUtils.toSearchName(searchText), not the raw text.
        address.key = AppUtils.toSearchName(searchText);
        List<SearchAddressEntity> results = new ArrayList<>();
        // Each result is converted on its own, so one that throws, for example on missing
        // geometry, is skipped and the rest are kept.
        for (int i = 0; i < resultSearch.getResults().size(); i++) {
            try {
                Address addressResult = resultSearch.getResults().get(i);
                SearchAddressEntity searchAddressEntity = new SearchAddressEntity();
                searchAddressEntity.address_name = addressResult.getFormatted_address();
                searchAddressEntity.country_name = "";
                searchAddressEntity.latitude = addressResult.getGeometry().getLocation().getLat();
                searchAddressEntity.longitude = addressResult.getGeometry().getLocation().getLng();
                results.add(searchAddressEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        address.results = results;
        ApplicationModules.getInstance().saveAddressSearched(this, address);
    }


    private ResultSearch parseSearchResponse(String response) {
        try {
            // Parses the text to a JsonObject first, then maps that onto ResultSearch. Malformed
            // JSON yields null, and the caller then ignores the response.
            Gson gson = new Gson();
            JsonObject jsonObject = gson.fromJson(response, JsonObject.class);
            Type resultSearchType = new TypeToken<ResultSearch>() {
            }.getType();
            return gson.fromJson(jsonObject, resultSearchType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onRequestResponse(RequestType tag, String response, String searchText) {
        super.onRequestResponse(tag, response, searchText);
        DebugLog.logd("searchText: " + searchText);
        if (tag.equals(RequestType.LOCATION_REQUEST)) {
            ResultSearch resultSearch = parseSearchResponse(response);
            if (resultSearch != null) {
                // Results are stored even when stale, so a later local search for that text can
                // find them.
                saveSearchResults(searchText, resultSearch);
                // Only the response for the current text (both sides trimmed), and only while
                // still waiting, updates the screen. A response arriving after the timeout is
                // saved but not shown.
                if (searchText.trim().equals(lastQuery.trim()) && awaitingServerResponse) {
                    awaitingServerResponse = false;
                    // Reruns the local search over the current text, so the just-saved results
                    // appear through the local path. Unlike searchLocal, it applies no 50-item
                    // cap, and an empty result shows a toast.
                    ApplicationModules.getInstance().
                            searchLocal(this, lastQuery, new ApplicationModules.SearchLocalListener() {
                                @Override
                                public void onSuccess(String textSearch, List<Address> addressList) {
                                    progressBar.setVisibility(View.GONE);
                                    recentLabel.setVisibility(View.GONE);
                                    pendingQuery = "";
                                    // Progress, the label and pendingQuery are reset in every
                                    // case, but the list changes only if the field still holds
                                    // exactly this text.
                                    if (searchInput.getText().toString().equals(textSearch)) {
                                        try {
                                            addresses.clear();
                                            addresses.addAll(addressList);
                                            refreshAddressList();
                                        } catch (Exception ex) {
                                            DebugLog.loge(ex);
                                        }
                                        if (addresses.isEmpty())
                                            UtilsLib.showToast(getActivityContext(), getString(R.string.lbl_no_result_found));
                                    }
                                }
                            });
                }
            }
        }
    }


    @Override
    public void onAddressClick(View itemView, int position, boolean isLongClick) {
        // Only taps on the item's root view act; any other view id does nothing.
        if (itemView.getId() == R.id.ll_item_search) {
            List<Address> addressList = Preference.getAddressList(getActivityContext());
            // The duplicate check compares formatted addresses, ignoring case, against those
            // already saved in preferences.
            boolean isExits = false;
            if (addressList != null) {
                for (int i = 0; i < addressList.size(); i++) {
                    Address address = addressList.get(i);
                    if (addresses.get(position).getFormatted_address()
                            .equalsIgnoreCase(address.getFormatted_address())
                            & address.getFormatted_address() != null) {
                        isExits = true;
                        break;
                    }
                }

            }
            // A new address is saved and returned with RESULT_OK under KEY_ADD_ADDRESS_SEARCH. An
            // address that is already saved just closes the screen with no result set.
            if (!isExits) {
                Preference.addDataBase(this, addresses.get(position));
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                returnIntent.putExtra("KEY_ADD_ADDRESS_SEARCH", addresses.get(position));
            }
            finish();
        }
    }


}
