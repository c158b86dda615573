// Stand-in for the Places SDK: a search box; the typed text is looked up with the platform Geocoder and the place found is handed back.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    private EditText query;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        query = new EditText(this);
        query.setSingleLine(true);
        query.setHint("Search");
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            search(v.getText().toString().trim());
            return true;
        });
        message = new TextView(this);
        layout.addView(query);
        layout.addView(message);
        setContentView(layout);
    }

    /** Looks {@code text} up off the main thread and finishes with the first match in the requested country. */
    void search(String text) {
        if (text.isEmpty()) return;
        if (!Geocoder.isPresent()) {
            finishWithError(new Status(7, "No geocoder on this device"));
            return;
        }
        String country = getIntent().getStringExtra(Autocomplete.EXTRA_COUNTRY);
        message.setText("Searching…");
        new Thread(() -> {
            try {
                // Unlike the Places SDK, which lists predictions from the Places service for the
                // user to pick from, this stub geocodes the typed text with the platform Geocoder.
                // It takes the first of up to five results that has coordinates and, when a
                // country was set, matches its country code.
                List<Address> found = new Geocoder(this, Locale.getDefault()).getFromLocationName(text, 5);
                Address match = null;
                for (Address address : found == null ? new ArrayList<Address>() : found) {
                    if (address.hasLatitude() && address.hasLongitude()
                            && (country == null || country.equalsIgnoreCase(address.getCountryCode()))) {
                        match = address;
                        break;
                    }
                }
                Address result = match;
                runOnUiThread(() -> {
                    if (result == null) message.setText("No place found for \"" + text + "\"");
                    else finishWithPlace(text, result);
                });
            } catch (IOException e) {
                runOnUiThread(() -> finishWithError(new Status(7, e.getMessage())));
            }
        }).start();
    }

    private void finishWithPlace(String text, Address address) {
        List<String> fields = getIntent().getStringArrayListExtra(Autocomplete.EXTRA_FIELDS);
        Intent data = new Intent();
        if (fields == null || fields.contains("NAME")) {
            // The name falls back to the typed text when the geocoder gives no feature name.
            data.putExtra(Autocomplete.EXTRA_NAME, address.getFeatureName() != null ? address.getFeatureName() : text);
        }
        if ((fields == null || fields.contains("ADDRESS")) && address.getMaxAddressLineIndex() >= 0) {
            data.putExtra(Autocomplete.EXTRA_ADDRESS, address.getAddressLine(0));
        }
        if (fields == null || fields.contains("LAT_LNG")) {
            data.putExtra(Autocomplete.EXTRA_LAT, address.getLatitude());
            data.putExtra(Autocomplete.EXTRA_LNG, address.getLongitude());
        }
        setResult(RESULT_OK, data);
        finish();
    }

    private void finishWithError(Status status) {
        setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS, status));
        finish();
    }
}
