/*
 * Reads the device's last known position into two static fields, trying the network provider first
 * and falling back to the GPS provider when that gives nothing usable. Callers build it with a
 * Context, call pegarLaLoProvedor, then read LA and LO. If neither provider yields a position, the
 * fields keep their earlier values.
 */
package com.draverel.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

public class PegarLocalizacaoProvedor {
	/**
	 * Latitude from the latest successful read, shared by every instance. It starts at 0.0, which
	 * the fallback check treats as no position.
	 */
	public static  Double LA = 0.0;
	public static Double LO = 0.0;
	
	Context contexto;
	
	public PegarLocalizacaoProvedor(Context context){
		this.contexto = context;
	}
	
     public void pegarLaLoProvedor (){

    	   LocationManager locationManager = (LocationManager)
contexto.getSystemService(Context.LOCATION_SERVICE);
    	
    	locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    	
    	try{
    	  boolean gpsEnabled = locationManager.isProviderEnabled
	       (LocationManager.GPS_PROVIDER);
	 
	    locationManager.isProviderEnabled
	       (LocationManager.NETWORK_PROVIDER);

	       Log.d("ol"," gps não ----  " );

          Location lastKnownLocation = null;
          try {
              // A null result makes getLatitude throw a NullPointerException, which the empty
              // catch swallows, so LA and LO keep their prior values.
              lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
          
              LA =  lastKnownLocation.getLatitude();
              LO = lastKnownLocation.getLongitude();          
              
              Log.d("ol"," pegar la e lo 2 = " + LA + " - " + LO);
          } catch (Exception e) {
          }

         Log.d("ol"," lat == " + LA);
          
          // Fall back to the GPS provider when the network gave no position
          if( lastKnownLocation == null || LA == 0.0 || LO == 0.0){
        	  Log.d("ol"," lat entrou == " + LA);
      	
        	   // GPS is read only when that provider is enabled. A null GPS location throws here,
        	   // and the outer catch logs the exception.
        	   if (gpsEnabled) {
                   	Log.d("ol"," gps ok  " );
                    Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                   	
                     LA =  gpsLocation.getLatitude();
                   LO = gpsLocation.getLongitude();          
                      
                      Log.d("ol"," pegar la e lo 1 = " + LA + " - " + LO);
               }	
          } 
          
           Log.d("ol"," pegar la e lo 3  = " + LA + " - " + LO);
    	}catch(Exception e){
    		  Log.d("ol","erro pegar la e lo catch = " + e);
    	}
    }
}
