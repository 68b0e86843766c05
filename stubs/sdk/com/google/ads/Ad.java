// Stand-in for the ad SDK's Ad type, which no registry serves; shows no real ads.
package com.google.ads;

public interface Ad
{
}
