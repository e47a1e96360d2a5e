// Stand-in for the AWS SDK's BasicAWSCredentials: an access key and its secret. The SNS stand-in keeps
// its endpoints in memory and checks no credentials, so they are not kept.
package com.amazonaws.auth;

public class BasicAWSCredentials {
	public BasicAWSCredentials(String accessKey, String secretKey) {
	}
}
