// Stand-in for the AWS SDK's AmazonClientException: the unchecked error a client call throws when the
// service can't be reached or refuses the request.
package com.amazonaws;

public class AmazonClientException extends RuntimeException {
	public AmazonClientException(String message) {
		super(message);
	}
}
