// Stand-in for the ad network's request: carries nothing, nothing is sent.
package com.google.ads;

public class AdRequest {
}
