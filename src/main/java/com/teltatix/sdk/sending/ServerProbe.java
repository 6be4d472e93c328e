package com.teltatix.sdk.sending;

import android.content.Context;

import com.teltatix.sdk.net.ApiClient;
import com.teltatix.sdk.net.HttpResponse;
import com.teltatix.sdk.util.MediaServicesHelper;

/**
 * Responsible for checking whether the server is accepting requests. It performs its request
 * synchronously on the thread where it was invoked, so it should be used on a dedicated thread.
 */
public class ServerProbe {
  private final Context context;

  public ServerProbe(Context context){
    this.context = context;
  }

  private void consumeResponse(HttpResponse result) {
    // Intentionally does nothing with the response
  }

  /**
   * Sends the opt-out request and counts only a 2xx status as reachable. Exceptions from the
   * client propagate to the caller.
   */
  public boolean isServerReachable() throws Exception {
    String advertisingId = MediaServicesHelper.getAdvertisingId(context);
    // With no advertising id there is nothing to opt out of, so it reports success without any
    // request.
    if(advertisingId == null) {
      return true;
    }

    ApiClient apiClient = new ApiClient(context);
    HttpResponse result = apiClient.optOut(advertisingId);

    consumeResponse(result);

    int code = result.getStatusCode();
    return code >= 200 && code < 300;
  }
}
