// Stand-in for the AWS SDK's SNS InvalidParameterException: an unchecked error for a request SNS refuses,
// carrying the service's message.
package com.amazonaws.services.sns.model;

import com.amazonaws.AmazonClientException;

public class InvalidParameterException extends AmazonClientException {
	public InvalidParameterException(String errorMessage) {
		super(errorMessage);
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
