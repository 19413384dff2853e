/*
 * Shows an article's description and photo, looked up by the article code passed as the "coart"
 * Intent extra. onCreate reads the code and wires the views. onStart queries the database each
 * time the screen starts, decoding the Base64 photo text into a bitmap or falling back to the
 * no_foto drawable. Tapping the image closes the screen.
 */
package com.app.gcts.pedidosmovilsico;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.itextpdf.text.pdf.codec.Base64;

public class VerFoto extends Activity {

    // Widgets
    private ImageView imgFoto;
    private TextView des_art;

    // Entorno
    private String XvCoArt;

    // Objetos
    private ManejoDB ObjDB;
    private SQLiteDatabase db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ver_foto);

        ObjDB = new ManejoDB(this, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);
        // Default used when the Intent carries no extras bundle.
        XvCoArt = "";

        des_art  = findViewById(R.id.des_art);
        imgFoto  = findViewById(R.id.imgFoto2);

        Intent pFormOrigen = getIntent();
        Bundle pForm = pFormOrigen.getExtras();
        if (pForm != null) {
            XvCoArt = pForm.getString("coart");
        }

        imgFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Conectar a la base de datos
        db = ObjDB.getReadableDatabase();

        // LEFT JOIN returns the description even for an article with no art_foto row; foto is then
        // null. If several photo rows match, only the first row read is used.
        String XvSQL = "SELECT art.art_des, art_foto.foto " +
                "FROM   art " +
                "LEFT JOIN " +
                "art_foto " +
                "ON     art.co_art = art_foto.co_art " +
                "WHERE  art.co_art = ?";
        Cursor c = db.rawQuery(XvSQL, new String[]{String.valueOf(XvCoArt)});
        // With no matching article, nothing is set and the views keep their layout contents.
        if (c.moveToFirst()) {

            des_art.setText(c.getString(c.getColumnIndex("art_des")));

            String XvFoto = c.getString(c.getColumnIndex("foto"));
            if (XvFoto != null) {
                if (!XvFoto.isEmpty()) {
                    // Decodes the photo text with iText's Base64 codec using default options (0),
                    // then builds the bitmap from the resulting bytes.
                    byte[] decodeString = Base64.decode(XvFoto, 0);
                    Bitmap decoded = BitmapFactory.decodeByteArray(decodeString, 0, decodeString.length);
                    imgFoto.setImageBitmap(decoded);
                } else {
                    imgFoto.setImageDrawable(getResources().getDrawable(R.drawable.no_foto));
                }
            } else {
                imgFoto.setImageDrawable(getResources().getDrawable(R.drawable.no_foto));
            }

        }
        c.close();
        // The connection is closed after each load and opened again on the next onStart from the
        // same helper.
        db.close();
    }
}
