// Stand-in for the insightvision ad SDK's ad slot (not served): the renderers only hand it on.
package com.talnobex.insightvision.openadsdk.api;

public class AdSlot {}
