/*
 * Fills two spinners with the active rows of m_respon and almacen, each sorted by description.
 * Each spinner item view carries its code as a tag, and the selection listeners copy that tag into
 * vGlobal.SER_DOC and vGlobal.COD_ALM. A date picker writes the chosen day into fec_inv as text.
 * The next button checks only COD_ALM before opening TomaInv002, and back returns to
 * TomaInventario with a slide animation. The fill methods share ObjDB, db and XvSQL; each one
 * opens and closes its own connection.
 */
package com.app.gcts.pedidosmovilsico;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * First step of an inventory count. Pick an entry in txtTipo, an almacen in TxtAlm and a date,
 * then continue to TomaInv002.
 */
public class TomaInv001 extends AppCompatActivity {

    ManejoDB ObjDB;
    private SQLiteDatabase db;
    /**
     * Scratch query text that each fill method overwrites before running it.
     */
    private String XvSQL;
    ActionBar actionBar;
    Spinner TxtAlm;
    Spinner txtMone;
    Spinner txtTipo;
    EditText fec_inv;
    Button btnSiguien, btnVolver;

    private DatePickerDialog.OnDateSetListener ObjSelectListener;

    /**
     * The fill methods only append to these lists and never clear them, so calling one twice would
     * list every entry twice.
     */
    private ArrayList<SpinnerTipoDoc> ListViewValuesArr = new ArrayList<>();
    private ArrayList<SpinnerTipoDoc> ListMonedaArray   = new ArrayList<>();
    private ArrayList<SpinnerTipoDoc> ListAlmacenArray  = new ArrayList<>();

    AdapterTipo adapterTipo, adapterMoneda, adapterAlmacen;

    String   XvRif = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toma_inv_001);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        txtTipo   = (Spinner) findViewById(R.id.TipoDocum);
        TxtAlm    = (Spinner) findViewById(R.id.CondiPag);
        fec_inv   = (EditText) findViewById(R.id.fec_inv);

        // Created once and reused by every fill method below; each fill opens its own connection
        // and closes it again.
        ObjDB = new ManejoDB(this, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        db = ObjDB.getReadableDatabase();

        Cursor cCli = db.rawQuery("SELECT cli_des, rif FROM clientes WHERE co_cli = '" +
                vGlobal.COD_CLI + "' ", null);

        cCli.moveToFirst();
        cCli.close();
        db.close();

        // txtTipo is filled from m_respon and TxtAlm from almacen. Their selections go to
        // vGlobal.SER_DOC and vGlobal.COD_ALM. COD_ALM starts empty, so only an almacen listed here
        // lets the count go on.
        vGlobal.COD_ALM = "";
        llenarResponsable();
        llenarAlmacen();

        btnSiguien = (Button) findViewById(R.id.btnSiguien);
        btnVolver  = (Button) findViewById(R.id.btnVolver);
        btnVolver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnSiguien.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the almacen is checked, so an empty fec_inv or an unset SER_DOC still lets
                // the user continue.
                if (!vGlobal.COD_ALM.isEmpty()) {
                  startActivity(new Intent(TomaInv001.this, TomaInv002.class));
                } else { Snackbar.make(v, "INDIQUE EL ALMACEN", Snackbar.LENGTH_LONG).setAction("Action", null).show(); }
            }
        });

        TxtAlm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The tag holds cod_alm, set by AdapterTipo.getView. The spinner also reports its
                // first item after the adapter is set, so with any active almacen this fills
                // without a tap. With none, COD_ALM stays empty.
                vGlobal.COD_ALM = view.getTag().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        txtTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the cod_res of the chosen m_respon row, read from the item view's tag.
                vGlobal.SER_DOC = view.getTag().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        fec_inv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                int XvYear = cal.get(Calendar.YEAR);
                int XvMont = cal.get(Calendar.MONTH);  //Enero = 0 ... Diciembre = 11
                int XvDay  = cal.get(Calendar.DAY_OF_MONTH);

                // Opens on today's date in a Holo light dialog.
                DatePickerDialog dialogo = new DatePickerDialog(
                        TomaInv001.this,
                        android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                        ObjSelectListener,
                        XvYear, XvMont, XvDay);
                // The transparent window background leaves only the dialog's own themed content
                // visible.
                dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialogo.show();
            }
        });

        // Assigned after the click handler is set, which works because the handler reads this
        // field only when the date field is tapped.
        ObjSelectListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // month is zero-based, so one is added. The parts are not zero-padded, so day 5 of
                // month index 2 becomes "5-3-" followed by the year.
                String fecha = dayOfMonth + "-" + (month + 1) + "-" + year;
                fec_inv.setText(fecha);
            }
        };

    }

    @Override
    protected void onStart() {
        super.onStart();
        actionBar.setSubtitle(vGlobal.DES_USR);
    }

    /**
     * Starts TomaInventario before finishing, and sets the slide animation for that transition.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, TomaInventario.class));
        overridePendingTransition(R.anim.right_in,R.anim.right_out);
        super.onBackPressed();
    }

    /**
     * A fresh cursor sits before its first row, so the while loop visits every row; with no active
     * rows the spinner stays empty and nothing is stored in SER_DOC here.
     */
    private void llenarResponsable() {
        XvSQL = "SELECT cod_res, des_res FROM m_respon WHERE activo =  1 ORDER BY des_res ";
        db = ObjDB.getReadableDatabase();

        Cursor c = db.rawQuery(XvSQL, null);
        while (c.moveToNext()){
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
     * Same pattern as llenarResponsable, over active moneda rows ordered by code, feeding txtMone.
     */
    private void llenarMoneda() {
        XvSQL = "SELECT cod_moneda, des_moneda FROM moneda WHERE activo =  1 ORDER BY cod_moneda ";
        db = ObjDB.getReadableDatabase();

        Cursor c = db.rawQuery(XvSQL, null);
        while (c.moveToNext()){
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

    /**
     * Fills TxtAlm from active almacen rows; when none exist, the selection listener never fires
     * and COD_ALM stays empty.
     */
    private void llenarAlmacen() {
        XvSQL = "SELECT cod_alm, des_alm FROM almacen WHERE activo =  1 ORDER BY des_alm ";
        db = ObjDB.getReadableDatabase();

        Cursor c = db.rawQuery(XvSQL, null);
        while (c.moveToNext()){
            SpinnerTipoDoc sched = new SpinnerTipoDoc();
            sched.setCod_tipo(c.getString(0));
            sched.setDes_tipo(c.getString(1));
            ListAlmacenArray.add(sched);
        }

        c.close();
        db.close();

        adapterAlmacen = new AdapterTipo(this, ListAlmacenArray);
        TxtAlm.setAdapter(adapterAlmacen);
    }

    // ==================================================================================
    // Adapter para el spinner
    // ==================================================================================
    private class AdapterTipo extends BaseAdapter {

        private Context mContext;
        private List<SpinnerTipoDoc> mProductLista;

        public AdapterTipo(Context mContext, List<SpinnerTipoDoc> mProductLista) {
            this.mContext = mContext;
            this.mProductLista = mProductLista;
        }

        @Override
        public int getCount() { return mProductLista.size(); }

        @Override
        public Object getItem(int position) { return mProductLista.get(position); }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // BaseAdapter uses getView for the dropdown rows as well, so the code tag is present
            // on both the closed spinner and its open list.
            View v = View.inflate(mContext, R.layout.list_tipo, null);
            TextView XvLinArt = (TextView) v.findViewById(R.id.TxtDesTipo);
            XvLinArt.setText(mProductLista.get(position).getDes_tipo());
            v.setTag(mProductLista.get(position).getCod_tipo());

            return v;
        }
    }

    /**
     * A code and description pair; both start as empty strings until the setters are called.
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
