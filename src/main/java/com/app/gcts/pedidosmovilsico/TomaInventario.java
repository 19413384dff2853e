/*
 * Lists the inventory-count documents stored in the local SQLite database, newest first, with each
 * one's warehouse description, number of counted lines and summed quantity. Listar runs from
 * onStart, so the list is rebuilt every time the screen becomes visible again, including on return
 * from the edit or new-document screens. Context for the next screen is not sent as Intent extras
 * but through the static fields of vGlobal: a row tap stores the document id in NRO_PED with
 * TIP_DOC "I" and opens TomaInv002, while the floating button sets NRO_PED to "0" and opens
 * TomaInv001. Back always goes to MenuPrincipal.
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
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TomaInventario extends AppCompatActivity {

    // Widgets
    private ListView ListTomInvObj;
    private ManejoDB ObjDB;
    private SQLiteDatabase db;
    private TextView lbListaTomInv;
    private Toolbar toolbar;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toma_inventario);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Relacionar objetos con los controles
        ListTomInvObj = findViewById(R.id.ListTomInv);
        lbListaTomInv = findViewById(R.id.lbListaTomInv);

        // Personalizar el toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true); // Mostrar el botón de atrás

        // Maneja el evento click de cada item dentro de la lista
        ListTomInvObj.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag was set in getView to the row's Integer id_inv, so toString gives its
                // decimal text, e.g. id 15 becomes "15".
                vGlobal.NRO_PED = view.getTag().toString();
                vGlobal.TIP_DOC = "I"; // Evaluar Edición
                Intent intent = new Intent (TomaInventario.this, TomaInv002.class);
                startActivity(intent);
            }
        });

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "0" marks a new document for the next screen, since a real id from the list
                // would otherwise be read from NRO_PED.
                vGlobal.NRO_PED = "0"; // Evaluar Nuevo
                Intent intent = new Intent (TomaInventario.this, TomaInv001.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        // Both Utileria calls run before the subtitle is set from DES_USR, so any user description
        // they store is already in place when the toolbar reads it.
        Utileria.codVendedor(TomaInventario.this);
        Utileria.CargarParEmp(TomaInventario.this);
        toolbar.setSubtitle(vGlobal.DES_USR);
        // Listing happens here rather than in onCreate, so documents created or edited in the
        // screens opened below show up on return.
        Listar();
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // Back opens the main menu explicitly with a right-slide animation, then
        // super.onBackPressed finishes this activity.
        Intent intent = new Intent(TomaInventario.this, MenuPrincipal.class);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        super.onBackPressed();
    }

    /**
     * Opens a new helper and readable connection on each call and closes the connection once the
     * cursor is read. A fresh adapter is always set, so if the query throws, the list shows only
     * the rows collected before the error.
     */
    public void Listar() {
        ObjDB = new ManejoDB(this, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        db = ObjDB.getReadableDatabase();
        List<ListTomInv> itemInventarios = new ArrayList<>();

        // Cargar todos los documentos (inventarios)
        try {
            String XvSQL = "SELECT A.id_inv, A.num_inv, A.fec_inv, A.cdg_loc, B.des_alm, A.swt_cie, A.fec_cie, A.swt_inv, " +
                                  "SUM(C.inv_act) AS inv_act, COUNT(C.inv_act) AS CantItem " +
                           "FROM   m_invent      AS A " +
                                  "INNER JOIN " +
                                  "almacen       AS B ON A.cdg_area = B.cod_alm " +
                                  "LEFT JOIN " +
                                  "d_invent      AS C ON A.id_inv = C.id_inv " +
                           "GROUP BY A.id_inv, A.num_inv, A.fec_inv, A.cdg_loc, B.des_alm, A.swt_cie, A.fec_cie, A.swt_inv " +
                           "ORDER BY A.fec_inv DESC, A.id_inv DESC";
            Cursor c = db.rawQuery(XvSQL, null);
            // When the query returns rows, the empty-list label is hidden and the list shown. When
            // it returns none, only the label is made visible.
            if (c.moveToFirst()) { // No vacío
                lbListaTomInv.setVisibility(View.GONE);
                ListTomInvObj.setVisibility(View.VISIBLE);
                do {
                    // Index 4 (B.des_alm) goes into the cdg_area field, index 8 (summed inv_act)
                    // into total and index 9 (CantItem) into cantitem.
                    ListTomInv XvFila = new ListTomInv(c.getInt(0),c.getString(1),
                            c.getString(2),c.getString(3),c.getString(4),c.getInt(5),
                            c.getString(6),c.getInt(7),c.getDouble(8),c.getInt(9));
                    itemInventarios.add(XvFila);
                } while (c.moveToNext());
            } else {
                lbListaTomInv.setVisibility(View.VISIBLE);
            }
            c.close();
        } catch (Exception e) {
            Utileria.MsjBox(this, "Error...", e.getMessage());
        }
        db.close();

        // Creación del adaptador con los elementos y el layout
        ListTomInv_Adapter XvAdaptador = new ListTomInv_Adapter(TomaInventario.this, itemInventarios);

        // Se especifica el adaptador para el control ListView
        ListTomInvObj.setAdapter(XvAdaptador);
    }

    /**
     * Binds ListTomInv rows to the list_tominv layout. getItemId returns the position, so the
     * click listener takes the document id from the row's tag, not from the id argument.
     */
    private static class ListTomInv_Adapter extends BaseAdapter {
        private Context mContext;
        private List<ListTomInv> mList;

        public ListTomInv_Adapter(Context context, List<ListTomInv> list) {
            mContext = context;
            mList = list;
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
            // Inflates a new row view on every call instead of reusing convertView.
            View v = View.inflate(mContext, R.layout.list_tominv, null);
            TextView id_inv  = v.findViewById(R.id.id_inv);
            TextView num_inv  = v.findViewById(R.id.num_inv);
            TextView fec_inv = v.findViewById(R.id.fec_inv);
            TextView des_alm  = v.findViewById(R.id.des_alm);
            TextView CantItem = v.findViewById(R.id.CantItem);
            TextView totalInv = v.findViewById(R.id.totalInv);

            // getCdg_area holds the warehouse description read from column 4 of the query.
            des_alm.setText(mList.get(position).getCdg_area()); // Nombre del área

            id_inv.setText("Nro.: " + String.valueOf(mList.get(position).getId_inv()));
            num_inv.setText("Nro.: " + mList.get(position).getNum_inv());
            // The limit of 3 keeps any time part in the last piece: "yyyy-MM-dd hh:mm" splits into
            // "yyyy", "MM", "dd hh:mm", and substring(0, 2) keeps the day, giving "dd-MM-yyyy".
            String[] XvFecha = mList.get(position).getFec_inv().split("-", 3);
            fec_inv.setText("Fecha: " + XvFecha[2].substring(0, 2) + "-" + XvFecha[1] + "-" + XvFecha[0]);

            CantItem.setText("Item(s): " + String.valueOf(mList.get(position).getCantitem()));
            // Concatenating the Double uses its default text form, e.g. 7.0 is shown as "Total:
            // 7.0".
            totalInv.setText("Total: " + mList.get(position).getTotal());

            // Rows with an empty num_inv show the internal id instead. Both views carry the same
            // "Nro.: " prefix, so only one is visible at a time.
            if (mList.get(position).getNum_inv().isEmpty()) {
                id_inv.setVisibility(View.VISIBLE);
                num_inv.setVisibility(View.GONE);
            } else {
                id_inv.setVisibility(View.GONE);
                num_inv.setVisibility(View.VISIBLE);
            }

            // Read back by the item click listener to pick the document to open.
            v.setTag(mList.get(position).getId_inv());

            return v;
        }
    }

    /**
     * Holds one row of the inventory query. The field names follow the query columns except
     * cdg_area, which holds the warehouse description.
     */
    private class ListTomInv {
        private int id_inv;
        private String num_inv;
        private String fec_inv;
        private String cdg_loc;
        private String cdg_area;
        private int swt_cie;
        private String fec_cie;
        private int swt_inv;
        private Double total;
        private int cantitem;

        public ListTomInv(int id_inv, String num_inv, String fec_inv, String cdg_loc, String cdg_area, int swt_cie, String fec_cie, int swt_inv, Double total, int cantitem) {
            this.id_inv = id_inv;
            this.num_inv = num_inv;
            this.fec_inv = fec_inv;
            this.cdg_loc = cdg_loc;
            this.cdg_area = cdg_area;
            this.swt_cie = swt_cie;
            this.fec_cie = fec_cie;
            this.swt_inv = swt_inv;
            this.total = total;
            this.cantitem = cantitem;
        }

        public int getId_inv() {
            return id_inv;
        }

        public void setId_inv(int id_inv) {
            this.id_inv = id_inv;
        }

        public String getNum_inv() {
            return num_inv;
        }

        public void setNum_inv(String num_inv) {
            this.num_inv = num_inv;
        }

        public String getFec_inv() {
            return fec_inv;
        }

        public void setFec_inv(String fec_inv) {
            this.fec_inv = fec_inv;
        }

        public String getCdg_loc() {
            return cdg_loc;
        }

        public void setCdg_loc(String cdg_loc) {
            this.cdg_loc = cdg_loc;
        }

        public String getCdg_area() {
            return cdg_area;
        }

        public void setCdg_area(String cdg_area) {
            this.cdg_area = cdg_area;
        }

        public int getSwt_cie() {
            return swt_cie;
        }

        public void setSwt_cie(int swt_cie) {
            this.swt_cie = swt_cie;
        }

        public String getFec_cie() {
            return fec_cie;
        }

        public void setFec_cie(String fec_cie) {
            this.fec_cie = fec_cie;
        }

        public int getSwt_inv() {
            return swt_inv;
        }

        public void setSwt_inv(int swt_inv) {
            this.swt_inv = swt_inv;
        }

        public Double getTotal() {
            return total;
        }

        public void setTotal(Double total) {
            this.total = total;
        }

        public int getCantitem() {
            return cantitem;
        }

        public void setCantitem(int cantitem) {
            this.cantitem = cantitem;
        }
    }
}
