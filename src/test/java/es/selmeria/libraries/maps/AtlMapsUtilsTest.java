/*
 * Checks that AtlMapsUtils.convert turns one Android Address into a single text whose fields
 * depend on the address type passed. The same Address is changed between calls, so each assertion
 * sees the fields set above it.
 */
package es.selmeria.libraries.maps;

import static org.junit.Assert.assertEquals;

import android.location.Address;

import es.selmeria.libraries.constants.AtlConstants;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AtlMapsUtilsTest {

	@Test
	public void convertJoinsTheFieldsOfEachAddressType() {
		Address a = new Address(Locale.US);
		a.setThoroughfare("Carrer Major");
		a.setFeatureName("5");
		a.setPostalCode("08001");
		a.setLocality("Barcelona");
		a.setCountryName("Spain");
		a.setAddressLine(0, "Placa Reial 5");
		// The short type expects the thoroughfare and the feature name, joined by ", ".
		assertEquals("Carrer Major, 5", AtlMapsUtils.convert(a, AtlConstants.DIRECCION_CORTA));
		assertEquals("Placa Reial 5", AtlMapsUtils.convert(a, AtlConstants.DIRECCION_LUGAR));

		a.setFeatureName("Edifici llarg");
		a.setCountryName(null);
		// a long feature name and a null at the end are left out
		assertEquals("Carrer Major, 08001, Barcelona", AtlMapsUtils.convert(a, 99));
		a.setFeatureName(null);
		// The postal code is set but is expected to be absent here, so the medium type takes the
		// thoroughfare and the locality only.
		assertEquals("Carrer Major, Barcelona", AtlMapsUtils.convert(a, AtlConstants.DIRECCION_MEDIA));
	}
}
