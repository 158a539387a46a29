package com.bririvel.gigatag.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.misc.ChangeWatcher;
import com.bririvel.gigatag.misc.Preferences;
import com.bririvel.gigatag.ui.activities.base.BaseActivity;
import com.bririvel.gigatag.ui.fragments.dialogs.InfoDialogFragment;
import com.bririvel.gigatag.utils.KeyboardUtility;
import com.bririvel.gigatag.utils.StringUtils;

/**
 * This class is used for create new group.
 * <p>Class extends {@link BaseActivity} and provide validation to group name provided by the user.</p>
 *
 */
public class AddNewGroupActivity extends BaseActivity {

    private EditText groupNameEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActivityLayoutwithSideDrawer(R.layout.activity_add_group_name, false);
        KeyboardUtility dismissKeyboardUtility = new KeyboardUtility(this);
        dismissKeyboardUtility.dismissKeyboardOnTouch(findViewById(R.id.layout_add_group_name));

        initializeLayoutComponents();
    }

    private void initializeLayoutComponents() {
        setTitle(R.string.title_add_group);
        groupNameEditText = (EditText) findViewById(R.id.grp_friendly_name_text);
        groupNameEditText.setText(generateDefaultGroupName());

        groupNameEditText.addTextChangedListener(new ChangeWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The button is enabled only while the field has text. This check uses the
                // trimmed text, as onNextButtonClick does.
                findViewById(R.id.next_btn).setEnabled(!StringUtils.isEmpty(groupNameEditText.getText().toString().trim()));
            }
        });
    }

    private String generateDefaultGroupName() {
        String[] defaultGroupNames = getResources().getStringArray(R.array.default_group_names);
        int index = new Preferences(this).getGroupNameCountValue(0);
        // The stored counter wraps around the list of names, e.g. a counter of 7 with 5 names
        // gives index 2. The array must not be empty, or the modulo throws ArithmeticException.
        index = index % defaultGroupNames.length;
        return defaultGroupNames[index];
    }

    /**
     * This method is called when next button is clicked.
     *
     * @param view The view of the button.
     */
    public void onNextButtonClick(View view) {
        String groupName = groupNameEditText.getText().toString().trim();
        // A duplicate name shows a dialog the user cannot cancel and stays on this screen.
        // Otherwise the trimmed name goes to the next step.
        if (dbDataSource.checkIfGroupNameExists(groupName)) {
            InfoDialogFragment infoDialog = new InfoDialogFragment();
            infoDialog.setResourcesForDialog(getString(R.string.error), getString(R.string.group_name_already_exists), 0, null);
            infoDialog.setCancelable(false);
            infoDialog.show(getFragmentManager(), "info");
        } else {
            Intent intent = new Intent(this, AddNewTagsToGroupActivity.class);
            intent.putExtra("tag_group_name", groupName);
            intent.putExtra("group_activity", true);
            startActivity(intent);
        }
    }
}
