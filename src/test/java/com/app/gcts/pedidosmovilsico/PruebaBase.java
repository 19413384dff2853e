package com.app.gcts.pedidosmovilsico;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * What the tests share: a fresh server replacement per test, background work run in line, and the
 * steps a user takes on the way to a job (configure the server, log in, sync from the dashboard).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

    protected Servidor servidor;

    /** vGlobal's fields as the process starts: each test begins as a new process would. */
    private static Map<Field, Object> vGlobalInicial;

    /** par_emp.id_producto the server gives the company: 0 clients and orders, 1 tareos, 2 counts. */
    protected int producto() {
        return 0;
    }

    @Before
    public void iniciarServidor() throws Exception {
        if (vGlobalInicial == null) {
            vGlobalInicial = new HashMap<>();
            for (Field f : vGlobal.class.getFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    vGlobalInicial.put(f, f.get(null));
                }
            }
        }
        for (Map.Entry<Field, Object> e : vGlobalInicial.entrySet()) {
            e.getKey().set(null, e.getValue());
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        servidor = new Servidor(producto());
    }

    @After
    public void detenerServidor() {
        servidor.close();
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    protected static <T extends Activity> T abrir(Class<T> pantalla) {
        return Robolectric.buildActivity(pantalla).setup().get();
    }

    /** Opens the screen the activity started last, as Android would. */
    protected static Activity siguiente(Activity desde) {
        Intent intent = shadowOf(desde).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Configuracion: the server URL, "Probar conexion" (downloads the company tables) and save. */
    protected Configuracion configurar() {
        ActivityController<Configuracion> control = Robolectric.buildActivity(Configuracion.class).setup();
        Configuracion conf = control.get();
        ((TextView) conf.findViewById(R.id.TxtUrlServer)).setText(servidor.url);
        conf.findViewById(R.id.btnProbarConex).performClick();
        idle();
        ((BottomNavigationView) conf.findViewById(R.id.m_controles)).setSelectedItemId(R.id.opc_save);
        idle();
        return conf;
    }

    /** Acceso: user, password and "Ingresar". */
    protected Acceso ingresar(String usuario, String clave) {
        Acceso acceso = abrir(Acceso.class);
        ((TextView) acceso.findViewById(R.id.txtUsuario)).setText(usuario);
        ((TextView) acceso.findViewById(R.id.txtClave)).setText(clave);
        acceso.findViewById(R.id.btnIngresar).performClick();
        idle();
        return acceso;
    }

    /** A configured company and a logged-in vendor (JPEREZ, vendor V01, CLI permission 2). */
    protected void entrar() {
        configurar();
        ingresar("JPEREZ", "1234");
    }

    /** MenuPrincipal's refresh icon on the dashboard row with that id (0 products, 1 clients), then "Aceptar". */
    protected MenuPrincipal sincronizar(MenuPrincipal menu, int fila, boolean fotos) {
        ListView tablero = menu.findViewById(R.id.Tablero);
        for (int i = 0; i < tablero.getAdapter().getCount(); i++) {
            View v = tablero.getAdapter().getView(i, null, tablero);
            if (v.getTag().toString().equals(String.valueOf(fila))) {
                v.findViewById(R.id.icRefresh).performClick();
                Dialog dialogo = ShadowDialog.getLatestDialog();
                ((android.widget.CheckBox) dialogo.findViewById(R.id.chkImagenes)).setChecked(fotos);
                dialogo.findViewById(R.id.btnAceptar).performClick();
                idle();
                return menu;
            }
        }
        throw new AssertionError("no dashboard row " + fila);
    }

    /** Products and clients downloaded through the dashboard, as a vendor does before working. */
    protected MenuPrincipal sincronizarTodo() {
        MenuPrincipal menu = abrir(MenuPrincipal.class);
        sincronizar(menu, 0, true);
        sincronizar(menu, 1, false);
        return menu;
    }

    /** The text of the TextView with that id on a screen. */
    protected static String texto(Activity pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with that id in a row or dialog view. */
    protected static String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    /** The text of the last message box (Utileria.MsjBox) shown. */
    protected static String ultimoMensaje() {
        Dialog dialogo = ShadowDialog.getLatestDialog();
        TextView txtMsj = dialogo == null ? null : dialogo.findViewById(R.id.txtMsj);
        return txtMsj == null ? null : txtMsj.getText().toString();
    }

    protected static SQLiteDatabase bd() {
        return new ManejoDB(RuntimeEnvironment.getApplication(), "DBPedidosSICO", null, 1).getWritableDatabase();
    }

    /** The first column of the first row of a query on the app's database, as text (null without rows). */
    protected static String valor(String sql, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            a[i] = String.valueOf(args[i]);
        }
        SQLiteDatabase db = bd();
        Cursor c = db.rawQuery(sql, a);
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return v;
    }

    /** A statement on the app's database, with its values as parameters. */
    protected static void ejecutar(String sql, Object... args) {
        SQLiteDatabase db = bd();
        db.execSQL(sql, args);
        db.close();
    }
}
