/*
 * Covers an inventory count under id_producto 2 from start to send. Products are synced and the
 * drawer's m_tominv list is opened; a header with person and warehouse is filled, then lines are
 * added by code and quantity, with their validation messages checked. The saved count is reopened
 * and sent twice, the second time with the server unreachable. Last, the header is refused when no
 * warehouse is active.
 */
package com.app.gcts.pedidosmovilsico;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TomaInventarioTest extends PruebaBase {

    @Override
    protected int producto() {
        return 2;
    }

    /**
     * Types code and quantity, presses add and idles, so any message box is already shown when the
     * caller reads it.
     */
    private static void agregar(Activity inv, String articulo, String cantidad) {
        ((TextView) inv.findViewById(R.id.txtCodArt)).setText(articulo);
        ((TextView) inv.findViewById(R.id.txtCantidad)).setText(cantidad);
        inv.findViewById(R.id.btnAgregar).performClick();
        idle();
    }

    @Test
    public void tomaNuevaSeCuentaEnviaYReabre() {
        entrar();
        // Only dashboard row 0, products, is synced, and without images.
        MenuPrincipal menu = sincronizar(abrir(MenuPrincipal.class), 0, false);
        NavigationView nav = menu.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().findItem(R.id.m_tominv).isVisible());
        menu.onNavigationItemSelected(nav.getMenu().findItem(R.id.m_tominv));
        Activity lista = siguiente(menu);
        lista.findViewById(R.id.fab).performClick();
        Activity cabecera = siguiente(lista);
        idle();
        ((Spinner) cabecera.findViewById(R.id.TipoDocum)).setSelection(1, false); // LUCIA TORRES
        ((Spinner) cabecera.findViewById(R.id.CondiPag)).setSelection(1, false); // ALMACEN TIENDA
        idle();
        cabecera.findViewById(R.id.btnSiguien).performClick();
        Activity inv = siguiente(cabecera);
        assertTrue(texto(inv, R.id.txtInvCab).endsWith("ALMACEN TIENDA"));

        agregar(inv, "", "3");
        assertEquals("INDIQUE EL PRODUCTO Y LA CANTIDAD", ultimoMensaje());
        // Both failed adds show the same text, so the dialog record is cleared to make the next
        // check read a dialog from the second add rather than the first.
        ShadowDialog.reset();
        agregar(inv, "A001", "");
        assertEquals("INDIQUE EL PRODUCTO Y LA CANTIDAD", ultimoMensaje());
        agregar(inv, "Z999", "3");
        assertEquals("EL PRODUCTO Z999 NO EXISTE", ultimoMensaje());
        // 10 of A001 and 5.5 of A003 make two lines and the list total of 15.5 checked below.
        agregar(inv, "A001", "10");
        agregar(inv, "A003", "5.5");
        ListView lineas = inv.findViewById(R.id.ListaInv);
        assertEquals(2, lineas.getAdapter().getCount());
        assertEquals("A003 - ARROZ EXTRA 5KG: 5.5", lineas.getAdapter().getItem(1));

        ListView filas = abrir(TomaInventario.class).findViewById(R.id.ListTomInv); // saved, not sent
        View fila = filas.getAdapter().getView(0, null, filas);
        assertEquals("Nro.: 1", texto(fila, R.id.id_inv));
        assertEquals("Item(s): 2", texto(fila, R.id.CantItem));
        assertEquals("Total: 15.5", texto(fila, R.id.totalInv));
        filas.performItemClick(fila, 0, 0);
        // The item click starts the detail from the TomaInventario activity that owns the list, so
        // that activity is asked for the next intent.
        inv = siguiente((Activity) filas.getContext());
        assertEquals(2, ((ListView) inv.findViewById(R.id.ListaInv)).getAdapter().getCount());
        inv.findViewById(R.id.btnEnviar).performClick();
        idle();
        // Pulls the number in parentheses from a header shaped like "Inventario: 1 (N) - ..."; if
        // the header does not match, the whole text is kept and the next assertion fails.
        String numero = texto(inv, R.id.txtInvCab).replaceAll("Inventario: 1 \\((\\d+)\\) - .*", "$1");
        filas = abrir(TomaInventario.class).findViewById(R.id.ListTomInv);
        assertEquals("Nro.: " + numero, texto(filas.getAdapter().getView(0, null, filas), R.id.num_inv));
        // PruebaBase restores vGlobal's fields before each test, so this change does not reach
        // other tests.
        vGlobal.URL_WEB = "http://127.0.0.1:1/"; // server out of reach
        inv.findViewById(R.id.btnEnviar).performClick();
        idle();
        assertTrue(ultimoMensaje().startsWith("Error"));

        // With every warehouse inactive, Siguiente on a new header starts no screen.
        ejecutar("UPDATE almacen SET activo = 0"); // no active warehouse left
        lista.findViewById(R.id.fab).performClick();
        cabecera = siguiente(lista);
        idle();
        cabecera.findViewById(R.id.btnSiguien).performClick();
        assertNull(shadowOf(cabecera).getNextStartedActivity());
    }
}
