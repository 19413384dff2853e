/*
 * Lists customers, or workers when the global document type is "TAR", from the local SQLite
 * database, filtered by a starting letter or by search text, and opens a follow-up screen for the
 * row the user taps. Every reload goes through LlamadoLlenarListaCli, which shows the progress
 * view and starts a new ListaClientes task. That task's background step builds the SQL and fills
 * the row list, the suggestion list and a new adapter; its UI step binds them to the ListView and
 * the search box. Values in vGlobal (TIP_DOC, COD_CLI, NRO_PED) pick the next screen.
 * BajarClientes downloads SQL lines from a web script, runs each one, records the sync time and
 * then reloads the list.
 */
package com.app.gcts.pedidosmovilsico;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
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
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ClienteSelect extends AppCompatActivity {
    /**
     * Database helper built in onCreate; each background task opens a handle from it into db and
     * closes it at the end.
     */
    private ManejoDB ObjDB;
    private SQLiteDatabase db;
    RadioButton ObjLetra;
    /**
     * Names from column 1 of the last query, used as autocomplete suggestions; replaced on every
     * reload.
     */
    List<String> mListaCli;
    /**
     * Row objects shown in the list; a new list is built on every reload and handed to a new
     * adapter.
     */
    List<List_Clientes> item  = null;
    ListView obj_lista;

    /**
     * Name prefix for the LIKE condition; it starts as "A", so the first load shows only names
     * beginning with A, and an empty value drops the letter condition.
     */
    String XvLetraFiltro = "A";

    ProgressDialog pDialog;
    /**
     * Holds the most recent list task; an AsyncTask can run only once, so each reload creates a
     * new one.
     */
    private ListaClientes mListaTask = null;
    private View mProgressView;

    LinearLayout barraBuscar;

    /**
     * UK number format with at most two decimals, e.g. 1234.567 is shown as "1,234.57".
     */
    private NumberFormat formatoNumerico = null;

    RadioGroup FiltroLetra;
    AutoCompleteTextView TxtBuscar;
    ArrayAdapter<String> ListAdapter;

    private List_Clientes_Adaptar adapter;
    private ImageView btnLimpiarCampo;

    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clientes_select);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        formatoNumerico = NumberFormat.getNumberInstance(Locale.UK);
        formatoNumerico.setMaximumFractionDigits(2);

        // These Utileria calls run before the title and the database setup, which read values from
        // vGlobal.
        Utileria.codVendedor(this);
        Utileria.CargarParEmp(this);

        // A "TAR" document type makes the screen list workers, so the title changes to match.
        if (vGlobal.TIP_DOC == "TAR") {
            actionBar.setTitle("Trabajador");
        }
        actionBar.setSubtitle(vGlobal.DES_USR);

        ObjDB = new ManejoDB(this, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);

        FiltroLetra = (RadioGroup) findViewById(R.id.FiltroLetra);

        mProgressView = findViewById(R.id.carga_cli);
        barraBuscar = (LinearLayout) findViewById(R.id.barraBuscar);

        obj_lista = (ListView) findViewById(R.id.ListClientes);

        btnLimpiarCampo = (ImageView) findViewById(R.id.btnLimpiarCampo);
        TxtBuscar = (AutoCompleteTextView) findViewById(R.id.TxtBuscarCli);
        // AllCaps upper-cases typed text, so the search value reaches the LIKE conditions in
        // capitals.
        TxtBuscar.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // The first load has no search text, so the default letter filter "A" applies.
        LlamadoLlenarListaCli("");

        obj_lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // getView sets the row tag to the row's code (co_cli, or cdg_emp for workers); it
                // is stored globally for the screen opened next.
                vGlobal.COD_CLI = view.getTag().toString();

                // Types other than "X" open TareoRegistro for "TAR" and FormaPago for the rest;
                // type "X" opens Clientes. Both non-"TAR" paths reset NRO_PED to "0".
                if (!vGlobal.TIP_DOC.equals("X")) {
                    if (vGlobal.TIP_DOC.equals("TAR")) {
                        startActivity(new Intent(ClienteSelect.this, TareoRegistro.class));
                    }else{
                        vGlobal.NRO_PED = "0";
                        startActivity(new Intent(ClienteSelect.this, FormaPago.class));
                    }
                }else {
                    vGlobal.NRO_PED = "0";
                    startActivity(new Intent(ClienteSelect.this, Clientes.class));
                }

            }
        });

        TxtBuscar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Returning false lets the keyboard's default action go ahead after the search
                // starts.
                LlamadoLlenarListaCli(TxtBuscar.getText().toString().trim());
                return false;
            }
        });

        TxtBuscar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the box holds text.
                if (TxtBuscar.getText().toString().isEmpty()) {
                    btnLimpiarCampo.setVisibility(View.INVISIBLE);
                } else {
                    btnLimpiarCampo.setVisibility(View.VISIBLE);
                }
            }
        });

        ImageView btnBuscarCampo = (ImageView) findViewById(R.id.btnBuscarCampo);
        btnBuscarCampo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LlamadoLlenarListaCli(TxtBuscar.getText().toString().trim());
            }
        });

        ImageView btnCerrarBuscar = (ImageView) findViewById(R.id.btnCerrarBuscar);

        btnLimpiarCampo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text hides the clear icon through the watcher but leaves the
                // current list as it is.
                TxtBuscar.setText("");
            }
        });

        btnCerrarBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the bar clears the text and hides it; the list keeps the last result.
                TxtBuscar.setText("");
                barraBuscar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hides the list and shows the progress view, then runs a new task with an empty first
     * argument and the search value; the task's onPostExecute shows the list again.
     */
    private void LlamadoLlenarListaCli(String pValor){
        showProgress(true);
        mListaTask = new ListaClientes("", pValor);
        mListaTask.execute((Void) null);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen first. It then opens Tareos for "TAR",
        // PedidoCotiza for other types and MenuPrincipal for "X", with a right-slide transition.
        super.onBackPressed();
        if (!vGlobal.TIP_DOC.equals("X")) {
            if (vGlobal.TIP_DOC.equals("TAR")) {
                startActivity(new Intent(ClienteSelect.this, Tareos.class));
            }else{
                startActivity(new Intent(ClienteSelect.this, PedidoCotiza.class));
            }
        }else{
            startActivity(new Intent(ClienteSelect.this, MenuPrincipal.class));
        }

        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (show) {
            obj_lista.setVisibility(View.GONE);
        }else {
            obj_lista.setVisibility(View.VISIBLE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void letraSelect(View v) {
        int XvIDLetraFiltro = FiltroLetra.getCheckedRadioButtonId();
        ObjLetra = (RadioButton) findViewById(XvIDLetraFiltro);
        XvLetraFiltro = ObjLetra.getText().toString();

        if (XvLetraFiltro.equals("Todos")) {
            XvLetraFiltro = "";
        }

        // The reload uses empty search text because the letter filter applies only when no search
        // value is given.
        LlamadoLlenarListaCli("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menuclientes, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case R.id.mNewCli:
                // An empty COD_CLI makes Clientes open without a selected code.
                vGlobal.COD_CLI = "";
                startActivity(new Intent(this, Clientes.class));

                return true;
            case R.id.m_buscar_cli:
                // Shows the search bar with an empty, focused box; the list reloads only when the
                // user searches.
                barraBuscar.setVisibility(View.VISIBLE);
                TxtBuscar.setText("");
                TxtBuscar.requestFocus();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the list rows from the row objects. Each call inflates a fresh view, without reusing
     * convertView, and tags it with the row's code for the click handler.
     */
    private class List_Clientes_Adaptar extends BaseAdapter {
        private Context mContext;
        private List<List_Clientes> mProductLista;

        public List_Clientes_Adaptar(Context context, List<List_Clientes> productLista){
            mContext = context;
            this.mProductLista = productLista;
        }

        @Override
        public int getCount() {
            return mProductLista.size();
        }

        @Override
        public Object getItem(int position) {
            return mProductLista.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v =  View.inflate(mContext, R.layout.list_clientes, null);

            TextView XvCliDes = (TextView) v.findViewById(R.id.cli_des);
            TextView XvRif = (TextView) v.findViewById(R.id.rif);
            TextView XvCoCli = (TextView) v.findViewById(R.id.TxtCoCli);
            TextView XvSaldo = (TextView) v.findViewById(R.id.saldo);

            TextView provincia = (TextView) v.findViewById(R.id.provincia);
            TextView distrito = (TextView) v.findViewById(R.id.distrito);

            String XvCadenaTmp = mProductLista.get(position).getCli_des().trim();

            XvCliDes.setText(XvCadenaTmp);

            // Integer.equals(0) compares against a boxed 0, so rows whose activo is 0 show their
            // name in red.
            if (mProductLista.get(position).getActivo().equals(0)) {
                XvCliDes.setTextColor(Color.RED);
            }

            TextView XvInicial = (TextView) v.findViewById(R.id.btnCliIcon);
            // The round icon shows the first letter of the trimmed name, or nothing when the name
            // is empty.
            XvInicial.setText(XvCadenaTmp.isEmpty() ? "" : XvCadenaTmp.substring(0,1).trim());

            XvCadenaTmp = "Cód: " + mProductLista.get(position).getCo_cli();
            XvCoCli.setText(XvCadenaTmp);

            XvCadenaTmp = "RUC: " + mProductLista.get(position).getRif();
            XvRif.setText(XvCadenaTmp);

            // Joins department and province with " - ": "LIMA" and "HUARAL" give "LIMA - HUARAL",
            // a null department with "HUARAL" gives " - HUARAL", and a null or blank province
            // leaves the department alone.
            String XvDptoProv = "", XvDirTmp;

            XvDirTmp = mProductLista.get(position).getDpto();
            if (XvDirTmp != null) {
                XvDptoProv = XvDirTmp.trim();
            }

            XvDirTmp = mProductLista.get(position).getProv();
            if (XvDirTmp != null) {
                XvDirTmp  = XvDirTmp.trim();
                if (!XvDirTmp.isEmpty()) {
                    XvDptoProv = XvDptoProv + " - " + XvDirTmp;
                }
            }

            if (XvDptoProv.isEmpty()) {
                // When both parts are empty the province line is hidden; its text is still set.
                provincia.setVisibility(View.GONE);
            }

            provincia.setText(XvDptoProv);

            XvDirTmp = mProductLista.get(position).getDist();
            if (XvDirTmp == null) {
                XvDirTmp = "";
            }

            // A null district counts as empty, so its line is hidden.
            if (XvDirTmp.isEmpty()) {
                distrito.setVisibility(View.GONE);
            }

            distrito.setText(XvDirTmp);

            // Both queries select 0 AS saldo, so this shows "0" for every row.
            XvSaldo.setText("" + formatoNumerico.format(mProductLista.get(position).getMonto_saldo()));

            ImageView XvHoja = (ImageView) v.findViewById(R.id.btnCliSig);
            XvHoja.setImageResource(R.drawable.iconsiguiente);

            // The click listener reads this tag to get the selected code.
            v.setTag(mProductLista.get(position).getCo_cli());

            return v;
        }
    }

    /**
     * Holds one list row. For workers, the code, name, pas_emp and swt_emp fill co_cli, cli_des,
     * rif and activo, and the location fields are null.
     */
    private class List_Clientes {
        private String co_cli;
        private String cli_des;
        private String rif;
        private Integer activo;
        private double monto_saldo;
        private String dpto;
        private String prov;
        private String dist;



        public List_Clientes(String co_cli, String cli_des,
                            String rif, Integer activo, final double monto_saldo, String dpto, String prov, String dist) {
            this.co_cli = co_cli;
            this.cli_des = cli_des;
            this.rif = rif;
            this.activo = activo;
            this.monto_saldo = monto_saldo;
            this.dpto = dpto;
            this.prov = prov;
            this.dist = dist;
        }

        public String getCo_cli() {
            return co_cli;
        }

        public void setCo_cli(String co_cli) {
            this.co_cli = co_cli;
        }

        public String getCli_des() {
            return cli_des;
        }

        public void setCli_des(String cli_des) {
            this.cli_des = cli_des;
        }

        public String getRif() {
            return rif;
        }

        public void setRif(String rif) {
            this.rif = rif;
        }

        public Integer getActivo() {
            return activo;
        }

        public void setActivo(Integer activo) {
            this.activo = activo;
        }

        public double getMonto_saldo() {
            return monto_saldo;
        }

        public void setMonto_saldo(double monto_saldo) {
            this.monto_saldo = monto_saldo;
        }

        public String getDpto() {
            return dpto;
        }

        public void setDpto(String dpto) {
            this.dpto = dpto;
        }

        public String getProv() {
            return prov;
        }

        public void setProv(String prov) {
            this.prov = prov;
        }

        public String getDist() {
            return dist;
        }

        public void setDist(String dist) {
            this.dist = dist;
        }
    }

    /**
     * Runs the list query off the UI thread and binds the result on the UI thread. The search
     * value comes from the constructor; the letter filter comes from the activity field.
     */
    public class ListaClientes extends AsyncTask<Void, Void, Boolean> {
        private String pFiltro, pValor;

        ListaClientes(String pFiltro, String pValor) {
            this.pFiltro = pFiltro;
            this.pValor = pValor;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            obj_lista.setAdapter(adapter);
            ListAdapter = new ArrayAdapter<>(ClienteSelect.this, android.R.layout.simple_list_item_1, mListaCli);
            TxtBuscar.setAdapter(ListAdapter);

            showProgress(false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String XvFiltro = "", XvActivo = "", XvSQL = "";

            // For any type except "X" only active rows (activo 1) are listed; "X" lists activo 0
            // and 1.
            if (!vGlobal.TIP_DOC.equals("X")) {
                XvActivo = "1";
            }else{
                XvActivo = "0,1";
            }

            if (vGlobal.TIP_DOC == "TAR") {
                // Workers are limited to those with swt_emp = 1; the activo condition is not used
                // for them.
                XvFiltro = " WHERE m_emple.swt_emp = 1 ";
            } else {
                XvFiltro = " WHERE cli.activo IN(" + XvActivo + ") ";
            }

            // "*" becomes the SQL wildcard and single quotes are doubled so they stay inside the
            // string literal, e.g. JUAN*PEREZ gives LIKE '%JUAN%PEREZ%'.
            if (!pValor.isEmpty()) {
                pValor = pValor .replace("*", "%");
                pValor = pValor.replace("'", "''");
                pValor = pValor.trim();

                if (vGlobal.TIP_DOC == "TAR") {
                    // Matches workers whose name, code or pas_emp contains the value; the
                    // parentheses keep the swt_emp condition on every branch.
                    XvFiltro = XvFiltro + " AND (m_emple.des_emp LIKE '%" + pValor + "%'  OR m_emple.cdg_emp LIKE '%" + pValor + "%'  OR m_emple.pas_emp LIKE '%" + pValor + "%') ";
                } else {
                    // AND binds tighter than OR, so the activo condition is repeated in each
                    // branch; rows match when name, code or RUC contains the value.
                    XvFiltro = XvFiltro + " AND cli.activo IN(" + XvActivo + ") AND cli.cli_des LIKE '%" + pValor + "%'  OR cli.activo IN(" + XvActivo + ") AND cli.co_cli LIKE '%" + pValor + "%'  OR cli.activo IN(" + XvActivo + ") AND cli.rif LIKE '%" + pValor + "%' ";
                }
            } else {
                // The letter filter applies only when there is no search value; it is a prefix
                // match, e.g. "B" gives LIKE 'B%'.
                if (!XvLetraFiltro.isEmpty()) {
                    if (vGlobal.TIP_DOC == "TAR") {
                        XvFiltro = XvFiltro + " AND m_emple.des_emp LIKE '" + XvLetraFiltro + "%' ";
                    } else {
                        XvFiltro = XvFiltro + " AND cli.cli_des LIKE '" + XvLetraFiltro + "%' ";
                    }
                }
            }

            db = ObjDB.getReadableDatabase();

            // New lists are assigned on each run, so onPostExecute binds only this run's rows and
            // names.
            mListaCli = new ArrayList<>();
            item = new ArrayList<>();

            try {

                if (vGlobal.TIP_DOC == "TAR") {
                    // NULL location columns and 0 AS saldo give the worker query the same column
                    // positions and names that the loop below reads.
                    XvSQL = "SELECT m_emple.cdg_emp, m_emple.des_emp, m_emple.pas_emp, m_emple.swt_emp, NULL AS departa, NULL AS provincia, NULL AS distrito, 0 AS saldo FROM m_emple " + XvFiltro + "ORDER BY m_emple.des_emp ";
                }else{
                    // GROUP BY on every selected column merges identical rows; results are sorted
                    // by name.
                    XvSQL = "SELECT cli.co_cli, cli.cli_des, cli.rif, cli.activo, cli.departa, cli.provincia, cli.distrito,0 AS saldo FROM clientes AS cli " + XvFiltro + "GROUP BY cli.co_cli, cli.cli_des, cli.rif, cli.activo, cli.departa, cli.provincia, cli.distrito ORDER BY cli.cli_des ";
                }

                Cursor c = db.rawQuery(XvSQL,null);
                if (c.moveToFirst()){

                    do{
                        // Column 1 is the name in both queries and feeds the suggestions.
                        mListaCli.add(c.getString(1));
                        // Columns 0 to 3 are read by position and the others by alias, which both
                        // queries share.
                        List_Clientes fila = new List_Clientes(c.getString(0),c.getString(1),c.getString(2),c.getInt(3), c.getDouble(c.getColumnIndex("saldo")), c.getString(c.getColumnIndex("departa")), c.getString(c.getColumnIndex("provincia")), c.getString(c.getColumnIndex("distrito")));
                        item.add(fila);
                    }while (c.moveToNext());
                }
                c.close();

                adapter = new List_Clientes_Adaptar(getApplicationContext(), item);
            } catch (Exception ex) {
                // Query errors are shown as a toast on the UI thread; the task still returns true,
                // so onPostExecute runs as usual.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Error al Consultar...", Toast.LENGTH_LONG).show();
                    }
                });
            }

            // Closes the handle opened above once the query is done.
            db.close();

            return true;
        }
    }

    /**
     * Downloads the customer or worker data and runs it against the local database behind a
     * spinner that cannot be cancelled. onPostExecute shows any returned error text and reloads
     * the list.
     */
    private class BajarClientes extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ClienteSelect.this);
            pDialog.setMessage("Actualizando Lista");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            pDialog.setMessage(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            pDialog.dismiss();
            if (s != null) Utileria.MsjBox(ClienteSelect.this, "Error...", s);

            LlamadoLlenarListaCli("");
            super.onPostExecute(s);
        }

        /**
         * Writes the response body to the private file "fdescar" and returns the HTTP status. It
         * returns 0 when the URL cannot be built or an IOException occurs; a non-200 status is
         * returned without writing anything.
         */
        private int DescargarFile(String pOrigen, String pTitulo){
            URL MiUrl;
            int statusCodeP = 0;
            HttpURLConnection urlConnection = null;

            try {
                publishProgress("Conectando...");

                // Workers come from the empleados table; customers come filtered by the seller
                // code in COD_VEN.
                if (vGlobal.TIP_DOC == "TAR") {
                    MiUrl = new URL(vGlobal.URL_WEB + "bajar.php?t=empleados");
                } else {
                    MiUrl = new URL(vGlobal.URL_WEB + "bajar.php?t=clientes&v=" + vGlobal.COD_VEN);
                }

                urlConnection = (HttpURLConnection) MiUrl.openConnection();

                urlConnection.connect();

                statusCodeP = urlConnection.getResponseCode();

                if (statusCodeP == HttpURLConnection.HTTP_OK) {

                    // Both streams are closed by try-with-resources, and the connection is closed
                    // in finally. MODE_PRIVATE replaces any earlier file.
                    try (InputStream entrada = urlConnection.getInputStream();
                         FileOutputStream salida = openFileOutput("fdescar", Context.MODE_PRIVATE)) {

                        byte[] buffer = new byte[4096];
                        int bytesAEscribir, XvVueltas = 1;

                        // Copies up to 4096 bytes per read and posts one progress message per
                        // read, counting from 1.
                        while ((bytesAEscribir = entrada.read(buffer)) > 0) {
                            publishProgress( "Descargando - (" + String.valueOf(XvVueltas) + ")");
                            salida.write(buffer, 0, bytesAEscribir);
                            XvVueltas++;
                        }
                    }
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                statusCodeP = 0;
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }
            return statusCodeP;
        }

        @Override
        protected String doInBackground(String... params) {

            // The import runs only after a 200 response; for any other status the method returns
            // null, so no error box is shown.
            if (DescargarFile("clientes","Clientes") == HttpURLConnection.HTTP_OK) {
                String XvMsj = "Insertando...";
                publishProgress(XvMsj);

                db = ObjDB.getWritableDatabase();

                try (FileInputStream XvFile = openFileInput("fdescar")) {

                    SQLiteStatement stm;
                    InputStreamReader XvLeer= new InputStreamReader(XvFile);


                    BufferedReader XvBufferLeido = new BufferedReader(XvLeer);


                    StringBuilder XvBufferCadena = new StringBuilder();
                    String XvCadena;

                    // Each non-blank line is compiled and executed as one SQL statement. The
                    // StringBuilder receives the line and is emptied again right away.
                    while (( XvCadena = XvBufferLeido.readLine()) != null ) {

                        XvBufferCadena.append(XvCadena);

                        XvCadena = XvBufferCadena.toString();

                        XvBufferCadena.delete(0,XvBufferCadena.length());

                        if (!XvCadena.trim().isEmpty()) {
                            publishProgress("Insertando...");
                            try {
                                stm = db.compileStatement(XvCadena);
                                stm.execute();
                                stm = null;
                            }catch (Exception eSql){
                                // A failing statement dismisses the spinner and shows its message
                                // on the UI thread; the loop goes on with the next line.
                                pDialog.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utileria.MsjBox(ClienteSelect.this, "Error SQL...", eSql.getMessage());
                                    }
                                });
                            }
                        }
                    }
                    publishProgress("");
                    // After all lines have run, the clientes column of sincronizar is set to the
                    // local time as day-month-year hours:minutes:seconds.
                    db.execSQL("UPDATE sincronizar SET clientes = strftime('%d-%m-%Y %H:%M:%S' ,'now', 'localtime')");
                    XvMsj = null;

                } catch (FileNotFoundException e) {
                    // File errors return their message for onPostExecute to show; a null result
                    // means the import ran through.
                    XvMsj = e.getMessage();
                } catch (IOException ex) {
                    XvMsj = ex.getMessage();
                }
                db.close();
                return XvMsj;
            }

            return null;
        }
    }
}
