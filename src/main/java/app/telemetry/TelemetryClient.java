/*
 * Sends TelemetryData through a ServiceApi connection. The static API pairs TelemetryClientFactory
 * with a client key, and the constructor registers it with ApiAccessor using default settings. log
 * wraps each data item in a TelemetryRequest and returns the AsyncResult from submit.
 */
package app.telemetry;

import android.content.Context;

import com.google.android.gms.common.internal.TelemetryData;

import api.ApiAccessor;
import api.ServiceApi;

import client.TelemetryLogger;
import client.TelemetryOptions;

import features.FeatureSets;

import tasks.AsyncResult;

public final class TelemetryClient extends ApiAccessor implements TelemetryLogger {

  /**
   * Static, so every TelemetryClient shares one key, one factory and one ServiceApi.
   */
  private static final ServiceApi.ClientKey CLIENT_KEY = new ServiceApi.ClientKey<>();
  private static final ServiceApi.ClientBuilder FACTORY = new TelemetryClientFactory();
  private static final ServiceApi API = new ServiceApi<>(
          "ClientTelemetry.API",
          FACTORY,
          CLIENT_KEY
  );

  public TelemetryClient(Context context, TelemetryOptions options) {
    super(context, API, options, ApiAccessor.Settings.DEFAULT);
  }

  public static final int FLAG_NONE = 0;

  @Override
  public final AsyncResult<Void> log(TelemetryData data) {
    com.google.android.gms.common.api.internal.c_2.a_2 builder = com.google.android.gms.common.api.internal.c_2.a();

    builder.d(FeatureSets.CALL_FEATURES);
    builder.c(false);
    builder.b(new TelemetryRequest(data));

    return this.submit(builder.a());
  }
}
