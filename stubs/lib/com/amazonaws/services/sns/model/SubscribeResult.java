// Stand-in for the AWS SDK's SubscribeResult: an empty answer (the app reads nothing from it).
package com.amazonaws.services.sns.model;

public class SubscribeResult {
}
