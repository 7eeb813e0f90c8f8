// Stand-in for the AMap search SDK: a forward look-up's result, which the app never asks for.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
