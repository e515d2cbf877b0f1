// Stand-in for the Kuaishou (Kwai) open SDK's share media description (not served).
package com.kwai.opensdk.sdk.model.postshare;

import java.util.ArrayList;
import java.util.Map;

public class PostShareMediaInfo {
  public ArrayList<String> mMultiMediaAssets;
  public Map<String, Object> mMediaInfoMap;
}
