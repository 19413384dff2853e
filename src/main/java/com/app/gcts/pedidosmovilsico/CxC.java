/*
 * Shows accounts receivable balances per customer, read from the local SQLite tables docum_cc and
 * clientes. On each start, cargarLista runs a grouped query, optionally filtered by the search
 * text, turns each result row into a ListCliente and binds the list through Cliente_Adapter.
 * Tapping a row puts its customer code in vGlobal.COD_CLI and opens CxcDeta. cargarLista2 is a
 * second path that builds semicolon-joined strings per customer and per document for the
 * expandable lits_cxc adapter. BajarCXC downloads a file of SQL lines, runs each line against the
 * writable database, and then on the UI thread reports the stored error and reloads the list.
 */
package com.app.gcts.pedidosmovilsico;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CxC extends AppCompatActivity {

    /**
     * Search input and its bar; the bar stays hidden until the m_buscar_cli menu item shows it,
     * and the trimmed text is the filter passed to cargarLista.
     */
    AutoCompleteTextView TxtBuscar;
    LinearLayout barraBuscar;

    /**
     * Created in onCreate from the database name and version in vGlobal; each loader and the
     * download task open their database through it.
     */
    private ManejoDB ObjDB;
    /**
     * Reassigned by cargarLista, cargarLista2 and BajarCXC, and each one closes it when done, so
     * no handle stays open between calls.
     */
    private SQLiteDatabase db;
    /**
     * Expandable view filled only by cargarLista2 through the lits_cxc adapter below.
     */
    private ExpandableListView ListaCxC2;
    private lits_cxc adapter;

    /**
     * Flat list filled by cargarLista; its click handler reads the customer code from each row's
     * tag.
     */
    private ListView ListaCxC;
    /**
     * Holds the last error text from the download; later errors overwrite earlier ones, and
     * MostrarError shows it only when it is not empty.
     */
    private String MsjSincroError = "";
    /**
     * Loading indicator that showProgress swaps with both lists.
     */
    private View mProgressView;
    private ActionBar actionBar;
    /**
     * UK locale gives a '.' decimal point and ',' grouping, and the limit keeps two decimals, so
     * 1234.567 is shown as "1,234.57".
     */
    private NumberFormat formatNum = null;

    /**
     * Documents of each customer, keyed by the whole semicolon-joined customer row string rather
     * than by the customer code.
     */
    private HashMap<String,  List<String>> ListaDocumenots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cxc);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        formatNum = NumberFormat.getNumberInstance(Locale.UK);
        formatNum.setMaximumFractionDigits(2);

        // Runs before the subtitle is set from vGlobal.DES_USR.
        Utileria.codVendedor(getApplicationContext());
        actionBar.setSubtitle(vGlobal.DES_USR);

        ListaCxC2  = (ExpandableListView) findViewById(R.id.ListaCxC2);
        ListaCxC  = (ListView) findViewById(R.id.ListaCxC);

        barraBuscar = (LinearLayout) findViewById(R.id.barraBuscar);

        TxtBuscar= (AutoCompleteTextView) findViewById(R.id.TxtBuscarCli);
        // The AllCaps filter upper-cases typed text; SQLite LIKE ignores case for ASCII letters,
        // so matching does not depend on it.
        TxtBuscar.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        // Any keyboard action runs the search; returning false leaves the event unconsumed, so the
        // default IME handling still happens.
        TxtBuscar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                cargarLista(TxtBuscar.getText().toString().trim());
                return false;
            }
        });

        ImageView btnBuscarCampo = (ImageView) findViewById(R.id.btnBuscarCampo);
        btnBuscarCampo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cargarLista(TxtBuscar.getText().toString().trim());
            }
        });

        ImageView btnLimpiarCampo = (ImageView) findViewById(R.id.btnLimpiarCampo);
        ImageView btnCerrarBuscar = (ImageView) findViewById(R.id.btnCerrarBuscar);

        btnLimpiarCampo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the text; the list keeps the last filter until the next search.
                TxtBuscar.setText("");
            }
        });

        btnCerrarBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the bar and clears the text, but the list is not reloaded, so a filtered
                // result stays on screen.
                TxtBuscar.setText("");
                barraBuscar.setVisibility(v.GONE);
            }
        });

        ListaCxC.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the customer code set in Cliente_Adapter.getView; it reaches the next
                // screen through the shared vGlobal field, not as an Intent extra.
                vGlobal.COD_CLI  = view.getTag().toString();
                startActivity(new Intent(CxC.this, CxcDeta.class));
            }
        });

        // The helper exists before onStart runs, which is the first call that queries through it.
        ObjDB = new ManejoDB(this, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        mProgressView = findViewById(R.id.carga_cli);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs each time the activity becomes visible, so returning from CxcDeta reloads
        // company parameters and the full unfiltered list, whatever the search box holds.
        Utileria.CargarParEmp(this);
        cargarLista("");
    }

    @Override
    public void onBackPressed() {
        // The activity finishes first, then MenuPrincipal is started explicitly with the
        // right-slide animation.
        super.onBackPressed();
        startActivity(new Intent(this, MenuPrincipal.class));
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Builds the flat list: one row per customer and currency, with the signed balance total and
     * the document count, ordered by customer name.
     */
    private  void cargarLista(String pCliente){
        List<ListCliente> item = new ArrayList<>();
        String XvSQL;
        String XvWhere = "";
        String[] XvArgs = null;

        // An empty string means no filter; otherwise the text is wrapped in % for a substring
        // match against name, code or tax id, so "ANA" becomes "%ANA%", bound three times.
        if (!pCliente.isEmpty()){
            XvWhere += " WHERE B.cli_des LIKE ?" +
                    " OR B.co_cli LIKE ?" +
                    " OR B.rif LIKE ? ";
            String XvPatron = "%" + pCliente + "%";
            XvArgs = new String[] {XvPatron, XvPatron, XvPatron};
        }

        db = ObjDB.getReadableDatabase();
        // Each docum_cc row adds its saldo when tip_item is '+' and subtracts it otherwise, so
        // rows of 100 '+' and 30 '-' give saldoTotal 70 and cant 2; a NULL currency becomes '' so
        // it groups and displays as empty, and a customer with two currencies yields two rows.
        XvSQL =
                "SELECT A.co_cli, B.cli_des, B.rif, " +
                        "CASE WHEN A.cdg_mon IS NULL THEN '' ELSE A.cdg_mon END AS cdg_mon, " +
                        "SUM(A.saldo * CASE WHEN A.tip_item='+' THEN 1 ELSE -1 END) AS saldoTotal, " +
                        "COUNT(A.saldo) AS cant " +
                        "FROM docum_cc AS A " +
                        "INNER JOIN clientes AS B ON A.co_cli = B.co_cli " +
                        XvWhere +
                        "GROUP BY A.co_cli, B.cli_des, B.rif, A.cdg_mon " +
                        "ORDER BY B.cli_des ";

        // XvArgs stays null when there is no filter, which matches a query with no placeholders.
        Cursor c = db.rawQuery(XvSQL, XvArgs);
        // An empty result skips the loop, leaving item empty so the list shows no rows.
        if (c.moveToFirst()) {
            //El puntero se sitúa en el primer elemento
            do {
                ListCliente fila = new ListCliente(
                        c.getString(c.getColumnIndex("co_cli")),
                        c.getString(c.getColumnIndex("cli_des")),
                        c.getString(c.getColumnIndex("rif")),
                        c.getDouble(c.getColumnIndex("saldoTotal")),
                        c.getInt(c.getColumnIndex("cant")),
                        c.getString(c.getColumnIndex("cdg_mon")));
                item.add(fila);

            } while(c.moveToNext());
        }

        // The values are already copied into ListCliente objects, so cursor and database can close
        // before the adapter is built.
        c.close();
        db.close();

        Cliente_Adapter mAdapter = new Cliente_Adapter(getApplicationContext(), item);
        ListaCxC.setAdapter(mAdapter);
    }

    /**
     * Same filter as cargarLista, but while the outer cursor is open it runs a second query on the
     * same database for each customer's documents.
     */
    private  void cargarLista2(String pCliente){
        List<String> ListaCliente = new ArrayList<>();
        ListaDocumenots = new HashMap<>();
        String XvSQL, XvCoCli;
        String XvWhere = "";
        String fila;
        String[] XvArgs = null;

        if (!pCliente.isEmpty()){
            XvWhere += " WHERE B.cli_des LIKE ?" +
                    " OR B.co_cli LIKE ?" +
                    " OR B.rif LIKE ? ";
            String XvPatron = "%" + pCliente + "%";
            XvArgs = new String[] {XvPatron, XvPatron, XvPatron};
        }

        // Always equals the index of the customer string just added, so
        // ListaCliente.get(XvPosition) returns that row to use as the map key.
        int XvPosition = 0;
        db = ObjDB.getReadableDatabase();
        XvSQL =
                "SELECT A.co_cli, B.cli_des, B.rif, A.saldoTotal " +
                        "FROM docum_cc AS A " +
                        "INNER JOIN clientes AS B ON A.co_cli = B.co_cli " +
                        XvWhere +
                        "GROUP BY A.co_cli, B.cli_des, B.rif, A.saldoTotal " +
                        "ORDER BY B.cli_des ";
        Cursor c = db.rawQuery(XvSQL, XvArgs);
        if (c.moveToFirst()) {
            //El puntero se sitúa en el primer elemento
            do {
                // The group row is "code;name;tax id;saldoTotal;", for example
                // "C01;ANA;J123;70.0;", since String.valueOf prints a double with at least one
                // decimal.
                XvCoCli  = c.getString(0);
                //co_cli, "cli_des", "rif", "saldoTotal"
                fila = c.getString(0) + ";" + c.getString(1) + ";" + c.getString(2) + ";" + String.valueOf(c.getDouble(3)) + ";";
                ListaCliente.add(fila);

                List<String> doc001 = new ArrayList<String>();
                XvSQL = "SELECT A.tipo_doc, A.nro_doc, A.fec_emis, A.neto, A.saldo, A.fec_venc " +
                        "FROM docum_cc AS A " +
                        "WHERE A.co_cli = ? " +
                        "ORDER BY A.tipo_doc, A.nro_doc ";

                // The document query filters only by customer code, ignoring the search text, and
                // orders by type and then number.
                Cursor cD = db.rawQuery(XvSQL, new String[] {XvCoCli});
                if (cD.moveToFirst()) {
                    do {
                        // The child row is "TYPE-NUMBER;emission date;net;balance;due date;", the
                        // five fields getChildView splits back out.
                        fila = cD.getString(0) + "-" + cD.getString(1) +";"+ //nro_docum
                               cD.getString(2) +";"+       //fec_doc
                               String.valueOf(cD.getDouble(3)) +";"+      //MontoNeto
                               String.valueOf(cD.getDouble(4)) +";"+      //MontoSaldo
                               cD.getString(5) +";";       //fec_venc
                        doc001.add(fila);

                    } while (cD.moveToNext());
                }
                cD.close();
                // The GROUP BY makes each customer string distinct, so each key gets exactly one
                // document list, possibly empty.
                ListaDocumenots.put(ListaCliente.get(XvPosition), doc001);
                XvPosition ++;

            } while(c.moveToNext());
        }

        // Inner cursors are closed on every pass, and the outer cursor and database only after
        // both loops end.
        c.close();
        db.close();

        adapter = new lits_cxc(ListaCliente, ListaDocumenots, this);
        ListaCxC2.setAdapter(adapter);
    }

    //Barra de progreso
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On API 13 and later the indicator fades over config_shortAnimTime; both lists are hidden
        // or shown together whichever one holds data.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            if (show){
                ListaCxC2.setVisibility(View.GONE);
                ListaCxC.setVisibility(View.GONE);
            }else {
                ListaCxC2.setVisibility(View.VISIBLE);
                ListaCxC.setVisibility(View.VISIBLE);
            }

            // Visibility is set before the fade so a fade-in can be seen; the end listener sets it
            // again so a fade-out ends as GONE.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // Older versions only switch visibility, with no animation.
            if (show){
                ListaCxC2.setVisibility(View.GONE);
                ListaCxC.setVisibility(View.GONE);
            }else {
                ListaCxC2.setVisibility(View.VISIBLE);
                ListaCxC.setVisibility(View.VISIBLE);            }

            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    //<editor-fold defaultstate="collapsed" desc="Clase ListAdapter">
    private  class lits_cxc extends BaseExpandableListAdapter{

        /**
         * Group keys are the semicolon rows from cargarLista2, and ListaDocum maps each one to its
         * document rows.
         */
        private List<String> ListaCliente;
        private HashMap<String,  List<String>> ListaDocum;
        private Context context;

        public lits_cxc(List<String> listaCliente, HashMap<String,  List<String>>  listaDocum, Context context) {
            ListaCliente = listaCliente;
            ListaDocum = listaDocum;
            this.context = context;
        }

        @Override
        public int getGroupCount() {
            return ListaCliente.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // cargarLista2 stores a list for every group string, so this lookup finds one even for
            // a customer with no documents.
            return ListaDocum.get(ListaCliente.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return ListaCliente.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return ListaDocum.get(ListaCliente.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, and hasStableIds returns false because a reload can put
            // different rows at the same position.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            // split drops the trailing empty piece, leaving code, name, tax id and balance in
            // positions 0 to 3.
            String[] XvCampos = ((String) getGroup(groupPosition)).split(";");

            // A new row view is inflated on every call; the view passed in is not reused.
            view = LayoutInflater.from(context).inflate(R.layout.cxc_cliente, null);

            TextView cli_des = (TextView) view.findViewById(R.id.cli_des);
            TextView txtCodCli = (TextView) view.findViewById(R.id.txtCodCli);
            TextView txtRucCli = (TextView) view.findViewById(R.id.txtRucCli);
            TextView txtSaldoTotal = (TextView) view.findViewById(R.id.txtSaldoTotal);

            cli_des.setText(XvCampos[1]);
            txtCodCli.setText("Cód: " + XvCampos[0]);
            txtRucCli.setText("RUC: " + XvCampos[2]);
            // The balance is shown as stored by String.valueOf, for example "70.0", without
            // formatNum.
            txtSaldoTotal.setText("Saldo: " + XvCampos[3]);

            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Pieces are document, emission date, net, balance and due date, in positions 0 to 4.
            String[] XvValores = ((String) getChild(groupPosition, childPosition)).split(";");

            convertView = LayoutInflater.from(context).inflate(R.layout.cxc_docum, null);

            TextView nro_docum = (TextView) convertView.findViewById(R.id.nro_docum);
            TextView fec_doc = (TextView)  convertView.findViewById(R.id.fec_doc);
            TextView MontoNeto = (TextView) convertView.findViewById(R.id.MontoNeto);
            TextView MontoSaldo = (TextView) convertView.findViewById(R.id.MontoSaldo);
            TextView fec_venc = (TextView) convertView.findViewById(R.id.fec_venc);
            TextView dias_venci = (TextView) convertView.findViewById(R.id.dias_venci);

            nro_docum.setText(XvValores[0]);

            //Fecha de emision
            String [] XvFecha = XvValores[1].split("-", 3);
            // The date is expected as year-month-day with an optional time after the day; the
            // split limit of 3 keeps that time in the third piece, substring(0,2) keeps only the
            // day, and the result reads day-month-year.
            fec_doc.setText("Fecha: " + XvFecha[2].substring(0,2) + "-" + XvFecha[1] + "-" + XvFecha[0]);

            //Fecha de vencimiento
            String [] XvFecha1 = XvValores[4].split("-", 3);
            // The due date is split the same way, and its pieces are reused below for the day
            // count.
            fec_venc.setText("Vence: " + XvFecha1[2].substring(0,2) + "-" + XvFecha1[1] + "-" + XvFecha1[0]);

            MontoNeto.setText("Neto: " + XvValores[2]);
            MontoSaldo.setText("Saldo: "+ XvValores[3]);

            //Fecha actual
            Calendar c = Calendar.getInstance();
            // Calendar.MONTH counts from zero, so 1 is added; day and month are not zero-padded,
            // unlike the due date.
            int mes = c.get(Calendar.MONTH)+1;
            int dia = c.get(Calendar.DAY_OF_MONTH);
            int anio = c.get(Calendar.YEAR);

            // Utileria.DiasDiferencias gets the due date and today, both as day-month-year
            // strings, and its number is shown as is.
            dias_venci.setText(String.valueOf(Utileria.DiasDiferencias(XvFecha1[2].substring(0,2) + "-" + XvFecha1[1] + "-" + XvFecha1[0],
                    String.valueOf(dia) + "-" + String.valueOf(mes)+ "-" + String.valueOf(anio))));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) { return true;
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Clase Objeto cabecera de documentos">
    private class cabecera {
        /**
         * Customer header with code, name, tax id and balance; saldo is a boxed Double, so it can
         * hold null.
         */
        private String co_cli;
        private String cli_des;
        private String ruc_cli;
        private Double saldo;

        public cabecera(String co_cli, String cli_des, String ruc_cli, Double saldo) {
            this.co_cli = co_cli;
            this.cli_des = cli_des;
            this.ruc_cli = ruc_cli;
            this.saldo = saldo;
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

        public String getRuc_cli() {
            return ruc_cli;
        }

        public void setRuc_cli(String ruc_cli) {
            this.ruc_cli = ruc_cli;
        }

        public Double getSaldo() {
            return saldo;
        }

        public void setSaldo(Double saldo) {
            this.saldo = saldo;
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Bajar cuentas por cobrar del Servidor">
    private class BajarCXC extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // No preparation is done before the background work starts.
            super.onPreExecute();

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread after the import: shows any stored error, reloads the
            // unfiltered list, then hides the indicator; the returned string is not read.
            MostrarError();
            cargarLista("");
            showProgress(false);
            super.onPostExecute(s);
        }

        /**
         * Requests the server script with the seller code from vGlobal, and on HTTP 200 streams
         * the body into the private file "fdescar", replacing its earlier contents. Returns the
         * response status, or 0 when the request fails.
         */
        private int DescargarFile (String pOrigen, String pTitulo){
            int statusCodeP = 0;
            HttpURLConnection urlConnection = null;
            try {
                URL MiUrl = new URL(vGlobal.URL_WEB + "bajar.php?t=cxc&v=" + vGlobal.COD_VEN);
                urlConnection = (HttpURLConnection) MiUrl.openConnection();
                urlConnection.connect();

                statusCodeP = urlConnection.getResponseCode();

                if (statusCodeP == HttpURLConnection.HTTP_OK) {
                    // Both streams are closed by try-with-resources before the connection is
                    // disconnected in finally.
                    try (InputStream entrada2 = urlConnection.getInputStream();
                         FileOutputStream stream = openFileOutput("fdescar", MODE_PRIVATE)) {

                        byte[] buffer = new byte[6144];
                        int bytesAEscribir;
                        int XvVueltas = 1;

                        // read returns -1 at end of stream, which ends the loop; each pass writes
                        // only the bytes actually read into the 6144-byte buffer.
                        while ((bytesAEscribir = entrada2.read(buffer))>0){
                            stream.write(buffer,0,bytesAEscribir);
                            XvVueltas++;
                        }
                    }
                }
            } catch (MalformedURLException e) {
                // Thrown before the status is read, so the result stays 0.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // Reset to 0 so a download that failed partway after a 200 response is not
                // reported as a success.
                statusCodeP = 0;
            } finally {
                // Runs on every path, including after an exception.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return statusCodeP;
        }

        @Override
        protected String doInBackground(String... params) {
            String XvCadena2;
            if (DescargarFile("cxc", "Cuentas por Cobrar") == HttpURLConnection.HTTP_OK) {
                db = ObjDB.getWritableDatabase();
                try (FileInputStream XvFile2 = openFileInput("fdescar");
                     InputStreamReader XvLeer2 = new InputStreamReader(XvFile2);
                     BufferedReader XvBufferLeido2 = new BufferedReader(XvLeer2)) {
                    // The builder holds one line at a time; it is emptied right after each line is
                    // copied out and trimmed.
                    StringBuilder XvBufferCadena2 = new StringBuilder();
                    String X2;

                    while ((XvCadena2 = XvBufferLeido2.readLine()) != null) {
                        XvBufferCadena2.append(XvCadena2);

                        X2 = XvBufferCadena2.toString().trim();
                        XvBufferCadena2.delete(0, XvBufferCadena2.length());       //limpiamos el buffer
                        if (!X2.isEmpty()){
                            if (X2.equals("<br />")) {
                                MsjSincroError = "Error en el servidor remoto";
                            } else {
                                try {
                                    SQLiteStatement statement = db.compileStatement(X2);
                                    statement.execute();
                                } catch (Exception eSql) {
                                    MsjSincroError = eSql.getMessage();
                                }
                            }
                        }
                    }
                } catch (FileNotFoundException e) {
                    MsjSincroError = e.getMessage();
                } catch (IOException ex) {
                    MsjSincroError = ex.getMessage();
                }

                // Closed only inside the branch that opened it.
                db.close();
            }

            return null;
        }
    }
    //</editor-fold>

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates m_cxc, which holds the search action handled below.
        getMenuInflater().inflate(R.menu.m_cxc, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // Shows the search bar with an empty, focused input, and returns true to consume the
            // selection.
            case R.id.m_buscar_cli:
                barraBuscar.setVisibility(View.VISIBLE);
                TxtBuscar.setText("");
                TxtBuscar.requestFocus();
                break;
            // Every other item, including the up arrow, goes to the default handling.
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * List adapter over ListCliente rows that builds each row from list_cxc and tags it with the
     * customer code.
     */
    private class Cliente_Adapter extends BaseAdapter{
        private Context mContext;
        private List<ListCliente> mList;

        public Cliente_Adapter(Context c, List<ListCliente> i){
            mContext = c;
            mList = i;
        }
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view is inflated for every position; convertView is not reused.
            View v = View.inflate(mContext, R.layout.list_cxc, null);

            TextView btnCliIcon = (TextView) v.findViewById(R.id.btnCliIcon);
            // The first character of the name, trimmed, is the icon text, so a name starting with
            // a space shows an empty icon.
            btnCliIcon.setText(mList.get(position).getDes_cli().substring(0, 1).trim());

            TextView des_cli = (TextView) v.findViewById(R.id.des_cli);
            des_cli.setText(mList.get(position).getDes_cli());

            TextView cod_cli = (TextView)  v.findViewById(R.id.cod_cli);
            cod_cli.setText("Cód: " + mList.get(position).getCod_cli());

            TextView ruc_cli = (TextView) v.findViewById(R.id.ruc_cli);
            ruc_cli.setText("RUC: " + mList.get(position).getRuc_cli().trim());

            TextView cantDocum = (TextView) v.findViewById(R.id.cantDocum);
            // The count goes through formatNum, so 1500 documents are shown as "1,500".
            cantDocum.setText(String.valueOf(formatNum.format(mList.get(position).getCant())));

            TextView monedaMonto = (TextView) v.findViewById(R.id.monedaMonto);
            monedaMonto.setText(mList.get(position).getCdg_mon());

            TextView saldo = (TextView) v.findViewById(R.id.saldo);
            // The signed balance keeps its sign, so -70.5 is shown as "-70.5" and 1234.5 as
            // "1,234.5".
            saldo.setText(String.valueOf(formatNum.format(mList.get(position).getSaldo())));

            ImageView btnCliSig = (ImageView) v.findViewById(R.id.btnCliSig);
            btnCliSig.setImageResource(R.drawable.iconsiguiente);
            // The click listener set in onCreate reads this tag to get the customer code.
            v.setTag(mList.get(position).getCod_cli());

            return v;
        }
    }

    private void MostrarError() {
        // Shows a dialog only when the download stored a message; it runs on the UI thread from
        // onPostExecute.
        if (!MsjSincroError.isEmpty()){
            Utileria.MsjBox(CxC.this, "Error",MsjSincroError);
        }
    }
}
