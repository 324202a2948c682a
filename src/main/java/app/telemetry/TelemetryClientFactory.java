/*
 * Builds the connection object for the telemetry ServiceApi by forwarding every argument of
 * buildClient to a new TelemetryService. options arrives as Object and is cast, so anything other
 * than a TelemetryOptions or null throws ClassCastException.
 */
package app.telemetry;

import android.content.Context;
import android.os.Looper;

import api.ServiceApi;

import client.ConnectionSettings;
import client.TelemetryOptions;

import connection.ConnectionFailureListener;
import connection.ConnectionListener;

final class TelemetryClientFactory extends ServiceApi.ClientBuilder {
  @Override
  public final ServiceApi.Connection buildClient(
      Context context,
      Looper looper,
      ConnectionSettings settings,
      Object options,
      ConnectionListener connectionCallbacks,
      ConnectionFailureListener connectionFailedListener
  ) {
    return new TelemetryService(
        context,
        looper,
        settings,
        (TelemetryOptions) options,
        connectionCallbacks,
        connectionFailedListener);
  }
}
