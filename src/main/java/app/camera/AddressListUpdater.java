/*
 * Fills the comment spinner of a ReprocessDialog with choices built from geocoder results and
 * saved comments. run reads the dialog's addresses, resources, settings.comments and context,
 * rewrites its spinnerPosition and replaces the adapter of its commentSpinner, so it has to run on
 * the thread that owns that view. The list holds an address header, up to two formatted forms of
 * the first address, each distinct address line, then a comments header and the saved comments.
 * The selection is then moved just past the address items.
 */
package app.camera;

import android.location.Address;
import android.widget.ArrayAdapter;

import app.ui.util.DialogUtils;

import com.valtarix.AngleCamPro.R;

import java.util.ArrayList;
import java.util.List;

public class AddressListUpdater implements Runnable {
    public final ReprocessDialog screen;

    public AddressListUpdater(ReprocessDialog reprocessDialog) {
        this.screen = reprocessDialog;
    }

    @Override
    public void run() {
        // spinnerPosition counts the address items added after the header at index 0, and it is
        // reset here because run rebuilds the whole list.
        this.screen.spinnerPosition = 0;
        List spinnerItems = new ArrayList();
        int index;
        if (this.screen.addresses != null && !this.screen.addresses.isEmpty()) {
            spinnerItems.add(DialogUtils.newBuilder("[").append(this.screen.resources.getString(R.string.Address_Geocoder)).append("]").toString());
            Address address = this.screen.addresses.get(0);
            // Formatted items are made only when the first address has a country and at least one
            // of admin area, locality, thoroughfare or feature name; otherwise only raw address
            // lines are listed.
            if (!(address.getCountryName() == null || (address.getAdminArea() == null && address.getLocality() == null && address.getThoroughfare() == null && address.getFeatureName() == null))) {
                // The feature-first form puts one part per line, with the postal code after the
                // locality: feature 12, thoroughfare Main St, locality Springfield, postal 12345,
                // admin IL and country US give 12, Main St, Springfield 12345, IL, US.
                String featureFirst = "";
                Object featureAdded = null;
                if (address.getFeatureName() != null) {
                    featureFirst = DialogUtils.newBuilder(featureFirst).append(address.getFeatureName()).toString();
                    featureAdded = 1;
                }

                // Non-null once any part has been written, so later parts get a line break first
                Object partAdded = featureAdded;
                if (address.getThoroughfare() != null) {
                    if (featureAdded != null) {
                        featureFirst = DialogUtils.concatPair(featureFirst, "\n");
                    }

                    featureFirst = DialogUtils.newBuilder(featureFirst).append(address.getThoroughfare()).toString();
                    partAdded = 1;
                }

                if (address.getLocality() != null) {
                    if (partAdded != null) {
                        featureFirst = DialogUtils.concatPair(featureFirst, "\n");
                    }

                    featureFirst = DialogUtils.newBuilder(featureFirst).append(address.getLocality()).toString();
                    if (address.getPostalCode() != null) {
                        featureFirst = DialogUtils.newBuilderPair(featureFirst, " ").append(address.getPostalCode()).toString();
                    }

                    partAdded = 1;
                }

                if (address.getAdminArea() != null) {
                    if (partAdded != null) {
                        featureFirst = DialogUtils.concatPair(featureFirst, "\n");
                    }

                    featureFirst = DialogUtils.newBuilder(featureFirst).append(address.getAdminArea()).toString();
                }

                featureFirst = DialogUtils.newBuilderPair(featureFirst, "\n").append(address.getCountryName()).toString();
                spinnerItems.add(featureFirst);
                this.screen.spinnerPosition++;
                // The country-first form reverses the order and puts the postal code before the
                // country, so the same address gives 12345 US, IL, Springfield, Main St, 12.
                String countryFirst;
                if (address.getPostalCode() != null) {
                    countryFirst = address.getPostalCode() + " " + address.getCountryName();
                } else {
                    countryFirst = address.getCountryName();
                }

                if (address.getAdminArea() != null) {
                    countryFirst = DialogUtils.newBuilderPair(countryFirst, "\n").append(address.getAdminArea()).toString();
                }

                if (address.getLocality() != null) {
                    countryFirst = DialogUtils.newBuilderPair(countryFirst, "\n").append(address.getLocality()).toString();
                }

                if (address.getThoroughfare() != null) {
                    countryFirst = DialogUtils.newBuilderPair(countryFirst, "\n").append(address.getThoroughfare()).toString();
                }

                if (address.getFeatureName() != null) {
                    countryFirst = DialogUtils.newBuilderPair(countryFirst, "\n").append(address.getFeatureName()).toString();
                }

                spinnerItems.add(countryFirst);
                this.screen.spinnerPosition++;
            }

            boolean alreadyListed;

            // Every line of every result is offered, from 0 through getMaxAddressLineIndex
            // inclusive; a result with no lines reports -1 there and adds nothing.
            for (index = 0; index < this.screen.addresses.size(); ++index) {
                Address resultAddress = this.screen.addresses.get(index);
                for (int lineIndex = 0; lineIndex <= resultAddress.getMaxAddressLineIndex(); ++lineIndex) {
                    String addressLine = resultAddress.getAddressLine(lineIndex);
                    if (addressLine == null) continue;
                    // Skip lines already in the list (index 0 is the header)
                    alreadyListed = false;
                    for (int idx = 1; idx < spinnerItems.size(); ++idx) {
                        if (!addressLine.equals(spinnerItems.get(idx).toString())) {
                            continue;
                        }
                        alreadyListed = true;
                        break;
                    }
                    if (!alreadyListed) {
                        spinnerItems.add(addressLine);
                        this.screen.spinnerPosition++;
                    }
                }
            }
        }

        // The comment section follows the address items, so with n address items its header sits
        // at position n+1, because the address header is at 0.
        spinnerItems.add(DialogUtils.newBuilder("[").append(this.screen.resources.getString(R.string.Setting_Photo_Comment_Last10)).append("]").toString());
        // Saved comments are taken in array order, and the loop stops at the first null entry or
        // after 30.
        for (index = 0; index < 30; ++index) {
            if (this.screen.settings.comments[index] == null) break;
            spinnerItems.add(this.screen.settings.comments[index]);
        }

        ArrayAdapter arrayAdapter = new ArrayAdapter(this.screen.context, R.layout.spinner_item, spinnerItems);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        this.screen.commentSpinner.setAdapter(arrayAdapter);
        // Selecting spinnerPosition + 1 picks the comment header. For example, two formatted items
        // plus one new line give spinnerPosition 3 and selection 4. With no address items the
        // spinner keeps its first entry.
        if (this.screen.spinnerPosition > 0) {
            this.screen.commentSpinner.setSelection(this.screen.spinnerPosition + 1);
        }

    }
}
