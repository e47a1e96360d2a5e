// Stand-in for the AWS SDK's CreatePlatformEndpointResult: the ARN of the endpoint made or found.
package com.amazonaws.services.sns.model;

public class CreatePlatformEndpointResult {
	private final String _endpointArn;

	public CreatePlatformEndpointResult(String endpointArn) {
		_endpointArn = endpointArn;
	}

	public String getEndpointArn() {
		return _endpointArn;
	}

	@Override
	public String toString() {
		return "{EndpointArn: " + _endpointArn + "}";
	}
}
