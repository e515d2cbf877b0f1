// Stand-in for the insightvision ad SDK's splash ad listener (not served): the template listener's events.
package com.talnobex.insightvision.openadsdk.api.listener;

public interface ISplashInteractionListener extends ITemplateInteractionListener {}
