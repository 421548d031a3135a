// Stand-in for Google Play Services' com.google.android.gms.common.api.Api (not served by Maven Central):
// the type of LocationServices.API that a GoogleApiClient is built with.
package com.google.android.gms.common.api;

/**
 * Not generic, unlike Play Services' Api, which takes an options type parameter.
 */
public final class Api {
}
