// Stand-in for the insightvision ad SDK's ad error (not served): what the listeners hear when no ad can be rendered.
package com.talnobex.insightvision.openadsdk.common;

public class AdError {}
