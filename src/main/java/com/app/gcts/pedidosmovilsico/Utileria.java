/*
 * Static helpers for an order-taking app, working on the local SQLite database through ManejoDB
 * and on the shared static fields of vGlobal. Most helpers open their own ManejoDB helper, run
 * their queries and close the connection before they return; the delete helpers close theirs at
 * the end or in a dialog callback. Lookup helpers fill return values or vGlobal fields that later
 * code reads; for example, CalculaTotal uses vGlobal.POR_IGV, which CargarParEmp loads. An order
 * is recalculated with CalculaTotal, closed with CerrarPedido and sent through EnviarPedido,
 * SendPedido and JSONpedidos. The server reply then writes ped_num, and that value blocks later
 * reopening, deleting or resending; collections follow the same path through EnviarCobro and
 * JSONcobros, keyed on nro_profit.
 */
package com.app.gcts.pedidosmovilsico;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.SmsManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// -------------- Clase con métodos de configuración general ---------------
public class Utileria extends Application {

    /**
     * Returns tip_item of the currency whose code is pCdgMon. The result is "" when no row matches
     * and "N" when the row exists but tip_item is NULL, because getString returns null for a NULL
     * column. A query error is shown in MsjBox instead of being thrown, and the method then
     * returns "".
     */
    public static String tipoMoneda(Context pContext, String pCdgMon) {
        ManejoDB ObjDB = new ManejoDB(pContext, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        SQLiteDatabase db = ObjDB.getReadableDatabase();
        String XvTipMoneda = "";
        String XvSQL = "SELECT tip_item FROM moneda WHERE cod_moneda = ? ";
        try {
            // String.valueOf on a null code binds the text "null", not SQL NULL, so a null code
            // simply finds no row.
            Cursor cursor = db.rawQuery(XvSQL, new String[]{String.valueOf(pCdgMon)});
            if (cursor.moveToFirst()){
                XvTipMoneda = cursor.getString(cursor.getColumnIndex("tip_item") );
            }
            cursor.close();
            if (XvTipMoneda == null) {
                XvTipMoneda = "N";
            }
        }catch (Exception e) {
            MsjBox(pContext, "Error SQL", e.getMessage());
        }
        db.close();
        return XvTipMoneda;
    }

    /**
     * Returns the discount band of product pCdgPro in price list pCdgLpre that contains quantity
     * pCant. Bands 1, 2 and 3 are tested in that order, with both bounds inclusive, and the first
     * match wins, so overlapping bands resolve to the lower band. Example: band 1 covers 1–9 at 5%
     * and band 2 covers 10–49 at 8%; pCant 12 fails band 1 and returns {cdg_dct2, "8.0"}. When
     * there is no price row or no band matches, the result is {"",""}.
     */
    public static String[] descuentoXcantidad(Context pContext, String pCdgPro, String pCdgLpre, Double pCant) { // {0=cdg_Descto},{1=porcDcto}
        ManejoDB ObjDB = new ManejoDB(pContext, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        SQLiteDatabase db = ObjDB.getReadableDatabase();

        String [] XvResult ={"",""};
        String XvSQL = "SELECT cdg_dct1, ini_dct1, fin_dct1, por_dct1, cdg_dct2, ini_dct2, fin_dct2, por_dct2, cdg_dct3, ini_dct3, fin_dct3, por_dct3 FROM art_prec WHERE co_art = ? AND cod_list = ? ";
        Cursor cDesc = db.rawQuery(XvSQL, new String[]{String.valueOf(pCdgPro), String.valueOf(pCdgLpre)});
        if (cDesc.moveToFirst()) {
            Double XvPorDct = 0.0;
            Double XviniDct = 0.0;
            // getDouble reads NULL bounds as 0.0, so a band whose bounds are both NULL matches
            // only a quantity of 0.
            XviniDct = cDesc.getDouble(cDesc.getColumnIndex("ini_dct1"));
            Double XvfinDct = cDesc.getDouble(cDesc.getColumnIndex("fin_dct1"));
            if (pCant >= XviniDct && pCant <= XvfinDct){
                XvResult[0] = cDesc.getString( cDesc.getColumnIndex("cdg_dct1"));
                // The percentage is returned as String.valueOf(double), so a stored 8 comes back
                // as "8.0".
                XvResult[1] = String.valueOf( cDesc.getDouble( cDesc.getColumnIndex("por_dct1")) );
            }else{
                XviniDct = cDesc.getDouble(cDesc.getColumnIndex("ini_dct2"));
                XvfinDct = cDesc.getDouble(cDesc.getColumnIndex("fin_dct2"));
                if (pCant >= XviniDct && pCant <= XvfinDct){
                    XvResult[0] = cDesc.getString( cDesc.getColumnIndex("cdg_dct2"));
                    XvResult[1] = String.valueOf(cDesc.getDouble( cDesc.getColumnIndex("por_dct2") ));
                }else{
                    XviniDct = cDesc.getDouble(cDesc.getColumnIndex("ini_dct3"));
                    XvfinDct = cDesc.getDouble(cDesc.getColumnIndex("fin_dct3"));
                    if (pCant >= XviniDct && pCant <= XvfinDct){
                        XvResult[0] = cDesc.getString( cDesc.getColumnIndex("cdg_dct3") );
                        XvResult[1] = String.valueOf(cDesc.getDouble( cDesc.getColumnIndex("por_dct3") ));
                    }
                }
            }
        } // if (cDesc.moveToFirst())
        // The cursor and the connection are closed whether or not a row or a band matched.
        cDesc.close();
        db.close();
        return XvResult;
    }

    /**
     * Returns prm_cor from t_usuari for user pUser and option pOpc. The result is 0 when no row
     * matches or the query fails (the error goes to MsjBox), so a stored 0, a missing row and an
     * error all look the same to the caller.
     */
    public static Integer permisoUser2(Context pContext, String pUser, String pOpc) {
        ManejoDB ObjDB = new ManejoDB(pContext, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        SQLiteDatabase db = ObjDB.getReadableDatabase();

        int XvSwtCor = 0;
        String XvSQL = "SELECT cdg_usr, cdg_opc, prm_cor FROM t_usuari WHERE cdg_usr = ? AND cdg_opc = ? ";
        try {
            Cursor cursor = db.rawQuery(XvSQL, new String[]{String.valueOf(pUser), String.valueOf(pOpc)});
            if (cursor.moveToFirst()){
                XvSwtCor = cursor.getInt(cursor.getColumnIndex("prm_cor") );
            }
            cursor.close();
        } catch (Exception e) {
            MsjBox(pContext, "Error SQL", e.getMessage());
        }
        db.close();
        return  XvSwtCor;
    }

    /**
     * Same lookup as permisoUser2, but on x_usuari: it matches num_cor instead of cdg_opc and
     * returns swt_cor, which is 0 when there is no row or an error.
     */
    public static Integer permisoUser(Context pContext, String pUser, String pOpc) {
        ManejoDB ObjDB = new ManejoDB(pContext, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        SQLiteDatabase db = ObjDB.getReadableDatabase();

        int XvSwtCor = 0;
        String XvSQL = "SELECT cdg_usr, num_cor, swt_cor FROM x_usuari WHERE cdg_usr = ? AND num_cor = ? ";
        try {
            Cursor cursor = db.rawQuery(XvSQL, new String[]{String.valueOf(pUser), String.valueOf(pOpc)});
            if (cursor.moveToFirst()){
                XvSwtCor = cursor.getInt(cursor.getColumnIndex("swt_cor") );
            }
            cursor.close();
        } catch (Exception e) {
            MsjBox(pContext, "Error SQL", e.getMessage());
        }
        db.close();
        return  XvSwtCor;
    }

    public static void CrearColumna(Context context, String pTabla, String pCampo, String pTipo) {
        ManejoDB ObjDB = new ManejoDB(context, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        boolean XvCrearCampo1 = true;
        // Validando si el campo existe en la tabla
        SQLiteDatabase db = ObjDB.getReadableDatabase();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + pTabla + ")", null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            if ( name.equals(pCampo) ) { XvCrearCampo1=false; }
        }
        cursor.close();
        db.close();
        // The readable connection is closed first, and then a writable one is taken from the same
        // helper for the ALTER.
        db = ObjDB.getWritableDatabase();
        if (XvCrearCampo1) { db.execSQL("ALTER TABLE "+pTabla+" ADD COLUMN "+ pCampo+" " + pTipo + ";"); }
        db.close();
    }

    /**
     * Reads the device position to fill the address in vGlobal.DIR_GPS. It returns without
     * changing anything when neither location permission is granted. With a last known fix, it
     * hands longitude and then latitude to a DirGPS task; without one, it clears DIR_GPS.
     */
    public static void MostrarLocalizacion(Context mContext) {
        LocationListener escucharGPS = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) { ((LocationManager) mContext.getSystemService(LOCATION_SERVICE)).removeUpdates(this); }
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) { }
            @Override
            public void onProviderEnabled(String provider) { }
            @Override
            public void onProviderDisabled(String provider) { }
        };
        String provider;
        LocationManager mlocManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
        boolean gpsAtivo = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // GPS is used only when it is enabled; otherwise the network provider is chosen even if
        // that one is also off.
        if (gpsAtivo) { provider = LocationManager.GPS_PROVIDER; } else { provider = LocationManager.NETWORK_PROVIDER; }
        // The method stops only when both fine and coarse permission are missing; holding either
        // one is enough to continue.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) { return; }
        // Asks for updates at most every 10 s with no distance threshold. The listener only
        // removes itself at the first one, and only the last known fix below is read.
        mlocManager.requestLocationUpdates(provider, 10000, 0, escucharGPS);
        //Recuperar ultima localización GPS
        Location location = mlocManager.getLastKnownLocation(provider);
        // getLastKnownLocation returns null when the provider has no cached fix yet, for example
        // right after it was turned on.
        if (location != null) {
            DirGPS dirGPS = new DirGPS(mContext, location.getLongitude(), location.getLatitude());
            dirGPS.execute();
        }else{
            vGlobal.DIR_GPS = ""; // no se pudo obtener la localización
        }
    }

    /**
     * Returns the days from the stored sync date of one area to today. pNroCampo selects the
     * column of the first sincronizar row: 0 for art, 1 for clientes and 2 for tablas. Any other
     * index, or a missing row, leaves the date empty, which DiasDiferencias turns into today and
     * so returns 0. Stored dates must use dd-MM-yyyy; a date three days in the past gives 3.
     */
    public static long DiasSincro(Context context, int pNroCampo) {        // PARA CONTROL DE SINCRONIZACION EN MENU
        Date FechaHoy = Calendar.getInstance().getTime();
        DateFormat FormatoFecha = new SimpleDateFormat("dd-MM-yyyy");
        ManejoDB ObjDB = new ManejoDB(context,  vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        SQLiteDatabase db = ObjDB.getReadableDatabase();
        String XvFechaCampo = "";
        Cursor cSin = db.rawQuery("SELECT art, clientes, tablas FROM sincronizar", null);
        if (cSin.moveToFirst()){
            if (pNroCampo == 0 ) { XvFechaCampo = cSin.getString(0); }
            if (pNroCampo == 1 ) { XvFechaCampo = cSin.getString(1); }
            if (pNroCampo == 2 ) { XvFechaCampo = cSin.getString(2); }
        }
        cSin.close();
        db.close();
        // Today is formatted with the same dd-MM-yyyy pattern, so both strings are parsed the same
        // way.
        long XvDiasDif = DiasDiferencias(XvFechaCampo, FormatoFecha.format(FechaHoy) );
        return XvDiasDif;
    }

    /**
     * Recomputes line prices and the header totals of order pNroPed. Each UPDATE builds on the
     * column written by the one before, so the steps must run in this order. Example for a taxable
     * line with prec_vta 100, dct_pprd 10, porc_desc 5, total_art 2 and POR_IGV 18: prec_vta_igv
     * becomes 90, then 85.5, reng_neto 171, prec_vta_igv 100.89 and reng_neto_igv 201.78.
     */
    public static void CalculaTotal(Context context, int pNroPed) {  // Después de crear una partida, se debe calcular nuevamente los importes
        Double XvTotBruto = 0.0;  Double XvTotBrutoNeto = 0.0;
        Double XvMontoIva = 0.0;  Double XvMontoDesc = 0.0;
        Double XvTotNeto = 0.0;   Double XvTotBrutoIGV = 0.0;
        Double XvMontoExento = 0.0;
        ManejoDB ObjDB = new ManejoDB(context, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        SQLiteDatabase dbR = ObjDB.getReadableDatabase();
        SQLiteDatabase dbW = ObjDB.getWritableDatabase();
        // Aplicar % porcentaje de descuento X porducto + formato Tabla para exactitud (prec_vta_igv)  ----
        String XvSQL = "UPDATE reng_ped SET prec_vta_igv = prec_vta - ( (prec_vta * dct_pprd) / 100) WHERE id_ped = "+pNroPed ;
        // This step always starts again from prec_vta, so running CalculaTotal twice doesn't stack
        // the discounts from an earlier run.
        dbW.execSQL(XvSQL);
        // The second discount applies to the already discounted price, so 10% and then 5% add up
        // to 14.5% off, not 15%.
        XvSQL = "UPDATE reng_ped SET prec_vta_igv = prec_vta_igv - ( (prec_vta_igv * porc_desc) / 100 )  WHERE id_ped = "+pNroPed ;
        dbW.execSQL(XvSQL);
        // Generar Sub-Total + formato Tabla para exactitud (reng_neto)
        XvSQL = "UPDATE reng_ped SET reng_neto = total_art *  prec_vta_igv WHERE id_ped = "+ pNroPed;
        // reng_neto holds the discounted line total before tax; the header sums below use it, not
        // reng_neto_igv.
        dbW.execSQL(XvSQL);
        // Incluyendo IVA al precio y creando el total neto del item + formato TABLA -------------
        XvSQL = "UPDATE reng_ped SET prec_vta_igv = prec_vta_igv + ( ( prec_vta_igv * (SELECT CASE WHEN art.swt_igv=1 THEN "+ vGlobal.POR_IGV +" "+
                "ELSE 0 END FROM art WHERE art.co_art = reng_ped.co_art) ) / 100 ) WHERE id_ped = "+pNroPed ;
        dbW.execSQL(XvSQL);
        XvSQL = "UPDATE reng_ped SET reng_neto_igv = total_art * prec_vta_igv WHERE id_ped = "+ pNroPed;
        dbW.execSQL(XvSQL);
        // HALLO EL TOTAL BRUTO AFECTO CON IMPUESTOS Y SUMA ADEMAS EL DESCUENTO GLOBAL
        XvSQL = "SELECT pedidos.id_ped, pedidos.desc_glob, SUM(reng_ped.reng_neto) AS neto FROM reng_ped "+
        "INNER JOIN art     ON reng_ped.co_art = art.co_art "+
        "INNER JOIN pedidos ON reng_ped.id_ped = pedidos.id_ped "+
        "WHERE art.swt_igv = 1 AND reng_ped.id_ped = "+pNroPed+" GROUP BY pedidos.id_ped, pedidos.desc_glob ";
        Cursor XvBImp = dbR.rawQuery(XvSQL, null);
        if (XvBImp.moveToFirst()) {
            XvTotBrutoIGV = XvBImp.getDouble(XvBImp.getColumnIndex("neto"))  ;
            XvMontoDesc = (XvTotBrutoIGV *  XvBImp.getDouble( XvBImp.getColumnIndex("desc_glob"))) / 100 ;
            XvMontoIva = ( ( (XvTotBrutoIGV - XvMontoDesc)  ) * vGlobal.POR_IGV) / 100;
        }XvBImp.close();

        Double XvBrutoFinal = 0.0;  XvBrutoFinal = 0.0;
        // El XvTotBrutoIGV es para hallar el subtotal con imp, el XvMontoExento se sumará al TotBruto y TotNeto
        String XvSQL1 = "SELECT pedidos.id_ped, pedidos.desc_glob, SUM(reng_ped.reng_neto) AS neto FROM reng_ped INNER JOIN pedidos ON reng_ped.id_ped = pedidos.id_ped WHERE pedidos.id_ped = "+pNroPed+" GROUP BY pedidos.id_ped, pedidos.desc_glob";
        Cursor cSumSub = dbR.rawQuery(XvSQL1 , null);
        if (cSumSub.moveToFirst()) {
            XvTotBruto = cSumSub.getDouble(cSumSub.getColumnIndex("neto"));
            XvMontoDesc = (XvTotBruto * cSumSub.getDouble( cSumSub.getColumnIndex("desc_glob"))   ) / 100;
            XvBrutoFinal = XvTotBruto - XvMontoDesc;
        } cSumSub.close(); dbR.close();
        // The exempt amount is the full sum minus the taxable sum, both before the global
        // discount. Example: 250 − 171 = 79.
        XvMontoExento = XvTotBruto - XvTotBrutoIGV;
        // The net total is the full sum minus the global discount, plus tax. Continuing the
        // example: 250 − 25 + 27.702 = 252.702.
        XvTotNeto    = XvBrutoFinal + XvMontoIva;
        // tot_bruto receives the taxable sum before discount, not the full sum. The values are
        // concatenated as plain double text with no rounding; JSONpedidos rounds them when it
        // sends them.
        XvSQL1 = "UPDATE pedidos SET tot_bruto  = "+XvTotBrutoIGV +", tot_exento = "+ XvMontoExento +",iva = "+ XvMontoIva +", mont_glob = "+ XvMontoDesc +", tot_neto = "+ XvTotNeto +"  WHERE pedidos.id_ped =" + pNroPed;
        SQLiteDatabase dbW1 = ObjDB.getWritableDatabase();
        dbW1.execSQL(XvSQL1);dbW1.close();
    }

    /**
     * Shows the msjbox layout as a dialog with no title bar, showing pTitle and pMsj. Both buttons
     * only dismiss it, and show() doesn't wait, so the caller carries on at once. Back or a touch
     * outside also closes it, because it is cancelable.
     */
    public static void MsjBox(Context context, String pTitle, String pMsj ) {
        final Dialog FrmComen = new Dialog(context);
        FrmComen.requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrmComen.setCancelable(true);
        FrmComen.setContentView(R.layout.msjbox);
        FrmComen.show();

        TextView titulo_msj  = (TextView) FrmComen.findViewById(R.id.titulo_msj);
        TextView txtMsj      = (TextView) FrmComen.findViewById(R.id.txtMsj);

        Button btnAceptar   = (Button) FrmComen.findViewById(R.id.btnAceptar);
        Button btnCancelar  = (Button) FrmComen.findViewById(R.id.btnCancelar);

        titulo_msj.setText(pTitle);
        txtMsj.setText(pMsj);

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrmComen.dismiss();
            }
        });

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrmComen.dismiss();
            }
        });
    }

    /**
     * Sends pMsjTxt as one SMS to pNroTelf through the default SmsManager, with no sent or
     * delivery intents. The "sent" toast therefore only means the call didn't throw, not that the
     * message arrived. An empty number or text makes sendTextMessage throw
     * IllegalArgumentException, and that ends up in the error toast.
     */
    public static void SendMsj(Context context, String pMsjTxt, String pNroTelf) { // Enviar mensaje
        try {
            SmsManager sms = SmsManager.getDefault();
            sms.sendTextMessage(pNroTelf, null, pMsjTxt, null, null);
            Toast.makeText(context, "Mensaje Enviado al: "+ pNroTelf, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(context,"Mensaje no enviado, datos incorrectos."+e.getMessage().toString(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }


    /**
     * Writes cerrado = pValCierre for order pNro; CerrarPedido passes 1 to close and 0 to reopen.
     * An id with no row updates nothing, but the toast pCadena is still shown.
     */
    public static void CerrarPedidoSQL(Context context, Integer pNro, Integer pValCierre, String pCadena) {
        ManejoDB ObjDB = new ManejoDB(context, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        SQLiteDatabase dbW = ObjDB.getWritableDatabase();
        String XvSQL = "UPDATE pedidos SET cerrado = "+pValCierre +" WHERE id_ped = "+pNro;
        dbW.execSQL(XvSQL);
        dbW.close();
        Toast.makeText(context, pCadena, Toast.LENGTH_LONG).show();
    }

    /**
     * Removes every comma and leaves dots alone, so "1,234.50" becomes "1234.50". This fits only
     * text that uses the comma as the thousands separator.
     */
    public static String QuitarSeparadorMIL(String pCadena){
        return pCadena.replace(",","");
    }

    /**
     * Loads company parameters from the first par_emp row into vGlobal, then the currency symbol
     * for the COD_MON it has just loaded. CalculaTotal's tax rate comes from POR_IGV, which is set
     * here. The first four columns are read by position, so their order in the SELECT must be
     * kept. With no par_emp row, vGlobal keeps its earlier values, and the currency lookup uses
     * the earlier COD_MON.
     */
    public static void CargarParEmp(Context context) {
        ManejoDB ObjDB = new ManejoDB(context,  vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        SQLiteDatabase db = ObjDB.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT url_web,mon_ped,por_tigv,clc_tot,can_dec,pre_dec,nom_emp,ruc_emp FROM par_emp" , null);
        if (c.moveToFirst()) {
            vGlobal.URL_WEB = c.getString(0);
            vGlobal.COD_MON = c.getString(1);
            vGlobal.POR_IGV = c.getDouble(2);
            vGlobal.CLC_TOT = c.getInt(3);
            vGlobal.PRE_DEC = c.getInt(c.getColumnIndex("pre_dec"));
            vGlobal.CAN_DEC = c.getInt(c.getColumnIndex("can_dec"));
            vGlobal.NOM_EMP = c.getString(c.getColumnIndex("nom_emp"));
            vGlobal.RUC_EMP = c.getString(c.getColumnIndex("ruc_emp"));
        }
        c.close();

        Cursor c2 = db.rawQuery("SELECT abr_moneda FROM moneda WHERE cod_moneda = ?" , new String[]{String.valueOf(vGlobal.COD_MON)});
        if (c2.moveToFirst()) {
            // trim removes the padding spaces stored around the currency abbreviation.
            vGlobal.SIG_MON = c2.getString(0).trim();
        }
        c2.close();
        db.close();
    }

    /**
     * Returns the whole days from pDesde to pHasta, both in dd-MM-yyyy form: positive when pHasta
     * is later, negative when it is earlier, 0 when they are equal. A blank pDesde is replaced by
     * pHasta, which yields 0. Example: a pDesde five days before pHasta gives 5, and the two
     * swapped give −5.
     */
    public static  long DiasDiferencias(String pDesde, String pHasta ) {
        if (pDesde.toString().trim().isEmpty()) {  pDesde = pHasta; }   // Si la fecha esta vacia, se calcula con la de hoy
        long XvDiasReturn = 0;
        // SimpleDateFormat is lenient by default, so out-of-range fields roll over, for example
        // day 32 into the first day of the next month, instead of failing to parse.
        DateFormat FormatoFecha = new SimpleDateFormat("dd-MM-yyyy");
        FormatoFecha.setTimeZone(TimeZone.getTimeZone("UTC"));   // days of 24 h, with no summer-time change
        Date fDesde = null;
        Date fHasta = null;
        try {
            fDesde = FormatoFecha.parse ( pDesde );
            fHasta = FormatoFecha.parse ( pHasta );
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar  vDesde = Calendar.getInstance();
        Calendar  vHasta = Calendar.getInstance();
        vDesde.setTime(fDesde);
        vHasta.setTime(fHasta);
        long dif;
        dif = vHasta.getTimeInMillis() - vDesde.getTimeInMillis(); // Se procede con el calculo...
        XvDiasReturn = Math.abs(dif);
        // Both dates are midnight UTC, so the difference is an exact multiple of 86 400 000 ms and
        // the truncating conversion loses nothing. Example: 432 000 000 ms gives 5.
        XvDiasReturn = TimeUnit.DAYS.convert(XvDiasReturn, TimeUnit.MILLISECONDS);
        // Si la fecha desde es posterior a la fecha hasta, el resultado es negativo
        if(vDesde.getTimeInMillis() - vHasta.getTimeInMillis() > 0){ XvDiasReturn = XvDiasReturn * -1 ; }
        return XvDiasReturn;
    }

    /**
     * Fills the user fields of vGlobal from the first pistaAcceso row; the seller code COD_VEN
     * comes from the usuario column. It then looks up the seller name des_ven in vendedor using
     * that code. When a row is missing, the related vGlobal fields keep their earlier values.
     */
    public static void codVendedor(Context context) {
        ManejoDB ObjDB = new ManejoDB(context,  vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        SQLiteDatabase db = ObjDB.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT nombre, usuario, cod_usr, suc_usr FROM pistaAcceso", null   );
        if (c.moveToFirst()) {
            vGlobal.DES_USR = c.getString( c.getColumnIndex("nombre"));
            vGlobal.COD_VEN = c.getString( c.getColumnIndex("usuario"));
            vGlobal.COD_USR = c.getString( c.getColumnIndex("cod_usr"));
            vGlobal.SUC_USR = c.getString( c.getColumnIndex("suc_usr"));
        }
        c.close();

        Cursor c1 = db.rawQuery("SELECT des_ven FROM vendedor WHERE cod_ven = ?", new String[]{String.valueOf(vGlobal.COD_VEN)});
        if (c1.moveToFirst())  { vGlobal.DES_VEN = c1.getString( c1.getColumnIndex("des_ven") ); }
        c1.close();
        db.close();
    }

    /**
     * Copies nro_ped and tip_doc from the first pistaAcceso row into vGlobal.NRO_PED and TIP_DOC
     * as text; with no row, both keep their earlier values.
     */
    public static void ultDocumento(Context context) {
        ManejoDB ObjDB = new ManejoDB(context,  vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        SQLiteDatabase db = ObjDB.getReadableDatabase();
        // Se carga ultimo numero de documento
        Cursor cIdPed = db.rawQuery("SELECT nro_ped, tip_doc FROM pistaAcceso", null);
        if (cIdPed.moveToFirst()) {
            vGlobal.NRO_PED = cIdPed.getString(0);
            vGlobal.TIP_DOC = cIdPed.getString(1);
        }
        cIdPed.close();
        db.close();
    }

    /**
     * Closes or reopens order pNro after the user confirms. It reads cerrado and ped_num; a sent
     * order (ped_num ≠ 0) only gets an information dialog. Otherwise the confirmation asks to
     * close when cerrado is 0 and to reopen in any other case, and ACEPTAR calls CerrarPedidoSQL
     * with 1 or 0. pNro 0 does nothing. An id with no row reads both values as 0 and is offered
     * for closing.
     */
    public static void CerrarPedido(final Context context, final Integer pNro) {
        ManejoDB ObjDB = new ManejoDB(context, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        if (!pNro.equals(0)) {
            Integer Xvcarrado = 0;      Integer Xvped_num = 0;
            boolean XvProcesarCierre = true;
            String XvSQL =  " SELECT cerrado, ped_num  FROM pedidos " +
                    "  WHERE id_ped = " + pNro;
            SQLiteDatabase db = ObjDB.getReadableDatabase();
            Cursor cR = db.rawQuery(XvSQL, null);
            if (cR.moveToFirst()) {
                Xvcarrado = cR.getInt(0);
                Xvped_num = cR.getInt(1);
            }
            cR.close();
            db.close();

            final AlertDialog.Builder MsjBoxCierre   = new AlertDialog.Builder(context);
            MsjBoxCierre.setTitle("CIERRE / RE-ABRIR PEDIDO...");
            MsjBoxCierre.setCancelable(false);

            // An unsent order holds '' in ped_num, and getInt reads that as 0, so only a number
            // written back by SendPedido counts as sent here.
            if (!Xvped_num.equals(0)) {  // Ya se envio el pedido, ahora mostramos mensaje...
                XvProcesarCierre = false;
                MsjBoxCierre.setMessage("EL PEDIDO ("+pNro+") YA FUE ENVIADO");
                MsjBoxCierre.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                MsjBoxCierre.create().show();
            }

            if (XvProcesarCierre) {
                // The direction and the texts are fixed when the dialog is built, so the click
                // applies the state that was read before the dialog opened.
                final Integer XvValorCerrado; final String XvCadenaMSJ; final String XvCadenaToast;
                if (Xvcarrado.equals(0)) {
                    XvCadenaMSJ = "¿ESTA SEGURO QUE DESEA CERRAR EL PEDIDO (" + pNro + ")...?";
                    XvCadenaToast = "Pedido (" + pNro + ") CERRADO...";
                    XvValorCerrado = 1;
                } else {
                    XvCadenaMSJ = "¿ESTA SEGURO QUE DESEA ABRIR NUEVAMENTE EL PEDIDO (" + pNro + ")...?";
                    XvCadenaToast = "Pedido (" + pNro + ") ABIERTO...";
                    XvValorCerrado = 0;
                }
                MsjBoxCierre.setMessage(XvCadenaMSJ);
                // AlertDialog buttons dismiss the dialog on their own after onClick, so this
                // handler only has to write the new state.
                MsjBoxCierre.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which){
                        CerrarPedidoSQL(context, pNro, XvValorCerrado, XvCadenaToast);
                    } // public void onClick(DialogInterface dialog, int which)
                });
                MsjBoxCierre.setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                MsjBoxCierre.create().show();
            }
        }
    }

    /**
     * Sends unsent orders with the "PC" code: all of them when pNro is 0, otherwise just that one.
     * The JSON comes from JSONpedidos, and an empty result means nothing is sent and no message is
     * shown. get() is called right after execute(), so this method waits for the reply. Each
     * {docum, profit, fecha, tipo} entry in the reply's "documento" array writes fe_us_in, destino
     * and ped_num to the matching order, which marks it as sent. A summary SMS then goes to each
     * number listed in par_emp.temp_char1.
     */
    public static void SendPedido(Context context, Integer pNro) {
        ManejoDB ObjDB = new ManejoDB(context, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        EnviarJSON taskEnvio; String XvResult = ""; String  XvMsjTxt = "";
        String JSONResultado = JSONpedidos(context, pNro);
        if (!JSONResultado.isEmpty()) {
            try {
                taskEnvio = new EnviarJSON(context, JSONResultado, "PC");
                taskEnvio.execute();
                // If get() is interrupted or the task fails, XvResult stays "", and the
                // empty-reply branch below shows an empty error box.
                XvResult = taskEnvio.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            SQLiteDatabase db = ObjDB.getReadableDatabase();
            Cursor cCli = db.rawQuery("SELECT nombre FROM pistaAcceso", null);
            // The SMS text starts with the nombre field of the first pistaAcceso row.
            if ( cCli.moveToFirst()) { XvMsjTxt = cCli.getString(0)+" Envió "; }
            cCli.close();
            db.close();

            // Only a reply starting with "{" is parsed. An empty reply, any other text or a reply
            // without the expected fields is shown as is in the error box.
            if (!XvResult.isEmpty() && XvResult.substring(0, 1).equals("{")) {
                JSONArray m_jArry;
                db = ObjDB.getWritableDatabase();
                try {
                    m_jArry = new JSONObject(XvResult).getJSONArray("documento");    // paso el JSON temporal a la capa
                    // With two orders the text ends up as "<nombre> Envió (2) Pedido(s) -
                    // Cotiza:1501,1502,", keeping the trailing comma.
                    XvMsjTxt += "(" + String.valueOf(m_jArry.length()) + ") Pedido(s) - Cotiza:";
                    for (int i = 0; i < m_jArry.length(); i++) {
                        JSONObject json_data = m_jArry.getJSONObject(i);
                        Integer XvNroDocum = json_data.getInt("docum");
                        Integer XvNroProfit = json_data.getInt("profit");
                        String  XvFecha = json_data.getString("fecha");
                        String  XvTipo = json_data.getString("tipo");
                        XvMsjTxt += XvNroProfit+",";
                        // Once ped_num holds the server number, the order no longer matches
                        // ped_num = '' in JSONpedidos and is not sent again.
                        String XvSQL = "UPDATE pedidos SET fe_us_in = ?, destino = ?, ped_num = " + XvNroProfit + " WHERE id_ped = " + XvNroDocum;
                        db.execSQL(XvSQL, new Object[]{XvFecha, XvTipo});
                    }
                    //------ ENVIO DE MENSAJES
                    String XvNroCel1 = "";
                    Cursor XqParEmp = db.rawQuery("SELECT temp_char1 FROM par_emp", null);
                    if (XqParEmp.moveToFirst()) {  XvNroCel1 = XqParEmp.getString(0);  }
                    XqParEmp.close();
                    db.close();
                    if (!XvNroCel1.isEmpty()) {
                        // String.split drops trailing empty pieces, so "a;b;" sends two messages.
                        String[] XvNroItem = XvNroCel1.split(";");
                        for (String item : XvNroItem) {
                            SendMsj(context, XvMsjTxt, item);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    db.close();
                    MsjBox(context, "Error - Servidor...", XvResult);
                }
            } else {
                MsjBox(context, "Error - Servidor...", XvResult);
            }
        } // if (!JSONResultado.isEmpty()) {
    }

    /**
     * Checks one order before sending it: it must be closed (cerrado ≠ 0) and not yet sent
     * (ped_num 0). Both checks run, and each failure shows its own dialog, so an order that is
     * open and already sent gets two dialogs. When both checks pass, a confirmation dialog calls
     * SendPedido. pNro 0 skips the checks and the confirmation and hands every pending order
     * straight to SendPedido.
     */
    public static void EnviarPedido(final Context context, final Integer pNro) {
        ManejoDB ObjDB = new ManejoDB(context, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        boolean XvProcesar = true;
        if (!pNro.equals(0)) {
            Integer Xvcarrado = 0;    Integer Xvped_num   = 0;
            String XvSQL =  " SELECT cerrado, ped_num  FROM pedidos " +
                    "  WHERE id_ped = " + pNro;
            SQLiteDatabase db = ObjDB.getReadableDatabase();
            Cursor cR = db.rawQuery(XvSQL, null);
            if (cR.moveToFirst()) {
                Xvcarrado = cR.getInt(0);
                Xvped_num = cR.getInt(1);
            }
            cR.close();
            db.close();

            // create() takes a snapshot of the builder, so a later setMessage on the same builder
            // doesn't change a dialog that is already showing.
            final AlertDialog.Builder MsjError   = new AlertDialog.Builder(context);
            MsjError.setTitle("Enviar Pedido...");
            MsjError.setCancelable(false);

            if (Xvcarrado.equals(0)) {  // El pedido NO ESTA cerrado, mostramos mensaje de error
                XvProcesar = false;
                MsjError.setMessage("EL PEDIDO ("+pNro+") AUN NO SE ENCUENTRA CERRADO");
                MsjError.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                MsjError.create().show();
            } // fin if cerrado

            if (!Xvped_num.equals(0)) {  // Ya se envio el pedido, ahora mostramos mensaje...
                XvProcesar = false;
                MsjError.setMessage("EL PEDIDO ("+pNro+") YA FUE ENVIADO");
                MsjError.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                MsjError.create().show();
            }

            if (XvProcesar) { //Si es true es porque se cumple las condiciones para enviar el pedido
                MsjError.setMessage("¿ESTA SEGURO QUE DESEA ENVIAR EL PEDIDO ("+pNro+")?");
                MsjError.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SendPedido(context, pNro);
                        dialog.dismiss();
                    }
                });

                MsjError.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                MsjError.create().show();
            }
        } else {   // Si pNro = 0, quiere decir que se desea enviar todos los pedidos...
            SendPedido(context, pNro);
        }
    } // EnviarPedido

    /**
     * Sends every collection with nro_profit = 0 under the "C" code and waits for the reply
     * through get(). Each {cobro, profit, fecha} entry in the reply's "cobros" array writes
     * fe_us_in and nro_profit to the matching cobros row. A nonzero nro_profit then keeps that
     * collection out of later sends and blocks DelCobro. A reply that doesn't start with "{" is
     * shown in a non-cancelable AlertDialog.
     */
    public static void EnviarCobro(Context context,Integer pNro) {
        EnviarJSON taskEnvio;   String XvResult = "";
        String JSONResultado = JSONcobros(context, 0);
        if (!JSONResultado.isEmpty()) {
            try {
                taskEnvio = new EnviarJSON(context, JSONResultado, "C");
                taskEnvio.execute();
                XvResult = taskEnvio.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            // Only a reply starting with "{" is parsed; an empty reply skips the substring call
            // because of the short-circuit &&.
            if (!XvResult.isEmpty() && XvResult.substring(0, 1).equals("{")) {
                JSONArray m_jArry;
                ManejoDB ObjDB = new ManejoDB(context,  vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
                SQLiteDatabase db = ObjDB.getWritableDatabase();
                try {
                    m_jArry = new JSONObject(XvResult).getJSONArray("cobros");    // paso el JSON temporal a la capa

                    for (int i = 0; i < m_jArry.length(); i++) {
                        JSONObject json_data = m_jArry.getJSONObject(i);
                        Integer XvNroCobro = json_data.getInt("cobro");
                        Integer XvNroProfit = json_data.getInt("profit");
                        String  XvFecha = json_data.getString("fecha");
                        String XvSQL = "UPDATE cobros SET fe_us_in = ?, nro_profit = " + XvNroProfit + " WHERE cob_num = " + XvNroCobro;
                        db.execSQL(XvSQL, new Object[]{XvFecha});
                    }
                    db.close();
                } catch (JSONException e) {
                    e.printStackTrace();
                    db.close();
                    MsjBox(context, "Error - Servidor...", XvResult);
                }
            } else {
                final AlertDialog.Builder MsjErrorSrv   = new AlertDialog.Builder(context);
                MsjErrorSrv.setTitle("Error - Servidor...");
                MsjErrorSrv.setCancelable(false);
                MsjErrorSrv.setMessage(XvResult);
                MsjErrorSrv.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                MsjErrorSrv.create().show();
            }
        } // Fin !JSONResultado.isEmpty()
    }

    /**
     * Deletes collection pCobNum if it hasn't been synced, and gives back the balances it paid.
     * The join needs at least one reng_cob line; a collection without lines gives no rows, so
     * nothing is deleted and no message appears. When nro_profit ≠ 0, only a refusal toast is
     * shown. Otherwise each line adds its neto back to the saldo of its docum_cc document, and
     * then the rows are removed.
     */
    public static void DelCobro(Context context, Integer pCobNum) {
        ManejoDB ObjDB = new ManejoDB(context,  vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        SQLiteDatabase db = ObjDB.getReadableDatabase();
        SQLiteDatabase dbDel = ObjDB.getWritableDatabase();
        Integer  XvNroProfit = 0;
        String XvSql = "SELECT reng_cob.tp_doc_cob, reng_cob.doc_num, reng_cob.neto, reng_cob.tipo_orig, reng_cob.nro_orig, cobros.nro_profit FROM reng_cob " +
                " INNER JOIN cobros ON reng_cob.cob_num = cobros.cob_num " +
                " WHERE cobros.cob_num = " + pCobNum;
        Cursor cR = db.rawQuery(XvSql, null);
        if (cR.moveToFirst()) {
            // nro_profit comes from the cobros header, so it is the same on every joined row, and
            // reading it from the first row is enough.
            XvNroProfit = cR.getInt(5);  // POSICION DEL NUMERO PROFIT...
            if (XvNroProfit.equals(0)) {

                // DEJA COMO ESTABA EL SALDO DE LOS DOCUMENTOS ----
                do {
                    String XvTipoDocTmp = "";      Integer XvNroDocTmp    = 0;
                    // SI ES UNA RETENCION RIVA, SE USA EL COMPROBANTE DE ORIGEN
                    if (cR.getString(0).equals("RIVA")) { //  cR.getString(0) = tp_doc_cob
                        XvTipoDocTmp = cR.getString(3); // El tipo de comprobante de origen
                        XvNroDocTmp  = cR.getInt(4);    // El nro de comprobante de origen
                    } else {
                        XvTipoDocTmp = cR.getString(0);
                        XvNroDocTmp  = cR.getInt(1);
                    }

                    // Restituye al saldo del documento el monto cobrado
                    dbDel.execSQL("UPDATE docum_cc SET saldo=saldo+"+cR.getDouble(2)+" WHERE tipo_doc=? AND nro_doc="+XvNroDocTmp, new Object[]{String.valueOf(XvTipoDocTmp)} );
                } while (cR.moveToNext()); // REPETIR MIENTRAS HAYA MAS RESULTADO...

                // The tables are emptied from the children (reng_tip, reng_cob) up to the cobros
                // header.
                dbDel.execSQL("DELETE FROM reng_tip WHERE cob_num="+pCobNum );
                dbDel.execSQL("DELETE FROM reng_cob WHERE cob_num="+pCobNum );
                dbDel.execSQL("DELETE FROM cobros WHERE cob_num="+pCobNum );
                Toast.makeText(context, "EL COBRO: "+pCobNum+" YA FUE ELIMINADO", Toast.LENGTH_LONG).show();

            } else {  // Ya fue sincronizado con el servidor central (NO SE PERMITE ELIMINAR)
                Toast.makeText(context, "EL COBRO: "+pCobNum+" NO PUEDE SER ELIMINADO, YA FUE SINCRINIZADO CON EL SERVIDOR PRINCIPAL", Toast.LENGTH_LONG).show();
            }
        } // if (cR.moveToFirst()) {

        cR.close();
        dbDel.close();
        db.close();
    }

    /**
     * Deletes order pPedNum and its lines after confirmation, but only when it is neither sent nor
     * closed. Being sent is checked first, and the closed message needs XvProcesar still true, so
     * an order that is both gets only the "ya fue enviado" dialog. The connections opened at the
     * start are closed inside the ACEPTAR handler.
     */
    public static void DelPedido(final Context context, Integer pPedNum) {
        ManejoDB ObjDB = new ManejoDB(context,  vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);

        boolean XvProcesar = true;
        Integer XvCerrado = 0;
        Integer Xvped_num = 0;

        SQLiteDatabase db = ObjDB.getReadableDatabase();
        final SQLiteDatabase dbDel = ObjDB.getWritableDatabase();
        String XvSql = " SELECT cerrado, ped_num  FROM pedidos "+
                "  WHERE id_ped = "+pPedNum;
        Cursor cRPed = db.rawQuery(XvSql, null);
        if (cRPed.moveToFirst()){
            XvCerrado = cRPed.getInt(0);
            Xvped_num = cRPed.getInt(1);
        }
        cRPed.close();

        if (!Xvped_num.equals(0)) {  // Ya se envio el pedido, ahora mostramos mensaje...
            XvProcesar = false;
            AlertDialog.Builder MsjError   = new AlertDialog.Builder(context);
            MsjError.setTitle("Enviar Pedido...");
            MsjError.setCancelable(false);
            MsjError.setMessage("EL PEDIDO ("+pPedNum+") YA FUE ENVIADO");
            MsjError.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            MsjError.create().show();
        }

        if (!XvCerrado.equals(0)) {
            if (XvProcesar){    // SI PROCESA, ENTONCES MUESTRA MENSAJE DE QUE SE ENCUENTRA CERRADOP
                XvProcesar = false;
                AlertDialog.Builder MsjError   = new AlertDialog.Builder(context);
                MsjError.setTitle("Enviar Pedido...");
                MsjError.setCancelable(false);
                MsjError.setMessage("EL PEDIDO ("+pPedNum+") SE ENCUENTRA CERRADO");
                MsjError.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                MsjError.create().show();
            }
        }
        if (XvProcesar){ // EL ULTIMO PROCESO PARA EL SHOW DEL MENSAJE...
            AlertDialog.Builder builderDel   = new AlertDialog.Builder(context);
            builderDel.setTitle("Eliminar...");
            builderDel.setMessage("¿ESTA SEGURO QUE DESEA ELIMINAR EL DOCUMENTO...?");
            builderDel.setNegativeButton("Cancelar",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            builderDel.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The lines are deleted before the header row in pedidos.
                    dbDel.execSQL("DELETE FROM reng_ped WHERE id_ped="+String.valueOf(pPedNum) );
                    dbDel.execSQL("DELETE FROM pedidos WHERE id_ped="+String.valueOf(pPedNum) );
                    dbDel.close();
                    db.close();
                    Toast.makeText(context,"EL DOCUMENTO ("+String.valueOf(pPedNum)+") FUE ELIMINADO CORRECTAMENTE", Toast.LENGTH_LONG).show();
                }
            });
            builderDel.create().show();
        }
    }

    /**
     * Builds a JSON array text for inventory count pNroDocum: the m_invent header fields plus its
     * d_invent rows under "renglon". The result is "" when no header matches. If the header query
     * throws, the error goes to MsjBox, OpcEnviar stays true, and the array built so far, for
     * example "[]", is returned.
     */
    public static String JSONInv(Context context, Integer pNroDocum) {
        String XvResultado = ""; JSONArray resultSet = new JSONArray(); boolean OpcEnviar  = true;
        Cursor cR;      ManejoDB ObjDB = new ManejoDB(context,  vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        String XvSQL = "SELECT A.id_inv, A.num_inv, A.cdg_loc, A.fec_inv, A.cdg_area FROM m_invent AS A WHERE A.id_inv = "+pNroDocum;
        SQLiteDatabase db = ObjDB.getReadableDatabase();
        try {
            cR = db.rawQuery(XvSQL, null);
            if (cR.moveToFirst()) {
                do {
                    JSONObject rowObject = new JSONObject(); // fila que contiene el resultado del objeto JSONObject
                    rowObject.put("id_inv"  , cR.getInt(0));
                    rowObject.put("num_inv" , cR.getString(1));
                    rowObject.put("cdg_loc" , cR.getString(2));
                    rowObject.put("fec_inv" , cR.getString(3));
                    rowObject.put("cdg_area", cR.getString(4));

                    JSONArray resultSetDocum = new JSONArray();
                    XvSQL = "SELECT B.cdg_prod, B.inv_act FROM d_invent AS B "+
                            "WHERE B.id_inv = " + cR.getInt(0);
                    try{
                        Cursor cRDocum = db.rawQuery(XvSQL, null);
                        if (cRDocum.moveToFirst()) {
                            do {  // se crea el otro recordset del JSONObjet que contiene la otra tabla
                                JSONObject rowObjectDocum = new JSONObject(); // fila que contiene el resultado del objeto JSONObject
                                rowObjectDocum.put("cdg_prod", cRDocum.getString(0));
                                rowObjectDocum.put("inv_act" , cRDocum.getDouble(1));
                                resultSetDocum.put(rowObjectDocum);
                            } while ( cRDocum.moveToNext());
                        }
                        cRDocum.close();
                    }catch (Exception e) {
                        MsjBox(context, "JSON d_invent - Error:",  e.getMessage());
                    }
                    rowObject.put("renglon", resultSetDocum);
                    resultSet.put(rowObject);
                } while ( cR.moveToNext());
            }else { OpcEnviar = false;  }
            cR.close();
        } catch (Exception e) {
            MsjBox(context, "JSON m_invent - Error:",  e.getMessage());
        }
        db.close();
        if (OpcEnviar) { XvResultado = resultSet.toString(); }
        return XvResultado;
    }

    /**
     * Builds the JSON text for unsent orders (ped_num = ''), either all of them or the single id
     * when pNroDocum ≠ 0, sorted by client. Header amounts become text with at most two decimals,
     * and each order carries its reng_ped rows under "renglon". The result is "" when no order
     * matches.
     */
    public static String JSONpedidos(Context context, Integer pNroDocum) {
        // The pattern uses no grouping, allows at most two decimals, drops trailing zeros and
        // rounds half-even. So 171.0 becomes "171", 252.702 becomes "252.7" and 0.125 becomes
        // "0.12". The separator follows the default locale, and the replace calls below turn a
        // comma into a dot.
        DecimalFormat   formatoNumerico = new DecimalFormat("############.##");
        String XvResultado = ""; JSONArray resultSet = new JSONArray(); boolean OpcEnviar = true;
        Cursor cR;      ManejoDB ObjDB = new ManejoDB(context,  vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        // The self-join finds the ped_num of the order named in ped_orig. The CASE turns a missing
        // origin into '' rather than NULL, because org.json's put drops a key whose value is null.
        String XvSQL =  " SELECT A.id_ped, A.co_cli, A.co_ven, A.fec_emis, A.tot_bruto, A.iva, " +          // 0,1,2,3,4,5
                " A.tot_neto, A.comentarios, A.cod_usr, A.cdg_cpag, A.tip_doc, " +  // 6,7,8,9,10
                " CASE WHEN B.ped_num IS NULL THEN '' ELSE B.ped_num END AS ped_num, " + // 11
                " A.cdg_tdoc, A.suc_usr, A.desc_glob " + // 12,13,14
                "  FROM pedidos AS A " +
                " LEFT JOIN pedidos AS B ON A.ped_orig = B.id_ped " +
                " WHERE A.ped_num = '' "; // ped_num es el codigo que manda Profit cuando se tiene el pedido(11)
        if (!pNroDocum.equals(0)) { XvSQL+=" AND A.id_ped =  "+pNroDocum; }
        XvSQL += " ORDER BY A.co_cli ";
        SQLiteDatabase db = ObjDB.getReadableDatabase();
        try {
            cR = db.rawQuery(XvSQL, null);
            if (cR.moveToFirst()) {
                do {
                    JSONObject rowObject = new JSONObject(); // fila que contiene el resultado del objeto JSONObject
                    rowObject.put("id_ped", cR.getInt(0));
                    rowObject.put("co_cli", cR.getString(1));
                    rowObject.put("co_ven", cR.getString(2));
                    rowObject.put("fec_emis", cR.getString(3));
                    rowObject.put("comentarios", cR.getString(7));
                    rowObject.put("cod_usr", cR.getString(8));
                    rowObject.put("cdg_cpag", cR.getString(9));
                    rowObject.put("tip_doc", cR.getString(10));
                    rowObject.put("ped_num", cR.getString(11));
                    rowObject.put("cdg_tdoc", cR.getString(12));
                    rowObject.put("suc_usr", cR.getString(13));

                    //  IMPORTES
                    String XvDiferenCHAR = formatoNumerico.format ( cR.getDouble ( cR.getColumnIndex("desc_glob") ) ); // Descuento por Porcentaje General
                    // The global discount percentage is sent under the key por_tdct.
                    XvDiferenCHAR = XvDiferenCHAR.replace(",", "."); rowObject.put("por_tdct", XvDiferenCHAR);

                    XvDiferenCHAR = formatoNumerico.format ( cR.getDouble ( cR.getColumnIndex("tot_bruto") ) ); // tot_bruto
                    XvDiferenCHAR = XvDiferenCHAR.replace(",", "."); rowObject.put("tot_bruto", XvDiferenCHAR);

                    XvDiferenCHAR = formatoNumerico.format(cR.getDouble(5));  // iva
                    XvDiferenCHAR = XvDiferenCHAR.replace(",", "."); rowObject.put("iva", XvDiferenCHAR);

                    XvDiferenCHAR = formatoNumerico.format(cR.getDouble(6));  // Tot_Neto
                    XvDiferenCHAR = XvDiferenCHAR.replace(",", "."); rowObject.put("tot_neto", XvDiferenCHAR);

                    JSONArray resultSetDocum = new JSONArray();
                    XvSQL = "SELECT reng_ped.co_art, reng_ped.total_art, reng_ped.prec_vta, "+
                            "reng_ped.reng_neto, reng_ped.dct_pprd, reng_ped.porc_desc  " +
                            "FROM reng_ped " +
                            " WHERE reng_ped.id_ped = " + cR.getInt(0);
                    try{
                        Cursor cRDocum = db.rawQuery(XvSQL, null); // Creamos el otro cursor para el recorset dentro
                        if (cRDocum.moveToFirst()) {
                            do {  // se crea el otro recordset del JSONObjet que contiene la otra tabla
                                JSONObject rowObjectDocum = new JSONObject(); // fila que contiene el resultado del objeto JSONObject
                                rowObjectDocum.put("co_art", cRDocum.getString(0));
                                // Quantity and price go out as raw doubles, unlike reng_neto,
                                // which is rounded to text.
                                rowObjectDocum.put("total_art" , cRDocum.getDouble(1));
                                rowObjectDocum.put("prec_vta", cRDocum.getDouble(2));
                                XvDiferenCHAR = formatoNumerico.format(cRDocum.getDouble(3));  // Total Neto (dejando decimales correctos)
                                XvDiferenCHAR = XvDiferenCHAR.replace(",", "."); rowObjectDocum.put("reng_neto", XvDiferenCHAR);
                                // String.valueOf leaves the discounts unrounded, so 10 becomes
                                // "10.0"; porc_desc is sent under the key dct_fic.
                                XvDiferenCHAR = String.valueOf ( cRDocum.getDouble( cRDocum.getColumnIndex("dct_pprd"))); rowObjectDocum.put("dct_pprd", XvDiferenCHAR);
                                XvDiferenCHAR = String.valueOf ( cRDocum.getDouble( cRDocum.getColumnIndex("porc_desc"))); rowObjectDocum.put("dct_fic", XvDiferenCHAR);

                                resultSetDocum.put(rowObjectDocum);
                            } while ( cRDocum.moveToNext());
                        }
                        cRDocum.close();
                    }catch (Exception e) {
                        MsjBox(context, "JSON reng_ped - Error:",  e.getMessage());
                    }
                    rowObject.put("renglon", resultSetDocum);
                    resultSet.put(rowObject);
                } while ( cR.moveToNext());
            }else { OpcEnviar = false;  }
            cR.close();
        } catch (Exception e) {
            MsjBox(context, "JSON pedidos - Error:",  e.getMessage());
        }
        db.close();
        if (OpcEnviar) { XvResultado = resultSet.toString(); }
        return XvResultado;
    }

    /**
     * Builds the JSON text for collections with nro_profit = 0, either all of them or one, with
     * reng_cob rows under "docum" and reng_tip rows under "formapago". A spinner ProgressDialog is
     * shown while this runs. Errors are reported with toasts, and the method returns "" when no
     * collection matches.
     */
    public static String JSONcobros(Context context, Integer pNroDocum) {
        Cursor cR; ManejoDB ObjDB = new ManejoDB(context,  vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        String XvResultado = ""; JSONArray resultSet = new JSONArray(); boolean OpcEnviar  = true;

        ProgressDialog WaitWindJSON = new ProgressDialog(context);
        WaitWindJSON.setMessage("Consultando Datos...");
        WaitWindJSON.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        WaitWindJSON.setIndeterminate(true);
        WaitWindJSON.setCancelable(false);
        WaitWindJSON.show();

        String XvSQL =  "SELECT A.cob_num, A.fec_cob, A.co_cli, A.co_ven, A.monto " +
                "FROM cobros AS A " +
                "WHERE A.nro_profit = 0 ";
        // pNroDocum 0 means every pending collection.
        if (!pNroDocum.equals(0)) { XvSQL+=" AND A.cob_num =  "+pNroDocum; }
        XvSQL += " ORDER BY A.co_cli ";
        SQLiteDatabase db = ObjDB.getReadableDatabase();
        try {
            cR = db.rawQuery(XvSQL, null);
            if (cR.moveToFirst()) {
                do {
                    JSONObject rowObject = new JSONObject();
                    rowObject.put("cob_num" , cR.getInt(0));
                    rowObject.put("fec_cob" , cR.getString(1));
                    rowObject.put("co_cli"  , cR.getString(2));
                    rowObject.put("co_ven"  , cR.getString(3));
                    rowObject.put("monto"   , cR.getDouble(4));
                    JSONArray resultSetDocum = new JSONArray();     // creando recordset del objeto JSON
                    XvSQL = "SELECT reng_cob.tp_doc_cob, reng_cob.doc_num, " +
                            " reng_cob.nro_comp, reng_cob.neto, reng_cob.tipo_orig, reng_cob.nro_orig  " +
                            "FROM reng_cob " +
                            " WHERE reng_cob.cob_num = " + cR.getInt(0);
                    try{
                        Cursor cRDocum = db.rawQuery(XvSQL, null); // Creamos el otro cursor para el recorset dentro
                        if (cRDocum.moveToFirst()) {
                            do {
                                JSONObject rowObjectDocum = new JSONObject(); // fila que contiene el resultado del objeto JSONObject
                                rowObjectDocum.put("tp_doc_cob" , cRDocum.getString(0));
                                rowObjectDocum.put("doc_num" , cRDocum.getInt(1));
                                rowObjectDocum.put("nro_comp" , cRDocum.getString(2));
                                rowObjectDocum.put("neto" , cRDocum.getDouble(3));
                                rowObjectDocum.put("tipo_orig" , cRDocum.getString(4));
                                rowObjectDocum.put("nro_orig" , cRDocum.getInt(5));
                                resultSetDocum.put(rowObjectDocum);
                            } while ( cRDocum.moveToNext());
                        }    cRDocum.close();
                    }catch (Exception e) {
                        Toast.makeText(context, "JSON Cobros (docum) - Error:"+ e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    rowObject.put("docum", resultSetDocum);

                    // OTRO RECORSET = QUE SE LE AGREGARA AL JSON ORIGINAL ---> reng_tip
                    JSONArray rengTipJSON = new JSONArray();     // creando recordset del objeto JSON
                    XvSQL = "SELECT reng_tip.tip_cob, reng_tip.num_doc, " + // 0,1
                            "reng_tip.cod_caja, reng_tip.cod_cta, reng_tip.mont_doc, reng_tip.nro_depo  " + //  2,3,4,5
                            "FROM reng_tip " +
                            "WHERE reng_tip.cob_num = " + cR.getInt(0);
                    try{
                        Cursor cRFormaPag = db.rawQuery(XvSQL, null);       // Creamos el otro cursor para el recorset dentro
                        if (cRFormaPag.moveToFirst()) {
                            do {
                                JSONObject rowObjectFP = new JSONObject(); // fila que contiene el resultado del objeto JSONObject
                                rowObjectFP.put("tip_cob"   , cRFormaPag.getString(0)); // tipo de pago
                                rowObjectFP.put("num_doc"   , cRFormaPag.getString(1));
                                rowObjectFP.put("cod_caja"  , cRFormaPag.getString(2));
                                rowObjectFP.put("cod_cta"   , cRFormaPag.getString(3));
                                rowObjectFP.put("mont_doc"  , cRFormaPag.getDouble(4));
                                rowObjectFP.put("nro_depo"  , cRFormaPag.getString(5));
                                rengTipJSON.put(rowObjectFP);
                            } while ( cRFormaPag.moveToNext());

                        } else { // GENERANDO LOS CAMPOS DE RENG_TIP COMO VACIO PARA SABER DETERMINAR LUEGO EN EL SERVIDOR
                            JSONObject rowObjectFP = new JSONObject(); // fila que contiene el resultado del objeto JSONObject
                            rowObjectFP.put("tip_cob"   , "");          rowObjectFP.put("num_doc"   , "");
                            rowObjectFP.put("cod_caja"  , "");          rowObjectFP.put("cod_cta"   , "");
                            rowObjectFP.put("mont_doc"  , 0.00);        rowObjectFP.put("nro_depo"  , "");
                            rengTipJSON.put(rowObjectFP);
                        }
                        cRFormaPag.close();
                    }catch (Exception e) {
                        Toast.makeText(context, "JSON Cobros (FormaPago) - Error:"+ e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    rowObject.put("formapago", rengTipJSON);
                    resultSet.put(rowObject);
                } while ( cR.moveToNext());
            }else { OpcEnviar = false;  }
            cR.close();
        } catch (Exception e) {
            Toast.makeText(context, "JSON Cobros (cabecera) - Error:"+ e.getMessage(), Toast.LENGTH_LONG).show();
        }
        db.close();
        if (OpcEnviar) { XvResultado = resultSet.toString(); }
        // Every query error is caught above, so the spinner is dismissed before any return.
        WaitWindJSON.dismiss();
        return XvResultado;
    }

}
