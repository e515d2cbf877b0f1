// Stand-in for the AnyThink (TopOn) SDK's ad error (not served): the interstitial listeners only hand it on.
package com.anythink.core.api;

public class AdError {}
