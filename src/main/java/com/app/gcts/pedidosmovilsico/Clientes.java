/*
 * A form for creating or editing one customer, kept in a local SQLite table named clientes and
 * sent to a server. When the activity starts with a non-empty vGlobal.COD_CLI, that row is loaded
 * into the form. The RUC button downloads a lookup into a private file and fills the name and
 * address from it. The GPS button registers a location listener whose first result is
 * reverse-geocoded into coordinates and an address. The send menu item packs the form into a
 * one-element JSON array for EnviarJSON. The server's answer then decides whether the local row is
 * inserted or updated, and the screen closes after a successful write.
 */
package com.app.gcts.pedidosmovilsico;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form values are copied into fields when sending, and the asynchronous callbacks read them
 * later, so these fields are shared between the UI thread and the response handlers.
 */
public class Clientes extends AppCompatActivity {

    /**
     * Kept as a field because onStart sets the subtitle each time the screen becomes visible;
     * onCreate always assigns it first.
     */
    ActionBar actionBar;

    //DECLARACION DE OBJETOS MANEJO DE BASE DE DATOS
    private ManejoDB ObjDB;
    // INSTANCIA DE LA CLASE ACCESO BD
    private SQLiteDatabase db;

    private ImageView btnRUC, btnGPS;
    private Switch swt_cli;
    private EditText txtCodCliCli, txtRuc, txtRazonSocial, txtContacto, txtDireccion, txtGPS, txtTelefono, txtEmaCli;
    /**
     * Trimmed copies taken by SendClientes; the response callback builds its SQL from these, so
     * the local row reflects the form as it was when sent, not when the answer arrives.
     */
    private String XvtxtCodCliCli, XvtxtRazonSocial, XvtxtRuc, XvtxtContacto, XvtxtDireccion, XvtxtTelefono, XvtxtEmaCli, XvtxtGPS;
    /**
     * 1 when the switch is checked, otherwise 0, the same encoding CargarDatos reads from the
     * activo column.
     */
    private Integer Xvswt_cli;

    // Globals
    private  LocationManager locationManager;
    /**
     * Held so a new GPS press, onDestroy and BuscarDir can all unregister the same listener.
     */
    private  LocationListener locationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clientes);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        btnGPS = (ImageView) findViewById(R.id.btnGPS);
        btnRUC = (ImageView) findViewById(R.id.btnRUC);

        swt_cli = (Switch) findViewById(R.id.swt_cli);

        txtGPS = (EditText) findViewById(R.id.txtGPS);
        txtRuc = (EditText) findViewById(R.id.txtRuc);
        txtCodCliCli = (EditText) findViewById(R.id.txtCodCliCli);
        txtRazonSocial = (EditText) findViewById(R.id.txtRazonSocial);
        txtContacto = (EditText) findViewById(R.id.txtContacto);
        txtDireccion = (EditText) findViewById(R.id.txtDireccion);
        txtTelefono = (EditText) findViewById(R.id.txtTelefono);
        txtEmaCli = (EditText) findViewById(R.id.txtEmaCli);

        // Typed letters are turned to upper case as they are entered, matching the upper-cased
        // geocoded address written into txtDireccion.
        txtRazonSocial.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        txtContacto.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        txtDireccion.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // Read-only: filled from the stored row or from the code the server returns after an
        // insert; it is sent as ruc_cli and used as the WHERE key of an update, so an empty value
        // marks a new customer.
        txtCodCliCli.setEnabled(false);

        btnRUC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty RUC no task starts and no progress dialog appears.
                if(txtRuc.getText().toString().trim().isEmpty()){
                    return;
                }else{
                    // The trimmed RUC is captured at press time; each press starts a separate
                    // lookup task.
                    BuscarRUC XvBuscarRUC = new BuscarRUC(txtRuc.getText().toString().trim());
                    XvBuscarRUC.execute();
                }
            }
        });

        btnGPS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Obtenemos una referencia al LocationManager
                locationManager =
                        (LocationManager)getSystemService(Context.LOCATION_SERVICE);
                // Removes a listener left from an earlier press so repeated presses do not keep
                // several listeners active, each starting its own geocoding task.
                if (locationListener != null) locationManager.removeUpdates(locationListener);

                //Nos registramos para recibir actualizaciones de la posición
                locationListener = new LocationListener() {
                    // With a minimum time and distance of 0, several fixes may arrive before the
                    // first BuscarDir finishes and removes the listener, and each one starts
                    // another task.
                    public void onLocationChanged(Location location) {
                        //Buscamos la Dirección a través del GPS
                        BuscarDir XvBuscarGPS = new BuscarDir(location);
                        XvBuscarGPS.execute();
                    }

                    public void onProviderDisabled(String provider){}
                    public void onProviderEnabled(String provider){}
                    public void onStatusChanged(String provider, int status, Bundle extras){}

                };

                // Without the permission the listener is created but never registered, so pressing
                // the button has no visible effect.
                if (ContextCompat.checkSelfPermission(Clientes.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                }

            }
        });

        // Asked only once at creation, with request code 1, and only when access is denied and no
        // rationale is due; if a rationale is due nothing is requested here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_DENIED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        1);
            }
        }

        //INICIALIZAR OBJETOS DE MANEJO DE BASE DE DATOS
        ObjDB = new ManejoDB(this, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);

        // OBTENER MENU
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        // Shows the up arrow; its selection has no case in onOptionsItemSelected and goes to the
        // default branch.
        actionBar.setDisplayHomeAsUpEnabled(true);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Company parameters and the vendor code are reloaded on every start, before the subtitle
        // reads vGlobal.DES_USR.
        Utileria.CargarParEmp(this);

        //Obtenemos el código del Vendedor
        Utileria.codVendedor(this);
        actionBar.setSubtitle(vGlobal.DES_USR);

        //Cargar DATOS según COD_CLI
        if (!vGlobal.COD_CLI.isEmpty()) {
            // Runs on every return to the foreground, so the stored row overwrites any unsent
            // edits; with an empty code the form stays blank for a new customer.
            CargarDatos();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // locationManager is assigned in the same click handler as the listener, so a non-null
        // listener means the manager is set too.
        if (locationListener != null) locationManager.removeUpdates(locationListener);
    }

    /**
     * Reads the row whose co_cli equals vGlobal.COD_CLI; the column indexes 0 to 7 follow the
     * SELECT order, so changing the column list means changing each getString index. If no row
     * matches, the form is left unchanged.
     */
    private void CargarDatos() {

        String XvSQL = "";

        // ABRIR BASE DE DATOS
        db = ObjDB.getReadableDatabase();

        XvSQL = "SELECT co_cli, cli_des, dir_cli, rif, tel_cli, activo, email, rep_cli FROM clientes WHERE co_cli = ?";
        //Ejecutamos en el SQLite
        Cursor XcCli = db.rawQuery(XvSQL, new String[]{vGlobal.COD_CLI});

        //Nos aseguramos de que existe al menos un registro
        if (XcCli.moveToFirst()) {
            txtCodCliCli.setText(XcCli.getString(0));
            txtRazonSocial.setText(XcCli.getString(1));
            txtDireccion.setText(XcCli.getString(2));
            txtRuc.setText(XcCli.getString(3));
            txtTelefono.setText(XcCli.getString(4));
            // Only an activo value of 0 clears the switch; any other value, such as 1 or 2, checks
            // it.
            if (XcCli.getInt(5) == 0) {
                swt_cli.setChecked(false);
            } else {
                swt_cli.setChecked(true);
            }
            txtEmaCli.setText(XcCli.getString(6));
            txtContacto.setText(XcCli.getString(7));
        }
        // The cursor is closed before the database it reads from.
        XcCli.close();

        // CERRAR BASE DE DATOS
        db.close();

    }

    //**** MANEJOS DE MENÚS *********
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.m_clientes, menu);
        return  super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            //m_enviar
            case R.id.m_enviar:
                // Only a permission level of exactly 2 for module "CLI" allows sending; every
                // other value shows the access message instead.
                if (Utileria.permisoUser2(this, vGlobal.COD_USR, "CLI")==2) {
                    SendClientes();
                }else{
                    Utileria.MsjBox(this, "Permisos de Usuario", "SU NIVEL DE ACCESO NO LE PERMITE ACTUALIZAR EL REGISTRO");
                }
                // Returning true marks the item as handled, so it is not passed on.
                return  true;

            default:
                return  super.onOptionsItemSelected(item);
        }
    }

    //OnClick ENVIAR CLIENTES
    public void SendClientes(){
        // *** VALIDACIONES PREVIAS ****
        //Validación de RAZON SOCIAL
        if(txtRazonSocial.getText().toString().trim().isEmpty()){
            // Razón Social and Dirección are the only required fields; the others may be sent
            // empty.
            Utileria.MsjBox(this, "Error...", "El campo Razón Social es Obligatorio.");
            return;
        }

        //Validación de DIRECCIÓN
        if(txtDireccion.getText().toString().trim().isEmpty()){
            Utileria.MsjBox(this, "Error...", "El campo Dirección es Obligatorio.");
            return;
        }
        // ** PASÓ LAS VALIDACIONES *****
        XvtxtCodCliCli = txtCodCliCli.getText().toString().trim();
        XvtxtRuc = txtRuc.getText().toString().trim();
        XvtxtRazonSocial = txtRazonSocial.getText().toString().trim();
        XvtxtDireccion = txtDireccion.getText().toString().trim();
        XvtxtTelefono = txtTelefono.getText().toString().trim();
        XvtxtContacto = txtContacto.getText().toString().trim();
        XvtxtEmaCli = txtEmaCli.getText().toString().trim();
        XvtxtGPS = txtGPS.getText().toString().trim();

        //Obtener valor del switch
        Xvswt_cli = 0;
        if (swt_cli.isChecked()) Xvswt_cli = 1;

        // CREAR JSON CLIENTES
        String XvResult = "";
        JSONArray resultSet    = new JSONArray();
        try
        {
            JSONObject rowObject = new JSONObject();
            // The read-only code field travels under ruc_cli and the RUC text under cdg_alt, so
            // the JSON keys do not share names with the form fields.
            rowObject.put("ruc_cli", XvtxtCodCliCli);
            rowObject.put("cdg_alt", XvtxtRuc);
            rowObject.put("des_cli", XvtxtRazonSocial);
            rowObject.put("dir_cli", XvtxtDireccion);
            rowObject.put("tel_cli", XvtxtTelefono);
            rowObject.put("rep_cli", XvtxtContacto);
            rowObject.put("ema_cli", XvtxtEmaCli);
            rowObject.put("gps_cli", XvtxtGPS);
            rowObject.put("swt_cli", Xvswt_cli);
            // The vendor code comes from vGlobal.COD_VEN, which Utileria.codVendedor sets in
            // onStart.
            rowObject.put("cdg_vend", vGlobal.COD_VEN);

            resultSet.put(rowObject);

        }
        catch (Exception e)
        {
            Utileria.MsjBox(this, "JSON Clientes - Error:", e.getMessage());
        }
        // For a new customer the result looks like
        // [{"ruc_cli":"","cdg_alt":"...","des_cli":"TIENDA
        // SOL",...,"swt_cli":1,"cdg_vend":"..."}].
        XvResult = resultSet.toString();

        //El resultado se procesa al terminar el envío, sin detener la pantalla
        EnviarJSON taskEnvio = new EnviarJSON(this,XvResult, "CLI") {
            @Override
            protected void onPostExecute(String XvResult2) {
                super.onPostExecute(XvResult2);

                // Only text starting with "{" is parsed; anything else, including an empty answer
                // or a server error page, is shown as is.
                if (!XvResult2.isEmpty() && XvResult2.substring(0, 1).equals("{")) {
                    try {

                        //Obtener array Clientes
                        JSONObject m_jObj = new JSONObject(XvResult2);
                        // Expects a "clientes" array in which each entry carries opc, ruc_cli and
                        // cdg_lprc.
                        JSONArray m_jArry = m_jObj.getJSONArray("clientes");

                        //Abrir Base de Datos
                        db = ObjDB.getWritableDatabase();

                        String XvCodCli, XvSQL, XvOpc, XvCdgLprc;
                        Object[] XvArgs;
                        for (int i = 0; i < m_jArry.length(); i++) {
                            JSONObject json_data = m_jArry.getJSONObject(i);
                            XvOpc = json_data.getString("opc");
                            XvCodCli = json_data.getString("ruc_cli");
                            XvCdgLprc = json_data.getString("cdg_lprc");

                            // "E" means the RUC already exists; the callback returns at once and
                            // nothing is written for this or any later entry.
                            if(XvOpc.equals("E")){
                                Utileria.MsjBox(Clientes.this, "Registro de Clientes...", "El RUC ya existe.");
                                return;
                            }

                            XvSQL = "";
                            XvArgs = null;
                            // An insert uses the code the server assigned (ruc_cli) and its price
                            // list cdg_lprc, neither of which the form holds.
                            if (XvOpc.equals("I")) {
                                XvSQL = "INSERT INTO clientes (co_cli, cli_des, rif, co_ven, email, tel_cli," +
                                        "rep_cli,dir_cli,activo,cdg_lprc) VALUES(?,?,?,?,?,?,?,?,?,?)";
                                XvArgs = new Object[]{XvCodCli, XvtxtRazonSocial, XvtxtRuc, vGlobal.COD_VEN,
                                        XvtxtEmaCli, XvtxtTelefono, XvtxtContacto, XvtxtDireccion,
                                        Xvswt_cli, XvCdgLprc};
                            }

                            // An update is keyed by the code field's text, not by the returned
                            // ruc_cli, and leaves cdg_lprc unchanged.
                            if (XvOpc.equals("U")) {
                                XvSQL = "UPDATE clientes SET cli_des = ?," +
                                        "rif = ?, tel_cli = ?," +
                                        "email = ?, rep_cli = ?," +
                                        "dir_cli = ?," +
                                        "activo = ? WHERE co_cli = ?";
                                XvArgs = new Object[]{XvtxtRazonSocial, XvtxtRuc, XvtxtTelefono, XvtxtEmaCli,
                                        XvtxtContacto, XvtxtDireccion, Xvswt_cli, XvtxtCodCliCli};

                            }

                            if (!XvSQL.isEmpty()) {
                                db.execSQL(XvSQL, XvArgs);
                                if (XvOpc.equals("I")) {
                                    // After an insert the new code is shown in the read-only
                                    // field.
                                    txtCodCliCli.setText(XvCodCli);
                                    Toast.makeText(Clientes.this, "Cliente Registrado - Código: " +
                                            XvCodCli, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(Clientes.this, "Cliente Actualizado...",
                                            Toast.LENGTH_LONG).show();
                                }

                                //Retornar
                                onBackPressed();

                            } else {
                                Utileria.MsjBox(Clientes.this, "Registro de Clientes...", "Cód Cliente:"+XvCodCli+" - Opc:"+XvOpc);
                            }

                        }

                        //Cerrar la Base de Datos
                        db.close();

                    } catch (JSONException e) {
                        // A malformed response is only printed to the log; the user sees no
                        // message.
                        e.printStackTrace();
                    }
                }else{
                    Utileria.MsjBox(Clientes.this, "Error en Servidor...", XvResult2);
                }
            }
        };
        taskEnvio.execute();

    }

    //HilO BUSCADOR R.U.C.
    private class BuscarRUC extends AsyncTask<String, String, String> {
        /**
         * Spinner shown from onPreExecute until onPostExecute, blocking the form during the
         * lookup.
         */
        ProgressDialog WaitWindSend;
        private String pRuc, XvDireccion, XvRazonSocial;

        public BuscarRUC(String pRuc) {
            this.pRuc = pRuc;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            WaitWindSend = new ProgressDialog(Clientes.this);
            WaitWindSend.setMessage("Consultando R.U.C.");
            WaitWindSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            WaitWindSend.setIndeterminate(true);
            WaitWindSend.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed before parsing so an error box from LeerJSON is not shown
            // behind it.
            WaitWindSend.dismiss();
            //LEER JSON (en el hilo principal: un error se muestra en un MsjBox)
            LeerJSON(s);
            txtRazonSocial.setText(XvRazonSocial);
            txtDireccion.setText(XvDireccion);
        }

        @Override
        protected String doInBackground(String... params) {

        //Descarga de Archivo (sin respuesta nueva no queda archivo que leer)
            deleteFile("fdescar");
            HttpURLConnection urlConnection = null;
            try {
                // The path starts with "/", so it replaces any path of the base URL and keeps only
                // its scheme, host and port; the RUC is URL-encoded so spaces or symbols cannot
                // break the query.
                URL MiUrl = new URL(new URL(vGlobal.URL_WEB), "/cruc/?nruc="+URLEncoder.encode(pRuc, "UTF-8"));
                urlConnection = (HttpURLConnection) MiUrl.openConnection();
                urlConnection.connect();

                // Only an HTTP 200 answer is saved; any other code leaves no file.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream entrada2 = urlConnection.getInputStream();
                         FileOutputStream stream = openFileOutput("fdescar", Clientes.this.MODE_PRIVATE)) {

                        // A read may return fewer bytes than the 6 KB buffer holds; only that many
                        // are written, and the loop ends when read returns -1.
                        int bufferSize = 6 * 1024;
                        byte[] buffer = new byte[bufferSize];
                        int bytesAEscribir;
                        int XvVueltas = 1;

                        while ((bytesAEscribir = entrada2.read(buffer)) > 0) {
                            publishProgress("Buscando R.U.C. - (" + String.valueOf(XvVueltas) + ")");
                            stream.write(buffer, 0, bytesAEscribir);
                            XvVueltas++;
                        }
                    }
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // A partly written file is removed so partial JSON is never parsed.
                deleteFile("fdescar");
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }

        //Ahora leer Archivo
            String XvResult = "";
            // Lines are joined without their line breaks, which JSON parsing tolerates; a missing
            // file is caught and the result stays empty.
            try (FileInputStream XvFile2 = openFileInput("fdescar")) {

                InputStreamReader XvLeer2 = new InputStreamReader(XvFile2);
                BufferedReader XvBufferLeido2 = new BufferedReader(XvLeer2);
                StringBuilder XvBufferCadena2 = new StringBuilder();

                String XvCadena2;
                while ((XvCadena2 = XvBufferLeido2.readLine()) != null) {
                    XvBufferCadena2.append(XvCadena2);
                }

                XvResult = XvBufferCadena2.toString();
                XvBufferCadena2.delete(0,XvBufferCadena2.length());

            } catch (FileNotFoundException e) {
                e.getMessage();
            } catch (IOException ex) {
                ex.getMessage();
            }

            return XvResult;

        }

        private void LeerJSON(String xvResult) {
            // Expects an object such as {"result":{"RazonSocial":"...","Direccion":"..."}}; a
            // response not starting with "{" is shown as a server error.
            if(!xvResult.isEmpty() && xvResult.substring(0, 1).equals("{")) {
                try {
                    JSONObject m_jObj = new JSONObject(xvResult);
                    //Obtener respuesta en espacio result
                    JSONObject m_jResult = m_jObj.getJSONObject("result");

                    XvRazonSocial=m_jResult.getString("RazonSocial");
                    XvDireccion=m_jResult.getString("Direccion");


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else{
                Utileria.MsjBox(Clientes.this, "Error en Servidor...", xvResult);
            }
        }
    }

    //HILO PARA OBTENER DIRECCIÓN DESDE GPS
    private class BuscarDir extends AsyncTask<String, String, String> {
        /**
         * Shown while the address is looked up, from onPreExecute until onPostExecute.
         */
        ProgressDialog WaitWindSend;
        private Location location;

        public BuscarDir(Location location) {
            this.location = location;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            WaitWindSend = new ProgressDialog(Clientes.this);
            WaitWindSend.setMessage("Obteniendo Ubicación...");
            WaitWindSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            WaitWindSend.setIndeterminate(true);
            WaitWindSend.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            WaitWindSend.dismiss();
            // Shows latitude and longitude separated by a space, for example "-12.05 -77.04".
            txtGPS.setText(s);
            // DIR_GPS is written by doInBackground and read here; an empty value clears whatever
            // address was typed.
            txtDireccion.setText(vGlobal.DIR_GPS);
            // Updates stop only when a lookup has finished, which is why fixes that arrive
            // meanwhile can start extra tasks.
            locationManager.removeUpdates(locationListener);
        }

        @Override
        protected String doInBackground(String... params) {

            // The coordinates are returned even when geocoding fails, so txtGPS is filled in every
            // case.
            String XvUbiGPS = location.getLatitude() + " " + location.getLongitude();
            // Reset first so a failed lookup does not reuse the address from an earlier one.
            vGlobal.DIR_GPS = "";

                try {
                    // getFromLocation may throw IOException when no network or geocoding service
                    // is available; DIR_GPS then stays empty.
                    Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());

                    List<Address> list =
                            geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                    if (list != null && !list.isEmpty()) {
                        Address direccion = list.get(0);
                        // Upper-casing comes first so the replacements only have to cover capital
                        // accented vowels; commas are removed, for example "Av. José Gálvez 120,
                        // Lima" becomes "AV. JOSE GALVEZ 120 LIMA".
                        vGlobal.DIR_GPS = direccion.getAddressLine(0).toUpperCase();
                        vGlobal.DIR_GPS = vGlobal.DIR_GPS.replace("Á","A");
                        vGlobal.DIR_GPS = vGlobal.DIR_GPS.replace("É","E");
                        vGlobal.DIR_GPS = vGlobal.DIR_GPS.replace("Í","I");
                        vGlobal.DIR_GPS = vGlobal.DIR_GPS.replace("Ó","O");
                        vGlobal.DIR_GPS = vGlobal.DIR_GPS.replace("Ú","U");
                        vGlobal.DIR_GPS = vGlobal.DIR_GPS.replace(",","");
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

            return XvUbiGPS;
        }
    }

}
