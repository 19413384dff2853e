/*
 * Shows the local SQLite documents whose co_ven equals vGlobal.COD_VEN as a tabbed list, and lets
 * the user open one or start a new one. The activity builds a two-page ViewPager of
 * PlaceholderFragment instances. Each fragment's onCreateView stores its views and its
 * document-type filter in static fields, then ListarPedidos queries pedidos joined with clientes,
 * reng_ped, moneda and linked pedidos rows and hands the rows to List_Pedidos_Adapter.
 * BajarPedidos downloads a file of SQL statements, runs it line by line and rebuilds the list for
 * the selected tab. State is shared through static fields and vGlobal (TIP_DOC, NRO_PED, COD_VEN),
 * so ObjDB must be created in onCreate before any fragment lists documents.
 */
package com.app.gcts.pedidosmovilsico;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class PedidoCotiza extends AppCompatActivity {
    ActionBar actionBar;
    /**
     * Shared by ListarPedidos and BajarPedidos; each caller reassigns it from ObjDB and closes it
     * when done, so no connection stays open between calls.
     */
    static SQLiteDatabase db = null;
    /**
     * Database helper created in onCreate; the static ListarPedidos reads it, so it must be set
     * before any fragment view is built.
     */
    static ManejoDB ObjDB = null;
    /**
     * SQL fragment of quoted tip_doc values, such as 'PED' or 'F','B', pasted inside the IN (...)
     * of ListarPedidos; it must hold comma-separated quoted literals or the query fails.
     */
    static String XvFiltroDocum;
    /**
     * Static so the static list adapter can format totals and item counts with it.
     */
    static NumberFormat formatoNumerico;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    /**
     * Static so the task's onPostExecute and the button handler can map the selected tab index to
     * a document type.
     */
    static TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pedido_cotiza);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The UK locale gives comma grouping and a dot decimal; with at most two fraction digits
        // 1234.567 is shown as 1,234.57.
        formatoNumerico = NumberFormat.getNumberInstance(Locale.UK);
        formatoNumerico.setMaximumFractionDigits(2);

        Utileria.codVendedor(this);
        Utileria.CargarParEmp(this);

        ObjDB = new ManejoDB(PedidoCotiza.this, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setSubtitle(vGlobal.DES_USR);

        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab labels come from SectionsPagerAdapter.getPageTitle, and the selected tab index
        // drives the document type chosen by the button below and by BajarPedidos.
        tabLayout.setupWithViewPager(mViewPager);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // New documents are blocked while Utileria.DiasSincro reports more than one day,
                // so a value of 2 shows the warning and opens nothing.
                if( Utileria.DiasSincro(PedidoCotiza.this,0) > 1 )
                {
                    Utileria.MsjBox(PedidoCotiza.this, "Advertencia", "LISTA DE PRODUCTOS OBSOLETA, SINCRONICE PARA CONTINUAR.");
                    return;
                }

                // Tab 0 maps to PED, tab 1 to C and tab 2 to F; if no branch matches, TIP_DOC
                // keeps its previous value.
                if( tabLayout.getSelectedTabPosition() == 0 )
                    vGlobal.TIP_DOC = "PED";
                else if( tabLayout.getSelectedTabPosition() == 1 )
                    vGlobal.TIP_DOC = "C";
                else if( tabLayout.getSelectedTabPosition() == 2 )
                    vGlobal.TIP_DOC = "F";

                // NRO_PED is set to "0" before client selection, whereas tapping a list row sets
                // it to that row's id_ped.
                vGlobal.NRO_PED = "0";
                startActivity( new Intent(PedidoCotiza.this, ClienteSelect.class) );
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed finishes this activity, and the menu is then started explicitly with
        // a slide-right transition.
        super.onBackPressed();
      startActivity( new Intent(PedidoCotiza.this, MenuPrincipal.class) );
      overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    protected void onStart()
    {
        // onStart runs on every return to this activity, so an empty TIP_DOC at any time sends the
        // user back; a null TIP_DOC would throw NullPointerException here.
        super.onStart();
        // Sin tipo de documento se regresa al menú
        if( vGlobal.TIP_DOC.isEmpty() ) onBackPressed();
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Section numbers are 1-based: page 0 yields section 1 (pedidos) and page 1 yields section
         * 2 (cotización).
         */
        @Override
        public Fragment getItem(int position)
        {
            // getItem is called to instantiate the fragment for the given page.
            // Return a PlaceholderFragment (defined as a static inner class below).
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // Titles also label the tabs; a position outside the switch gets a null title.
            switch (position) {
                case 0:
                    return "PEDIDOS";
                case 1:
                    return "COTIZACION";
                case 2:
                    return "DOCUMENTOS";
            }
            return null;
        }
    }

    /**
     * Downloads the vendor's document file, replays it into SQLite behind a spinner dialog, then
     * refreshes the list for the selected tab; each string given to publishProgress replaces the
     * dialog message.
     */
    private class BajarPedidos extends AsyncTask<String,String,String>
    {
        /**
         * Created in onPreExecute and not cancelable, so it stays up until onPostExecute or an SQL
         * error dismisses it.
         */
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(PedidoCotiza.this);
            pDialog.setMessage("Actualizando Documentos");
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
        protected void onPostExecute(String s)
        {
            // The filter is rebuilt from the selected tab because the fragments' onCreateView
            // calls may have left XvFiltroDocum set for another page; tab 1, for example, gives
            // 'C'.
            pDialog.dismiss();

            //************* Ejecutando los listados ******************
            if( tabLayout.getSelectedTabPosition() == 0 )
                XvFiltroDocum = "'PED'";
            else if( tabLayout.getSelectedTabPosition() == 1 )
                XvFiltroDocum = "'C'";
            else if( tabLayout.getSelectedTabPosition() == 2 )
                XvFiltroDocum = "'F','B'";

            // Fills the list of whichever fragment last assigned the static XvObjLista and
            // ObLbText.
            PlaceholderFragment.ListarPedidos( PedidoCotiza.this );
            //************* Fin Ejecutando los listados ******************
            super.onPostExecute(s);
        }

        /**
         * Returns the HTTP status code of the download, or 0 when an IOException occurs; only a
         * 200 response writes the body to the private file fdescar. pTitulo becomes the progress
         * message.
         */
        private int DescargarFile( String pOrigen, String pTitulo )
        {
            FileOutputStream XvFile = null;
            HttpURLConnection urlConnection = null;
            InputStream bufferEntrada = null;

            int statusCodeP = 0;
            int XvBufferSize = 4096;
            int XvBtLeidos = 0;

            try
            {
                publishProgress(pTitulo);

                // The request sends t=pedidos and the vendor code as v, so COD_VEN 7 gives a query
                // string ending in v=7.
                URL MiUrl = new URL( vGlobal.URL_WEB + "bajar.php?t=pedidos&v=" + vGlobal.COD_VEN);
                urlConnection = (HttpURLConnection)MiUrl.openConnection();
                urlConnection.connect();

                statusCodeP = urlConnection.getResponseCode();

                if (statusCodeP == HttpURLConnection.HTTP_OK)
                {
                    bufferEntrada = urlConnection.getInputStream();
                    // MODE_PRIVATE truncates any earlier fdescar, so each successful download
                    // starts from an empty file.
                    XvFile = openFileOutput( "fdescar", Context.MODE_PRIVATE );
                    byte[] buffer = new byte[XvBufferSize];

                    int XvVueltas=1;

                    // read returns -1 at end of stream, ending the loop; each chunk of up to 4096
                    // bytes bumps the counter shown as "Documentos - (n)".
                    while ((XvBtLeidos = bufferEntrada.read(buffer)) > 0)
                    {
                        publishProgress(pTitulo + " - (" + String.valueOf(XvVueltas) + ")");
                        XvFile.write(buffer, 0, XvBtLeidos);
                        XvVueltas++;
                    }

                    bufferEntrada.close(); XvFile.close();
                }

                urlConnection.disconnect();
            }
            catch (MalformedURLException e) { e.printStackTrace(); }
            catch (IOException e) { e.printStackTrace(); statusCodeP = 0; }
            finally
            {
                // The success path already closed these streams; closing again here covers the
                // exception paths, and the connection is disconnected in every case.
                try { if (XvFile != null) XvFile.close(); if (bufferEntrada != null) bufferEntrada.close(); }
                catch (IOException e) { e.printStackTrace(); }
                if (urlConnection != null) urlConnection.disconnect();
            }

            return statusCodeP;
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Nothing is inserted unless the download returned 200, so a failed request leaves the
            // database as it was.
            if( DescargarFile("pedidos","Documentos") == HttpURLConnection.HTTP_OK )
            {
                String XvMsj = "Insertando Documentos";

                publishProgress(XvMsj);
                db = ObjDB.getWritableDatabase();

                try
                {
                    FileInputStream XvFile2 = openFileInput("fdescar");
                    InputStreamReader XvLeer2 = new InputStreamReader(XvFile2);
                    BufferedReader XvBufferLeido2 = new BufferedReader(XvLeer2);
                    StringBuilder XvBufferCadena2 = new StringBuilder();

                    String XvCadena2;
                    SQLiteStatement sqlExcute;

                    while ((XvCadena2 = XvBufferLeido2.readLine()) != null)
                    {
                        // The builder is filled and emptied on each pass, so x2 is exactly one
                        // line; each non-blank line is compiled and executed on its own, so a
                        // statement cannot span lines.
                        XvBufferCadena2.append(XvCadena2); String x2 = XvBufferCadena2.toString(); XvBufferCadena2.delete(0,XvBufferCadena2.length());
                        if( !x2.trim().isEmpty() )
                        {
                            publishProgress("Insertando Documentos");
                            try
                            {
                                sqlExcute = db.compileStatement(x2);
                                sqlExcute.execute();
                            }
                            catch(final Exception eSql)
                            {
                                // A failing statement hides the dialog and shows its message on
                                // the UI thread, yet the loop goes on, so one bad line does not
                                // stop the later ones.
                                pDialog.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        Utileria.MsjBox(PedidoCotiza.this,"Error SQL...",eSql.getMessage());
                                    }
                                });
                            }
                        }
                    }
                    XvBufferLeido2.close();
                    publishProgress( "" );
                }
                catch (FileNotFoundException e) { e.getMessage(); }
                catch (IOException ex) { ex.getMessage(); }

                // Reached after reading succeeds or after either catch above, so the database is
                // closed on both paths.
                db.close();
            }

            // onPostExecute refreshes the list whether or not the download succeeded.
            return null;
        }
    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Static: every onCreateView overwrites these with its own views, so ListarPedidos fills
         * the list of the fragment that created its view most recently.
         */
        static ListView XvObjLista;
        static TextView ObLbText;

        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber)
        {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View rootView = inflater.inflate(R.layout.pedido_cotiza_fragment, container, false);

            ObLbText = rootView.findViewById(R.id.lbListaPedidos);
            XvObjLista = rootView.findViewById(R.id.ListPedidos);
            XvObjLista.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Each row view carries its id_ped as tag, set in getView; it becomes NRO_PED
                    // for the Pedido activity.
                    vGlobal.NRO_PED = view.getTag().toString();
                    startActivity( new Intent(getContext(), Pedido.class));
                }
            });

            // Section 1 lists PED, 2 lists C and 3 lists F and B; the filter is stored in the
            // static field before ListarPedidos reads it below.
            if(getArguments().getInt(ARG_SECTION_NUMBER) == 1)
            {
                ObLbText.setText("Lista de Pedidos");
                XvFiltroDocum = "'PED'";
            }
            else if(getArguments().getInt(ARG_SECTION_NUMBER) == 2)
            {
                ObLbText.setText("Lista de Cotización");
                XvFiltroDocum = "'C'";
            }
            else if(getArguments().getInt(ARG_SECTION_NUMBER) == 3)
            {
                ObLbText.setText("Lista de Documentos");
                XvFiltroDocum ="'F','B'";
            }

            ListarPedidos(getContext());

            return rootView;
        }

        /**
         * Runs the query on the calling thread and replaces the adapter of the shared list; ObjDB,
         * XvObjLista and ObLbText must be set first. On an exception a toast is shown, the
         * database is still closed, and the list gets whatever rows were read before the failure.
         */
        public static void ListarPedidos(Context context)
        {
            db=ObjDB.getReadableDatabase();
            Cursor c;
            List_Pedidos XvFila;
            List<List_Pedidos> itemPedidos = new ArrayList<>();
            String XvSQL="";

            try
            {


                // GROUP BY 1..14 covers every non-aggregate column, so each group is one document
                // per linked C row and COUNT gives its line count; a document without reng_ped
                // rows survives the LEFT JOIN with CantItem 0. The INNER JOIN drops documents
                // whose client is absent from clientes; factura and serFact are '' without a
                // linked row, and abr_moneda falls back to 'X'.
                XvSQL = "SELECT " +
                        "A.id_ped, " +                                                                          // Fact_num
                        "B.cli_des, " +                                                                         // Cli_des
                        "A.fec_emis, " +                                                                        // Fec_emis
                        "A.cerrado, " +                                                                         // Cerrado
                        "A.tot_neto, " +                                                                        // Tot_neto
                        "A.ped_num, " +                                                                         // Ped_num
                        "A.co_cli, " +                                                                          // Cod_Clie
                        "B.rif, " +                                                                             // Rif
                        "A.destino, " +                                                                         // Destino
                        "A.nro_ped, " +                                                                         // Nro. Pedido
                        "A.ped_serv, " +                                                                        // Serv. Pedido
                        "CASE WHEN C.ped_num IS NULL THEN '' ELSE C.destino END AS factura, " +                 // Factura
                        "CASE WHEN C.ped_num IS NULL THEN '' ELSE C.ped_num END AS serFact, " +                 // Serie Factura
                        "CASE WHEN D.abr_moneda IS NULL THEN 'X' ELSE D.abr_moneda END AS abr_moneda, " +       // Moneda
                        "COUNT(reng_ped.co_art) as CantItem " +                                                 // Cantidad Item

                        "FROM pedidos AS A " +
                        "LEFT JOIN reng_ped ON A.id_ped = reng_ped.id_ped " +
                        "INNER JOIN clientes AS B ON A.co_cli = B.co_cli " +
                        "LEFT JOIN pedidos  AS C ON A.id_ped = C.ped_orig " +
                        "LEFT JOIN moneda   AS D ON A.cdg_mon = D.cod_moneda " +
                        "WHERE A.tip_doc IN (" + XvFiltroDocum + ") " +
                        "AND A.co_ven = ? " +
                        "GROUP BY 1,2,3,4,5,6,7,8,9,10,11,12,13,14 " +
                        "ORDER BY A.id_ped DESC ";

                // Only the vendor code is bound as a parameter; the document filter is already
                // inlined above.
                c=db.rawQuery(XvSQL, new String[]{ String.valueOf(vGlobal.COD_VEN) });
                // With rows the label is hidden and the list shown; with none the label is shown
                // and list visibility is left unchanged.
                if (c.moveToFirst())
                {
                    ObLbText.setVisibility(View.GONE);
                    XvObjLista.setVisibility(View.VISIBLE);

                    do {
                        // Columns 11 and 12 are joined with a hyphen, so a linked document with
                        // destino F and ped_num 15 gives factura "F-15", and no linked document
                        // gives "-".
                        XvFila = new List_Pedidos(c.getInt(c.getColumnIndex("id_ped")),
                                c.getString(c.getColumnIndex("cli_des")),
                                c.getString(2),
                                c.getInt(3),
                                c.getDouble(4),
                                c.getString(5),
                                c.getString(6),
                                c.getString(7),
                                c.getString(8),
                                c.getInt(9),
                                c.getInt(10),
                                c.getString(11) + "-" + c.getString(12),
                                c.getString(13),
                                c.getInt(c.getColumnIndex("CantItem")));
                        itemPedidos.add(XvFila);
                    } while (c.moveToNext());
                } else {
                    ObLbText.setVisibility(View.VISIBLE);
                }
                c.close();
            }
            catch(Exception XEx)
            {
                Toast.makeText( context, "Error al Consultar..." + XEx.getMessage(), Toast.LENGTH_LONG).show();
            }

            db.close();

            List_Pedidos_Adapter XvAdaptador = new List_Pedidos_Adapter(context, itemPedidos);
            XvObjLista.setAdapter(XvAdaptador);
        }

        /**
         * One list row: fact_num holds id_ped, and factura holds the combined destino-ped_num of
         * the linked document.
         */
        private static class List_Pedidos
        {
            private Integer fact_num;
            private String  cli_des;
            private String  fec_emis;
            private Integer cerrado;
            private Double  tot_neto;
            private String  ped_num;
            private String  co_cli;
            private String  rif;
            private String destino;
            private Integer nro_ped;
            private Integer ped_serv;
            private String factura;
            private String moneda;
            private Integer cantItem;

            public List_Pedidos( Integer Xfact_num, String Xcli_des, String Xfec_emis, Integer Xcerrado, Double Xtot_neto, String Xped_num, String Xco_cli, String Xrif, String Xdestino, Integer Xnro_ped, Integer Xped_serv, String Xfactura, String Xmoneda, Integer XcantItem ){
                this.fact_num = Xfact_num;
                this.cli_des = Xcli_des;
                this.fec_emis = Xfec_emis;
                this.cerrado = Xcerrado;
                this.tot_neto = Xtot_neto;
                this.ped_num = Xped_num;
                this.co_cli = Xco_cli;
                this.rif = Xrif;
                this.destino = Xdestino;
                this.nro_ped = Xnro_ped;
                this.ped_serv = Xped_serv;
                this.factura = Xfactura;
                this.moneda = Xmoneda;
                this.cantItem = XcantItem;
            }

            public Integer getPed_serv() {
                return ped_serv;
            }

            public void setPed_serv(Integer ped_serv) {
                this.ped_serv = ped_serv;
            }

            public Integer getNro_ped() {
                return nro_ped;
            }

            public void setNro_ped(Integer nro_ped) {
                this.nro_ped = nro_ped;
            }

            public String getDestino() {
                return destino;
            }

            public void setDestino(String destino) {
                this.destino = destino;
            }

            public String getCo_cli() {
                return co_cli;
            }

            public void setCo_cli(String co_cli) {
                this.co_cli = co_cli;
            }

            public String getRif() {
                return rif;
            }

            public void setRif(String rif) {
                this.rif = rif;
            }

            public Integer getFact_num() {
                return fact_num;
            }

            public void setFact_num(Integer fact_num) {
                this.fact_num = fact_num;
            }

            public String getCli_des() {
                return cli_des;
            }

            public void setCli_des(String cli_des) {
                this.cli_des = cli_des;
            }

            public String getFec_emis() {
                return fec_emis;
            }

            public void setFec_emis(String fec_emis) {
                this.fec_emis = fec_emis;
            }

            public Integer getCerrado() {
                return cerrado;
            }

            public void setCerrado(Integer cerrado) {
                this.cerrado = cerrado;
            }

            public Double getTot_neto() {
                return tot_neto;
            }

            public void setTot_neto(Double tot_neto) {
                this.tot_neto = tot_neto;
            }

            public String getPed_num() {
                return ped_num;
            }

            public void setPed_num(String ped_num) {
                this.ped_num = ped_num;
            }

            public String getFactura() {
                return factura;
            }

            public void setFactura(String factura) {
                this.factura = factura;
            }

            public String getMoneda() {
                return moneda;
            }

            public void setMoneda(String moneda) {
                this.moneda = moneda;
            }

            public Integer getCantItem() {
                return cantItem;
            }

            public void setCantItem(Integer cantItem) {
                this.cantItem = cantItem;
            }
        }

        /**
         * Builds each row from a List_Pedidos entry; item ids are just list positions.
         */
        private static class List_Pedidos_Adapter extends BaseAdapter
        {
            private List<List_Pedidos> mProductLista;
            private Context mContext;

            public List_Pedidos_Adapter(Context mContext, List<List_Pedidos> mProductLista) {
                this.mContext = mContext;
                this.mProductLista = mProductLista;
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
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View v = View.inflate(mContext, R.layout.list_pedidos, null);

                TextView XvCliDes = v.findViewById(R.id.cli_des);
                TextView XvFactNum = v.findViewById(R.id.fact_num);
                TextView monedaTotal = v.findViewById(R.id.monedaTotal);
                TextView XvMontoTotal = v.findViewById(R.id.txtMonTotalPed);
                TextView ObjTxtPedNum = v.findViewById(R.id.TxtPedNum);
                TextView XvCerrar = v.findViewById(R.id.btnCerrado);
                TextView ObjTxtCoCli = v.findViewById(R.id.TxtCoCli);
                TextView ObjTxtRif = v.findViewById(R.id.TxtRif);
                TextView FecPed = v.findViewById(R.id.FecPed);
                TextView InfFacNum = v.findViewById(R.id.InfFacNum);

                ObjTxtCoCli.setText("Cód: " + mProductLista.get(position).getCo_cli() );
                ObjTxtRif.setText("RUC: " + mProductLista.get(position).getRif() );
                XvCliDes.setText( mProductLista.get(position).getCli_des() );
                XvFactNum.setText("Nro.: " + mProductLista.get(position).getFact_num() );
                XvFactNum.setTag( mProductLista.get(position).getFact_num() );

                // fec_emis needs at least two hyphens and a third part of two or more characters:
                // YYYY-MM-DD hh:mm becomes DD-MM-YYYY, keeping the first two characters of the day
                // part; anything shorter throws out of getView.
                String[] XvFecha = mProductLista.get(position).getFec_emis().split("-", 3);
                FecPed.setText( "Fecha: " + XvFecha[2].substring(0,2) + "-" + XvFecha[1] + "-" + XvFecha[0] );
                InfFacNum.setText( mProductLista.get(position).getFactura() );

                // Shows 'X' when the query found no moneda row for the document.
                monedaTotal.setText( mProductLista.get(position).getMoneda().trim() );

                // The shared UK formatter shows a total of 1500.5 as 1,500.5.
                XvMontoTotal.setText( String.valueOf( formatoNumerico.format( mProductLista.get(position).getTot_neto() ) ) );

                ( (TextView)v.findViewById(R.id.txtItem) ).setText( String.valueOf( formatoNumerico.format( mProductLista.get(position).getCantItem() ) ) );

                LinearLayout ped_serv =  v.findViewById(R.id.ped_serv);
                // Rows whose ped_serv is 1 get the colorSegundo background; other values keep the
                // layout's default.
                if (mProductLista.get(position).getPed_serv().equals(1) )
                {
                    ped_serv.setBackground(ped_serv.getContext().getResources().getDrawable( R.color.colorSegundo) );
                }


                // The badge shows the first letter of destino, so destino must be non-empty or
                // substring throws.
                XvCerrar.setText( mProductLista.get(position).getDestino().substring(0,1) );

                // An empty ped_num gives the gray badge and keeps the Nro. label; otherwise that
                // label is replaced by destino-ped_num, such as P-20, and F, C, P and B each pick
                // their own circulo drawable, while any other letter keeps the default.
                if( mProductLista.get(position).getPed_num().isEmpty() )
                {
                    XvCerrar.setBackground( XvCerrar.getContext().getResources().getDrawable(R.drawable.circulo_gris) );
                }
                else
                {
                    XvFactNum.setVisibility(View.GONE);
                    ObjTxtPedNum.setText( mProductLista.get(position).getDestino() + "-" + mProductLista.get(position).getPed_num() );
                    ObjTxtPedNum.setVisibility(View.VISIBLE);

                    switch ( mProductLista.get(position).getDestino().substring(0,1) )
                    {
                        case "F":
                            XvCerrar.setBackground( XvCerrar.getContext().getResources().getDrawable(R.drawable.circulo_verde) );
                            break;
                        case "C":
                            XvCerrar.setBackground( XvCerrar.getContext().getResources().getDrawable(R.drawable.circulo_morado) );
                            break;
                        case "P":
                            XvCerrar.setBackground( XvCerrar.getContext().getResources().getDrawable(R.drawable.circulo_amarillo) );
                            break;
                        case "B":
                            XvCerrar.setBackground( XvCerrar.getContext().getResources().getDrawable(R.drawable.circulo_azul) );
                            break;
                    }
                }
                // The item click listener reads this tag into NRO_PED.
                v.setTag(mProductLista.get(position).getFact_num());

                return v;
            }
        }
    }
}
