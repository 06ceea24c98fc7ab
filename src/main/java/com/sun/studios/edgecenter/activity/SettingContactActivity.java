/*
 * Lets the user manage five contact slots kept in shared preferences under the keys
 * "edge_contact_preference_0" to "edge_contact_preference_4". Each key holds a contact URI string,
 * or "" when the slot is empty. onCreate loads the slots into mPreData, binds five parallel view
 * lists, redraws them and attaches the click listeners. Tapping an empty icon or a change button
 * opens PickContactActivity with request code 11223355. When that activity returns, the slots are
 * reloaded from preferences and redrawn, so a new pick reaches the screen only through the stored
 * preference. Delete clears one slot in storage at once, and back press writes every slot and asks
 * onTouchService to refresh its contacts.
 */
package com.sun.studios.edgecenter.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sun.studios.edge_center_control.R;
import com.sun.studios.edgecenter.provider.ContactHelper;
import com.sun.studios.edgecenter.service.onTouchService;

import java.util.ArrayList;

public class SettingContactActivity extends Activity {

    /**
     * One URI string per slot, or "" for an empty slot; index i matches index i of every view list
     * and the key suffix i.
     */
    private ArrayList<String> mPreData;
    /**
     * Like the other view lists below, this is filled by getViews in layout order 1 to 5, so list
     * index 0 to 4 is the slot index that the handlers use.
     */
    private ArrayList<ImageButton> mResetButtonList;
    private ArrayList<ImageButton> mDeleteButtonList;
    private ArrayList<ImageButton> mContactButtons;
    private ArrayList<TextView> mContactNames;
    private ArrayList<TextView> mContactText;
    private ArrayList<RelativeLayout> mContactOptionLayout;

    private DisplayMetrics mDisplayMetrics;

    private ProgressDialog mDialog;
    private SharedPreferences mSharePreference;

    /**
     * Icon size in dp; getPixelDensity converts it to pixels before it is used.
     */
    private int ICON_CIRCLE_DIMEN = 50;

    /**
     * Per-slot background used when a contact has no photo; it is indexed by slot, so it needs at
     * least MAX_CONTACT_NUMBER entries.
     */
    private int[] solid_img = {R.drawable.solid_1, R.drawable.solid_2, R.drawable.solid_3, R.drawable.solid_4, R.drawable.solid_5};

    private  RelativeLayout mListAppLayout;

    /**
     * The tag "contact" marks an empty slot and opens the picker; any other tag opens the stored
     * URI of that slot through showContactDetail.
     */
    private final View.OnClickListener mContactButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A button with no tag yet does nothing; this covers a slot that updateContactList
            // skipped after an exception.
            if(view.getTag()!=null) {
                String tag = view.getTag().toString();

                // There is no break, but each button sits in the list once, so at most one slot
                // matches.
                for (int i = 0; i < mContactButtons.size(); i++) {
                    if(view.equals(mContactButtons.get(i))){
                        if ("contact".equals(tag)) {
                            pickNewContact(i);
                        } else {
                            showContactDetail(mPreData.get(i));
                        }
                    }
                }
            }
        }
    };


    /**
     * Example: a density of 2.0 and 50 dp give 100 px; the cast truncates any fraction.
     */
    private int getPixelDensity(float dimen) {
        return (int) (mDisplayMetrics.density * dimen);
    }

    /**
     * Rebuilds mPreData with exactly MAX_CONTACT_NUMBER entries; a missing key reads as "", so the
     * slot shows as empty.
     */
    private void getPreferenceContact() {
        String value;

        // A fresh list is made on each call, so entries from an earlier load are not kept.
        mPreData = new ArrayList<>();
        mPreData.clear();

        mSharePreference = getSharedPreferences(getPackageName(),
                Context.MODE_PRIVATE);
        Log.i("Hoa", "get preference");
        for (int i = 0; i < MAX_CONTACT_NUMBER; i++) {
            value = mSharePreference.getString(
                    "edge_contact_preference_" + i, "");
            mPreData.add(value);
        }
    }

    /**
     * Must run after setContentView; the order of the ids here fixes which slot each view belongs
     * to.
     */
    private void getViews(){
        mDeleteButtonList = new ArrayList<>();
        mResetButtonList = new ArrayList<>();
        mContactButtons = new ArrayList<>();
        mContactNames = new ArrayList<>();
        mContactText = new ArrayList<>();
        mContactOptionLayout = new ArrayList<>();

        mResetButtonList.add((ImageButton) findViewById(R.id.setting_contact_change_1));
        mResetButtonList.add((ImageButton) findViewById(R.id.setting_contact_change_2));
        mResetButtonList.add((ImageButton) findViewById(R.id.setting_contact_change_3));
        mResetButtonList.add((ImageButton) findViewById(R.id.setting_contact_change_4));
        mResetButtonList.add((ImageButton) findViewById(R.id.setting_contact_change_5));

        mDeleteButtonList.add((ImageButton) findViewById(R.id.setting_contact_delete_1));
        mDeleteButtonList.add((ImageButton) findViewById(R.id.setting_contact_delete_2));
        mDeleteButtonList.add((ImageButton) findViewById(R.id.setting_contact_delete_3));
        mDeleteButtonList.add((ImageButton) findViewById(R.id.setting_contact_delete_4));
        mDeleteButtonList.add((ImageButton) findViewById(R.id.setting_contact_delete_5));

        mContactButtons.add((ImageButton) findViewById(R.id.setting_contact_icon_1));
        mContactButtons.add((ImageButton) findViewById(R.id.setting_contact_icon_2));
        mContactButtons.add((ImageButton) findViewById(R.id.setting_contact_icon_3));
        mContactButtons.add((ImageButton) findViewById(R.id.setting_contact_icon_4));
        mContactButtons.add((ImageButton) findViewById(R.id.setting_contact_icon_5));

        mContactNames.add((TextView) findViewById(R.id.setting_contact_text_1));
        mContactNames.add((TextView) findViewById(R.id.setting_contact_text_2));
        mContactNames.add((TextView) findViewById(R.id.setting_contact_text_3));
        mContactNames.add((TextView) findViewById(R.id.setting_contact_text_4));
        mContactNames.add((TextView) findViewById(R.id.setting_contact_text_5));

        mContactText.add((TextView) findViewById(R.id.contact_text_img_1));
        mContactText.add((TextView) findViewById(R.id.contact_text_img_2));
        mContactText.add((TextView) findViewById(R.id.contact_text_img_3));
        mContactText.add((TextView) findViewById(R.id.contact_text_img_4));
        mContactText.add((TextView) findViewById(R.id.contact_text_img_5));

        mContactOptionLayout.add((RelativeLayout) findViewById(R.id.setting_contact_layout_1));
        mContactOptionLayout.add((RelativeLayout) findViewById(R.id.setting_contact_layout_2));
        mContactOptionLayout.add((RelativeLayout) findViewById(R.id.setting_contact_layout_3));
        mContactOptionLayout.add((RelativeLayout) findViewById(R.id.setting_contact_layout_4));
        mContactOptionLayout.add((RelativeLayout) findViewById(R.id.setting_contact_layout_5));
    }


    /**
     * Empties the slot at once, both on screen and in preferences, with a synchronous commit, so
     * it does not wait for back press.
     */
    private final View.OnClickListener mDeleteButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            for (int i = 0; i < mDeleteButtonList.size(); i++) {
                if(view.equals(mDeleteButtonList.get(i))){
                    mContactButtons.get(i).setImageBitmap(null);
                    // Resetting the tag makes the next icon tap open the picker instead of the
                    // detail view.
                    mContactButtons.get(i).setTag("contact");
                    mContactText.get(i).setText("");
                    mContactNames.get(i).setText("");

                    mSharePreference.edit().putString("edge_contact_preference_" + i, "").commit();
                    mPreData.set(i, "");

                    mContactOptionLayout.get(i).setVisibility(View.GONE);
                    return;
                }
            }
        }
    };

    /**
     * Replaces the contact of a slot by recording its index and opening the picker.
     */
    private final View.OnClickListener mResetButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            for (int i = 0; i < mResetButtonList.size(); i++) {
                if(view.equals(mResetButtonList.get(i))){
                    resetItem(i);
                    return;
                }
            }
        }
    };


    /**
     * The slot index goes along as "context_index", and the request code must match the one
     * checked in onActivityResult.
     */
    private void pickNewContact(int index){
        Intent intent = new Intent(this, PickContactActivity.class);
        intent.putExtra("context_index", index);
        startActivityForResult(intent, 11223355);
    }

    /**
     * Slot currently being replaced, or -1 when none; mItemClickListener sets it back to -1.
     */
    private int mResetIndex = -1;
    private void resetItem(int index){
        mResetIndex = index;
        pickNewContact(index);
    }

    /**
     * Redraws every slot from mPreData. Empty slots show "Add contact" and hide their options.
     * Filled slots show the first ";" field of the contact info, plus a photo or an initial. An
     * exception in one slot leaves that slot in its previous state.
     */
    private void updateContactList(){
        Uri uri;
        String data, contactInfo, name, firstchar;
        Bitmap bm;
        for(int i = 0; i < MAX_CONTACT_NUMBER; i++){
            try {

                data = mPreData.get(i);
                if("".equals(data)){
                    mContactButtons.get(i).setTag("contact");
                    mContactButtons.get(i).setImageBitmap(null);
                    mContactNames.get(i).setText("Add contact");
                    mContactText.get(i).setText("");
                    mContactOptionLayout.get(i).setVisibility(View.GONE);

                }else{
                    uri = Uri.parse(data);
                    contactInfo = ContactHelper.getContactInfo(uri, getContentResolver());
                    // The name is the text before the first ';', for example "Ann;555" gives "Ann"
                    // and the initial "A"; an empty name makes charAt throw, and the catch leaves
                    // the slot as it was.
                    name = contactInfo.split(";")[0];
                    firstchar =String.valueOf(name.toUpperCase().charAt(0));

                    // Any tag other than "contact" sends icon taps to the detail view; the detail
                    // view uses mPreData, not this tag.
                    mContactButtons.get(i).setTag(contactInfo);
                    mContactNames.get(i).setText(contactInfo.split(";")[0]);

                    // Size is 50 dp square with radius 50/2-2 = 23 dp in integer math; at density
                    // 3 that is 150 px with a 69 px radius.
                    bm = ContactHelper.getContactPhoto(getContentResolver(), uri,
                            getPixelDensity(ICON_CIRCLE_DIMEN), getPixelDensity(ICON_CIRCLE_DIMEN),
                            getPixelDensity(ICON_CIRCLE_DIMEN / 2-2), ContactHelper.ICON_TYPE_CIRCLE);
                    if(bm!=null){
                        mContactButtons.get(i).setImageBitmap(bm);
                        mContactText.get(i).setText("");
                    }else{
                        // With no photo, the slot's solid background shows with the upper-case
                        // initial on top.
                        mContactButtons.get(i).setImageResource(solid_img[i]);
                        mContactText.get(i).setText(firstchar);
                    }
                    mContactOptionLayout.get(i).setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
        }
    }

    /*
     * Intent to show contact details
     */
    private void showContactDetail(String uriData){
        // Any failure, such as no activity able to view the URI, is swallowed, so the tap does
        // nothing.
        try {
            Uri detail = Uri.parse(uriData);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(detail);
            startActivity(i);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Hoa", "on activity Result");
        // Reloads whatever the result code is, so a cancelled pick just redraws the stored state.
        if(requestCode == 11223355){
            Log.d("Hoa", "on activity Result");
            getPreferenceContact();
            updateContactList();
        }
    }
    @Override
    public void onBackPressed() {
        // While the app list layout is visible, back press is consumed without saving or closing;
        // a layout without that id leaves the field null, and back then works normally.
        if(mListAppLayout==null||mListAppLayout.getVisibility()!=View.VISIBLE) {
            savePreference();
            super.onBackPressed();
        }
    }
    /**
     * Slot count; the view lists, solid_img and the key suffixes are all sized to five.
     */
    private final int MAX_CONTACT_NUMBER = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_contact_activity);

        mListAppLayout = (RelativeLayout)findViewById(R.id.list_app_layout);

        mDisplayMetrics = getResources().getDisplayMetrics();

        // getPreferenceContact assigns this again, so the delete listener always has a preferences
        // object once onCreate has run.
        mSharePreference = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

        // Order matters: slots must be loaded before updateContactList reads them, and views bound
        // before setListener uses them.
        getPreferenceContact();
        getViews();

        updateContactList();
        setListener();
    }

    /**
     * Writes all slots, then starts onTouchService with "update_service" = UPDATE_CONTACT. Does
     * nothing if slots were never loaded.
     */
    private void savePreference(){
        if (mPreData != null) {
            mSharePreference = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            for (int i = 0; i < MAX_CONTACT_NUMBER; i++) {
                // Each key is committed separately and synchronously on the calling thread.
                mSharePreference.edit().putString("edge_contact_preference_" + i, mPreData.get(i)).commit();
            }

            Intent intent = new Intent(this, onTouchService.class);
            // The extra tells the service which kind of data changed.
            intent.putExtra("update_service", onTouchService.UPDATE_CONTACT);
            startService(intent);
        }
    }

    /**
     * All buttons of one kind share a single listener, which finds the slot by comparing view
     * identity.
     */
    private void setListener(){
        for (int i = 0 ;i< mDeleteButtonList.size(); i++){
            mDeleteButtonList.get(i).setOnClickListener(mDeleteButtonClickListener);
        }

        for (int i = 0 ;i< mResetButtonList.size(); i++){
            mResetButtonList.get(i).setOnClickListener(mResetButtonClickListener);
        }

        for (int i = 0 ;i< mContactButtons.size(); i++){
            mContactButtons.get(i).setOnClickListener(mContactButtonClickListener);
        }
    }

    /**
     * On an item click it only clears any pending replacement index.
     */
    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(mResetIndex>=0){
                mResetIndex = -1;
            }
        }
    };
}
