/*
 * Activity where the user reviews the chosen client and picks a document type and a payment
 * condition before going on to article selection. onCreate reads the client's name, RUC and price
 * list and the signed receivable balance from SQLite. It then fills the type and payment spinners
 * from the tipo_doc and forma_pago tables through AdapterTipo. Each spinner row carries its code
 * as the view tag; the selection listeners copy it into vGlobal.SER_DOC and vGlobal.CDG_CPAG, and
 * the next button reads those shared fields to validate and start ArtSelect. The client query must
 * run before llenarTipoDoc, because the RUC it loads decides which document types are offered.
 */
package com.app.gcts.pedidosmovilsico;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FormaPago extends AppCompatActivity {

    ActionBar actionBar;
    Button btnSiguien, btnVolver;

    private Spinner txtTipo,txtMone,TxtFPag;
    private TextView txtCliDes, txtCodCli, txtRucCli,cdg_lprc,saldoCxc,monedaMonto,cantDocum;
    private String XvSQL;
    private SQLiteDatabase db;
    ManejoDB ObjDB;

    /**
     * Backing lists for the three spinners; each fill method appends the rows it reads to its
     * list.
     */
    private ArrayList<SpinnerTipoDoc> ListViewValuesArr = new ArrayList<>();
    private ArrayList<SpinnerTipoDoc> ListMonedaArray = new ArrayList<>();
    private ArrayList<SpinnerTipoDoc> ListFpagoArray = new ArrayList<>();

    AdapterTipo adapterTipo, adapterMoneda, adapterFPago;
    /**
     * Trimmed RUC of the client; it stays empty when no client row is found, which limits the
     * document types to 'B' and blocks type 'F' on the next button.
     */
    String XvRif = "";
    private NumberFormat formatNum = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forma_pago);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        actionBar  = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The UK locale gives a dot decimal separator and comma grouping; with at most two
        // fraction digits, 1234.567 prints as 1,234.57.
        formatNum = NumberFormat.getNumberInstance(Locale.UK);
        formatNum.setMaximumFractionDigits(2);

        // The type block is shown only for TIP_DOC "F", but its spinner is filled and its listener
        // is set in either case.
        if (vGlobal.TIP_DOC.equals("F")) {
            ((LinearLayout) findViewById(R.id.bloqueTipoDoc)).setVisibility(View.VISIBLE);
        } else {
            ((LinearLayout) findViewById(R.id.bloqueTipoDoc)).setVisibility(View.GONE);
        }

        txtTipo = (Spinner)findViewById(R.id.TipoDocum);
        txtMone = (Spinner)findViewById(R.id.Moneda);
        TxtFPag = (Spinner)findViewById(R.id.CondiPag);

        txtCliDes = (TextView)findViewById(R.id.txtCliDes);
        txtCodCli = (TextView)findViewById(R.id.txtCodCli);
        txtRucCli = (TextView)findViewById(R.id.txtRucCli);

        cdg_lprc = (TextView)findViewById(R.id.cdg_lprc);
        saldoCxc = (TextView)findViewById(R.id.saldoCxc);
        monedaMonto = (TextView)findViewById(R.id.monedaMonto);
        cantDocum = (TextView)findViewById(R.id.cantDocum);

        //----------------- Conectar con SQLiteOpenHelper -------------------//
        ObjDB = new ManejoDB(FormaPago.this, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);

        //------------ Cargar a los TextView la información del Cliente -----------//
        db = ObjDB.getReadableDatabase();

        // The LEFT JOIN keeps the client even without a matching price list, and the CASE turns
        // the missing description into '' so the label does not show null.
        XvSQL = "SELECT clientes.cli_des, clientes.rif, clientes.cdg_lprc, " +
                "CASE WHEN list_prec.des_list IS NULL THEN '' ELSE list_prec.des_list END AS des_list " +
                "FROM clientes " +
                "LEFT JOIN list_prec ON clientes.cdg_lprc = list_prec.cod_list " +
                "WHERE clientes.co_cli = ? ";

        // El código del cliente se pasa como parámetro
        Cursor cCli = db.rawQuery(XvSQL, new String[]{String.valueOf(vGlobal.COD_CLI)});
        // With no matching client the layout's own texts remain and XvRif stays empty.
        if (cCli.moveToFirst()) {
            txtCliDes.setText(cCli.getString(cCli.getColumnIndex("cli_des")));
            txtCodCli.setText("Cód: " + vGlobal.COD_CLI);
            XvRif = cCli.getString(cCli.getColumnIndex("rif")).trim();
            txtRucCli.setText("RUC: " + XvRif);
            cdg_lprc.setText("Lista de Precio: " + cCli.getString(cCli.getColumnIndex("des_list")));
        }
        cCli.close();
        
        // Signed balance per currency: rows with tip_item '+' add their saldo and any other value
        // subtracts it, so saldo 100 with '+' and 30 with '-' give 70 with cant 2. Grouping
        // includes cdg_mon, so a client with documents in two currencies yields two rows.
        XvSQL = "SELECT A.co_cli, B.cli_des, B.rif, " +
                "CASE WHEN A.cdg_mon IS NULL THEN '' ELSE A.cdg_mon END AS cdg_mon, " +
                "SUM(A.saldo * CASE WHEN A.tip_item='+' THEN 1 ELSE -1 END) AS saldoTotal, " +
                "COUNT(A.saldo) AS cant " +
                "FROM docum_cc AS A " +
                "INNER JOIN clientes AS B ON A.co_cli = B.co_cli " +
                "WHERE A.co_cli = ? " +
                "GROUP BY A.co_cli, B.cli_des, B.rif, A.cdg_mon ORDER BY B.cli_des ";
        Cursor c = db.rawQuery(XvSQL, new String[]{String.valueOf(vGlobal.COD_CLI)});
        // Only the first group row is displayed; the count also goes through formatNum, so 1500
        // documents show as 1,500.
        if (c.moveToFirst()) {
            monedaMonto.setText(c.getString(c.getColumnIndex("cdg_mon")));
            saldoCxc.setText(String.valueOf(formatNum.format(c.getDouble(c.getColumnIndex("saldoTotal")))));
            cantDocum.setText(String.valueOf(formatNum.format(c.getDouble(c.getColumnIndex("cant")))));

        } else {
            // With no receivable documents the screen falls back to vGlobal.SIG_MON and a zero
            // balance.
            monedaMonto.setText(vGlobal.SIG_MON);
            saldoCxc.setText(String.valueOf(formatNum.format(0)));
            cantDocum.setText("0");
        }
        c.close();

        // Closed here because each fill method below opens its own handle and closes it again.
        db.close();

        llenarTipoDoc();

        llenarFPago();

        // When the permission check for code "074" returns 1, the payment spinner is disabled and
        // the user cannot change the condition.
        if (Utileria.permisoUser(this,vGlobal.COD_USR, "074").equals(1))
            TxtFPag.setEnabled(false);

        btnSiguien = (Button) findViewById(R.id.btnSiguien);
        btnVolver  = (Button) findViewById(R.id.btnVolver);

        //------------ Boton VOLVER ------------------//
         btnVolver.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //---------------Boton SIGUIENTE ------------//
        btnSiguien.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Stays false unless the document type passes its checks; only then is the payment
                // condition tested.
                boolean XvProcesar = false;

                // For invoices the abbreviation of the selected series is looked up and written
                // back into vGlobal.TIP_DOC, so after choosing a 'B' type TIP_DOC becomes "B" and
                // later presses skip this block.
                if (vGlobal.TIP_DOC.equals("F")) {
                    XvSQL = "SELECT A.abr_tipo FROM tipo_doc AS A WHERE A.cod_tipo = ? ";
                    db = ObjDB.getReadableDatabase();
                    Cursor cTip = db.rawQuery(XvSQL, new String[]{String.valueOf(vGlobal.SER_DOC)});
                    // If SER_DOC matches no tipo_doc row, XvProcesar stays false and no message is
                    // shown.
                    if (cTip.moveToFirst()) {
                        vGlobal.TIP_DOC = cTip.getString(0);

                        // Type 'F' needs a non-empty RUC; the user gets a toast and stays on this
                        // screen.
                        if (cTip.getString(0).equals("F") && XvRif.isEmpty()) {
                            Toast.makeText(FormaPago.this, "EL CLIENTE NO POSEE RUC PARA LA EMISIóN DE FACTURAS", Toast.LENGTH_LONG).show();
                        } else {
                            XvProcesar = true;
                        }

                    }

                    cTip.close();
                    db.close();
                } else {
                    XvProcesar = true;
                }

                if (XvProcesar) {
                    // CDG_CPAG is filled by the payment spinner listener; an empty value stops the
                    // flow with a toast.
                    if (!vGlobal.CDG_CPAG.isEmpty()) {
                        // The order number is reset to "0" before ArtSelect starts.
                        vGlobal.NRO_PED = "0";
                        Intent i = new Intent(FormaPago.this, ArtSelect.class); // INICIA LA ACTIVIDAD
                        startActivity(i);
                    } else {
                        Toast.makeText(FormaPago.this, "Indique la Condición de Pago", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Each payment row's tag is its cod_fpa, set in AdapterTipo.getView, and it is copied into
        // vGlobal.CDG_CPAG for the next button to check.
        TxtFPag.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                if (!view.getTag().equals(null)) {
                    vGlobal.CDG_CPAG = view.getTag().toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        txtTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The row tag holds cod_tipo from tipo_doc; the next button looks it up to get the
                // abbreviation.
                vGlobal.SER_DOC = view.getTag().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Set on every start, so the subtitle shows vGlobal.DES_USR each time the screen comes
        // back.
        actionBar.setSubtitle(vGlobal.DES_USR);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Offers types 'F' and 'B' when the client has a RUC and only 'B' when it does not; the filter
     * is built from fixed literals, not from input.
     */
    private void llenarTipoDoc() {
        String XvFiltro = "'F','B'";

        if (XvRif.isEmpty())
            XvFiltro = "'B'";

        XvSQL = "SELECT cod_tipo, des_tipo FROM tipo_doc WHERE activo =  1 AND abr_tipo IN(" + XvFiltro + ") ORDER BY des_tipo ";

        db = ObjDB.getReadableDatabase();
        Cursor c = db.rawQuery(XvSQL, null);
        while (c.moveToNext()) {
            SpinnerTipoDoc sched = new SpinnerTipoDoc();
            sched.setCod_tipo(c.getString(0));
            sched.setDes_tipo(c.getString(1));

            ListViewValuesArr.add(sched);
        }

        c.close();
        db.close();

        adapterTipo = new AdapterTipo(this, ListViewValuesArr);
        txtTipo.setAdapter(adapterTipo);
    }

    /**
     * Fills the currency spinner with active currencies ordered by code, following the same steps
     * as llenarTipoDoc.
     */
    private void llenarMoneda() {
        /*
         *Lo mismo de llenar el tipo de Documento
        */
        XvSQL = "SELECT cod_moneda, des_moneda FROM moneda WHERE activo =  1 ORDER BY cod_moneda ";

        db = ObjDB.getReadableDatabase();
        Cursor c = db.rawQuery(XvSQL, null);
        while (c.moveToNext()) {
            SpinnerTipoDoc sched = new SpinnerTipoDoc();
            sched.setCod_tipo(c.getString(0));
            sched.setDes_tipo(c.getString(1));

            ListMonedaArray.add(sched);
        }

        c.close();
        db.close();

        adapterMoneda = new AdapterTipo(this, ListMonedaArray);
        txtMone.setAdapter(adapterMoneda);
    }

    private void llenarFPago () {
        // Active payment conditions are sorted by dias, so the first entry has the lowest dias
        // value.
        XvSQL = "SELECT cod_fpa, des_fpa FROM forma_pago WHERE activo =  1 ORDER BY dias ";

        db = ObjDB.getReadableDatabase();
        Cursor c = db.rawQuery(XvSQL, null);
        while (c.moveToNext()) {
            SpinnerTipoDoc sched = new SpinnerTipoDoc();
            sched.setCod_tipo(c.getString(0));
            sched.setDes_tipo(c.getString(1));

            ListFpagoArray.add(sched);
        }

        c.close();
        db.close();

        adapterFPago = new AdapterTipo(this, ListFpagoArray);
        TxtFPag.setPrompt("Condición de Pago");
        TxtFPag.setAdapter(adapterFPago);
    }

    /**
     * Adapter shared by the spinners: each row shows des_tipo and carries cod_tipo as its view
     * tag, and the item id is just the position.
     */
    private class AdapterTipo extends BaseAdapter {
        private Context mContext;
        private List<SpinnerTipoDoc> mProductLista;

        public AdapterTipo (Context context, List<SpinnerTipoDoc> productlista) {
            mContext = context;
            mProductLista = productlista;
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
            // A new row is inflated on every call; the tag set here is what the selection
            // listeners read back.
            View v = View.inflate(mContext, R.layout.list_tipo, null);

            TextView XvLinArt = (TextView)v.findViewById(R.id.TxtDesTipo);
            XvLinArt.setText(mProductLista.get(position).getDes_tipo());
            v.setTag(mProductLista.get(position).getCod_tipo());

            return v;
        }
    }

    /**
     * Code and description pair for one spinner row; both are empty strings until a setter runs.
     */
    private class SpinnerTipoDoc {
        private String cod_tipo = "";
        private String des_tipo = "";

        public String getCod_tipo() {
            return cod_tipo;
        }

        public void setCod_tipo(String cod_tipo) {
            this.cod_tipo = cod_tipo;
        }

        public String getDes_tipo() {
            return des_tipo;
        }

        public void setDes_tipo(String des_tipo) {
            this.des_tipo = des_tipo;
        }
    }
}
