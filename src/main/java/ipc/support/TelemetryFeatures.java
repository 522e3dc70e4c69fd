package ipc.support;

import com.google.android.gms.common.Feature;

/** Contains and initializes the client telemetry feature list. */
public final class TelemetryFeatures {
  /** Contains features for client telemetry. */
  public static final Feature CLIENT_TELEMETRY_FEATURE =
      new Feature("CLIENT_TELEMETRY", 1L);

  /** All available features, a flattened list of all feature fields. */
  public static final Feature[] TELEMETRY_FEATURES = {CLIENT_TELEMETRY_FEATURE};

}
