package es.selmeria.libraries.maps;

import android.location.Address;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;

import es.selmeria.libraries.constants.AtlConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AtlMapsUtils {
	
	
	/**
	 * Joins address fields with ", ", skipping nulls. The common fields below are used only when
	 * the format adds none (another type, or a place type without address lines).
	 */
	public static String convert(Address address, int DIRECCION_TIPO){
		
		List<String> dirTemp = new ArrayList<String>();
		
		switch (DIRECCION_TIPO)
		{
		case AtlConstants.DIRECCION_CORTA:
			dirTemp.add(address.getThoroughfare());
			// The feature name is added only when present and shorter than 10 characters.
			if(address.getFeatureName() != null && address.getFeatureName().length()<10)
				dirTemp.add(address.getFeatureName());
				break;		
		case AtlConstants.DIRECCION_MEDIA:
			dirTemp.add(address.getThoroughfare());
			if(address.getFeatureName() != null && address.getFeatureName().length()<10)
				dirTemp.add(address.getFeatureName());
			dirTemp.add(address.getLocality());
			break;
		case AtlConstants.DIRECCION_LARGA:
			dirTemp.add(address.getThoroughfare());
			if(address.getFeatureName() != null && address.getFeatureName().length()<10)
				dirTemp.add(address.getFeatureName());
			dirTemp.add(address.getPostalCode());
			dirTemp.add(address.getLocality());
			dirTemp.add(address.getCountryName());
			break;
		case AtlConstants.DIRECCION_COMPLETA:									
			dirTemp.add(address.getThoroughfare());			
			if(address.getFeatureName() != null && address.getFeatureName().length()<10)
				dirTemp.add(address.getFeatureName());		
			dirTemp.add(address.getPostalCode());
			dirTemp.add(address.getLocality());
			dirTemp.add(address.getSubLocality());
			dirTemp.add(address.getCountryName());
			break;
		case AtlConstants.DIRECCION_LUGAR:
			if (address.getAddressLine(0) != null)
				dirTemp.add(address.getAddressLine(0));
			break;
		case AtlConstants.DIRECCION_LUGAR_COMPLETA:
			if (address.getAddressLine(0) != null)
				dirTemp.add(address.getAddressLine(0));
			if (address.getAddressLine(1) != null)
				dirTemp.add(address.getAddressLine(1));
			if (address.getAddressLine(2) != null)
				dirTemp.add(address.getAddressLine(2));
			break;		
		}
		
		
		
		
		//Comun a los tipos que no anaden campos
		if (dirTemp.isEmpty()) {
			dirTemp.add(address.getThoroughfare());
			if(address.getFeatureName() != null && address.getFeatureName().length()<10)
				dirTemp.add(address.getFeatureName());		
			dirTemp.add(address.getPostalCode());
			dirTemp.add(address.getLocality());
			dirTemp.add(address.getCountryName());
		}
		
		// Nulls are dropped first, so no separator is left before a missing last field.
		dirTemp.removeAll(Collections.singleton(null));
		String dir = "";		
		Iterator<String> itr = dirTemp.iterator();
		
		while(itr.hasNext()){
		   String temp = itr.next();
		   if (temp != null){
			   dir = dir + temp;
			   if (itr.hasNext())
				   dir = dir + ", ";
		   }				   
		}
		
		
		return dir;
		
	}	
	
	/*
	 * Ajusta el zoom y el centro del mapa para mostrar todos los puntos
	 */
	public static void setMapBoundsToPois(MapController mapController, List<GeoPoint> items, double hpadding, double vpadding)
	  {
	      int minLatitude = Integer.MAX_VALUE;
	      int maxLatitude = Integer.MIN_VALUE;
	      int minLongitude = Integer.MAX_VALUE;
	      int maxLongitude = Integer.MIN_VALUE;

	      // With one point the map is only centred and the zoom is unchanged, since its span would
	      // be zero.
	      if (items.size() == 1) { // Single marker hack
	    	  mapController.animateTo(items.get(0));
	        
	      } else {
	        // Find the boundaries of the items
	        for (GeoPoint item : items) {
	            int lat = item.getLatitudeE6();
	            int lon = item.getLongitudeE6();

	            maxLatitude = Math.max(lat, maxLatitude);
	            minLatitude = Math.min(lat, minLatitude);
	            maxLongitude = Math.max(lon, maxLongitude);
	            minLongitude = Math.min(lon, minLongitude);
	        }	        
	        // Leave some space when showing the POIs at the edges of the map (if desired)
	        int latSpan = maxLatitude-minLatitude, lonSpan = maxLongitude-minLongitude;
	        maxLatitude = maxLatitude + (int)(latSpan * vpadding);
	        minLatitude = minLatitude - (int)(latSpan * vpadding);
	        maxLongitude = maxLongitude + (int)(lonSpan * hpadding);
	        minLongitude = minLongitude - (int)(lonSpan * hpadding);
	        
	        // Spans are in microdegrees. The new centre is the midpoint of the padded box.
	        mapController.zoomToSpan(Math.abs(maxLatitude - minLatitude), Math.abs(maxLongitude - minLongitude));
	        mapController.animateTo(new GeoPoint( (maxLatitude + minLatitude)/2, (maxLongitude + minLongitude)/2 ));
	      }
	  }
}
