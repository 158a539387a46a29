package com.bririvel.gigatag.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.GtagApplication;
import com.bririvel.gigatag.adapters.CheckedTagListMergeAdapter;
import com.bririvel.gigatag.dao.BleTag;
import com.bririvel.gigatag.ui.activities.base.BaseActivity;
import com.bririvel.gigatag.ui.fragments.dialogs.ConfirmDialogFragment;
import com.bririvel.gigatag.ui.fragments.dialogs.InfoDialogFragment;
import com.bririvel.gigatag.utils.Analytics;
import com.bririvel.gigatag.utils.KeyboardUtility;
import com.bririvel.gigatag.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits a group's name and its member tags. Leaving the page through back saves, asks for
 * confirmation, or refuses.
 */
public class EditTagGroupActivity extends BaseActivity implements CheckedTagListMergeAdapter.CheckboxCheckedListener {

	private TextView groupFnNameText;

	/**
	 * Current Group name referred using a string.
	 */
	private String groupName;

	/**
	 * Makes the unchecking hint appear once per activity instance.
	 */
	private boolean isCheckboxPopupDisplayed = false;

	/**
	 * List of tags for populating the list view in the page.
	 */
	private List<BleTag> addedTags;

	/**
	 * Adapter for the list view.
	 */
	private CheckedTagListMergeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		groupName = getIntent().getExtras().getString("tag_group_name");
		setActivityLayoutwithSideDrawer(R.layout.activity_edit_tag_group, false);
		KeyboardUtility dismissKeyboardUtility = new KeyboardUtility(this);
		dismissKeyboardUtility.dismissKeyboardOnTouch(findViewById(R.id.layout_edit_tag_group));
		initializeLayoutComponents();
	}

	private void initializeLayoutComponents() {
		setTitle(R.string.title_edit_group);

		groupFnNameText = (TextView) findViewById(R.id.grp_friendly_name_text);
		// Setting currentGroupName
		groupFnNameText.setText(groupName);

		addedTags = dbDataSource.getTagsForAGroup(groupName);
		// fetch all those tags from local data source which belong to the
		// selected group
		ListView listView = (ListView) findViewById(R.id.tag_list_view);
		// Setting all the list items in the group to be checked by default.
		setAllListItemsChecked(addedTags);
		// Only the list is copied; its BleTag elements are the same objects as in addedTags.
		adapter = new CheckedTagListMergeAdapter(this, new ArrayList<>(addedTags));
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		adapter.setListener(this);
	}

	/**
	 * Method for setting checked status to all the list items on this page.
	 */
	private void setAllListItemsChecked(List<BleTag> tags) {
		for (BleTag tag : tags) {
			tag.setSelected(true);
		}
	}

	/**
	 * Save the updates done on this page to dbDataSource before going back to
	 * home page.
	 * <p/>
	 * 1. Update the name of the group in dbDataSource.
	 * 2. Remove tags from the group in dbDataSource according to their selection.
	 */
	private void saveUpdates() {
		// Unticked tags leave the group under its old name, before the group is renamed.
		if (!StringUtils.isEmpty(groupName)) {
			dbDataSource.deleteTagsFromGroup(addedTags, groupName);
			if (StringUtils.isEmpty(groupFnNameText.getText().toString().trim())) {
				dbDataSource.updateGroupName(groupName, getString(R.string.unknown_group));
			} else {
				dbDataSource.updateGroupName(groupName, groupFnNameText.getText().toString().trim());
			}
			// The inherited static group name follows the new text, not the unknown_group
			// fallback.
			BaseActivity.groupName = groupFnNameText.getText().toString().trim();
		}
	}

	@Override
	public void checkboxStatusChanged(boolean isChecked) {

		// show an info dialog the first time a tag is unchecked
		if (!isChecked && !isCheckboxPopupDisplayed) {
			isCheckboxPopupDisplayed = true;
			InfoDialogFragment confirm = new InfoDialogFragment();
			confirm.setResourcesForDialog(getString(R.string.delete_tag_from_group_title), getString(R.string.delete_tag_from_group_edit_page_msg));

			confirm.show(getFragmentManager(), "info");
		}
	}

	@Override
	public void onBackPressed() {

		String newGroupName = groupFnNameText.getText().toString().trim();

		// The checks run in order: empty name, then a clash with an existing name (only when the
		// name changed), then whether all tags are deselected. Changes are saved only when all
		// three pass.
		if (StringUtils.isEmpty(newGroupName)) {
			displayInfoDialog(getString(R.string.INFO), getString(R.string.empty_group_name), null);
		} else if (!groupName.equals(newGroupName) && dbDataSource.checkIfGroupNameExists(groupFnNameText.getText().toString().trim())) {

			displayInfoDialog(getString(R.string.error), getString(R.string.group_name_already_exists), null);
		} else if (adapter.areAllTagsDeselected()) {
			final ConfirmDialogFragment cnfDialog = new ConfirmDialogFragment();
			// Not cancelable, so the user must pick. No keeps the page open with nothing saved;
			// Yes deletes the whole group.
			cnfDialog.setCancelable(false);
			cnfDialog.setResourcesForDialog(getString(R.string.INFO), String.format(getString(R.string.group_will_auto_delete_msg), groupName));
			cnfDialog.setOnUserConfirmationListener(new ConfirmDialogFragment.OnUserConfirmationListener() {

				@Override
				public void onUserClickYes() {
					dbDataSource.deleteTagGroup(groupName);
					gotoGroupListPage();
				}

				@Override
				public void onUserClickNo() {
					cnfDialog.dismiss();
				}
			});
			cnfDialog.show(getFragmentManager(), "info");
		} else {
			saveUpdates();
			super.onBackPressed();
		}
	}

	private void displayInfoDialog(String title, String message, InfoDialogFragment.OnUserClicksOKListener okListeners) {

		InfoDialogFragment infoDialog = new InfoDialogFragment();
		infoDialog.setResourcesForDialog(title, message, 0, null);
		if (null != okListeners) {
			infoDialog.setOnUserClickOKListener(okListeners);
		}
		infoDialog.setCancelable(false);
		infoDialog.show(getFragmentManager(), "info");
	}

	public void onGroupEditDeletButton(View view) {

		// show dialog to user confirming deletion
		ConfirmDialogFragment infoDialog = new ConfirmDialogFragment();

		infoDialog.setResourcesForDialog(getString(R.string.delete_tag_title), getString(R.string.delete_group_msg));
		infoDialog.setOnUserConfirmationListener(new ConfirmDialogFragment.OnUserConfirmationListener() {

			@Override
			public void onUserClickYes() {
				if (!StringUtils.isEmpty(groupName)) {
					dbDataSource.deleteTagGroup(groupName);
					Analytics.sendEvent((GtagApplication) EditTagGroupActivity.this.getApplication(), "UserAction", "Select",
							getString(R.string.event_delete_group), 1L);
				}
				// The group list page opens even when groupName is empty and nothing was deleted.
				gotoGroupListPage();
			}

			@Override
			public void onUserClickNo() {
			}
		});
		infoDialog.setCancelable(true);
		infoDialog.show(getFragmentManager(), "info");
	}
}
