/*
 * Builds the app's main menu screen. On every start it reads the product type from `par_emp` and
 * uses it to pick which drawer items are visible. It then refreshes company and user labels and
 * fills a dashboard list with counts from the local SQLite tables. Tapping a dashboard row opens
 * another screen. The refresh icon opens a confirm dialog that starts `BajarArt`, which downloads
 * a text file of SQL statements into the private file `fdescar` and runs each non-blank line
 * against the database. If every line succeeds, `BajarArt` stamps the matching sync column and
 * then calls `onStart` again to rebuild the board. The dialog and the task share `mIdTablero`,
 * `ImgSincro` and `MsjSincroError`, so these must be set before the task runs.
 */
package com.app.gcts.pedidosmovilsico;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own drawer listener. Its fields are shared between the lifecycle callbacks, the
 * dashboard adapter and the background sync task.
 */
public class MenuPrincipal extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Reused by several methods, each of which opens it through `ObjDB` and closes it before
     * returning.
     */
    private SQLiteDatabase db;
    /**
     * Created once in `onCreate`. Every database open in this activity goes through it, except
     * `doInBackground`, which builds its own helper.
     */
    private ManejoDB ObjDB;
    private Menu mmenu;
    private ActionBar actionBar;
    private ListView Tablero;
    /**
     * Recreated after most row additions in `tablero`. Every instance wraps the same `item` list,
     * so the last one shows every row added, including any added after it was created.
     */
    private Tablero_Adaptar Adaptador;
    private NavigationView navigationView;
    private View headerView;
    /**
     * Captured once in `onCreate`, so day differences shown by the adapter are measured from that
     * moment even when `onStart` rebuilds the board later.
     */
    private Date FechaHoy;
    /**
     * Two-digit day, two-digit month and four-digit year joined by hyphens. The adapter uses it to
     * format `FechaHoy` before comparing it with the stored sync stamp.
     */
    private DateFormat FormatoFecha;

    /**
     * Replaced with a new list on each call to `tablero`. Dashboard rows are appended to it in
     * display order.
     */
    private List<ListTablero> item = null;
    /**
     * Set by `DescargarListas` before the task starts. `DescargarFile` reads it to choose the
     * download source, and `doInBackground` reads it to choose which `sincronizar` column to
     * stamp.
     */
    private Integer mIdTablero;

    /**
     * An empty value means the last sync had no error. `onPreExecute` resets it, `doInBackground`
     * fills it, and `MostrarError` shows it.
     */
    private String MsjSincroError = "";
    /**
     * Holds "S" or "N" from the image checkbox and is appended to the products download request.
     */
    private String ImgSincro = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_principal);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //Estabelcer un Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FormatoFecha = new SimpleDateFormat("dd-MM-yyyy");
        actionBar = getSupportActionBar();
        ObjDB = new ManejoDB(this,vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION);

        ImageView LogoEmpresa =  findViewById(R.id.LogoEmpresa);

        // A value of 0 or 1 selects one of two logos. Any other value leaves the logo from the
        // layout.
        if (vGlobal.VER_PRODUCTO.equals(0)) {
            LogoEmpresa.setImageResource(R.drawable.logo_gcts);
        } else if (vGlobal.VER_PRODUCTO.equals(1)) {
            LogoEmpresa.setImageResource(R.drawable.soinfo_logo);
        }

        
        Tablero = findViewById(R.id.Tablero);
        // Each row view carries its `id_tab` as a string tag, set in `getView`. Ids 0, 1, 2, 3 and
        // 6 open screens. Id 4 has no branch, so tapping the inventory row does nothing here.
        Tablero.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Integer XvItem = Integer.valueOf(view.getTag().toString());
                if(XvItem.equals(0)){
                    startActivity(new Intent(MenuPrincipal.this, Catalogo.class));
                }else if(XvItem.equals(1)){
                    // Access to clients needs a permission level above zero for code "CLI".
                    // Otherwise a message box explains the refusal and no screen opens.
                    int XvPermisoCli = Utileria.permisoUser2(MenuPrincipal.this, vGlobal.COD_USR, "CLI");
                    if(XvPermisoCli > 0) {
                        // Global state read by the client screen is set here, so it must come
                        // before `startActivity`.
                        vGlobal.TIP_DOC = "X";
                        vGlobal.NRO_PED = "0";
                        startActivity(new Intent(MenuPrincipal.this, ClienteSelect.class));
                    }else{
                        Utileria.MsjBox(MenuPrincipal.this, "Permisos de Usuario", "SU NIVEL DE ACCESO NO LE PERMITE INGRESAR A LA OPCION SELECCIONADA");
                    }

                }else if (XvItem.equals(2)) {
                    vGlobal.TIP_DOC = "PED";
                    llamarListaDocum();
                }else if (XvItem.equals(3)) {
                    vGlobal.TIP_DOC = "PED";
                    startActivity(new Intent(MenuPrincipal.this, PedidosLista.class));
                }else if(XvItem.equals(6)){
                    startActivity(new Intent(MenuPrincipal.this, CxC.class));
                }
            }
        });

        FechaHoy = Calendar.getInstance().getTime();

        //Asignar Menu
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's navigation button, and `syncState` draws the button to
        // match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Kept so `onStart` can show and hide items. Because `onStart` runs after `onCreate`, this
        // is assigned before its first use.
        mmenu = navigationView.getMenu();


        headerView = navigationView.getHeaderView(0);
        ((TextView) headerView.findViewById(R.id.txtgen)).setText("Versión: 1.0.5 - Fecha: 16/05/2019");

        // In demo builds, " - DEMO" is appended to the version text already set in the header.
        if (vGlobal.VER_DEMO.equals(1))
            ((TextView) headerView.findViewById(R.id.txtgen)).setText(((TextView) headerView.findViewById(R.id.txtgen)).getText().toString() + " - DEMO");
    }

    private void locationStart() {
        Utileria.MostrarLocalizacion(this);
    }

    private void llamarListaDocum(){
        startActivity(new Intent(this, PedidoCotiza.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.m_config, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // `m_config` opens the settings screen and `xxx` copies the database file. Other ids go to
        // the default handling.
        switch (item.getItemId()) {
            case R.id.m_config:
                startActivity(new Intent(this, Configuracion.class));
                return true;
            case R.id.xxx:
                copiarBaseDatos();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Asks for camera and storage permission, then copies the app database into the app's external
     * files folder as `copydb_name.db`.
     */
    private void copiarBaseDatos(){

        // A permission request is only made when no rationale needs showing. The request is
        // asynchronous, so the copy below runs at once whatever the user answers.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CAMERA))
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 1);

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

        try {
            File file = getExternalFilesDir(null);
            // The copy runs only when the folder exists and is writable, and only if the database
            // file exists. Otherwise nothing happens and no message appears.
            if (file.canWrite()) {
                String currentPath = getDatabasePath(vGlobal.DB_NOMBRE).getPath();
                String copyPath = "copydb_name.db";
                File currentDB = new File(currentPath);
                File backupDB = new File(file.getAbsolutePath(), copyPath);

                if (currentDB.exists()) {
                    // try-with-resources closes both channels even if the transfer throws. Opening
                    // the output stream truncates any earlier copy.
                    try (FileChannel src = new FileInputStream(currentDB).getChannel();
                         FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                        // Moves `src.size()` bytes starting at position 0, so the copy matches the
                        // source length at the moment of the call.
                        dst.transferFrom(src, 0, src.size());
                    }
                }
            }

        } catch (Exception e) {
            // Any failure, including a null external folder, is reported in a message box with the
            // exception message.
            Utileria.MsjBox(this, "sss", e.getMessage());
        }
    }

    @Override
    protected void onStart() {
        // Stays 0 when `par_emp` has no rows. The board is then built as product type 0, while the
        // drawer keeps its layout defaults.
        int XvIdProdSICO = 0;

        db = ObjDB.getReadableDatabase();
        // Only the first row of `par_emp` is read.
        Cursor cCli = db.rawQuery("SELECT id_producto FROM par_emp", null);
        if (cCli.moveToFirst()) {
            XvIdProdSICO = cCli.getInt(0);
            // Type 0 shows clients and orders, type 1 shows `tareos`, and type 2 shows inventory
            // taking. Any other value leaves the drawer items unchanged.
            if(XvIdProdSICO == 0){
                mmenu.findItem(R.id.m_clientes).setVisible(true);
                mmenu.findItem(R.id.m_pedcot).setVisible(true);
                mmenu.findItem(R.id.m_tareos).setVisible(false);
                mmenu.findItem(R.id.m_tominv).setVisible(false);
            } else if(XvIdProdSICO == 1) {
                mmenu.findItem(R.id.m_clientes).setVisible(false);
                mmenu.findItem(R.id.m_pedcot).setVisible(false);
                mmenu.findItem(R.id.m_tareos).setVisible(true);
                mmenu.findItem(R.id.m_tominv).setVisible(false);
            } else if(XvIdProdSICO == 2) {
                mmenu.findItem(R.id.m_clientes).setVisible(false);
                mmenu.findItem(R.id.m_pedcot).setVisible(false);
                mmenu.findItem(R.id.m_tareos).setVisible(false);
                mmenu.findItem(R.id.m_tominv).setVisible(true);
            }
        }
        cCli.close();
        // The database is closed before the helper calls below.
        db.close();

        // Called with table, column and SQL type on every start. These calls come before
        // `CargarParEmp` and `tablero`, which read the same tables.
        Utileria.CrearColumna(this, "clientes", "swt_susp", "INTEGER");
        Utileria.CrearColumna(this, "clientes", "departa", "TEXT");
        Utileria.CrearColumna(this, "clientes", "provincia", "TEXT");
        Utileria.CrearColumna(this, "clientes", "distrito", "TEXT");
        Utileria.CrearColumna(this, "docum_cc", "tip_item", "TEXT");

        Utileria.CrearColumna(this, "par_emp", "ruc_emp", "TEXT");
        Utileria.CrearColumna(this, "par_emp", "nom_emp", "TEXT");

        // The labels set right after these two calls read `vGlobal.NOM_EMP`, `RUC_EMP`, `DES_USR`
        // and `DES_VEN`, so this order must hold.
        Utileria.CargarParEmp(this);

        Utileria.codVendedor(this);
        ((TextView) headerView.findViewById(R.id.txtNomEmp)).setText(vGlobal.NOM_EMP);
        ((TextView) headerView.findViewById(R.id.txtRucEmp)).setText("RUC: " + vGlobal.RUC_EMP);

        actionBar.setSubtitle(vGlobal.DES_USR);
        ((TextView) findViewById(R.id.DES_VEN)).setText(vGlobal.DES_VEN);
        ((TextView) findViewById(R.id.nom_emp)).setText(vGlobal.NOM_EMP);

        tablero(XvIdProdSICO);
        // When the seller or user description is empty, the login screen opens on top. The board
        // has already been built by then.
        if(vGlobal.DES_VEN.isEmpty() || vGlobal.DES_USR.isEmpty()) {
            startActivity(new Intent(MenuPrincipal.this, Acceso.class));
        }

        // `super.onStart` is called last. `BajarArt.onPostExecute` also calls this method directly
        // to rebuild the menu and board after a sync.
        super.onStart();
    }

    /**
     * Adds a "Productos" row (id 0) for every product type. Type 0 then adds, in order, rows with
     * ids 1, 6, 2 and 3, and type 2 adds a row with id 4. For example, type 1 shows only
     * "Productos".
     */
    private void tablero(int pProdSICO){
        db = ObjDB.getReadableDatabase();
        String XvFecArt = "";
        String XvFecCli = "";
        String XvFecTab = "";

        // Reads the last sync stamps from the first `sincronizar` row. If that table is empty they
        // stay as empty strings.
        Cursor cSin = db.rawQuery("SELECT art, clientes, tablas FROM sincronizar", null);
        if (cSin.moveToFirst()) {
            XvFecArt = cSin.getString(0);
            XvFecCli = cSin.getString(1);
            XvFecTab = cSin.getString(2);
        }
        cSin.close();

        // Used as the column index: 0 for single-count queries, and 0 to 2 for the order summary.
        int XvContFilas = 0;

        Cursor cArt = db.rawQuery("SELECT COUNT(*) AS Cant FROM art WHERE activo = 1", null);
        item = new ArrayList<>();

        if (cArt.moveToFirst()) {
            try {
                String x = String.valueOf(cArt.getInt(XvContFilas));
                ListTablero fila = new ListTablero("Productos", x, 0, XvFecArt);
                item.add(fila);
                // Each new adapter wraps the same `item` list, so the final one covers all rows.
                Adaptador = new Tablero_Adaptar(this, item);
            } catch (Exception ex) {
                Utileria.MsjBox(this, "Error al Consultar...", ex.getMessage());
            }
        }
        cArt.close();

        if(pProdSICO == 0) {
            XvContFilas = 0;
            // Counts active clients for the current seller code, passed as a bound argument.
            Cursor cCli = db.rawQuery("SELECT COUNT(*) AS Cant FROM clientes WHERE activo = 1 AND co_ven = ? ",
                    new String[]{String.valueOf(vGlobal.COD_VEN)});
            if (cCli.moveToFirst()) {
                try {
                    String x = String.valueOf(cCli.getInt(XvContFilas));
                    ListTablero fila = new ListTablero("Clientes", x, 1, XvFecCli);
                    item.add(fila);
                    Adaptador = new Tablero_Adaptar(this, item);
                } catch (Exception ex) {
                    Utileria.MsjBox(this, "Error SQL (clientes)...", ex.getMessage());
                }
            }
            cCli.close();
            // The inner `GROUP BY` gives one row per client that has documents for this seller,
            // and the outer `COUNT` counts those clients. For example, documents for clients A, A
            // and B give 2.
            String XvSQL = "SELECT COUNT(*) AS Cant " +
                    "FROM (SELECT co_cli FROM docum_cc WHERE co_ven = ? GROUP BY co_cli)";
            Cursor cCxc = db.rawQuery(XvSQL, new String[]{String.valueOf(vGlobal.COD_VEN)});
            if (cCxc.moveToFirst()) {
                try {
                    String x = String.valueOf(cCxc.getInt(XvContFilas));
                    // This row shows the clients sync stamp as its date.
                    ListTablero fila = new ListTablero("Cuentas por Cobrar", x, 6, XvFecCli);
                    item.add(fila);
                    Adaptador = new Tablero_Adaptar(this, item);
                } catch (Exception ex) {
                    Utileria.MsjBox(this, "Error SQL (docum_cc)...", ex.getMessage());
                }
            }
            cCxc.close();

            XvContFilas = 0;
            // A single pass counts per destination. For example, rows with destino PED, PED, C and
            // X for this seller and user give Pedi 2, Coti 1 and Total 4.
            XvSQL = "SELECT " +
                    "SUM(CASE WHEN destino = 'PED' THEN 1 ELSE 0 END) AS Pedi, " +
                    "SUM(CASE WHEN destino = 'C' THEN 1 ELSE 0 END) AS Coti, " +
                    "COUNT(*) as Total " +
                    "FROM pedidos " +
                    "WHERE co_ven = ? AND cod_usr = ? ";
            Cursor cPedCot = db.rawQuery(XvSQL,
                    new String[]{String.valueOf(vGlobal.COD_VEN), String.valueOf(vGlobal.COD_USR)});
            if (cPedCot.moveToFirst()) {
                // The per-destination counts become the row's third text, and the overall total
                // becomes its main value.
                String XvResumCadena = "Pedidos: " + String.valueOf(cPedCot.getInt(XvContFilas));
                XvResumCadena += " / Cotización: " + String.valueOf(cPedCot.getInt(XvContFilas + 1));

                try {
                    String x = String.valueOf(cPedCot.getInt(XvContFilas + 2));
                    ListTablero fila = new ListTablero("Pedidos / Cotización", x, 2, XvResumCadena);
                    item.add(fila);
                    Adaptador = new Tablero_Adaptar(this, item);
                } catch (Exception ex) {
                    Utileria.MsjBox(this, "Error al Consultar...", ex.getMessage());
                }
            }
            cPedCot.close();

            // Counts PED documents for the seller across all users. No new adapter is built here,
            // but the row still shows because the current adapter shares this list.
            Cursor cPed = db.rawQuery("SELECT COUNT(*) FROM pedidos WHERE tip_doc = 'PED' AND co_ven = ? ",
                    new String[]{String.valueOf(vGlobal.COD_VEN)});
            if (cPed.moveToFirst()) {
                item.add(new ListTablero("Lista de Pedidos", String.valueOf(cPed.getInt(0)), 3, ""));
            }
            cPed.close();
        }

        if(pProdSICO == 2) {
            XvContFilas = 0;
            Cursor cInv = db.rawQuery("SELECT COUNT(*) AS Cant FROM m_invent", null);
            if (cInv.moveToFirst()) {
                try {
                    String x = String.valueOf(cInv.getInt(XvContFilas));
                    ListTablero fila = new ListTablero("Toma de Inventario", x, 4, "");
                    item.add(fila);
                    Adaptador = new Tablero_Adaptar(this, item);
                } catch (Exception ex) {
                    Utileria.MsjBox(this, "Error al Consultar...", ex.getMessage());
                }
            }
            cInv.close();
        }

        // The database is closed before the adapter is attached. The adapter only reads the
        // in-memory list.
        db.close();
        Tablero.setAdapter(Adaptador);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Shows the confirm dialog for one dashboard id. The image checkbox appears only for products
     * (0), and ids other than 0, 1 and 5 show the bare number as the message. Accept records the
     * image choice and starts a new `BajarArt`.
     */
    public void DescargarListas(int pIdTablero){
        mIdTablero = pIdTablero;
        final Dialog XvSincro = new Dialog(this);
        XvSincro.requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        XvSincro.setCancelable(true);
        XvSincro.setContentView(R.layout.opc_sincro);
        XvSincro.show();

        TextView txtMsj = XvSincro.findViewById(R.id.txtMsj);
        ImageView iconTablero = XvSincro.findViewById(R.id.iconTablero);
        final CheckBox chkImagenes = XvSincro.findViewById(R.id.chkImagenes);
        Button btnCancelar = XvSincro.findViewById(R.id.btnCancelar);
        Button btnAceptar = XvSincro.findViewById(R.id.btnAceptar);

        // Hidden by default and shown only for products, so for other ids `ImgSincro` comes from
        // an unchecked box.
        chkImagenes.setVisibility(View.GONE);
        if(pIdTablero == 0){
            txtMsj.setText("Confirme la actualización de los PRODUCTOS");
            iconTablero.setImageResource(R.drawable.ic_canasta);
            chkImagenes.setVisibility(View.VISIBLE);
        }else if(pIdTablero == 1){
            txtMsj.setText("Confirme la actualización de los CLIENTES");
            iconTablero.setImageResource(R.drawable.ic_clientes);
        }else if(pIdTablero == 5){
            txtMsj.setText("Confirme la actualización de los TABLAS");
        } else{
            txtMsj.setText(String.valueOf(pIdTablero));
        }

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XvSincro.dismiss();
            }
        });

        btnAceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XvSincro.dismiss();
                // Set before `execute` because `DescargarFile` reads it from the background
                // thread.
                if(chkImagenes.isChecked()){
                    ImgSincro = "S";
                }else{
                    ImgSincro = "N";
                }
                // Each sync needs a new task instance, because an `AsyncTask` can be executed only
                // once.
                new BajarArt().execute();
            }
        });
    }

    /**
     * An open drawer is closed first. Otherwise the home screen is launched, the activity finishes
     * and the process exits.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
            Intent salir = new Intent(Intent.ACTION_MAIN);
            salir.addCategory(Intent.CATEGORY_HOME);
            salir.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(salir);
            finish();
            System.exit(0);
        }
    }

    /**
     * Sets `vGlobal.TIP_DOC` as each destination expects before opening it. The drawer then
     * closes, and returning `true` marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.m_catalogo) {
            startActivity(new Intent(MenuPrincipal.this, Catalogo.class));
        } else if(id == R.id.m_pedcot) {
            vGlobal.TIP_DOC = "PED";
            llamarListaDocum();
        } else if(id == R.id.m_tareos) {
            vGlobal.TIP_DOC = "TAR";
            startActivity(new Intent(MenuPrincipal.this, Tareos.class));
        } else  if (id == R.id.m_clientes) {
            vGlobal.TIP_DOC = "X";
            vGlobal.NRO_PED = "0";
            startActivity(new Intent(MenuPrincipal.this, ClienteSelect.class));
        } else  if (id == R.id.m_tominv) {
            vGlobal.TIP_DOC = "I";
            startActivity(new Intent(MenuPrincipal.this, TomaInventario.class));
        }else if(id == R.id.m_cxc){
            startActivity(new Intent(MenuPrincipal.this, CxC.class));
        }else if(id == R.id.m_salir) {
            db = ObjDB.getWritableDatabase();
            // Logging out deletes every row of `pistaAcceso` before the login screen opens.
            db.execSQL("DELETE FROM pistaAcceso ");
            db.close();
            startActivity(new Intent(MenuPrincipal.this, Acceso.class));
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Shows the stored sync error only when there is one.
     */
    private void MostrarError(){
        if (MsjSincroError.isEmpty() == false){
            Utileria.MsjBox(this, "Error", MsjSincroError);
        }
    }

    /**
     * `onPreExecute`, `onProgressUpdate` and `onPostExecute` run on the UI thread, while
     * `doInBackground` runs on a worker thread. The worker downloads the file, runs its SQL lines
     * and records the sync stamp.
     */
    private class BajarArt extends AsyncTask<String, String, String> {
        ProgressDialog pDialog  ;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MenuPrincipal.this);
            pDialog.setMessage("Sincronizando");
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
            pDialog.show();
            // Reset before the worker runs, so an earlier failure does not block this run's
            // timestamp update.
            MsjSincroError = "";
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Each published string replaces the spinner's message.
            pDialog.setMessage(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            pDialog.dismiss();
            MostrarError();
            // Rebuilds the drawer visibility and dashboard counts from the updated tables.
            onStart();
            super.onPostExecute(s);
        }

        /**
         * Maps `mIdTablero` to the `t` parameter. For example, id 1 with seller code 7 requests
         * `bajar.php?t=clientes&v=7`. Returns the HTTP status, or 0 when an IO error occurs.
         */
        private int DescargarFile() {
            int statusCodeP = 0;
            String XvOrigen = "";
            String XvTitulo = "";
            try{
                if(mIdTablero.equals(0)){
                    XvOrigen = "stockart&img=" + ImgSincro;
                    XvTitulo = "Productos";
                }else if(mIdTablero.equals(1)){
                    XvOrigen = "clientes&v=" + vGlobal.COD_VEN;
                    XvTitulo = "Clientes";
                }else if(mIdTablero.equals(5)){
                    XvOrigen = "paremp";
                    XvTitulo = "Tablas";
                }else if(mIdTablero.equals(10)){
                    XvOrigen = "desc";
                    XvTitulo = "Descuentos";
                }else if(mIdTablero.equals(11)){
                    XvOrigen = "permi";
                    XvTitulo ="Permisos";
                }

                publishProgress(XvTitulo);
                URL MiUrl = new URL(vGlobal.URL_WEB + "bajar.php?t=" + XvOrigen);
                HttpURLConnection urlConnection = (HttpURLConnection) MiUrl.openConnection();
                urlConnection.connect();
                statusCodeP = urlConnection.getResponseCode();
                if(statusCodeP == HttpURLConnection.HTTP_OK){
                    InputStream entrada = urlConnection.getInputStream();
                    // `MODE_PRIVATE` without append replaces any file left by an earlier sync.
                    FileOutputStream fileOut = openFileOutput("fdescar", Context.MODE_PRIVATE);
                    // At most 6144 bytes are read per pass, so a 20480-byte body needs at least
                    // four passes. The counter shown in the progress text counts those passes.
                    byte[] buffer = new byte[6 * 1024];
                    int bytesAEscribir;
                    int XvVueltas = 1;
                    while ((bytesAEscribir = entrada.read(buffer)) > 0) {
                        publishProgress(XvTitulo + " - ("+  String.valueOf(XvVueltas) + ")" );
                        fileOut.write(buffer, 0, bytesAEscribir);
                        XvVueltas += 1;
                    }
                    entrada.close();
                    fileOut.close();
                }
                urlConnection.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                statusCodeP = 0;
            }
            return statusCodeP;
        }

        @Override
        protected String doInBackground(String... params) {

            if(DescargarFile() == HttpURLConnection.HTTP_OK) {
                // A separate helper opens the database on the worker thread instead of the
                // activity's `ObjDB`.
                SQLiteDatabase db = new ManejoDB(MenuPrincipal.this, vGlobal.DB_NOMBRE, null, vGlobal.DB_VERSION).getWritableDatabase();
                try (FileInputStream XvFile = openFileInput("fdescar")) {
                    InputStreamReader XvLeer = new InputStreamReader(XvFile);
                    BufferedReader XvBufferLeido = new BufferedReader(XvLeer);
                    StringBuilder XvBufferCadena = new StringBuilder();
                    String XvCadena;
                    while ((XvCadena = XvBufferLeido.readLine()) != null) {
                        // The builder is cleared after every line, so `x` is exactly the current
                        // line.
                        XvBufferCadena.append(XvCadena);
                        String x = XvBufferCadena.toString();
                        XvBufferCadena.delete(0, XvBufferCadena.length());
                        if (x.trim().isEmpty() == false) {
                            publishProgress("Insertando...");
                            try {
                                // `compileStatement` takes a single SQL statement, so the file
                                // must hold one statement per line.
                                SQLiteStatement statement = db.compileStatement(x);
                                statement.execute();
                            } catch (Exception eSql) {
                                pDialog.dismiss();
                                String XvMsj = eSql.getMessage();
                                // Keeps at most the first 100 characters of the message. For
                                // example, a 250-character message is cut to 100, and a
                                // 40-character one stays whole. A later error overwrites an
                                // earlier one.
                                MsjSincroError = XvMsj.substring(0, Math.min(100, XvMsj.length()));
                            }
                        }
                    }
                    publishProgress("");
                } catch (FileNotFoundException e) {
                    MsjSincroError = String.valueOf(e.getMessage());
                } catch (IOException ex) {
                    MsjSincroError = String.valueOf(ex.getMessage());
                }
                // The sync stamp is written only when no step failed. Ids 10 and 11 have no column
                // here, so they are never stamped.
                if (MsjSincroError.isEmpty()) {
                    if (mIdTablero.equals(0)) {
                        db.execSQL("UPDATE sincronizar SET art = strftime('%d-%m-%Y %H:%M:%S' ,'now', 'localtime')");
                    } else if (mIdTablero.equals(1)) {
                        db.execSQL("UPDATE sincronizar SET clientes = strftime('%d-%m-%Y %H:%M:%S' ,'now', 'localtime')");
                    } else if (mIdTablero.equals(5)) {
                        db.execSQL("UPDATE sincronizar SET tablas = strftime('%d-%m-%Y %H:%M:%S' ,'now', 'localtime')");
                    }
                }
                db.close();
            }
            // The result is not used by `onPostExecute`.
            return null;
        }

    }

    /**
     * Builds each dashboard row from a `ListTablero`. It picks icons by `id_tab`, shows days since
     * the last sync for ids 0 and 1, and stores the id as tags for the click handlers.
     */
    private class Tablero_Adaptar extends BaseAdapter {

        private Context mContext;
        private List<ListTablero> mLista;

        public Tablero_Adaptar(Context pContext, List<ListTablero> pLista){
            mContext = pContext;
            mLista = pLista;
        }

        @Override
        public int getCount() {
            return mLista.size();
        }

        @Override
        public Object getItem(int p) {
            return mLista.get(p);
        }

        @Override
        public long getItemId(int p) {
            return p;
        }

        @Override
        public View getView(int p, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, and `convertView` is not reused.
            View v = View.inflate(mContext, R.layout.list_tablero, null);
            final TextView Titulo01 =  v.findViewById(R.id.Titulo01);
            TextView Titulo02 = v.findViewById(R.id.Titulo02);
            TextView Titulo03 = v.findViewById(R.id.Titulo03);
            TextView txtDiasSincro = v.findViewById(R.id.txtDiasSincro);

            ImageView iconTablero =  v.findViewById(R.id.iconTablero);
            ImageView iconDeta =  v.findViewById(R.id.iconDeta);
            ImageView icRefresh =  v.findViewById(R.id.icRefresh);
            long XvDiasDif = 0;


            Titulo01.setText(mLista.get(p).getDes_tab1());
            // The numeric id stored here is read back by both click listeners below.
            Titulo01.setTag(mLista.get(p).getId_tab());
            Titulo02.setText(mLista.get(p).getDes_tab2());
            Titulo03.setText(mLista.get(p).getFec_tab());

            if(mLista.get(p).getId_tab() == 0){
                iconTablero.setImageResource(R.drawable.ic_canasta);
                iconDeta.setImageResource(R.drawable.icondescarga);

                // Passes the stored sync stamp and today's date in day-month-year form, and shows
                // the result as a day count.
                XvDiasDif = Utileria.DiasDiferencias(mLista.get(p).getFec_tab(), FormatoFecha.format(FechaHoy));
                txtDiasSincro.setText(String.valueOf(XvDiasDif) + " día(s)");
            }else if(mLista.get(p).getId_tab() == 1){
                iconTablero.setImageResource(R.drawable.ic_clientes);
                iconDeta.setImageResource(R.drawable.icondescarga);

                XvDiasDif = Utileria.DiasDiferencias(mLista.get(p).getFec_tab(), FormatoFecha.format(FechaHoy));
                txtDiasSincro.setText(String.valueOf(XvDiasDif) + " día(s)");
            }else if(mLista.get(p).getId_tab() == 2 || mLista.get(p).getId_tab() == 3){
                iconTablero.setImageResource(R.drawable.ic_carrito_gris);
                iconDeta.setImageResource(R.drawable.ic_upload);

                icRefresh.setVisibility(View.GONE);
                txtDiasSincro.setVisibility(View.GONE);
            }else if(mLista.get(p).getId_tab() == 4){
                iconTablero.setImageResource(R.drawable.iconlistblanco);
                iconDeta.setImageResource(R.drawable.ic_upload);

                icRefresh.setVisibility(View.GONE);
                txtDiasSincro.setVisibility(View.GONE);
            }else if(mLista.get(p).getId_tab() == 5){
                iconTablero.setImageResource(R.drawable.ic_tablas);
                iconDeta.setImageResource(R.drawable.icondescarga);
                txtDiasSincro.setVisibility(View.GONE);
            }else if(mLista.get(p).getId_tab() == 6){
                iconTablero.setImageResource(R.drawable.ic_moneda);
                iconDeta.setImageResource(R.drawable.icondescarga);
                txtDiasSincro.setVisibility(View.GONE);
                icRefresh.setVisibility(View.GONE);
            }

            // Opens the download dialog for the row's id. The icon stays visible for ids 0, 1 and
            // 5.
            icRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DescargarListas(Integer.valueOf(Titulo01.getTag().toString()));
                }
            });

            // Tapping the count text starts a download only for products and clients.
            Titulo02.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int XvTablero = Integer.valueOf(Titulo01.getTag().toString());
                    if(XvTablero == 0 || XvTablero == 1){
                        DescargarListas(XvTablero);
                    }
                }
            });
            // String form of the id, parsed back in `onItemClick`.
            v.setTag(String.valueOf(mLista.get(p).getId_tab()));
            return v;
        }
    }

    /**
     * One dashboard row: a title, a main value (usually a count), an id that selects icons and
     * actions, and a third text holding a sync stamp or a summary.
     */
    private class ListTablero {
        private String des_tab1;
        private String des_tab2;
        private String fec_tab;
        private int id_tab;

        public ListTablero(String pDes_tab1, String pDes_tab2, int pId_tab, String pFec_tab){
            des_tab1 = pDes_tab1;
            des_tab2 = pDes_tab2;
            id_tab = pId_tab;
            fec_tab = pFec_tab;
        }

        public String getDes_tab1() {
            return des_tab1;
        }

        public void setDes_tab1(String des_tab1) {
            this.des_tab1 = des_tab1;
        }

        public String getDes_tab2() {
            return des_tab2;
        }

        public void setDes_tab2(String des_tab2) {
            this.des_tab2 = des_tab2;
        }

        public int getId_tab() {
            return id_tab;
        }

        public void setId_tab(int id_tab) {
            this.id_tab = id_tab;
        }

        public String getFec_tab() {
            return fec_tab;
        }

        public void setFec_tab(String fec_tab) {
            this.fec_tab = fec_tab;
        }
    }
}
