// Stand-in for the AWS SDK's SubscribeRequest: an endpoint to subscribe to a topic over a protocol.
// The SNS stand-in keeps no subscriptions, so only the endpoint is kept, to check that it exists.
package com.amazonaws.services.sns.model;

public class SubscribeRequest {
	private final String _endpoint;

	public SubscribeRequest(String topicArn, String protocol, String endpoint) {
		_endpoint = endpoint;
	}

	public String getEndpoint() {
		return _endpoint;
	}
}
