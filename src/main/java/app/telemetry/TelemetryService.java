/*
 * Connection to the telemetry service, created by TelemetryClientFactory. It keeps the caller's
 * TelemetryOptions and returns them as a Bundle from A, and turns a bound IBinder into a
 * TelemetryServiceProxy in s. Its other overrides return a fixed interface descriptor, start
 * action, feature set, flag and number.
 */
package app.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;

import client.ConnectionSettings;
import client.TelemetryOptions;

import connection.ConnectionFailureListener;
import connection.ConnectionListener;

import features.FeatureSets;

public final class TelemetryService extends com.google.android.gms.common.internal.c_2 {
  private final TelemetryOptions clientOptions;

  public TelemetryService(
      Context context,
      Looper looper,
      ConnectionSettings settings,
      TelemetryOptions options,
      ConnectionListener connectionCallbacks,
      ConnectionFailureListener connectionFailedListener
  ) {
    super(
        context,
        looper,
        270,
        settings,
        connectionCallbacks,
        connectionFailedListener
    );
    this.clientOptions = options;
  }

  @Override
  protected final Bundle A() {
    // Converted from the stored options on every call, not cached.
    return this.clientOptions.toBundle();
  }

  @Override
  protected final IInterface s(IBinder binder) {
    TelemetryServiceProxy service;
    // When there is no binder, there is no proxy, and s returns null.
    if (binder == null) {
      service = null;
    } else {
      // Reuse the local implementation when the binder lives in this process.
      IInterface existing = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
      // If queryLocalInterface returns null or an object of another type, a new
      // TelemetryServiceProxy wraps the raw binder.
      service = (existing instanceof TelemetryServiceProxy)
          ? (TelemetryServiceProxy) existing
          : new TelemetryServiceProxy(binder);
    }
    return service;
  }

  @Override
  public final Feature[] v() {
    return FeatureSets.API_FEATURES;
  }

  @Override
  protected final String E() {
    // This is the same descriptor string that s passes to queryLocalInterface, so keep the two in
    // step.
    return "com.google.android.gms.common.internal.service.IClientTelemetryService";
  }

  @Override
  protected final String F() {
    return "com.google.android.gms.common.telemetry.service.START";
  }

  @Override
  protected final boolean I() {
    return true;
  }

  @Override
  public final int l() {
    return 203400000;
  }
}
