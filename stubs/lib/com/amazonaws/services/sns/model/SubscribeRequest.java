// Stand-in for the AWS SDK's SubscribeRequest: an endpoint to subscribe to a topic over a protocol.
package com.amazonaws.services.sns.model;

public class SubscribeRequest {
	private final String _topicArn;
	private final String _protocol;
	private final String _endpoint;

	public SubscribeRequest(String topicArn, String protocol, String endpoint) {
		_topicArn = topicArn;
		_protocol = protocol;
		_endpoint = endpoint;
	}

	public String getTopicArn() {
		return _topicArn;
	}

	public String getProtocol() {
		return _protocol;
	}

	public String getEndpoint() {
		return _endpoint;
	}
}
