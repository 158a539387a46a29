/*
 * Reads addresses from one text field, keeps those StringUtils accepts, and sends one circle
 * invitation per address through the wrapper's circle manager, in sequence. Results are collected
 * into two HTML bullet lists that fill the success and failure texts of an info dialog; confirming
 * it sets RESULT_OK and finishes. With no valid address the dialog only says so and the screen
 * stays open for corrections.
 */
package com.bririvel.gigatag.ui.activities;

import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.ui.activities.base.BaseActivity;
import com.bririvel.gigatag.ui.fragments.dialogs.InfoDialogFragment;
import com.bririvel.gigatag.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Invites people to the circle of a shared tag (extra "inviteCircleId"). Each valid e-mail
 * address typed in, separated by commas, semicolons or blanks, gets an invitation; a dialog then
 * lists the addresses invited and those that failed. Closing it returns to the member list.
 */
public class InviteMembersToCircle extends BaseActivity {

	/**
	 * Set once in onCreate from the intent; the extra must be present because it is unboxed from a
	 * Long.
	 */
	private long circleId;
	private TextView memberEmailIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivityLayoutwithSideDrawer(R.layout.activity_invite_members_to_circle, false);
		setTitle(R.string.title_invite_to_circle);
		circleId = (Long) getIntent().getSerializableExtra("inviteCircleId");
		memberEmailIds = (TextView) findViewById(R.id.member_email_ids);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_done, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_send) {
			sendInvitations();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void sendInvitations() {
		List<String> emails = new ArrayList<String>();
		for (String email : memberEmailIds.getText().toString().split("[,;\\s]+")) {
			if (StringUtils.isValidEmail(email)) {
				emails.add(email);
			}
		}
		if (emails.isEmpty()) {
			showResult(getString(R.string.no_email_address_available), false);
			return;
		}
		final StringBuilder invited = new StringBuilder();
		final StringBuilder failed = new StringBuilder();
		// One invitation after the other; a failed one is noted and the rest still go out.
		subscription = Observable.from(emails).concatMap(new Func1<String, Observable<Boolean>>() {
			@Override
			public Observable<Boolean> call(final String email) {
				return wrapper.getCircleManager().inviteToCircle(circleId, email)
						.onErrorReturn(new Func1<Throwable, Boolean>() {
							@Override
							public Boolean call(Throwable throwable) {
								return false;
							}
						}).doOnNext(new Action1<Boolean>() {
							// The builders are filled per result before onCompleted reads them to
							// build the message.
							@Override
							public void call(Boolean isInvited) {
								(isInvited ? invited : failed).append("&#8226; ").append(email).append("<br/>");
							}
						});
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
			@Override
			public void onCompleted() {
				StringBuilder message = new StringBuilder();
				if (invited.length() > 0) {
					// String.format puts the bullet list into the resource text before
					// Html.fromHtml renders it; appending the Spanned to a StringBuilder keeps
					// only its plain text.
					message.append(Html.fromHtml(String.format(getString(R.string.circle_invitation_success), invited)));
				}
				if (failed.length() > 0) {
					message.append(Html.fromHtml(String.format(getString(R.string.circle_invitation_failed), failed)));
				}
				// finishAfter is true after any attempt, so the activity closes on OK even when
				// every invitation failed.
				showResult(message.toString(), true);
			}

			@Override
			public void onError(Throwable e) {
				onCompleted();
			}

			@Override
			public void onNext(Boolean isInvited) {
			}
		});
	}

	/**
	 * With finishAfter set, closing the dialog returns to the member list, which then reloads.
	 */
	private void showResult(String message, final boolean finishAfter) {
		InfoDialogFragment infoDialog = new InfoDialogFragment();
		infoDialog.setResourcesForDialog(getString(R.string.INFO), message);
		// Not cancelable, so only the OK button closes it and the finish logic always runs.
		infoDialog.setCancelable(false);
		infoDialog.setOnUserClickOKListener(new InfoDialogFragment.OnUserClicksOKListener() {
			@Override
			public void onUserClickOK(String type) {
				// Without finishAfter, the activity stays open with the typed text so it can be
				// corrected.
				if (finishAfter) {
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		infoDialog.show(getFragmentManager(), "info");
	}
}
