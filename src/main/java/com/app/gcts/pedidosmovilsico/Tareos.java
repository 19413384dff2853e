/*
 * Lists every stored tareo from m_tarpry, newest first, with its number, date and total hours, and
 * hands the chosen tareo to other screens through vGlobal.NRO_PED. The list is rebuilt in onStart,
 * so totals saved on other screens show up on return. The floating button sets NRO_PED to "0"
 * before opening ClienteSelect, which makes TareoRegistro create a new header later. Tapping a row
 * puts that row's id into NRO_PED and opens TareosDetalle. Back opens MenuPrincipal with a slide
 * animation.
 */
package com.app.gcts.pedidosmovilsico;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Tareos extends AppCompatActivity {

    private ActionBar actionBar;
    ListView XvObjLista;
    ManejoDB ObjDB;
    SQLiteDatabase db;
    TextView ObLbText;

    /**
     * Groups thousands and keeps at most two decimals, so 1234.5 prints as 1,234.5 and 8.0 as 8
     * with the default locale's symbols.
     */
    private DecimalFormat formatoNumerico = new DecimalFormat("###,###,###,###.##");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tareos);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true); //Opción de volver

        ObLbText = (TextView) findViewById(R.id.lbListaTareos);
        XvObjLista = (ListView) findViewById(R.id.ListTareos);
        // Unlike TareoRegistro, the helper is made once in onCreate and reused on every refresh.
        ObjDB = new ManejoDB(this, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "0" tells the registration screen that it must create a new tareo header.
                vGlobal.NRO_PED = "0";
                startActivity(new Intent(Tareos.this,    ClienteSelect.class));
            }
        });

        XvObjLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row tag is the Integer id_tareo set in the adapter's getView, turned into
                // text here.
                vGlobal.NRO_PED = view.getTag().toString();
                startActivity(new Intent(Tareos.this, TareosDetalle.class));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        //Recuperar el codigo de Vendedor
        Utileria.codVendedor(this);
        actionBar.setSubtitle(vGlobal.DES_USR);

        ListarTareos();
    }

    @Override
    public void onBackPressed() {
        // Starts MenuPrincipal with a right-slide transition instead of calling the default back
        // behavior.
        startActivity(new Intent(this, MenuPrincipal.class));
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Reads all headers into List_Tareos items and sets a new adapter each time it runs.
     */
    public void ListarTareos() {
        //Abrir Base de Datos
        db = ObjDB.getReadableDatabase();

        List<List_Tareos> itemTareos = new ArrayList<>();

        try {
            //Obtener datos de tareos
            String XvSQL = "SELECT A.id_tareo, A.NUM_TAR, A.FEC_TAR, A.TOT_HORA " +
                    "FROM m_tarpry AS A " +
                    "ORDER BY A.id_tareo DESC";
            Cursor c = db.rawQuery(XvSQL, null);

            // With no rows, only the empty-list label is made visible; with rows, it is hidden and
            // the list is shown.
            if (c.moveToFirst()) {
                ObLbText.setVisibility(View.GONE);
                XvObjLista.setVisibility(View.VISIBLE);
                do {
                    List_Tareos XvFila = new List_Tareos(c.getInt(0),c.getString(1), c.getString(2), c.getDouble(3));
                    itemTareos.add(XvFila);
                } while (c.moveToNext());
            } else {
                ObLbText.setVisibility(View.VISIBLE);
            }
            c.close();
        } catch (Exception e) {
            // On a query error a toast shows the message, and the rows read so far are still
            // shown.
            Toast.makeText(this, "Error al Consultar..." + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        //Cerrar Base de datos
        db.close();

        //Enviar lista al adaptador
        List_Tereos_Adapter XvAdaptador = new List_Tereos_Adapter(this, itemTareos);
        XvObjLista.setAdapter(XvAdaptador);

        // Registers the list for a context menu.
        registerForContextMenu(XvObjLista);
    }

    //Definicion de clase para mostrar los tareos
    private class List_Tareos {
        private int id_tareo;
        private String num_tar;
        private String fec_emis;
        private Double tot_hora;

        public List_Tareos(int id_tareo, String num_tar, String fec_emis, Double tot_hora) {
            this.id_tareo = id_tareo;
            this.num_tar = num_tar;
            this.fec_emis = fec_emis;
            this.tot_hora = tot_hora;
        }

        public int getId_tareo() {
            return id_tareo;
        }

        public void setId_tareo(int id_tareo) {
            this.id_tareo = id_tareo;
        }

        public String getNum_tar() {
            return num_tar;
        }

        public void setNum_tar(String num_tar) {
            this.num_tar = num_tar;
        }

        public String getFec_emis() {
            return fec_emis;
        }

        public void setFec_emis(String fec_emis) {
            this.fec_emis = fec_emis;
        }

        public Double getTot_hora() {
            return tot_hora;
        }

        public void setTot_hora(Double tot_hora) {
            this.tot_hora = tot_hora;
        }
    }

    //Se establece el adaptador
    class List_Tereos_Adapter extends BaseAdapter {
        private Context mContext;
        private List<List_Tareos> mProductLista;

        public List_Tereos_Adapter(Context mContext, List<List_Tareos> mProductLista) {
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
            //infla la vista desde una clase Java
            View v = View.inflate(mContext, R.layout.list_tareos, null);
            TextView XvIdTareo = (TextView) v.findViewById(R.id.Id_tareo);
            TextView FecPed = (TextView) v.findViewById(R.id.FecPed);
            TextView Tot_Hora = (TextView) v.findViewById(R.id.Tot_Hora);

            XvIdTareo.setText("Nro.: " + String.valueOf(mProductLista.get(position).getId_tareo()));
            XvIdTareo.setTag(mProductLista.get(position).getId_tareo());

            //Fecha
            String[] XvFecha = mProductLista.get(position).getFec_emis().split("-", 3);
            FecPed.setText(XvFecha[2].substring(0,2) + "-" + XvFecha[1] + "-" + XvFecha[0]);

            //Totales
            Tot_Hora.setText("Horas: " + formatoNumerico.format(mProductLista.get(position).getTot_hora()));

            LinearLayout layout = (LinearLayout) v.findViewById(R.id.ped_serv);
            // Row tag read by the list's item click listener to select the tareo.
            v.setTag(mProductLista.get(position).getId_tareo());

            return v;
        }
    }
}
