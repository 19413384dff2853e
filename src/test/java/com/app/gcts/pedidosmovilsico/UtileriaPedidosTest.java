/*
 * Drives Utileria's order calls on documents made through PedidoCotiza and ArtSelect after login
 * and sync. The first test takes one order through its rules: it cannot be sent while open, and
 * closing toggles it between closed and open with a confirmation each time. It cannot be deleted
 * while closed; once sent, it gets number 5001, an SMS goes out, and send, close and delete are
 * all refused. The second test sends an order and a quote together with id 0. It then shows that a
 * send with the server stopped stores no number, and that an unsent document can be deleted with
 * its lines.
 */
package com.app.gcts.pedidosmovilsico;

import android.telephony.SmsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Utileria's order calls (CerrarPedido, EnviarPedido -> SendPedido, DelPedido). */
public class UtileriaPedidosTest extends PruebaPedido {

    /**
     * Parameters of the last SMS sent through the default SmsManager, or null when none was sent.
     */
    private static ShadowSmsManager.TextSmsParams sms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    @Test
    public void cerrarYEnviarGuardaElNumeroYAvisaPorSms() {
        PedidoCotiza cotiza = pedidoCotiza();
        // One line of A001, quantity 2 at price 100; nuevoDocumento returns vGlobal.NRO_PED as the
        // id.
        int id = nuevoDocumento(cotiza, 0, "C0001", "A001", "2", "100");
        String n = "EL PEDIDO (" + id + ")";
        Utileria.EnviarPedido(cotiza, id);
        assertEquals(n + " AUN NO SE ENCUENTRA CERRADO", aceptar());
        // CerrarPedido asks first; aceptar confirms and returns the question, and the toast then
        // reports the change.
        Utileria.CerrarPedido(cotiza, id);
        assertEquals("¿ESTA SEGURO QUE DESEA CERRAR EL PEDIDO (" + id + ")...?", aceptar());
        assertEquals("Pedido (" + id + ") CERRADO...", ShadowToast.getTextOfLatestToast());
        // A second call on the closed order asks to reopen it; a third closes it again, leaving
        // cerrado at 1.
        Utileria.CerrarPedido(cotiza, id);
        assertEquals("¿ESTA SEGURO QUE DESEA ABRIR NUEVAMENTE EL PEDIDO (" + id + ")...?", aceptar());
        assertEquals("0", valor("SELECT cerrado FROM pedidos WHERE id_ped = ?", id));
        Utileria.CerrarPedido(cotiza, id);
        aceptar();
        assertEquals("1", valor("SELECT cerrado FROM pedidos WHERE id_ped = ?", id));
        Utileria.DelPedido(cotiza, id);
        assertEquals(n + " SE ENCUENTRA CERRADO", aceptar());
        // Closing alone sends no SMS.
        assertNull(sms());

        Utileria.EnviarPedido(cotiza, id);
        assertEquals("¿ESTA SEGURO QUE DESEA ENVIAR EL PEDIDO (" + id + ")?", aceptar());
        // The order gets number 5001 and destino PED, and fe_us_in is filled.
        assertEquals("5001|PED", valor("SELECT ped_num || '|' || destino FROM pedidos WHERE id_ped = ? AND fe_us_in <> ''", id));
        assertEquals("999888777", sms().getDestinationAddress());
        // The text holds the vendor's name, the document count and each number followed by a
        // comma.
        assertEquals("JUAN PEREZ Envió (1) Pedido(s) - Cotiza:5001,", sms().getText());
        Utileria.EnviarPedido(cotiza, id);
        assertEquals(n + " YA FUE ENVIADO", aceptar());
        Utileria.CerrarPedido(cotiza, id);
        assertEquals(n + " YA FUE ENVIADO", aceptar());
        Utileria.DelPedido(cotiza, id);
        assertEquals(n + " YA FUE ENVIADO", aceptar());
        // The sent order is still in pedidos.
        assertEquals(id, Integer.parseInt(valor("SELECT id_ped FROM pedidos WHERE id_ped = ?", id)));
    }

    @Test
    public void enviarTodosAvisaACadaNumeroYSinServidorNoGuardaNada() {
        PedidoCotiza cotiza = pedidoCotiza();
        int p1 = nuevoDocumento(cotiza, 0, "C0001", "A001", "2", "100");
        int p2 = nuevoDocumento(cotiza, 1, "C0002", "A002", "1", "30");
        // Two numbers separated by ';'; only the last SMS is checked, and it goes to the second.
        ejecutar("UPDATE par_emp SET temp_char1 = ?", "111222333;444555666");
        // id 0 sends every pending document: the order gets 5001 and the quote, with destino C,
        // gets 5002, though neither was closed here.
        Utileria.EnviarPedido(cotiza, 0);
        assertEquals("5001", valor("SELECT ped_num FROM pedidos WHERE id_ped = ?", p1));
        assertEquals("5002|C", valor("SELECT ped_num || '|' || destino FROM pedidos WHERE id_ped = ?", p2));
        assertEquals("444555666", sms().getDestinationAddress());
        assertTrue(sms().getText().endsWith("(2) Pedido(s) - Cotiza:5001,5002,"));

        int p3 = nuevoDocumento(cotiza, 0, "C0003", "A004", "3", "9.8");
        servidor.close();
        // SendPedido is called directly, skipping EnviarPedido's checks; with the server down, a
        // message box starting with Error appears and ped_num stays empty.
        Utileria.SendPedido(cotiza, p3);
        assertTrue(ultimoMensaje().startsWith("Error"));
        assertEquals("", valor("SELECT ped_num FROM pedidos WHERE id_ped = ?", p3));

        // An unsent, open document may be deleted after confirmation, taking its pedidos row and
        // reng_ped lines with it.
        Utileria.DelPedido(cotiza, p3);
        assertEquals("¿ESTA SEGURO QUE DESEA ELIMINAR EL DOCUMENTO...?", aceptar());
        assertEquals("EL DOCUMENTO (" + p3 + ") FUE ELIMINADO CORRECTAMENTE", ShadowToast.getTextOfLatestToast());
        assertNull(valor("SELECT id_ped FROM pedidos WHERE id_ped = ?", p3));
        assertNull(valor("SELECT id_reng FROM reng_ped WHERE id_ped = ?", p3));
    }
}
