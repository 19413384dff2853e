/*
 * Registers one employee's hours against a work log (tareo), either a new one or the one whose id
 * is in vGlobal.NRO_PED. onStart creates the database helper, shows the employee from m_emple for
 * vGlobal.COD_CLI, and fills the cost-center and activity spinners. Picking a cost center refills
 * the partida spinner, and each spinner's chosen code is read from the selected row view's tag.
 * Saving creates a header row in m_tarpry when NRO_PED is "0", then inserts the detail into
 * d_tarpry and recomputes the header total. The plus and minus images step the hours field by one.
 */
package com.app.gcts.pedidosmovilsico;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnTouchListener so that the plus and minus images share one handler, which tells them
 * apart by their view tag.
 */
public class TareoRegistro extends AppCompatActivity implements View.OnTouchListener {
    //Declaraciones Rutinas para trabajar con base de datos
    private String XvSQL;
    /**
     * Each query method opens its own handle here and closes it before returning, so the field
     * holds no connection between calls.
     */
    private SQLiteDatabase db;
    /**
     * Created in onStart, not in onCreate, so every database method depends on onStart having run
     * first.
     */
    private ManejoDB ObjDB;
    private ActionBar actionBar;
    /**
     * Codes of the current spinner selections, copied from row tags; they stay null until the
     * matching selection callback fires.
     */
    private String XvCCosto, XvPartida, XvActividad;
    private Double XvHoras = 0.0;

    TextView txtEmpDes, txtCodEmp, txtRucEmp;
    Spinner ccosto, Partida, Actividad;
    EditText txtHoras, txtCostoHora;

    /**
     * Each of these lists is replaced by a new one whenever its spinner is refilled, and the
     * adapter gets that new list.
     */
    private ArrayList<Lista_Spinner> Listccostos = new ArrayList<>();
    private ArrayList<Lista_Spinner> ListActividad = new ArrayList<>();
    private ArrayList<Lista_Spinner> ListParidas = new ArrayList<>();

    private Adapter_cCosto adapter_ccosto;
    private Adapter_cCosto adapter_partidas;
    private Adapter_cCosto adapter_actividad;
    ImageView btnMas, btnMenos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tareo_registro);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        txtEmpDes = (TextView) findViewById(R.id.txtEmpDes);
        txtCodEmp = (TextView) findViewById(R.id.txtCodEmp);
        txtRucEmp = (TextView) findViewById(R.id.txtRucEmp);

        ccosto = (Spinner) findViewById(R.id.ccosto);
        Partida = (Spinner) findViewById(R.id.Partida);
        Actividad = (Spinner) findViewById(R.id.Actividad);

        txtHoras = (EditText) findViewById(R.id.txtHoras);
        txtCostoHora = (EditText) findViewById(R.id.txtCostoHora);

        btnMas = (ImageView) findViewById(R.id.btnMas);
        btnMenos = (ImageView) findViewById(R.id.btnMenos);

        btnMas.setOnTouchListener(this);
        btnMenos.setOnTouchListener(this);

        ccosto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The tag is the cod_tipo that Adapter_cCosto.getView set on the row; changing the
                // cost center reloads partidas, which fires the Partida listener and refreshes
                // XvPartida.
                XvCCosto = view.getTag().toString();
                llenarPartidas(XvCCosto);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Partida.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Holds the partida code of the selected row, which belongs to the cost center
                // selected at that moment.
                XvPartida = view.getTag().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Actividad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                XvActividad = view.getTag().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The bottom bar's save and cancel items are handled by navListener.
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.m_controles);
        navigation.setOnNavigationItemSelectedListener(navListener);
    }

    //Programar el boton de otro menu
    private BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.opc_save:
                    GuardarCambios();
                    break;
                case R.id.opc_cancel:
                    onBackPressed();
                    break;
            }
            // Returning true marks the tapped item as selected.
            return true;
        }
    };

    /**
     * Saves one detail line, creating the tareo header first when NRO_PED is "0", then opens the
     * detail screen.
     */
    private void GuardarCambios() {

        // Blank hours stop the save before any database write, so no empty header is created.
        if (txtHoras.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "INDIQUE LAS HORAS", Toast.LENGTH_LONG).show();
            return;
        }
        XvHoras = Double.valueOf(txtHoras.getText().toString());

        // "0" means no tareo is open yet; Tareos sets it before a new registration begins.
        if (vGlobal.NRO_PED.equals("0")) {
            db = ObjDB.getWritableDatabase();
            // The new header starts with a zero total and SQLite's current date in YYYY-MM-DD
            // form; the total is filled in after the detail row is inserted.
            XvSQL = "INSERT INTO m_tarpry (NUM_TAR, FEC_TAR, TOT_HORA, OBS_TAR) VALUES('', date(), 0.0, '')";
            db.execSQL(XvSQL);
            db.close();

            //Obtener secuencial del tareo
            db = ObjDB.getReadableDatabase();
            // The highest id_tareo is taken as the header just inserted.
            XvSQL = "SELECT id_tareo FROM m_tarpry ORDER BY id_tareo DESC LIMIT 1";
            Cursor cIdPed = db.rawQuery(XvSQL, null);
            if (cIdPed.moveToFirst()) {
                // Storing the id here makes later saves on this screen add to the same tareo
                // rather than create another header.
                vGlobal.NRO_PED = String.valueOf(cIdPed.getInt(0));
            }
            cIdPed.close();
            db.close();
        }

        //Inserto en el detalle
        db = ObjDB.getWritableDatabase();
        // The header id is placed directly in the text, and the five ? placeholders bind, in
        // order, employee, cost center, partida, activity and hours.
        XvSQL = "INSERT INTO d_tarpry (id_tareo, CDG_EMP, CDG_CCT, CDG_PART, CDG_ACT, HRA_TAR) " +
                "VALUES(" + vGlobal.NRO_PED + ", ?, ?, ?, ?, ?)";
        db.execSQL(XvSQL, new Object[]{vGlobal.COD_CLI, XvCCosto, XvPartida, XvActividad, XvHoras});

        //Actualizo el total de la cabecera del tareo
        XvSQL = "UPDATE m_tarpry SET tot_hora = (SELECT SUM(HRA_TAR) FROM d_tarpry WHERE id_tareo = " + vGlobal.NRO_PED + ")   WHERE id_tareo =" + vGlobal.NRO_PED;
        db.execSQL(XvSQL);
        db.close();

        Toast.makeText(this, "AGREGADO AL TAREO: " + vGlobal.NRO_PED, Toast.LENGTH_LONG).show();
        // The detail screen reads the tareo to show from vGlobal.NRO_PED.
        startActivity(new Intent(this, TareosDetalle.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        //Recuperar el codigo de Vendedor
        Utileria.codVendedor(this);
        actionBar.setSubtitle(vGlobal.DES_USR);

        // Building the helper here, before any query, means every later method has ObjDB ready.
        ObjDB = new ManejoDB(this, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        db = ObjDB.getReadableDatabase();

        // The employee code is bound as a string argument; when no row matches, the three labels
        // keep their current text.
        Cursor cCli = db.rawQuery("SELECT des_emp, pas_emp FROM m_emple WHERE cdg_emp = ? ", new String[]{String.valueOf(vGlobal.COD_CLI)});
        if (cCli.moveToFirst()) {
            txtEmpDes.setText(cCli.getString(0));
            txtCodEmp.setText("Cód: " + vGlobal.COD_CLI);
            txtRucEmp.setText("RUC: " + cCli.getString(1));
        }
        cCli.close();
        db.close();

        // Partidas are not loaded here; setting the cost-center adapter selects its first row, and
        // that listener loads them.
        llenarCCosto();
        llenarActividades();
    }

    //Llenar Centros de costos
    private void llenarCCosto() {
        Listccostos = new ArrayList<>();
        // Only cost centers with SWT_CCT = 1 are listed, sorted by description.
        XvSQL = "SELECT CDG_CCT, DES_CCT FROM m_ccosto WHERE SWT_CCT =  1 ORDER BY DES_CCT ";
        db = ObjDB.getReadableDatabase();
        Cursor c = db.rawQuery(XvSQL, null);
        while (c.moveToNext()) {
            Lista_Spinner sched = new Lista_Spinner();
            sched.setCod_tipo(c.getString(0));
            sched.setDes_tipo(c.getString(1));
            Listccostos.add(sched);
        }
        c.close();
        db.close();

        adapter_ccosto = new Adapter_cCosto(this, Listccostos);
        ccosto.setAdapter(adapter_ccosto);
    }

    //Llenar Actividades
    private void llenarActividades() {
        ListActividad = new ArrayList<>();
        // Same filter and ordering as the cost centers, applied to activities with swt_act = 1.
        XvSQL = "SELECT cdg_act, des_act FROM m_actividad WHERE swt_act =  1 ORDER BY des_act ";
        db = ObjDB.getReadableDatabase();
        Cursor c = db.rawQuery(XvSQL, null);
        while (c.moveToNext()) {
            Lista_Spinner sched = new Lista_Spinner();
            sched.setCod_tipo(c.getString(0));
            sched.setDes_tipo(c.getString(1));
            ListActividad.add(sched);
        }
        c.close();
        db.close();

        adapter_actividad = new Adapter_cCosto(this, ListActividad);
        Actividad.setAdapter(adapter_actividad);
    }

    //Llenar Partidas del centro de costo
    private void llenarPartidas(String pCCosto) {
        ListParidas = new ArrayList<>();
        // Partidas are matched on cdg_pres against the cost-center code passed in.
        XvSQL = "SELECT cdg_part, des_part FROM m_partida WHERE cdg_pres =  ? ORDER BY des_part ";
        db = ObjDB.getReadableDatabase();
        Cursor c = db.rawQuery(XvSQL, new String[]{pCCosto});
        while (c.moveToNext()) {
            Lista_Spinner sched = new Lista_Spinner();
            sched.setCod_tipo(c.getString(0));
            sched.setDes_tipo(c.getString(1));
            ListParidas.add(sched);
        }
        c.close();
        db.close();

        adapter_partidas = new Adapter_cCosto(this, ListParidas);
        Partida.setAdapter(adapter_partidas);
    }


    /**
     * Code and description pair backing one spinner row; both default to empty strings.
     */
    private class Lista_Spinner {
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

    /**
     * One adapter class serves all three spinners: each row shows the description and carries the
     * code as its tag.
     */
    private class Adapter_cCosto extends BaseAdapter {
        private Context mContext;
        private List<Lista_Spinner> mProductLista;

        public Adapter_cCosto(Context mContext, List<Lista_Spinner> mProductLista) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            //infla la vista
            View v = View.inflate(mContext, R.layout.list_tipo, null);
            TextView XvLinArt = (TextView) v.findViewById(R.id.TxtDesTipo);

            XvLinArt.setText(mProductLista.get(position).getDes_tipo());
            // The selection listeners read the code back from this tag.
            v.setTag(mProductLista.get(position).getCod_tipo());

            return v;
        }
    }

    /**
     * ACTION_MOVE repeats the step, so sliding a finger on a button adds or subtracts one per move
     * event; returning true consumes every touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent m) {
        if (v.getTag().equals("+")) {
            switch (m.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    SumarCant();
                    break;
                case MotionEvent.ACTION_MOVE:
                    SumarCant();
                    break;
            }
        }

        if (v.getTag().equals("-")) {
            switch (m.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    RestaCant();
                    break;
                case MotionEvent.ACTION_MOVE:
                    RestaCant();
                    break;
            }
        }
        return true;
    }

    /**
     * A blank field counts as 0.0; "2.5" becomes "1.5", while "1.0" reaches 0.0 and clears the
     * field instead of showing zero or a negative.
     */
    private void RestaCant() {
        String XvValor = txtHoras.getText().toString().trim();
        if (XvValor.isEmpty()) {
            XvValor = "0.0";
            txtHoras.setText("0.0");
        }
        Double XvCant = Double.valueOf(XvValor) - 1;
        if (XvCant <= 0) {
            txtHoras.setText("");
        } else {
            txtHoras.setText(String.valueOf(XvCant));
            txtHoras.requestFocus();
        }
    }

    /**
     * A blank field counts as 0.0 and becomes "1.0"; the clearing branch runs only when the
     * starting value is -1 or lower.
     */
    private void SumarCant() {
        String XvValor = txtHoras.getText().toString().trim();
        if (XvValor.isEmpty()) {
            XvValor = "0.0";
            txtHoras.setText("0.0");
        }
        Double XvCant = Double.valueOf(XvValor) + 1;
        if (XvCant <= 0) {
            txtHoras.setText("");
        } else {
            txtHoras.setText(String.valueOf(XvCant));
            txtHoras.requestFocus();
        }
    }
}
