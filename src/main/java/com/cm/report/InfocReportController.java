/*
 * Decides whether reports may be sent by combining a cached flag with a server query.
 * fetchReportAvailable keeps a "timestamp-flag" string in ReportPreferences and answers from it
 * while it is fresh or the network is down. Otherwise it asks the controller endpoint and rewrites
 * the cache with the current time. Instances run queries on an executor built in the constructor,
 * handing the callback to a ControllerTask.
 */
package com.cm.report;

import android.content.Context;
import android.text.TextUtils;

import com.cm.kinfoc.control.ControllerBuilder;
import com.cm.kinfoc.control.ControllerCallback;
import com.cm.kinfoc.control.ControllerTask;
import com.cm.kinfoc.control.InfocConfig;
import com.cm.kinfoc.control.InfocController;
import com.galbemex.app.AppManager;
import com.galbemex.settings.DeviceSettings;

public final class InfocReportController extends InfocController {
  private static InfocReportController instance = null;
  private final String controllerPath;
  private final String disableResponse;

  static void fetchReportAvailable(ControllerCallback callback) {
    String response = null;
    // With a null callback nothing happens: no preference read and no request.
    if (callback != null) {
      Context context = AppManager.getInstance().context;
      // Cached value has the form "<timestamp>-<flag>"
      String[] parts = ReportPreferences.getInstance(context).getString("InfocReportAvailable", "0-1").split("-");
      boolean malformed = parts.length < 2;
      // The default "0-1" has timestamp 0, so on a first call with the network up the cache is
      // stale and the server is asked.
      long lastCheck = Long.parseLong(parts[0], 10);
      long now = System.currentTimeMillis();
      // Use the cached flag for four hours, or whenever the network is unavailable
      if (now - lastCheck <= 14400000L && !malformed || !NetworkUtils.isNetworkAvailable(context)) {
        // Malformed data only reaches here when the network is unavailable; it is answered as
        // available and replaced by a well-formed "<now>-1".
        if (malformed) {
          callback.onResult(true);
          ReportPreferences.getInstance(context).saveReportAvailable(now, "1");
        } else {
          boolean available = parts[1].equalsIgnoreCase("1");
          callback.onResult(available);
        }
      } else {
        int serverType = InfocConfig.serverType;
        String url = "controller/controller.php";
        if (TextUtils.isEmpty(url)) {
          url = null;
        } else {
          // cases is indexed with serverType minus one; only mapping 1 prefixes
          // DeviceSettings.reportUrl(), and otherwise the path stays relative.
          switch (ServerTypeMap.cases[--serverType]) {
            case 1:
              url = DeviceSettings.reportUrl() + url;
              break;
            default:
              break;
          }
        }
        byte[] body;
        try {
          body = new UrlFetcher().fetch(url);
        } catch (Exception e) {
          e.printStackTrace();
          // A failed fetch is then handled like an empty reply.
          body = null;
        }
        boolean received;
        if (body != null && body.length > 0) {
          response = new String(body);
          received = true;
        } else {
          received = false;
        }
        // The server answers "dpr_con" when reporting is switched off
        if (received && response.equals("dpr_con")) {
          ReportPreferences.getInstance(context).saveReportAvailable(now, "0");
          callback.onResult(false);
        } else {
          ReportPreferences.getInstance(context).saveReportAvailable(now, "1");
          callback.onResult(true);
        }
      }
    }
  }
  
  public InfocReportController() {
    this.controllerPath = "controller/controller.php";
    this.disableResponse = "dpr_con";
    ControllerBuilder builder = (new ControllerBuilder()).withDefaults();
    builder.listener = new ControllerListener(this);
    // executor comes from InfocController and must be set here before queryReportAvailable submits
    // tasks to it.
    this.executor = builder.build();
  }
  
  @Override
  public final void queryReportAvailable(ControllerCallback callback) {
    ControllerTask task = new ControllerTask(this, callback);
    this.executor.execute(task);
  }
}
