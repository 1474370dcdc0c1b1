/* Stand-in for the IronSource SDK's AdInfo: describes an ad; none are shown here. */
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
}
