/* Stand-in for the IronSource SDK's Placement: a rewarded ad's reward; none are given here. */
package com.ironsource.mediationsdk.model;

public class Placement {
}
