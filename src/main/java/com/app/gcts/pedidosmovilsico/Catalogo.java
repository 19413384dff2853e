/*
 * Loads the active articles, each joined to its line, into a list once in onCreate and shows that
 * list through an inner adapter. A tap copies the tapped article's code into vGlobal.COD_ART and
 * then starts CatalogoDetalle. The query loop, the adapter and the click listener all share the
 * list, so a position in the view is the same position in the list.
 */
package com.app.gcts.pedidosmovilsico;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Catalogue: the active articles as they stand in art and lin_art. Tapping one sets
 * vGlobal.COD_ART and opens CatalogoDetalle.
 */
public class Catalogo extends AppCompatActivity {

    /**
     * Filled once in onCreate. Its order, by line description and then by article description, is
     * the display order, because the adapter and the click listener both index it by view
     * position.
     */
    private List<List_Art> item = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catalogo);

        ManejoDB ObjDB = new ManejoDB(this, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        SQLiteDatabase db = ObjDB.getReadableDatabase();
        // The inner join drops any article whose co_lin has no lin_art row, and only rows with
        // activo = 1 are read.
        Cursor c = db.rawQuery("SELECT art.co_art, art.art_des, art.prec_vta1, art.stock_act, lin_art.lin_des, " +
                "art.uni_venta, art.stock_com, art.ref FROM art " +
                "INNER JOIN lin_art ON art.co_lin = lin_art.co_lin " +
                "WHERE art.activo = 1 ORDER BY lin_art.lin_des, art.art_des", null);
        while (c.moveToNext()) {
            // Column indexes follow the SELECT order. The List_Art fields that the query does not
            // read get zeros and an empty string.
            item.add(new List_Art(c.getString(0), c.getString(1), c.getDouble(2), c.getDouble(3), 0,
                    c.getString(4), c.getString(5), 0, c.getDouble(6), 0.0, 0.0, "", c.getString(7)));
        }
        // Both cursor and database are closed before the list is shown, because the adapter reads
        // only the in-memory list.
        c.close();
        db.close();

        ListView ListaArt = findViewById(R.id.ListaArt);
        ListaArt.setAdapter(new Catalogo_Adapter(this));
        ListaArt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                vGlobal.COD_ART = item.get(position).getCo_art();
                startActivity(new Intent(Catalogo.this, CatalogoDetalle.class));
            }
        });
    }

    private class Catalogo_Adapter extends BaseAdapter {
        private Context mContext;

        Catalogo_Adapter(Context pContext) {
            mContext = pContext;
        }

        @Override
        public int getCount() {
            return item.size();
        }

        @Override
        public Object getItem(int p) {
            return item.get(p);
        }

        @Override
        public long getItemId(int p) {
            return p;
        }

        @Override
        public View getView(int p, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused. Text1 shows the
            // description, text2 shows "code - line".
            View v = View.inflate(mContext, android.R.layout.simple_list_item_2, null);
            ((TextView) v.findViewById(android.R.id.text1)).setText(item.get(p).getArt_des());
            ((TextView) v.findViewById(android.R.id.text2)).setText(item.get(p).getCo_art() + " - " + item.get(p).getLin_des());
            return v;
        }
    }
}
