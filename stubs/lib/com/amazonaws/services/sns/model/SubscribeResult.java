// Stand-in for the AWS SDK's SubscribeResult: the ARN of the subscription.
package com.amazonaws.services.sns.model;

public class SubscribeResult {
	private final String _subscriptionArn;

	public SubscribeResult(String subscriptionArn) {
		_subscriptionArn = subscriptionArn;
	}

	public String getSubscriptionArn() {
		return _subscriptionArn;
	}
}
