/*
 * Sends tag and circle operations to the cloud through the managers of GAWrapper, subscribing each
 * returned observable with one generic observer. That observer turns every outcome into an Android
 * Message posted to the handler given to the constructor. The message's what is the response code,
 * arg1 is a status code and obj is the payload. In onNext, the request type picks the payload: the
 * echoed request data, the unwrapped entity or the raw response. In onError the status comes from
 * RetrofitUtils, falling back to SERVICE_TEMPORARILY_UNAVAILABLE.
 */
package com.bririvel.gigatag.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bririvel.gigatag.dao.BleTag;
import com.google.gson.Gson;

import java.util.List;

import ralnelin.de.bririvel.wrapper.GAWrapper;
import ralnelin.de.bririvel.wrapper.commons.ApiStatusCode;
import ralnelin.de.bririvel.wrapper.commons.ListWrapperResponse;
import ralnelin.de.bririvel.wrapper.commons.WrapperResponse;
import ralnelin.de.bririvel.wrapper.entities.AppType;
import ralnelin.de.bririvel.wrapper.entities.Circle;
import ralnelin.de.bririvel.wrapper.entities.GTag;
import ralnelin.de.bririvel.wrapper.entities.GTagDefinition;
import ralnelin.de.bririvel.wrapper.utils.RetrofitUtils;

import rx.Observer;

public class CloudTagUtils {
	
	/**
	 * Receives every result from sendMsg, so it must not be null once any request has been
	 * subscribed.
	 */
	Handler mHandler;
	/**
	 * Request codes only steer the switch in onNext; handlers match on the response codes, which
	 * arrive in Message.what.
	 */
	public static final int RESPONSE_GET_TAG_FOR_ID = 2007;
	public static final int REQUEST_GET_TAG_FOR_ID = 1007;
	public static final int REQUEST_UPDATE_TAG = 1008;
	public static final int RESPONSE_UPDATE_TAG = 2008;

	public static final int REQUEST_ACCEPT_INVITATION = 1009;
	public static final int RESPONSE_ACCEPT_INVITATION = 2009;
	public static final int REQUEST_DECLINE_INVITATION = 1010;
	public static final int RESPONSE_DECLINE_INVITATION = 2010;
	public static final int REQUEST_DELETE_CIRCLE = 1011;
	public static final int RESPONSE_DELETE_CIRCLE = 2011;

	public static final int REQUEST_MARK_AS_LOST = 1012;
	public static final int RESPONSE_MARK_AS_LOST = 2012;
	public static final int RESPONSE_UPDATE_CIRCLE_FOR_REMINDER = 2013;

	// key and the response handler code..
	public static final int REQUEST_ADD_TAG = 2002;
	public static final int RESPONSE_ADD_TAG = 1001;

	public static final int REQUEST_DELETE_TAG = 2001;
	public static final int RESPONSE_DELETE_TAG = 1003;

	public static final int REQUEST_GET_CIRCLE_FOR_ID = 2003;
	public static final int RESPONSE_GET_CIRCLE_FOR_ID = 1002;
	
	public static final int REQUEST_UPDATE_CIRCLE = 1005;
	public static final int RESPONSE_UPDATE_CIRCLE = 2005;
	
	public static final int REQUEST_ALL_CIRCLES = 2006;
	public static final int RESPONSE_ALL_CIRCLES = 1006;


	private Context mContext;
	private GAWrapper mWrapper;

	public CloudTagUtils(Context context, Handler mHandler, GAWrapper mWrapper) {
		this.mContext = context;
		this.mWrapper = mWrapper;
		this.mHandler = mHandler;
	} 
	
	/**
	 * Deletes the tag from the cloud.
	 */
	public void removeDeviceFromCloud(BleTag bleTag) {
		mWrapper.getGTagManager().delete(bleTag.getGTagId())
		.subscribe(new RalnelinGenericOveserver<Boolean>(bleTag, REQUEST_DELETE_TAG,RESPONSE_DELETE_TAG));
	}

	/**
	 * Registers the tag in the cloud.
	 */
	public void addDeviceToCloud(BleTag bleTag) {
		mWrapper.getGTagManager().create(bleTag).subscribe(new RalnelinGenericOveserver<Long>(bleTag, REQUEST_ADD_TAG,RESPONSE_ADD_TAG));
		
		
	}

	public void getAllCircles() {
		mWrapper.getCircleManager().getAllForType(AppType.GTAG)
				.subscribe(new RalnelinGenericOveserver<ListWrapperResponse<Circle>>(
						null, REQUEST_ALL_CIRCLES, RESPONSE_ALL_CIRCLES));
	}

	/**
	 * Holds the request data, request type and response code for one call, so each completion can
	 * be routed back to the handler.
	 */
	private class RalnelinGenericOveserver<T> implements Observer<T> {
		private int requestType, responseType;
		private Object requestData;
		
		public RalnelinGenericOveserver(Object requestData, int requestType,
				int responseType) {
			this.requestData = requestData;
			this.requestType = requestType;
			this.responseType = responseType;
			Log.d(CloudTagUtils.this.getClass().getName(), "Request : " + requestType + " Request : "+ new Gson().toJson(requestData));
		}

		@Override
		public void onCompleted() {
			Log.d(mContext.getClass().getName(),
					"onCompleted");
		}

		@Override
		public void onError(Throwable error) {
			ApiStatusCode errorCode = RetrofitUtils.getStatusCode(error);
			Log.d(mContext.getClass().getName(), "onError  = " + errorCode);
			if (errorCode != null) {
				// The request data goes back even on failure, so the handler can tell which tag or
				// circle failed.
				sendMsg(responseType, errorCode.getStatusCode(), requestData);
			} else {
				sendMsg(responseType, ApiStatusCode.SERVICE_TEMPORARILY_UNAVAILABLE.getStatusCode(), requestData);
			}
		}

		/**
		 * Response we received for the Request we initiated.
		 */
		@Override
		public void onNext(T responseData) {

			Log.d(mContext.getClass().getName(),
					"onNext" + " Request :  " + new Gson().toJson(requestData));

			Object response = null;
			int statusCode = ApiStatusCode.OK.getStatusCode();
			// Only a Boolean false changes the status. For example, a delete that emits false
			// sends arg1 = SERVICE_TEMPORARILY_UNAVAILABLE while obj is still the BleTag. Any
			// other value keeps OK.
			if (responseData != null) {
				// TODO - need to do this based on the data type.. for boolean..
				if (responseData instanceof Boolean
						&& !Boolean.valueOf(responseData.toString())) {
					statusCode = ApiStatusCode.SERVICE_TEMPORARILY_UNAVAILABLE
							.getStatusCode();
				}
			}

			switch (requestType) {

			case REQUEST_ADD_TAG:
				// The create call emits the new cloud id. For example, an emitted 42 is stored as
				// gTagId 42 on the request BleTag, which is then sent as the payload.
				long value = Long.parseLong(responseData.toString());
				response = requestData;
				((BleTag) response).setgTagId(value);
				break;
			// These cases share a branch: the request object itself is returned, since the service
			// only reports success as a Boolean.
			case REQUEST_DELETE_TAG:
			case REQUEST_UPDATE_CIRCLE:

			case REQUEST_UPDATE_TAG:
				response = requestData;
				break;
			case REQUEST_ACCEPT_INVITATION:
			case REQUEST_DECLINE_INVITATION:
			case REQUEST_DELETE_CIRCLE:

				// this can be our same request data..
				// little helpful for us to process our local db..
				response = requestData;
				break;
			// Unwraps the entity from the wrapper response, so the handler receives the Circle or
			// tag definition rather than the wrapper.
			case REQUEST_GET_CIRCLE_FOR_ID:
				response = ((WrapperResponse<Circle>) responseData)
						.getEntitity();
				break;

			case REQUEST_GET_TAG_FOR_ID:
				response = ((WrapperResponse<GTagDefinition>) responseData)
						.getEntitity();
				break;

			// Reached by REQUEST_ALL_CIRCLES, REQUEST_MARK_AS_LOST and any other type passed to
			// declinePendingInvitationOrDeleteCircle; the raw emitted value is forwarded
			// unchanged.
			default:
				Log.d(mContext.getClass().getName(),
						"onNext : Inside default case");
				response = responseData;
				break;

			}

			Log.d(mContext.getClass().getName(), "Request : " + requestType + " Response : "+ new Gson().toJson(response));

			sendMsg(responseType, statusCode, response);
		}
	}

	/**
	 * A fresh Message is built for each result, carrying the status in arg1 and the payload in
	 * obj.
	 */
	private void sendMsg(int code, int status, Object data) {
		Message msg = new Message();
		msg.arg1 = status;
		msg.what = code;
		msg.obj = data;
		mHandler.sendMessage(msg);
	}

	public void getMembersFromCloud(BleTag bleTag) {
		if (!StringUtils.isEmpty(bleTag.getCircles())) {
			// Only the tag's first circle is fetched. The Circle entity arrives under
			// RESPONSE_GET_CIRCLE_FOR_ID.
			mWrapper.getCircleManager().get(bleTag.getCircles().get(0))
					.subscribe(
							new RalnelinGenericOveserver<WrapperResponse<Circle>>(
									bleTag, REQUEST_GET_CIRCLE_FOR_ID,
									RESPONSE_GET_CIRCLE_FOR_ID));
		
		} else { 
			Log.d(mContext.getClass().getName(),"getMembersFromCloud  : circle is Empty");
		}
	}

	public void updateTagToCloud(BleTag bleTag) {
		// The definition is detached while the tag is sent and restored
		// afterwards.
		GTagDefinition def = bleTag.getgTagDefinition();
		bleTag.setgTagDefinition(null); 
		mWrapper.getGTagManager()
				.update(bleTag)
				.subscribe(
						new RalnelinGenericOveserver<Boolean>(bleTag,
								REQUEST_UPDATE_TAG, RESPONSE_UPDATE_TAG));
		bleTag.setgTagDefinition(def);
	}

	public void getTagFromCloud(BleTag bleTag) {
		// The request data is null here, so neither the success nor the error message carries the
		// requesting tag.
		mWrapper.getGTagManager()
				.get(bleTag.getGTagId())
				.subscribe(
						new RalnelinGenericOveserver<WrapperResponse<GTag>>(
								null, REQUEST_GET_TAG_FOR_ID,
								RESPONSE_GET_TAG_FOR_ID));
	}

	public void updateCircleToCloud(Circle circle, int requestType,
			String reminderMsg) {
		// The requestType argument becomes the response code, while the observer always uses
		// REQUEST_UPDATE_CIRCLE and so echoes its request data. For example, passing 2013 sends
		// what = 2013 with obj = reminderMsg. Any other value sends the circle.
		mWrapper.getCircleManager()
				.update(circle)
				.subscribe(
						new RalnelinGenericOveserver<Boolean>(
								requestType != RESPONSE_UPDATE_CIRCLE_FOR_REMINDER ? circle
										: reminderMsg, REQUEST_UPDATE_CIRCLE,
								requestType));
	}

	public void acceptPendingInvitation(long circleId, long gTagId) {
		// The gTagId is boxed as the request data and returned in obj, so the handler knows which
		// tag's invitation was accepted.
		mWrapper.getCircleManager()
				.join(circleId)
				.subscribe(
						new RalnelinGenericOveserver<Boolean>(gTagId,
								REQUEST_ACCEPT_INVITATION,
								RESPONSE_ACCEPT_INVITATION));
	}

	/**
	 * @param circleId
	 * @param requestData
	 * @param requestType
	 * @param responseType
	 */
	public void declinePendingInvitationOrDeleteCircle(long circleId,
			Object requestData, int requestType, int responseType) {

		// One delete call serves both declining and deleting. The caller's request type and
		// response code decide how onNext builds the payload and which code the handler sees.
		mWrapper.getCircleManager()
				.delete(circleId)
				.subscribe(
						new RalnelinGenericOveserver<Boolean>(requestData,
								requestType, responseType));
	}

	public void markTagAsLost(BleTag bleTag) {
		Log.e("", " >>>>>>> method mark as lost == " +bleTag.isLost());
		GTagDefinition def = bleTag.getgTagDefinition();
		bleTag.setgTagDefinition(null);
		// The observer gets null request data, so RESPONSE_MARK_AS_LOST carries only the emitted
		// Boolean, or null on error.
		mWrapper.getGTagManager().update(bleTag)
				.subscribe(new RalnelinGenericOveserver<Boolean>(null,
						REQUEST_MARK_AS_LOST, RESPONSE_MARK_AS_LOST));
		bleTag.setgTagDefinition(def);
	}


}
