// Stand-in for the AWS SDK's BasicAWSCredentials: an access key and its secret. The SNS stand-in keeps
// its endpoints in memory and checks no credentials.
package com.amazonaws.auth;

public class BasicAWSCredentials {
	private final String _accessKey;
	private final String _secretKey;

	public BasicAWSCredentials(String accessKey, String secretKey) {
		_accessKey = accessKey;
		_secretKey = secretKey;
	}
}
