/*
 * IntentService that handles one intent at a time on its worker thread. It dispatches by action,
 * either to the opt-out acknowledgement in SendingGate or to a gated report through ReportGate.
 * Exceptions are logged, not thrown. The finally block always completes the wakeful intent,
 * including after a failure or an unknown action.
 */
package com.teltatix.sdk.reporting;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.teltatix.sdk.sending.SendingGate;
import com.teltatix.sdk.util.ExceptionLogger;
import com.teltatix.sdk.util.Logger;
import com.teltatix.sdk.util.WakefulBroadcastReceiver;

public class SendingService extends IntentService {

  public static final String FORCED_REPORTING = "com.teltatix.sdk.FORCED_REPORTING";
  private static final String SENDING_SERVICE_ACTION = "com.teltatix.sdk.SENDING_SERVICE_ACTION";
  private static final String SENDING_SERVICE_OPT_OUT_ACTION = "com.teltatix.sdk.SENDING_SERVICE_OPT_OUT_ACTION";

  public static final String COMPONENT_NAME_EXTRA = "componentName";
  public static final String SYSTEMEVENTSRECEIVER = "SystemEventsReceiver";

  public Context appContext;

  /**
   * Both branches make the same call, so the component name does not change the result. A null
   * intent gives an empty extra and takes the second branch.
   */
  private void handleWakeup(Intent intent){
    String componentNameExtra = intent != null ? intent.getStringExtra(COMPONENT_NAME_EXTRA) : "";
    if ((componentNameExtra != null) && componentNameExtra.equals(SYSTEMEVENTSRECEIVER)){
      WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }else{
      WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }
  }

  public SendingService() {
    super("SendingService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    try{
      appContext = getApplicationContext();
      if (intent != null) {
        String action = intent.getAction();

        if (SENDING_SERVICE_OPT_OUT_ACTION.equals(action)) {
          SendingGate.handleOptOut(this);
        } else if (SENDING_SERVICE_ACTION.equals(action)) {
          // When the extra is absent, the report is sent as a normal, non-forced one.
          boolean forcedReporting = intent.getBooleanExtra(FORCED_REPORTING, false);
          ReportGate.sendGated(this, forcedReporting);
        } else {
          Logger.error(appContext, "SendingService - Intent with wrong action");
        }
      } else {
        Logger.error(appContext, "SendingService - Intent is null");
      }
    } catch (Exception ex) {
      ExceptionLogger.logException(ex);
    } finally {
      handleWakeup(intent);
    }
  }
}
