// Stand-in for the Kuaishou (Kwai) open SDK's configuration (not served): its options only matter when the Kuaishou
// app is there, which it never is here.
package com.kwai.opensdk.sdk.model.base;

public class OpenSdkConfig {
  public static class Builder {
    public Builder setGoToMargetAppNotInstall(boolean value) {
      return this;
    }

    public Builder setGoToMargetAppVersionNotSupport(boolean value) {
      return this;
    }

    public Builder setSetNewTaskFlag(boolean value) {
      return this;
    }

    public Builder setSetClearTaskFlag(boolean value) {
      return this;
    }

    public Builder setShowDefaultLoading(boolean value) {
      return this;
    }

    public OpenSdkConfig build() {
      return new OpenSdkConfig();
    }
  }
}
