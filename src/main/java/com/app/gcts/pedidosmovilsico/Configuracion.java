/*
 * Lets the user edit the server URL and mail settings kept in the par_emp table, and test the
 * server before pulling parameters from it. onStart loads the first par_emp row into the form, and
 * GuardarCambios writes the form back and updates vGlobal.URL_WEB. The test button starts
 * ProbarConex, which downloads the answer of bajar.php?t=valconex into the private file fdescar.
 * If the last non-empty line of that answer is GCTS, it starts BajarParEmp, which downloads
 * bajar.php?t=paremp into the same file and runs each non-empty line as SQL. Both tasks read the
 * shared txtUrlWeb field, so it must hold a URL ending in "/" before either task runs.
 */
package com.app.gcts.pedidosmovilsico;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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

public class Configuracion extends AppCompatActivity {

    /**
     * Helper created once in onCreate; db is opened from it where needed and closed right after,
     * in onStart and in GuardarCambios.
     */
    ManejoDB    ObjDB;
    SQLiteDatabase db;

    private AutoCompleteTextView  XvUrlWeb;
    private EditText              email,smtp,puerto,clave;

    private Spinner producto;
    /**
     * Index of the chosen spinner row, kept current by the selection listener below.
     */
    int XvProducto;

    ProgressDialog pDialog;

    ConnectivityManager connMgr;
    NetworkInfo networkInfo;

    /**
     * txtUrlWeb is set on the UI thread before a task starts, and is read later by the tasks'
     * background threads. XvUltimo holds only its last character.
     */
    String txtUrlWeb = "",XvUltimo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.configuracion);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ObjDB = new ManejoDB(this,vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);

        XvUrlWeb      = (AutoCompleteTextView)findViewById(R.id.TxtUrlServer);
        email         = (EditText)findViewById(R.id.email);
        clave         = (EditText)findViewById(R.id.clave);
        smtp          = (EditText)findViewById(R.id.smtp);
        puerto        = (EditText)findViewById(R.id.puerto);
        connMgr       = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        producto = (Spinner)findViewById(R.id.producto);
        String[] list = getResources().getStringArray(R.array.productos_sico);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        producto.setAdapter(adapter);

        producto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The position is the index into the productos_sico array, the same index that
                // onStart takes from id_producto.
                XvProducto = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Button btnProbarConex =(Button)findViewById(R.id.btnProbarConex);
        btnProbarConex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The connection check runs on each click, so no task starts while the device is
                // offline.
                networkInfo = connMgr.getActiveNetworkInfo();

                if (networkInfo != null && networkInfo.isConnected()) {

                    txtUrlWeb = XvUrlWeb.getText().toString();
                    XvUltimo = txtUrlWeb.isEmpty() ? "" : String.valueOf(txtUrlWeb.charAt(txtUrlWeb.length() - 1));

                    if (!XvUltimo.equals("/")){
                        txtUrlWeb += "/";
                    }

                    // A new task object is made on each click, because an AsyncTask instance can
                    // be executed only once.
                    ProbarConex taskEnvio = new ProbarConex();
                    taskEnvio.execute();

                }
                else{
                    Utileria.MsjBox(Configuracion.this,"Prueba de Conexión...","El Dispositivo no tiene acceso a Intenet");
                }
            }
        });

        BottomNavigationView navigation = (BottomNavigationView)findViewById(R.id.m_controles);
        navigation.setOnNavigationItemSelectedListener(navListener);
    }

    private BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            // Returns true for every item, so any tapped item is shown as selected. Ids other than
            // cancel and save do nothing.
            switch (item.getItemId()) {

                case R.id.opc_cancel:
                    onBackPressed();
                    break;

                case R.id.opc_save:
                    GuardarCambios();
                    break;
            }

            return true;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        // Only the first row returned is used. If par_emp is empty, the fields keep their layout
        // values.
        db = ObjDB.getReadableDatabase();
        Cursor cCli = db.rawQuery("SELECT url_web, id_producto, email, smtp, puerto, clave FROM par_emp",null);
        if (cCli.moveToFirst()){
            XvUrlWeb.setText(cCli.getString(0));
            // id_producto is used directly as the spinner position, so it has to be a valid index
            // into productos_sico.
            producto.setSelection(cCli.getInt(1));
            email.setText(cCli.getString(cCli.getColumnIndex("email")));
            smtp.setText(cCli.getString(cCli.getColumnIndex("smtp")));
            clave.setText(cCli.getString(cCli.getColumnIndex("clave")));
            puerto.setText(cCli.getString(cCli.getColumnIndex("puerto")));
        }

        cCli.close();
        db.close();

        // The product cannot be changed here, and GuardarCambios does not write id_producto.
        producto.setEnabled(false);

        // VER_DEMO is compared with equals against the Integer 1. In that mode the server URL is
        // read-only.
        if (vGlobal.VER_DEMO.equals(1)){
            XvUrlWeb.setEnabled(false);
        }
    }

    /**
     * Reads the form and gives the URL a trailing "/" just as the test button does. The URL is not
     * trimmed, but the other four fields are. It then saves, updates the global URL and leaves the
     * screen.
     */
    public void GuardarCambios(){

        txtUrlWeb = XvUrlWeb.getText().toString();
        XvUltimo = txtUrlWeb.isEmpty() ? "" : String.valueOf(txtUrlWeb.charAt(txtUrlWeb.length() - 1));

        String  XvEmail    = email.getText().toString().trim(),
                XvSmtp     = smtp.getText().toString().trim(),
                XvClave    = clave.getText().toString().trim(),
                XvPuerto   = puerto.getText().toString().trim();

        if (!XvUltimo.equals("/")){
            txtUrlWeb += "/";
        }

        db = ObjDB.getWritableDatabase();
        String XvSQL = "UPDATE par_emp SET url_web = ?" +
                                        ", email = ?" +
                                        ", smtp = ?" +
                                        ", clave = ?" +
                                        ", puerto = ?";
        // The values are bound in the same order as the placeholders. The UPDATE has no WHERE
        // clause, so it sets these columns on every row of par_emp.
        db.execSQL(XvSQL, new Object[] {txtUrlWeb, XvEmail, XvSmtp, XvClave, XvPuerto});
        db.close();

        // Keeps the in-memory URL in step with the saved row, with no need to query par_emp again.
        vGlobal.URL_WEB = txtUrlWeb;

        Toast.makeText(getApplicationContext(), "Los cambios fueron guardados...", Toast.LENGTH_LONG).show();
        // Closes this screen after the toast is queued.
        onBackPressed();
    }

    /**
     * Downloads the parameter script from the server and runs it line by line against the local
     * database. A progress dialog is shown while it works.
     */
    private class BajarParEmp extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // onPreExecute runs on the UI thread before doInBackground, so the dialog is visible
            // for the whole download.
            pDialog = new ProgressDialog(Configuracion.this);
            pDialog.setMessage("Descargando Parametros...");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(true);
            pDialog.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {

            // publishProgress calls from the background end up here, and values[0] replaces the
            // dialog text.
            pDialog.setMessage(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {

            pDialog.dismiss();
            super.onPostExecute(s);
        }

        /**
         * Returns the HTTP status of the paremp request, or 0 if an IOException occurs. The URL
         * does not depend on pOrigen, and pTitulo only labels the progress messages.
         */
        private int DescargarFile(String pOrigen,String pTitulo){

            int statusCodeP = 0;
            try {
                URL MiUrl = new URL(txtUrlWeb + "bajar.php?t=" + "paremp");
                HttpURLConnection urlConnection   = (HttpURLConnection)MiUrl.openConnection();
                urlConnection.connect();

                statusCodeP = urlConnection.getResponseCode();

                if (statusCodeP == HttpURLConnection.HTTP_OK){

                    InputStream entrada2 = urlConnection.getInputStream();
                    // MODE_PRIVATE replaces any earlier content of fdescar, including
                    // ProbarConex's answer.
                    FileOutputStream stream = openFileOutput("fdescar", MODE_PRIVATE);

                    byte[] buffer = new byte[1024*4];
                    int bytesAEscribir;
                    int XvVueltas = 1;

                    // Each read publishes a running count. For example, 10,000 bytes take at least
                    // three reads, shown as "Parametros - (1)", "(2)", "(3)". Reads may return
                    // fewer bytes than the buffer holds, so the count is a number of reads, not of
                    // 4 KB blocks.
                    while((bytesAEscribir = entrada2.read(buffer)) > 0){
                        publishProgress(pTitulo + " - (" + String.valueOf(XvVueltas) + ")");
                        XvVueltas++;
                        stream.write(buffer, 0, bytesAEscribir);
                    }

                    entrada2.close();
                    stream.close();
                }
                urlConnection.disconnect();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // Resets the status so that doInBackground does not run a partly written file,
                // even after a 200 response.
                statusCodeP = 0;
            }

            return statusCodeP;

        }

        @Override
        protected String doInBackground(String... params) {

            // The SQL phase starts only on HTTP 200. Any other status ends the task with nothing
            // changed.
            if (DescargarFile("paremp", "Parametros") == HttpURLConnection.HTTP_OK){

                String XvMsj = "Insertando Parametros";
                publishProgress(new String[] {XvMsj});

                // Opens its own helper and database on the background thread instead of using the
                // activity's db field.
                SQLiteDatabase db = new ManejoDB(Configuracion.this, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION).getWritableDatabase();

                try (FileInputStream XvFile2 = openFileInput("fdescar")) {

                    InputStreamReader XvLeer2 = new InputStreamReader(XvFile2);
                    BufferedReader XvBufferLeido2 = new BufferedReader(XvLeer2);
                    StringBuilder XvBufferCadena2  = new StringBuilder();

                    String x2,XvCadena2;

                    // Each non-empty line of the downloaded file is an SQL statement
                    while ((XvCadena2 = XvBufferLeido2.readLine()) != null) {

                        // Appending and then clearing the builder leaves x2 equal to the line just
                        // read.
                        XvBufferCadena2.append(XvCadena2);
                        x2 = XvBufferCadena2.toString();
                        XvBufferCadena2.delete(0, XvBufferCadena2.length());

                        if (!x2.trim().isEmpty()){

                            publishProgress(new String[] {"Insertando Parametros"});

                            // A failing statement is reported in a dialog on the UI thread, and
                            // the loop goes on with the next line. Statements that already ran
                            // stay applied.
                            try {
                                SQLiteStatement statement = db.compileStatement(x2);
                                statement.execute();
                            }
                            catch (final Exception eSql) {
                                pDialog.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utileria.MsjBox(Configuracion.this, "Error SQL...", eSql.getMessage());
                                    }
                                });
                            }
                        }

                    }

                    // Clears the dialog text once the whole file has been processed.
                    publishProgress(new String[] {""});

                } catch (FileNotFoundException e) {
                    e.getMessage();
                } catch (IOException ex) {
                    ex.getMessage();
                }

                // Closed after the file block whether reading ended normally or with a caught
                // exception.
                db.close();
            }

            return null;
        }

    }

    /**
     * Asks the server for a fixed answer to check the URL. On success it starts the parameter
     * download.
     */
    private class ProbarConex extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(String... values) {

            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {

            // The whole line must be exactly "GCTS"; surrounding spaces make it fail. The success
            // box appears while BajarParEmp is already running.
            if (s.equals("GCTS"))
            {
                BajarParEmp BajarFile = new BajarParEmp();
                BajarFile.execute();

                Utileria.MsjBox(Configuracion.this,"Prueba de Conexión...","Conexión exitosa.");
            }
            else {
                Utileria.MsjBox(Configuracion.this,"Prueba de Conexión...","Error...");
            }

            super.onPostExecute(s);
        }

        private int DescargarFile(String pOrigen,String pTitulo){

            int statusCodeP = 0;
            try {
                // Same download as in BajarParEmp, but with t=valconex. The answer also goes to
                // fdescar.
                URL MiUrl = new URL(txtUrlWeb + "bajar.php?t=" + "valconex");
                HttpURLConnection urlConnection   = (HttpURLConnection)MiUrl.openConnection();
                urlConnection.connect();

                statusCodeP = urlConnection.getResponseCode();

                if (statusCodeP == HttpURLConnection.HTTP_OK){

                    InputStream entrada2 = urlConnection.getInputStream();
                    FileOutputStream stream = openFileOutput("fdescar", MODE_PRIVATE);

                    byte[] buffer = new byte[1024*4];
                    int bytesAEscribir;
                    int XvVueltas = 1;

                    while((bytesAEscribir = entrada2.read(buffer)) > 0){

                        publishProgress(pTitulo + " - (" + String.valueOf(XvVueltas) + ")");
                        XvVueltas++;
                        stream.write(buffer, 0, bytesAEscribir);
                    }

                    entrada2.close();
                    stream.close();
                }
                urlConnection.disconnect();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return statusCodeP;

        }

        @Override
        protected String doInBackground(String... params) {

            // pOrigen is not used in building the URL, so "" is passed.
            int ResulDescar =    DescargarFile("", "Validando conexión...");
            // Stays "" if the status is not 200 or the file has no non-empty line, and
            // onPostExecute then shows the error box.
            String XvResultValida = "";

            if (ResulDescar == HttpURLConnection.HTTP_OK){

                try (FileInputStream XvFile2 = openFileInput("fdescar")) {

                    InputStreamReader XvLeer2 = new InputStreamReader(XvFile2);
                    BufferedReader XvBufferLeido2 = new BufferedReader(XvLeer2);
                    StringBuilder XvBufferCadena2  = new StringBuilder();

                    String x2,XvCadena2;

                    // The last non-empty line holds the server's answer
                    while ((XvCadena2 = XvBufferLeido2.readLine()) != null) {

                        XvBufferCadena2.append(XvCadena2);
                        x2 = XvBufferCadena2.toString();
                        XvBufferCadena2.delete(0, XvBufferCadena2.length());

                        // For example, the lines "OK", "" and "GCTS" leave XvResultValida as
                        // "GCTS", because blank lines never overwrite it.
                        if (!x2.trim().isEmpty()){

                            XvResultValida = x2;
                        }

                    }

                } catch (FileNotFoundException e) {
                    e.getMessage();
                } catch (IOException ex) {
                    ex.getMessage();
                }
            }

            return XvResultValida;
        }

    }


}
