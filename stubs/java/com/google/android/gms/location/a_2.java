package com.google.android.gms.location;

/**
 * Stand-in for the obfuscated Play services location client class that
 * app.location.SingleLocationCallback receives and does not use; no served library holds it
 * under this name.
 */
public class a_2 {
}
