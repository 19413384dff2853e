/*
 * Reverse-geocodes a longitude and latitude off the UI thread and publishes the results only
 * through shared globals. It writes the coordinates to vGlobal, then stores the first address line
 * of the closest match in vGlobal.DIR_GPS; doInBackground returns null.
 */
package com.app.gcts.pedidosmovilsico;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class DirGPS extends AsyncTask<String,String,String> {

    private Context mContext;
    private Double lon_gps;
    private Double lat_gps;

    public DirGPS(Context mContext, Double lon_gps , Double lat_gps) {
        this.mContext =mContext;
        this.lon_gps = lon_gps;
        this.lat_gps = lat_gps;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }
    @Override
    protected String doInBackground(String... params) {

        vGlobal.LON_GPS = lon_gps;
        vGlobal.LAT_GPS = lat_gps;

        try {
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            List<Address> list = geocoder.getFromLocation(vGlobal.LAT_GPS, vGlobal.LON_GPS, 1 );
            // With no match DIR_GPS keeps its previous value; an IOException from the geocoder is
            // printed and ignored, leaving DIR_GPS as it was.
            if (list != null && !list.isEmpty()) {
                Address direccion = list.get(0);
                vGlobal.DIR_GPS = direccion.getAddressLine(0) ;
            }
        } catch (IOException e) {

            e.printStackTrace();

        }
        return null;
    }
}
