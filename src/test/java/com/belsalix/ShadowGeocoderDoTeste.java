/*
 * Robolectric shadow for Geocoder whose reverse lookup answers every position with one fixed São
 * Paulo address carrying the queried coordinates.
 */
package com.belsalix;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the device's geocoding service: every position is on one street. */
@Implements(Geocoder.class)
public class ShadowGeocoderDoTeste {

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		Address endereco = new Address(new Locale("pt", "BR"));
		endereco.setAddressLine(0, "Praça da Sé, 100");
		endereco.setLocality("São Paulo");
		// The address echoes the queried latitude and longitude, so callers read back their own
		// fix.
		endereco.setLatitude(latitude);
		endereco.setLongitude(longitude);
		// Always exactly one result, even when maxResults is zero.
		return Collections.singletonList(endereco);
	}
}
