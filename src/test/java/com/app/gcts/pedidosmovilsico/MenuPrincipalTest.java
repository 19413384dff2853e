/*
 * Checks the main menu's dashboard and drawer against the local database and the test server.
 * Syncing a module downloads its rows, stamps the dashboard row with the current date and time,
 * and resets its day count. A failed or truncated download keeps the old stamp and data. The
 * server's answer decides which rows and drawer items appear. fila and modulos flatten the
 * dashboard and drawer into strings, and the tests write SQL straight into the database before
 * opening the screen.
 */
package com.app.gcts.pedidosmovilsico;

import android.Manifest;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuPrincipalTest extends PruebaBase {

    /** Titulo02 (count), Titulo03 (date or summary) and day count of the dashboard row with that id. */
    private static String fila(MenuPrincipal menu, int id) {
        ListView tablero = menu.findViewById(R.id.Tablero);
        for (int i = 0; i < tablero.getAdapter().getCount(); i++) {
            View v = tablero.getAdapter().getView(i, null, tablero);
            // Rows are matched by their tag, not by position, because the row order changes with
            // the modules shown (for example "0 1 6 2 3" or "0 4"). null means no row has that id.
            if (v.getTag().equals(String.valueOf(id))) {
                return ((TextView) v.findViewById(R.id.Titulo02)).getText() + "|" + ((TextView) v.findViewById(R.id.Titulo03)).getText()
                        + "|" + ((TextView) v.findViewById(R.id.txtDiasSincro)).getText();
            }
        }
        return null;
    }

    /** The dashboard row ids, then the drawer's clients, orders, tareos and counts items (V visible). */
    private static String modulos(MenuPrincipal menu) {
        ListView tablero = menu.findViewById(R.id.Tablero);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < tablero.getAdapter().getCount(); i++) {
            s.append(tablero.getAdapter().getView(i, null, tablero).getTag()).append(' ');
        }
        Menu m = ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu();
        for (int id : new int[] {R.id.m_clientes, R.id.m_pedcot, R.id.m_tareos, R.id.m_tominv}) {
            s.append(m.findItem(id).isVisible() ? 'V' : '-');
        }
        return s.toString();
    }

    @Test
    public void sincronizarDescargaEstampaYCuenta() {
        entrar();
        Calendar hace = Calendar.getInstance();
        hace.add(Calendar.DAY_OF_MONTH, -3);
        String antes = new SimpleDateFormat("dd-MM-yyyy").format(hace.getTime());
        String hoy = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
        // Both stamps are set three days back, so a later "0 día(s)" can only come from the sync
        // itself.
        ejecutar("UPDATE sincronizar SET art = ?, clientes = ?", antes, antes);
        ejecutar("INSERT INTO pedidos (destino, co_ven, cod_usr) VALUES ('PED', 'V01', 'JPEREZ'), ('C', 'V01', 'JPEREZ'), ('PED', 'V02', 'MLOPEZ')");
        MenuPrincipal menu = abrir(MenuPrincipal.class);
        assertTrue(fila(menu, 0).startsWith("0|" + antes + "|"));
        assertNotEquals("0 día(s)", fila(menu, 0).split("\\|")[2]);
        assertTrue(fila(menu, 1).startsWith("0|" + antes + "|"));
        assertTrue(fila(menu, 6).startsWith("0|"));
        // Of the three orders inserted, only the two of V01/JPEREZ are counted, one PED and one C;
        // the V02/MLOPEZ row is left out.
        assertTrue(fila(menu, 2).startsWith("2|Pedidos: 1 / Cotización: 1|"));

        // With false as the third argument, syncing row 0 brings five products and twelve stock
        // rows but no art_foto rows. Row 1 keeps its old stamp, so a sync touches only its own
        // module. With true, the same sync stores three photos.
        sincronizar(menu, 0, false);
        assertTrue(fila(menu, 0), fila(menu, 0).matches("5\\|" + hoy + " ..:..:..\\|0 día\\(s\\)"));
        assertEquals("0", valor("SELECT COUNT(*) FROM art_foto"));
        assertEquals("12", valor("SELECT COUNT(*) FROM stock_art"));
        assertTrue(fila(menu, 1).startsWith("0|" + antes + "|"));
        sincronizar(menu, 0, true);
        assertEquals("3", valor("SELECT COUNT(*) FROM art_foto"));

        sincronizar(menu, 1, false);
        assertTrue(fila(menu, 1), fila(menu, 1).matches("4\\|" + hoy + " ..:..:..\\|0 día\\(s\\)"));
        // Syncing row 1 also gives row 6 the same count and date, and stores seven docum_cc rows.
        assertTrue(fila(menu, 6).startsWith("4|" + hoy));
        assertEquals("7", valor("SELECT COUNT(*) FROM docum_cc"));

        ejecutar("UPDATE sincronizar SET art = ?", antes);
        // With the server closed, the sync fails: the stamp stays at the re-dated value and the
        // count of five remains.
        servidor.close();
        sincronizar(menu, 0, false);
        assertTrue(fila(menu, 0).startsWith("5|" + antes + "|"));
    }

    @Test
    public void elProductoDeLaEmpresaEligeTableroYMenu() throws Exception {
        entrar();
        // The string reads as dashboard rows 0, 1, 6, 2 and 3, with the clients and orders items
        // shown and tareos and counts hidden. A new Servidor built with 1 or 2, followed by
        // configurar(), changes both lists.
        assertEquals("0 1 6 2 3 VV--", modulos(abrir(MenuPrincipal.class)));
        servidor.close();
        servidor = new Servidor(1);
        configurar();
        assertEquals("0 --V-", modulos(abrir(MenuPrincipal.class)));
        servidor.close();
        servidor = new Servidor(2);
        configurar();
        MenuPrincipal menu = abrir(MenuPrincipal.class);
        assertEquals("0 4 ---V", modulos(menu));
        assertTrue(fila(menu, 4).startsWith("0|"));
    }

    @Test
    public void copiarBaseDeDatosAlAlmacenamientoExterno() {
        MenuPrincipal menu = abrir(MenuPrincipal.class);
        shadowOf(menu.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        shadowOf(menu).clickMenuItem(R.id.xxx);
        File copia = new File(menu.getExternalFilesDir(null), "copydb_name.db");
        assertTrue(copia.exists());
        // The copy has the same length as the DBPedidosSICO file and no copy appears at the top of
        // shared external storage, so the file lands whole in the app's own external files
        // directory.
        assertEquals(menu.getDatabasePath("DBPedidosSICO").length(), copia.length());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "copydb_name.db").exists());
    }

    @Test
    public void sincronizacionFallidaNoEstampaNiRepiteElError() {
        entrar();
        String antes = "01-01-2020 08:00:00";
        ejecutar("UPDATE sincronizar SET art = ?", antes);
        // Dropping art_foto makes a photo sync of row 0 fail with SQLite's error text, and the
        // stamp stays at the fixed past date.
        ejecutar("DROP TABLE art_foto");
        MenuPrincipal menu = sincronizar(abrir(MenuPrincipal.class), 0, true);
        assertTrue(ultimoMensaje(), ultimoMensaje().startsWith("no such table: art_foto"));
        assertTrue(fila(menu, 0).startsWith("5|" + antes + "|"));

        // Without photos, the same sync succeeds, shows no message and restamps row 0.
        sincronizar(menu, 0, false);
        assertNull(ultimoMensaje());
        assertFalse(fila(menu, 0).startsWith("5|" + antes + "|"));
    }

    @Test
    public void descargaCortadaNoSeImporta() throws Exception {
        entrar();
        MenuPrincipal menu = sincronizar(abrir(MenuPrincipal.class), 0, false);
        String productos = valor("SELECT COUNT(*) FROM art");
        // Port 0 lets the system pick a free port; the thread answers the single request on it
        // after reading up to the blank line that ends the headers.
        try (ServerSocket corte = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket s = corte.accept()) {  // a 200 whose body breaks off after one line
                    BufferedReader pedido = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    while (!pedido.readLine().isEmpty()) {
                    }
                    // The reply carries one chunk of hex 10, that is sixteen bytes of "DELETE FROM
                    // art\n". The socket then closes without the final zero-length chunk, so the
                    // body is cut off.
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                            + "10\r\nDELETE FROM art\n\r\n").getBytes("US-ASCII"));
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }).start();
            vGlobal.URL_WEB = "http://127.0.0.1:" + corte.getLocalPort() + "/";
            ejecutar("UPDATE sincronizar SET art = ?", "01-01-2020 08:00:00");
            sincronizar(menu, 0, false);
        }
        // An unchanged product count and an unchanged stamp show that the partial body was neither
        // run nor stamped.
        assertEquals(productos, valor("SELECT COUNT(*) FROM art"));
        assertEquals("01-01-2020 08:00:00", valor("SELECT art FROM sincronizar"));
    }
}
