/*
 * Collects a friendly name and an optional custom image for the tag passed in the "tag" extra,
 * then sends the renamed tag on to the notification setup step. onCreate reads the tag before
 * initializeLayoutsComponents, which fills in a default name and keeps the done button enabled
 * only while the field has text. onActivityResult first asks for a crop of a picked image, then
 * shows the cropped image. onAddNextButtonClick shows an error dialog when dbDataSource reports
 * the name as already taken. Otherwise it stores the name on the tag and starts
 * AddNewTagsSetNotifications with it.
 */
package com.bririvel.gigatag.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.dao.BleTag;
import com.bririvel.gigatag.misc.ChangeWatcher;
import com.bririvel.gigatag.ui.activities.base.BaseActivity;
import com.bririvel.gigatag.ui.fragments.dialogs.InfoDialogFragment;
import com.bririvel.gigatag.utils.ImageUtil;
import com.bririvel.gigatag.utils.KeyboardUtility;
import com.bririvel.gigatag.utils.StringUtils;

import java.util.Locale;

/**
 * This class allows the user to set a new friendly name to a newly
 * added G Tag.
 */
public class AddNewTagsFriendlyNameActivity extends BaseActivity {

    private BleTag addedBleTag;
    private ImageView customImageTag;
    private EditText fnEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActivityLayoutwithSideDrawer(R.layout.activity_add_new_tags_step2, false);
        KeyboardUtility dismissKeyboardUtility = new KeyboardUtility(this);
        dismissKeyboardUtility.dismissKeyboardOnTouch(findViewById(R.id.layout_add_new_tags_step2));
        Intent intent = getIntent();
        if (intent != null) {
            // addedBleTag stays null when there is no intent or no "tag" extra. The layout setup
            // and the next button then do nothing, and fnEditText and customImageTag stay unset.
            addedBleTag = intent.getParcelableExtra("tag");
        }
        initializeLayoutsComponents();
    }

    private void initializeLayoutsComponents() {
        setTitle(R.string.title_tag_name);
        if (addedBleTag != null) {
            fnEditText = (EditText) findViewById(R.id.friendly_name_text);
            // The watcher is added before the default name is set. The setText call below
            // therefore runs it, and the done button's state matches the pre-filled name.
            fnEditText.addTextChangedListener(new ChangeWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    findViewById(R.id.step2_done_btn).setEnabled(!StringUtils.isEmpty(fnEditText.getText().toString()));
                }
            });
            // The default name is chosen in this order: the tag's existing friendly name; the
            // g_tag string when the address starts with 7C:2F:80 in any letter case; otherwise
            // "TAG_" plus the last five characters of the address. For example,
            // "AA:BB:CC:DD:EE:FF" has length 17, so substring(12) gives "TAG_EE:FF".
            String defaultFriendlyName;
            if (!StringUtils.isEmpty(addedBleTag.getFriendlyName())) {
                defaultFriendlyName = addedBleTag.getFriendlyName();
            } else if (addedBleTag.getgTagDefinition().getBdAddr().toUpperCase(Locale.US).startsWith("7C:2F:80")) {
                defaultFriendlyName = getString(R.string.g_tag);
            } else {
                String tagName = addedBleTag.getgTagDefinition().getBdAddr();
                defaultFriendlyName = "TAG_" + tagName.substring(tagName.length() - 5);
            }
            ((EditText) findViewById(R.id.friendly_name_text)).setText(defaultFriendlyName);
            customImageTag = (ImageView) findViewById(R.id.custom_image_tag);
            ImageUtil.setCustomImage(customImageTag, true, R.drawable.locate_immediate, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // A picked image is not shown straight away. It is sent for cropping first, and only
            // the crop result is placed in customImageTag.
            if (resultCode == RESULT_OK) {
                if (ImageUtil.isImageReceived(requestCode)) {
                    ImageUtil.requestToCropImage(this, data);
                } else if (ImageUtil.isCroppedImageReceived(requestCode)) {
                    ImageUtil.setCustomImage(customImageTag, ImageUtil.getImageFromResult(data, this), true);
                }
            } else if (resultCode == 8946048) {
                // the custom image was removed by the user
                ImageUtil.removeImage(customImageTag, null, R.drawable.locate_immediate);
            }
        } catch (Exception e) {
            // Any exception while handling the returned image is logged here and not passed on.
            Log.e("Error", "Unable to set thumbnail", e);
        }
    }

    /**
     * This method is called when the 'next' button is clicked.
     *
     * @param view The view of the button
     */
    public void onAddNextButtonClick(View view) {
        String text = ((EditText) findViewById(R.id.friendly_name_text)).getText().toString();
        // The name is checked and stored exactly as typed, without trimming, so surrounding spaces
        // count as part of it.
        if (!StringUtils.isEmpty(text) && addedBleTag != null) {
            // A duplicate name keeps the user on this screen, and the tag is left unchanged.
            if (dbDataSource.checkIfTagWithSimilarNameIsAlreadyAdded(text)) {
                InfoDialogFragment infoDialog = new InfoDialogFragment();
                infoDialog.setResourcesForDialog(getString(R.string.error), getString(R.string.tag_name_already_exists), 0, null);
                infoDialog.setCancelable(false);
                infoDialog.show(getFragmentManager(), "info");
            } else {
                ImageUtil.checkIfTagImageIsSetForView(customImageTag);
                addedBleTag.setFriendlyName(text);
                Intent intent = new Intent(this, AddNewTagsSetNotifications.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("tag", addedBleTag);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * This method is called when the custom image button is clicked.
     *
     * @param view The view of the button
     */
    public void onCustomImageButtonClick(View view) {
        ImageUtil.requestForCustomImage(this, null);
    }
}
