/*
 * Part of the app's host stand-in: Robolectric is the Android host, and its own Geocoder shadow answers
 * only the listener forms of the look-ups; the blocking forms go on to a location service that never
 * answers and fail after 15 s, and each Geocoder keeps its own results. This shadow answers every form
 * at once from one list of places that a test sets and that every Geocoder of that test finds.
 */
package stub.host;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class GeocoderShadow {
	private static Application sApp = null;
	private static List<Address> sFound = null;

	/** The places every Geocoder finds from now on in this test; none until it is called. */
	public static void setFound(List<Address> found) {
		sApp = RuntimeEnvironment.getApplication();
		sFound = found;
	}

	/** At most maxResults of them; a list set in an earlier test (another application) counts for nothing. */
	private static List<Address> found(int maxResults) {
		List<Address> found = new ArrayList<Address>();
		if (sApp == RuntimeEnvironment.getApplication() && null != sFound) {
			found.addAll(sFound.subList(0, Math.min(maxResults, sFound.size())));
		}
		return found;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return found(maxResults);
	}

	@Implementation
	protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
		listener.onGeocode(found(maxResults));
	}

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		return found(maxResults);
	}

	@Implementation
	protected void getFromLocationName(String locationName, int maxResults, Geocoder.GeocodeListener listener) {
		listener.onGeocode(found(maxResults));
	}
}
