/*
 * Shows who shares a BLE tag's circle (owner, members and pending invitations) and lets the circle
 * owner remove people or resend an invitation. All cloud work goes through one Handler: REQUEST_*
 * messages start calls in CloudTagUtils, and the same handler processes the RESPONSE_* messages
 * that carry the results. Startup fetches the tag only when it has no circles, then the circle.
 * Each successful circle response replaces the shared `circle` field and rebuilds the list the
 * adapter shows. A reminder is two steps: drop the pending entry with a circle update, then invite
 * the address again; the Observer callbacks report the outcome and reload the circle.
 */
package com.bririvel.gigatag.ui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bririvel.g_tag.R;
import com.bririvel.gigatag.adapters.ShareTagListAdapter;
import com.bririvel.gigatag.dao.BleTag;
import com.bririvel.gigatag.dao.SharedTagData;
import com.bririvel.gigatag.ui.activities.base.BaseActivity;
import com.bririvel.gigatag.ui.fragments.dialogs.InfoDialogFragment;
import com.bririvel.gigatag.utils.BackendUtil;
import com.bririvel.gigatag.utils.CloudTagUtils;
import com.bririvel.gigatag.utils.StringUtils;

import java.io.InvalidObjectException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ralnelin.de.bririvel.wrapper.GAWrapper;
import ralnelin.de.bririvel.wrapper.commons.ApiStatusCode;
import ralnelin.de.bririvel.wrapper.entities.Circle;
import ralnelin.de.bririvel.wrapper.entities.GTag;

import rx.Observer;

/**
 * Implements Observer<Boolean> so that the inviteToCircle result of a reminder arrives in onNext
 * or onError.
 */
public class SharedTagListActivity extends BaseActivity implements Observer<Boolean>{

	/**
	 * Request code for the invite screen; its result reloads the circle whatever the result code
	 * is.
	 */
	private static final int REQUEST_INVITE = 1001;
	/**
	 * When true, the Done button and info layout are shown, the member count text is hidden, and
	 * Back goes to the home page.
	 */
	public static final String KEY_FROM_ADD_TAG = "from_add_tag";
	/**
	 * Comes from the "tag" intent extra and is replaced by the cloud copy in handleGetTagResponse.
	 */
	private BleTag tag;
	private ListView sharedMemberList;
	private TextView textShareStatus;
	private Button btnInvite;
	private TextView textShareMsg;
	private ShareTagListAdapter adapter;
	/**
	 * The same list instance the adapter was built with, so it is changed in place and followed by
	 * notifyDataSetChanged. Order: owner, members, pending, with the current user's row moved to
	 * index 0.
	 */
	private List<SharedTagData> memberDataList;
	private boolean fromAddTag = false;
	private Handler handler;
	/**
	 * Never reset, so once a default was filled in, later circle responses skip the owner default
	 * check.
	 */
	private boolean isCircleFieldChanged = false;
	/**
	 * Stays null until a circle response with an OK status arrives; later replaced by each
	 * successful get or update response.
	 */
	private Circle circle;
	private ProgressDialog progress;
	/**
	 * Set by sendReminderPart1 and read by displayStatusInformationToUser to name the invitee in
	 * the result dialog.
	 */
	private String tempMemberName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActivityLayoutwithSideDrawer(R.layout.activity_invite_tag_list, false);
		Intent intent = getIntent();
		if(intent != null){
			tag = intent.getParcelableExtra("tag");
			fromAddTag = intent.getBooleanExtra(KEY_FROM_ADD_TAG, false);
		}
		initializeLayoutComponents();
		// Created after the views exist because responses write into them; CloudTagUtils receives
		// this handler.
		handler = new CloudCallbackHadler(SharedTagListActivity.this,wrapper);
		// A tag without circles is fetched first so its circle ids are known before the members
		// are requested.
		if(!StringUtils.isEmpty(tag.getCircles())){
			// load the circle members
			handler.sendEmptyMessage(CloudTagUtils.REQUEST_GET_CIRCLE_FOR_ID);
		}else{
			// load the tag first to get its circles
			handler.sendEmptyMessage(CloudTagUtils.REQUEST_GET_TAG_FOR_ID);
		}

	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		// Menu items appear only for the circle owner and never on the owner's own row. Ids 1 and
		// 2 must match onContextItemSelected.
		if (v.getId() == R.id.share_tag_list) {
			String circleOwner = circle.getCircleOwner();
			if(BackendUtil.isCurrentUser(prefs, circleOwner)){
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				SharedTagData member = adapter.getItem(info.position);
				if (!BackendUtil.isCurrentUser(prefs, member.getMemberId())) {
					if (member.getStatus() == SharedTagData.STATUS.PENDING)
						menu.add(0, 1, 1, getString(R.string.ctx_send_remainder_menu)); // groupId, itemId, order, title
					menu.add(0, 2, 2, getString(R.string.ctx_remove_menu)); // groupId, itemId, order, title
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The position indexes the adapter, which is backed by memberDataList.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
			case 1:
				sendReminderPart1(info.position);
				break;
			case 2:
				// RESPONSE_UPDATE_CIRCLE sends the result to handleUpdateCircleResponse; no
				// address is needed for a plain removal.
				deleteSharedMember(info.position, CloudTagUtils.RESPONSE_UPDATE_CIRCLE, null);
				break;
			default:
				Log.d("SharedTagListActivity", "onContextItemSelected :Inside default case");
		}
		return true;
	}

	/**
	 * Picks the circle list that holds the row by its status, removes the row's id from it, then
	 * queues the update. Members also lose their friendly name; pending rows use getPending, or
	 * getPendingMail when getPending is empty. Owner rows match neither branch, so nothing is
	 * sent.
	 */
	private void deleteSharedMember(int position, int responseId, String emailId) {
		if(hasConnection(this)) {
			showProgressDialog();
			SharedTagData data = adapter.getItem(position);
			List<String> deleteMemberList = null ;
			if (SharedTagData.STATUS.MEMBER.equals(data.getStatus())){
				if(!StringUtils.isEmpty(circle.getMembers())){
					deleteMemberList = circle.getMembers();
				}
				if(!StringUtils.isEmpty(circle.getMembersFriendlyName())){
					circle.getMembersFriendlyName().remove(data.getMemberName());
				}
			}else if (SharedTagData.STATUS.PENDING.equals(data.getStatus())){
				if(!StringUtils.isEmpty(circle.getPending())){
					deleteMemberList = circle.getPending();
					// The update sends the pending mail list, so a removed address leaves it too.
					if(responseId == CloudTagUtils.RESPONSE_UPDATE_CIRCLE && circle.getPendingMail() != null){
						circle.getPendingMail().remove(data.getMemberName());
					}
				}else if(!StringUtils.isEmpty(circle.getPendingMail())){
					// Rows built only from mail addresses got id = name in addMemberData, so
					// removing by id works on this list too.
					deleteMemberList = circle.getPendingMail();
				}
			}
			// With no list to remove from, the progress dialog is closed again and no request is
			// sent.
			if(!StringUtils.isEmpty(deleteMemberList)){
			deleteMemberList.remove(data.getMemberId());
			Message msg = new Message()  ;
			// update the circle in the cloud, responseId is the callback message
			msg.what = CloudTagUtils.REQUEST_UPDATE_CIRCLE;
			// arg1 is the response code the update should answer with; obj is the reminder
			// address, or null for a plain removal.
			msg.arg1 = responseId;
			msg.obj=emailId;
			handler.sendMessage(msg);
			}else{
				hideProgressDialog();
			}
		}else{
			// Offline: only an error dialog is shown and the circle is left unchanged.
			InfoDialogFragment noTagInfoDialog = new InfoDialogFragment();
			noTagInfoDialog.setResourcesForDialog(getString(R.string.error), getString(R.string.share_tag_network_error));
			noTagInfoDialog.show(getFragmentManager(), "info");
		}
	}

	/**
	 * Initializes the layout components of the activity.
	 */

	private void initializeLayoutComponents() {
		setTitle(R.string.tag_sharing);
		sharedMemberList = (ListView) findViewById(R.id.share_tag_list);
		textShareStatus = (TextView) findViewById(R.id.txt_share_status);
		btnInvite = (Button) findViewById(R.id.invite_btn);
		textShareMsg = (TextView) findViewById(R.id.txt_share_msg);
		LinearLayout infoLayout = (LinearLayout)findViewById(R.id.llayout_info_msg);
		// Opened from the add-tag flow, the Done button and info layout replace the member count
		// message.
		if(fromAddTag){
			findViewById(R.id.done_btn).setVisibility(View.VISIBLE);
			textShareMsg.setVisibility(View.INVISIBLE);
			infoLayout.setVisibility(View.VISIBLE);
		}else{
			infoLayout.setVisibility(View.GONE);
			textShareMsg.setVisibility(View.VISIBLE);
		}
		memberDataList = new ArrayList<SharedTagData>();
		adapter = new ShareTagListAdapter(SharedTagListActivity.this,memberDataList);
		sharedMemberList.setAdapter(adapter);
		// The context menu is only offered to the owner, on other people's rows (see
		// onCreateContextMenu).
		registerForContextMenu(sharedMemberList);
	}

	public void onButtonClick(View view) {

		switch (view.getId()) {
			// The Done button is made visible only when fromAddTag is set.
			case R.id.done_btn:
				goToHomePage();
				break;

			case R.id.invite_btn:
				startInviteMember();
				break;
			default:
				Log.d(getClass().getName(),"onButtonClick : inside default case");

		}
	}

	/**
	 * Does nothing while the tag has no circles; only the first circle id is passed to the invite
	 * screen.
	 */
	private void startInviteMember() {
		if (!StringUtils.isEmpty(tag.getCircles())) {
			//handler is still in queue, remove it!
			handler.removeCallbacksAndMessages(null);
			Intent intent = new Intent(this, InviteMembersToCircle.class);
			intent.putExtra("inviteCircleId", (Serializable) tag.getCircles().get(0));
			startActivityForResult(intent, REQUEST_INVITE);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Members may have been invited, so the circle is fetched again.
		if (requestCode == REQUEST_INVITE) {
			handler.sendEmptyMessage(CloudTagUtils.REQUEST_GET_CIRCLE_FOR_ID);
		}
	}

	private class CloudCallbackHadler extends Handler {
		private CloudTagUtils cloudUtils;
		public CloudCallbackHadler(Activity ctx, GAWrapper wrapper) {
			this.cloudUtils = new  CloudTagUtils(ctx,this, wrapper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case CloudTagUtils.REQUEST_GET_TAG_FOR_ID:
					cloudUtils.getTagFromCloud(tag);
					break;
				case CloudTagUtils.REQUEST_GET_CIRCLE_FOR_ID :
					cloudUtils.getMembersFromCloud(tag);
					break;
				case CloudTagUtils.RESPONSE_GET_CIRCLE_FOR_ID:
					handleGetCircleResponse(msg);
					break;
				case CloudTagUtils.REQUEST_UPDATE_CIRCLE:
					cloudUtils.updateCircleToCloud(circle,msg.arg1,(String)msg.obj);
					break;
				case CloudTagUtils.RESPONSE_UPDATE_CIRCLE_FOR_REMINDER:
					sendReminderPart2(msg);
					break;
				case CloudTagUtils.RESPONSE_GET_TAG_FOR_ID:
					handleGetTagResponse(msg);
					break;
				case CloudTagUtils.RESPONSE_UPDATE_CIRCLE:
					// Closes the dialog opened by deleteSharedMember before the result is applied.
					hideProgressDialog();
					handleUpdateCircleResponse(msg);
					break;
				default :
					Log.d(SharedTagListActivity.this.getClass().getName(),"CloudCallbackHadler : inside default case");
			}
		}

		private void handleGetTagResponse(Message msg) {
			if(msg.arg1 == ApiStatusCode.OK.getStatusCode()){
				// Rebuilds the tag from the cloud GTag so its circles are filled, then asks for
				// the circle.
				tag = new BleTag((GTag)msg.obj);
				handler.sendEmptyMessage(CloudTagUtils.REQUEST_GET_CIRCLE_FOR_ID);
			}else{
				handleErrorMessage();
			}
			
		}

		private void handleErrorMessage() {
			// Failed tag or circle fetches show a red status text instead of a dialog.
			textShareStatus.setText(R.string.share_tag_network_error);
			textShareStatus.setTextColor(Color.RED);
		}

		private void handleGetCircleResponse(Message msg) {
			if(msg.arg1 == ApiStatusCode.OK.getStatusCode()){
				circle = (Circle) msg.obj;
				if(circle != null){
					populateMemberList();
					scrollMyListViewToBottom();
					// Only the owner fills missing defaults: the tag's friendly name and email
					// active. At most one update is queued, and only when something changed.
					if(!isCircleFieldChanged){
						if(BackendUtil.isCurrentUser(prefs, circle.getCircleOwner())){
							if(TextUtils.isEmpty(circle.getFriendlyName())){
								circle.setFriendlyName(tag.getFriendlyName());
								isCircleFieldChanged = true;
							}
							if(!circle.isEmailActive()) {
								circle.setIsEmailActive(true);
								isCircleFieldChanged = true;
							}
							if(isCircleFieldChanged){
								handler.sendEmptyMessage(CloudTagUtils.REQUEST_UPDATE_CIRCLE);
							}
						}
					}
					// Only the tag's owner, compared by oid, may invite.
					if(BackendUtil.isCurrentUser(prefs, tag.getOid())){
						btnInvite.setVisibility(View.VISIBLE);
					}else{
						btnInvite.setVisibility(View.INVISIBLE);
					}
					// The message is visible only when not opened from the add-tag flow.
					if(textShareMsg.getVisibility() == View.VISIBLE){
						textShareMsg.setText(StringUtils.getShareMemberCountString(SharedTagListActivity.this,BackendUtil.getMemberCountForACircle(circle)));
					}
				}
			}else{
				handleErrorMessage();
			}
		}

		private void populateMemberList() {
			if (circle != null) {
				// Cleared and rebuilt each time, so rows reflect only the latest circle.
				memberDataList.clear();
				String ownerName = circle.getCircleOwnerFriendlyName();
				String ownerID = circle.getCircleOwner();
				addMemberData(ownerName, ownerID, SharedTagData.STATUS.OWNER);
				addMemberDataList(circle.getMembersFriendlyName(), circle.getMembers(), SharedTagData.STATUS.MEMBER);
				addMemberDataList(circle.getPendingMail(), circle.getPending(), SharedTagData.STATUS.PENDING);
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * Names and ids are paired by index up to the shorter list, e.g. three names and two ids
		 * give two rows and the third name is dropped. If one list is empty, rows are built from
		 * the other alone.
		 */
		private void addMemberDataList(List<String> names, List<String> ids, SharedTagData.STATUS status) {
			if (!StringUtils.isEmpty(names) && !StringUtils.isEmpty(ids)) {
				for (int i = 0; i < names.size() && i < ids.size(); i++) {
					addMemberData(names.get(i), ids.get(i), status);
				}
			}else if(StringUtils.isEmpty(names) && !StringUtils.isEmpty(ids)){
				for(String email : ids){
					addMemberData(null, email, status);
				}
			}else if(!StringUtils.isEmpty(names) && StringUtils.isEmpty(ids)){
				for(String name : names){
					addMemberData(name, null, status);
				}
			}
		}

		private void addMemberData(String displayName, String id, SharedTagData.STATUS status) {
			SharedTagData member = new SharedTagData();
			SharedTagData topMember=null;;
			String name = displayName ;
			// The current user's row is shown as "you" and goes to index 0. E.g. the list [A, B]
			// plus current user C becomes [C, B] by set and then [C, B, A]; on an empty list it is
			// simply added.
			if (BackendUtil.isCurrentUser(prefs, id)) {
				// the current user is moved to the top of the list
				name = getString(R.string.you);
				if(!StringUtils.isEmpty( memberDataList)){
					topMember =  memberDataList.get(0);
				}
			}else if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(id)) {
				// An id with text at least three characters past its last "id" is shown from
				// there, e.g. "ab_id_cd": lastIndexOf is 3, 3+3=6 < 8, name "cd". Otherwise the
				// whole id is shown.
				if(id.contains("id") && id.lastIndexOf("id") + 3 < id.length()){
					name = id.substring(id.lastIndexOf("id") + 3);
				}else{
					name = id;
				}
			}else if(TextUtils.isEmpty(id)){
				// With no id, the name stands in as id, which deleteSharedMember later removes by.
				id=name;
			}
			member.setMemberName(name);
			member.setMemberId(id);
			member.setStatus(status);
			if(topMember!=null){
				memberDataList.set(0, member);
				memberDataList.add(topMember);
			}else{
				memberDataList.add(member);
			}
		}

		private void handleUpdateCircleResponse(Message msg) {
			if(msg.arg1 == ApiStatusCode.OK.getStatusCode()){
				// The server's circle replaces the locally edited one, so the list shows what was
				// stored.
				circle = (Circle) msg.obj;
				populateMemberList();
			}else{
				// On failure the list keeps its old rows.
				StringUtils.showGenericApiErrorDialog(SharedTagListActivity.this);
			}
		}

	}

	private void scrollMyListViewToBottom() {
		// Posted so the selection runs after the list has taken the new rows; count - 1 is the
		// last row.
		sharedMemberList.post(new Runnable() {
			@Override
			public void run() {
				// Select the last row so it will scroll into view...
				sharedMemberList.setSelection(adapter.getCount() - 1);
			}
		});
	}

	@Override
	public void onBackPressed (){
		// Opened from the add-tag flow, Back goes to the home page instead of the previous screen.
		if(fromAddTag){
			goToHomePage();
		}else{
			super.onBackPressed();
		}
	}
	
	private void showProgressDialog(){
		// A new dialog is built on each call; hideProgressDialog only clears it when it is
		// showing.
		progress = new ProgressDialog(this);
		progress.setIndeterminate(true);
		progress.setMessage(getString(R.string.please_wait));
		try{
			progress.show();
		}catch (WindowManager.BadTokenException e) {
			Log.getStackTraceString(e);
		}
		progress.setCancelable(false);
	}
	private void hideProgressDialog(){
		if(progress != null && progress.isShowing()){
			progress.dismiss();
			progress = null;
		}
	}

    private void sendReminderPart1(int position){
        // A pending row's name is its invitation address; its id is the invitee's oid once registered.
        tempMemberName = adapter.getItem(position).getMemberName();
        // The reminder needs the row name to be a valid email and a connection; otherwise onError
        // shows the failure dialog.
        if(StringUtils.isValidEmail(tempMemberName) && hasConnection(this)){
            // Step one removes the pending entry through an update whose response comes back as
            // RESPONSE_UPDATE_CIRCLE_FOR_REMINDER with the address.
            deleteSharedMember(position, CloudTagUtils.RESPONSE_UPDATE_CIRCLE_FOR_REMINDER, tempMemberName);
        }else{
            onError(new InvalidObjectException("Invalid Email ID"));
        }
    }

    /**
     * Step two runs after the update: on OK it invites msg.obj's address again, and the result
     * arrives in onNext or onError.
     */
    private void sendReminderPart2(Message msg){
        Log.e("","------- send reminder 2");
        if(msg.arg1 == ApiStatusCode.OK.getStatusCode()){
            String emailId  = (String)msg.obj;
            if(StringUtils.isValidEmail(emailId) && hasConnection(this)){
                subscription = wrapper.getCircleManager().inviteToCircle(circle.getCircleId(), emailId).subscribe(this);
            }else{
                hideProgressDialog();
                onError(new InvalidObjectException("Invalid Email ID"));
            }
        }else{
            hideProgressDialog();
            StringUtils.showGenericApiErrorDialog(this);
        }
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onNext(Boolean aBoolean) {
        // true from inviteToCircle means the invitation went out, so isError is its negation.
        displayStatusInformationToUser(!aBoolean);
    }

    @Override
    public void onError(Throwable e) {
        Log.e("", "Error while inviting members", e);
        displayStatusInformationToUser(true);
    }

    /**
     * Both outcomes reload the circle and show a non-cancelable info dialog naming tempMemberName.
     */
    private void displayStatusInformationToUser(boolean isError) {
        hideProgressDialog();
        // The reminder changed the circle on the server; the members are loaded again from there.
        handler.sendEmptyMessage(CloudTagUtils.REQUEST_GET_CIRCLE_FOR_ID);
        InfoDialogFragment infoDialog = new InfoDialogFragment();
        StringBuilder message = new StringBuilder();
        // An HTML bullet line with the address is put into the success or failure string resource.
        StringBuilder temp = new StringBuilder("&#8226; "+tempMemberName + "<br/>");

        if(!isError){
            String formattedString = String.format(getString(R.string.circle_invitation_success), temp.toString());
            // Appending the Spanned and calling toString later keeps its text but not its styling.
            message.append(Html.fromHtml(formattedString));
        }else{
            String formattedString = String.format(getString(R.string.circle_invitation_failed), temp.toString());
            message.append(Html.fromHtml(formattedString));
        }
        infoDialog.setResourcesForDialog(getString(R.string.INFO), message.toString());
        infoDialog.setCancelable(false);
        infoDialog.show(getFragmentManager(), "info");
    }

	@Override
	protected void onPause() {
		super.onPause();
		// Clears queued messages so that none of them is handled while the activity is paused.
		handler.removeCallbacksAndMessages(null);
	}

}
