/*
 * Checks how the order and quote lists show documents and what the long-press menu does to them.
 * Each row shows number, item count, currency, total and a state letter on a coloured circle.
 * nuevoDocumento returns the new id_ped, and fila uses it to find the row by tag. pestana picks a
 * tab's list by its fragment's section_number, and opcion drives the context menu and
 * confirmation.
 */
package com.app.gcts.pedidosmovilsico;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PedidoCotiza's tabs and PedidosLista's long press (send, delete). */
public class PedidosListaTest extends PruebaPedido {

    private static ListView pestana(PedidoCotiza p, int seccion) {
        for (Fragment f : p.getSupportFragmentManager().getFragments()) {
            // Tabs are told apart by the section_number argument, 1 for orders and 2 for quotes,
            // not by fragment order.
            if (f.getArguments().getInt("section_number") == seccion) {
                return f.getView().findViewById(R.id.ListPedidos);
            }
        }
        throw new AssertionError("no tab " + seccion);
    }

    /** The state circle of a row: its letter and the drawable behind it. */
    private static void estado(View fila, String letra, int circulo) {
        View v = fila.findViewById(R.id.btnCerrado);
        assertEquals(letra, ((TextView) v).getText().toString());
        // The check compares the resource id the background was created from, so the colour is
        // verified by resource rather than by pixels.
        assertEquals(circulo, shadowOf(v.getBackground()).getCreatedFromResId());
    }

    @Test
    public void pestanasListanPedidosYCotizacionesConElColorDeSuEstado() {
        PedidoCotiza cotiza = pedidoCotiza();
        int pedido = nuevoDocumento(cotiza, 0, "C0001", "A001", "2", "100", "A003", "1", "50");
        int cotizacion = nuevoDocumento(cotiza, 1, "C0002", "A002", "1", "30");
        // Sending after the first two documents numbers them 5001 and 5002; the third, made
        // afterwards, stays unsent.
        Utileria.SendPedido(cotiza, 0);
        int abierto = nuevoDocumento(cotiza, 0, "C0003", "A004", "3", "9.8");

        cotiza = abrir(PedidoCotiza.class);
        TabLayout tabs = cotiza.findViewById(R.id.tabs);
        assertEquals("PEDIDOS", tabs.getTabAt(0).getText().toString());
        assertEquals("COTIZACION", tabs.getTabAt(1).getText().toString());
        ListView pedidos = pestana(cotiza, 1);
        ListView cotizaciones = pestana(cotiza, 2);
        assertEquals(2, pedidos.getAdapter().getCount());
        assertEquals(1, cotizaciones.getAdapter().getCount());

        View fila = fila(pedidos, pedido);
        // A sent order is yellow, an open order grey and a sent quote purple.
        estado(fila, "P", R.drawable.circulo_amarillo);
        assertEquals("PED-5001", texto(fila, R.id.TxtPedNum));
        assertEquals("2", texto(fila, R.id.txtItem));
        assertEquals("S/", texto(fila, R.id.monedaTotal));
        // 286 is 2 × 100 + 1 × 50 plus 18% of the 200 only; the quote's 35.4 is 30 plus 18%.
        assertEquals("286", texto(fila, R.id.txtMonTotalPed));
        estado(fila(pedidos, abierto), "P", R.drawable.circulo_gris);
        fila = fila(cotizaciones, cotizacion);
        estado(fila, "C", R.drawable.circulo_morado);
        assertEquals("C-5002", texto(fila, R.id.TxtPedNum));
        assertEquals("35.4", texto(fila, R.id.txtMonTotalPed));
    }

    /** Long press on the row of that order, then the context menu item (0 send, 1 delete); returns aceptar(). */
    private static String opcion(PedidosLista lista, int id, int item) {
        ListView l = lista.findViewById(R.id.ListPedidos);
        // The list is laid out first because only its attached children are searched, matched by
        // tag.
        idle();
        for (int i = 0; i < l.getChildCount(); i++) {
            if (String.valueOf(id).equals(String.valueOf(l.getChildAt(i).getTag()))) {
                l.getChildAt(i).performLongClick();
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
                return aceptar();
            }
        }
        throw new AssertionError("no row " + id);
    }

    @Test
    public void listaEnviaYEliminaConPulsacionLarga() {
        PedidoCotiza cotiza = pedidoCotiza();
        int enviado = nuevoDocumento(cotiza, 0, "C0001", "A001", "2", "100");
        int borrado = nuevoDocumento(cotiza, 0, "C0002", "A002", "1", "30");
        MenuPrincipal menu = abrir(MenuPrincipal.class);
        ListView tablero = menu.findViewById(R.id.Tablero);
        assertEquals("2", ((TextView) fila(tablero, "3").findViewById(R.id.Titulo02)).getText().toString());
        tablero.performItemClick(fila(tablero, "3"), 4, 4);
        PedidosLista lista = (PedidosLista) siguiente(menu);
        assertEquals("Pedidos", lista.getSupportActionBar().getTitle().toString());

        // Sending from the menu asks for confirmation, and opcion returns that text. The document
        // then gets 5001, and an SMS ending in "Cotiza:5001" is sent.
        assertEquals("¿ESTA SEGURO QUE DESEA ENVIAR EL DOCUEMTNO (" + enviado + ")?", opcion(lista, enviado, 0));
        assertEquals("5001", valor("SELECT ped_num FROM pedidos WHERE id_ped = ?", enviado));
        assertTrue(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText().endsWith("Cotiza:5001"));
        ListView l = lista.findViewById(R.id.ListPedidos);
        estado(fila(l, enviado), "P", R.drawable.circulo_amarillo);
        // Once the document is sent, both send and delete give the already-sent message.
        assertEquals("EL DOCUMENTO (" + enviado + ") YA FUE ENVIADO", opcion(lista, enviado, 0));
        assertEquals("EL DOCUMENTO (" + enviado + ") YA FUE ENVIADO", opcion(lista, enviado, 1));

        // Deleting the unsent document removes its order and line rows, shows a toast and leaves
        // one row in the list.
        opcion(lista, borrado, 1);
        assertEquals("EL DOCUMENTO (" + borrado + ") FUE ELIMINADO CORRECTAMENTE", ShadowToast.getTextOfLatestToast());
        assertNull(valor("SELECT id_ped FROM pedidos WHERE id_ped = ?", borrado));
        assertNull(valor("SELECT id_reng FROM reng_ped WHERE id_ped = ?", borrado));
        assertEquals(1, l.getAdapter().getCount());
    }
}
