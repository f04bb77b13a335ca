/*
 * Drives MyLocationActivity and SearchLocationActivity under Robolectric the way a user would.
 * Clicks start activities for result, and the recorded result is handed back with receiveResult so
 * the calling screen reacts as it would on return. Places are seeded straight into Preference
 * through save(), and their saving order sets the row order the tests index (Paris row 0, Tokyo
 * row 1). Rows are read back either through a ListView adapter or from laid-out RecyclerView
 * children, always behind waitFor because lists and dialogs update asynchronously. Assertions
 * mostly check the stored address list and the extras put in each result intent.
 */
package com.weather.forecast.radar.widget.accurate.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.weather.forecast.radar.widget.accurate.pro.activities.MyLocationActivity;
import com.weather.forecast.radar.widget.accurate.pro.activities.SearchLocationActivity;
import com.weather.forecast.radar.widget.accurate.pro.activities.SettingActivity;
import com.weather.forecast.radar.widget.accurate.pro.database.ApplicationModules;
import com.weather.forecast.radar.widget.accurate.pro.database.Preference;
import com.weather.forecast.radar.widget.accurate.pro.database.PreferenceHelper;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Address;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Geometry;
import com.weather.forecast.radar.widget.accurate.pro.models.location.Location;
import com.weather.forecast.radar.widget.accurate.pro.util.PlaceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Places: my locations (list, select, delete, current-location toggle, back rule) and
 * the location search (stored cities by typing, the server by the search action).
 */
public class PlacesTest extends AppTestBase {

    /**
     * A partial lower-case entry is enough: "toron" matches the stored "Toronto, Canada", and the
     * picked Address travels back serialized under KEY_ADD_ADDRESS_SEARCH.
     */
    @Test
    public void typingFindsAStoredFamousCityAndPickingItAddsThePlace() {
        MyLocationActivity my = myLocations();
        SearchLocationActivity search = openSearch(my);
        pickFirst(search, "toron", "Toronto, Canada");
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("Toronto, Canada", ((Address) shadowOf(search).getResultIntent()
                .getSerializableExtra("KEY_ADD_ADDRESS_SEARCH")).getFormatted_address());

        // Delivers the search's result to my locations as the framework would on return; only
        // after that is the new row expected in its list.
        shadowOf(my).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals(List.of("Toronto, Canada"), savedRows(my));
    }

    @Test
    public void searchActionAsksTheServerAndShowsItsPlaces() {
        SearchLocationActivity search = openSearch(myLocations());
        // with the trailing space a keyboard leaves after a word
        ListView list = type(search, "Vietnam ");
        // These two come from places stored on the device, before any server request; the search
        // action below adds the server's places to the same list.
        assertEquals(List.of("Hanoi, Vietnam", "Ho Chi Minh City, Vietnam"), shown(list));

        ((EditText) search.findViewById(R.id.et_search_location)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The progress bar shows straight after the action and is hidden again once the server's
        // places, such as Vung Tau, have arrived; the search-online offer is hidden along with
        // them.
        assertEquals(View.VISIBLE, search.findViewById(R.id.progressBar).getVisibility());
        waitFor(() -> shown(list).contains("Vung Tau, Vietnam"));
        assertEquals(View.GONE, search.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.tv_recent_address_searched).getVisibility());
    }

    @Test
    public void pickingAPlaceInMyLocationsShowsItsPageInMain() {
        // Two saved places plus the current location give the pages counted below.
        save("Paris, France", 48.8566, 2.3522);
        save("Tokyo, Japan", 35.6762, 139.6503);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tvDone).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        // current location, the two places and the ad page, plus one extra page at each end
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 6);

        // The toolbar title may start other activities for result first, so the loop skips started
        // requests until it reaches MyLocationActivity, and that request must carry code 110.
        main.findViewById(R.id.llTitleToolbar).performClick();
        IntentForResult request;
        do {
            request = shadowOf(main).getNextStartedActivityForResult();
        } while (!request.intent.getComponent().getClassName().equals(MyLocationActivity.class.getName()));
        assertEquals(110, request.requestCode);
        MyLocationActivity my = Robolectric.buildActivity(MyLocationActivity.class, request.intent).setup().get();
        // Row 1 is Tokyo, the second place saved; tapping a row finishes my locations at once with
        // the place's name under KEY_FORMATTED_ADDRESS.
        row((RecyclerView) my.findViewById(R.id.rv_my_location), 1).performClick();
        assertTrue(my.isFinishing());
        assertEquals("Tokyo, Japan", shadowOf(my).getResultIntent().getStringExtra("KEY_FORMATTED_ADDRESS"));

        shadowOf(main).receiveResult(request.intent, shadowOf(my).getResultCode(), shadowOf(my).getResultIntent());
        TextView title = main.findViewById(R.id.tvTitle);
        waitFor(() -> "Tokyo, Japan".contentEquals(title.getText()));
        // Worked count: page 0 is the extra page at the front, 1 the current location, 2 Paris and
        // 3 Tokyo, so choosing Tokyo moves the pager to 3.
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void deleteIconAsksAndConfirmRemovesThePlace() {
        save("Paris, France", 48.8566, 2.3522);
        save("Tokyo, Japan", 35.6762, 139.6503);
        MyLocationActivity my = myLocations();
        RecyclerView list = my.findViewById(R.id.rv_my_location);
        // Row 0 is Paris; cancelling the dialog must leave both places stored.
        row(list, 0).findViewById(R.id.ivDelete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(my.getString(R.string.dialog_delete_address), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals(2, Preference.getAddressList(app()).size());

        // Confirming removes Paris from storage and from the list, and leaving afterwards reports
        // the change through KEY_ADDRESS_LIST_BE_CHANGED.
        row(list, 0).findViewById(R.id.ivDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> Preference.getAddressList(app()).size() == 1);
        assertEquals("Tokyo, Japan", Preference.getAddressList(app()).get(0).getFormatted_address());
        assertEquals(List.of("Tokyo, Japan"), savedRows(my));

        back(my);
        assertTrue(my.isFinishing());
        assertTrue(shadowOf(my).getResultIntent().hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
    }

    @Test
    public void editIconSelectsPlacesThatTheToolbarDeleteIconRemoves() {
        save("Paris, France", 48.8566, 2.3522);
        save("Tokyo, Japan", 35.6762, 139.6503);
        MyLocationActivity my = myLocations();
        View edit = my.findViewById(R.id.iv_edit_location);
        View delete = my.findViewById(R.id.iv_delete_location);
        assertEquals(View.VISIBLE, edit.getVisibility());
        // Edit mode swaps the edit icon for the toolbar delete icon and makes a row tap select the
        // place for that icon.
        edit.performClick();
        assertEquals(View.GONE, edit.getVisibility());
        assertEquals(View.VISIBLE, delete.getVisibility());
        row(my.findViewById(R.id.rv_my_location), 0).performClick();
        delete.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> Preference.getAddressList(app()).size() == 1);
        assertEquals(List.of("Tokyo, Japan"), savedRows(my));
        // with nothing selected, the delete icon leaves edit mode
        delete.performClick();
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals(View.VISIBLE, edit.getVisibility());
    }

    @Test
    public void backRefusesToLeaveWithoutAnyPlaceAndReturnsUnchangedOtherwise() {
        // With current location off and no places saved, neither the back key nor onBackPressed
        // may finish the screen; the key also shows the txt_detele_back toast.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, app());
        MyLocationActivity empty = myLocations();
        back(empty);
        assertEquals(empty.getString(R.string.txt_detele_back), ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());
        empty.onBackPressed();
        assertFalse(empty.isFinishing());

        // With one place and nothing changed, back finishes with RESULT_OK but without
        // KEY_ADDRESS_LIST_BE_CHANGED.
        save("Paris, France", 48.8566, 2.3522);
        MyLocationActivity my = myLocations();
        back(my);
        assertTrue(my.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(my).getResultCode());
        assertFalse(shadowOf(my).getResultIntent().hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));
    }

    @Test
    public void currentLocationToggleSavesTheSettingAndLetsAnEmptyListLeave() {
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, app());
        MyLocationActivity my = myLocations();
        // The toggle starts off here, so one click turns it on and stores true; that alone lets
        // the empty list leave, and it counts as a change.
        my.findViewById(R.id.tg_current_location).performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", app()));
        back(my);
        assertTrue(my.isFinishing());
        assertTrue(shadowOf(my).getResultIntent().hasExtra("KEY_ADDRESS_LIST_BE_CHANGED"));

        MyLocationActivity again = myLocations();
        // A new screen reads the stored true, so the same click now turns it off.
        again.findViewById(R.id.tg_current_location).performClick();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", app()));
    }

    @Test
    public void serverWithoutResultAndNoNetworkEachShowTheirToast() {
        SearchLocationActivity search = openSearch(myLocations());
        // Nothing stored matches, so the typed text goes on to the server, which finds nothing.
        ((EditText) search.findViewById(R.id.et_search_location)).setText("Qwxzv");
        String noResult = search.getString(R.string.lbl_no_result_found);
        waitFor(() -> noResult.equals(ShadowToast.getTextOfLatestToast()));

        // Without an active network the search action shows network_not_found at once and the
        // progress bar stays hidden.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) search.findViewById(R.id.et_search_location)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(search.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void pickingASavedPlaceAgainDoesNotAddItTwice() {
        // The first pick stores Toronto; picking it again finishes with RESULT_CANCELED and still
        // leaves one stored entry, although neither result is handed back with receiveResult.
        SearchLocationActivity first = openSearch(myLocations());
        pickFirst(first, "Toronto", "Toronto, Canada");
        SearchLocationActivity second = openSearch(myLocations());
        pickFirst(second, "toronto", "Toronto, Canada");
        assertTrue(second.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
        assertEquals(1, Preference.getAddressList(app()).size());
    }

    @Test
    public void localCitiesOfACountryAreFoundByTyping() {
        // Stores Sweden's cities first, so that Uppsala can then be matched by typing.
        PlaceStore.ensureLocalCities(app(), "Sweden");
        SearchLocationActivity search = openSearch(myLocations());
        ListView list = type(search, "Uppsala");
        assertEquals(List.of("Uppsala, Sweden"), shown(list));
    }

    private static MyLocationActivity myLocations() {
        return Robolectric.buildActivity(MyLocationActivity.class).setup().get();
    }

    /** Opens the search from my locations' "add location", once the famous cities are stored. */
    private static SearchLocationActivity openSearch(MyLocationActivity my) {
        // Tapping add location must start the search for result with request code 115.
        my.findViewById(R.id.ll_add_location).performClick();
        IntentForResult request = shadowOf(my).getNextStartedActivityForResult();
        assertEquals(115, request.requestCode);
        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class, request.intent).setup().get();
        // Waiting here lets every caller type at once without racing the storing of the famous
        // cities.
        waitFor(() -> !ApplicationModules.getInstance().getFamousCities(app()).isEmpty());
        return search;
    }

    /** Types the text and waits for the places stored on the device that match it (not the server's). */
    private static ListView type(SearchLocationActivity search, String text) {
        ((EditText) search.findViewById(R.id.et_search_location)).setText(text);
        ListView list = search.findViewById(R.id.lv_search_location);
        // Waiting for a first child requires at least one stored match; text that matches nothing
        // stored never satisfies it.
        waitFor(() -> list.getChildCount() > 0);
        // the "search online" offer shows only under local results
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_recent_address_searched).getVisibility());
        return list;
    }

    private static void pickFirst(SearchLocationActivity search, String text, String expected) {
        ListView list = type(search, text);
        assertEquals(expected, shown(list).get(0));
        // Clicking the first row must finish the search at once, whether it returns a place or
        // cancels as a duplicate.
        list.getChildAt(0).performClick();
        assertTrue(search.isFinishing());
    }

    /** The rows' texts as the list's adapter draws them. */
    private static List<String> shown(ListView list) {
        List<String> texts = new ArrayList<>();
        // Asks the adapter for a fresh view of every item, so rows not laid out or scrolled off
        // are included, unlike reading the ListView's children.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(R.id.tv_info_location_search)).getText().toString());
        }
        return texts;
    }

    private static View row(RecyclerView list, int index) {
        // Waits until at least index + 1 rows are laid out, for example two rows for index 1.
        waitFor(() -> list.getChildCount() > index);
        return list.getChildAt(index);
    }

    private static List<String> savedRows(MyLocationActivity my) {
        RecyclerView list = my.findViewById(R.id.rv_my_location);
        // Waiting until animations end and the laid-out children equal the adapter's count keeps a
        // row that is still being removed from being read.
        waitFor(() -> !list.isAnimating() && list.getChildCount() == list.getAdapter().getItemCount());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tvInfoLocation)).getText().toString());
        }
        return texts;
    }

    private static void back(Activity activity) {
        // Sends only the key-down of back through dispatchKeyEvent, so the activity's own key
        // handling runs rather than a direct onBackPressed call.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void save(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        // Stores straight to Preference, skipping the screens; in these tests the place saved
        // first shows as row 0.
        Preference.addDataBase(app(), address);
    }
}
