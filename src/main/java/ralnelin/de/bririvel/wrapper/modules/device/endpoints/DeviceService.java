/*
 * Declares the Retrofit HTTP endpoints for devices and for the app instances nested under a
 * device, with every path relative to the base URL the service is built with. Reads and updates
 * return RxJava Observables that perform the call when subscribed. Both create methods instead
 * take a Callback and run asynchronously. The device id goes in the first path segment and the app
 * instance id in the segment after "appinstances".
 */
package ralnelin.de.bririvel.wrapper.modules.device.endpoints;

import ralnelin.de.bririvel.wrapper.commons.QueryResponse;
import ralnelin.de.bririvel.wrapper.entities.AppInstance;
import ralnelin.de.bririvel.wrapper.entities.Device;
import ralnelin.de.bririvel.wrapper.modules.appinstance.domain.AppInstanceCreateRequest;
import ralnelin.de.bririvel.wrapper.modules.appinstance.domain.AppInstanceUpdateRequest;
import ralnelin.de.bririvel.wrapper.modules.device.domain.DeviceCreateRequest;
import ralnelin.de.bririvel.wrapper.modules.device.domain.DeviceUpdateRequest;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

import rx.Observable;

public interface DeviceService {

  /*-- Devices --*/

  @Headers({
    "Accept: application/json"
  })
  @GET("/")
  Observable<QueryResponse<Device>> getAllDevices();

  @Headers({
    "Accept: application/json"
  })
  @GET("/{devid}")
  Observable<Device> getDevice(@Path("devid") long devid);

  /**
   * Unlike the other calls this returns nothing and reports success or failure only through the
   * Callback, so callers cannot compose it with the Observable methods.
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("/")
  void create(@Body DeviceCreateRequest request, Callback<Void> result);

  /**
   * Shares the name update with the app instance overload; Java picks between them by argument
   * count and body type.
   */
  @Headers({
    "Content-Type:application/json"
  })
  @PUT("/{devid}")
  Observable<Void> update(@Path("devid") long devid, @Body DeviceUpdateRequest request);

  /**
   * Sends no Accept or Content-Type header because there is no body and the result is Void.
   */
  @DELETE("/{devid}")
  Observable<Void> deleteDevice(@Path("devid") long devid);

  @Headers({
    "Accept: application/json"
  })
  @GET("/{devid}/appinstances/{appid}")
  Observable<AppInstance> getAppInstance(@Path("devid") long devId, @Path("appid") long appId);

  /*-- App instances --*/

  @Headers({
    "Accept: application/json"
  })
  @GET("/{devid}/appinstances")
  Observable<QueryResponse<AppInstance>> getAllAppInstancesByDevice(@Path("devid") long devid);

  /**
   * Overloads the device create by taking a leading device id, which places the new app instance
   * under that device's path.
   */
  @Headers({
    "Content-Type:application/json"
  })
  @POST("/{devid}/appinstances")
  void create(@Path("devid") long devid, @Body AppInstanceCreateRequest request, Callback<Void> result);

  @Headers({
    "Content-Type:application/json"
  })
  @PUT("/{devid}/appinstances/{appinstanceid}")
  Observable<Void> update(@Path("devid") long devid, @Path("appinstanceid") long appinstanceid,
                          @Body AppInstanceUpdateRequest request);

  @DELETE("/{devid}/appinstances/{appinstanceid}")
  Observable<Void> deleteAppInstance(@Path("devid") long devid, @Path("appinstanceid") long appinstanceid);

}
