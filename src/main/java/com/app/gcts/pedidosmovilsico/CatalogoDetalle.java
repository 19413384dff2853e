/*
 * Shows the detail screen of the catalogue article whose code is held in vGlobal.COD_ART: its
 * description, product line, codes, IGV flag and photo, plus a price per price list and a stock
 * figure per warehouse. onCreate binds the views and creates the database helper. onStart then
 * runs llenarlista, which queries the local SQLite database in turn for the header, the currency
 * type, the prices and the stock, and fills the views and two List_Prec_Adapter lists. The first
 * price, formatted, is kept as the tag of co_art so that the share menu item can send it in a
 * WhatsApp text. Tapping the photo opens VerFoto for the same article code.
 */
package com.app.gcts.pedidosmovilsico;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.itextpdf.text.pdf.codec.Base64;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CatalogoDetalle extends AppCompatActivity {

    ImageView imgProducto;
    TextView art_des, co_art, IGV,cdgAlt,lin_des;

    private SQLiteDatabase db;
    private ManejoDB ObjDB;
    private ActionBar actionBar;

    NumberFormat formatoNumerico;

    ListView ListPrecio, ListStock;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catalogo_detalle);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The UK locale gives a dot decimal separator and comma grouping, and at most
        // vGlobal.PRE_DEC decimals are kept; with PRE_DEC 2, 1234.567 formats as "1,234.57" and
        // 1234.5 as "1,234.5".
        formatoNumerico=NumberFormat.getNumberInstance(Locale.UK);
        formatoNumerico.setMaximumFractionDigits(vGlobal.PRE_DEC);

        imgProducto =  findViewById(R.id.imgProducto);
        art_des =  findViewById(R.id.art_des);
        co_art =  findViewById(R.id.co_art);
        IGV =  findViewById(R.id.IGV);
        cdgAlt =  findViewById(R.id.ref);
        lin_des = findViewById(R.id.lin_des);

        ListStock =  findViewById(R.id.ListStock);
        ListPrecio =  findViewById(R.id.ListPrecio);

        // Only the helper is kept; each query block in llenarlista opens its own readable database
        // and closes it before the next block opens one.
        ObjDB = new ManejoDB(this, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);

        imgProducto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The article code travels as the "coart" extra, so VerFoto shows the same article
                // as this screen.
                Intent XvForm = new Intent(CatalogoDetalle.this, VerFoto.class);
                XvForm.putExtra("coart",vGlobal.COD_ART);
                startActivity(XvForm);

            }
        });
    }

    /**
     * The load runs in onStart, not onCreate, so the lists are read again each time the screen
     * becomes visible, for example on return from VerFoto.
     */
    protected void onStart() {
        super.onStart();

        Utileria.codVendedor(this);
        Utileria.CargarParEmp(this);
        actionBar.setSubtitle(vGlobal.DES_USR);

        llenarlista();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.m_compartir, menu);

        return super.onCreateOptionsMenu(menu);
    }

    // Opción de compartir el artículo por WhatsApp
    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        // Only the share item is handled here; every other item, including the up arrow, goes to
        // the superclass.
        switch (item.getItemId()) {
            case R.id.m_compartir:

                compartirWhatsApp();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    private void compartirWhatsApp(){

        // The message is built from the views' current text, so it only has data once llenarlista
        // has filled them. The asterisks around the description mark it as bold in WhatsApp, and
        // the price comes from the co_art tag.
        String XvMsj= "*" + art_des.getText().toString().trim() + "*" + "\n" +
                lin_des.getText().toString().trim() + "\n" +
                co_art.getText().toString().trim() + "\n" +
                cdgAlt.getText().toString().trim() + "\n" +
                "Precio: " + vGlobal.SIG_MON + " " + co_art.getTag() ;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, XvMsj);
        // setPackage limits the share to the WhatsApp app instead of showing a chooser.
        intent.setPackage("com.whatsapp");
        startActivity(intent);
    }


    private void llenarlista(){

        String XvTipMoneda = "";

        // The CASE turns a missing photo row from the LEFT JOIN into an empty string, which the
        // photo branch shows as the placeholder. The INNER JOIN on lin_art returns no row when the
        // article's line is not found, and the header views then keep their layout text.
        String XvSQL = "SELECT art.co_art, art.art_des, art.ref, CASE WHEN art_foto.foto IS NULL THEN '' ELSE art_foto.foto END AS foto, "+
                "art.swt_igv,lin_art.lin_des "+
                "FROM art "+
                "LEFT JOIN art_foto "+
                "ON art.co_art = art_foto.co_art "+
                "INNER JOIN lin_art "+
                "ON art.co_lin = lin_art.co_lin "+
                "WHERE art.co_art = ? ";

        db = ObjDB.getReadableDatabase();

        Cursor c = db.rawQuery(XvSQL, new String[]{String.valueOf(vGlobal.COD_ART)});

        if (c.moveToFirst()) {

            lin_des.setText(c.getString(c.getColumnIndex("lin_des")));
            co_art.setText( "Cód: " + c.getString(0));
            art_des.setText( c.getString(1));
            cdgAlt.setText( "Cód. Alter:" + c.getString(2).trim());

            // A swt_igv of 0 shows "NO" and any other value shows "SI".
            if(c.getInt(c.getColumnIndex("swt_igv")) == 0) {
                IGV.setText("Afecto al IGV: NO");
            }
            else {
                IGV.setText("Afecto al IGV: SI");
            }

            String XvFoto = c.getString(3);

            // Because the query gives '' instead of NULL, an article without a photo reaches the
            // placeholder branch.
            if(XvFoto != null) {

                if(!XvFoto.isEmpty()) {

                    byte[] decodeString = Base64.decode(XvFoto, 0);

                    // BitmapFactory returns null for bytes it cannot decode, and the view then
                    // shows no image.
                    final Bitmap decoded = BitmapFactory.decodeByteArray(decodeString, 0, decodeString.length);

                    imgProducto.setImageBitmap(decoded);
                }else{
                    imgProducto.setImageDrawable(getResources().getDrawable(R.drawable.no_foto));
                }
            }
        }
        c.close();

        // tip_item is the type of the currency in vGlobal.COD_MON. "E" selects the dollar columns
        // below, and no matching row or a null value falls back to "N", the sol columns.
        XvSQL = "SELECT tip_item FROM moneda WHERE cod_moneda = ? ";
        Cursor c_mon = db.rawQuery(XvSQL, new String[]{String.valueOf(vGlobal.COD_MON)});
        if (c_mon.moveToFirst()) { XvTipMoneda = c_mon.getString(c_mon.getColumnIndex("tip_item")); }

        if (XvTipMoneda == null) { XvTipMoneda = "N";}
        c_mon.close();
        db.close();

        final List<listprec> item=new ArrayList<>();

        XvSQL = "SELECT B.des_list, A.val_sol, A.pre_sol, A.val_dol, A.pre_dol "+
                "FROM art_prec AS A "+
                "INNER JOIN list_prec AS B "+
                "ON A.cod_list = B.cod_list "+
                "WHERE A.co_art = ? ";

        db = ObjDB.getReadableDatabase();

        c = db.rawQuery(XvSQL, new String[]{String.valueOf(vGlobal.COD_ART)});

        // The tag keeps the first price row's value in the order currency (val_dol for "E",
        // val_sol otherwise), formatted; compartirWhatsApp reads it as the shared price. An item
        // with no price row shares an empty price.
        co_art.setTag("");
        if (c.moveToFirst()) {

            co_art.setTag(String.valueOf(formatoNumerico.format(c.getDouble(XvTipMoneda.equals("E") ? 3 : 1))));

            // XvPrecio starts from pre_sol, so a currency type other than "E" or "N" also shows
            // the sol price. For example, with "E", a pre_dol of 12.5 and a SIG_MON of "$", the
            // row reads "$ 12.5".
            Double XvPrecio=0.00;

            do {

                XvPrecio=c.getDouble(c.getColumnIndex("pre_sol"));

                if (XvTipMoneda.equals("E")) {
                    XvPrecio=c.getDouble(c.getColumnIndex("pre_dol"));
                } else if (XvTipMoneda.equals("N")){
                    XvPrecio=c.getDouble(c.getColumnIndex("pre_sol"));
                }

                listprec fila = new listprec(
                        c.getString(0), vGlobal.SIG_MON + " " + formatoNumerico.format(XvPrecio));
                item.add(fila);

            }while(c.moveToNext());
        }

        c.close();
        db.close();

        List_Prec_Adapter adapterPrecio = new List_Prec_Adapter(getApplicationContext(), item);
        ListPrecio.setAdapter(adapterPrecio);


        final List<listprec> itemStock=new ArrayList<>();

        // The stock list reuses listprec and the adapter: the warehouse name goes in nombre and
        // the quantity in precio, formatted with the same rule as the prices but with no currency
        // sign.
        XvSQL = "SELECT A.des_alma, A.stock_act "+
                "FROM stock_art AS A "+
                "WHERE A.co_art = ? ";

        db = ObjDB.getReadableDatabase();

        c = db.rawQuery(XvSQL, new String[]{String.valueOf(vGlobal.COD_ART)});

        if (c.moveToFirst()) {

            do {

                listprec fila = new listprec(
                        c.getString(0), String.valueOf(formatoNumerico.format(c.getDouble(1))));

                itemStock.add(fila);
            }while(c.moveToNext());
        }

        c.close();
        db.close();

        List_Prec_Adapter adapterStock = new List_Prec_Adapter(getApplicationContext(), itemStock);
        ListStock.setAdapter(adapterStock);

    }


    /**
     * Serves both the price and the stock list. getView inflates a fresh list_precio row on each
     * call rather than reusing the passed view, and tags the row with the item's name. Item ids
     * are the list positions.
     */
    private class List_Prec_Adapter extends BaseAdapter {

        private Context mContext;
        private List<listprec> mProductLista;

        public List_Prec_Adapter(Context mContext, List<listprec> mProductLista) {

            this.mContext = mContext;
            this.mProductLista = mProductLista;

        }

        @Override
        public int getCount() {
            return mProductLista.size();
        }

        @Override
        public Object getItem(int i) {
            return mProductLista.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            View v=View.inflate(mContext, R.layout.list_precio,null);

            TextView
                nomLista = v.findViewById(R.id.nomLista),
                precLista = v.findViewById(R.id.precLista);

            nomLista.setText(mProductLista.get(i).getNombre());
            precLista.setText(mProductLista.get(i).getPrecio());

            v.setTag(mProductLista.get(i).getNombre());

            return v;
        }

    }

    /**
     * Holds a display pair of already formatted strings: a price list or warehouse name, and its
     * price or stock text.
     */
    private class listprec {

        private String nombre;
        private String precio;

        public listprec(String nombre, String precio) {
            this.nombre = nombre;
            this.precio = precio;
        }

        public String getNombre() {
            return nombre;
        }

        public void setNombre(String nombre) {
            this.nombre = nombre;
        }

        public String getPrecio() {
            return precio;
        }

        public void setPrecio(String precio) {
            this.precio = precio;
        }
    }
}
