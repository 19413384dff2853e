/*
 * Exercises Pedido on a saved order: line edits through dialogs, line and global discounts,
 * comments, removing and adding lines, sending, deleting, turning a sent quote into an order, and
 * sharing the order's PDF. pedido() builds an order or quote for C0001 through ArtSelect and
 * reopens it in Pedido. menu, dialogo and escribirYAceptar press a menu item or button, call
 * idle() and use the latest dialog. Each check compares the screen with rows read back from
 * pedidos and reng_ped.
 */
package com.app.gcts.pedidosmovilsico;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PedidoTest extends PruebaPedido {

    /** A spinner tells its listener of a selection once laid out, with the row's view, as on a device. */
    @BeforeClass
    public static void spinnerReal() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @AfterClass
    public static void spinnerSombra() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static void menu(Pedido p, int id) {
        // The item is handed straight to onOptionsItemSelected as a RoboMenuItem, without opening
        // the options menu.
        p.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    private static Dialog dialogo(Pedido p, String articulo, int boton) {
        // A null article presses a button on the screen itself; otherwise it presses the button
        // inside that article's line.
        if (articulo == null) {
            p.findViewById(boton).performClick();
        } else {
            fila(p.findViewById(R.id.RengPed), articulo).findViewById(boton).performClick();
        }
        idle();
        // ShadowDialog returns the last dialog shown, which is an older one if the press opened
        // none.
        return ShadowDialog.getLatestDialog();
    }

    private static void escribirYAceptar(Dialog d, int campo, String texto) {
        ((TextView) d.findViewById(campo)).setText(texto);
        d.findViewById(R.id.btnAceptar).performClick();
        idle();
    }

    /** A new order (tab 0) or quote (tab 1) for C0001 with the articles, quantities and prices given, opened in Pedido. */
    private Pedido pedido(int pestana, String... renglones) {
        // Renglones come in threes: article, quantity and price, where a null price keeps the list
        // price. So "A001", "2", null means two A001 at 18.5.
        ArtSelect arts = artSelect(pedidoCotiza(), pestana, "C0001", renglones);
        arts.onBackPressed();
        return (Pedido) siguiente(arts);
    }

    private static int renglones(Pedido p) {
        return ((ListView) p.findViewById(R.id.RengPed)).getAdapter().getCount();
    }

    @Test
    public void editarCantidadAplicaDescuentoPorCantidad() {
        // A001 at 18.5 raised to 12 units is 222, less the 5% D05 discount, giving 210.9. The
        // total of 314.56 adds A003's 65.7 and 18% of 210.9, rounded to 37.96.
        Pedido p = pedido(0, "A001", "2", null, "A003", "3", null);
        escribirYAceptar(dialogo(p, "A001", R.id.btnEditReng), R.id.txtCantidad, "12");
        assertArrayEquals(new String[]{"12.0", "5.0", "D05", "210.9"},
                dato("SELECT total_art, dct_pprd, cdg_desc, reng_neto FROM reng_ped WHERE co_art = 'A001'"));
        assertEquals("5", ((TextView) fila(p.findViewById(R.id.RengPed), "A001").findViewById(R.id.TxtDescReng)).getText().toString());
        assertEquals("314.56", ((TextView) p.findViewById(R.id.TxtTotBruto)).getText().toString());
        escribirYAceptar(dialogo(p, "A001", R.id.btnEditReng), R.id.txtCantidad, "5");
        // Going back down to 5 units clears both the quantity discount and its code.
        assertArrayEquals(new String[]{"5.0", "0.0", ""}, dato("SELECT total_art, dct_pprd, cdg_desc FROM reng_ped WHERE co_art = 'A001'"));
        escribirYAceptar(dialogo(p, "A001", R.id.btnEditReng), R.id.txtCantidad, "1000");
        Dialog d = dialogo(p, "A001", R.id.btnEditReng);
        // Starting from 1000, the minus button takes one unit off, and 999 still carries D15.
        d.findViewById(R.id.btnMenos).performClick();
        d.findViewById(R.id.btnAceptar).performClick();
        idle();
        assertArrayEquals(new String[]{"999.0", "D15"}, dato("SELECT total_art, cdg_desc FROM reng_ped WHERE co_art = 'A001'"));
        escribirYAceptar(dialogo(p, "A001", R.id.btnEditReng), R.id.txtCantidad, "0");
        assertEquals("CANTIDAD INVALIDA", ultimoMensaje());
    }

    @Test
    public void descuentoDeRenglonYGlobalRecalculanElTotal() {
        Pedido p = pedido(0, "A001", "2", null);
        Dialog d = dialogo(p, "A001", R.id.btnDescReng);
        ((Spinner) d.findViewById(R.id.ListDesc)).setSelection(1);
        idle();
        escribirYAceptar(d, R.id.txtDescPorcItem, "5");
        assertArrayEquals(new String[]{"10.0", "5.0", "D10", "31.64"},
                dato("SELECT dct_pprd, porc_desc, cdg_desc, reng_neto FROM reng_ped WHERE co_art = 'A001'"));
        escribirYAceptar(dialogo(p, null, R.id.btnInfoPed), R.id.txtDescPorc, "10");
        // The global 10% takes 3.16 off, and the net total is 31.64 − 3.16 + 5.12 = 33.6.
        assertArrayEquals(new String[]{"10.0", "3.16", "5.12", "33.6"}, dato("SELECT desc_glob, mont_glob, iva, tot_neto FROM pedidos"));
        assertEquals("Desc: 10%", ((TextView) p.findViewById(R.id.TxtPorcDesc)).getText().toString());
        assertEquals("33.6", ((TextView) p.findViewById(R.id.TxtTotBruto)).getText().toString());
    }

    @Test
    public void comentarioYQuitarRenglonHastaMontoCero() {
        Pedido p = pedido(0, "A001", "2", null, "A003", "3", null);
        escribirYAceptar(dialogo(p, null, R.id.btnComent), R.id.TxtComentarios, "entregar mañana");
        // The comment is stored in upper case, with ñ written as N.
        assertEquals("ENTREGAR MANANA", dato("SELECT comentarios FROM pedidos")[0]);
        dialogo(p, "A001", R.id.btnQuitarReng);
        aceptar();
        assertEquals(1, renglones(p));
        // Removing A001 leaves only A003, whose 65.7 carries no IVA, so the net total is 65.7.
        assertEquals("65.7", dato("SELECT tot_neto FROM pedidos")[0]);
        dialogo(p, "A003", R.id.btnQuitarReng);
        aceptar();
        assertEquals(0, renglones(p));
        menu(p, R.id.m_sendPed);
        // With no lines the total is zero, so sending is refused and ped_num stays empty.
        assertEquals("EL DOCUMENTO (1) NO PUEDE SER ENVIADO CON MONTO CERO (0)", ultimoMensaje());
        assertEquals("", dato("SELECT ped_num FROM pedidos")[0]);
    }

    @Test
    public void agregarArticulosDesdeElPedido() {
        Pedido p = pedido(0, "A001", "2", null);
        menu(p, R.id.menuAddReng);
        ArtSelect arts = (ArtSelect) siguiente(p);
        agregar(arts, "A003", "1", null);
        arts.onBackPressed();
        p = (Pedido) siguiente(arts);
        assertEquals(2, renglones(p));
        // Lines added from Pedido go into the same id_ped, not into a new order.
        assertArrayEquals(new String[]{"1", "2"}, dato("SELECT COUNT(DISTINCT id_ped), COUNT(*) FROM reng_ped"));
        ejecutar("UPDATE sincronizar SET art = strftime('%d-%m-%Y', 'now', 'localtime', '-2 days')");
        menu(p, R.id.menuAddReng);
        assertEquals("LISTA DE PRODUCTOS OBSOLETA, SINCRONICE PARA CONTINUAR.", ultimoMensaje());
        assertEquals(null, shadowOf(p).getNextStartedActivity());
    }

    @Test
    public void enviarGuardaElNumeroYLuegoNoSeModifica() {
        Pedido p = pedido(0, "A001", "2", null);
        menu(p, R.id.m_sendPed);
        aceptar();
        // Sending assigns series PED and number 5001, shown joined as PED-5001.
        assertArrayEquals(new String[]{"PED", "5001"}, dato("SELECT serie, ped_num FROM pedidos"));
        assertEquals("PED-5001", ((TextView) p.findViewById(R.id.TxtPedNum)).getText().toString());
        menu(p, R.id.m_sendPed);
        assertEquals("EL DOCUMENTO (1) YA FUE ENVIADO", ultimoMensaje());
        // From here on, every change is refused with its own message. The final query's cross join
        // has one row, which shows the line survived and the comment was not stored.
        menu(p, R.id.menuAddReng);
        assertEquals("EL DOCUMENTO (1) YA FUE ENVIADO...", ultimoMensaje());
        menu(p, R.id.menuDelPedido);
        assertEquals("EL DOCUMENTO (1) NO PUEDE SER ELIMINADO, YA FUE ENVIADO", ultimoMensaje());
        dialogo(p, "A001", R.id.btnQuitarReng);
        assertEquals("EL DOCUMENTO (1) YA FUE ENVIADO...", ultimoMensaje());
        escribirYAceptar(dialogo(p, null, R.id.btnComent), R.id.TxtComentarios, "OTRO");
        assertEquals("EL DOCUMENTO (1) YA FUE ENVIADO.", ultimoMensaje());
        assertArrayEquals(new String[]{"1", ""}, dato("SELECT COUNT(*), MAX(comentarios) FROM reng_ped, pedidos"));
    }

    @Test
    public void eliminarSoloAbiertoYNoEnviado() {
        Pedido p = pedido(0, "A001", "2", null);
        // cerrado = 1 blocks deletion; back at 0, the order and its lines are deleted and
        // PedidoCotiza is started.
        ejecutar("UPDATE pedidos SET cerrado = 1");
        menu(p, R.id.menuDelPedido);
        assertEquals("EL DOCUMENTO (1) NO PUEDE SER ELIMINADO, SE ENCUENTRA CERRADO", ultimoMensaje());
        ejecutar("UPDATE pedidos SET cerrado = 0");
        menu(p, R.id.menuDelPedido);
        aceptar();
        assertArrayEquals(new String[]{"0", "0"}, dato("SELECT (SELECT COUNT(*) FROM pedidos), COUNT(*) FROM reng_ped"));
        assertEquals(PedidoCotiza.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cotizacionEnviadaSeConvierteEnPedido() {
        Pedido p = pedido(1, "A001", "2", null);
        // A quote that has not been sent cannot become an order; once sent, it gets series C and
        // number 5001.
        p.findViewById(R.id.btnCrearPedido).performClick();
        assertEquals("PRIMERO ENVIE LA COTIZACIÓN PARA LUEGO PROCESAR", ShadowToast.getTextOfLatestToast());
        menu(p, R.id.m_sendPed);
        aceptar();
        assertArrayEquals(new String[]{"C", "5001"}, dato("SELECT serie, ped_num FROM pedidos"));
        p.findViewById(R.id.btnCrearPedido).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAceptar).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("SE CREO EL PEDIDO NRO. (2)", ((TextView) d.findViewById(R.id.msjBox)).getText().toString());
        d.findViewById(R.id.btnIr).performClick();
        idle();
        // Order 2 is a copy with type PED, no number yet, the same 37.0 gross and the same line,
        // and Pedido itself switches to it.
        assertArrayEquals(new String[]{"PED", "", "37.0", "A001", "2.0"},
                dato("SELECT p.tip_doc, p.ped_num, p.tot_bruto, r.co_art, r.total_art FROM pedidos p JOIN reng_ped r ON r.id_ped = p.id_ped WHERE p.id_ped = 2"));
        assertEquals("Pedido: 2", p.getSupportActionBar().getTitle().toString());
        assertEquals(1, renglones(p));
    }

    @Test
    public void compartirDescargaElPdfDelServidorYLoManda() {
        // The order opened again from ArtSelect: the first screen stays behind it, as on a device.
        Pedido antes = pedido(0, "A001", "2", null);
        menu(antes, R.id.menuAddReng);
        ArtSelect arts = (ArtSelect) siguiente(antes);
        arts.onBackPressed();
        Pedido p = (Pedido) siguiente(arts);
        menu(p, R.id.m_sendPed);
        aceptar();
        menu(p, R.id.m_compartir);
        DownloadManager dm = (DownloadManager) p.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = dm.query(new DownloadManager.Query());
        c.moveToFirst();
        // The single queued download is the PDF named after number 5001, on the test server.
        long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        assertEquals(servidor.url + "pedpdf/ped_5001.pdf", c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)));
        c.close();
        // Marking the download successful and broadcasting its completion with its id starts the
        // share. The started activity carries the mail intent in EXTRA_INTENT, with a subject and
        // an attachment named after the number.
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        p.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        Intent correo = shadowOf(p).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"c0001@correo.example"}, correo.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Pedido: 5001", correo.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("ped_5001.pdf", ((Uri) correo.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }
}
