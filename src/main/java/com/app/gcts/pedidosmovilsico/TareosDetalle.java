/*
 * Shows one tareo, the m_tarpry row whose id_tareo equals vGlobal.NRO_PED, as a header with
 * number, date and total hours, above a list of its d_tarpry rows joined to descriptions from
 * m_emple, m_ccosto, m_actividad and m_partida. onStart refreshes both parts. The delete button on
 * a row asks for confirmation, deletes that row, sets m_tarpry.tot_hora to the sum of the rows
 * left, and reloads both parts. onPause writes NRO_PED and TIP_DOC into pistaAcceso. The shared
 * ObjDB is created in llenarCabecera, so every later database call depends on onStart having run
 * first. JSONTareos turns the same tareo into a JSON array with its rows nested under "renglon".
 */
package com.app.gcts.pedidosmovilsico;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TareosDetalle extends AppCompatActivity {

    ActionBar actionBar;
    /**
     * Groups thousands and keeps at most two decimals, so 1234.5 shows as "1,234.5" and 12.0 as
     * "12"; the separators follow the device locale.
     */
    private DecimalFormat formatoNumerico = new DecimalFormat("###,###,###,###.##");
    /**
     * Each method opens this handle and closes it again before returning, so no connection stays
     * open between calls.
     */
    private SQLiteDatabase db;
    /**
     * Assigned in llenarCabecera on every onStart; onPause, llenarRenglon and QuitarReng all use
     * it without creating it.
     */
    private ManejoDB ObjDB;
    private TextView num_tar,fec_tar,tot_hora;
    private ListView RengTareo;

    @Override
    protected void  onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tareos_detalle);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        num_tar   = (TextView) findViewById(R.id.num_tar);
        fec_tar   = (TextView) findViewById(R.id.fec_tar);
        tot_hora  = (TextView) findViewById(R.id.tot_hora);

        RengTareo = (ListView) findViewById(R.id.RengTareo);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TareosDetalle.this, ClienteSelect.class));
            }
        });
    }

    /**
     * Besides the back key, llenarCabecera calls this when NRO_PED is empty; after finishing, it
     * marks the document type as "TAR" and opens Tareos.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        vGlobal.TIP_DOC = "TAR";
        startActivity(new Intent(this, Tareos.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Utileria.ultDocumento is called only while no document type is set, and always before
        // the header is read.
        if (vGlobal.TIP_DOC.isEmpty()) { Utileria.ultDocumento(this); }
        Utileria.codVendedor(this);
        actionBar.setSubtitle(vGlobal.DES_USR);
        // The header must load first because it creates ObjDB, which llenarRenglon uses; with an
        // empty NRO_PED the header leaves the screen and the rows are skipped.
        llenarCabecera();
        if (!vGlobal.NRO_PED.isEmpty()) { llenarRenglon(); }
    }

    @Override
    protected void onPause() {
        super.onPause();
        db = ObjDB.getWritableDatabase();
        // The statement has no WHERE clause, so the current NRO_PED and TIP_DOC are written into
        // every row of pistaAcceso.
        String XvSQL = "UPDATE pistaAcceso SET nro_ped = '" + vGlobal.NRO_PED +
                "', " + "tip_doc = '" + vGlobal.TIP_DOC + "' ";
        db.execSQL(XvSQL);
        db.close();
    }

    private void llenarCabecera(){
        ObjDB = new ManejoDB(this, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        if (vGlobal.NRO_PED.isEmpty()) {
            onBackPressed();
        } else {
            String[] XvFecha;
            db = ObjDB.getReadableDatabase();
            // NRO_PED is concatenated without quotes, so it is compared as a number against
            // id_tareo.
            Cursor cCli = db.rawQuery("SELECT NUM_TAR, FEC_TAR, tot_hora FROM m_tarpry WHERE id_tareo = " +
                    vGlobal.NRO_PED + " ", null);

            if (cCli.moveToFirst()) {
                // The header shows NRO_PED, the id_tareo, not the NUM_TAR value at column 0.
                num_tar.setText("Nro: " + vGlobal.NRO_PED);

                // split with limit 3 leaves any time part in the third piece, which is why only
                // its first two characters are kept below; "yyyy-mm-dd hh:mm" is shown as
                // "dd-mm-yyyy".
                XvFecha = cCli.getString(1).split("-", 3);  //9999-99-99
                fec_tar.setText("Fecha: " + XvFecha[2].substring(0,2) + "-" + XvFecha[1] + "-" + XvFecha[0]);
                tot_hora.setText("Horas: " + formatoNumerico.format(cCli.getDouble(2)));
            }
            cCli.close();
            db.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.m_tareos_detalle, menu);

        return super.onCreateOptionsMenu(menu);
    }

    private void llenarRenglon(){
        List<ListRengTareo> itemRengTar = new ArrayList<>();

        db = ObjDB.getReadableDatabase();
        String XvSQL = "SELECT A.id_d_tareo, A.CDG_EMP, B.DES_EMP," +
                "A.CDG_CCT, C.DES_CCT, A.CDG_ACT, D.des_act, " +
                "A.CDG_PART, E.des_part, A.hra_tar " +
                "FROM d_tarpry AS A " +
                "INNER JOIN m_emple     AS B ON A.CDG_EMP = B.CDG_EMP " +
                "INNER JOIN m_ccosto    AS C ON A.CDG_CCT = C.CDG_CCT " +
                "INNER JOIN m_actividad AS D ON A.CDG_ACT = D.cdg_act " +
                "INNER JOIN m_partida   AS E ON A.CDG_PART = E.cdg_part " +
                "WHERE A.id_tareo = " + vGlobal.NRO_PED + " ";

        // Column 0 is the row id, 2, 4, 6 and 8 are the descriptions and 9 the hours; the codes at
        // 1, 3, 5 and 7 are not shown. Because the joins are INNER, a row whose code has no match
        // in any of the four tables is left out of the list, though it still counts in tot_hora.
        Cursor cCli = db.rawQuery(XvSQL, null);
        if (cCli.moveToFirst()) {
            do {
                ListRengTareo XvFila = new ListRengTareo(
                        cCli.getInt(0),
                        cCli.getString(2),
                        cCli.getString(4),
                        cCli.getString(6),
                        cCli.getString(8),
                        cCli.getDouble(9)
                );
                itemRengTar.add(XvFila);
            } while (cCli.moveToNext());
        }
        cCli.close();
        db.close();

        // A new adapter replaces the old one on every call, so the list matches the table after a
        // delete.
        Adapter_RengTar adapterRengTar = new Adapter_RengTar(this, itemRengTar);
        RengTareo.setAdapter(adapterRengTar);
    }

    public void EnviarTareo(Context context,Integer pNro) {
        JSONTareos();
    }

    /**
     * Returns a JSON array with one object per matching header, holding id_tareo, num_tar,
     * fec_tar, tot_hora and a "renglon" array of detail rows. It returns "" when no header row
     * matches.
     */
    private String JSONTareos()  {
        // This local format has no grouping and shadows the field, so a number such as 1234.5 goes
        // out as "1234.5" with no thousands separator.
        DecimalFormat formatoNumerico = new DecimalFormat("############.##");
        String XvResultado = "";
        JSONArray resultSet = new JSONArray();
        String XvSQL;
        Cursor cR,cRDocum;
        Boolean OpcEnviar = true;
        ManejoDB ObjDB = new ManejoDB(this, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);

        XvSQL =  " SELECT A.id_tareo, A.NUM_TAR, A.FEC_TAR, A.TOT_HORA " +
                " FROM m_tarpry AS A " +
                " WHERE A.id_tareo = " + vGlobal.NRO_PED;
        SQLiteDatabase db = ObjDB.getReadableDatabase();

        try {
            cR = db.rawQuery(XvSQL, null);
            if (cR.moveToFirst()) {
                do {
                    JSONObject rowObject = new JSONObject();
                    rowObject.put("id_tareo", cR.getInt(0));
                    rowObject.put("num_tar", cR.getString(1));
                    rowObject.put("fec_tar", cR.getString(2));

                    String XvDiferenCHAR = formatoNumerico.format(cR.getDouble(3));
                    // With no grouping, a comma can only be a decimal separator from the locale,
                    // so "7,5" becomes "7.5".
                    XvDiferenCHAR = XvDiferenCHAR.replace(",", ".");
                    rowObject.put("tot_hora", XvDiferenCHAR);

                    JSONArray resultSetDocum = new JSONArray();
                    XvSQL = "SELECT COR_TAR, CDG_EMP, CDG_CCT, CDG_PART, CDG_ACT, HRA_TAR " +
                            " FROM d_tarpry " +
                            " WHERE id_tareo = " + vGlobal.NRO_PED;
                    try {
                        cRDocum = db.rawQuery(XvSQL, null);
                        if (cRDocum.moveToFirst()) {
                            do {
                                JSONObject rowObjectDocum = new JSONObject();
                                rowObjectDocum.put("cor_tar", cRDocum.getString(0));
                                // The codes are read as doubles and stored as numbers, not as the
                                // strings held in the table.
                                rowObjectDocum.put("cdg_emp", cRDocum.getDouble(1));
                                rowObjectDocum.put("cdg_cct", cRDocum.getDouble(2));
                                rowObjectDocum.put("cdg_part", cRDocum.getDouble(3));
                                rowObjectDocum.put("cdg_act", cRDocum.getDouble(4));

                                XvDiferenCHAR =  formatoNumerico.format(cRDocum.getDouble(5));
                                XvDiferenCHAR = XvDiferenCHAR.replace(",", ".");
                                rowObjectDocum.put("hra_tar", XvDiferenCHAR);

                                resultSetDocum.put(rowObjectDocum);
                            } while (cRDocum.moveToNext());
                        }
                        cRDocum.close();
                    } catch (Exception er) {
                        Utileria.MsjBox(TareosDetalle.this, "JSON reng_ped - Error:", er.getMessage());
                    }
                    rowObject.put("renglon",resultSetDocum);

                    resultSet.put(rowObject);

                } while (cR.moveToNext());
            } else {
                // A missing header clears OpcEnviar, so the method returns "" instead of "[]".
                OpcEnviar = false;
            }
            cR.close();
        } catch (Exception er) {
            Utileria.MsjBox(TareosDetalle.this, "JSON pedidos - Error:", er.getMessage());
        }
        db.close();

        if (OpcEnviar) { XvResultado = resultSet.toString(); }

        return XvResultado;
    }

    // ===================================================================================================================
    //   Rutina para renglon de tareos
    // ===================================================================================================================
    private class ListRengTareo {
        /**
         * Holds the d_tarpry id_d_tareo, which the delete button passes to QuitarReng as the row
         * key.
         */
        private int id_reng;
        private String des_emp;
        private String des_cct;
        private String des_act;
        private String des_part;
        private Double hra_tar;

        public ListRengTareo(int id_reng, String des_emp, String des_cct, String des_act, String des_part, Double hra_tar) {
            this.id_reng  = id_reng;
            this.des_emp  = des_emp;
            this.des_cct  = des_cct;
            this.des_act  = des_act;
            this.des_part = des_part;
            this.hra_tar  = hra_tar;
        }

        public int getId_reng() { return id_reng; }
        public void setId_reng(int id_reng) { this.id_reng = id_reng; }
        public String getDes_emp() { return des_emp; }
        public void setDes_emp(String des_emp) { this.des_emp = des_emp; }
        public String getDes_cct() { return des_cct; }
        public void setDes_cct(String des_cct) { this.des_cct = des_cct; }
        public String getDes_act() { return des_act; }
        public void setDes_act(String des_act) { this.des_act = des_act; }
        public String getDes_part() { return des_part; }
        public void setDes_part(String des_part) { this.des_part = des_part; }
        public Double getHra_tar() { return hra_tar; }
        public void setHra_tar(Double hra_tar) { this.hra_tar = hra_tar; }

    }

    /**
     * Each call to getView inflates a new row view and does not reuse convertView.
     */
    private class Adapter_RengTar extends BaseAdapter {
        private Context mContext;
        private List<ListRengTareo> mProductLista;

        public Adapter_RengTar(Context mContext, List<ListRengTareo> mProductLista){
            this.mContext = mContext;
            this.mProductLista = mProductLista;
        }

        @Override
        public int getCount() { return mProductLista.size(); }

        @Override
        public Object getItem(int i) { return mProductLista.get(i); }

        @Override
        public long getItemId(int i) { return i; }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            final View v = View.inflate(mContext, R.layout.list_rengtareos,null);
            TextView trabajador    = (TextView) v.findViewById(R.id.Trabajador);
            TextView proyecto      = (TextView) v.findViewById(R.id.Proyecto);
            TextView partida       = (TextView) v.findViewById(R.id.Partida);
            TextView actividad     = (TextView) v.findViewById(R.id.Actividad);
            TextView horas         = (TextView) v.findViewById(R.id.horas);
            ImageView btnQuitarReng= (ImageView) v.findViewById(R.id.btnQuitarReng);

            trabajador.setText(mProductLista.get(i).getDes_emp());
            // The row id is stored on this view so the click handler below can read it back
            // without holding the list position.
            trabajador.setTag(mProductLista.get(i).getId_reng());
            proyecto.setText(mProductLista.get(i).getDes_cct());
            partida.setText(mProductLista.get(i).getDes_part());
            actividad.setText(mProductLista.get(i).getDes_act());
            horas.setText("Horas: " + formatoNumerico.format(mProductLista.get(i).getHra_tar()));

            btnQuitarReng.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String XvIdReng = trabajador.getTag().toString();
                    QuitarReng(XvIdReng);
                }
            });

            v.setTag(mProductLista.get(i).getId_reng());
            return v;
        }
    }

    /**
     * The dialog can only be closed with its two buttons. Accepting deletes the row by id_d_tareo,
     * recomputes the header total, and reloads the screen.
     */
    private void QuitarReng(String xvIdReng){
        final String XvIdRengChar = xvIdReng;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false)
                .setMessage("¿ESTA SEGURO QUE DESEA QUITAR EL RENGLÓN?");
        builder.setPositiveButton("ACEPTAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String XvSql;
                db = ObjDB.getWritableDatabase();
                XvSql = "DELETE FROM d_tarpry  WHERE id_d_tareo = " + XvIdRengChar;
                db.execSQL(XvSql);
                // The total is the SUM of the rows left; with none left SUM gives NULL, which the
                // header reads through getDouble as 0 and shows as "Horas: 0".
                XvSql = "UPDATE m_tarpry SET tot_hora = (SELECT SUM(HRA_TAR) FROM d_tarpry WHERE id_tareo = " + vGlobal.NRO_PED +")   WHERE id_tareo =" + vGlobal.NRO_PED;
                db.execSQL(XvSql);
                db.close();

                // Both parts reload, so the header hours and the list show the same data after the
                // delete.
                llenarCabecera();
                llenarRenglon();
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

}
