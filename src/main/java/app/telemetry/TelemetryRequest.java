/*
 * Carries one TelemetryData item into a remote call. accept casts client to TelemetryService,
 * obtains a TelemetryServiceProxy from it and calls logTelemetry, then completes the ResultSource
 * with null.
 */
package app.telemetry;

import android.os.RemoteException;

import com.google.android.gms.common.internal.TelemetryData;

import connection.RemoteOperation;

import tasks.ResultSource;

public final class TelemetryRequest implements RemoteOperation {

  public final TelemetryData data;

  public TelemetryRequest(TelemetryData data) {
    this.data = data;
  }

  @Override
  public final void accept(Object client, Object completionSource) throws RemoteException {
    TelemetryData data = this.data;
    int flags = TelemetryClient.FLAG_NONE;

    ((TelemetryServiceProxy) ((TelemetryService) client).D())
        .logTelemetry(data);

    ((ResultSource) completionSource).complete(null);
  }
}
